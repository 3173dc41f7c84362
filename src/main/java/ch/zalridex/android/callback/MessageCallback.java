/*
 * Carries a text message to show and a separate call to dismiss it.
 */
package ch.zalridex.android.callback;

public interface MessageCallback {
    void onMessage(String message);
    void onDismiss();
}
