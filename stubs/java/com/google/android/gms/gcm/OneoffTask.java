// Stand-in for the Google Play services GCM network manager (not served to this build; used by the
// job queue's GCM scheduler below API 21): a task to run once within a time window.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    final long windowStart;
    final long windowEnd;
    final int requiredNetwork;
    final boolean persisted;

    private OneoffTask(Builder builder) {
        super(builder.tag, builder.service, builder.extras);
        windowStart = builder.windowStart;
        windowEnd = builder.windowEnd;
        requiredNetwork = builder.requiredNetwork;
        persisted = builder.persisted;
    }

    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private Bundle extras;
        private long windowStart;
        private long windowEnd;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean persisted;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        /**
         * Unlike Google Play services, where building throws IllegalArgumentException if the
         * service, a valid tag or the execution window is missing, this stub builds the task
         * without any check, and an unset window stays 0 to 0.
         */
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
