/*
 * Standard Base64 encoding of raw bytes, with padding and no line breaks.
 */
package app.codec;

import java.util.Base64;

public final class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
