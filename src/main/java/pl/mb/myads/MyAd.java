/*
 * Holds one ad entry, with texts, link, image file name and date string. Resolves its image inside
 * the app's private files directory, decodes it lazily into a cached Drawable, and opens its link
 * in a browser.
 */
package pl.mb.myads;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyAd {
    public String name;
    public String url;
    public String img;
    public String desc;
    public String data;
    public boolean toDownload = false;
    public Drawable drawable;

    public File getFile(Context cnt) {
        return new File(cnt.getFilesDir(), img);
    }

    /**
     * The decoded image is cached, so later calls return it even if the file is replaced. A failed
     * decode leaves the field null, and the next call tries again.
     */
    public Drawable getDrawable(Context cnt) {
        if (drawable == null) {
            FileInputStream fis = null;
            try {
                // A missing file is only logged; decoding is then attempted with a null stream.
                fis = new FileInputStream(getFile(cnt));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            drawable = BitmapDrawable.createFromStream(fis, img);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    public void click(Context cnt) {
        // Any failure, such as a malformed url or no app that can handle it, shows a toast instead
        // of crashing.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            cnt.startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(cnt, "The page cannot be opened.", Toast.LENGTH_LONG).show();
        }
    }
}
