/*
 * Receives whether MyAdsDownloader fetched and saved the ad list in full.
 */
package pl.mb.myads;

public interface MyAdsDownloaderListener {
    public void onMyAdsDownloaded(boolean saved);
}
