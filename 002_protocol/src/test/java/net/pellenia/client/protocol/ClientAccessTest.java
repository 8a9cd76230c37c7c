package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClientAccessTest {
    @Test
    void toolsNeedAWorldAndTheBridgeOrTheDefaultServer() {
        assertFalse(ClientAccess.localToolsAvailable(false, "mc.skyhold.example", true));
        assertFalse(ClientAccess.localToolsAvailable(true, null, false));
        assertFalse(ClientAccess.localToolsAvailable(true, "other.example", false));
        assertTrue(ClientAccess.localToolsAvailable(true, "Play.Cloudrealm.Example:25565", false));
        assertTrue(ClientAccess.localToolsAvailable(true, null, true));
    }
}
