/*
 * Holds math and view helpers for the calendar. rang reduces an angle in degrees to [0, 360). faza
 * turns a date and time into a Julian Day and evaluates the illuminated percentage of the Moon at
 * that moment and again half an hour later, so the sign can show whether it is waxing or waning.
 * ksiezyc passes the stored coordinates and the time zone offset to Moon.riseSet.
 */
package pl.mb.calendar;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;

import pl.mb.calendar.astro.Moon;

/**
 * Funkcje pomocnicze
 */
public class Pomoc {

	// przelicznik stopni na radiany
	private static final double RAD = 0.017453292519444445d;

	//ogranicza kat do 0-360
	public static double rang(double arg) {
		double x = arg / 360.0d;
		// Keeps the fraction of a full turn. For -30, x is -0.0833, which gives -30 and then 330
		// after the correction below.
		x = 360.0d * (x - (int) (x));
		if (x < 0.0d)
			x += 360.0d;
		return x;
	}

	/**
	 * Oblicza procent oświetlenia tarczy księżyca,
	 * wartość ujemna gdy oświetlenie maleje
	 */
	public static double faza(double rok, double miesiac, double dzien,double godz, double min, double sek) {
		// January and February count as months 13 and 14 of the previous year, which the Julian
		// Day formula on the next lines requires.
		if (miesiac <= 2) {
			rok--;
			miesiac += 12.0d;
		}
		double a = (int) (rok / 100.0d);
		double b = (int) (365.25d * (rok + 4716.0d))+ (int) (30.6001d * (miesiac + 1.0d)) + dzien + 2.0d - a+ (int) (a / 4.0d) + ((godz + (min / 60.0d) + (sek / 3600.0d)) / 24.0d) - 1524.5d;
		// Julian centuries from JD 2451545.0, the J2000.0 epoch.
		double t = (b - 2451545.0d) / 36525.0d;
		double tt = t * t;
		double ttt = t * t * t;
		double tttt = t * t * t * t;
		double lsk = rang(297.8502042d + (445267.1115168d * t) - (0.00163d * tt) + (ttt / 545868.0d) - (tttt / 113065000.0d));
		double ssk = rang(357.5291092d + (35999.0502909d * t) - (0.0001536d * tt) + (ttt / 24490000.0d));
		double mks = rang(134.9634114d + (477198.8676313d * t) - (0.008997d * tt) + (ttt / 69699.0d) - (tttt / 14712000.0d));
		double elat = 180.0d - lsk - (6.289d * Math.sin(mks * RAD)) + (2.1d * Math.sin(ssk * RAD));
		elat = elat - (1.274d * Math.sin(((2.0d * lsk) - mks) * RAD)) - (0.658d * Math.sin(2.0d * lsk * RAD)) - (0.214d * Math.sin(2.0d * mks * RAD)) - (0.11d * Math.sin(lsk * RAD));
		// The illuminated fraction, (1 + cos angle) / 2, runs from 0 to 1.
		double p1 = (1.0d + Math.cos(elat * RAD)) / 2.0d;
		// Moves forward half an hour (0.5/24 of a day) and repeats the same computation, so that
		// p2 - p1 shows the direction of the change.
		b += 0.5d / 24.0d;
		t = (b - 2451545.0d) / 36525.0d;
		tt = t * t;
		ttt = t * t * t;
		tttt = t * t * t * t;
		lsk = rang(297.8502042d + (445267.1115168d * t) - (0.00163d * tt)+ (ttt / 545868.0d) - (tttt / 113065000.0d));
		ssk = rang(357.5291092d + (35999.0502909d * t) - (0.0001536d * tt)+ (ttt / 24490000.0d));
		mks = rang(134.9634114d + (477198.8676313d * t) - (0.008997d * tt)+ (ttt / 69699.0d) - (tttt / 14712000.0d));
		double elat1 = 180.0d - lsk - (6.289d * Math.sin(mks * RAD)) + (2.1d * Math.sin(ssk * RAD));
		elat1 = elat1 - (1.274d * Math.sin(((2.0d * lsk) - mks) * RAD)) - (0.658d * Math.sin(2.0d * lsk * RAD))- (0.214d * Math.sin(2.0d * mks * RAD)) - (0.11d * Math.sin(lsk * RAD));
		double p2 = (1.0d + Math.cos(elat1 * RAD)) / 2.0d;
		// Returns -100·p1 when the illumination falls and 100·p1 otherwise. For example, p1 = 0.4
		// with p2 = 0.38 gives -40.
		return 100.0d * (p2 - p1 < 0.0d ? -p1 : p1);
	}

	/**
	 * Obliczanie czasu wschodu i zachodu księżyca
	 */
	public static PointF ksiezyc(Calendar cal) {
		// This changes the caller's Calendar: the hour is set to 15 before the time and offset are
		// read.
		cal.set(Calendar.HOUR_OF_DAY, 15);
		PointF pf=new PointF();
		double longitude=CInfo.wsp_dl;
		double latitude=CInfo.wsp_sz;
		// The offset is in milliseconds and includes daylight saving time at that instant.
		long offset =cal.getTimeZone().getOffset(cal.getTimeInMillis());
		double[] tme=Moon.riseSet(cal.getTime(),offset,latitude,longitude);
		pf.x=(float)tme[0];
		pf.y=(float)tme[1];
		return pf;
	}

	public static void setBackground(View view,Drawable background){
		view.setBackground(background);
	}
}
