// Stand-in for Minecraft's input and server (not the real Minecraft): runs the session commands the README lists.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Reads one command a line, echoes it as `> command` and plays the user's or the server's part (the README's session
 * commands). A malformed command prints `? <why>` and the session goes on.
 */
final class Console {
    private final Minecraft minecraft;
    private int nextContainerId = 1;

    Console(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    void run(BufferedReader session) throws IOException, InterruptedException {
        for (String line; (line = session.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (Malformed why) {
                System.out.println("? " + why.getMessage());
            }
        }
    }

    private void execute(String line) throws InterruptedException {
        List<String> args = split(line);
        String command = args.removeFirst();
        // The raw text after the command word, for commands taking free text; one quoted argument loses its quotes.
        String text = line.substring(line.indexOf(command) + command.length()).strip();
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") && args.size() == 1) {
            text = args.getFirst();
        }
        switch (command) {
            case "join" -> {
                need(args, 0, 1, "join [address]");
                if (minecraft.getConnection() != null) {
                    throw new Malformed("already in a world");
                }
                ClientLevel level = new ClientLevel();
                LocalPlayer player = new LocalPlayer(0);
                player.setLevel(level);
                player.setPos(0, 64, 0);
                minecraft.joinWorld(args.isEmpty() ? null : new ServerData("Minecraft Server", args.getFirst(),
                        ServerData.Type.OTHER), player, level);
            }
            case "leave" -> {
                need(args, 0, 0, "leave");
                connected();
                minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
            }
            case "payload" -> {
                need(args, 2, Integer.MAX_VALUE, "payload <channel> <hex>");
                connected();
                byte[] data;
                try {
                    data = HexFormat.of().parseHex(String.join("", args.subList(1, args.size())));
                } catch (IllegalArgumentException bad) {
                    throw new Malformed("bad hex");
                }
                ClientPlayNetworking.receive(args.getFirst(), data);
            }
            case "tick" -> {
                need(args, 0, 1, "tick [n]");
                for (int i = args.isEmpty() ? 1 : integer(args.getFirst()); i > 0; i--) {
                    minecraft.tick();
                }
            }
            case "wait" -> {
                need(args, 1, 1, "wait <ms>");
                Thread.sleep(Math.max(0, integer(args.getFirst())));
            }
            case "render" -> {
                need(args, 0, 0, "render");
                minecraft.render();
            }
            case "size" -> {
                need(args, 2, 2, "size <w> <h>");
                minecraft.resize(integer(args.get(0)), integer(args.get(1)));
            }
            case "key" -> key(args);
            case "type" -> {
                need(args, 1, Integer.MAX_VALUE, "type <text>");
                Screen screen = screen();
                // Each code point goes to the screen as its own event with no modifiers.
                text.codePoints().forEach(codepoint -> screen.charTyped(new CharacterEvent(codepoint)));
            }
            case "click" -> {
                need(args, 2, 3, "click <x> <y> [right]");
                if (args.size() == 3 && !args.get(2).equals("right")) {
                    throw new Malformed("usage: click <x> <y> [right]");
                }
                click(number(args.get(0)), number(args.get(1)), args.size() == 3 ? 1 : 0);
            }
            case "button" -> {
                need(args, 1, Integer.MAX_VALUE, "button <label>");
                for (GuiEventListener child : screen().children()) {
                    if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(text)) {
                        click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0);
                        return;
                    }
                }
                throw new Malformed("no button " + text);
            }
            case "move" -> {
                need(args, 2, 2, "move <x> <y>");
                minecraft.mouseHandler.moveTo(number(args.get(0)), number(args.get(1)));
            }
            case "drag" -> {
                need(args, 4, 4, "drag <x1> <y1> <x2> <y2>");
                double x1 = number(args.get(0));
                double y1 = number(args.get(1));
                double x2 = number(args.get(2));
                double y2 = number(args.get(3));
                Screen screen = screen();
                minecraft.mouseHandler.moveTo(x1, y1);
                // The false double-click flag means two presses in a row never count as a double
                // click here, as they can in the game.
                screen.mouseClicked(new MouseButtonEvent(x1, y1, new MouseButtonInfo(0, 0)), false);
                minecraft.mouseHandler.moveTo(x2, y2);
                MouseButtonEvent end = new MouseButtonEvent(x2, y2, new MouseButtonInfo(0, 0));
                // One mouseDragged call carries the whole movement as its delta, where the game's
                // mouse handler sends one call per cursor move with the step since the last.
                screen.mouseDragged(end, x2 - x1, y2 - y1);
                if (minecraft.gui.screen() != null) {
                    minecraft.gui.screen().mouseReleased(end);
                }
            }
            case "scroll" -> {
                need(args, 3, 3, "scroll <x> <y> <amount>");
                double x = number(args.get(0));
                double y = number(args.get(1));
                Screen screen = screen();
                minecraft.mouseHandler.moveTo(x, y);
                // Only vertical scrolling can be sent, because the horizontal amount is always 0.
                screen.mouseScrolled(x, y, 0, number(args.get(2)));
            }
            case "chat" -> {
                need(args, 1, Integer.MAX_VALUE, "chat <text>");
                connected();
                ChatScreen.handleChatInput(text);
            }
            case "message" -> {
                need(args, 1, Integer.MAX_VALUE, "message <text>");
                minecraft.gui.getChat().addMessage(Component.literal(text));
            }
            case "chatclick" -> {
                need(args, 0, 0, "chatclick");
                minecraft.gui.getChat().clickNewest();
            }
            case "open" -> {
                need(args, 1, 1, "open title|pause|inventory|options");
                minecraft.gui.setScreen(switch (args.getFirst()) {
                    case "title" -> new TitleScreen();
                    case "pause" -> new PauseScreen(true);
                    case "inventory" -> new InventoryScreen(player());
                    case "options" -> new OptionsScreen(null, minecraft.options, minecraft.player != null);
                    default -> throw new Malformed("usage: open title|pause|inventory|options");
                });
            }
            case "chest" -> {
                need(args, 2, Integer.MAX_VALUE, "chest <rows> <title>");
                int rows = integer(args.getFirst());
                if (rows < 1 || rows > 6) {
                    throw new Malformed("rows must be 1 to 6");
                }
                LocalPlayer player = player();
                ChestMenu menu = new ChestMenu(nextContainerId++, player.getInventory(), rows);
                player.containerMenu = menu;
                minecraft.gui.setScreen(new ContainerScreen(menu,
                        Component.literal(String.join(" ", args.subList(1, args.size())))));
            }
            case "slot" -> {
                need(args, 2, Integer.MAX_VALUE, "slot <index> <item>");
                int index = integer(args.getFirst());
                var slots = player().containerMenu.slots;
                if (index < 0 || index >= slots.size()) {
                    throw new Malformed("no slot " + index);
                }
                slots.get(index).set(item(args.subList(1, args.size())));
            }
            case "inv" -> {
                need(args, 2, Integer.MAX_VALUE, "inv <index> <item>");
                int index = integer(args.getFirst());
                LocalPlayer player = player();
                if (index < 0 || index >= player.getInventory().getContainerSize()) {
                    throw new Malformed("no inventory slot " + index);
                }
                player.getInventory().setItem(index, item(args.subList(1, args.size())));
            }
            case "equip" -> {
                need(args, 2, Integer.MAX_VALUE, "equip <head|chest|legs|feet|mainhand|offhand> <item>");
                EquipmentSlot slot;
                try {
                    slot = EquipmentSlot.valueOf(args.getFirst().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException unknown) {
                    throw new Malformed("no equipment slot " + args.getFirst());
                }
                player().setItemSlot(slot, item(args.subList(1, args.size())));
            }
            case "player" -> player(args);
            case "effect" -> {
                need(args, 3, 3, "effect <id> <amplifier> <seconds|-1>");
                Identifier id = Identifier.tryParse(args.get(0));
                var effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.get(id).orElse(null);
                if (effect == null) {
                    throw new Malformed("unknown effect " + args.get(0));
                }
                int amplifier = integer(args.get(1));
                int seconds = integer(args.get(2));
                player().addEffect(new MobEffectInstance(effect,
                        seconds < 0 ? MobEffectInstance.INFINITE_DURATION : seconds * 20, amplifier));
            }
            case "entity" -> entity(args);
            case "look" -> {
                need(args, 1, 1, "look <id|none>");
                minecraft.crosshairPickEntity = args.getFirst().equals("none") ? null : entity(args.getFirst());
            }
            case "window" -> {
                need(args, 1, 1, "window focused|unfocused");
                switch (args.getFirst()) {
                    case "focused" -> minecraft.getWindow().setFocused(true);
                    case "unfocused" -> minecraft.getWindow().setFocused(false);
                    default -> throw new Malformed("usage: window focused|unfocused");
                }
            }
            case "fps" -> {
                need(args, 0, 0, "fps");
                System.out.println("fps " + minecraft.getFramerateLimitTracker().getFramerateLimit());
            }
            case "drop" -> {
                need(args, 0, 1, "drop [all]");
                if (args.size() == 1 && !args.getFirst().equals("all")) {
                    throw new Malformed("usage: drop [all]");
                }
                drop(args.size() == 1);
            }
            case "servers" -> {
                need(args, 0, 0, "servers");
                ServerList servers = new ServerList(minecraft);
                servers.load();
                for (int i = 0; i < servers.size(); i++) {
                    System.out.println(servers.get(i).name + " " + servers.get(i).ip);
                }
            }
            default -> throw new Malformed("unknown command " + command);
        }
    }

    /** With a screen open the key goes to it; else Q drops and other keys click the key mappings bound to them. */
    private void key(List<String> args) {
        need(args, 1, 2, "key <name> [shift]");
        if (args.size() == 2 && !args.get(1).equals("shift")) {
            throw new Malformed("usage: key <name> [shift]");
        }
        int key = InputConstants.keyCode(args.getFirst().toUpperCase(Locale.ROOT));
        if (key < 0) {
            throw new Malformed("unknown key " + args.getFirst());
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // The scancode is always 0, and shift (bit 1) is the only modifier that can be sent.
            screen.keyPressed(new KeyEvent(key, 0, args.size() == 2 ? 1 : 0));
        } else if (key == 'Q') {
            drop(false);
        } else {
            KeyMapping.click(key);
        }
    }

    private void drop(boolean all) {
        System.out.println(player().drop(all) ? "dropped" : "kept");
    }

    /** Moves the pointer there, then presses and releases the button (the release goes to the screen then open). */
    private void click(double x, double y, int button) {
        Screen screen = screen();
        minecraft.mouseHandler.moveTo(x, y);
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        // The click is never marked as a double click, even when it repeats the previous one.
        screen.mouseClicked(event, false);
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().mouseReleased(event);
        }
    }

    private void player(List<String> args) {
        need(args, 1, Integer.MAX_VALUE, "player <health h max|food n|armor n|xp level progress|at x y z [yaw]"
                + "|riding on|off|debug reduced|full>");
        LocalPlayer player = player();
        switch (args.getFirst()) {
            case "health" -> {
                need(args, 3, 3, "player health <h> <max>");
                player.setMaxHealth((float) number(args.get(2)));
                player.setHealth((float) number(args.get(1)));
            }
            case "food" -> {
                need(args, 2, 2, "player food <n>");
                player.getFoodData().setFoodLevel(integer(args.get(1)));
            }
            case "armor" -> {
                need(args, 2, 2, "player armor <n>");
                player.setArmorValue(integer(args.get(1)));
            }
            case "xp" -> {
                need(args, 3, 3, "player xp <level> <progress>");
                player.experienceLevel = integer(args.get(1));
                player.experienceProgress = (float) number(args.get(2));
            }
            case "at" -> {
                need(args, 4, 5, "player at <x> <y> <z> [yaw]");
                player.setPos(number(args.get(1)), number(args.get(2)), number(args.get(3)));
                if (args.size() == 5) {
                    player.setYRot((float) number(args.get(4)));
                }
            }
            case "riding" -> {
                need(args, 2, 2, "player riding on|off");
                switch (args.get(1)) {
                    case "on" -> player.startRiding(new LivingEntity(-1, "horse"));
                    case "off" -> player.stopRiding();
                    default -> throw new Malformed("usage: player riding on|off");
                }
            }
            case "debug" -> {
                need(args, 2, 2, "player debug reduced|full");
                switch (args.get(1)) {
                    case "reduced" -> player.setReducedDebugInfo(true);
                    case "full" -> player.setReducedDebugInfo(false);
                    default -> throw new Malformed("usage: player debug reduced|full");
                }
            }
            default -> throw new Malformed("unknown player setting " + args.getFirst());
        }
    }

    /** {@code entity <id> <type> <x> <y> <z> <health> <max> [name]}, {@code entity <id> health <h>}, {@code entity <id> remove}. */
    private void entity(List<String> args) {
        need(args, 2, Integer.MAX_VALUE, "entity <id> <type> <x> <y> <z> <health> <max> [name] | entity <id> health <h>"
                + " | entity <id> remove");
        ClientLevel level = level();
        if (args.size() == 2 && args.get(1).equals("remove")) {
            entity(args.getFirst());
            level.removeEntity(integer(args.getFirst()));
        } else if (args.size() == 3 && args.get(1).equals("health")) {
            if (!(entity(args.getFirst()) instanceof LivingEntity living)) {
                throw new Malformed("entity " + args.getFirst() + " has no health");
            }
            living.setHealth((float) number(args.get(2)));
        } else {
            need(args, 7, Integer.MAX_VALUE, "entity <id> <type> <x> <y> <z> <health> <max> [name]");
            int id = integer(args.get(0));
            Identifier type = Identifier.tryParse(args.get(1));
            if (type == null) {
                throw new Malformed("bad entity type " + args.get(1));
            }
            LivingEntity entity = type.toString().equals("minecraft:armor_stand") ? new ArmorStand(id)
                    : new LivingEntity(id, type.toString());
            entity.setPos(number(args.get(2)), number(args.get(3)), number(args.get(4)));
            entity.setMaxHealth((float) number(args.get(6)));
            entity.setHealth((float) number(args.get(5)));
            if (args.size() > 7) {
                entity.setCustomName(Component.literal(String.join(" ", args.subList(7, args.size()))));
            }
            level.addEntity(entity);
        }
    }

    private Entity entity(String id) {
        Entity entity = level().getEntity(integer(id));
        if (entity == null) {
            throw new Malformed("no entity " + id);
        }
        return entity;
    }

    /** {@code <id>[*count] [name="..."] [color=RRGGBB] [lore="line|line"] [damage=used/max]}, or {@code empty}. */
    private static ItemStack item(List<String> words) {
        if (words.getFirst().equals("empty")) {
            need(words, 1, 1, "empty");
            return ItemStack.EMPTY;
        }
        String[] idAndCount = words.getFirst().split("\\*", 2);
        Identifier id = Identifier.tryParse(idAndCount[0]);
        if (id == null) {
            throw new Malformed("bad item id " + idAndCount[0]);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id),
                idAndCount.length == 2 ? integer(idAndCount[1]) : 1);
        Integer color = null;
        for (String option : words.subList(1, words.size())) {
            String[] keyAndValue = option.split("=", 2);
            String value = keyAndValue.length == 2 ? keyAndValue[1] : "";
            switch (keyAndValue[0]) {
                case "name" -> stack.set(DataComponents.CUSTOM_NAME, Component.literal(value));
                case "color" -> color = hex(value);
                case "lore" -> stack.set(DataComponents.LORE, new ItemLore(
                        Arrays.stream(value.split("\\|")).map(line -> (Component) Component.literal(line)).toList()));
                case "damage" -> {
                    String[] usedAndMax = value.split("/", 2);
                    if (usedAndMax.length != 2) {
                        throw new Malformed("damage=used/max");
                    }
                    stack.set(DataComponents.DAMAGE, integer(usedAndMax[0]));
                    stack.set(DataComponents.MAX_DAMAGE, integer(usedAndMax[1]));
                }
                default -> throw new Malformed("unknown item option " + option);
            }
        }
        if (color != null) {
            stack.set(DataComponents.CUSTOM_NAME, stack.getHoverName().copy().withColor(color));
        }
        return stack;
    }

    private LocalPlayer player() {
        if (minecraft.player == null) {
            throw new Malformed("not in a world");
        }
        return minecraft.player;
    }

    private ClientLevel level() {
        if (minecraft.level == null) {
            throw new Malformed("not in a world");
        }
        return minecraft.level;
    }

    private void connected() {
        if (minecraft.getConnection() == null) {
            throw new Malformed("not in a world");
        }
    }

    private Screen screen() {
        if (minecraft.gui.screen() == null) {
            throw new Malformed("no screen open");
        }
        return minecraft.gui.screen();
    }

    private static void need(List<String> args, int min, int max, String usage) {
        if (args.size() < min || args.size() > max) {
            throw new Malformed("usage: " + usage);
        }
    }

    private static int integer(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException bad) {
            throw new Malformed("not a whole number: " + word);
        }
    }

    private static double number(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException bad) {
            throw new Malformed("not a number: " + word);
        }
    }

    private static int hex(String word) {
        try {
            return Integer.parseInt(word, 16);
        } catch (NumberFormatException bad) {
            throw new Malformed("not a colour RRGGBB: " + word);
        }
    }

    /** Words split at spaces; a quoted part ("two words") belongs to one word, without its quotes. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (started) {
                    words.add(word.toString());
                    word.setLength(0);
                    started = false;
                }
            } else {
                word.append(c);
                started = true;
            }
        }
        if (quoted) {
            throw new Malformed("unclosed quote");
        }
        if (started) {
            words.add(word.toString());
        }
        return words;
    }

    /** A command that cannot run as written. */
    private static final class Malformed extends RuntimeException {
        Malformed(String why) {
            super(why);
        }
    }
}
