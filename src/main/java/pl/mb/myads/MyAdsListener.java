/*
 * Callback fired by MyAds.show each time it runs, before the dialog is gated by canShow.
 */
package pl.mb.myads;

public interface MyAdsListener {
    public void onMyAdsDownloaded();
}
