/*
 * Holds five immutable request values set once by the constructor. It also offers a static helper
 * that turns a Java string into a quoted JSON string literal for hand-built JSON text.
 */
package com.google.android.gms.internal.ads;

/**
 * A send-to-PC session request: a = render revision, b = full licence, c = device name,
 * d = the ArrayList of TransferItem, e = the UnlockToken or null. Also quotes strings for the
 * JSON bodies the client writes.
 */
public final class n11 {
    public final int a;
    public final boolean b;
    public final Object c;
    public final Object d;
    public final Object e;

    public n11(int renderRevision, boolean licenseFull, String deviceName, Object items, Object unlock) {
        this.a = renderRevision;
        this.b = licenseFull;
        this.c = deviceName;
        this.d = items;
        this.e = unlock;
    }

    /** value as a JSON string literal; null becomes the JSON null. */
    public static String a(String value) {
        if (value == null) {
            return "null";
        }
        // Reserves room for the text plus its two surrounding quotes; escapes may grow the builder
        // further.
        StringBuilder out = new StringBuilder(value.length() + 2);
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    // Remaining control characters become a four-digit lower-case hex escape, so
                    // character 0x1b becomes backslash-u001b. Everything from space upward,
                    // including non-ASCII text, is copied unchanged.
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }
        out.append('"');
        return out.toString();
    }
}
