/*
 * Fetches messages for one language off the UI thread and then shows them. doInBackground runs the
 * request only when an active connection is reported: it asks msg.php for the language, adding the
 * last saved message time from the default SharedPreferences, hands each parsed message to a Msg
 * and saves its time under msg_time_ plus the language. onPostExecute then builds a new Msg for
 * the same context and language and calls show, whether or not the download ran or succeeded.
 */
package pl.mb.calendar.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import pl.mb.calendar.TLSSocketFactory;

public class DownloadMsg extends AsyncTask<Void, Integer, Void> {
	Context cnt;
	String lang;
    static final String PREFIX_URL="https://calendar.example/prayer";
	
    
	public DownloadMsg(Context context, String lang) {
		cnt=context;
		this.lang=lang;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer...values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread; this Msg is a separate object from the one filled in
		// doInBackground.
		super.onPostExecute(result);
		(new Msg(cnt, lang)).show();
	}
	
	@Override
	protected Void doInBackground(Void...params) {
		ConnectivityManager connManager = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Without a connection nothing is fetched and null is returned, but onPostExecute still
		// shows messages.
		if (networkInfo != null && networkInfo.isConnected()) {
		    //fetch data
			System.out.println("DOWNLOAD MSG");
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(cnt);
			Msg msg=new Msg(cnt,lang);
			BufferedReader in = null;
			String znak="MSG";
			long st1,st2;
			URLConnection yc;
			try {
				StringBuilder bufor=null;
				String date=null;
                String query="?l="+lang+"&a=cal";
                date=prefs.getString("msg_time_"+lang,null);
                // Only spaces in the saved time are escaped, so "a b" is sent as d=a%20b and other
                // characters go as they are.
                if (date!=null) query+="&d="+date.replace(" ","%20");
				URL url = new URL(PREFIX_URL+"/msg.php"+query);
				yc= url.openConnection();
                // On API 21 and below the HTTPS connection is given a TLSSocketFactory before it
                // is opened.
                if ((yc instanceof HttpsURLConnection) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP))
                    ((HttpsURLConnection)yc).setSSLSocketFactory(new TLSSocketFactory());

				st1=System.currentTimeMillis();
				in = new BufferedReader(new InputStreamReader(yc.getInputStream(), "UTF-8"));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					if (inputLine.isEmpty()) continue;
					// A line starting with MSG@ opens a new message. The text after the first '@'
					// is saved as this language's time once END@ has passed the body, joined with
					// no separator, to msg.set. Empty lines and any lines before the first MSG@
					// are dropped.
					if (inputLine.startsWith(znak+"@")) {
						// Only the piece between the first and second '@' is kept, so "MSG@t1@x"
						// yields the time "t1"; a bare "MSG@" gives no second piece, throws, and
						// the catch ends parsing.
						date=inputLine.split("[@]")[1];
						bufor=new StringBuilder();
					} else if (inputLine.startsWith("END@")) {
						// The time is committed at every END@, so if the read fails later the
						// messages already passed keep their saved time.
						msg.set(bufor.toString(),date);
						// zapamiętaj date
						SharedPreferences.Editor editor=prefs.edit();
						editor.putString("msg_time_"+lang, date);
						editor.commit();
					} else {
						if (bufor!=null) bufor.append(inputLine);
					}
				} // koniec while
				// Reached only when the whole reply is read; any exception skips after_download.
				msg.after_download(); // zakończ download
				st2=System.currentTimeMillis();
				System.out.println("DOWNLOAD MSG KONIEC: "+(st2-st1)+" ms");
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				// The reader is closed in finally whether parsing finished or threw.
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
    }


}
