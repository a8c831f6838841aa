/*
 * Tests the ad rules kept in Ads' statics and in the "adsinfo" preferences that state() reads: the
 * free start, no-ads periods from rewards or codes, the daily limit, and the consent and age rules
 * for non-personalised requests. new Ads(app()) loads that stored state, and Ads.reset() is called
 * wherever a test needs ads to show. Other tests cover the consent dialog at launch, the
 * AboutActivity rows that report or turn on ads, banner slots in initSize, and the MyAds house-ad
 * rotation and list dialog. Config is loaded before each test because some tests assign its static
 * fields.
 */
package pl.mb.calendar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import pl.mb.calendar.AboutActivity;
import pl.mb.calendar.FullActivity;
import pl.mb.calendar.QuestionDialog;
import pl.mb.calendar.R;
import pl.mb.calendar.TestBase;
import pl.mb.calendar.WyboryFragment;
import pl.mb.calendar.config.Config;
import pl.mb.myads.MyAd;
import pl.mb.myads.MyAds;

public class AdsTest extends TestBase {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms in one day, as a long.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void clean() {
		new Config(app()).load();
	}

	static SharedPreferences state() {
		return app().getSharedPreferences("adsinfo", 0);
	}

	@Test
	public void consentDialogAtStartWhileAgeUnset() {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("us");
		FullActivity fa = launch(day(2024, 4, 15)).get();
		// the consent dialog (a data download may show its progress dialog later)
		AlertDialog d = null;
		// Several dialogs can be shown, so the consent dialog is picked by its llAdsPers row.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x.findViewById(R.id.llAdsPers) != null) d = (AlertDialog) x;
		assertTrue(d.isShowing());
		// outside the listed countries: no personalised-ads row
		assertEquals(View.GONE, d.findViewById(R.id.llAdsPers).getVisibility());
		// no age picked: OK keeps the dialog
		d.findViewById(R.id.btnOK).performClick();
		assertTrue(d.isShowing());
		// OK without an age keeps the dialog open and shows a str_no_info toast.
		assertEquals(fa.getString(R.string.str_no_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutVersionTappedThriceTurnsAdsOn() {
		FullActivity fa = launch(day(2024, 4, 15)).get();
		// A 30-day no-ads period, so row 6 reports that ads are off.
		Ads.bezReklam(fa, 30, false);
		shadowOf(fa).clickMenuItem(R.id.mAbout);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(fa).getNextStartedActivity()).setup().get();
		// the remove-ads row says ads are off
		row(about, 6).performClick();
		TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(about.getString(R.string.no_ad_off), msg.getText().toString());
		// Three taps on row 0, the version row, end the period, and showAds() becomes true.
		for (int i = 0; i < 3; i++) row(about, 0).performClick();
		assertTrue(Ads.showAds());
		// the next About screen offers the rewarded ad; the stand-in has none and the offer stays
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		row(about, 6).performClick();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(about.getString(R.string.no_ad_not), ShadowToast.getTextOfLatestToast());
		assertTrue(Ads.showAds());
		row(about, 6).performClick();
		msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// The message is no_ad_ask formatted with Config.ads_reward_day.
		assertEquals(String.format(about.getString(R.string.no_ad_ask), Config.ads_reward_day), msg.getText().toString());
	}

	@Test
	public void personalisedAdsSettingSaved() {
		FullActivity fa = launch(day(2024, 4, 15)).get();
		WyboryFragment f = settings(fa);
		f.findPreference("bpad").performClick(); // on by default: now off
		assertEquals(1, Ads.npa);
		assertEquals(1, state().getInt("npa", -1));
	}

	static View row(AboutActivity a, int i) {
		RecyclerView rv = a.findViewById(R.id.rv);
		// A RecyclerView creates children only on layout, so it is measured and then laid out 4000
		// px tall so the rows read here exist.
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 4000);
		return rv.getChildAt(i);
	}

	@Test
	public void showAdsAcrossFreeStartNoAdsPeriodAndReset() {
		new Ads(app());
		// Right after loading, the free start blocks ads, and reset() lets them show.
		assertFalse(Ads.showAds()); // the first ads_start_free days
		Ads.reset();
		assertTrue(Ads.showAds());
		Ads.bezReklam(app(), 30, true);
		assertFalse(Ads.showAds());
		assertEquals("No ads for 30 days.", ShadowToast.getTextOfLatestToast());
		// the period ended (a past end kept across starts)
		state().edit().putLong("noads", day(2024, 4, 15)).commit();
		new Ads(app());
		assertTrue(Ads.showAds());
		// The Config switch overrides every stored rule.
		Config.ads_show = false;
		assertFalse(Ads.showAds());
	}

	@Test
	public void rewardCodeDaysAndDailyLimit() {
		new Ads(app());
		Ads.reset();
		long t = System.currentTimeMillis();
		Ads.adIsShown(app(), Config.ads_reward_day);
		long end = state().getLong("noads", 0);
		// A reward sets the end to the click time plus ads_reward_day days, so it must fall
		// between the two clock readings plus that span.
		assertTrue(end >= t + Config.ads_reward_day * DAY && end <= System.currentTimeMillis() + Config.ads_reward_day * DAY);
		Ads.bezReklam(app(), 5, false); // a code adds to a running period
		// A code extends the running end by exactly 5 × DAY.
		assertEquals(end + 5 * DAY, state().getLong("noads", 0));
		Ads.reset();
		// Each of the ads_day_max showings is allowed, and the next one is refused.
		for (int i = 0; i < Config.ads_day_max; i++) {
			assertTrue(Ads.showAds());
			Ads.adIsShown(app());
		}
		assertFalse(Ads.showAds());
	}

	@Test
	public void consentRules() {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("pl");
		assertTrue(QuestionDialog.inEU(app()));
		shadowOf(tm).setSimCountryIso("gr");
		assertTrue(QuestionDialog.inEU(app()));
		shadowOf(tm).setSimCountryIso("us");
		assertFalse(QuestionDialog.inEU(app()));
		new Ads(app());
		// With an age of 5, the request carries npa = "1".
		Ads.year = 5; // born 5 years ago: non-personalised
		assertEquals("1", new AdElement(app(), 0, 1).ar.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		Ads.year = 30;
		// At 30, no AdMob extras bundle is added.
		assertNull(new AdElement(app(), 0, 1).ar.getNetworkExtrasBundle(AdMobAdapter.class));
		Ads.npa = 1;
		// The npa choice is saved and reloaded together with the year, and it forces "1" whatever
		// the age.
		Ads.ads.save();
		new Ads(app());
		assertEquals(30, Ads.year);
		assertEquals("1", new AdElement(app(), 0, 1).ar.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
	}

	@Test
	public void slotHiddenWithoutAdsAndAfterNoFill() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(a), slot = new LinearLayout(a);
		page.addView(slot);
		new Ads(app());
		// With ads blocked, initSize hides the slot.
		Ads.initSize(page, slot);
		assertEquals(View.GONE, slot.getVisibility());
		Ads.reset();
		slot.setVisibility(View.VISIBLE);
		Ads.initSize(page, slot);
		page.layout(0, 0, 480, 800);
		// A global layout lets the banner request start, and idling then lets the load fail, so
		// the next initSize hides the slot.
		page.getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(Looper.getMainLooper()).idle(); // no fill
		Ads.initSize(page, slot);
		assertEquals(View.GONE, slot.getVisibility());
		// a filled banner is hidden by a no-ads period
		Ads.reset();
		Ads.initSize(page, slot);
		// A loaded ad shows the slot, and a later no-ads period hides it again.
		Ads.ads.list.lista.get(0).onAdLoaded();
		assertEquals(View.VISIBLE, slot.getVisibility());
		Ads.bezReklam(app(), 30, false);
		assertEquals(View.GONE, slot.getVisibility());
	}

	/** A filled banner with the remove-ads button shown again, then refreshed without fill: the next unit's ad takes its place. */
	@Test
	public void filledBannerShownAgainAndReplaced() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(a), slot = new LinearLayout(a);
		page.addView(slot);
		Config.show_ads_remove_btn = true;
		Config.ads_big_hide = false;
		new Ads(app());
		Ads.reset();
		Ads.initSize(page, slot);
		AdElement el = Ads.ads.list.lista.get(0);
		el.onAdLoaded();
		Ads.initSize(page, slot); // the page is shown again
		// Two children: the ad view first, plus one more because show_ads_remove_btn is on.
		assertEquals(2, slot.getChildCount());
		assertEquals(el.ad, slot.getChildAt(0));
		// A failed refresh followed by a load keeps the ad view first and the slot visible.
		el.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", ""));
		el.onAdLoaded();
		assertEquals(el.ad, slot.getChildAt(0));
		assertEquals(View.VISIBLE, slot.getVisibility());
	}

	/** The rating row on a phone without a store app opens the store's web page. */
	@Test
	public void aboutRatingWithoutStoreOpensTheWebPage() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pl.mb.calendar"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser.example";
		browser.activityInfo.name = "Browser";
		// Only a browser resolves the web URL, and checkActivities makes starts fail for intents
		// nothing resolves.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app()).checkActivities(true);
		// Row 2 is the rating row; the test expects the web page's URI to be started.
		row(about, 2).performClick();
		assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());
	}

	@Test
	public void houseAdRotationListDialogAndGrowingIntervals() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyAds m = MyAds.getInstance(a);
		for (String n : new String[] {"a", "b"}) {
			MyAd ad = new MyAd();
			ad.name = n;
			ad.data = "20240415";
			ad.img = n + ".png";
			ad.url = "https://ads-server.example/" + n;
			m.add(ad);
			new FileOutputStream(new File(a.getFilesDir(), ad.img)).close();
		}
		// House ads rotate in the order they were added and wrap around: a, b, a.
		assertEquals("a", m.getNext().name);
		assertEquals("b", m.getNext().name);
		assertEquals("a", m.getNext().name);
		SharedPreferences p = a.getSharedPreferences("ads", 0);
		// After hide(), getNext() returns null, and a second hide() leaves ads_next_view_days at
		// 4.
		m.hide();
		assertNull(m.getNext());
		m.hide();
		assertEquals(4, p.getInt("ads_next_view_days", 0));
		// images there: the first time only schedules the list, the next due time opens it
		m.onMyAdsDownloaded(false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		long first = p.getLong("next_show", 0);
		// Moves next_show back to a fixed past time so the next call is due.
		p.edit().putLong("next_show", day(2024, 4, 15)).commit();
		m.onMyAdsDownloaded(false);
		long gap = p.getLong("next_show", 0) - first; // 10 days from now instead of 5
		// The new next_show should be 5 days later than the first. The tolerance of one hour plus
		// a minute allows for a daylight-saving change between the two readings.
		assertTrue(Math.abs(gap - 5 * DAY) <= 3600000 + 60000); // a clock change may lie between
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) shadowOf(d).getView();
		assertEquals(2, lv.getAdapter().getCount());
		// Position 1 opens ad b's URL.
		lv.performItemClick(null, 1, 1);
		assertEquals("https://ads-server.example/b", shadowOf(a).getNextStartedActivity().getDataString());
		// The positive button closes the list dialog after the looper runs.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}
}
