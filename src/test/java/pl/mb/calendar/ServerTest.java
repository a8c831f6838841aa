/*
 * Robolectric tests that start the local servers once, launch the app's full-screen activity and
 * wait for its background downloads to reach the UI, the database or the preferences, then assert
 * on day pages, the month grid, the weather card, ads, settings, messages and stored stamps.
 * Before each test, fresh() empties static caches so that nothing from the previous test's context
 * is reused. until() keeps calling settle() until a condition holds or 20 seconds pass, and
 * drain() waits for the AsyncTasks queued before it. download() optionally seeds the stored stamp,
 * starts a download and waits until the database no longer asks for one.
 */
package pl.mb.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import pl.mb.calendar.config.Config;
import pl.mb.calendar.db.DBBase;
import pl.mb.calendar.helper.ImageFiles;
import pl.mb.calendar.helper.ImageHelper;
import pl.mb.calendar.msg.MsgWorker;
import pl.mb.calendar.weather.Weather;
import pl.mb.calendar.weather.WeatherDay;
import pl.mb.myads.MyAd;
import pl.mb.myads.MyAdView;
import pl.mb.myads.MyAds;

/** The downloads from the app's servers, against the stand-in in stubs/server. */
public class ServerTest extends TestBase {
	/**
	 * Download stamps stored under "dbcalpl": a download sent with OLD receives only the blocks
	 * stamped after it, and the stored stamp then becomes NEW.
	 */
	static final String OLD = "2024-01-10 08:00:00", NEW = "2024-02-20 09:30:00";

	/**
	 * Runs once for the class, so the servers stay up for every test.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		startServers();
	}

	@Before
	public void fresh() {
		// caches of the previous test's app (its files and context) are dropped
		Kalendarz.ll = "";
		Kalendarz.db = null;
		Kalendarz.wr = null;
		ImageFiles.ihf = null;
		// The ads singleton is cleared by reflection, like the other caches above, so
		// MyAds.getInstance builds a new one for this test's context.
		ReflectionHelpers.setStaticField(MyAds.class, "myads", null);
		// a validated connection, which WorkManager's network constraint asks for (MsgWorker)
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// The capabilities are attached to the active network, which is the one connectivity
		// checks consult.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Settles until ok holds, 20 s at most. */
	static void until(BooleanSupplier ok) {
		// A wall-clock deadline; each pass through the loop runs settle() once more.
		long end = System.currentTimeMillis() + 20000;
		while (!ok.getAsBoolean() && System.currentTimeMillis() < end) settle();
		// Checked again, so running out of time fails the test instead of returning quietly.
		assertTrue(ok.getAsBoolean());
	}

	/** The day page the pager shows. */
	static MyPageAdapter.ViewHolder page(FullActivity a) {
		// The pager also keeps neighbouring pages as children, so the holder is picked by its pos.
		ViewPager vp = a.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			MyPageAdapter.ViewHolder vh = (MyPageAdapter.ViewHolder) vp.getChildAt(i).getTag();
			// A holder counts only when its update flag is set as well as its pos matching the
			// current item.
			if (vh.pos == vp.getCurrentItem() && vh.update) return vh;
		}
		// Null while the current page is not among the children yet; callers therefore check
		// page(a) != null inside until.
		return null;
	}

	static int res(ImageView iv) {
		// The resource id the drawable was created from, so it can be compared with R.drawable
		// constants.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static String text(TextView tv) {
		// A hidden or gone view reads as "", so tests compare only the text a user could see.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	static FullActivity launchPl(long day) {
		// commit() writes synchronously, so the language is stored before the activity starts.
		prefs().edit().putString("lang", "pl").commit();
		return launch(day).get();
	}

	static void show(FullActivity a, int y, int m1, int d) {
		// onDateSet takes a zero-based month: show(a, 2024, 5, 3) passes 4, which is May.
		a.onDateSet(null, y, m1 - 1, d);
		settle();
	}

	@Test
	public void dataDownloadFillsDayPages() {
		FullActivity a = launchPl(day(2024, 3, 15));
		// First waits for the whole download, then for the current page to be refilled from it.
		until(() -> !new DBBase(a).must_download());
		String full = "Klemensa, Longina, Ludwiki, Zbigniewa, Heloizy";
		until(() -> page(a) != null && text(page(a).tv9).equals(full) && text(page(a).tvZM).contains("Lovecraft"));
		ProgressDialog pd = null;
		// The last ProgressDialog that was shown is the download's progress dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) pd = (ProgressDialog) d;
		assertEquals(39, pd.getMax());
		assertFalse(pd.isShowing());
		assertNotNull(ShadowToast.getLatestToast()); // str_upd_redy (its language follows Kalendarz's locale switching)
		MyPageAdapter.ViewHolder vh = page(a);
		assertEquals("Światowy Dzień Praw Konsumenta", text(vh.tv8));
		assertEquals("Światowy Dzień Snu", text(vh.tvNonsens));
		// Whichever quote the page picks, it must be one of the four downloaded; here the stored
		// "\n" appears as a real line break.
		assertTrue(Arrays.asList("Kto rano wstaje, temu Pan Bóg daje.", "Nie od razu Kraków zbudowano.",
				"Czas to pieniądz.\n(Benjamin Franklin)", "Lepiej późno niż wcale.").contains(text(vh.tvCytat)));
		assertEquals("1923 Rada Ambasadorów uznała wschodnią granicę Polski", text(vh.tv11));
		assertTrue(text(vh.tv12).contains("Zamach na Juliusza Cezara"));
		assertTrue(text(vh.tvUR).contains("1767 Andrew Jackson"));

		show(a, 2024, 5, 3);
		until(() -> text(page(a).tv6).equals("Święto Narodowe Trzeciego Maja"));
		assertEquals("Najświętszej Maryi Panny Królowej Polski", text(page(a).tv7));
		show(a, 2024, 3, 24);
		// 24 March 2024 is a Sunday; the page shows its trading-Sunday icon only once the data has
		// arrived.
		until(() -> page(a) != null && page(a).ivHandlowa.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.hantak, res(page(a).ivHandlowa));
		show(a, 2024, 3, 17);
		until(() -> page(a) != null && page(a).ivHandlowa.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.hannie, res(page(a).ivHandlowa));

		// the month grid marks the same Sundays: green trading, red not
		Calendar march = Calendar.getInstance();
		// Month 2 is March, since Calendar months start at 0.
		march.set(2024, 2, 1);
		MiesiacAdapter ma = new MiesiacAdapter(a, march, false);
		int marks = 0;
		for (int i = 0; i < ma.getCount(); i++) {
			View v = ma.getView(i, null, new FrameLayout(a));
			String d = ((TextView) v.findViewById(R.id.textView1)).getText().toString();
			HanInfo hi = v.findViewById(R.id.haninfo);
			if (d.equals("24") || d.equals("17")) {
				// 24 March is expected to be marked green and 17 March red, while 15 March, a
				// Friday, has its marker gone.
				assertEquals(d.equals("24") ? 0xff00ff00 : 0xffff0000, hi.color);
				marks++;
			} else if (d.equals("15")) assertEquals(View.GONE, hi.getVisibility());
		}
		// Proves that both Sundays were actually found in the grid and not skipped.
		assertEquals(2, marks);
	}

	@Test
	public void englishDataFillsCalendariumAndHolidayLine() {
		FullActivity a = launch(day(2024, 3, 15)).get();
		DBBase db = new DBBase(a);
		// The check below then looks at the English data set rather than the Polish one.
		db.lang = "en";
		until(() -> !db.must_download());
		until(() -> page(a) != null && text(page(a).tv11).equals("1985 The first .com domain name was registered"));
		// Month 11 is December here, so 25 December must name Christmas Day.
		assertTrue(Kalendarz.getDzienInfo(a, 2024, 11, 25, a.ud).contains("Christmas Day"));
	}

	@Test
	public void configFromStart() {
		// Loads the values held before any download (ads_max 9), so the assertions further down
		// show the server's values replacing them.
		new Config(app()).load();
		assertEquals(9, Config.ads_max);
		launch(day(2024, 3, 15));
		// The "LAST" entry in the "confog" preferences is waited on as the sign that the server's
		// configuration has been received.
		until(() -> app().getSharedPreferences("confog", 0).getLong("LAST", 0) > 0);
		assertEquals(8, Config.ads_max);
		assertEquals(3, Config.ads_start_free);
		assertEquals(7, Config.ads_reward_day);
		assertTrue(Config.show_ads_remove_btn);
	}

	@Test
	public void imageOfTheDayAndPlaceholder() {
		FullActivity a = launchPl(day(2024, 3, 14));
		until(() -> page(a) != null && page(a).image.getDrawable() != null);
		assertEquals(View.VISIBLE, page(a).cv2a.getVisibility());
		// Width in pixels of the bitmap that was downloaded and decoded.
		assertEquals(48, ((BitmapDrawable) page(a).image.getDrawable()).getBitmap().getWidth());
		// The image is kept as img_ plus language plus MMDD, here "pl" and "0314".
		assertTrue(new File(a.getFilesDir(), "img_pl0314.jpg").exists());

		// the list names an image for 16 March that the server no longer has
		show(a, 2024, 3, 16);
		// The page must show the shared brak drawable, which exists only once ImageHelper has
		// created it.
		until(() -> page(a) != null && ImageHelper.getInstance().brak != null
				&& page(a).image.getDrawable() == ImageHelper.getInstance().brak);
		assertEquals(View.VISIBLE, page(a).cv2a.getVisibility());
		// A failed image download leaves no file behind.
		assertFalse(new File(a.getFilesDir(), "img_pl0316.jpg").exists());
	}

	@Test
	public void weatherCardAndRefresh() {
		FullActivity a = launch(0).get();
		// Waits for a seven-day forecast.
		until(() -> Kalendarz.wr != null && Kalendarz.wr.lista.size() == 7);
		assertEquals(52.259f, Kalendarz.wr.lat, 1e-4);
		// one forecast a day
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Entries are exactly one day apart: six steps of 86,400,000 ms between the first and the
		// seventh.
		assertEquals(6 * 86400000L, Kalendarz.wr.lista.get(6).day - Kalendarz.wr.lista.get(0).day);

		utc.setTimeInMillis(Kalendarz.wr.lista.get(1).day);
		// Calendar months start at 0, hence the + 1 that show() takes away again.
		show(a, utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH));
		WeatherDay wd = Kalendarz.wr.lista.get(1);
		until(() -> page(a) != null && page(a).cv5.getVisibility() == View.VISIBLE);
		checkCard(a, wd, "°C");

		// moved to Kraków, Fahrenheit chosen, the card's refresh button
		prefs().edit().putString("wsp_sz", "50.0647").putString("wsp_dl", "19.945").putString("celcius", "F").commit();
		// The running app's static copies of the settings are changed along with the stored
		// preferences.
		CInfo.wsp_sz = 50.0647f;
		CInfo.wsp_dl = 19.945f;
		CInfo.celciusz = false;
		page(a).ib2.performClick();
		// The refresh is done once the forecast carries Kraków's latitude.
		until(() -> Kalendarz.wr.lat == 50.0647f);
		WeatherDay wk = Kalendarz.wr.lista.get(1);
		// The card's text follows the refreshed forecast a little later, so the unit is waited for
		// as well.
		until(() -> text(page(a).tv22).contains("°F"));
		checkCard(a, wk, "°F");
	}

	static void checkCard(FullActivity a, WeatherDay wd, String unit) {
		MyPageAdapter.ViewHolder vh = page(a);
		boolean c = unit.equals("°C");
		// The expected line is rebuilt from the two string resources and Weather.temp of the low
		// and high values in the chosen unit.
		assertEquals(a.getString(R.string.temp_od) + " " + Weather.temp(wd.tn, c) + unit + " "
				+ a.getString(R.string.temp_do) + " " + Weather.temp(wd.td, c) + unit, text(vh.tv22));
		assertEquals(wd.c + " hPa", text(vh.tv24));
		// Pressure must fall between 995 and 1030 hPa.
		assertTrue(wd.c >= 995 && wd.c <= 1030);
		assertEquals(wd.pogoda, text(vh.tv23));
		assertFalse(wd.pogoda.isEmpty());
		// The icon name must be a drawable in the app; 0 means there is none, and the name becomes
		// the failure message.
		int icon = a.getResources().getIdentifier(wd.icon, "drawable", a.getPackageName());
		assertTrue(wd.icon, icon != 0);
		assertEquals(icon, res(vh.iv3));
	}

	@Test
	public void houseAdFromStart() {
		prefs().edit().putString("lang", "pl").commit();
		ActivityController<FullActivity> c = launch(day(2024, 3, 15));
		FullActivity a = c.get();
		MyAds m = MyAds.getInstance(a);
		until(m::complete);
		assertEquals("Notatki", m.lista.get(0).name); // stubs/server/data/ads/ads_pl.txt
		show(a, 2024, 3, 16);
		until(() -> page(a) != null && page(a).cvMyAds.getVisibility() == View.VISIBLE);
		MyAdView v = page(a).myAdView;
		String shown = ((TextView) v.findViewById(R.id.textView16)).getText().toString();
		// Either of the first two ads may be shown, so the expected one is chosen by the displayed
		// name.
		MyAd ad = m.lista.get(shown.equals("Notatki") ? 0 : 1);
		assertEquals(ad.name, shown);
		// Clicking the banner's first child must hide the banner and start a view of the ad's URL.
		v.getChildAt(0).performClick();
		assertEquals(View.GONE, v.getVisibility());
		assertEquals(ad.url, shadowOf(a).getNextStartedActivity().getDataString());
		// a closed screen leaves its banners behind
		c.pause().stop().destroy();
		assertTrue(m.views.isEmpty());
	}

	@Test
	public void autoLocateInSettings() {
		FullActivity a = launch(day(2024, 3, 15)).get();
		WyboryFragment f = settings(a);
		f.findPreference("wsp").performClick();
		// Waits for the located longitude to be written, then checks the latitude and the success
		// toast.
		until(() -> "21.0122".equals(prefs().getString("wsp_dl", null)));
		assertEquals("52.2297", prefs().getString("wsp_sz", null));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.loc_ok)));
	}

	@Test
	public void serverMessageDialogOnceAndNotification() {
		FullActivity a = launchPl(day(2024, 3, 15));
		String text = "Dodaliśmy prognozę pogody na kolejne dni.";
		// The message must appear in exactly one dialog.
		until(() -> messageDialogs(text) == 1);
		// the worker downloads the same messages and notifies the newest
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The worker's notification is posted under id 2.
		until(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Nowa wersja", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a second start brings no newer message, and the shown one is not shown again
		launch(day(2024, 3, 15));
		// drain() lets the second start's message check finish before the assertions.
		drain();
		// The stored time of the newest Polish message is unchanged, so no newer one arrived.
		assertEquals("2024-03-01 12:00:00", prefs().getString("msg_time_pl", ""));
		assertEquals(1, messageDialogs(text));
		// "@@" and five hex digits is a character; any other "@@" stays
		assertEquals("Hi \uD83D\uDE00", MsgWorker.emocje("Hi @@1F600"));
		// "@@b" is not hex, "@@12" is too short and the last "@@" has nothing after it, so the
		// whole string stays as it was.
		assertEquals("a@@b @@12 @@", MsgWorker.emocje("a@@b @@12 @@"));
	}

	/** Waits for the background tasks started so far (AsyncTask runs them one after another). */
	static void drain() {
		// An array, so the anonymous task can change the flag.
		boolean[] done = {false};
		// The task does nothing; onPostExecute marks the point when the tasks queued before it are
		// finished.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		until(() -> done[0]);
	}

	static int messageDialogs(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// android.R.id.message is the message view of an AlertDialog; dialogs without one are
			// skipped.
			TextView m = d.findViewById(android.R.id.message);
			if (m != null && text.contentEquals(m.getText())) n++;
		}
		return n;
	}

	@Test
	public void codeIsRefused() {
		FullActivity a = launch(day(2024, 3, 15)).get();
		shadowOf(a).clickMenuItem(R.id.mCode);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etCode)).setText("NOADS-2024");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The refused code is reported by the str_code_empty toast.
		until(() -> ShadowToast.showedToast(a.getString(R.string.str_code_empty)));
	}

	static DBBase download(String stamp) {
		DBBase db = new DBBase(app());
		// With null the stored stamp is kept, so a fresh install gets everything.
		if (stamp != null) prefs().edit().putString("dbcalpl", stamp).commit();
		db.mark_download(false);
		db.download(1);
		// The helper returns only after the database stops asking for a download.
		until(() -> !db.must_download());
		return db;
	}

	@Test
	public void listFilesAndPerDayFiles() {
		DBBase db = download(null);
		assertEquals(Arrays.asList("Kto rano wstaje, temu Pan Bóg daje.", "Nie od razu Kraków zbudowano.",
				"Czas to pieniądz.\\n(Benjamin Franklin)", "Lepiej późno niż wcale."), db.get("cyt"));
		assertTrue(db.get("_han").get(0).endsWith(",21122025"));
		assertEquals("Matyldy, Leona", db.get(3, 14, "i").rec);
		// Per-day data is kept in per-month files, here pl_i_3.db, while the list "cyt" gets no
		// pl_cyt_0.db.
		assertTrue(new File(app().getFilesDir(), "pl_i_3.db").exists());
		assertFalse(new File(app().getFilesDir(), "pl_cyt_0.db").exists());
		assertEquals(NEW, prefs().getString("dbcalpl", null));
	}

	@Test
	public void stampBringsOnlyNewerBlocks() {
		DBBase db = download(OLD);
		// With the OLD stamp, only the blocks newer than it arrive: one quote and the 15 March
		// entry.
		assertEquals(Arrays.asList("Lepiej późno niż wcale."), db.get("cyt"));
		assertEquals("Klemensa, Longina, Ludwiki, Zbigniewa, Heloizy", db.get(3, 15, "if").rec);
		assertNull(db.get(3, 14, "if").rec);
		assertEquals(NEW, prefs().getString("dbcalpl", null));
		download(null);
		// A second download with the stored NEW stamp adds nothing, so the one quote is still
		// alone.
		assertEquals(1, db.get("cyt").size());
	}

	@Test
	public void hanRefreshesTradingSet() {
		DBBase db = new DBBase(app());
		// Seeds a trading-Sunday list without any 2025 date.
		db.set("_han", "28012024,24032024");
		Kalendarz.cinfo = new CInfo();
		Kalendarz.handlowe = null;
		Kalendarz.getHandlowe(app(), "pl");
		Calendar c = Calendar.getInstance();
		// Month 3 is April, so this is 13 April 2025, not in the seeded list.
		c.set(2025, 3, 13);
		assertEquals(0, Kalendarz.isHandlowa(c));
		download(OLD);
		// The download drops the cached trading set, so the next getHandlowe rebuilds it from the
		// new "_han" list.
		assertNull(Kalendarz.handlowe);
		Kalendarz.getHandlowe(app(), "pl");
		assertEquals(1, Kalendarz.isHandlowa(c));
	}

	/** A download that breaks off after its size line (a block the app cannot read) keeps the old stamp. */
	@Test
	public void brokenOffDownloadKeepsItsStamp() throws Exception {
		// A path relative to the working directory, where the local server reads its data files.
		File data = new File("stubs/server/data/cal_xx.txt");
		// The first block is readable; the second has the date "03x5", which cannot be read, so
		// only the first is stored.
		Files.write(data.toPath(), ("DATE@0315@dw@" + NEW + "\nDzień\nEND@\nDATE@03x5@dw@" + NEW + "\nx\nEND@\n").getBytes("UTF-8"));
		try {
			DBBase db = new DBBase(app());
			db.lang = "xx";
			db.mark_download(false);
			db.download(1);
			drain();
			assertEquals("Dzień", db.get(3, 15, "dw").rec);
			// No "dbcalxx" stamp is saved after the unreadable block.
			assertNull(prefs().getString("dbcalxx", null));
		} finally {
			data.delete();
		}
	}

	@Test
	public void failedDownloadKeepsOldData() {
		DBBase db = download(null);
		// the server refuses a stamp it never gave (400): nothing is read, nothing changes
		prefs().edit().putString("dbcalpl", "broken").commit();
		db.mark_download(false);
		db.download(1);
		drain();
		// The database still asks for a download, and the data from the first download remains.
		assertTrue(db.must_download());
		assertEquals("broken", prefs().getString("dbcalpl", null));
		assertEquals(4, db.get("cyt").size());
		assertEquals("Matyldy, Leona", db.get(3, 14, "i").rec);
	}
}
