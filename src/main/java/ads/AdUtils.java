/*
 * Builds and fills ad views for the Google Mobile Ads SDK: adaptive or collapsible banners,
 * medium-rectangle banners, and native ads inflated from a layout and bound to a NativeAd. Every
 * public entry point that shows something first asks canShowAds, which combines the debug flag, a
 * cached time-zone check and a cached locale check with AppConfig.adsEnabled. Native ads go
 * through inflateNativeAdView, then into the caller's container, then bindNativeAd, in that order.
 * Colour arguments use -1 to mean keep the layout's or resource default.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import diary.journal.daily.mood.diarywithlock.R;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import editor.style.BaseActivity;

public class AdUtils {

    public static boolean adsEnabled;
    public static boolean testMode;

    public static void showNativeBanner(Context context, ViewGroup viewBanner, View nativeAd, int color) {
        if (viewBanner == null) {
            return;
        }
        fillBannerContainer(context, viewBanner, nativeAd, null, color);
    }

    /**
     * Wraps the ad view in a LinearLayout inside a ScrollView and puts that in the banner
     * container, or hides the container when there is no ad or ads may not be shown. Any exception
     * is printed and swallowed, so the container can be left half-filled.
     */
    public static void fillBannerContainer(Context context, ViewGroup viewBanner, View nativeAd,
                                           View.OnClickListener onClickExit, int color) {
        try {
            if (nativeAd == null || !canShowAds(context)) {
                viewBanner.setVisibility(View.GONE);
                return;
            }
            // A view can have only one parent, so addView below would throw if the ad were still
            // attached elsewhere. Its old parent is emptied first, and nothing is done when the ad
            // is already a direct child of this container.
            if (nativeAd.getParent() != null) {
                if (nativeAd.getParent() == viewBanner) {
                    return;
                } else {
                    ((ViewGroup) nativeAd.getParent()).removeAllViews();
                }
            }
            viewBanner.setVisibility(View.VISIBLE);
            viewBanner.removeAllViews();
            ScrollView scrollView = new ScrollView(viewBanner.getContext());
            LinearLayout layout = new LinearLayout(viewBanner.getContext());
            layout.addView(nativeAd);
            scrollView.addView(layout);

            int bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.adaptive_banner_paddingbottom);
            layout.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.adaptive_banner_paddingtop),
                    0, bottomHeight);

            if (color != -1) {
                layout.setBackgroundColor(color);
            } else {
                layout.setBackgroundResource(diary.journal.daily.mood.diarywithlock.R.color.bg_native_ads);
            }

            viewBanner.addView(scrollView);
            if (color != -1) {
                viewBanner.setBackgroundColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the container with one empty view of the native-banner height, which reserves the
     * space before an ad is available. The nativeAd argument is not read.
     */
    public static void showBannerPlaceholder(Context context, ViewGroup viewBanner, View nativeAd, int color) {
        if (viewBanner == null) {
            return;
        }
        viewBanner.removeAllViews();

        View banner = new View(viewBanner.getContext());
        viewBanner.addView(banner);
        // addView gave the view default layout params, so getLayoutParams is non-null here and
        // only its height needs changing.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(R.dimen.item_native_banner_height);
        banner.setLayoutParams(params);

        if (color != -1) {
            banner.setBackgroundColor(color);
        }
    }

    /**
     * Null means not yet computed. Once set, each result is kept in a static field for the rest of
     * the process.
     */
    private static Boolean blockedTimeZoneCache, blockedLocaleCache;

    /**
     * Debug builds always allow ads. Otherwise a blocked time zone or locale wins over
     * AppConfig.adsEnabled, and an exception from the time-zone check is treated as not blocked.
     */
    public static boolean canShowAds(Context context) {
        if (context == null) {
            return false;
        }
        if (AppConfig.DEBUG) {
            return true;
        }
        try {
            if (isBlockedTimeZone(context)) {
                return false;
            }
        } catch (Exception e) {}
        if (isBlockedLocale(context)) {
            return false;
        }
        return AppConfig.adsEnabled;
    }

    /**
     * Inflates with no parent and registers headline, body, icon and call-to-action views with the
     * NativeAdView, so bindNativeAd can later reach them through its getters. The background
     * colour is applied only when the context is a BaseActivity.
     */
    private static NativeAdView inflateNativeAdView(Context context, int layoutId, int color,
                                                    int accentColor, boolean useAvatar, boolean useCallToAction) {
        NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(context).inflate(layoutId, null);
        if (color != -1 && context instanceof BaseActivity) {

            final ViewGroup contentView = nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.md_ad_content);
            if (contentView != null) {
                contentView.setBackgroundColor(color);
            }
        }

        nativeAdView.setHeadlineView(nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_tv_ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_tv_ad_body));

        if (useAvatar) {
            nativeAdView.setIconView(nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_iv_avatar));
        } else if (nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_iv_avatar) != null) {
            nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_iv_avatar).setVisibility(View.GONE);
        }

        TextView viewCallToAction = nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_tv_ad_call_to_action);
        if (viewCallToAction != null) {
            // The tint and label filter use SRC_IN, so the accent colour replaces the drawable's
            // colour while keeping its shape.
            if (accentColor != -1) viewCallToAction.setBackgroundTintList(ColorStateList.valueOf(accentColor));
            nativeAdView.setCallToActionView(viewCallToAction);
            viewCallToAction.setVisibility(useCallToAction ? View.VISIBLE : View.GONE);
        }

        TextView viewAd = nativeAdView.findViewById(diary.journal.daily.mood.diarywithlock.R.id.mp_tv_ad_label);
        if (viewAd != null && accentColor != -1) {
            viewAd.setTextColor(accentColor);
            if (viewAd.getBackground() != null) {
                viewAd.getBackground().setColorFilter(
                        new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
            }
        }

        return nativeAdView;
    }

    /**
     * Converts the screen width to dp and caps the height in dp from a dimension resource. For
     * example, 1080 px at density 3 gives a width of 360 dp, and a 150 px dimension gives 50 dp,
     * so the request is 360 by 49 dp.
     */
    private static AdSize getAdaptiveBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        final float AD_HEIGHT = activity.getResources().getDimension(diary.journal.daily.mood.diarywithlock.R.dimen.ads_empty_height);
        final int maxHeight = (int) (AD_HEIGHT / density);

        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight - 1);
    }

    public static AdView createBannerAd(Activity activity, String unitId, AdListener adListener) {
        return createCollapsibleBannerAd(activity, unitId, false, adListener);
    }

    /**
     * In debug builds the passed unit ID is replaced by a fixed one for each mode. The view starts
     * GONE and the load starts at once; any visibility change is left to the listener.
     */
    public static AdView createCollapsibleBannerAd(Activity activity, String unitId, boolean collapsible, AdListener adListener) {

        if (AppConfig.DEBUG) {
            if (collapsible)
                unitId = "ca-app-pub-3940256099942544/2014213617";
            else
                unitId = "ca-app-pub-3940256099942544/6300978111";
        }

        AdView adView = new AdView(activity);
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setAdSize(getAdaptiveBannerSize(activity));
        adView.setAdUnitId(unitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);

        AdRequest.Builder builder;

        if (collapsible) {
            Bundle extras = new Bundle();
            // Passed to the AdMob adapter as network extras, this asks for a banner that
            // collapses, anchored at the bottom.
            extras.putString("collapsible", "bottom");

            builder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new AdRequest.Builder();
        }

        adView.loadAd(builder.build());
        return adView;
    }

    public static AdView createRectangleAd(Context context, String unitId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        // Returns null whenever ads are off or blocked. Callers must handle a null view.
        if (!AppConfig.adsEnabled || !canShowAds(context)) {
            return null;
        }
        if (AppConfig.DEBUG) unitId = "ca-app-pub-3940256099942544/6300978111";

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);

        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());

        return adView;
    }

    /**
     * Uses the application context rather than the activity, so the view does not hold the
     * activity. The listener is attached after loadAd is called.
     */
    public static AdView createDefaultRectangleAd(Context context, AdListener adListener) {
        String unitId = AppConfig.DEBUG?"ca-app-pub-3940256099942544/6300978111":"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AdView adView = new AdView(context.getApplicationContext());
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        adView.setVisibility(View.GONE);

        AdRequest.Builder builder = new AdRequest.Builder();

        adView.loadAd(builder.build());
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        return adView;
    }

    /**
     * Blocked when the raw offset (daylight saving ignored) formats to one of two fixed strings,
     * or when the zone's text contains either of two city names. For example, 12,600,000 ms gives
     * hours 3 and minutes 210 - 180 = 30, which formats to "+3:30". A zero offset formats to
     * "0:00" with no plus sign.
     */
    public static boolean isBlockedTimeZone(Context context) {
        if (blockedTimeZoneCache != null) return blockedTimeZoneCache;
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneString = timeZone.toString();

        /** offset check **/
        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getRawOffset());
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeZone.getRawOffset())
                - TimeUnit.HOURS.toMinutes(hours);

        String offset;
        if (hours > 0) offset = String.format("+%d:%02d", hours, minutes);
        else offset = String.format("%d:%02d", hours, minutes);

        boolean result = offset.equals("+3:30") || offset.equals("+2:00");

        if (!result) {
            /** string check **/
            if (timeZoneString != null) {
                String check = timeZoneString.toLowerCase();
                result = check.contains("tehran") || check.contains("damascus");
            }
        }

        // Cached even when false, so later changes to the default time zone are not seen.
        blockedTimeZoneCache = new Boolean(result);
        return result;
    }

    /**
     * Reads the first system locale, through getLocales from API 24 and the older field below
     * that. It checks the language tag against fixed prefixes, then the country code for two
     * substrings. An exception in the tag check leaves the result false but still allows the
     * country check when the locale was read.
     */
    public static boolean isBlockedLocale(Context context) {
        if (blockedLocaleCache != null) return blockedLocaleCache;
        boolean result = false;
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }

            String check = locale.toLanguageTag().toLowerCase();
            result = check.startsWith("fa_ir")
                    || check.startsWith("fa-ir")
                    || check.startsWith("ar_sy")
                    || check.startsWith("ar-sy");
        } catch (Exception e) {
        }

        if (!result && locale != null && locale.getCountry() != null) {
            result = locale.getCountry().toLowerCase().contains("ir")
                    || locale.getCountry().toLowerCase().contains("sy");
        }

        blockedLocaleCache = new Boolean(result);
        return result;
    }

    /**
     * The views must already be registered by inflateNativeAdView. Each getter that is null is
     * skipped. When the ad has no icon, the first of its images is used instead. setNativeAd is
     * called last, after the content is in place.
     */
    private static void bindNativeAd(NativeAdView nativeAdView, NativeAd nativeAd) {
        if (nativeAdView.getHeadlineView() != null) {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (nativeAdView.getBodyView() != null) {
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAdView.getCallToActionView() != null) {
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images != null && images.size() > 0) {
                if (nativeAdView.getIconView() != null) {
                    ((ImageView) nativeAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
                }
            }
        } else if (nativeAdView.getIconView() != null) {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
        }
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Returns null when the context is null, ads are disallowed or the ad is missing. Otherwise
     * nativeBanner must be non-null, because it is used without a check. It is emptied and given
     * the new view before binding, and the colour argument only reaches inflateNativeAdView.
     */
    public static NativeAdView createNativeAdView(Context context, NativeAd nativeAd,
                                                  int layoutId, ViewGroup nativeBanner, int color,
                                                  boolean useAvatar, boolean useCallToAction, int containerColor, int accentColor) {
        if (context == null) {
            return null;
        }
        if (!AppConfig.adsEnabled || !canShowAds(context)) {
            return null;
        }
        if (nativeAd == null) {
            return null;
        }

        NativeAdView nativeAdView = inflateNativeAdView(context, layoutId, color, accentColor, useAvatar, useCallToAction);
        if (nativeBanner.getVisibility() != View.VISIBLE) {
            nativeBanner.setVisibility(View.VISIBLE);
        }
        nativeBanner.removeAllViews();
        nativeBanner.addView(nativeAdView);
        if (containerColor != -1) {
            nativeBanner.setBackgroundColor(containerColor);
        }
        bindNativeAd(nativeAdView, nativeAd);

        return nativeAdView;
    }
}
