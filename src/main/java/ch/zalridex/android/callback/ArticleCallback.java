/*
 * Contract for receiving a loaded UserProfile; ConfigManager passes null to it when loading fails.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.model3.UserProfile;

public interface ArticleCallback {
    void onProfileLoaded(UserProfile config);
}
