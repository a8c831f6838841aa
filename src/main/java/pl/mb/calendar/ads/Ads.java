package pl.mb.calendar.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;

import pl.mb.calendar.R;
import pl.mb.calendar.config.Config;

/**
 * The app's ad state, created at start and kept in the "adsinfo" preferences: the consent answers
 * (npa, year), the first start (ads_start_free days without ads), the end of a no-ads period and
 * the banners opened today (at most ads_day_max a day). Banner slots get their AdElement here.
 */
public class Ads {
    private static final String ADSID="ca-app-pub-0000000000000000/1111111111";
    private static final long DZIEN=24*3600*1000L;

    public static Ads ads;
    public static int npa=0;
    public static int year=0;
    public static boolean[] enable={true,false,false};
    public static AdElement curAd;

    Context cnt;
    AdList list=new AdList();
    int next=0;
    long start, koniec, dzien;
    int ile;

    public Ads(Context cnt) {
        this.cnt=cnt.getApplicationContext();
        SharedPreferences sp=cnt.getSharedPreferences("adsinfo", 0);
        npa=sp.getInt("npa", 0);
        year=sp.getInt("year", 0);
        start=sp.getLong("start", System.currentTimeMillis());
        koniec=sp.getLong("noads", 0);
        ile=sp.getInt("ile", 0);
        dzien=sp.getLong("dzien", 0);
        // The extra slots of the day page come ads2_next_day days after the first start.
        enable[1]=enable[2]=System.currentTimeMillis()>=start+Config.ads2_next_day*DZIEN;
        ads=this;
        save();
    }

    public int getPers() {
        return npa;
    }

    public void save() {
        SharedPreferences.Editor ed=cnt.getSharedPreferences("adsinfo", 0).edit();
        ed.putInt("npa", npa).putInt("year", year).putLong("start", start).putLong("noads", koniec);
        ed.putInt("ile", ile).putLong("dzien", dzien).commit();
    }

    static long today() {
        Calendar c=Calendar.getInstance();
        return c.get(Calendar.YEAR)*1000+c.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean showAds() {
        if(ads==null) return false;
        long now=System.currentTimeMillis();
        return Config.ads_show && now>=ads.koniec && now>=ads.start+Config.ads_start_free*DZIEN
                && !(ads.dzien==today() && ads.ile>=Config.ads_day_max);
    }

    /** A rewarded ad was watched: no ads for that many days. */
    public static void adIsShown(Context cnt, int days) {
        bezReklam(cnt, days, false);
    }

    /** A banner was opened and closed: one more of today's ads_day_max. */
    public static void adIsShown(Context cnt) {
        if(ads.dzien!=today()) {
            ads.dzien=today();
            ads.ile=0;
        }
        ads.ile++;
        ads.save();
    }

    /** Days without ads from a code or a key, added to a period still running. */
    public static void bezReklam(Context cnt, int days, boolean info) {
        ads.koniec=Math.max(ads.koniec, System.currentTimeMillis())+days*DZIEN;
        ads.save();
        hide();
        if(info) Toast.makeText(cnt, String.format(cnt.getString(R.string.ads_no_ads_days), days), Toast.LENGTH_LONG).show();
    }

    public static void hide() {
        if(ads!=null) for(AdElement e:ads.list.lista) e.hide();
    }

    /** Ads on again: no free start, no no-ads period, today's count cleared, new banners. */
    public static void reset() {
        for(AdElement e:ads.list.lista) e.destroy();
        ads.list.lista.clear();
        ads.start=0;
        ads.koniec=0;
        ads.ile=0;
        ads.save();
    }

    /**
     * Gives the slot the AdElement already in it, a new one while there are fewer than ads_max,
     * or else the next one in turn, which moves into this slot. Without ads the slot is hidden.
     */
    public static void initSize(View v, ViewGroup group) {
        if(!showAds() || Config.ads_max<1) {
            group.setVisibility(View.GONE);
            return;
        }
        ArrayList<AdElement> l=ads.list.lista;
        AdElement el=null;
        for(AdElement e:l) if(e.parent==group || (e.ad!=null && e.ad.getParent()==group)) el=e;
        if(el==null && l.size()<Config.ads_max) {
            el=new AdElement(v.getContext(), Config.ads_big_hide?0:1, l.size()+1);
            l.add(el);
        }
        if(el==null) el=l.get(ads.next++%l.size());
        el.initSize(v, group);
    }

    /** The remove-ads button of a banner: the rewarded-ad offer of the About screen. */
    public static void rewardedAds(View v) {
        final Context c=v.getContext();
        AlertDialog.Builder builder=new AlertDialog.Builder(c);
        builder.setTitle(R.string.no_ad_title);
        if(!showAds()) {
            builder.setMessage(R.string.no_ad_off);
            builder.setNegativeButton(android.R.string.yes, null);
            builder.show();
            return;
        }
        builder.setMessage(String.format(c.getString(R.string.no_ad_ask), Config.ads_reward_day));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(c, R.string.no_ad_load, Toast.LENGTH_LONG).show();
                Bundle extras=new Bundle();
                extras.putString("npa", "1");
                AdRequest request=new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                RewardedAd.load(c, ADSID, request, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        rewardedAd.show((Activity)c, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                adIsShown(c, Config.ads_reward_day);
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("RA error: "+loadAdError.getCode());
                        Toast.makeText(c, R.string.no_ad_not, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }
}
