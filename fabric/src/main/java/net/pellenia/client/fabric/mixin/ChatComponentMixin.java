/*
 * Rebuilds each chat message at the head of addMessage, before vanilla stores it. Stacking keeps
 * the previous plain text and a repeat count in two fields that persist across calls. A repeated
 * message deletes the stored earlier line and carries a count instead. The mention bar and
 * coordinate link are added next, and the timestamp wraps everything last so it leads the line.
 */
package net.pellenia.client.fabric.mixin;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellenia.client.fabric.ClientState;
import net.pellenia.client.fabric.Ui;
import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The chat decorations: a receipt timestamp, a ping when your name is
 * mentioned, a track link on coordinates, and repeated messages
 * stacking into one line.
 */
@Mixin(ChatComponent.class)
abstract class ChatComponentMixin
{
    /**
     * The stacking step removes the first entry of this list, where vanilla keeps the newest line.
     */
    @Shadow @Final private List<GuiMessage> allMessages;
    /**
     * Called after removing from allMessages so the deleted line also disappears from the wrapped
     * display lines.
     */
    @Shadow private void refreshTrimmedMessages() {}

    @Unique
    private static final DateTimeFormatter PELLENIA_TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);

    @Unique
    private static final Pattern PELLENIA_COORDINATES = Pattern.compile(
            "(?<![\\w.])(-?\\d{1,7})[ ,]+(-?\\d{1,4})[ ,]+(-?\\d{1,7})(?![\\w.])");

    @Unique
    private String pellenia$lastPlain;

    @Unique
    private int pellenia$repeats;

    /** Decorates each incoming chat line according to the player's preferences. */
    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;"
            + "Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;"
            + "Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Component pellenia$decorate(Component message, Component original,
            MessageSignature signature, GuiMessageSource source, GuiMessageTag tag)
    {
        ClientPreferences prefs = ClientState.preferences;

        // Until the client state is ready, messages pass through unchanged and the stacking fields
        // are not updated.
        if (!ClientState.available())
        {
            return message;
        }

        // Every comparison and search below uses the plain text, so lines that differ only in
        // styling still stack.
        String plain = message.getString();
        MutableComponent body = message.copy();

        // Example: "hi" arriving three times shows "hi", then replaces it with "hi (x2)", then
        // with "hi (x3)". Blank lines never stack. The empty check keeps removeFirst from throwing
        // on an empty list.
        if (prefs.chatStack && plain.equals(pellenia$lastPlain)
                && !plain.isBlank() && !allMessages.isEmpty())
        {
            pellenia$repeats++;
            allMessages.removeFirst();
            refreshTrimmedMessages();
            body.append(Component.literal(" (x" + pellenia$repeats + ")").withColor(0xFF8E9AAF));
        }
        else
        {
            // A different message restarts the count at 1, so its first repeat reads x2.
            pellenia$repeats = 1;
        }

        pellenia$lastPlain = plain;

        Minecraft mc = Minecraft.getInstance();

        if (prefs.chatMentions && mc.player != null)
        {
            String name = mc.player.getGameProfile().name();
            String lower = plain.toLowerCase(Locale.ROOT);
            int at = lower.indexOf(name.toLowerCase(Locale.ROOT));
            // This is the text after the first occurrence of the name, with leading spaces
            // dropped; only that occurrence decides the own-message test.
            String after = at < 0 ? "" : lower.substring(at + name.length()).stripLeading();
            // The name followed by a chat separator is the player's own message, not a mention.
            boolean own = at >= 0 && (after.startsWith(":") || after.startsWith("\u203a")
                    || after.startsWith(">") || after.startsWith("\u00bb"));

            // Names shorter than three characters are ignored. The quoted name must stand as a
            // whole word, so "sam" matches "hi sam!" but not "samuel".
            if (!own && name.length() >= 3
                    && lower.matches("(?s).*\\b" + Pattern.quote(name.toLowerCase(Locale.ROOT)) + "\\b.*"))
            {
                body = Component.literal("\u258D").withColor(Ui.GOLD).append(body);

                // Only the first copy plays the ping; stacked repeats stay silent.
                if (pellenia$repeats == 1)
                {
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 0.6f));
                }
            }
        }

        if (prefs.chatCoordinates)
        {
            Matcher match = PELLENIA_COORDINATES.matcher(plain);

            // Only the first match is linked. Example: "base 120, 64 -300" gives "waypoint 120 64
            // -300". "1.5 2 3" fails because a dot borders the first number.
            if (match.find())
            {
                String command = "/aerborneclient waypoint " + match.group(1) + " " + match.group(2) + " " + match.group(3);
                body.append(Component.literal(" [Track]").withStyle(style -> style
                        .withColor(0xFF8CE8ED)
                        .withClickEvent(new ClickEvent.RunCommand(command))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Make these coordinates your tracked waypoint")))));
            }
        }

        if (!prefs.chatTimestamps)
        {
            return body;
        }

        // The local receipt time in 24-hour form goes outermost, ahead of any mention bar.
        return Component.literal(LocalTime.now().format(PELLENIA_TIME) + " ")
                .withColor(0xFF5D6A82)
                .append(body);
    }
}
