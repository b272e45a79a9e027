/*
 * Encodes bytes as standard Base64 text with '=' padding, turning each group of three input bytes
 * into four output characters.
 */
package transfer;

public abstract class Base64Encoder {

    public static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] bytes) {
        // The capacity is the exact output length, because every started group of three bytes
        // yields four characters. For example, 4 bytes give ((4+2)/3)*4 = 8.
        StringBuilder out = new StringBuilder(((bytes.length + 2) / 3) * 4);

        for (int i = 0; i < bytes.length; i += 3) {
            int remaining = bytes.length - i;
            int chunk = (bytes[i] & 0xFF) << 16;
            if (remaining > 1) {
                chunk |= (bytes[i + 1] & 0xFF) << 8;
            }
            if (remaining > 2) {
                chunk |= (bytes[i + 2] & 0xFF);
            }
            int value = chunk >>> 18 & 0x3f;
            out.append(ALPHABET[value]);
            out.append(ALPHABET[(chunk >>> 12) & 0x3f]);
            // A missing second byte pads the last two characters, and a missing third byte pads
            // only the last one.
            out.append(remaining > 1 ? ALPHABET[(chunk >>> 6) & 0x3f] : '=');
            out.append(remaining > 2 ? ALPHABET[chunk & 0x3f] : '=');
        }

        return out.toString();
    }
}
