/*
 * Reacts to native ad events by recording the outcome in FullActivity.adOk (1 on load, -1 on
 * failure) and by showing or hiding the ad view together with its parent. The parent must be a
 * LinearLayout, since it is cast to one.
 */
package pl.mb.calendar;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

public class MyAdListener extends AdListener {

    public NativeAdView ad;
    public FullActivity fa;
    public MyAdListener(NativeAdView ad, FullActivity fa)
    {
        this.ad=ad;
        this.fa=fa;
    }
    @Override
    public void onAdLoaded()
    {
        System.out.println("LOAD "+ad);
        FullActivity.adOk=1;
        // With a null ad only adOk changes.
        if(ad!=null)
        {
            ad.setVisibility(View.VISIBLE);
            if(ad.getParent() !=null)((LinearLayout)ad.getParent()).setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onAdClosed()
    {
        // Closing hides the ad but leaves adOk unchanged.
        if(ad!=null)
        {
            ad.setVisibility(View.GONE);
            if(ad.getParent() !=null)((LinearLayout)ad.getParent()).setVisibility(View.GONE);
        }
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error)
    {
        System.out.println("AD error "+error.getCode());
        FullActivity.adOk=-1;

        if(ad!=null)
        {
            ad.setVisibility(View.GONE);
            if(ad.getParent()!=null)((LinearLayout)ad.getParent()).setVisibility(View.GONE);
        }
    }
}
