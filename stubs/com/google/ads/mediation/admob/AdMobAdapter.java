// Stand-in for the Google Mobile Ads SDK (ad service): the AdMob network adapter, used only as the key for its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
