// Stand-in for Brigadier's ArgumentType (not the real Brigadier): parses one word of a command.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes one word, not Brigadier's StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
