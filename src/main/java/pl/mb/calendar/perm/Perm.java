/*
 * Asks for runtime permissions on behalf of one activity and reports each granted request code to
 * a single PermGrant listener. The report comes either at once, when nothing is missing, or later,
 * once the activity passes its permission result to onRequestPermissionsResult. Both act and pg
 * are shared static state, so setActivity must be called before sd or notify. notify asks for
 * notifications, calendar and exact-alarm access, and askForPerm limits those prompts to one per
 * request code every seven days unless forced.
 */
package pl.mb.calendar.perm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

public class Perm {
    /**
     * Used for every permission check, request and settings screen started here, so it must be set
     * before sd or notify run.
     */
    public static Activity act = null;
    /**
     * The single receiver of granted codes; when it is null, grants are silently dropped.
     */
    public static PermGrant pg = null;

    public static void setActivity(Activity a) {
        act = a;
    }

    /**
     * The id doubles as the request code, so the same number comes back through
     * onRequestPermissionsResult and pg.onPermGranted.
     */
    public static void sd(int id) {
        if((id == 1 || id == 2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // od Androida 10 dla kodow 1 i 2 nie prosimy o zapis na karcie
            pg.onPermGranted(id);
        } else {
            int perm = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Anything but PERMISSION_GRANTED starts a request whose answer arrives through
            // onRequestPermissionsResult.
            if (perm != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, id);
            } else {
                if (pg != null) {
                    pg.onPermGranted(id);
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. For a notify request holding both notifications and
     * calendar, the listener fires when notifications are granted, even if calendar is denied. A
     * denial produces no callback at all.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pg != null) {
                pg.onPermGranted(requestCode);
            }
        }
    }

    /**
     * Collects what is still missing. When nothing is missing, the code is reported as granted at
     * once and nothing is shown.
     */
    public static void notify(Context context, int code, boolean force) {
        boolean noti;
        boolean alarm;
        boolean calendar;

        // Each flag is true when that access is still missing.
        noti = (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED);
        // Exact alarms are a special access (Android 12 on): the permission dialog cannot grant
        // it, its own settings screen does.
        alarm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
        calendar = (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED);

        if(noti || alarm || calendar) {
            ArrayList<String> perms = new ArrayList<>();
            if(noti) {
                perms.add(Manifest.permission.POST_NOTIFICATIONS);
            }
            if(calendar) {
                perms.add(Manifest.permission.READ_CALENDAR);
            }
            String strPerms[] = new String[perms.size()];
            perms.toArray(strPerms);
            // force skips the weekly limit. When askForPerm refuses, nothing is shown and the
            // listener is not called.
            if (force || askForPerm(context, code)) {
                if(alarm) {
                    // The settings screen is opened before the dialog, and its outcome is not
                    // reported through pg.
                    act.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:" + act.getPackageName())));
                }
                // When only exact-alarm access is missing, the list is empty, no dialog appears,
                // and no callback comes from this call.
                if(!perms.isEmpty()) {
                    ActivityCompat.requestPermissions(act, strPerms, code);
                }
            }
        } else {
            if (pg != null) {
                pg.onPermGranted(code);
            }
        }
    }



    /**
     * Returns true at most once per code every seven days. The first call stores now plus seven
     * days and returns true; a call three days later returns false; a call eight days later
     * returns true and pushes the stored time forward again.
     */
    public static boolean askForPerm(Context context, int code) {
        SharedPreferences sp = context.getSharedPreferences("perm", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        Calendar cal;
        long last;

        last = sp.getLong("last_"+code, 0);
        cal = Calendar.getInstance();

        // A stored value of 0 means this code was never asked before.
        if(last == 0 || cal.getTimeInMillis() > last) {
            cal.add(Calendar.DAY_OF_MONTH, 7); //7 dni
            ed = sp.edit();
            ed.putLong("last_"+code, cal.getTimeInMillis());
            // commit writes synchronously, so an immediate second call already sees the new time.
            ed.commit();
            return true;
        } else {
            return false;
        }
    }
}
