/*
 * Gives a screen access to its NavigationActivity and lets it set the title and toggle a progress
 * indicator.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.activity.NavigationActivity;

public interface ScreenCallback {
    NavigationActivity getActivity();
    void setTitle(String title);
    void setProgressVisible(boolean visible);
}
