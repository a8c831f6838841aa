/*
 * Fetches a server message in the background and shows it as a notification. init saves the
 * language in the "msgworker" preferences and queues a unique one-time job that needs a network.
 * doWork runs download at most once per eight hours, gated by the "next" timestamp in the same
 * preferences, and passes any complete message to powiadom. download asks only for messages newer
 * than the time saved with the last complete one. emocje turns "@@" hex escapes into characters
 * before display.
 */
package pl.mb.calendar.msg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import pl.mb.calendar.FullActivity;
import pl.mb.calendar.R;
import pl.mb.calendar.TLSSocketFactory;

public class MsgWorker extends Worker {

	static final String PREFIX_URL="https://calendar-app.example/prayer";
	Context cnt;

	/**
	 * A null lang falls back to the app's "lang" setting, or "pl" if that is unset.
	 */
	public static void init(Context cnt,String lang) {
		try {
			if (lang == null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
				lang = prefs.getString("lang", "pl");
			}


			SharedPreferences preferences = cnt.getSharedPreferences("msgworker", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("lang",lang);
			editor.commit();

			WorkManager workManager = WorkManager.getInstance(cnt);
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
			OneTimeWorkRequest request =
					new OneTimeWorkRequest.Builder(MsgWorker.class)
							.setConstraints(constraints)
							.addTag("intent")
							.setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
							.build();

			// KEEP leaves any job already queued under "intent" in place, so repeated init calls
			// do not pile up requests.
			workManager.enqueueUniqueWork("intent", ExistingWorkPolicy.KEEP, request);
			System.out.println("INIT WORK MESSAGE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MsgWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
		cnt = context;
	}

	@Override
	public Result doWork() {
		// Always returns retry, so WorkManager runs the job again after the linear one-hour
		// backoff set in init. The job keeps repeating, and the "next" check limits how often it
		// does real work.
		Result r=Result.retry();
		System.out.println("WORK MESSAGE EXECUTE");

		SharedPreferences preferences = cnt.getSharedPreferences("msgworker", Context.MODE_PRIVATE);
		long next = preferences.getLong("next", 0);
		long teraz = Calendar.getInstance().getTimeInMillis();
		// The next slot is saved before downloading, so a failed download still waits eight hours.
		if (next == 0 || teraz >= next) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR_OF_DAY, 8);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("next", cal.getTimeInMillis());
			editor.commit();

			MsgOne msg=download(cnt);
			// msg.msg stays null when no complete MSG@…END@ block arrived or the request failed.
			if (msg!=null && msg.msg!=null) {
				powiadom(cnt,msg);
			}

		}

		return r;
	}

    /**
     * Returns null only when there is no connected network. Otherwise it returns a MsgOne that may
     * still be empty.
     */
    public static MsgOne download(Context cnt) {
        MsgOne msgone = null;
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // should check null because in air plan mode it will be null
        if (networkInfo != null && networkInfo.isConnected()) {
            System.out.println("DOWNLOAD MSG");

            SharedPreferences preferences = cnt.getSharedPreferences("msgworker", Context.MODE_PRIVATE);
            String lang = preferences.getString("lang", "pl");

            msgone = new MsgOne();
            BufferedReader reader = null;
            StringBuilder stringBuilder;
            try {
                // The request names the language and, once a message has been received, passes its
                // time in d, with spaces encoded as %20.
                String url = PREFIX_URL+"/msg.php?l=" + lang+"&a=cal3";
                String data = preferences.getString("msg_time_"+lang, null);
                if (data != null) {
                    url = url + "&d=" + data.replace(" ", "%20");
                }

                URLConnection conn = new URL(url).openConnection();
               String line;
                if (conn instanceof HttpsURLConnection) {
                    // On API level 21 and below the connection is given a TLSSocketFactory.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(new TLSSocketFactory());
                    }
                }

                long start=System.currentTimeMillis();

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                stringBuilder = null;
                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    if (!line.isEmpty()) {
                        // MSG@<time> opens a block and keeps its time. Body lines before any MSG@
                        // are dropped, since stringBuilder is still null.
                        if (line.startsWith("MSG@")) {
                            data = line.split("[@]")[1];
                            stringBuilder = new StringBuilder();
                        } else if (line.startsWith("END@")) {
                            // With several blocks, each END@ parses into the same MsgOne, so the
                            // last one wins.
                            msgone.parse(stringBuilder.toString());
                            // The message's time is kept once all of it has arrived.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("msg_time_"+lang, data);
                            editor.commit();
                        } else {
                            if (stringBuilder!=null) {
                                // Body lines are joined with newlines. Empty lines are skipped
                                // above, so blank lines inside a message are lost.
                                if (stringBuilder.length() != 0) {
                                    stringBuilder.append("\n");
                                }
                                stringBuilder.append(line);
                            }
                        }
                    }
                }
                System.out.println("DOWNLOAD MSG KONIEC: "+(System.currentTimeMillis()-start)+" ms");

            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) reader.close();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return msgone;
    }

	public static void powiadom(Context ctx,MsgOne msg) {

		String CHANNEL_ID="pl.mb.calendar:msg";
		String CHANNEL_NAME = ctx.getString(R.string.notify_chanel_msg_name);
		String CHANNEL_DESC = ctx.getString(R.string.notify_chanel_msg_desc);

		PendingIntent contentIntent;

		// A message with a link opens it in a viewer. Otherwise the app's FullActivity opens. The
		// two use different request codes, 0 and 1.
		if (msg.url!=null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(msg.url));
			contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			Intent intent = new Intent(ctx, FullActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_IMMUTABLE);
		}





		String title=emocje(msg.title);
		String txt=emocje(msg.msg);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx,CHANNEL_ID)
                .setSmallIcon(R.drawable.msg)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(txt))
                .setContentText(txt)
                .setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager notificationManager =(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);


		// Notification channels exist only from Android O. Creating one that already exists does
		// not add a second.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription(CHANNEL_DESC);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// The fixed id 2 means a new message replaces the one shown before.
		notificationManager.notify(2, builder.build());
	}


	// Replaces "@@" followed by five hex digits with the matching Unicode character; any other
	// "@@" stays as it is.
	static public String emocje(String str) {
		int from = 0;
		while(true) {
			int pos = str.indexOf("@@", from);
			if (pos == -1) return str;
			// Moving on by one character rather than two also finds an escape that starts at the
			// second "@" of "@@@". For example, in "@@@000e9" the first match fails and the next
			// one succeeds.
			from = pos + 1;
			// Math.min keeps the substring in range when "@@" is near the end. Fewer than five
			// characters then fails the match.
			if (!str.substring(pos + 2, Math.min(pos + 7, str.length())).matches("[0-9a-fA-F]{5}")) continue;

			String ej = str.substring(pos, pos + 7);
			ej = ej.substring(2);

			int codePoint = Integer.parseInt(ej, 16);
			// replace swaps every copy of this escape at once. For example, "a@@000e9b" becomes
			// "aéb".
			str = str.replace("@@" + ej, new String(Character.toChars(codePoint)));
		}
	}
}
