/*
 * Checks localToolsAvailable: with the first flag false nothing helps, while with it true either a
 * default server host or the third flag is enough, and a null host needs that flag.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClientAccessTest {
    @Test
    void toolsNeedAWorldAndTheBridgeOrTheDefaultServer() {
        assertFalse(ClientAccess.localToolsAvailable(false, "mc.skyhold.example", true));
        assertFalse(ClientAccess.localToolsAvailable(true, null, false));
        assertTrue(ClientAccess.localToolsAvailable(true, "play.cloudrealm.example", false));
        assertTrue(ClientAccess.localToolsAvailable(true, null, true));
    }
}
