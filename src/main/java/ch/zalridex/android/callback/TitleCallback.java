/*
 * Passes a title string to the listener.
 */
package ch.zalridex.android.callback;

public interface TitleCallback {
    void onTitle(String title);
}
