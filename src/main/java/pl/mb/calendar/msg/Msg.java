package pl.mb.calendar.msg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import pl.mb.calendar.R;

/**
 * Wiadomość z serwera dla jednego języka: DownloadMsg przekazuje pobrane wiadomości (set),
 * zapisuje ostatnią po udanym pobraniu (after_download), a show() pokazuje ją raz.
 */
public class Msg {
	Context cnt;
	SharedPreferences prefs;
	String body, date;

	public Msg(Context cnt, String lang) {
		this.cnt = cnt;
		prefs = cnt.getSharedPreferences("msg_" + lang, Context.MODE_PRIVATE);
	}

	/** body: title|text[|url], date: znacznik czasu wiadomości */
	public void set(String body, String date) {
		this.body = body;
		this.date = date;
	}

	/** koniec pobierania: zapamiętuje najnowszą wiadomość jako jeszcze nie pokazaną */
	public void after_download() {
		if (body == null || body.isEmpty()) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("body", body);
		editor.putString("date", date);
		editor.putBoolean("shown", false);
		editor.commit();
	}

	/** pokazuje zapamiętaną wiadomość, jeśli jeszcze nie była pokazana */
	public void show() {
		String b = prefs.getString("body", null);
		if (b == null || prefs.getBoolean("shown", false)) return;
		if (!(cnt instanceof Activity) || ((Activity) cnt).isFinishing()) return;
		final MsgOne m = new MsgOne();
		try {
			m.parse(b);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		prefs.edit().putBoolean("shown", true).commit();
		System.out.println("SHOW MSG: " + m.title);
		AlertDialog.Builder builder = new AlertDialog.Builder(cnt)
				.setTitle(MsgWorker.emocje(m.title))
				.setMessage(MsgWorker.emocje(m.msg))
				.setNegativeButton(android.R.string.ok, null);
		if (m.url != null && !m.url.isEmpty()) {
			builder.setPositiveButton(R.string.core_msg_open, (d, w) -> {
				try {
					cnt.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m.url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			});
		}
		builder.show();
	}
}
