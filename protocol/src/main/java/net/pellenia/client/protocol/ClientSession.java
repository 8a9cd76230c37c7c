/*
 * Tracks whether the bridge menu may be used on this connection; receive overwrites the flag from
 * each capabilities message and reset clears it.
 */
package net.pellenia.client.protocol;

/**
 * The bridge state of the current connection: available from capabilities with menu support until
 * reset or until capabilities without it arrive. There is no expiry, so the times are unused.
 */
public final class ClientSession {
    /**
     * Volatile, so a flag written by receive or reset is seen by a later menuAvailable call on
     * another thread without locking.
     */
    private volatile boolean menu;

    public void receive(Capabilities capabilities, long now) {
        menu = capabilities.supportsMenu();
    }

    public boolean menuAvailable(long now) {
        return menu;
    }

    public void reset() {
        menu = false;
    }
}
