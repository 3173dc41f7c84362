package ch.zalridex.android.device;

import android.content.Context;
import android.provider.Settings;

import ch.zalridex.android.util.AppPreferences;

import java.util.UUID;

public class DeviceIdentifier {

    /**
     * An empty string means no id has been resolved yet.
     */
    private static String cachedId = "";

    public static String getDeviceId(Context context) {
        // The lookup runs only while the cache is empty, so at most once per process after a
        // non-empty result.
        if (cachedId.isEmpty()) {
            // preferable device id solution
            cachedId = Settings.Secure.getString(context.getContentResolver(), "android_id");

            // If the above one didn't work, we fall back on our own solution
            if (cachedId == null || cachedId.isEmpty()) {
                // Check if UUID has already be generated
                String uuid = AppPreferences.getString(context, "device_uuid", "");

                // If the UUID hasn't been generated yet, create a new one
                if (uuid.isEmpty()) {
                    // This is a random 36-character UUID, such as
                    // "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx". It is saved so the same id survives
                    // restarts until the preferences are cleared.
                    uuid = UUID.randomUUID().toString();
                    // ... store UUID in local storage
                    AppPreferences.putString(context, "device_uuid", uuid);
                    cachedId = uuid;
                } else {
                    // ...and load UUID from local storage
                    cachedId = uuid;
                }
            }
        }

        return cachedId;
    }
}
