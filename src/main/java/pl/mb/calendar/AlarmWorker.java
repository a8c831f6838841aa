/*
 * Background job that posts calendar notifications and then sets the next alarm through UserDate.
 * doWork holds a partial wake lock for the whole run and branches on the boolean input "notify".
 * When it is true, doWork looks ahead ud.dniprzed days, posts one note notification and may play a
 * sound through playSound. When it is false, doWork posts the current day's note and, if the
 * "notifysw" preference allows, a second notification with day text from Kalendarz. Each post
 * first calls createNotificationChannels, and each notification opens FullActivity with the day's
 * millisecond time in the "DAY" extra.
 */
package pl.mb.calendar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

public class AlarmWorker extends Worker {

    /**
     * Channel ids: CID_INFO carries the day-text notification and CID_NOTE both note
     * notifications. createNotificationChannels registers channels under these same ids, so
     * changing one here also changes which channel it registers.
     */
    public static String CID_INFO = "calendar_info";
    public static String CID_NOTE = "calendar_note";

    /**
     * Note titles from R.array.opcje_notify_info, loaded on first use in the look-ahead branch and
     * then kept for later runs on the same instance.
     */
    String info[] = null;

    public AlarmWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        System.out.println("AlarmWorker start");

        Context ctx = getApplicationContext();
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // The partial wake lock keeps the CPU running while notifications are built and
                // the next alarm is set; it is acquired with no timeout, so only the finally block
                // releases it.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pl.mb.calendar:alarm.lock");
                wakeLock.acquire();
            }

            Data data = getInputData();
            boolean notify = data.getBoolean("notify", false);
            System.out.println("NOTIFY: " + notify);
            Calendar cal = Calendar.getInstance();
            // From 23:00 on, the target day moves to tomorrow: at 23:10 the hour is 23 > 22, so
            // one day is added, while at 22:59 the hour is 22 and the day stays today.
            if (cal.get(Calendar.HOUR_OF_DAY) > 22)
                cal.add(Calendar.DATE, 1);

            UserDate ud = new UserDate(ctx);
            if (notify) {
                ud.getNotify();
                // dniprzed is read after getNotify() and added as a number of days: with dniprzed
                // 2 on a Monday before 23:00, the note shown is Wednesday's.
                cal.add(Calendar.DATE, ud.dniprzed);
                String s = ud.get(cal.getTimeInMillis()).toString();
                if (s != null) {
                    // The title is entry dniprzed - 1 of the array, so dniprzed 1 takes the first
                    // string.
                    if (info == null) {
                        info = ctx.getResources().getStringArray(R.array.opcje_notify_info);
                    }
                    Intent resultIntent = new Intent(getApplicationContext(), FullActivity.class);
                    resultIntent.putExtra("DAY", cal.getTimeInMillis());
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 1 and notification id 1 belong to this branch.
                    // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with
                    // the same code, so a tap opens the newest day; Android 12 and later require
                    // an explicit mutability flag.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CID_NOTE)
                            .setSmallIcon(R.drawable.notify)
                            .setContentTitle(info[ud.dniprzed - 1])
                            .setContentText(s)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels are created before each notify because on Android O and later a
                    // notification posted to a missing channel is not shown.
                    createNotificationChannels(ctx);
                    mNotifyMgr.notify(1, mBuilder.build());
                    // A sound plays only when UserDate.ring is non-empty; it is parsed as a URI
                    // and handed to playSound.
                    if (!UserDate.ring.equals(""))
                        playSound(ctx, Uri.parse(UserDate.ring));
                }
            } else { //notify_today
                // Same-day branch: the note for cal's day, which is today, or tomorrow after the
                // 23:00 shift.
                String s = ud.get(cal.getTimeInMillis()).toString();
                if (s != null) {
                    Intent resultIntent = new Intent(getApplicationContext(), FullActivity.class);
                    resultIntent.putExtra("DAY", cal.getTimeInMillis());
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 2 and id 2 keep this notification apart from the look-ahead one
                    // (1) and the day-text one (3), so each replaces only its own earlier copy.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    String tytul = ctx.getString(R.string.opcje_notify_today);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CID_NOTE)
                            .setSmallIcon(R.drawable.notify)
                            .setContentTitle(tytul + " " + ud.getDate(cal.getTimeInMillis(), true))
                            .setContentText(s)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    createNotificationChannels(ctx);
                    mNotifyMgr.notify(2, mBuilder.build());
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The day-text notification is on unless "notifysw" is stored as false, and it
                // appears only when Kalendarz returns text for the day.
                if (prefs.getBoolean("notifysw", true)) {
                    String dzienInfo = Kalendarz.getDzienInfo(ctx, cal);
                    if (dzienInfo != null) {
                        Intent resultIntent = new Intent(getApplicationContext(), FullActivity.class);
                        resultIntent.putExtra("DAY", cal.getTimeInMillis());
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 3, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String tytul = ctx.getString(R.string.opcje_notify_swieta);
                        // BigTextStyle lets the possibly long day text expand instead of being cut
                        // to one line.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CID_INFO)
                                .setSmallIcon(R.drawable.notify)
                                .setContentTitle(tytul + " " + ud.getDate(cal.getTimeInMillis(), true))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(dzienInfo))
                                .setContentText(dzienInfo)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);
                        NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        createNotificationChannels(ctx);
                        mNotifyMgr.notify(3, mBuilder.build());
                    }
                }
            }
            // The next alarm is set again only on Android N and later: updateAlarm for the
            // look-ahead kind and updateNotifyAlarm for the same-day kind, each with true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (notify)
                    ud.updateAlarm(true);
                else
                    ud.updateNotifyAlarm(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        System.out.println("AlarmWorker stop");
        return Result.success();
    }

    /**
     * Plays the alert only in normal ringer mode; in silent or vibrate mode it vibrates for 500 ms
     * instead. Any failure, such as an unreadable URI, is printed and ignored.
     */
    private void playSound(Context context, Uri alert) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer player = new MediaPlayer();
                    // The player is let go once the sound has played.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.setDataSource(context, alert);
                    // The stream type must be set before prepare(), because MediaPlayer applies it
                    // only before preparation; the alarm stream ties loudness to the alarm volume.
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // prepare() is synchronous, so the worker thread waits here until the source
                    // is ready.
                    player.prepare();
                    player.start();
                    break;
                default:
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers both channels with default importance on Android O and later and does nothing
     * below that. Calling it again for an existing id only updates the name and description, so
     * repeated calls do not create duplicate channels.
     */
    public static void createNotificationChannels(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(CID_INFO, ctx.getString(R.string.notify_chanel_info_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(ctx.getString(R.string.notify_chanel_info_desc));
            notificationManager.createNotificationChannel(mChannel);

            NotificationChannel mChannel2 = new NotificationChannel(CID_NOTE, ctx.getString(R.string.notify_chanel_note_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel2.setDescription(ctx.getString(R.string.notify_chanel_note_desc));
            notificationManager.createNotificationChannel(mChannel2);
        }
    }

}
