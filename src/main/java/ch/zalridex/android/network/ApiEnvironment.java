package ch.zalridex.android.network;

import ch.zalridex.android.Constants;

/**
 * Defines environments for the API endpoints
 */
public class ApiEnvironment {

    // 0 selects the test servers, 1 the production servers
    private static final int environment = Constants.DEFAULT_VALUE;

    /**
     * Any value other than 1 falls to the test URL. isTesting() is true only for 0, so other
     * values give test URLs with production credentials.
     */
    public static String getWebsiteUrl() {
        switch (environment) {
            case 1: return "https://www.marketplace.example";
            case 0:
            default: return "https://testcurrent.marketplace.example";
        }
    }

    public static boolean isTesting() {
        return environment == 0;
    }

    public static String getServiceUrl() {
        // The system property zalridex.serviceUrl points the app at another server, e.g. a local stand-in
        if (System.getProperty("zalridex.serviceUrl") != null) return System.getProperty("zalridex.serviceUrl");
        switch (environment) {
            case 1: return "https://service.marketplace.example/Service.svc/";
            case 0:
            default:
                return "https://testsvc.marketplace.example/Service.svc/";
        }
    }

}
