/*
 * Shows party and friends columns on a scaled canvas, built from a Social snapshot plus the member
 * list held in PelleniaSocial.party. init creates the input fields, buttons and per-row small
 * controls, and drawContent draws the headers, rows and health bars at the same row positions, so
 * both must keep the same stepping: ROW per row, 8 extra pixels after friend requests, and a
 * cutoff at bottom - 50. update replaces the snapshot and rebuilds the widgets, as do scrolling
 * and the first click of a friend removal. Every action goes through command, which sends the
 * command and, 400 milliseconds later on the client thread, asks for "social refresh" if this
 * screen is still showing. Mouse and render coordinates are divided by scale so that they match
 * the canvas.
 */
package net.pellenia.client.fabric;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Party and friends screen on a scaled canvas. Actions are sent as server commands, each
 * followed shortly by a social refresh request.
 */
public final class SocialScreen extends PelleniaScreen {
    private static final int CANVAS_W = 540;
    private static final int CANVAS_H = 340;
    private static final int ROW = 22;
    private static final int GREEN = 0xFF55E58A;
    private static final int GREY = 0xFF5D6A82;

    /**
     * Not final because update swaps in each new snapshot.
     */
    private FeedPayloads.Social social;
    private float scale = 1f;
    private EditBox inviteBox, friendBox;
    private int columnWidth, partyLeft, friendsLeft, listTop;
    /**
     * Index of the first friend row shown; init clamps it to the current list.
     */
    private int friendScroll;
    /**
     * Name of the friend whose removal waits for a second click; empty means none pending.
     */
    private String confirmRemove = "";

    public SocialScreen(FeedPayloads.Social social) {
        super("Social", null);
        this.social = social;
    }

    void update(FeedPayloads.Social next) {
        this.social = next;
        // Rebuilding runs init again, which lays out controls for the new snapshot and carries
        // over the text typed in both fields.
        rebuildWidgets();
    }

    private MouseButtonEvent canvas(MouseButtonEvent event) {
        return new MouseButtonEvent(event.x() / scale, event.y() / scale, event.buttonInfo());
    }

    private void command(String command) {
        if (minecraft.getConnection() == null) return;
        minecraft.getConnection().sendCommand(command);
        // The wait runs on its own thread so the client thread never sleeps; an interrupt ends it
        // without a refresh, and each command starts a separate thread, so "party create" followed
        // by an invite triggers two refreshes.
        new Thread(() -> {
            try { Thread.sleep(400); } catch (InterruptedException ignored) { return; }
            // The check runs back on the client thread, and the screen test skips the refresh once
            // the player has left this screen.
            minecraft.execute(() -> {
                if (minecraft.gui.screen() == this && minecraft.getConnection() != null)
                    minecraft.getConnection().sendCommand("social refresh");
            });
        }, "pellenia-social-refresh").start();
    }

    @Override protected void init() {
        int realWidth = minecraft.getWindow().getGuiScaledWidth();
        int realHeight = minecraft.getWindow().getGuiScaledHeight();
        // Same fitting as the skills screen: 4 pixels of margin per side, never above 1.
        scale = Math.min(1f, Math.min((realHeight - 8) / (float) CANVAS_H, (realWidth - 8) / (float) CANVAS_W));
        width = Math.round(realWidth / scale);
        height = Math.round(realHeight / scale);
        frame(CANVAS_W, CANVAS_H);

        // Two equal columns with 14-pixel margins on both sides and between them, 42 in all; a
        // 540-wide panel gives 249 per column and puts friendsLeft 277 pixels in.
        columnWidth = (panelWidth - 42) / 2;
        partyLeft = left + 14;
        friendsLeft = partyLeft + columnWidth + 14;
        listTop = top + 44;
        // Bottom button row; the fields and the Invite and Add buttons sit about 26 pixels above
        // it.
        int bottom = top + panelHeight - 30;

        // The old box's text is read before the box is replaced, so a rebuild keeps what was
        // typed.
        String invite = inviteBox == null ? "" : inviteBox.getValue();
        inviteBox = field(partyLeft, bottom - 26, columnWidth - 70, "Invite a player…", invite);
        button(partyLeft + columnWidth - 64, bottom - 28, 64, "Invite", () -> {
            String name = inviteBox.getValue().strip();
            // A blank name sends nothing and keeps the field as it is.
            if (name.isEmpty()) return;
            // Without a party, create one before sending the invite.
            if (social.partyRole() == 0) command("party create");
            command("party invite " + name);
            inviteBox.setValue("");
        });

        // Role 0 is no party and role 2 is the leader, as the header text shows.
        // The party buttons start 8 right of the shared Back button (left + 12 + 74) on its row.
        if (social.partyRole() == 0) {
            button(partyLeft + 80, bottom, 110, "Create party", () -> command("party create"));
        } else {
            button(partyLeft + 80, bottom, 90, "Leave", () -> command("party leave"));
            // Only the leader gets a Disband button.
            if (social.partyRole() == 2)
                button(partyLeft + 176, bottom, 90, "Disband", () -> command("party disband"));
        }

        // Leader controls beside each party member row.
        FeedPayloads.Party party = PelleniaSocial.party;
        // Member rows come from PelleniaSocial.party, not from the snapshot, and it may be null.
        // Controls start one row down because drawContent puts the local player first.
        if (social.partyRole() == 2 && party != null) {
            int y = listTop + ROW;
            for (FeedPayloads.Member member : party.members()) {
                // Same cutoff as drawContent, so controls stop on the same row as the drawn
                // members.
                if (y > bottom - 50) break;
                String name = member.name();
                // Promote and kick take the last 58 pixels of the row, inside the 62 pixels that
                // memberRow reserves for them.
                small(partyLeft + columnWidth - 58, y + 2, 28, "★", "Make " + name + " the leader",
                        () -> command("party promote " + name));
                small(partyLeft + columnWidth - 28, y + 2, 28, "×", "Remove " + name + " from the party",
                        () -> command("party kick " + name));
                y += ROW;
            }
        }

        // Right column controls.
        String add = friendBox == null ? "" : friendBox.getValue();
        friendBox = field(friendsLeft, bottom - 26, columnWidth - 70, "Add a friend…", add);
        button(friendsLeft + columnWidth - 64, bottom - 28, 64, "Add", () -> {
            String name = friendBox.getValue().strip();
            if (!name.isEmpty()) { command("friends add " + name); friendBox.setValue(""); }
        });

        int y = listTop;
        // Request rows start at listTop, in step with the highlighted request rows that
        // drawContent draws.
        for (String request : social.requests()) {
            if (y > bottom - 50) break;
            small(friendsLeft + columnWidth - 58, y + 2, 28, "✔", "Accept " + request,
                    () -> command("friends accept " + request));
            small(friendsLeft + columnWidth - 28, y + 2, 28, "×", "Decline " + request,
                    () -> command("friends deny " + request));
            y += ROW;
        }
        // The 8-pixel gap after requests matches drawContent so the friend buttons line up with
        // the friend names.
        if (!social.requests().isEmpty()) y += 8;

        List<FeedPayloads.Friend> friends = social.friends();
        // Rows that fit above the cutoff; with 100 pixels free this is 100 / 22 = 4.
        int shown = Math.max(0, (bottom - 50 - y) / ROW);
        // Keeps the scroll between 0 and size - shown, so 10 friends with 4 rows shown allow at
        // most 6; when all fit, the inner value is negative and the outer max gives 0.
        friendScroll = Math.max(0, Math.min(friendScroll, friends.size() - shown));
        for (int i = friendScroll; i < friends.size() && i < friendScroll + shown; i++) {
            FeedPayloads.Friend f = friends.get(i);
            // Three 28-pixel buttons spaced 30 apart end exactly at the column's right edge, and
            // drawContent fits names into columnWidth - 104 to stay clear of them.
            int fx = friendsLeft + columnWidth - 88;
            small(fx, y + 2, 28, "+", "Invite " + f.name() + " to your party", () -> {
                if (social.partyRole() == 0) command("party create");
                command("party invite " + f.name());
            });
            small(fx + 30, y + 2, 28, "✉", "Message " + f.name(),
                    () -> minecraft.gui.setScreen(new ChatScreen("/msg " + f.name() + " ", false)));
            // Removal takes two clicks: the first stores the name and rebuilds so the button shows
            // "?", and the second sends the command; clicking another friend's button moves the
            // pending name to that friend.
            boolean confirming = confirmRemove.equals(f.name());
            small(fx + 60, y + 2, 28, confirming ? "?" : "−",
                    confirming ? "Click again to remove " + f.name() : "Remove " + f.name(), () -> {
                if (confirmRemove.equals(f.name())) {
                    confirmRemove = "";
                    command("friends remove " + f.name());
                } else {
                    confirmRemove = f.name();
                    rebuildWidgets();
                }
            });
            y += ROW;
        }
    }

    private EditBox field(int x, int y, int w, String hint, String value) {
        // Render the search texture behind the field, but do NOT inherit EditBox's theme border.
        EditBox box = new EditBox(font, x + 20, y + 3, w - 24, 12, Component.literal(hint)) {
            @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? Ui.SEARCH_FOCUSED : Ui.SEARCH,
                        getX() - 20, getY() - 4, getWidth() + 24, 19);
                super.extractWidgetRenderState(g, mx, my, delta);
            }
        };
        box.setBordered(false);
        box.setTextColor(Ui.TEXT);
        // Invite and friend names are limited to 16 characters.
        box.setMaxLength(16);
        box.setHint(Component.literal(hint).withColor(Ui.MUTED));
        box.setValue(value);
        return addRenderableWidget(box);
    }

    private void small(int x, int y, int w, String label, String tip, Runnable action) {
        Button b = button(x, y, w, label, action);
        // Shrinks the standard button to a 16-pixel row control and attaches a tooltip in the menu
        // style.
        b.setHeight(16);
        b.setTooltip(Tooltip.create(Component.literal(tip), Optional.empty(),
                Identifier.fromNamespaceAndPath("pellenia_client", "menu")));
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        super.extractRenderState(g, Math.round(mx / scale), Math.round(my / scale), delta);
        g.pose().popMatrix();
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(canvas(event), doubleClick);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(canvas(event));
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        mx /= scale;
        // Only x is converted before the test, so any wheel movement over the right column scrolls
        // the friend list by one row per notch.
        if (mx >= friendsLeft) { // The friends list owns its own viewport; avoid scrolling the window.
            // The upper limit is applied when init clamps friendScroll during the rebuild.
            friendScroll = Math.max(0, friendScroll - (int) Math.signum(dy));
            rebuildWidgets();
            return true;
        }
        // Both coordinates reach super in canvas units.
        return super.mouseScrolled(mx, my / scale, dx, dy);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Enter or keypad Enter in a focused field submits that field.
        boolean typing = (inviteBox != null && inviteBox.isFocused()) || (friendBox != null && friendBox.isFocused());
        if (typing && (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER)) {
            // Like the Invite button, this path creates a party first when the player has none.
            if (inviteBox.isFocused() && !inviteBox.getValue().isBlank()) {
                if (social.partyRole() == 0) command("party create");
                command("party invite " + inviteBox.getValue().strip());
                inviteBox.setValue("");
            }
            if (friendBox.isFocused() && !friendBox.getValue().isBlank()) {
                command("friends add " + friendBox.getValue().strip());
                friendBox.setValue("");
            }
            // Enter is consumed whenever a field is focused, even if its text is blank.
            return true;
        }
        return super.keyPressed(event);
    }

    @Override protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        int bottom = top + panelHeight - 30;

        // Both column panels run from 22 pixels above listTop down to 34 pixels above the bottom
        // button row.
        Ui.inset(g, partyLeft - 4, listTop - 22, columnWidth + 8, bottom - 34 - (listTop - 22));
        Ui.inset(g, friendsLeft - 4, listTop - 22, columnWidth + 8, bottom - 34 - (listTop - 22));

        Ui.icon(g, Ui.sprite("menu_icons/party"), partyLeft + 2, listTop - 18, 16);
        g.text(font, Ui.heading("Party"), partyLeft + 22, listTop - 18, Ui.GOLD, true);
        // Shows the party size out of 8, adding "you lead" for role 2.
        String size = social.partyRole() == 0 ? "not in a party"
                : social.partySize() + " / 8" + (social.partyRole() == 2 ? " · you lead" : "");
        g.text(font, size, partyLeft + columnWidth - font.width(size), listTop - 15, Ui.MUTED, false);

        Ui.icon(g, Ui.sprite("menu_icons/friends"), friendsLeft + 2, listTop - 18, 16);
        g.text(font, Ui.heading("Friends"), friendsLeft + 22, listTop - 18, Ui.GOLD, true);
        // Header count reads as online friends, then the total.
        long online = social.friends().stream().filter(FeedPayloads.Friend::online).count();
        String count = online + " online · " + social.friends().size();
        g.text(font, count, friendsLeft + columnWidth - font.width(count), listTop - 15, Ui.MUTED, false);

        int y = listTop;
        LocalPlayer self = minecraft.player;
        if (social.partyRole() == 0) {
            g.textWithWordWrap(font, Component.literal("Invite someone below to start a party, or accept an invite from a friend."),
                    partyLeft + 2, y + 4, columnWidth - 4, Ui.MUTED);
        } else {
            // The local player's row comes first; dividing by at least 1 keeps the health fraction
            // finite when max health is zero.
            memberRow(g, y, (social.partyRole() == 2 ? "★ " : "") + self.getGameProfile().name() + "  (you)", true,
                    self.getHealth() / Math.max(1f, self.getMaxHealth()), "");
            y += ROW;
            FeedPayloads.Party party = PelleniaSocial.party;
            if (party != null) {
                for (FeedPayloads.Member member : party.members()) {
                    if (y > bottom - 50) break;
                    // A negative distance is shown as "away"; otherwise it is the distance in
                    // metres.
                    String where = !member.online() ? "offline" : member.distance() < 0 ? "away" : member.distance() + "m";
                    memberRow(g, y, (member.leader() ? "★ " : "") + member.name(), member.online(),
                            member.online() && member.maxHealth() > 0 ? member.health() / member.maxHealth() : 0f, where);
                    y += ROW;
                }
            }
        }

        y = listTop;
        for (String request : social.requests()) {
            if (y > bottom - 50) break;
            // Translucent gold background marks each pending request row.
            g.fill(friendsLeft, y, friendsLeft + columnWidth, y + ROW - 2, 0x40F4C76B);
            g.text(font, Ui.fit(font, request + " wants to be friends", columnWidth - 66), friendsLeft + 4, y + 6,
                    Ui.GOLD, false);
            y += ROW;
        }
        if (!social.requests().isEmpty()) y += 8;
        List<FeedPayloads.Friend> friends = social.friends();
        if (friends.isEmpty())
            g.textWithWordWrap(font, Component.literal("No friends yet. Add someone by name below."),
                    friendsLeft + 2, y + 4, columnWidth - 4, Ui.MUTED);
        // Recomputed with the same formula as init so the drawn names match the buttons created
        // there.
        int shown = Math.max(0, (bottom - 50 - y) / ROW);
        for (int i = friendScroll; i < friends.size() && i < friendScroll + shown; i++) {
            FeedPayloads.Friend f = friends.get(i);
            // A 5 by 5 dot shows online status before each name.
            g.fill(friendsLeft + 3, y + 7, friendsLeft + 8, y + 12, f.online() ? GREEN : GREY);
            g.text(font, Ui.fit(font, f.name(), columnWidth - 104), friendsLeft + 13, y + 6,
                    f.online() ? Ui.TEXT : Ui.MUTED, false);
            y += ROW;
        }
    }

    private void memberRow(GuiGraphicsExtractor g, int y, String name, boolean online, float health, String where) {
        // For the leader, every row except the one ending in "(you)" leaves 62 pixels free for the
        // promote and kick buttons.
        int leaderControls = social.partyRole() == 2 && !name.endsWith("(you)") ? 62 : 0;
        int width = columnWidth - leaderControls;
        // The name is fitted 40 pixels short of the row width to leave room for the distance text
        // on the right.
        g.text(font, Ui.fit(font, name, width - 40), partyLeft + 2, y + 1, online ? Ui.TEXT : Ui.MUTED, false);
        if (!where.isEmpty()) g.text(font, where, partyLeft + width - 4 - font.width(where), y + 1, Ui.MUTED, false);
        // Health bar, empty for offline members.
        Ui.bar(g, partyLeft + 2, y + 11, width - 6, 7, Ui.HEALTH, online ? health : 0f);
    }
}
