/*
 * Downloads calendar data on a background thread and stores it through DBBase. The server reply is
 * a stream of lines: a SIZE line gives the block count and a stamp, each block opens with
 * DATE@MMDD@code, carries text lines and closes with END@. Progress reaches the UI as 0 to show
 * the dialog, a block count to advance it, and -1 to finish.
 */
package pl.mb.calendar.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import pl.mb.calendar.FullActivity;
import pl.mb.calendar.Kalendarz;
import pl.mb.calendar.R;
import pl.mb.calendar.TLSSocketFactory;
import pl.mb.calendar.config.DownloadFileListener;

public class DownloadDB extends AsyncTask<Void, Integer, Void> {
	static final String PREFIX_URL = "https://calendar-data.example/prayer";
	DownloadFileListener listener;
	Context cnt;
	ProgressDialog pd;
	/**
	 * Block count taken from the SIZE line; it stays 0 when no such line arrives, which keeps the
	 * dialog hidden and skips the view refresh.
	 */
	int max;
	String lang;
	// Set when the download breaks off.
	boolean blad;
	
	public DownloadDB(Context cnt, String lang, DownloadFileListener listener, ProgressDialog pd) {
		super();
		this.listener = listener;
		this.cnt = cnt;
		this.lang = lang;
		this.pd = pd;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==0) {
			if(pd!=null)
				pd.setMax(max);
			// cnt is an Activity whenever pd is set. The dialog appears only when at least one block
			// is announced.
			if(max>0 && pd!=null && !((Activity)cnt).isFinishing()){
				if(pd!=null)
					pd.show();
			}
		} else if(values[0]==-1) {
			try {
				if(pd!=null && pd.isShowing())
					pd.dismiss();
				// Only a download that ran to its end reports the data as updated.
				if (!blad)
					Toast.makeText(cnt, R.string.str_upd_redy, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
			if (max > 0 && FullActivity.full != null)
				FullActivity.full.updateView();
		} else if(pd!=null)
			pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		ConnectivityManager connMgr = (ConnectivityManager) cnt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without an active connection nothing is fetched and no progress is published.
		if (networkInfo != null && networkInfo.isConnected()) {
			System.out.println("DOWNLOAD KALENDARZ");
			String cmd = null;
			int miesiac = 0;
			int dzien = 0;
			StringBuilder sb = new StringBuilder();
			
			DBBase base = new DBBase(this.cnt);
			base.lang = this.lang;
			DBRecord rec = new DBRecord();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);

			// The stamp from the last SIZE line is sent back as dm. It is saved only after every
			// block has been stored, so a download that breaks off is asked for again.
			String date = prefs.getString("dbcal"+this.lang, null);
			BufferedReader br = null;
			StringBuilder urlBuilder;
			
			long t1,t2;
			int ct = 0;
			try {
				URL url;
				
				urlBuilder = new StringBuilder();
				urlBuilder.append(PREFIX_URL);
				urlBuilder.append("/cal_get.php?");

				urlBuilder.append("lang=");
				urlBuilder.append(this.lang);

				if (date != null) {
					urlBuilder.append("&dm=");
					// Only spaces in the stamp are escaped.
					urlBuilder.append(date.replace(" ", "%20"));
				}
				url = new URL(urlBuilder.toString());

				URLConnection conn = url.openConnection();

				// Up to Lollipop, HTTPS connections use the app's TLSSocketFactory.
				if (conn instanceof HttpsURLConnection && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					((HttpsURLConnection) conn).setSSLSocketFactory(new TLSSocketFactory());
				}

				t1 = System.currentTimeMillis();

				br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

				String line;
				while ((line = br.readLine()) != null) {
					if (line.isEmpty()) {
						continue;
					}
					if (line.startsWith("SIZE")) {
						// For example, SIZE@120@s sets max to 120 and date to s.
						String spl[] = line.split("[@]");
						date = spl[2];
						max = Integer.parseInt(spl[1]);
						publishProgress(0);
					} else if (line.startsWith("DATE@")) {
						String spl[] = line.split("[@]");
						// Month and day come from the first four characters: "0315" gives month 3,
						// day 15.
						miesiac = Integer.parseInt(spl[1].substring(0, 2));
						dzien = Integer.parseInt(spl[1].substring(2, 4));
						cmd = spl[2];
						sb = new StringBuilder();
					} else if (line.startsWith("END@")) {
						// A block opened with DATE@0000 is not per-day: codes starting with "_"
						// replace their file, other codes append a string to it, and "_han" also
						// resets the static Kalendarz.handlowe.
						if(miesiac==0 && dzien == 0){
							//plik jednofazowy
							if(cmd.startsWith("_")) {
								base.set(cmd, sb.toString());
								if(cmd.equals("_han"))
									Kalendarz.handlowe = null;
							} else base.add(cmd, sb.toString());
						} else {
							// The same rec is reused for every per-day block, which works because
							// DBBase.set writes its text right away.
							rec.rec = sb.toString();
							base.set(miesiac, dzien, cmd, rec);
						}
						ct++;
						// Lines that come after END@ and before the next DATE@ are dropped,
						// because sb is null.
						sb = null;
						publishProgress(ct);
					} else {
						// Text lines are joined with no line breaks between them.
						if(sb!=null)
							sb.append(line);
					}
				}
				
				// Reached only after the whole stream is read, so a failed download leaves the
				// stamp and the check date unchanged.
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("dbcal"+this.lang, date);
				ed.commit();
				base.mark_download(true);
				t2 = System.currentTimeMillis();
				System.out.println("DOWNLOAD KALENDARZ KONIEC: " + (t2 - t1) + " ms");
			} catch (Exception e) {
				e.printStackTrace();
				blad = true;
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not an exception occurred, so the dialog is always closed once a
				// download was attempted.
				publishProgress(-1);
			}
		}

		return null;
	}

}
