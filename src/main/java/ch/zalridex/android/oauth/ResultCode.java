package ch.zalridex.android.oauth;

/**
 * Outcome of an AuthFragment request, passed to AuthCallback.onResult.
 */
public enum ResultCode {
    SUCCESS,
    FAILURE,
    INVALID_CODE,
    NO_CALLBACK,
    APP_NOT_FOUND;

    public static boolean checkFlag;
}
