/*
 * Keeps ad-related settings in static fields shared by the app, restores them from a private
 * preferences file and refreshes them from a remote JSON document about once a day. get() loads
 * the stored values and starts a background download only when the stored next-fetch time has
 * passed. The result comes back through onDownloadFile, which parses it, moves that time one day
 * ahead and saves. reset() clears the time so that the following get() downloads.
 */
package pl.mb.calendar.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.json.JSONObject;

public class Config implements DownloadFileListener {

    public static int ads_day_max = 5, ads_start_free = 5, ads_invite_day = 10, ads2_next_day=20;

    public static int ads_max = 9;

    public static int ads_refresh=0;
    public static boolean ads_big_hide=true;

    public static boolean ads_show = true;

    // time after which the remote config is fetched again
    Long last;

    public static int ads_reward_day=10;

    public static boolean show_ads_remove_btn = false;



    private static final String url = "https://calendar-config.example/config/config.php";

    Context cnt;

    public Config(Context cnt)
    {
        this.cnt = cnt;
    }

    public void get()
    {
        load();

        Calendar cal = Calendar.getInstance();
        // With last at 0 (first run or after reset) any current time passes, so a download starts;
        // otherwise nothing is fetched until the stored time is reached.
        if(cal.getTimeInMillis()>=last)
            new DownloadFile(this).execute(url);
    }

    public void reset()
    {
        load();
        // Loading first keeps the other stored settings, so save() rewrites them unchanged with
        // only the fetch time cleared.
        last = 0L;
        save();

        get();
    }

    public void load()
    {
        // load() and save() must use the same file name and keys, or saved values would come back
        // as defaults.
        SharedPreferences sp = cnt.getSharedPreferences("confog", android.content.Context.MODE_PRIVATE);

        last = sp.getLong("LAST", 0);
        ads_day_max = sp.getInt("ads_day_max", 5);
        ads_reward_day = sp.getInt("ads_reward_day", 10);
        show_ads_remove_btn = sp.getBoolean("show_ads_remove_btn", false);
        ads_start_free = sp.getInt("ads_start_free", 5);
        ads_invite_day = sp.getInt("ads_invite_day", 10);
        ads2_next_day = sp.getInt("ads2_next_day", 20);
        ads_big_hide = sp.getBoolean("ads_big_hide", true);
        ads_max = sp.getInt("ads_max", 9);
        ads_show = sp.getBoolean("ads_show", true);
        ads_refresh = sp.getInt("ads_refresh", 0);

    }

    public void save()
    {
        SharedPreferences sp = cnt.getSharedPreferences("confog", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("LAST", last);
        ed.putInt("ads_day_max", ads_day_max);
        ed.putInt("ads_reward_day", ads_reward_day);
        ed.putBoolean("show_ads_remove_btn", show_ads_remove_btn);
        ed.putInt("ads_start_free", ads_start_free);
        ed.putInt("ads_invite_day", ads_invite_day);
        ed.putInt("ads2_next_day", ads2_next_day);
        ed.putBoolean("ads_big_hide", ads_big_hide);
        ed.putInt("ads_max", ads_max);
        ed.putBoolean("ads_show", ads_show);
        ed.putInt("ads_refresh", ads_refresh);
        ed.commit();
    }

    @Override
    public void onDownloadFile(String content) {
        // An empty or malformed body makes the JSONObject constructor throw. The catch swallows
        // it, so nothing is saved, last is not moved and the next get() tries again.
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);

                // These five keys have no has() check. If one is missing, getString throws and the
                // update stops before save(), leaving fields already parsed changed in memory
                // only.
                String dane = json.getString("ads_day_max");
                // getString also converts JSON numbers to text; a non-numeric value makes parseInt
                // throw with the same result.
                if (dane != null)
                    ads_day_max = Integer.parseInt(dane);

                dane = json.getString("ads_reward_day");
                if (dane != null)
                    ads_reward_day = Integer.parseInt(dane);

                dane = json.getString("show_ads_remove_btn");
                if (dane != null)
                    show_ads_remove_btn = Boolean.parseBoolean(dane);

                dane = json.getString("ads_start_free");
                if (dane != null)
                    ads_start_free = Integer.parseInt(dane);

                dane = json.getString("ads_invite_day");
                if (dane != null)
                    ads_invite_day = Integer.parseInt(dane);

                // Keys from here on are optional: when one is absent, the current value is kept.
                if(json.has("ads2_next_day")) {
                    dane = json.getString("ads2_next_day");
                    if (dane != null)
                        ads2_next_day = Integer.parseInt(dane);
                }

                if(json.has("ads_big_hide")) {
                    dane = json.getString("ads_big_hide");
                    if (dane != null)
                        ads_big_hide = Boolean.parseBoolean(dane);
                }

                if(json.has("ads_max")) {
                    dane = json.getString("ads_max");
                    if (dane != null)
                        ads_max = Integer.parseInt(dane);
                }

                if(json.has("ads_show")) {
                    dane = json.getString("ads_show");
                    if (dane != null)
                        ads_show = Boolean.parseBoolean(dane);
                }

                if(json.has("ads_refresh")) {
                    dane = json.getString("ads_refresh");
                    if (dane != null)
                        ads_refresh = Integer.parseInt(dane);
                }

                // next fetch one day from now
                Calendar cal = Calendar.getInstance();
                long now = cal.getTimeInMillis();
                cal.add(Calendar.DAY_OF_MONTH, 1);
                // Example: a fetch at 10:00 on 5 May sets last to 10:00 on 6 May, so get() calls
                // before then skip the download.
                last = cal.getTimeInMillis();

                System.out.println("CZAS: "+now+", "+last);

                save();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
