/*
 * Drives the app's three widget providers against Robolectric's AppWidgetManager shadow, which
 * plays the home screen. add() reads a provider's appwidget-provider XML for its initial layout
 * and configure activity, places the widget and opens that screen. done() taps "Done", checks the
 * result a home screen needs, and returns the view the shadow holds for the widget id. Broadcasts,
 * alarms and direct CalendarWorker runs then redraw widgets, and work() waits for those draws, so
 * every assertion reads a finished draw. setUp and forget reset the statics and the language that
 * widget draws read.
 */
package pl.mb.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import pl.mb.calendar.db.DBBase;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/** The three widgets on Robolectric's AppWidgetManager as the home screen. */
public class WidgetTest extends TestBase {
	/**
	 * The Android attribute namespace, needed to read initialLayout and configure from the
	 * provider XML.
	 */
	static final String NS = "http://schemas.android.com/apk/res/android";
	AppWidgetManager awm;
	ShadowAppWidgetManager home;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Calling forget() first as well clears statics that earlier test classes may have set
		// before this class's first draw.
		forget();
		awm = AppWidgetManager.getInstance(app());
		home = shadowOf(awm);
		// Default preferences hold the app's main settings, which the widgets start from.
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// the main settings: Polish, which the widgets take over
		prefs.edit().putString("lang", "pl").commit();
	}

	@After
	public void forget() {
		// statics the widget draw keeps across tests (and other test classes leave)
		WyborActivity.backup = null;
		// Restored because the dark-theme test sets it to false.
		FullActivity.light = true;
		// Emptied along with db so the next draw cannot reuse what an earlier draw left in these
		// statics.
		Kalendarz.ll = "";
		Kalendarz.db = null;
	}

	/** Waits for CalendarWorker's requests, all but the never-due placeholders of enable(). */
	static void work() throws Exception {
		// Each of up to 100 rounds settles the looper and then inspects WorkManager; after the
		// last round the test fails instead of hanging.
		WorkManager wm = WorkManager.getInstance(app());
		for (int i = 0; i < 100; i++) {
			settle();
			Set<UUID> left = new HashSet<>();
			// Collects every CalendarWorker request that has not reached a finished state.
			for (WorkInfo w : wm.getWorkInfosByTag(CalendarWorker.class.getName()).get())
				if (!w.getState().isFinished()) left.add(w.getId());
			// Drops the requests of the unique works pl.mb.calendar.1 to 3. They stay enqueued
			// while a widget exists, so without this the loop would never empty while any widget
			// is placed.
			for (int r = 1; r <= 3; r++)
				for (WorkInfo w : wm.getWorkInfosForUniqueWork("pl.mb.calendar." + r).get())
					left.remove(w.getId());
			if (left.isEmpty()) return;
		}
		throw new AssertionError("CalendarWorker still busy");
	}

	/** The provider's appwidget-provider XML, read as a home screen reads it. */
	static XmlResourceParser providerXml(Class<?> provider) throws Exception {
		PackageManager pm = app().getPackageManager();
		// GET_META_DATA is required, or the receiver info carries no meta-data for loadXmlMetaData
		// to find.
		ActivityInfo ai = pm.getReceiverInfo(new ComponentName(app(), provider), PackageManager.GET_META_DATA);
		XmlResourceParser p = ai.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (p.next() != XmlPullParser.START_TAG) ;
		return p;
	}

	/** Places the widget and opens its configure screen as the home screen does. */
	ActivityController<? extends WyborActivity> add(Class<? extends AppWidgetProvider> provider) throws Exception {
		XmlResourceParser p = providerXml(provider);
		// The shadow allocates the widget id and inflates the initial layout; a missing attribute
		// gives 0.
		int id = home.createWidget(provider, p.getAttributeResourceValue(NS, "initialLayout", 0));
		// Lets the draw triggered by placing the widget finish before the configure screen reads
		// shared state.
		work();
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClassName(app(), p.getAttributeValue(NS, "configure"))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		@SuppressWarnings("unchecked")
		Class<? extends WyborActivity> c = (Class<? extends WyborActivity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	static PreferenceFragmentCompat screen(ActivityController<? extends WyborActivity> c) {
		return (PreferenceFragmentCompat) c.get().getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** "Done" on the settings screen's toolbar; returns the drawn widget. */
	View done(ActivityController<? extends WyborActivity> c) throws Exception {
		// Read before the click, while the activity is still running.
		int id = c.get().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(c.get()).clickMenuItem(1);
		// A home screen keeps a configured widget only on RESULT_OK with the same widget id, so
		// all three are checked.
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals(id, shadowOf(c.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Runs the remaining lifecycle so anything saved on pause, stop or destroy is done before
		// work() waits for the redraw.
		c.pause().stop().destroy();
		work();
		return home.getViewFor(id);
	}

	static String text(View w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	static List<String> plMonths() {
		// Works on a copy of the configuration, so the shared resources keep their locale.
		Configuration conf = new Configuration(app().getResources().getConfiguration());
		conf.setLocale(new Locale("pl"));
		// Polish month names, matching what the widgets draw while lang is pl, whatever the test
		// locale is.
		return Arrays.asList(app().createConfigurationContext(conf).getResources().getStringArray(R.array.month));
	}

	/** The day a widget shows, read from its year, month and day. */
	static Calendar shown(View w) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so two results for the same day compare equal.
		c.clear();
		// textView2 starts with a four-digit year, and textView3's month name is looked up in the
		// Polish list, whose 0-based index matches Calendar.MONTH. For example, the fourth name
		// gives index 3, which is April.
		c.set(Integer.parseInt(text(w, R.id.textView2).substring(0, 4)), plMonths().indexOf(text(w, R.id.textView3)),
				Integer.parseInt(text(w, R.id.button1)));
		return c;
	}

	int idOf(ActivityController<? extends WyborActivity> c) {
		return c.get().getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	}

	/** The widgets' daily alarm (CalendarWidget.AlarmOn), null when none is set. */
	static ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
		// Returns the first scheduled alarm whose PendingIntent carries the action
		// pl.mb.calendar.today.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if ("pl.mb.calendar.today".equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		return null;
	}

	@Test
	public void eachSizeIsAddedAndDrawnFromItsOwnSettings() throws Exception {
		List<Class<? extends AppWidgetProvider>> sizes = Arrays.asList(CalendarWidget.class, CalendarWidgetMini.class, CalendarWidgetMicro.class);
		// Each size gets a different text colour, so each assertion proves the widget read its own
		// settings and not another's.
		int[] kolor = {Color.GREEN, Color.BLUE, Color.MAGENTA};
		int[] ids = new int[3];
		for (int k = 0; k < 3; k++) {
			ActivityController<? extends WyborActivity> c = add(sizes.get(k));
			ids[k] = idOf(c);
			((ColorPreferenceCompat) screen(c).findPreference("wyb_color_c1")).saveValue(kolor[k]);
			done(c);
		}
		// all three redrawn, each from its own settings: text colour, and layout by size; the day's note
		new UserDate(app()).set(System.currentTimeMillis(), true, "Kino", -1);
		CalendarWorker.run(app(), "pl.mb.calendar.update", -1, 3);
		work();
		View full = home.getViewFor(ids[0]), mini = home.getViewFor(ids[1]), micro = home.getViewFor(ids[2]);
		// The micro layout is checked on textView1, because the colour lands on different views in
		// each layout.
		assertEquals(Color.GREEN, ((TextView) full.findViewById(R.id.textView3)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) mini.findViewById(R.id.textView3)).getCurrentTextColor());
		assertEquals(Color.MAGENTA, ((TextView) micro.findViewById(R.id.textView1)).getCurrentTextColor());
		assertNotNull(full.findViewById(R.id.textView13));
		assertTrue(text(full, R.id.textView12).contains("Kino"));
		// Layout differences by size: only full has textView13, and micro lacks the button2 that
		// mini has.
		assertNull(mini.findViewById(R.id.textView13));
		assertNotNull(mini.findViewById(R.id.button2));
		assertNull(micro.findViewById(R.id.button2));
		// in Polish, and the main settings are back
		assertTrue(plMonths().contains(text(full, R.id.textView3)));
		// Although every configure screen saved a colour, the main settings end up black again and
		// no backup is left.
		assertNull(WyborActivity.backup);
		assertEquals(Color.BLACK, prefs.getInt("wyb_color_c1", 0));
	}

	@Test
	public void firstPolishDrawStartsTheTradingSundayDownload() throws Exception {
		// Starts the local server on port 443 so the download has something to reach.
		startServers();
		int id = home.createWidget(CalendarWidget.class, R.layout.main2);
		work();
		// no settings screen has downloaded the data yet: the widget's draw starts it
		app().sendBroadcast(new Intent(app(), CalenderReciver.class).setAction("pl.mb.calendar.update0").putExtra("ID", id));
		work();
		assertTrue(plMonths().contains(text(home.getViewFor(id), R.id.textView3)));
		DBBase db = new DBBase(app());
		// The download can finish after work() returns, so the test polls up to 100 settle rounds
		// until "_han" has data.
		for (int i = 0; i < 100 && db.get("_han").isEmpty(); i++) settle();
		assertFalse(db.get("_han").isEmpty());
	}

	@Test
	public void buttonsMoveTheDayAndTodayOrTheDailyAlarmResetIt() throws Exception {
		ActivityController<? extends WyborActivity> c = add(CalendarWidget.class);
		int id = idOf(c);
		Calendar first = shown(done(c));
		// button3 moves one day forward, so d is the first day plus one.
		home.getViewFor(id).findViewById(R.id.button3).performClick();
		work();
		Calendar d = (Calendar) first.clone();
		d.add(Calendar.DATE, 1);
		assertEquals(d, shown(home.getViewFor(id)));
		// tapping the day opens the app on the day shown (dzien_typ 1)
		home.getViewFor(id).findViewById(R.id.button1).performClick();
		Intent day = shadowOf(app()).getNextStartedActivity();
		assertEquals(FullActivity.class.getName(), day.getComponent().getClassName());
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(day.getLongExtra("DAY", 0));
		assertEquals(d.get(Calendar.DAY_OF_YEAR), c2.get(Calendar.DAY_OF_YEAR));
		// Two taps on button2 go back one day each: first + 1 − 2 = first − 1.
		home.getViewFor(id).findViewById(R.id.button2).performClick();
		work();
		home.getViewFor(id).findViewById(R.id.button2).performClick();
		work();
		d.add(Calendar.DATE, -2);
		assertEquals(d, shown(home.getViewFor(id)));
		// imageButton4 returns the widget to the day it first showed.
		home.getViewFor(id).findViewById(R.id.imageButton4).performClick();
		work();
		assertEquals(first, shown(home.getViewFor(id)));
		// the daily alarm brings every widget back to today
		home.getViewFor(id).findViewById(R.id.button3).performClick();
		work();
		// Fires the alarm's PendingIntent as AlarmManager would; this assumes dailyAlarm() found
		// one.
		dailyAlarm().operation.send();
		work();
		assertEquals(first, shown(home.getViewFor(id)));
	}

	@Test
	public void widgetsDrawTheLightPaletteUnderTheDarkTheme() throws Exception {
		FullActivity.light = false;
		ActivityController<? extends WyborActivity> c = add(CalendarWidgetMicro.class);
		int id = idOf(c);
		done(c);
		// the widget moved on to the next Sunday: its day in the widget's Sunday colour
		int toSunday = (8 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) % 7;
		// Written to the MAIN preferences before the redraw, which then shows that Sunday.
		app().getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit().putInt("DP0", toSunday).commit();
		CalendarWorker.run(app(), "pl.mb.calendar.update", id, 1);
		work();
		// With light set to false, the day is expected in red.
		assertEquals(Color.RED, ((TextView) home.getViewFor(id).findViewById(R.id.button1)).getCurrentTextColor());
	}

	@Test
	public void settingsScreenValuesReachTheWidget() throws Exception {
		ActivityController<? extends WyborActivity> c = add(CalendarWidgetMini.class);
		int id = idOf(c);
		((CheckBoxPreference) screen(c).findPreference("czy_znak")).setChecked(false);
		((ColorPreferenceCompat) screen(c).findPreference("wyb_color_c1")).saveValue(Color.GREEN);
		// A main setting; the alarm check below expects 6 × 60 + 30 = 390 minutes after midnight.
		prefs.edit().putString("widget_update_time", "06:30").commit();
		View w = done(c);
		assertEquals(View.INVISIBLE, w.findViewById(R.id.imageButton1).getVisibility());
		assertEquals(Color.GREEN, ((TextView) w.findViewById(R.id.textView3)).getCurrentTextColor());
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(dailyAlarm().triggerAtTime);
		assertEquals(6 * 60 + 30, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
		// the background tap opens the widget's own settings, while the main ones stay
		assertTrue(prefs.getBoolean("czy_znak", false));
		w.findViewById(R.id.rl).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(WyborActivityMini.class.getName(), i.getComponent().getClassName());
		c = Robolectric.buildActivity(WyborActivityMini.class, i).setup();
		// The reopened screen starts from the values saved for this widget.
		assertEquals(false, ((CheckBoxPreference) screen(c).findPreference("czy_znak")).isChecked());
		((CheckBoxPreference) screen(c).findPreference("czy_dni")).setChecked(false);
		w = done(c);
		assertEquals(View.INVISIBLE, w.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.INVISIBLE, w.findViewById(R.id.imageButton1).getVisibility());
		// The colour saved on the first screen survives the second save.
		assertEquals(Color.GREEN, ((TextView) w.findViewById(R.id.textView3)).getCurrentTextColor());
		assertTrue(prefs.getBoolean("czy_dni", false));
		// The settings opened by the background tap belong to the same widget id.
		assertEquals(id, idOf(c));
	}

	@Test
	public void removingTheWidgetForgetsItsSettings() throws Exception {
		ActivityController<? extends WyborActivity> c = add(CalendarWidgetMicro.class);
		int id = idOf(c);
		done(c);
		SharedPreferences main = app().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		// The MAIN "size" value reads 1 with one micro widget placed and 0 after its removal.
		assertEquals(1, main.getInt("size", 0));
		assertNotNull(dailyAlarm());
		remove(CalendarWidgetMicro.class, id);
		assertEquals(0, main.getInt("size", -1));
		assertNull(dailyAlarm());
	}

	/** Removing the last widget of one size keeps the daily alarm for the others; the last one of all stops it. */
	@Test
	public void dailyAlarmStaysWhileAnotherSizeRemains() throws Exception {
		new CalendarWidgetMicro(); // the system may make any provider before the full one's
		ActivityController<? extends WyborActivity> c = add(CalendarWidget.class);
		int full = idOf(c);
		done(c);
		c = add(CalendarWidgetMicro.class);
		int micro = idOf(c);
		done(c);
		remove(CalendarWidgetMicro.class, micro);
		assertNotNull(dailyAlarm());
		remove(CalendarWidget.class, full);
		assertNull(dailyAlarm());
	}

	/** The home screen's broadcasts on removing the last widget of a provider. */
	static void remove(Class<?> provider, int id) throws Exception {
		ComponentName cn = new ComponentName(app(), provider);
		// Sends DELETED before DISABLED, the order a home screen uses when the provider's last
		// widget goes.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(cn)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(cn));
		work();
	}

	/** The settings a widget's background tap hands to its settings screen come back whole. */
	@Test
	public void settingsBundleKeepsEveryFlag() {
		CInfo c = new CInfo();
		// Clears all five flags so the bundle round trip has to carry false values.
		c.czy_imieniny = c.czy_kalendarium = c.czy_przyslowia = c.czy_cytat = c.czy_pogoda = false;
		CInfo back = new CInfo();
		// setFromBundle must report success, and every flag must come back false.
		assertTrue(back.setFromBundle(c.getBundle()));
		assertFalse(back.czy_imieniny || back.czy_kalendarium || back.czy_przyslowia || back.czy_cytat || back.czy_pogoda);
	}

	@Test
	public void receiverHandsKalendariumAndUpdate1ToTheWorker() throws Exception {
		ActivityController<? extends WyborActivity> c = add(CalendarWidgetMini.class);
		int id = idOf(c);
		((ColorPreferenceCompat) screen(c).findPreference("wyb_color_c1")).saveValue(Color.GREEN);
		done(c);
		Intent k = new Intent(app(), CalenderReciver.class).setAction("pl.mb.calendar.kalendarium")
				.putExtra("ID", id).putExtra("TXT", R.string.w_title).putExtra("DD", "15.04");
		app().sendBroadcast(k);
		work();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(KalendariumActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(R.string.w_title, i.getIntExtra("ID", 0));
		assertEquals("15.04", i.getStringExtra("DD"));
		KalendariumActivity ka = Robolectric.buildActivity(KalendariumActivity.class, i).setup().get();
		assertEquals(app().getString(R.string.w_title), ((TextView) ka.findViewById(R.id.textView1)).getText().toString());
		// started without a text: an empty page
		Robolectric.buildActivity(KalendariumActivity.class, new Intent().putExtra("DD", "15.04")).setup();
		// update1 opens the widget's settings screen with its values in the preferences
		app().sendBroadcast(new Intent(app(), CalenderReciver.class).setAction("pl.mb.calendar.update1").putExtra("ID", id));
		work();
		i = shadowOf(app()).getNextStartedActivity();
		assertEquals(WyborActivityMini.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Preferences now hold the widget's green.
		assertEquals(Color.GREEN, prefs.getInt("wyb_color_c1", 0));
		// backup keeps the main black, to be restored when the screen closes.
		assertEquals(Color.BLACK, WyborActivity.backup.color_c1);
	}
}
