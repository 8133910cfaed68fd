// Stand-in for the AdMob mediation adapter class of Google Mobile Ads, which is not served; it is
// only used as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
