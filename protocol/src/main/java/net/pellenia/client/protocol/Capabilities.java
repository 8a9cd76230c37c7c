/*
 * Holds the bridge's version and feature bits and encodes them as eight bytes, version then
 * features. supportsMenu tests bit 0 only, so features 1 or 3 allow the menu while 0 or 2 do not.
 */
package net.pellenia.client.protocol;

import java.nio.ByteBuffer;

/**
 * What the server's bridge offers: version is its wire protocol version, features a bitset whose
 * bit 0 means the menu bridge is available. On the wire both are big-endian ints, version first.
 */
public record Capabilities(int version, int features) {
    private static final int MENU = 1;

    public byte[] encode() {
        return ByteBuffer.allocate(8).putInt(version).putInt(features).array();
    }

    public boolean supportsMenu() {
        return (features & MENU) != 0;
    }
}
