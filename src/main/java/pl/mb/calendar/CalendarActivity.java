/*
 * Shows the about screen, themed from the shared light flag and color in FullActivity, with the
 * app version, the about text and image buttons that open store pages, social pages or a rewarded
 * ad that turns ads off for Config.ads_reward_day days. adsTryb holds the ad button's state:
 * onCreate sets it to 1 when Ads.showAds() is true and to 0 otherwise, the confirm dialog moves it
 * to 2 while RewardedAd.load runs, and the load callbacks return it to 1 or, once the reward is
 * earned, to 0. Tapping the textView5 text three or more times calls Ads.reset and Config.reset
 * and shows "Ads on".
 */
package pl.mb.calendar;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import pl.mb.calendar.ads.Ads;
import pl.mb.calendar.config.Config;

public class CalendarActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Rewarded ad unit id passed to RewardedAd.load when the user agrees to watch an ad.
	 */
	private static final String ADSID = "ca-app-pub-0000000000000000/0000000000";
	public static final int NOADSDAYS = 10;

	Toolbar myToolbar;
	ImageButton ibNoAds;

	public static final String DONATION="donation";
	
	/**
	 * Counts taps on textView5; it is only ever increased here, so every tap from the third onward
	 * repeats the reset and the toast.
	 */
	int ileAdsOn = 0;
	int adsTryb =-1; // 0-nie, 1-pytanie, 2-ładowanie,
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be chosen before super.onCreate and setContentView so the inflated
		// layout takes its attributes from it.
		if (FullActivity.light) {
			setTheme(R.style.MyLight);
		} else {
			setTheme(R.style.MyDark);
		}

    	// The full-screen flag is set before the content view is attached.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// kolorowanie ramki okna
		Helper.setStatusBarColor(this, FullActivity.color);

		myToolbar = findViewById(R.id.my_toolbar);
		myToolbar.setBackgroundColor(FullActivity.color);
		setSupportActionBar(myToolbar);
		
		// getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
		// calls depend on that order.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		findViewById(R.id.imageButton1)
				.setOnClickListener(this);
		findViewById(R.id.imageButton2)
				.setOnClickListener(this);
		findViewById(R.id.imageButton3)
				.setOnClickListener(this);
		findViewById(R.id.imageButton4)
				.setOnClickListener(this);
		ibNoAds=findViewById(R.id.imageButton5);
		ibNoAds.setOnClickListener(this);
		// This icon is replaced below by the branch on Ads.showAds(), which picks the final one.
		ibNoAds.setImageResource(R.drawable.no_ads_no);

		TextView tv = findViewById(R.id.textView5);
		// Only textView5 is null-checked; textView2 and textView6 are used directly and must exist
		// in the layout.
		if (tv != null) {
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ileAdsOn++;
					if (ileAdsOn>2) {
						Ads.reset();
						Config cfg=new Config(CalendarActivity.this);
						cfg.reset();
						Toast.makeText(CalendarActivity.this,"Ads on",Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		tv = findViewById(R.id.textView2);
		String app_ver = getResources().getString(R.string.app_ver);
		// If the package lookup fails, version stays empty and the text reads app_ver followed by
		// a single space.
		String version="";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 version = pInfo.versionName;
		} catch (Exception e) {
		}

		tv.setText(app_ver + " " + version);

		tv = findViewById(R.id.textView6);
		// The about string is parsed as HTML, so markup in the resource is rendered rather than
		// shown as text.
		tv.setText(Html.fromHtml(getResources().getString(R.string.app_about)));
		
		// State 1 lets the ad button offer a rewarded ad; state 0 means ads are already off and
		// the button only explains that.
		adsTryb=0;
		if (Ads.showAds()) {
			adsTryb=1;
			ibNoAds.setImageResource(R.drawable.no_ads_no);
		} else {
			adsTryb=0;
			ibNoAds.setImageResource(R.drawable.no_ads_off);
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; the item is still passed to the superclass, whose result
		// is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageButton2) { // face
			Intent i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.facebook.com/pages/exampledev/000000000000000"));
			startActivity(i);
		} else if (v.getId() == R.id.imageButton1) { // przycisk oceń
			// The market: link is tried first; ActivityNotFoundException means no app handles it,
			// so the same page opens as a web address instead.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=pl.mb.calendar"));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// when Google Play is not installed
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=pl.mb.calendar")));
			}
		} else if (v.getId() == R.id.imageButton3) { // inne
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:EXAMPLEDEV")));
			} catch (ActivityNotFoundException e) {
				// when Google Play is not installed
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/search?q=EXAMPLEDEV&c=apps")));
			}
		} else if (v.getId() == R.id.imageButton4) { // twitter
			Intent i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/exampledev"));
			startActivity(i);
		} else if (v.getId() == R.id.imageView1) { // about
			finish();
		} else if (v.getId() == R.id.imageButton5) { // odpala reklamę
			// With ads already off there is nothing to earn, so only an information dialog is
			// shown.
			if (!Ads.showAds()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.no_ad_title);
				builder.setMessage(R.string.no_ad_off);
				builder.setNegativeButton(android.R.string.yes, null);
				builder.show();
			} else {
				// State 1 asks for confirmation with the reward days formatted into no_ad_ask,
				// state 2 reports that loading is still running, and state 0 with ads still on
				// does nothing.
				if (adsTryb==1) {
					String msg = getString(R.string.no_ad_ask);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.no_ad_title);
					builder.setMessage(String.format(msg,Config.ads_reward_day));
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Set before the load starts, so taps during loading show the
									// loading dialog instead of starting a second request.
									adsTryb=2;
									Toast.makeText(CalendarActivity.this, R.string.no_ad_load, Toast.LENGTH_LONG).show();
									Bundle extras = new Bundle();
									// The "npa" extra set to "1" asks AdMob for non-personalized
									// ads.
									extras.putString("npa", "1");
									AdRequest adRequest = new AdRequest.Builder()
											.addNetworkExtrasBundle(AdMobAdapter.class, extras)
											.build();
									RewardedAd.load(CalendarActivity.this, ADSID, adRequest,new RewardedAdLoadCallback(){
										@Override
										public void onAdLoaded(final RewardedAd ad) {
											// The ad is shown as soon as it loads; if it is closed
											// without a reward, the state stays 1 and the user can
											// try again.
											ibNoAds.setImageResource(R.drawable.no_ads_on);
											adsTryb=1;
											ad.show(CalendarActivity.this, new OnUserEarnedRewardListener() {
												@Override
												public void onUserEarnedReward(RewardItem rewardItem) {
													// Records the reward for Config.ads_reward_day days
													// and hides the ad view held in Ads.ads when there
													// is one, then switches the button to the ads-off
													// state.
													Ads.adIsShown(CalendarActivity.this, Config.ads_reward_day);
													if (Ads.ads != null)
														Ads.hide();

													ibNoAds.setImageResource(R.drawable.no_ads_off);
													adsTryb=0;
												}
											});

										}
										@Override
										public void onAdFailedToLoad(LoadAdError e) {
											System.out.println("RA error: "+e.getCode());
											// A failed load logs the error code and returns to
											// state 1 so a later tap can retry.
											adsTryb=1;
											Toast.makeText(CalendarActivity.this, R.string.no_ad_not, Toast.LENGTH_LONG).show();
											ibNoAds.setImageResource(R.drawable.no_ads_no);
										}
									});

								}
							});
					// The negative button only closes the dialog and leaves adsTryb at 1.
					builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
						}
					});
					builder.show();
				} else if (adsTryb ==2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.no_ad_title);
					builder.setMessage(R.string.no_ad_load);
					builder.setNegativeButton(android.R.string.yes, null);
					builder.show();
				}   
			}
		}
		
	}
	


}
