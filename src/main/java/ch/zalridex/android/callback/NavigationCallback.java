/*
 * Four argument-free calls for moving to the first, previous, next or last entry.
 */
package ch.zalridex.android.callback;

public interface NavigationCallback {
    void onFirst();
    void onPrevious();
    void onNext();
    void onLast();
}
