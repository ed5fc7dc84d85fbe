/*
 * Helpers for locale handling: building a locale from the saved language preference, applying a
 * locale to a context or to the app's resources, and ordering the parts of a name by the default
 * locale's language. They also read the app version, the SIM country and the system locale.
 * parseLocale maps a stored code from supportedLanguages to a Locale, and getLanguageTag turns
 * that back into a short tag, collapsing Chinese into a Traditional or Simplified form. The
 * language lists decide which order joinNameParts uses.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    /**
     * Codes the language preference may hold. Index 0 is "default", which parseLocale treats as no
     * explicit choice.
     */
    public static final List<String> supportedLanguages = Arrays.asList(
            "default", "de", "es", "id", "en", "fil", "fr", "it", "ms", "pt", "ru", "tr", "ar", "fa", "hi", "te", "th", "ko", "zh_tw", "zh_cn", "ja"
    );
    /**
     * Languages that joinNameParts orders first, middle, last.
     */
    public static final List<String> sourceLanguages = Arrays.asList("en_GB", "hi", "es", "fr", "ar", "ru", "pt", "id", "in", "de", "it", "ms", "tr", "fa", "th", "vi");
    /**
     * Languages that joinNameParts orders middle, first, last, with a comma after the first part
     * when the separator is blank.
     */
    public static final List<String> regionalLocales = Arrays.asList("en_US", "bn", "fil", "te");
    /**
     * Languages that joinNameParts orders last, middle, first.
     */
    public static final List<String> cjkLanguages = Arrays.asList("zh", "ko", "ja");

    /**
     * Also sets the JVM default locale as a side effect. It returns a new context built from a
     * copied configuration that carries the locale, so the passed context's own configuration
     * object is not modified.
     */
    public static Context applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static Context wrapContextLocale(Context context, Locale locale) {
        return applyLocale(context, locale);
    }

    /**
     * Picks an order for up to three name parts from the default locale's language and joins them
     * with the separator. When exactly one part is null, the other two are joined. Where a blank
     * separator falls between two parts that are normally apart, a comma is added. For example,
     * first "Ann", no middle, last "Lee" and separator " " gives "Ann, Lee".
     */
    public static String joinNameParts(String first, String middle, String last, String separator, String format) {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (lang.equals("en")) {
            // Only for English is the country checked. en_US orders middle, first, last, while
            // other English regions fall through to first, middle, last.
            String langCode = lang + "_" + locale.getCountry();
            if (langCode.equals("en_US")) {
                if (middle == null || first == null || last == null) {
                    if (middle == null && first != null && last != null) {
                        return first + (separator.trim().isEmpty() ? "," + separator : "" + separator) + last;
                    } else if (middle != null && first == null && last != null) {
                        return middle + separator + last;
                    } else {
                        return middle + separator + first;
                    }
                } else return middle + separator + first + (separator.trim().isEmpty()
                        ? "," + separator : "" + separator) + last;
            } else if (langCode.equals("ar") || langCode.equals("fa")) {
                if (first == null || middle == null || last == null) {
                    if (first == null && middle != null && last != null) {
                        return last + separator + middle;
                    } else if (first != null && middle == null && last != null) {
                        return last + (separator.trim().isEmpty() ? "," + separator : "" + separator)
                                + first;
                    } else {
                        return middle + separator + first;
                    }
                } else {
                    return last + separator + middle + separator + first;
                }
            } else if (first == null || middle == null || last == null) {
                if (first == null && middle != null && last != null) {
                    return middle + separator + last;
                } else if (first != null && middle == null && last != null) {
                    return first + (separator.trim().isEmpty() ? "," + separator : "" + separator) + last;
                } else {
                    return first + separator + middle;
                }
            } else {
                return first + separator + middle + separator + last;
            }
        } else if (sourceLanguages.contains(lang)) {
            if (first == null || middle == null || last == null) {
                if (first == null && middle != null && last != null) {
                    return middle + separator + last;
                } else if (first != null && middle == null && last != null) {
                    return first + (separator.trim().isEmpty() ? "," + separator : "" + separator) + last;
                } else {
                    return first + separator + middle;
                }
            } else {
                return first + separator + middle + separator + last;
            }
        } else if (regionalLocales.contains(lang)) {
            if (middle == null || first == null || last == null) {
                if (middle == null && first != null && last != null) {
                    return first + (separator.trim().isEmpty() ? "," + separator : "" + separator) + last;
                } else if (middle != null && first == null && last != null) {
                    return middle + separator + last;
                } else {
                    return middle + separator + first;
                }
            } else {
                return middle + separator + first + (separator.trim().isEmpty() ? "," + separator : "" + separator) + last;
            }
        } else if (cjkLanguages.contains(lang)) {
            if (last == null || middle == null || first == null) {
                if (last == null && middle != null && first != null) {
                    return middle + separator + first;
                } else if (last != null && middle == null && first != null) {
                    return last + (separator.trim().isEmpty() ? "," + separator : "" + separator) + first;
                } else {
                    return last + separator + middle;
                }
            } else {
                return last + separator + middle + separator + first;
            }
        } else {
            // A language in none of the lists gets the caller's fallback string, not a joined
            // name.
            return format;
        }
    }

    public static File getFilesDir2() {
        return MvpMDApp.getInstance().getFilesDir();
    }

    /**
     * Returns the bare language of the saved preference, except for Chinese. A Taiwan or Hong Kong
     * country maps to "zh_tw", and any other country maps to "zh_cn". Comparing against new
     * Locale("zh").getLanguage() matches whatever code Locale normalises Chinese to.
     */
    public static String getLanguageTag() {
        Locale locale = parseLocale(AppPrefs.getLanguage());
        String language = locale.getLanguage();
        if (!new Locale("zh").getLanguage().equalsIgnoreCase(language)) return language;
        String country = locale.getCountry();
        return language + "_" + ("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country) ? "tw" : "cn").toLowerCase();
    }

    /**
     * A null code, a code not in the list, or "default" (index 0, rejected by the > 0 test) falls
     * back to the app's stored locale. The two Chinese codes map to the predefined Traditional and
     * Simplified constants, and any other listed code becomes a language-only Locale.
     */
    public static Locale parseLocale(String localeCode) {
        if (localeCode != null && supportedLanguages.indexOf(localeCode) > 0) {
            for (String supportedLanguage : supportedLanguages) {
                if ("zh_tw".equalsIgnoreCase(localeCode)) return Locale.TRADITIONAL_CHINESE;
                else if ("zh_cn".equalsIgnoreCase(localeCode))
                    return Locale.SIMPLIFIED_CHINESE;
                else if (localeCode.equals(supportedLanguage)) return new Locale(localeCode);
            }
        }
        return MvpMDApp.getInstance().locale;
    }

    /**
     * getLongVersionCode exists only from API 28 (P), so older releases read the int versionCode.
     * Any lookup failure returns 0.
     */
    public static long getVersionCode(Context context) {
        try {
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pinfo.getLongVersionCode() : pinfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the locale into the application resources' configuration and pushes it with
     * updateConfiguration. On API 24 and later it also sets the locale list and replaces both the
     * LocaleList and JVM defaults. Earlier releases only set the single locale field.
     */
    public static void setAppLocale(Context context, Locale locale) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.setLocale(locale);
        else config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            resources.updateConfiguration(config, dm);
            Locale.setDefault(locale);
        } else
            resources.updateConfiguration(config, dm);
    }

    /**
     * Prefers the SIM's ISO country code. A null or empty SIM value falls back to the system
     * locale's country.
     */
    public static String getSimCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) MvpMDApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephonyManager.getSimCountryIso();
        if (simCountry != null && simCountry.length() != 0) {
            return simCountry;
        } else return getSystemLocale().getCountry();
    }

    /**
     * Returns an empty string when the package lookup fails, after printing the stack trace.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static Locale getSystemLocale() {
        // On API 24 and later this is the first entry of the default LocaleList, which
        // setAppLocale replaces. Before that it is the JVM default.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
    }

}
