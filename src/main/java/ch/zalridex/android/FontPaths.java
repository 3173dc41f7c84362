/*
 * Supplies the asset paths for the light and medium typefaces that ZalridexApp registers at
 * startup.
 */
package ch.zalridex.android;

public class FontPaths {
    public static String getLightFontPath() {
        // The switch is on the constant 1, so it always selects case 1 and returns the helv_light
        // asset path.
        switch(1) {
            case 0:
                return "fonts/test_1.ttf";
            case 1:
                return "fonts/helv_light.ttf";
            default:
                return "fonts/helv_light.ttf";
        }
    }

    public static String getMediumFontPath() {
        // As above, the constant 1 always selects the helv_medium path.
        switch(1) {
            case 0:
                return "fonts/test_1.ttf";
            case 1:
                return "fonts/helv_medium.ttf";
            default:
                return "fonts/helv_medium.ttf";
        }
    }
}
