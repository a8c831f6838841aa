/* Stand-in for the Google Mobile Ads SDK (not served by a registry here): only the members the app calls. */
package com.google.ads.mediation.admob;

/** Only named as the key of the network extras bundle. */
public class AdMobAdapter {}
