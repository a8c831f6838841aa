/*
 * Handles the close button of the ad list dialog by dismissing it.
 */
package pl.mb.myads;

import android.content.DialogInterface;

class MyAdsDismissListener implements DialogInterface.OnClickListener {
    final MyAds ads;

    MyAdsDismissListener(MyAds ads) {
        this.ads = ads;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
