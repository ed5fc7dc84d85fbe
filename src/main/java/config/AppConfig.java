package config;

/**
 * Build-wide switches. DEBUG selects the test ad unit ids and skips the ad region check;
 * adsEnabled is the ad latch AdUtils reads.
 */
public class AppConfig {
    public static boolean DEBUG = false;
    public static boolean adsEnabled = true;
}
