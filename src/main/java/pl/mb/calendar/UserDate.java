package pl.mb.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

import pl.mb.calendar.opcje.TimePreference;

/**
 * The user's notes and the two daily note alarms. A note that repeats every year is kept under the
 * key "month.day" (month from 1), a note for one year only under "month.day.year"; the colour of
 * key K is the int under K+"C" (the file format of Plik).
 */
public class UserDate {
    public static String ring = "";
    public int dniprzed = 1;
    Context cnt;
    UserDateOne one;

    public UserDate(Context cnt) {
        this.cnt = cnt;
    }

    public SharedPreferences getPreferences() {
        return cnt.getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
    }

    /**
     * The notes of one day; toString() gives their text, null when none.
     */
    public static UserDate get(Context cnt, long date) {
        UserDate ud = new UserDate(cnt);
        ud.one = ud.get(date);
        return ud;
    }

    @Override
    public String toString() {
        return (one == null) ? super.toString() : one.toString();
    }

    static String key(int month1, int day, int year, boolean zRokiem) {
        return month1 + "." + day + (zRokiem ? "." + year : "");
    }

    static String key(long date, boolean zRokiem) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return key(c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.YEAR), zRokiem);
    }

    /**
     * year false: the note repeated every year, true: the note of that year only. An empty text
     * deletes the note and its colour; colour -1 stores none.
     */
    public void set(long date, boolean year, String text, int color) {
        String k = key(date, year);
        SharedPreferences.Editor e = getPreferences().edit();
        if (text.equals("")) e.remove(k);
        else e.putString(k, text);
        if (color == -1 || text.equals("")) e.remove(k + "C");
        else e.putInt(k + "C", color);
        e.commit();
    }

    public UserDateOne get(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return get(c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.YEAR));
    }

    public UserDateOne get(int month1, int day, int year) {
        SharedPreferences sp = getPreferences();
        UserDateOne d = new UserDateOne();
        d.month = sp.getString(key(month1, day, year, false), "");
        d.year = sp.getString(key(month1, day, year, true), "");
        d.color = getColor(month1, day, year);
        return d;
    }

    public boolean isDate(int month1, int day, int year) {
        SharedPreferences sp = getPreferences();
        return sp.contains(key(month1, day, year, false)) || sp.contains(key(month1, day, year, true));
    }

    /**
     * The colour of this year's note, else of the yearly note; -1 when none.
     */
    public int getColor(int month1, int day, int year) {
        SharedPreferences sp = getPreferences();
        int color = sp.getInt(key(month1, day, year, true) + "C", -1);
        if (color == -1) color = sp.getInt(key(month1, day, year, false) + "C", -1);
        return color;
    }

    /**
     * The day as "dd.MM", or "dd.MM.yyyy" with the year.
     */
    public String getDate(long date, boolean withYear) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        int d = c.get(Calendar.DATE);
        int m = c.get(Calendar.MONTH) + 1;
        String s = ((d < 10) ? "0" : "") + d + "." + ((m < 10) ? "0" : "") + m;
        if (withYear) s += "." + c.get(Calendar.YEAR);
        return s;
    }

    /**
     * dniprzed: the reminder's days ahead (notify_day, 1 up to the length of opcje_notify_info);
     * ring: the ringtone of the reminder (notify_ring), "" when none.
     */
    public void getNotify() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cnt);
        int n = cnt.getResources().getStringArray(R.array.opcje_notify_info).length;
        try {
            dniprzed = Integer.parseInt(sp.getString("notify_day", "1"));
        } catch (Exception e) {
            dniprzed = 1;
        }
        if (dniprzed < 1) dniprzed = 1;
        if (dniprzed > n) dniprzed = n;
        ring = sp.getString("notify_ring", "");
    }

    /**
     * The reminder alarm (AlarmReciver with notify=true) at the time in notify_time_sw.
     */
    public void updateAlarm(boolean reset) {
        setAlarm("notify_time_sw", true, 1, reset);
    }

    /**
     * Today's note and holiday alarm (AlarmReciver with notify=false) at the time in notify_time.
     */
    public void updateNotifyAlarm(boolean reset) {
        setAlarm("notify_time", false, 2, reset);
    }

    /**
     * Sets the next alarm at the "HH:MM" time of the preference, today if still ahead, else
     * tomorrow; an unset time cancels it. Without reset an alarm already set stays as it is.
     */
    void setAlarm(String pref, boolean notify, int kod, boolean reset) {
        try {
            Intent intent = new Intent(cnt, AlarmReciver.class);
            intent.putExtra("notify", notify);
            AlarmManager alarmManager = (AlarmManager) cnt.getSystemService(Context.ALARM_SERVICE);
            if (!reset && PendingIntent.getBroadcast(cnt, kod, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null)
                return;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(cnt, kod, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String time = PreferenceManager.getDefaultSharedPreferences(cnt).getString(pref, "");
            System.out.println("Notify Time " + pref + ": " + time);
            if (time.equals("")) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(time));
            calendar.set(Calendar.MINUTE, TimePreference.getMinute(time));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (Calendar.getInstance().getTimeInMillis() >= calendar.getTimeInMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            // As CalendarWidget.AlarmOn: from N on AlarmWorker sets the next alarm after each one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
