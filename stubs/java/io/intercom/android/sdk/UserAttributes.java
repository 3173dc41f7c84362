// Stand-in for the Intercom SDK (not served to this build): attributes of the user registered with
// Intercom.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {

    private final Map<String, Object> attributes;

    private UserAttributes(Builder builder) {
        attributes = new HashMap<>(builder.attributes);
    }

    public static class Builder {

        private final Map<String, Object> attributes = new HashMap<>();
        private final Map<String, Object> customAttributes = new HashMap<>();

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        /**
         * Every entry is kept whatever its value type, whereas Intercom's builder drops values of
         * types it cannot send.
         */
        public Builder withCustomAttributes(Map<String, ?> custom) {
            if (custom != null) {
                customAttributes.putAll(custom);
            }
            return this;
        }

        public UserAttributes build() {
            attributes.put("custom_attributes", customAttributes);
            return new UserAttributes(this);
        }
    }
}
