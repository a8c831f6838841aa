/* Stand-in for the Google Mobile Ads SDK (not served by a registry here): only the members the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
