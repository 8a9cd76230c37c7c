/*
 * Checks that Capabilities encodes to eight bytes that read back through ByteBuffer as its two
 * ints in order, and that supportsMenu is true for a second int of 0x80000001 but false for
 * 0x80000000.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class CapabilitiesTest {
    @Test
    void encodeIsWhatThePayloadReadsBack() {
        byte[] bytes = new Capabilities(3, 0x80000001).encode();
        assertEquals(8, bytes.length);
        var buffer = ByteBuffer.wrap(bytes);
        assertEquals(new Capabilities(3, 0x80000001), new Capabilities(buffer.getInt(), buffer.getInt()));
        assertTrue(new Capabilities(3, 0x80000001).supportsMenu());
        assertFalse(new Capabilities(3, 0x80000000).supportsMenu());
    }
}
