/*
 * Null starting values for the ad and news source settings.
 */
package unnamed;

public final class Defaults {
    public static final String DEFAULT_AD_SOURCE = null;
    public static final String DEFAULT_NEWS_SOURCE = null;
}
