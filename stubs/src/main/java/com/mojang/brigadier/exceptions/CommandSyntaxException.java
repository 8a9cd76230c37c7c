// Stand-in for Brigadier's CommandSyntaxException (not the real Brigadier): a malformed or unknown command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds this from an exception type and message, not a plain string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
