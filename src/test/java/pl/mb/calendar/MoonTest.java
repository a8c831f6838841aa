package pl.mb.calendar;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import pl.mb.calendar.astro.Moon;

/**
 * Moonrise and moonset. Reference times: PyEphem 4.1.4 (Debian package python3-ephem), with the
 * USNO convention for rise and set (upper limb on the horizon, 34' refraction: pressure 0,
 * horizon -0:34); tolerance 3 minutes.
 */
public class MoonTest extends TestBase {
	private TimeZone tz0;

	@Before
	public void warsaw() {
		tz0 = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		CInfo.wsp_sz = 52.259f;
		CInfo.wsp_dl = 21.020f;
	}

	@After
	public void zone() {
		TimeZone.setDefault(tz0);
	}

	static void near(int h, int m, double hours) {
		assertEquals(h + m / 60.0, hours, 3 / 60.0);
	}

	static Calendar cal(long day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		return c;
	}

	/** What the day page prints, in winter (CET) and in summer (CEST), in Warsaw. */
	@Test
	public void warsawWinterAndSummer() {
		PointF w = Pomoc.ksiezyc(cal(day(2024, 1, 15)));
		near(9, 57, w.x);
		near(21, 20, w.y);
		PointF s = Pomoc.ksiezyc(cal(day(2024, 8, 7)));
		near(8, 8, s.x);
		near(21, 25, s.y);
	}

	@Test
	public void newYork() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		c.clear();
		c.set(2025, 2, 10, 15, 0);
		double[] t = Moon.riseSet(c.getTime(), -4 * 3600000L, 40.7128, -74.0060);
		near(15, 22, t[0]);
		near(5, 44, t[1]);
	}

	/** Warsaw, 2024-06-27: the moon rose at 23:58 the day before and rises next at 00:10 on the 28th. */
	@Test
	public void dayWithoutMoonrise() {
		PointF p = Pomoc.ksiezyc(cal(day(2024, 6, 27)));
		assertEquals("", Kalendarz.getTime(p.x));
		near(10, 42, p.y);
	}
}
