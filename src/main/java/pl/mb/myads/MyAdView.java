package pl.mb.myads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.mb.calendar.R;

/**
 * A banner that shows one ad, inflated from ads_view and filled by setMyAd. A tap opens the ad's
 * link and then asks MyAds to hide every registered banner. The banner removes itself from the
 * MyAds view list when it leaves the window.
 */
public class MyAdView extends LinearLayout implements View.OnClickListener {
    Context cnt;
    MyAd myAd;
    ImageView iv;
    TextView tv1;
    TextView tv2;

    public MyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cnt = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clicks are caught on the inflated child, which fills this layout.
        View v = inflater.inflate(R.layout.ads_view, null);
        v.setOnClickListener(this);
        iv = v.findViewById(R.id.imageView);
        tv1 = v.findViewById(R.id.textView16);
        tv2 = v.findViewById(R.id.textView17);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(v, params);
    }

    public void setMyAd(MyAd ad) {
        // A null ad leaves the banner showing whatever it showed before.
        if (ad != null) {
            Drawable d = ad.getDrawable(cnt);
            iv.setImageDrawable(d);
            tv1.setText(ad.name);
            tv2.setText(ad.desc);
            this.myAd = ad;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The page registers the banner again whenever it shows it an ad.
        MyAds.getInstance(cnt).views.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before an ad is set do nothing.
        if (myAd != null) {
            myAd.click(cnt);
            // Opening an ad also hides all banners and postpones the next banner showing.
            MyAds.getInstance(cnt).hide();
        }
    }
}
