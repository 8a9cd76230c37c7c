/*
 * Walks one ClientSession through receive, reset and a later withdrawal, checking that the menu
 * flag follows the latest message and ignores the time argument.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClientSessionTest {
    @Test
    void menuAvailableFromCapabilitiesUntilResetOrWithdrawn() {
        var session = new ClientSession();
        assertFalse(session.menuAvailable(0));
        session.receive(new Capabilities(1, 1), 0);
        assertTrue(session.menuAvailable(Long.MAX_VALUE));
        session.reset();
        assertFalse(session.menuAvailable(1));
        session.receive(new Capabilities(1, 1), 2);
        // A later message without menu support overrides the earlier one that had it.
        session.receive(new Capabilities(1, 0), 3);
        assertFalse(session.menuAvailable(4));
    }
}
