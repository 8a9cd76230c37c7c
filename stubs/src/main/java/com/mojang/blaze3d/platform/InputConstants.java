// Stand-in for Blaze3D's InputConstants (not the real Minecraft): GLFW key codes and key names.
package com.mojang.blaze3d.platform;

import java.util.Map;

public final class InputConstants {
    public static final int KEY_1 = 49;
    public static final int KEY_9 = 57;
    public static final int KEY_L = 76;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;

    /**
     * Only these named keys resolve; other names give -1, and other codes give KEY_ plus the
     * number.
     */
    private static final Map<String, Integer> NAMED = Map.ofEntries(Map.entry("SPACE", 32),
            Map.entry("ESCAPE", 256), Map.entry("ENTER", 257), Map.entry("TAB", 258), Map.entry("BACKSPACE", 259),
            Map.entry("DELETE", 261), Map.entry("RIGHT", 262), Map.entry("LEFT", 263), Map.entry("DOWN", 264),
            Map.entry("UP", 265), Map.entry("PAGE_UP", 266), Map.entry("PAGE_DOWN", 267), Map.entry("HOME", 268),
            Map.entry("END", 269));

    private InputConstants() {
    }

    /** Stand-in hook: the GLFW code of a key named without the GLFW_KEY_ prefix ("B", "1", "ESCAPE"), or -1. */
    public static int keyCode(String name) {
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            return Character.toUpperCase(name.charAt(0));
        }
        return NAMED.getOrDefault(name, -1);
    }

    /** Stand-in hook: the display name of a key code: the letter or digit itself, else its GLFW name. */
    public static String keyName(int key) {
        if (Character.isLetterOrDigit(key) && key < 128) {
            return Character.toString(key);
        }
        return NAMED.entrySet().stream().filter(entry -> entry.getValue() == key).map(Map.Entry::getKey)
                .findFirst().orElse("KEY_" + key);
    }

    /**
     * Only KEYSYM here; Minecraft's Type also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
