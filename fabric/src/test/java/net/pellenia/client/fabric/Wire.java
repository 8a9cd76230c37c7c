/*
 * Appends values to a byte buffer in call order; each method returns this, so a payload reads as
 * one chain such as new Wire().i(1, 1).hex(). Numbers are big-endian as ByteBuffer writes them, b
 * and bool take one byte each, and hex gives the whole buffer as lowercase hex with no separators.
 */
package net.pellenia.client.fabric;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.UUID;

/** Builds a payload body in the wire order a codec reads, as hex for the console's payload command. */
final class Wire {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Wire i(int... values) {
        for (int value : values) bytes.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    Wire l(long... values) {
        for (long value : values) bytes.writeBytes(ByteBuffer.allocate(8).putLong(value).array());
        return this;
    }

    Wire f(float... values) {
        for (float value : values) bytes.writeBytes(ByteBuffer.allocate(4).putFloat(value).array());
        return this;
    }

    Wire b(int... values) {
        // write keeps only the low eight bits, so b(256) writes 0.
        for (int value : values) bytes.write(value);
        return this;
    }

    Wire bool(boolean... values) {
        for (boolean value : values) bytes.write(value ? 1 : 0);
        return this;
    }

    /** A string as FriendlyByteBuf writes it: its UTF-8 length as a VarInt, then the bytes. */
    Wire s(String... values) {
        for (String value : values) {
            byte[] utf = value.getBytes(StandardCharsets.UTF_8);
            int length = utf.length;
            // VarInt: seven bits per byte, low group first, high bit set while more follow; a
            // length of 300 writes 0xAC then 0x02.
            while ((length & ~0x7F) != 0) {
                bytes.write((length & 0x7F) | 0x80);
                length >>>= 7;
            }
            bytes.write(length);
            bytes.writeBytes(utf);
        }
        return this;
    }

    Wire uuid(UUID value) {
        // Two longs, most significant half first.
        return l(value.getMostSignificantBits(), value.getLeastSignificantBits());
    }

    String hex() {
        return HexFormat.of().formatHex(bytes.toByteArray());
    }
}
