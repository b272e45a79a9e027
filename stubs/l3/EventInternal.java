package l3;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.google.android.datatransport.runtime.EventInternal: an
 * event with its metadata; c() gives a builder that copies it.
 */
public final class EventInternal {
    public final String transportName;
    public final Map<String, String> metadata;

    public EventInternal(String transportName, Map<String, String> metadata) {
        this.transportName = transportName;
        this.metadata = metadata;
    }

    /** toBuilder */
    public Builder c() {
        Builder builder = new Builder();
        builder.transportName = transportName;
        builder.metadata.putAll(metadata);
        return builder;
    }

    public static final class Builder {
        public String transportName;
        public final Map<String, String> metadata = new HashMap<>();

        /** addMetadata */
        public Builder c(String key, String value) {
            metadata.put(key, value);
            return this;
        }

        /** build */
        public EventInternal f() {
            // Builds without checking that a transport name was set, unlike the library's build,
            // which throws IllegalStateException when a required property is missing.
            return new EventInternal(transportName, new HashMap<>(metadata));
        }
    }
}
