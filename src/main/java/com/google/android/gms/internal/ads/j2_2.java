/*
 * Holds a four-value result and parses values out of flat JSON text without a JSON library. Both
 * readers first find a key with valueStart and then read the value that follows it. i reads a run
 * of digits and minus signs, and j reads a quoted string with its escapes resolved.
 */
package com.google.android.gms.internal.ads;

/**
 * Four values (a, b ints; c, d objects). As the PC's answer to a send-to-PC session handshake:
 * a, b = the revisions or protocol versions the PC needs and supports, c = the
 * HandshakeAnswer$Result, d = the session id. Also the small JSON readers the send-to-PC client
 * uses on the PC's flat replies.
 */
public final class j2_2 {
    public int a;
    public int b;
    public Object c;
    public Object d;

    public j2_2() {
    }

    /**
     * The argument order differs from the field order: required goes to a and supported goes to b.
     */
    public j2_2(Object result, String sessionId, int required, int supported) {
        this.c = result;
        this.d = sessionId;
        this.a = required;
        this.b = supported;
    }

    /** Index just past the colon that follows "key", or -1 when the key is absent. */
    private static int valueStart(String json, String key) {
        if (json == null) {
            return -1;
        }
        int idx = json.indexOf("\"" + key + "\"");
        if (idx < 0) {
            return -1;
        }
        // The colon search starts just past the key's closing quote, which is the key length plus
        // the two quotes. The whitespace skip means a value written after spaces still resolves to
        // its first character. The result can equal json.length() when nothing follows the colon.
        int colon = json.indexOf(':', idx + key.length() + 2);
        if (colon < 0) {
            return -1;
        }
        int start = colon + 1;
        while (start < json.length() && Character.isWhitespace(json.charAt(start))) {
            start++;
        }
        return start;
    }

    /** The number under key; 0 when the key is absent or holds no number. */
    public static long i(String json, String key) {
        int start = valueStart(json, key);
        if (start < 0) {
            return 0L;
        }
        int end = start;
        // Only digits and '-' are taken. So 12.5 yields 12, while true or a quoted number yields
        // 0. A run such as 1-2, or a value beyond the long range, is caught below and also returns
        // 0.
        while (end < json.length() && (Character.isDigit(json.charAt(end)) || json.charAt(end) == '-')) {
            end++;
        }
        if (end == start) {
            return 0L;
        }
        try {
            return Long.parseLong(json.substring(start, end));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The string under key, unescaped; null when the key is absent or not a string. */
    public static String j(String json, String key) {
        int start = valueStart(json, key);
        if (start < 0 || start >= json.length() || json.charAt(start) != '"') {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int p = start + 1; p < json.length(); p++) {
            char c = json.charAt(p);
            if (c == '"') {
                return out.toString();
            }
            // A backslash as the very last character falls to the else branch and is kept as text.
            // The missing closing quote then makes the method return null.
            if (c == '\\' && p + 1 < json.length()) {
                char e = json.charAt(++p);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        if (p + 4 < json.length()) {
                            out.append((char) Integer.parseInt(json.substring(p + 1, p + 5), 16));
                            p += 4;
                        }
                        break;
                    // Any other escaped character is kept as itself, so an escaped quote or
                    // backslash becomes a plain quote or backslash.
                    default: out.append(e); break;
                }
            } else {
                out.append(c);
            }
        }
        // Reached only when the string is never closed.
        return null;
    }
}
