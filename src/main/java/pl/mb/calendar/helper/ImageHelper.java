/*
 * Runs one background thread that loads day images into views. add pushes a request onto a stack
 * and wakes the thread; run pops requests newest first, loading the saved list before the first
 * one. realize either refreshes the list from the server when no day is given, or fetches the
 * day's image and posts it to the views on the UI thread. When enabled is false, add ignores new
 * requests.
 */
package pl.mb.calendar.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Stack;

import pl.mb.calendar.R;

public class ImageHelper implements Runnable
{
    private static ImageHelper helper;
    private boolean run = true;
    /**
     * Monitor used only to sleep and wake the worker thread.
     */
    Object lock = new Object();

    /**
     * Placeholder loaded once from R.drawable.no_wifi when a day's file is absent; the UI update
     * also compares against it by identity.
     */
    public Drawable brak;

    public static boolean enabled = true;

    /**
     * Stack rather than queue, so the most recently requested view is served first.
     */
    private Stack<ImageHelperItem> stos = new Stack<>();

    public static ImageHelper getInstance()
    {
        if(helper == null)
        {
            helper = new ImageHelper();
            // The worker thread is started once, together with the instance.
            new Thread(helper).start();
        }
        return helper;
    }

    public void run()
    {
        boolean first = true;
        while (run)
        {
            while (!stos.isEmpty())
            {
                ImageHelperItem item = stos.pop();
                // The first request's context loads img.lst before any realize, so get already
                // sees saved entries.
                if(first)
                {
                    ImageFiles.getInstance().load(item.cnt);
                    first = false;
                }
                realize(item);
            }
            synchronized (lock)
            {
                try
                {
                    // Sleeps until add notifies, after the stack has been drained. The stack is
                    // checked again under the lock, so a push made since then is not missed.
                    if (stos.isEmpty())
                        lock.wait();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void realize(ImageHelperItem item)
    {
        ImageFiles inf = ImageFiles.getInstance();

        // A null day comes from add(Context) and means refresh the list rather than show an image.
        if(item.day == null)
        {
            inf.download(item.cnt);
        }
        else
        {
            File file = inf.get(item.cnt, item.day);
            Drawable dr = null;
            // A null file leaves dr null, which hides the parent view below.
            if (file != null)
            {
                if(file.exists())
                {
                    dr = Drawable.createFromPath(file.getPath());
                }
                else
                {
                    if(brak == null)
                    {
                        try
                        {
                            brak = item.cnt.getResources().getDrawable(R.drawable.no_wifi);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    dr = brak;
                }
            }

            final Drawable dx = dr;
            ((Activity) item.cnt).runOnUiThread(new Runnable() {
                public void run() {
                    item.parent.setVisibility(dx == null ? View.GONE : View.VISIBLE);
                    // Bounds follow the image's aspect ratio for real images and for null, but not
                    // for the placeholder.
                    boolean adjustBounds = dx == null || dx != brak;
                    item.image.setAdjustViewBounds(adjustBounds);
                    item.image.setImageDrawable(dx);
                }
            });
        }
    }

    public void add(Context cnt)
    {
        add(cnt, null,null,null);
    }

    /**
     * realize casts the context to Activity when day is non-null, so image requests need an
     * Activity context.
     */
    public void add(Context cnt, ViewGroup parent, ImageView image, String day)
    {
        if(!enabled)
            return;

        ImageHelperItem item = new ImageHelperItem();
        item.cnt = cnt;
        item.image = image;
        item.day = day;
        item.parent = parent;
        stos.push(item);
        synchronized (lock)
        {
            // notify must be called while holding lock; it wakes the worker if it is waiting.
            lock.notify();
        }
    }

    /**
     * Reads "czy_obrazy", defaulting to true; it affects only later add calls, not requests
     * already queued.
     */
    public static void readSettings(SharedPreferences sp)
    {
        enabled = sp.getBoolean("czy_obrazy", true);
    }

}
