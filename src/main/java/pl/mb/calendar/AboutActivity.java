/*
 * Builds and runs the about screen. It takes its theme and colour from FullActivity's static
 * settings and fills an AboutAdapter with eight rows whose ids 0–7 pick the branch in
 * OnAboutClick. Taps on those rows open mail, store and social pages, turn ads back on, or offer a
 * rewarded ad. adsTryb is the state shared by onCreate, the tap handler and the ad callbacks:
 * onCreate sets it from Ads.showAds(), a confirmed offer moves it to 2 while the ad loads, and the
 * callbacks move it back to 1 or to 0. Creating the adapter registers this activity as its static
 * listener, and onDestroy clears it.
 */
package pl.mb.calendar;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import pl.mb.calendar.ads.Ads;
import pl.mb.calendar.config.Config;

public class AboutActivity extends AppCompatActivity implements AboutAdapter.AboutListener {
    public static final String DONATION="donation";
    Toolbar myToolbar;

    private static final String ADSID="ca-app-pub-0000000000000000/0000000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the layout inflated
        // below already uses the light or dark style.
        if(FullActivity.light)
            setTheme(R.style.MyLight);
        else
            setTheme(R.style.MyDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Helper.setStatusBarColor(this, FullActivity.color);
        Helper.setStartInset(findViewById(R.id.ViewStatus));

        myToolbar=findViewById(R.id.my_toolbar);

        myToolbar.setBackgroundColor(FullActivity.color);

        setSupportActionBar(myToolbar);

        // getSupportActionBar only returns this toolbar after setSupportActionBar above, so these
        // calls must stay after it.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // If the package lookup throws, wer stays empty and the first row shows only the version
        // label.
        String wer="";
        try {
            wer=this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
        } catch (Exception e) { }

        // The static tint must be set before any row is bound, because onBindViewHolder reads it
        // for every icon.
        AboutAdapter.color=FullActivity.color;
        AboutAdapter aa=new AboutAdapter(this);
        // Each row's first argument is the id switched on in OnAboutClick, so ids and cases must
        // match. An image of 0 hides the icon, and a String text is shown as given rather than
        // looked up.
        aa.add(new AboutAdapter.AboutItem(0, 0, R.string.app_name, getResources().getString(R.string.app_ver)+" "+wer));
        aa.add(new AboutAdapter.AboutItem(1, R.drawable.mail, R.string.str_about_contact, "contact@app.example"));
        aa.add(new AboutAdapter.AboutItem(2, R.drawable.ic_code, R.string.str_about_ocena, R.string.str_about_ocena_desc));
        aa.add(new AboutAdapter.AboutItem(3, R.drawable.f, R.string.str_about_facebook, getString(R.string.str_about_facebook_desc)));
        aa.add(new AboutAdapter.AboutItem(4, R.drawable.x, R.string.str_about_x, R.string.str_about_x_desc));
        aa.add(new AboutAdapter.AboutItem(5, R.drawable.gplay, R.string.str_about_inne, R.string.str_about_inne_desc));
        aa.add(new AboutAdapter.AboutItem(6, R.drawable.no_ads_no, R.string.str_about_ads, R.string.str_about_ads_desc));
        aa.add(new AboutAdapter.AboutItem(7, 0, R.string.str_about_source, R.string.app_about));

        RecyclerView rv=findViewById(R.id.rv);

        rv.setAdapter(aa);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // adsTryb is -1 until this point. It becomes 1 when ads are currently shown, so the no-ads
        // row can offer a rewarded ad, and 0 otherwise.
        adsTryb=0;
        if(Ads.showAds())
            adsTryb=1;
        else
            adsTryb=0;
    }

    /**
     * Counts taps on the version row. It is never reset here, so the third tap and every later one
     * trigger the reset.
     */
    int ileAdsOn=0;
    // 0: ads off, 1: rewarded ad can be offered, 2: rewarded ad is loading
    int adsTryb=-1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up arrow closes this screen.
        if(item.getItemId()==android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The adapter's listener is static, so a closed screen lets go of it.
        if(AboutAdapter.listener==this)
            AboutAdapter.listener=null;
        super.onDestroy();
    }

    @Override
    public void OnAboutClick(AboutAdapter.AboutItem about) {
        switch (about.id) {
            case 0:
                // tapping the version entry three times turns ads back on
                ileAdsOn++;
                // For example, taps one and two raise the count to 1 and 2 and do nothing; tap
                // three makes it 3, which is over 2, so Ads and Config are reset and a toast
                // confirms it.
                if (ileAdsOn > 2) {
                    Ads.reset();
                    Config c = new Config(this);
                    c.reset();
                    Toast.makeText(this, "Ads on", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // EXTRA_EMAIL takes an array of recipients, and the chooser lets the user pick
                // which mail app handles the send.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;
            case 2:
                // The store app is tried first; if no activity handles the link, the catch opens
                // the web version of the page instead.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("market://details?id=pl.mb.calendar"));
                // As in case 5: without a store app the same page opens in the browser.
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pl.mb.calendar")));
                }
                break;
            case 3:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/example/000000000000000")));
                break;
            case 4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example")));
                break;
            case 5:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=ExampleDev&c=apps")));
                }
                break;
            case 6:
                // When ads are already off, a dialog only says so and nothing is loaded.
                if(!Ads.showAds()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.no_ad_title);
                    builder.setMessage(R.string.no_ad_off);
                    builder.setNegativeButton(android.R.string.yes, null);
                    builder.show();
                } else
                if(adsTryb==1) {
                    String tekst = getString(R.string.no_ad_ask);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.no_ad_title);
                    builder.setMessage(String.format(tekst, Config.ads_reward_day));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is set to 2 before loading starts, so further taps show
                            // the "loading" dialog instead of starting a second load.
                            adsTryb=2;
                            Toast.makeText(AboutActivity.this, R.string.no_ad_load, Toast.LENGTH_LONG).show();

                            Bundle extras = new Bundle();
                            // "npa" set to "1" asks AdMob for a non-personalised ad.
                            extras.putString("npa", "1");
                            AdRequest request = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();

                            RewardedAd.load(AboutActivity.this, ADSID, request, new RewardedAdLoadCallback(){
                                                @Override
                                                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                                    // The state returns to 1 as soon as the ad is
                                                    // loaded, so if it is closed without a reward the
                                                    // offer is available again.
                                                    adsTryb=1;
                                                    rewardedAd.show(AboutActivity.this, new OnUserEarnedRewardListener() {
                                                        @Override
                                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                            // A reward records the ad-free days, hides the
                                                            // banner if one exists, and sets the state to 0.
                                                            Ads.adIsShown(AboutActivity.this, Config.ads_reward_day);
                                                            if(Ads.ads!=null)
                                                                Ads.ads.hide();
                                                            adsTryb=0;
                                                        }
                                                    });
                                                }
                                                @Override
                                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                    System.out.println("RA error: "+loadAdError.getCode());
                                                    // On failure the error code is logged and the state
                                                    // goes back to 1, so the user can tap again to
                                                    // retry.
                                                    adsTryb=1;
                                                    Toast.makeText(AboutActivity.this,R.string.no_ad_not, Toast.LENGTH_LONG).show();
                                                }
                                            });
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else
                if(adsTryb==2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.no_ad_title);
                    builder.setMessage(R.string.no_ad_load);
                    builder.setNegativeButton(android.R.string.yes, null);
                    builder.show();
                }
                break;
            case 7:

                break;
        }
    }

    public static final int NOADSDAYS =10;
}
