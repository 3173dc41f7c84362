/*
 * Passes a single string to the listener.
 */
package ch.zalridex.android.callback;

public interface TextCallback {
    void onText(String text);
}
