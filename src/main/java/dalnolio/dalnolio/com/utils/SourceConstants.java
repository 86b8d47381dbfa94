package dalnolio.dalnolio.com.utils;

/**
 * Constants required for sources of application
 */
public final class SourceConstants {
    /**
     * Defines appName of the App
     */
    public static String appName = "app";
    /**
     * Defines PlatformName of the app
     */
    public static String platformName = "android";
    /**
     * Defines the campaign of the visit, empty until one is known
     */
    public static String utmCampaign = "";

}
