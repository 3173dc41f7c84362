package ch.zalridex.android.oauth;

/**
 * Receives the outcome of an authentication request.
 */
public interface AuthCallback {

    /**
     * @param resultCode to obtain information about the processing
     */
    void onResult(ResultCode resultCode);
}
