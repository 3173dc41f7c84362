/*
 * Reports that the checkable item at a position was switched on or off.
 */
package ch.zalridex.android.callback;

public interface ToggleCallback {
    void onToggle(int position, boolean isChecked);
}
