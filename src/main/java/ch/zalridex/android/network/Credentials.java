/*
 * Holds keys and backend strings read from a native library, and picks the test or production
 * variant of each through ApiEnvironment.isTesting(). It also exposes a fixed header name and
 * value that are read once, when the class loads.
 */
package ch.zalridex.android.network;

public class Credentials {

    // The signed-in user's name, and the user's access token (sent as the query parameter u)
    public static String backendUrl;
    public static String backendOverride = null;

    static {
        // The library has to load before any native method runs. This block sits above the
        // headerValue and headerName initializers, and static initializers run in textual order,
        // so it runs first.
        System.loadLibrary("devcreep");
    }

    public static native String getGBackend();

    private static native String intercomKeyProduction();
    private static native String intercomIdProduction();
    private static native String intercomKeyDev();
    private static native String intercomIdDev();
    private static native String merchantIdProduction();
    private static native String merchantIdDev();


    public static class IntercomCredentials {
        public static String getIntercomKey() {
            // Each call goes back into native code. When the environment is 0, the Dev variants
            // are returned.
            return ApiEnvironment.isTesting() ? intercomKeyDev() : intercomKeyProduction();
        }

        public static String getIntercomId() {
            return ApiEnvironment.isTesting() ? intercomIdDev() : intercomIdProduction();
        }
    }

    public static String getMerchantId() {
        return ApiEnvironment.isTesting() ? merchantIdDev() : merchantIdProduction();
    }

    public static native String getCreepValue();
    public static native String getFieldName();
    /**
     * Both are read once during class initialization, after the library has loaded.
     * HeaderInterceptor sends them on every request.
     */
    public static final  String headerValue = getCreepValue();
    public static final  String headerName = getFieldName();

}
