/*
 * Robolectric tests for the user's notes (UserDate) and their reminders: writing a note through
 * UserDataActivity, showing it on the day page and month grid, the yearly and this-year kinds,
 * saving and loading through document intents, scheduling alarms from the settings, and firing
 * them to check notifications. setUp moves the default zone so local time is near noon, which puts
 * times such as 23:30 and 00:30 clearly ahead or behind, and pushes the message worker's next run
 * to Long.MAX_VALUE so notification 2 comes only from notes. fire() triggers an alarm through
 * ShadowAlarmManager and waits for one more AlarmWorker run to end. By the tests, notification 1
 * is the days-ahead reminder, 2 today's note and 3 the day's info.
 */
package pl.mb.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import pl.mb.calendar.db.DBBase;
import pl.mb.calendar.db.DBRecord;

/** The user's notes and their reminders, from the app's start. */
public class NotesTest extends TestBase {
	/**
	 * Opaque green as an ARGB int.
	 */
	static final int GREEN = 0xff00ff00;
	TimeZone tz;
	SharedPreferences prefs;
	UserDate ud;

	@Before
	public void setUp() {
		// a zone where it is now about noon, so a time of day is plainly ahead or behind
		tz = TimeZone.getDefault();
		// h is the current UTC hour; GMT(12 - h) puts the local clock near noon. Example: h = 20
		// gives "GMT-08:00" and 20 - 8 = 12; %+03d always writes a sign and two digits, and 12 - h
		// stays within -11..+12.
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - h)));
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		ud = new UserDate(app());
		// the server's message, also notification 2, is not due while the reminders are checked
		app().getSharedPreferences("msgworker", Context.MODE_PRIVATE).edit().putLong("next", Long.MAX_VALUE).commit();
	}

	@After
	public void tearDown() {
		// Restores the zone and clears Kalendarz's static state so later tests start fresh.
		TimeZone.setDefault(tz);
		Kalendarz.remove();
		Kalendarz.db = null;
	}

	/** The day page the pager shows. */
	static View page(Activity a) {
		// Returns the child whose holder pos is the current item, or null; unlike
		// FullActivityTest.page it does not wait for the page to be filled.
		ViewPager vp = a.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View v = vp.getChildAt(i);
			if (((MyPageAdapter.ViewHolder) v.getTag()).pos == vp.getCurrentItem()) return v;
		}
		return null;
	}

	@Test
	public void noteWrittenShownAndDeleted() {
		long day = day(2024, 4, 15);
		ActivityController<FullActivity> c = launch(day);
		FullActivity full = c.get();
		// The menu item starts UserDataActivity; the test builds it from the recorded intent.
		shadowOf(full).clickMenuItem(R.id.mNotatka);
		Intent it = shadowOf(full).getNextStartedActivity();
		assertEquals(UserDataActivity.class.getName(), it.getComponent().getClassName());
		UserDataActivity u = Robolectric.buildActivity(UserDataActivity.class, it).setup().get();
		// The editor opens with the short date and the full date of the launch day.
		assertEquals("15.04", ((EditText) u.findViewById(R.id.editText1)).getText().toString());
		assertEquals("15.04.2024", ((EditText) u.findViewById(R.id.editText3)).getText().toString());
		((EditText) u.findViewById(R.id.editText2)).setText("Imieniny Ani\nkwiaty");
		((EditText) u.findViewById(R.id.editText4)).setText("Kino");
		// The click opens the colour picker; onColorSelected is then called directly as if GREEN
		// were picked.
		u.findViewById(R.id.cv).performClick();
		settle();
		assertNotNull(u.getSupportFragmentManager().findFragmentByTag("color-picker-dialog"));
		u.onColorSelected(0, GREEN);
		// mAdd saves and finishes with RESULT_OK; receiveResult hands that result to the full
		// activity by hand.
		shadowOf(u).clickMenuItem(R.id.mAdd);
		assertTrue(u.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		shadowOf(full).receiveResult(it, Activity.RESULT_OK, null);
		settle();

		View p = page(full);
		assertEquals(View.VISIBLE, p.findViewById(R.id.cv4).getVisibility());
		assertEquals(full.getString(R.string.ud_note_header), ((TextView) p.findViewById(R.id.tvn5)).getText().toString());
		// The note's lines from editText2 and the line from editText4 are shown joined by
		// newlines.
		assertEquals("Imieniny Ani\nkwiaty\nKino", ((TextView) p.findViewById(R.id.textView200)).getText().toString());
		assertEquals(GREEN, ((ColorView) p.findViewById(R.id.cnotatka)).color);

		// tapping the note opens the editor on the same day again
		p.findViewById(R.id.textView200).performClick();
		assertEquals(day, shadowOf(full).getNextStartedActivity().getLongExtra("DATE", 0));

		// The button asks for confirmation; after the positive button the note is gone from
		// UserDate and its preferences are empty.
		p.findViewById(R.id.imageButton1).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(ud.get(day).toString());
		assertTrue(ud.getPreferences().getAll().isEmpty());
		assertEquals(View.GONE, page(full).findViewById(R.id.cv4).getVisibility());
	}

	@Test
	public void monthGridShowsNotes() {
		// With false the note repeats every year and with true it holds for that year only, so the
		// 2023 yearly note shows in April 2024, the 2024 one shows, and the 2025 one must not.
		ud.set(day(2023, 4, 15), false, "Urodziny", GREEN);
		ud.set(day(2024, 4, 20), true, "Dentysta", -1);
		ud.set(day(2025, 4, 22), true, "Nie w tym roku", -1);
		FullActivity full = launch(day(2024, 4, 10)).get();
		shadowOf(full).clickMenuItem(R.id.mTyp);
		MiesiacFragment f = null;
		// Up to 100 settle() rounds over the pager's child fragments, taking the one whose adapter
		// holds 2024, month index 3 (April, 0-based), and whose info text is already visible.
		for (int i = 0; i < 100 && f == null; i++) {
			settle();
			for (androidx.fragment.app.Fragment x : full.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
				if (x.getView() == null) continue;
				MiesiacAdapter a = ((MiesiacFragment) x).miesiac;
				TextView tv = x.getView().findViewById(R.id.textView1);
				if (a != null && a.rok == 2024 && a.mc == 3 && tv.getVisibility() == View.VISIBLE) f = (MiesiacFragment) x;
			}
		}
		MiesiacAdapter m = f.miesiac;
		GridView grid = f.getView().findViewById(R.id.gridView1);
		int[] dni = {15, 20, 22, 16};
		// Expected marker colour per day: the yearly note's own green, Triangle.COLOR for the note
		// without a colour (-1), and 0 for no marker on days 22 and 16.
		int[] kolory = {GREEN, Triangle.COLOR, 0, 0};
		for (int i = 0; i < dni.length; i++) {
			for (int pos = 0; pos < m.getCount(); pos++) {
				if (m.getDzien(pos) != dni[i]) continue;
				MiesiacAdapter.MHolder h = (MiesiacAdapter.MHolder) m.getView(pos, null, grid).getTag();
				assertEquals("day " + dni[i], kolory[i] != 0 ? View.VISIBLE : View.GONE, h.t.getVisibility());
				if (kolory[i] != 0) assertEquals(kolory[i], h.t.color);
			}
		}
		// the month's info list under the grid
		String info = ((TextView) f.getView().findViewById(R.id.textView1)).getText().toString();
		// The list under the grid holds both notes valid in 2024 and not the 2025 one.
		assertTrue(info, info.contains("Urodziny") && info.contains("Dentysta") && !info.contains("Nie w tym roku"));
	}

	@Test
	public void yearlyAndThisYearNotes() {
		// false stores the yearly note (read back as month) and true the note for that year (read
		// back as year), as the checks below show.
		ud.set(day(2024, 4, 15), false, "co roku", -1);
		ud.set(day(2024, 4, 15), true, "tylko 2024", 0xff0000ff);
		UserDateOne d = ud.get(day(2025, 4, 15));
		assertEquals("co roku", d.month);
		assertEquals("", d.year);
		assertEquals(-1, d.color);
		// get takes month, day, year; toString joins the yearly text and this year's text with a
		// newline, and the colour is this year's.
		d = ud.get(4, 15, 2024);
		assertEquals("co roku\ntylko 2024", d.toString());
		assertEquals(0xff0000ff, d.color);
		assertEquals("co roku\ntylko 2024", UserDate.get(app(), day(2024, 4, 15)).toString());
		assertFalse(ud.isDate(4, 16, 2024));
		// the yearly note's colour shows when this year's note has none
		ud.set(day(2024, 4, 15), false, "co roku", GREEN);
		ud.set(day(2024, 4, 15), true, "tylko 2024", -1);
		// This year's note has no colour (-1), so the yearly note's green is returned.
		assertEquals(GREEN, ud.getColor(4, 15, 2024));
		// an empty text deletes the note and its colour
		ud.set(day(2024, 4, 15), false, "", GREEN);
		// Setting the yearly text to empty removes it together with its colour entry, leaving only
		// this year's note and colour -1.
		assertFalse(ud.getPreferences().contains("4.15C"));
		assertEquals("tylko 2024", ud.get(day(2024, 4, 15)).toString());
		assertEquals(-1, ud.getColor(4, 15, 2024));
		ud.set(day(2024, 4, 15), true, "", -1);
		assertFalse(ud.isDate(4, 15, 2024));
		// With both texts empty the day has no note and toString gives null.
		assertNull(UserDate.get(app(), day(2024, 4, 15)).toString());
	}

	@Test
	public void noadsNoteGoesThroughTheCode() {
		FullActivity full = launch(day(2024, 4, 15)).get();
		// notatka() is called directly instead of through the menu.
		full.notatka();
		Intent it = shadowOf(full).getNextStartedActivity();
		UserDataActivity u = Robolectric.buildActivity(UserDataActivity.class, it).setup().get();
		((EditText) u.findViewById(R.id.editText2)).setText("noads");
		shadowOf(u).clickMenuItem(R.id.mAdd);
		// Saving the text "noads" stores "noads:" plus the NOADSKOD value kept in the MAIN
		// preferences.
		long kod = app().getSharedPreferences("MAIN", 0).getLong("NOADSKOD", -1);
		assertEquals("noads:" + kod, ud.get(day(2024, 4, 15)).month);
		// a wrong key gives no days without ads
		u = Robolectric.buildActivity(UserDataActivity.class, it).setup().get();
		((EditText) u.findViewById(R.id.editText2)).setText("noads:" + kod + ":123456");
		shadowOf(u).clickMenuItem(R.id.mAdd);
		assertEquals("noads:" + kod, ud.get(day(2024, 4, 15)).month);
		assertEquals(0, app().getSharedPreferences("adsinfo", 0).getLong("noads", 0));
	}

	@Test
	public void notesSavedAndLoaded() throws Exception {
		// One yearly note with two lines and a colour, and one note for 2024 only without a
		// colour.
		ud.set(day(2024, 4, 15), false, "Urodziny\ndruga linia", GREEN);
		ud.set(day(2024, 12, 24), true, "Wigilia 2024", -1);
		FullActivity full = launch(day(2024, 4, 15)).get();
		Uri uri = Uri.parse("content://pl.mb.calendar.test/notes.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Whatever the activity writes to this uri is captured in out.
		shadowOf(full.getContentResolver()).registerOutputStream(uri, out);
		shadowOf(full).clickMenuItem(R.id.mSave);
		Intent it = shadowOf(full).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, it.getAction());
		shadowOf(full).receiveResult(it, Activity.RESULT_OK, new Intent().setData(uri));
		String file = out.toString("UTF-8");
		// Lines end with CRLF; the yearly note is written as DATE(month.day,colour) and the 2024
		// note as DATE(month.day.year), with no colour when it is -1.
		assertTrue(file, file.startsWith("CALENDAR NOTE's\r\n"));
		assertTrue(file, file.contains("DATE(12.24.2024):Wigilia 2024\r\n"));
		assertTrue(file, file.contains("DATE(4.15," + GREEN + "):Urodziny\r\ndruga linia\r\n"));

		// The notes are cleared and a stray "1.1" note put in, so the load must replace the notes,
		// not merge with them.
		ud.getPreferences().edit().clear().putString("1.1", "stara").commit();
		shadowOf(full.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
		shadowOf(full).clickMenuItem(R.id.mLoad);
		it = shadowOf(full).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, it.getAction());
		shadowOf(full).receiveResult(it, Activity.RESULT_OK, new Intent().setData(uri));
		settle();
		// After loading, the yearly note shows in any year (here 2030) with its colour, and the
		// 2024 note keeps colour -1.
		assertEquals("Urodziny\ndruga linia", ud.get(day(2030, 4, 15)).month);
		assertEquals(GREEN, ud.getColor(4, 15, 2030));
		assertEquals("Wigilia 2024", ud.get(day(2024, 12, 24)).year);
		assertEquals(-1, ud.getColor(12, 24, 2024));
		assertFalse(ud.isDate(1, 1, 2024));
		assertEquals("Urodziny\ndruga linia", ((TextView) page(full).findViewById(R.id.textView200)).getText().toString());

		// a file that cannot be read to its end (an empty last note) changes no note
		shadowOf(full.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream("CALENDAR\r\nDATE(1.1):nowa\r\nDATE(2.2)\r\n".getBytes("UTF-8")));
		shadowOf(full).clickMenuItem(R.id.mLoad);
		shadowOf(full).receiveResult(shadowOf(full).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		settle();
		// Neither the stray "1.1" note nor the broken file's "nowa" is present, and the loaded
		// note remains.
		assertFalse(ud.isDate(1, 1, 2024));
		assertEquals("Urodziny\ndruga linia", ud.get(day(2030, 4, 15)).month);
	}

	static ShadowAlarmManager.ScheduledAlarm alarm(boolean notify) {
		// Returns the first alarm whose saved intent targets AlarmReciver with the "notify" extra
		// equal to notify; the default !notify means an intent lacking the extra never matches.
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(AlarmReciver.class.getName())
					&& i.getBooleanExtra("notify", !notify) == notify) return a;
		}
		return null;
	}

	static void assertAlarm(boolean notify, int h, int m, int daysAhead) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(notify);
		assertNotNull(a);
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		// The expected trigger is the local date daysAhead from now at h:m:00.000, compared to the
		// millisecond.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), h, m, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis(), a.getTriggerAtMs());
	}

	@Test
	public void alarmsFromTheSettings() {
		// 23:30 is still ahead today, 00:30 has passed: tomorrow
		prefs.edit().putString("notify_time", "23:30").putString("notify_time_sw", "00:30").commit();
		// The launch schedules both alarms: with local time near noon, 23:30 is later today and
		// 00:30 has passed, so it falls tomorrow; notify false follows notify_time and true
		// follows notify_time_sw.
		FullActivity full = launch(day(2024, 4, 15)).get();
		assertAlarm(false, 23, 30, 0);
		assertAlarm(true, 0, 30, 1);
		// a reminder sound that is gone: the settings show no title for it
		prefs.edit().putString("notify_ring", "content://media/internal/audio/media/424242").commit();
		// The summary reads "" for a ringtone uri the media store cannot resolve.
		assertEquals("", settings(full).findPreference("notify_ring").getSummary().toString());
		prefs.edit().putString("notify_time", "00:15").commit();
		// Changing the preference moves the alarm without a new launch: 00:15 has passed, so
		// tomorrow.
		assertAlarm(false, 0, 15, 1);
		// an unset time cancels its alarm
		prefs.edit().remove("notify_time_sw").commit();
		// With notify_time_sw removed only the notify=true alarm is gone.
		assertNull(alarm(true));
		assertAlarm(false, 0, 15, 1);
	}

	/** Exact alarms not allowed (Robolectric's default): the start opens their settings screen, the dialog asks for the rest. */
	@Test
	public void exactAlarmAccessAskedOnItsSettingsScreen() {
		FullActivity full = launch(day(2024, 4, 15)).get();
		// At start the two permissions are requested together, in this order.
		assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALENDAR),
				Arrays.asList(shadowOf(full).getLastRequestedPermission().requestedPermissions));
		// The first recorded start is the permission dialog and is skipped; the next is the
		// exact-alarm settings screen for this package.
		shadowOf(full).getNextStartedActivity(); // the permission dialog, started last
		Intent i = shadowOf(full).getNextStartedActivity();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, i.getAction());
		assertEquals("package:" + full.getPackageName(), i.getDataString());
	}

	/** Fires the alarm as the system does and waits for one more AlarmWorker run to end. */
	static void fire(boolean notify) throws Exception {
		// Counts finished runs before firing, then polls up to 200 times with settle() and a 50 ms
		// sleep (about 10 s) until the count grows; it returns without failing when it does not,
		// leaving the checks after it to fail.
		int before = finished();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm(notify));
		for (int i = 0; i < 200 && finished() == before; i++) {
			settle();
			Thread.sleep(50);
		}
	}

	static int finished() throws Exception {
		int n = 0;
		// Counts work tagged with AlarmWorker's class name in any finished state, so a failed or
		// cancelled run also ends the wait.
		for (WorkInfo w : WorkManager.getInstance(app()).getWorkInfosByTag(AlarmWorker.class.getName()).get())
			if (w.getState().isFinished()) n++;
		return n;
	}

	static Notification posted(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** The day the worker means now: today, or tomorrow after 23:00. */
	static Calendar workerDay() {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY > 22 means from 23:00 the worker's day is tomorrow; with setUp's near-noon
		// zone this is normally today.
		if (c.get(Calendar.HOUR_OF_DAY) > 22) c.add(Calendar.DATE, 1);
		return c;
	}

	@Test
	public void todaysNoteAndHolidayNotified() throws Exception {
		// Only the notify_time alarm is set; firing it must post today's note as 2 and the day's
		// info as 3, but no days-ahead reminder 1.
		prefs.edit().putString("notify_time", "23:30").putString("lang", "pl").commit();
		Calendar c = workerDay();
		ud.set(c.getTimeInMillis(), true, "Spotkanie", -1);
		DBBase db = new DBBase(app());
		DBRecord r = new DBRecord();
		r.rec = "Dzień Testowania";
		// The month is stored 1-based, hence MONTH + 1, under type "dd" with the record's text.
		db.set(c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), "dd", r);
		launch(0);
		fire(false);
		Notification n = posted(2);
		assertEquals(AlarmWorker.CID_NOTE, n.getChannelId());
		assertEquals("Spotkanie", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app().getString(R.string.opcje_notify_today) + " " + ud.getDate(c.getTimeInMillis(), true),
				n.extras.getString(Notification.EXTRA_TITLE));
		n = posted(3);
		assertEquals(AlarmWorker.CID_INFO, n.getChannelId());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Dzień Testowania"));
		assertNull(posted(1));
		// the next alarm is set again
		assertAlarm(false, 23, 30, 0);
	}

	@Test
	public void reminderDaysAheadRingsOrVibrates() throws Exception {
		// notify_day "2" asks for a reminder two days ahead, matching the note set on workerDay
		// plus 2.
		prefs.edit().putString("notify_time_sw", "00:30").putString("notify_day", "2")
				.putString("notify_ring", "content://media/internal/audio/media/7").commit();
		Calendar c = workerDay();
		c.add(Calendar.DATE, 2);
		ud.set(c.getTimeInMillis(), false, "Urodziny Ani", -1);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		launch(0);
		fire(true);
		Notification n = posted(1);
		assertEquals(AlarmWorker.CID_NOTE, n.getChannelId());
		assertEquals(app().getResources().getStringArray(R.array.opcje_notify_info)[1], n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Urodziny Ani", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(c.get(Calendar.DATE), dayOf(n));
		// In vibrate mode the reminder vibrates for 500 ms and posts notification 1 for the note's
		// own day, not 2; the alarm is then set again for tomorrow 00:30.
		assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertNull(posted(2));
		assertAlarm(true, 0, 30, 1);
		// in normal ringer mode the ringtone plays on the alarm stream
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The shadow player needs media info to prepare (1000 ms length, no delay); the create
		// listener keeps the shadow of the player the worker builds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, sh) -> player[0] = sh);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		fire(true);
		// In normal ringer mode the second firing plays the chosen ringtone on the alarm stream.
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), player[0].getSourceUri());
		assertEquals(AudioManager.STREAM_ALARM, player[0].getTheAudioStreamType());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void eachNotificationOpensItsOwnDay() throws Exception {
		// notify_day "3" with notes today and three days ahead; both alarms fire, and each
		// notification must open its own day.
		prefs.edit().putString("notify_time", "23:30").putString("notify_time_sw", "00:30").putString("notify_day", "3").commit();
		Calendar c = workerDay();
		ud.set(c.getTimeInMillis(), false, "Dziś", -1);
		Calendar c3 = workerDay();
		c3.add(Calendar.DATE, 3);
		ud.set(c3.getTimeInMillis(), false, "Za 3 dni", -1);
		launch(0);
		fire(false);
		fire(true);
		assertEquals(c.get(Calendar.DATE), dayOf(posted(2)));
		assertEquals(c3.get(Calendar.DATE), dayOf(posted(1)));
	}

	static int dayOf(Notification n) {
		Calendar c = Calendar.getInstance();
		// Reads the "DAY" millisecond extra of the notification's content intent; when it is
		// missing, 0 gives a date at the 1970 epoch and the check fails.
		c.setTimeInMillis(shadowOf(n.contentIntent).getSavedIntent().getLongExtra("DAY", 0));
		return c.get(Calendar.DATE);
	}
}
