/*
 * The builders return fixed one-entry maps, unlike the library's, which carry the parameters set
 * on them.
 */
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the analytics service's hit builders.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return Collections.singletonMap("hitType", "screenview");
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return Collections.singletonMap("hitType", "appview");
        }
    }
}
