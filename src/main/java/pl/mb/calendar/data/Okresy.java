/*
 * Tracks recorded period start days and predicts upcoming ones through one shared instance.
 * Recorded days sit in after as midnight timestamps. update() takes the newest as last, derives
 * the cycle length from the two newest and rebuilds twelve predictions in before. isOkres() turns
 * any Calendar into the same midnight key with get() before looking it up. load() and save() move
 * the recorded days to and from a file.
 */
package pl.mb.calendar.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeSet;

public class Okresy {
    public static Okresy okresy;

    public static Okresy getInstance()
    {
        if(okresy == null)
            okresy = new Okresy();
        return okresy;
    }

    public static boolean show=false;


    /**
     * Shared cycle length in days; 28 when fewer than two recorded days exist.
     */
    public static int days=28;



    public Okres last;

    TreeSet<Okres> after = new TreeSet<>();
    TreeSet<Okres> before = new TreeSet<>();

    private Okresy()
    {

    }

    public void change(Okres okres)
    {
        // Lookup and removal go by compareTo, so any Okres with the same timestamp toggles the
        // stored entry.
        if(after.contains(okres))
        {
            after.remove(okres);

        }
        else after.add(okres);

        update();
    }

    public void update()
    {

        // Reset first so that with a single recorded day the prediction falls back to 28 days.
        days = 28;

        if(!after.isEmpty()) {
            last = after.last();
            if(last != null) {

                Okres prev = after.lower(last);
                if(prev!=null){
                    // Cycle length is the gap between the two latest starts, e.g. 1 Mar to 29 Mar
                    // gives 28; rounded, as a 23-hour daylight-saving day makes it 27.96.
                    days = (int)Math.round((last.okres - prev.okres)/(24*3600000.0));
                }
            }
        }
        else last = null;
        createBefore();
    }

    public void addAfter(Okres okres)
    {
        // Unlike change(), this skips update(), so days and the predictions are not refreshed
        // until update() or createBefore() runs.
        if(!after.contains(okres)) {
            after.add(okres);
            if(last == null || last.okres<okres.okres)
                last = okres;
        }
    }

    public void addBefore(Okres okres)
    {
        before.add(okres);
    }

    // predicts the next 12 periods from the last recorded one
    public void createBefore()
    {
        before.clear();

        if(last == null) return;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(last.okres);
        for(int i=0;i<12;i++) {
                // Calendar.add on DATE keeps the wall-clock time across daylight-saving changes,
                // so each prediction stays at local midnight and matches keys from get(). For
                // example, last on 29 Mar with days 28 gives 26 Apr, 24 May and so on.
                cal.add(Calendar.DATE, days);
                Okres t = new Okres();
                t.okres = cal.getTimeInMillis();
                before.add(t);
        }
    }

    // 1 = recorded period, 2 = predicted period, 0 = none
    public int isOkres(Calendar cal)
    {
        if(last == null) return 0;
        Okres okres = get(cal);
        // Days up to and including the newest recorded one are checked only against recorded days;
        // later days are checked only against predictions.
        if(okres.okres<= last.okres)
        {
            if(after.contains(okres))
                return 1;
        }
        else
        if(before.contains(okres))
            return 2;
        return 0;
    }


    public static Okres get(int y, int m, int d)
    {
        Calendar cal = Calendar.getInstance();
        // Month is zero-based as in Calendar. Time fields and milliseconds are cleared so two keys
        // built for the same local day compare equal.
        cal.set(y, m, d, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Okres okres = new Okres();
        okres.okres = cal.getTimeInMillis();
        return okres;

    }

    public static Okres get(Calendar cal)
    {
        int m = cal.get(Calendar.MONTH);
        int y = cal.get(Calendar.YEAR);
        int d = cal.get(Calendar.DATE);

        return Okresy.get(y, m, d);
    }


    public void save(Context cnt)
    {
        File f = new File(cnt.getFilesDir(),"okresy.bin");
        ObjectOutputStream os=null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(f));

            int size = after.size();
            // At most the 24 newest days are stored, written newest first after a count that
            // load() reads back with readLong.
            if(size>24)
                size = 24;

            os.writeLong(size);
            int i=0;
            for (Okres okres : after.descendingSet()) {
                System.out.println("Okres: "+okres.okres);
                os.writeLong(okres.okres);
                i++;
                if(i>24)break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(os!=null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public void load(Context cnt)
    {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cnt);
        // The visibility flag comes from the default preferences, independent of the file.
        show = sp.getBoolean("czy_okres", false);

        File f = new File(cnt.getFilesDir(),"okresy.bin");
        if(f.exists())
        {
            ObjectInputStream is=null;
            try {
                is = new ObjectInputStream(new FileInputStream(f));
                long size = is.readLong();
                for(int i=0;i<size;i++)
                {
                    Okres okres = new Okres();
                    okres.okres = is.readLong();
                    after.add(okres);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(is!=null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            // Runs even if reading failed partway, so whatever entries were read still set last,
            // days and predictions.
            update();
        }
    }


}
