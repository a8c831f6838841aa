/*
 * Robolectric tests that drive FullActivity through menu clicks, pager moves, dialogs and settings
 * changes, then read the day page and month grid back to check dates, names, colours and
 * visibility. Most tests launch on 15 April 2024 with launch(day(...)), where day() takes a
 * 1-based month, and call settle() between an action and its check. page() polls the pager until
 * the current day view reports itself filled, and assertDay builds on it. pos() turns a day of the
 * month into a grid position for the month adapter checks. Static state set by some tests is
 * cleared after each one.
 */
package pl.mb.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import pl.mb.calendar.data.Okresy;

public class FullActivityTest extends TestBase {

	/**
	 * Okresy.okresy and ImieninyDniActivity.rok are static, so a test that fills them (the period
	 * test, the name-day test) would otherwise change what later tests see.
	 */
	@After
	public void reset() {
		Okresy.okresy = null;
		ImieninyDniActivity.rok = 0;
	}

	/** The day page the pager shows, once filled. */
	static MyPageAdapter.ViewHolder page(FullActivity a) {
		ViewPager vp = a.findViewById(R.id.vp);
		// Up to 40 rounds of settle(). The pager may also hold pages for neighbouring positions,
		// so a child counts only when its holder's pos is the current item and its update flag is
		// set; otherwise it may still show the previous day. After 40 rounds it throws instead of
		// returning a stale page.
		for (int k = 0; k < 40; k++) {
			for (int i = 0; i < vp.getChildCount(); i++) {
				MyPageAdapter.ViewHolder vh = (MyPageAdapter.ViewHolder) vp.getChildAt(i).getTag();
				if (vh.pos == vp.getCurrentItem() && vh.update) return vh;
			}
			settle();
		}
		throw new AssertionError("page not filled");
	}

	static void assertDay(FullActivity a, String day, String month) {
		MyPageAdapter.ViewHolder vh = page(a);
		// typ 0 is the day view; the month test shows it turns to 1 after the mTyp menu click, so
		// a day check made in month view fails here.
		assertEquals(0, a.typ);
		assertEquals(day, vh.tv4.getText().toString());
		assertEquals(month, vh.tv3.getText().toString());
	}

	@Test
	public void launcherOpensTodaysPage() {
		Intent i = launcherIntent(0);
		assertEquals(FullActivity.class.getName(), i.getComponent().getClassName());
		// The day of month is read both before and after launch and either is accepted, because
		// the launch can straddle midnight.
		String before = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		FullActivity a = launch(0).get();
		String shown = page(a).tv4.getText().toString();
		// the test may run across midnight
		assertTrue(shown.equals(before) || shown.equals("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void dayPageShowsDateAndSwipes() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		MyPageAdapter.ViewHolder vh = page(a);
		assertDay(a, "15", "APRIL");
		assertEquals("Monday", vh.tv5.getText().toString());
		// 15 April 2024 is day 106 of the leap year (31 + 29 + 31 + 15) and 366 - 106 = 260 days
		// remain.
		assertEquals("106 + 260", vh.tv1.getText().toString());
		// 16 is the ISO week of Monday 15 April 2024: 1 January 2024 is a Monday and (106 - 1) / 7
		// + 1 = 16.
		assertEquals("2024, 16", vh.tv2.getText().toString());
		assertEquals("15.04", a.getSupportActionBar().getTitle().toString());

		((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(62);
		// Position 62 shows 16 April, one day after the launch day, so the launch day sits at
		// position 61; the month test also asks for fragment 61 to get April.
		settle();
		assertDay(a, "16", "APRIL");
		assertEquals("Tuesday", page(a).tv5.getText().toString());
		assertEquals("16.04", a.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void monthViewMarksSundaysAndHolidaysAndOpensDay() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		// mTyp switches to the month view; the assertion below checks typ becomes 1.
		shadowOf(a).clickMenuItem(R.id.mTyp);
		settle();
		assertEquals(1, a.typ);
		MiesiacFragment mf = a.fMiesiac.miesiace.getFragment(61);
		// The month fragment builds its adapter later, so this waits up to 40 settle() rounds for
		// mf.miesiac to be set.
		for (int k = 0; k < 40 && mf.miesiac == null; k++) settle();
		MiesiacAdapter ma = mf.miesiac;
		// 1 April 2024 is Easter Monday, 7 April a Sunday, 3 April a plain Wednesday.
		int p1 = pos(ma, 1), p3 = pos(ma, 3), p7 = pos(ma, 7);
		// The holiday has typ 2 and its colour; the Sunday shares that colour though only its
		// colour is checked, and the plain Wednesday has typ 0 and a different colour.
		assertEquals(2, ma.help[p1].typ);
		assertEquals(Helper.getColorTyp(2), ma.help[p1].color);
		assertEquals(Helper.getColorTyp(2), ma.help[p7].color);
		assertEquals(0, ma.help[p3].typ);
		assertTrue(ma.help[p3].color != Helper.getColorTyp(2));
		// the holiday's dot in the grid
		Circle dot = ((MiesiacAdapter.MHolder) ma.getView(p1, null, mf.g).getTag()).c;
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(Helper.getColorTyp(2), dot.color);

		// The click position is the grid index of day 20, not the day itself; the click takes the
		// activity back to the day view (typ 0) on that date.
		mf.g.performItemClick(null, pos(ma, 20), 2);
		settle();
		assertDay(a, "20", "APRIL");
		assertEquals("20.04", a.getSupportActionBar().getTitle().toString());
	}

	/** The worker behind month texts and grids ends when destroyed right after its start. */
	@Test
	public void textWorkerEndsWhenDestroyedAtOnce() throws Exception {
		// The worker is destroyed straight after start; join waits at most 2 s, so a thread that
		// ignores destroy makes the test fail instead of hang.
		HtmlHelper h = new HtmlHelper();
		h.start();
		Thread t = h.t;
		h.destroy();
		t.join(2000);
		assertFalse(t.isAlive());
	}

	static int pos(MiesiacAdapter ma, int day) {
		// Returns the first position whose day matches, or -1 when none does, which makes a later
		// help[-1] throw.
		for (int i = 0; i < ma.getCount(); i++)
			if (ma.getDzien(i) == day) return i;
		return -1;
	}

	@Test
	public void goToDate() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		shadowOf(a).clickMenuItem(R.id.mDate);
		// Id 0 picks the last DatePickerDialog shown; updateDate takes a 0-based month, so 11 is
		// December.
		DatePickerDialog d = (DatePickerDialog) dialog(DatePickerDialog.class, 0);
		d.updateDate(2024, 11, 24);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertDay(a, "24", "DECEMBER");
		assertEquals("24.12", a.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void nameDaySearchOpensDay() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		shadowOf(a).clickMenuItem(R.id.mImieniny);
		// Robolectric only records the started intent, so the test builds ImieninyActivity from it
		// itself.
		ImieninyActivity im = Robolectric.buildActivity(ImieninyActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView lv = im.findViewById(R.id.ListView);
		int all = lv.getAdapter().getCount();
		EditText et = im.findViewById(R.id.etImie);
		// Each setText filters the list at once: "Mar" leaves more than one name but fewer than
		// all, "Mare" leaves only "Marek".
		et.setText("Mar");
		int mar = lv.getAdapter().getCount();
		assertTrue(mar > 1 && mar < all);
		et.setText("Mare");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Marek", lv.getAdapter().getItem(0));

		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(im).getNextStartedActivity();
		// The click's intent action carries the chosen name and a code after a '|'.
		assertEquals("Marek|B0425", i.getAction());
		ImieninyDniActivity dni = Robolectric.buildActivity(ImieninyDniActivity.class, i).setup().get();
		ListView lv2 = dni.findViewById(R.id.ListView);
		assertEquals(1, lv2.getAdapter().getCount());
		assertTrue(lv2.getAdapter().getItem(0).toString().startsWith("25 "));
		// rok is static and set before the click; reset() puts it back to 0.
		ImieninyDniActivity.rok = 2024;
		lv2.performItemClick(null, 0, 0);
		settle();
		// Picking the date finishes the list screen and the full activity then shows 25 April.
		assertTrue(dni.isFinishing());
		assertDay(a, "25", "APRIL");
	}

	@Test
	public void settingsApplyOnReturn() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		assertEquals(View.VISIBLE, page(a).dzienView.getVisibility());
		// dzienView is visible with default settings; unchecking czy_slonce below must hide it.
		WyboryFragment wf = settings(a);
		((ListPreference) wf.findPreference("lang")).setValue("pl");
		CheckBoxPreference sun = wf.findPreference("czy_slonce");
		sun.performClick();
		assertTrue(!sun.isChecked());

		// Back leaves the settings screen; the language and sun changes must be applied on return.
		a.onBackPressed();
		settle();
		MyPageAdapter.ViewHolder vh = page(a);
		assertDay(a, "15", "KWIECIEŃ");
		assertEquals("Poniedziałek", vh.tv5.getText().toString());
		assertEquals(View.GONE, vh.dzienView.getVisibility());
	}

	@Test
	public void languageFromSettingsReachesMonthHeadersAndMenu() {
		FullActivity a = launch(day(2024, 3, 15)).get();
		shadowOf(a).clickMenuItem(R.id.mTyp);
		settle();
		WyboryFragment wf = settings(a);
		((ListPreference) wf.findPreference("lang")).setValue("pl");
		a.onBackPressed();
		settle();
		// The month view's header is rebuilt in Polish after returning from settings.
		assertEquals("MARZEC 2024", a.fMiesiac.titleView.getText().toString());
		MiesiacFragment mf = a.fMiesiac.miesiace.getFragment(61);
		for (int k = 0; k < 40 && mf.miesiac == null; k++) settle();
		assertEquals("Nd", mf.miesiac.getNapis(0));
		assertEquals("Dziś", ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.mToday).getTitle().toString());

		// A second mTyp click goes back to the day view, whose scroll view must then hold a Polish
		// "Imieniny" label.
		shadowOf(a).clickMenuItem(R.id.mTyp);
		settle();
		assertTrue(hasText(page(a).sv, "Imieniny"));
	}

	static boolean hasText(View v, String text) {
		// Depth-first search for a TextView whose text equals the given one exactly.
		if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void unreadableCoordinateIsSkipped() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		// The latitude before the change; "52,41" with a comma must leave it as it was, while the
		// language change is still applied.
		float lat = CInfo.wsp_sz;
		WyboryFragment wf = settings(a);
		((ListPreference) wf.findPreference("lang")).setValue("pl");
		((EditTextPreference) wf.findPreference("wsp_sz")).setText("52,41");
		a.onBackPressed();
		settle();
		assertDay(a, "15", "KWIECIEŃ");
		assertEquals(lat, CInfo.wsp_sz, 0);
	}

	@Test
	public void menuOpensItsScreens() {
		FullActivity a = launch(day(2024, 4, 15)).get();
		ShadowActivity sa = shadowOf(a);
		sa.clickMenuItem(R.id.mAbout);
		// About and name days start activities; save and load go through the system document
		// intents; mCode opens a dialog holding etCode.
		assertEquals(AboutActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		sa.clickMenuItem(R.id.mImieniny);
		assertEquals(ImieninyActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		sa.clickMenuItem(R.id.mSave);
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, sa.getNextStartedActivity().getAction());
		sa.clickMenuItem(R.id.mLoad);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, sa.getNextStartedActivity().getAction());
		sa.clickMenuItem(R.id.mCode);
		assertTrue(dialog(Dialog.class, R.id.etCode) != null);
	}

	@Test
	public void periodIconTogglesDayAndGridShowsPrediction() {
		// czy_okres is set before launch so the day page shows the period icon.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("czy_okres", true).commit();
		FullActivity a = launch(day(2024, 4, 1)).get();
		MyPageAdapter.ViewHolder vh = page(a);
		assertEquals(View.VISIBLE, vh.ivOkres.getVisibility());
		vh.ivOkres.performClick();
		settle();
		// The click marks 1 April as a cycle start: isOkres gives 1 for it and 2 for 29 April, 28
		// days later.
		assertEquals(1, Okresy.getInstance().isOkres(cal(2024, 4, 1)));
		assertEquals(2, Okresy.getInstance().isOkres(cal(2024, 4, 29)));

		shadowOf(a).clickMenuItem(R.id.mTyp);
		settle();
		MiesiacFragment mf = a.fMiesiac.miesiace.getFragment(61);
		for (int k = 0; k < 40 && mf.miesiac == null; k++) settle();
		// The month grid carries the same values in its help entries.
		assertEquals(1, mf.miesiac.help[pos(mf.miesiac, 1)].okres);
		assertEquals(2, mf.miesiac.help[pos(mf.miesiac, 29)].okres);

		shadowOf(a).clickMenuItem(R.id.mTyp);
		settle();
		// Clicking the icon again on the same day clears the start, so 1 April gives 0.
		page(a).ivOkres.performClick();
		settle();
		assertEquals(0, Okresy.getInstance().isOkres(cal(2024, 4, 1)));
	}

	/** The last dialog shown of that class (and holding view id when not 0): start-up may show others. */
	static Dialog dialog(Class<?> k, int id) {
		Dialog r = null;
		// r is overwritten on every match, so the last matching dialog wins; null when none
		// matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (k.isInstance(d) && (id == 0 || d.findViewById(id) != null)) r = d;
		return r;
	}

	/**
	 * m1 is 1-based as for day(); the Calendar comes from day()'s milliseconds in the default
	 * zone.
	 */
	static Calendar cal(int y, int m1, int d) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day(y, m1, d));
		return c;
	}
}
