package l3;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for com.google.android.datatransport.runtime.TransportContext:
 * the backend (a), extras (b) and priority (c) events are sent with.
 */
public final class i_2 {
    public final String a;
    public final byte[] b;
    public final Priority c;

    public i_2(String backendName, byte[] extras, Priority priority) {
        this.a = backendName;
        this.b = extras;
        this.c = priority;
    }

    /** builder() */
    public static Builder a() {
        Builder builder = new Builder();
        builder.d = Priority.DEFAULT;
        return builder;
    }

    public static final class Builder {
        public String backendName;
        public byte[] c;
        public Priority d;

        /** setBackendName */
        public Builder G(String name) {
            if (name == null) {
                throw new NullPointerException("Null backendName");
            }
            this.backendName = name;
            return this;
        }

        /** build */
        public i_2 g() {
            // Builds even when no backend name was set, unlike the library's build, which then
            // throws IllegalStateException for the missing required property.
            return new i_2(backendName, c, d);
        }
    }
}
