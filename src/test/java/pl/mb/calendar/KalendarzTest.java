package pl.mb.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pl.mb.calendar.astro.Moon;
import pl.mb.calendar.data.Okresy;
import pl.mb.calendar.db.DBBase;

/**
 * The church year, sun and moon on the day page, and the mended slips. Sun and moon reference
 * times: PyEphem 4.1.4 (Debian python3-ephem), upper limb on the horizon, 34' refraction.
 */
public class KalendarzTest extends TestBase {
	private TimeZone tz0;

	@Before
	public void warsaw() {
		tz0 = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		CInfo.wsp_sz = 52.259f;
		CInfo.wsp_dl = 21.020f;
		Kalendarz.db = null;
		Kalendarz.dbKal = null;
		Kalendarz.handlowe = null;
		Kalendarz.cinfo = null;
		Kalendarz.remove();
	}

	@After
	public void zone() {
		TimeZone.setDefault(tz0);
		Okresy.okresy = null;
	}

	static CInfo info(String lang) {
		CInfo c = new CInfo();
		c.lang = lang;
		Kalendarz.cinfo = c;
		return c;
	}

	/** In English the month view reads its info line (db in English) and asks for the Polish trading Sundays. */
	@Test
	public void englishMonthGridMarksPolishTradingSundays() {
		new DBBase(app()).set("_han", "24032024,28042024");
		info("en");
		Kalendarz.getMiesiacInfo(app(), 2024, 2);
		Calendar march = Calendar.getInstance();
		march.set(2024, 2, 1);
		MiesiacAdapter ma = new MiesiacAdapter(app(), march, false);
		assertEquals(1, ma.help[FullActivityTest.pos(ma, 24)].handlowa);
		assertEquals(0, ma.help[FullActivityTest.pos(ma, 17)].handlowa);
		// the plain grid shows no trading-day marker
		MiesiacAdapter plain = new MiesiacAdapter(app(), march, true);
		View cell = plain.getView(FullActivityTest.pos(plain, 24), null, null);
		assertEquals(View.GONE, ((MiesiacAdapter.MHolder) cell.getTag()).hi.getVisibility());
	}

	static void near(int h, int m, String hhmm) {
		String[] t = hhmm.split(":");
		assertEquals(hhmm, h * 60 + m, Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]), 3);
	}

	@Test
	public void easter() {
		int[][] e = {{1900, 4, 15}, {2000, 4, 23}, {2008, 3, 23}, {2019, 4, 21}, {2024, 3, 31}, {2025, 4, 20}, {2038, 4, 25}};
		for (int[] y : e)
			assertEquals("" + y[0], String.format("%02d%02d", y[1], y[2]), Kalendarz.dzien(y[0], Kalendarz.wielkanoc(y[0])));
	}

	/** Every movable feast of 2024 (leap year, Easter 31 March) on its date, as the day page gets it. */
	@Test
	public void movableFeasts() {
		CInfo ci = info("pl");
		int[][] f = {{2, 8, 'd', R.string.plddwm50}, {2, 13, 'd', R.string.plddwm47}, {2, 14, 'k', R.string.pldkwm46},
				{3, 24, 'k', R.string.pldkwm7}, {3, 28, 'k', R.string.pldkwm3}, {3, 29, 'k', R.string.pldkwm2},
				{3, 30, 'k', R.string.pldkwm1}, {3, 31, 'w', R.string.pldww0}, {4, 1, 'w', R.string.pldwwp1},
				{4, 7, 'k', R.string.pldkwp7}, {5, 12, 'k', R.string.pldkwp42}, {5, 19, 'k', R.string.pldkwp49},
				{5, 20, 'k', R.string.pldkwp50}, {5, 26, 'k', R.string.pldkwp56}, {5, 30, 'w', R.string.pldwwp60}};
		for (int[] x : f) {
			Kalendarz.setDzien(app(), ci, day(2024, x[0], x[1]));
			String got = x[2] == 'w' ? Kalendarz.dzien_wolny : x[2] == 'k' ? Kalendarz.dzien_koscielny : Kalendarz.dzien_inny;
			assertEquals(x[0] + "/" + x[1], app().getString(x[3]), got);
		}
		Kalendarz.setDzien(app(), ci, day(2024, 3, 27));
		assertEquals(null, Kalendarz.dzien_koscielny);
		// 2025, not a leap year, in English
		ci = info("en");
		Kalendarz.setDzien(app(), ci, day(2025, 3, 5));
		assertEquals("Ash Wednesday", Kalendarz.dzien_koscielny);
		Kalendarz.setDzien(app(), ci, day(2025, 6, 19));
		assertEquals("Corpus Christi", Kalendarz.dzien_wolny);
	}

	/** The last Sunday before Advent. */
	@Test
	public void christTheKing() {
		assertEquals("1120", Kalendarz.chk(2022));
		assertEquals("1126", Kalendarz.chk(2023));
		Kalendarz.setDzien(app(), info("en"), day(2024, 11, 24));
		assertEquals("Christ the King", Kalendarz.dzien_koscielny);
		Kalendarz.setDzien(app(), info("en"), day(2024, 11, 17));
		assertEquals(null, Kalendarz.dzien_koscielny);
	}

	/** Warsaw, 2024-06-21: sunrise 04:14, sunset 21:01. */
	@Test
	public void sunriseSunset() {
		Kalendarz.setDzien(app(), info("en"), day(2024, 6, 21));
		near(4, 14, Kalendarz.slonce1);
		near(21, 1, Kalendarz.slonce2);
	}

	/** Palm Sunday 2024 from the launcher: the feast, the sun and the moon (rise 17:08, set 05:27). */
	@Test
	public void dayPageShowsFeastSunAndMoon() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lang", "pl").commit();
		FullActivity a = launch(day(2024, 3, 24)).get();
		MyPageAdapter.ViewHolder vh = FullActivityTest.page(a);
		assertEquals("Niedziela Palmowa", vh.tv7.getText().toString());
		near(5, 28, vh.dzienView.start);
		near(17, 56, vh.dzienView.stop);
		near(17, 8, vh.nocView.start);
		near(5, 27, vh.nocView.stop);
		assertTrue(vh.nocView.txt2, vh.nocView.txt2.matches("\\d+%"));
		// PyEphem: 98.4 % lit
		assertEquals(98, Integer.parseInt(vh.nocView.txt2.replace("%", "")), 1);
	}

	/** Sun and moon boxes without a day length (txt1 null) draw, with every text inside the box. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sunAndMoonBoxesWithoutDayLength() {
		List<Float> ends = new ArrayList<>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				ends.add(x + paint.measureText(text, start, end));
			}
		};
		DzienNocInfoView sun = new DzienNocInfoView(app(), null), moon = new DzienNocInfoView(app(), null);
		sun.setInfo(true, R.drawable.sun, "05:28", "17:56", null, "+3:12");
		moon.setInfo(false, R.drawable.k90, "17:08", "05:27", null, "98%");
		for (DzienNocInfoView v : new DzienNocInfoView[] {sun, moon}) {
			v.measure(0, 0);
			v.layout(0, 0, 300, v.getMeasuredHeight());
			v.draw(canvas);
		}
		assertEquals(6, ends.size());
		for (float e : ends) assertTrue("" + e, e <= 300);
	}

	/** The saint and the proverb of a fixed date, by name from feasts.xml. */
	@Test
	public void saintAndProverb() {
		Kalendarz.setDzien(app(), info("pl"), day(2024, 3, 19));
		assertEquals("św. Józefa", Kalendarz.wspomnienie);
		assertEquals("Na świętego Józefa przylatuje bociek do gniazda.", Kalendarz.przyslowie);
	}

	/** The phase is the day's own: 2024-04-15, two days before first quarter. */
	@Test
	public void phaseOfTheDay() {
		Kalendarz.setDzien(app(), info("en"), day(2024, 4, 15));
		assertEquals(42, Kalendarz.faza, 2);
	}

	/** The month list stops at the month's last day: a yearly note on 29 February. */
	@Test
	public void monthListDays() {
		new UserDate(app()).set(day(2024, 2, 29), false, "Urodziny", -1);
		assertTrue(Kalendarz.getMiesiacInfo(app(), 2024, 1).contains("<b>29.02.2024</b>"));
		String feb = Kalendarz.getMiesiacInfo(app(), 2025, 1);
		assertTrue(feb, feb.contains("<b>27.02.2025</b> - Fat Thursday"));
		assertFalse(feb, feb.contains("29.02.2025"));
	}

	/** Starts on 10 March and 7 April 2024: 28 days across the spring clock change. */
	@Test
	public void cycleAcrossClockChange() {
		Okresy.okresy = null;
		Okresy o = Okresy.getInstance();
		o.change(Okresy.get(2024, 2, 10));
		o.change(Okresy.get(2024, 3, 7));
		assertEquals(28, Okresy.days);
		assertEquals(2, o.isOkres(cal(day(2024, 5, 5))));
	}

	/**
	 * Moonrise and moonset (astro.Moon): the USNO convention for rise and set (pressure 0, horizon
	 * -0:34); tolerance 3 minutes.
	 */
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
