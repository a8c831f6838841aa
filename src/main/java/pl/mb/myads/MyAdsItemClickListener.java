/*
 * Opens the tapped ad from the list dialog. Positions index the same singleton list the adapter
 * draws from, so a row and its ad always match; unlike a banner tap, it does not hide banners.
 */
package pl.mb.myads;

import android.view.View;
import android.widget.AdapterView;

class MyAdsItemClickListener implements AdapterView.OnItemClickListener {
    final MyAds ads;

    MyAdsItemClickListener(MyAds ads) {
        this.ads = ads;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ads.lista.get(position).click(ads.cnt);
    }
}
