// Stand-in for Google Mobile Ads (play-services-ads, not served to this build): plain, no ad ever loads.
package com.google.ads.mediation.admob;

/** Named as the network of extras bundles (collapsible banners); carries nothing here. */
public final class AdMobAdapter {
}
