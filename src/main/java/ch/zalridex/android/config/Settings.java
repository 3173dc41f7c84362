package ch.zalridex.android.config;

/**
 * App-side switches for the points rows of the profile screen, held in ConfigLoader.settings. The
 * server's configuration does not carry them, so these defaults apply.
 */
public class Settings {
    public boolean showPoints = true;
    public boolean showBuyPoints = true;
    public boolean showBuyPointsAlt = false;
}
