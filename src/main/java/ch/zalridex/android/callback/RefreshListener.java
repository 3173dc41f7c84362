/*
 * Marks the start and the end of a refresh.
 */
package ch.zalridex.android.callback;

public interface RefreshListener {
    void onRefreshStart();
    void onRefreshEnd();
}
