/*
 * Lets the user type a code in a dialog, sends it to a remote endpoint on a background thread, and
 * applies the reply on the UI thread. show builds the dialog, and execute stores the context and
 * code and then starts run, which performs the HTTP GET and hands the status and last body line to
 * realize.
 */
package pl.mb.calendar.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import pl.mb.calendar.R;
import pl.mb.calendar.ads.Ads;

public class Code implements Runnable {
	private static String link = "https://codes.example/code/use.php";

	private Context cnt;
	private String code;

	/**
	 * The context must be an Activity, because realize casts it to post back to the UI thread.
	 */
	public static void show(final Context cnt) {
		View v = LayoutInflater.from(cnt).inflate(R.layout.code_dialog, null);
		final EditText et = (EditText) v.findViewById(R.id.etCode);

		AlertDialog.Builder d = new AlertDialog.Builder(cnt);
		d.setTitle(R.string.menu_code);
		d.setView(v);
		d.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = et.getText().toString();
				if (code.isEmpty())
					return;

				// Empty input is dropped before this point, so no request is made for it.
				new Code().execute(cnt, code);
			}
		});
		d.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		d.show();
	}

	/**
	 * Both fields are set before the thread starts because run reads them.
	 */
	public void execute(Context cnt, String code) {
		this.cnt = cnt;
		this.code = code;

		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		BufferedReader reader = null;

		try {
			// The code is URL-encoded, so an input such as "a b" is sent as "a+b".
			String URLString = link + "?a=cal&c=" + URLEncoder.encode(code, "UTF-8");

			URL url = new URL(URLString);
			URLConnection urlcon = url.openConnection();

			// This local shadows the field, so from here on code means the HTTP status.
			int code = ((HttpURLConnection) urlcon).getResponseCode();

			String res = null;

			// only a 200 response has a body to read; other codes are still reported
			if (code == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "UTF-8"));

				// keep the last line of the response
				while (true) {
					String tmp = reader.readLine();
					if (tmp == null)
						break;

					if (tmp != null)
						res = tmp;
				}
			}

			// Any exception before this call skips realize, so the user sees no toast.
			realize(code, res);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void realize(final int responseCode, final String res) {
		System.out.println("KOD:" + responseCode + ", RES:" + res);
		((Activity) cnt).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A 200 with no body falls through to the error toast, while a 200 whose body
				// lacks the prefix shows nothing.
				if (responseCode == 200 && res != null) {
					if (res.startsWith("CODE@noads")) {
						// The prefix is 10 characters long, so "CODE@noads30" yields 30 days.
						int days = Integer.parseInt(res.substring(10));
						Ads.bezReklam(cnt, days, true);
					}
				} else {
					if (responseCode == 204) {
						Toast.makeText(cnt, R.string.str_code_empty, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(cnt, R.string.str_code_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
