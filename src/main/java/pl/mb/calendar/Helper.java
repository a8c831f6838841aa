package pl.mb.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Funkcje pomocnicze ekranów: pasek stanu, kolory typów dni, sieć.
 */
public class Helper {

	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			activity.getWindow().setStatusBarColor(color);
	}

	/** widok (ViewStatus) dostaje wysokość paska stanu, gdy ekran jest pod nim rysowany */
	public static void setStartInset(View view) {
		if (view == null) return;
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
			v.setLayoutParams(lp);
			return insets;
		});
		ViewCompat.requestApplyInsets(view);
	}

	/** kolor typu dnia: 0 zwykły, 1 kościelny/sobota, 2 wolny/niedziela, 3 notatka, -1 nagłówek */
	public static int getColorTyp(int typ) {
		boolean light = FullActivity.light;
		switch (typ) {
			case 1:
				return light ? Color.BLUE : 0xff82b1ff;
			case 2:
				return light ? Color.RED : 0xffff8a80;
			case 3:
				return light ? 0xff2e7d32 : 0xffb9f6ca;
			case -1:
				return light ? Color.DKGRAY : Color.LTGRAY;
			default:
				return light ? Color.BLACK : Color.WHITE;
		}
	}

	/** jak getColorTyp, jako #rrggbb do HTML */
	public static String getColorTypString(int typ) {
		return String.format("#%06x", getColorTyp(typ) & 0xffffff);
	}

	public static boolean isInternet(Context cnt) {
		ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
