/*
 * Builds analytics hits as plain maps keyed by readable names such as "type" and "category",
 * unlike the Play services SDK, whose builders use measurement-protocol parameter keys.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play services analytics hit builders: build() gives the fields that were set,
 * with the hit's type.
 */
public class HitBuilders {

    private static Map<String, String> hit(String type) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", type);
        return fields;
    }

    public static class EventBuilder {
        private final Map<String, String> fields = hit("event");

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return fields;
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> fields = hit("exception");

        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return fields;
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }
}
