/*
 * Pair of position-indexed notifications, one for a decrement and one for an increment.
 */
package ch.zalridex.android.callback;

public interface CountCallback {
    void onDecrement(int position);
    void onIncrement(int position);
}
