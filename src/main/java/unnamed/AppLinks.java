/*
 * Mutable statics that the screens read whenever they open a link. Because they are not final, a
 * value written at run time from the more-apps list is what every later reader sees.
 */
package unnamed;

/**
 * Links of this app. The stored more-apps list's "ac_link" and "privacy_link" replace the first
 * two.
 */
public class AppLinks
{
    public static String accountLink = "http://moreapps.example/account";
    public static String privacyLink = "http://moreapps.example/privacy";
    public static String storeLink = "market://details?id=solnodor.magnifyingglass.flashlight";
    public static String shareTitle = "Magnifying Glass";
    /**
     * Key of this app's list on the more-apps server.
     */
    public static String splashKey = "magnifyingglass";
}
