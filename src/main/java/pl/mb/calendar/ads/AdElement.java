/*
 * Manages one AdMob banner, sized to its container, that falls back to other ad units when none is
 * served. Its status field runs 1 (waiting), 2 (shown), -1 (hidden) and 0 (destroyed). initSize
 * keeps the container and waits for a layout with a positive width. onGlobalLayout then sizes the
 * AdView and loads it, and onAdLoaded moves the ad into the container through add. If no ad is
 * served or an internal error occurs, onAdFailedToLoad lowers adnr and retries with a fresh
 * AdView; below index 0 it hides the container. Non-personalised settings come from Ads, and add
 * records itself in Ads.curAd.
 */
package pl.mb.calendar.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import pl.mb.calendar.R;
import pl.mb.calendar.config.Config;

public class AdElement extends AdListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String idbaner="ca-app-pub-0000000000000000/0000000000";
    private static final String ADSID="ca-app-pub-0000000000000000/1111111111";

    /**
     * Both arrays are indexed by adnr: adid gives the unit id and adHeight the base height in dp.
     */
    public static String[] adid={idbaner,idbaner,idbaner};
    public static int[] adHeight={150,300};

    public AdView ad;
    public int width=0;
    Context cnt;
    public boolean enable=false;
    public AdRequest ar;
    /**
     * 1 after construction, 2 once loaded and added, -1 after hide or a final failure, 0 after
     * destroy.
     */
    public int status;
    public int adnr;
    public int nr;
    public ViewGroup parent;
    public View view;
    Button btn;

    public AdElement(Context cnt,int adnr,int j) {
        this.cnt=cnt;
        status=1;
        this.adnr=adnr;
        // Maps j to 1..3: j=3 gives 0, then 3; j=4 gives 1.
        nr=(j%3);
        if(nr==0) nr=3;
        ad=new AdView(cnt);
        ad.setAdUnitId(adid[adnr]);
        ad.setAdListener(this);
        ar=getAdRequest();
    }

    public int getHeight() {
        // Each step of nr adds a third of the base height; adnr 0 with nr 2 gives 150*(1+1/3) =
        // 200 dp.
        return (int)( adHeight[adnr]*(1+ (float)(nr-1)/3));
    }

    public AdRequest getAdRequest() {
        // Dereferences Ads.ads, so Ads.ads must exist before any AdElement is built; an Ads.year
        // below 13 forces the non-personalised extra whatever getPers returns.
        int npa=Ads.ads.getPers();
        if(Ads.year<13) npa=1;
        Bundle b=null;
        if(npa==1) {
            b = new Bundle();
            b.putString("npa", "" + npa);
        }

        AdRequest.Builder ab=new AdRequest.Builder();
        if(b!=null) {
            ab.addNetworkExtrasBundle(AdMobAdapter.class, b);
        }
        return ab.build();
    }

    public void refresh() {
        if(ad==null) return;
        // The request is rebuilt so a changed npa setting takes effect on reload.
        ar=getAdRequest();
        ad.loadAd(ar);
    }

    public void initSize(View v,ViewGroup group) {
        // Only a call made while width is still 0 adds the layout listener that starts the first
        // load.
        if(status>0 && width==0) {
            view=v;
            v.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // A loaded ad is inserted at once; a pending one keeps the group for onAdLoaded; after
        // hide or destroy the group is collapsed.
        if(status==2) {
            add(group);
        }
        else if(status>0) {
            parent=group;
        }
        else {
            group.setVisibility(View.GONE);
        }
    }

    public void add(ViewGroup adv) {
        if(ad==null) return;
        boolean showRemoveBtn=Config.show_ads_remove_btn;
        ad.setVisibility(View.VISIBLE);
       // A view can have only one parent, so the ad (and the button with it) is detached from its
       // old container before addView.
       if(ad.getParent()!=null) ((ViewGroup)ad.getParent()).removeAllViews();
        if(adv!=null) adv.removeAllViews();
        Ads.curAd=this;
            LinearLayout l=(LinearLayout)adv;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) l.getLayoutParams();

            int dp;
            if(showRemoveBtn)
                dp=60;
            else
                dp=20;

            // Container height is the ad height plus room for the button or padding; adnr 0, nr 1
            // without the button gives 20+150 = 170 dp, converted to px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp+getHeight(),
                    cnt.getResources().getDisplayMetrics());
            int m=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    cnt.getResources().getDisplayMetrics());
            p.height = px;
            p.topMargin = m;
            adv.setLayoutParams(p);
        LinearLayout.LayoutParams p2;

        p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        adv.addView(ad, p2);
        adv.setVisibility(View.VISIBLE);

        if(showRemoveBtn) {
            // The button is reused, so it has to leave its old parent first, if removeAllViews
            // above has not already taken it out.
            if(btn!=null) {
                if(btn.getParent()!=null)
                    ((ViewGroup)btn.getParent()).removeView(btn);
            }
            else {
                btn = new Button(cnt);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Ads.rewardedAds(v);
                    }
                });
                btn.setText(R.string.no_ads_btn);
                btn.setBackgroundColor(Color.rgb(251, 179, 32));
                btn.setTextColor(Color.WHITE);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                    cnt.getResources().getDisplayMetrics());
            p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,px);
            m=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    cnt.getResources().getDisplayMetrics());
            p2.topMargin=m;
            adv.addView(btn, p2);
        }
    }

    public void hide() {
        // Does nothing while the ad is not attached, so status is not changed then.
        if(ad!=null && ad.getParent()!=null) {
            ((LinearLayout)ad.getParent()).setVisibility(View.GONE);
            status=-1;
        }
    }

    @Override
    public void onAdLoaded() {
        System.out.println("LOAD "+adnr+" "+ad);
        // Only a pending ad is inserted, into the group kept by initSize; parent is cleared so a
        // later load does not reuse it.
        if(ad!=null && status==1) {
            status=2;
            add(parent);
            parent=null;
        }
    }

    @Override
    public void onAdClosed() {
        if(ad!=null) {
            Ads.hide();
            Ads.adIsShown(cnt);
        }
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        int n=error.getCode();
        System.out.println("AD "+adnr+" error "+n);
        switch (n) {
            case AdRequest.ERROR_CODE_NO_FILL:
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                // Steps down through adid: a failure at adnr 2 retries with adid[1] and
                // adHeight[1], then adid[0], and at -1 the container is hidden.
                if(--adnr>-1) {
                    // A shown ad hands its place to the replacement, which onAdLoaded adds there.
                    if(status==2 && ad.getParent()!=null) {
                        parent=(ViewGroup)ad.getParent();
                        status=1;
                    }
                    // The old view is destroyed, and the new one needs its listener and unit id
                    // before loading; the earlier request ar is reused.
                    ad.destroy();
                    ad=new AdView(cnt);
                    ad.setAdListener(this);
                    ad.setAdUnitId(adid[adnr]);
                    ad.setAdSize(new AdSize(width,adHeight[adnr]));
                    ad.loadAd(ar);
                }
                else {
                    status=-1;
                    hide();
                }
                break;
            default:
                status=-1;
                hide();
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        if(view!=null) {
            // Width in dp, less 16: 1080 px at density 3 gives 360-16 = 344 dp. At 0 or below, the
            // listener stays and waits for the next layout.
            width=(int)(view.getWidth()/cnt.getResources().getDisplayMetrics().density)-16;
            System.out.println("INIT SIZE = "+width+" dp");
            if(width>0) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view=null;
                if(ad!=null) {
                    ad.setAdSize(new AdSize(width, getHeight()));
                    ad.loadAd(ar);
                }
            }
        }
    }
    public void destroy() {
        hide();
        if(ad!=null) ad.destroy();
        ad=null;
        // With status 0 and width 0, a later initSize collapses its group and starts no new load.
        status=0;
        width=0;
    }
}
