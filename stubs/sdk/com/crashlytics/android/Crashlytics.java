package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-reporting kit: accepts the configuration and the custom
 * keys and reports nothing.
 */
public class Crashlytics extends Kit {

    public static void setString(String key, String value) {
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
