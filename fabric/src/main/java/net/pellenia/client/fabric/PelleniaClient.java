/*
 * Connects the client mod to the game at startup. Each server-to-client payload type is registered
 * with a receiver that either stores data in shared static state (ClientState and the helper
 * classes) or opens or updates a screen. It also wraps vanilla HUD elements so they can be hidden,
 * adds its own HUD layer and screen hooks, and registers five key bindings and a client command
 * tree. Connection lifecycle events reset the shared state between sessions. Key presses and
 * command actions are handled in the end-of-tick callback, and ClientState.available() gates most
 * of them.
 */
package net.pellenia.client.fabric;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.pellenia.client.fabric.mixin.AbstractContainerScreenAccessor;
import net.pellenia.client.protocol.ClientPreferences;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

public final class PelleniaClient implements ClientModInitializer {
    /**
     * Holds at most one action queued by a command, which the tick handler takes, clears and runs.
     * A second command in the same tick overwrites the first before it runs.
     */
    private Runnable pendingAction;

    @Override
    public void onInitializeClient() {
        // Each payload type is registered with its codec so incoming packets can be decoded, and
        // the receiver registered right after handles the decoded payload.
        PayloadTypeRegistry.clientboundPlay().register(CapabilitiesPayload.TYPE, CapabilitiesPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(CapabilitiesPayload.TYPE, (payload, context) -> {
            // bridgeAvailable() is checked before SESSION.receive stores the new capabilities, so
            // the message is logged only when the bridge goes from absent to menu-capable, not on
            // every refresh.
            if (!ClientState.bridgeAvailable() && payload.capabilities().supportsMenu()) LoggerFactory.getLogger("Pellenia").info("Server bridge connected");
            ClientState.SESSION.receive(payload.capabilities(), System.nanoTime());
        });
        PayloadTypeRegistry.clientboundPlay().register(WorldPayload.TYPE, WorldPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(WorldPayload.TYPE, (payload, context) -> ClientState.world = payload.world());
        PayloadTypeRegistry.clientboundPlay().register(HudPayload.TYPE, HudPayload.CODEC);
        // PelleniaExtras.onHud runs before ClientState.hud is replaced, so it is called while the
        // previous payload is still stored. hudAt records the arrival time in System.nanoTime
        // units.
        ClientPlayNetworking.registerGlobalReceiver(HudPayload.TYPE, (payload, context) -> { PelleniaExtras.onHud(payload); ClientState.hud = payload; ClientState.hudAt = System.nanoTime(); });
        PayloadTypeRegistry.clientboundPlay().register(PlatesPayload.TYPE, PlatesPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(PlatesPayload.TYPE, (payload, context) -> ClientState.plates = payload);
        PayloadTypeRegistry.clientboundPlay().register(EffectsPayload.TYPE, EffectsPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EffectsPayload.TYPE, (payload, context) -> PelleniaEffects.accept(payload));
        PayloadTypeRegistry.clientboundPlay().register(DialoguePayload.TYPE, DialoguePayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(DialoguePayload.TYPE, (payload, context) -> {
            var client = context.client();
            // A close request only dismisses a DialogueScreen whose token matches, so a close
            // meant for an earlier dialogue leaves a newer one open.
            if (payload.closes()) {
                // When an open request arrives, the dialogue is shown only if no screen is open or
                // a dialogue is already showing, which it then replaces. If any other screen is
                // open, the payload is dropped.
                if (client.gui.screen() instanceof DialogueScreen open && open.token().equals(payload.token())) client.gui.setScreen(null);
            } else if (client.gui.screen() == null || client.gui.screen() instanceof DialogueScreen) client.gui.setScreen(new DialogueScreen(payload));
        });
        PayloadTypeRegistry.clientboundPlay().register(MenuPayload.TYPE, MenuPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(MenuPayload.TYPE, (payload, context) -> PelleniaMenus.tagged(context.client(), payload));
        PayloadTypeRegistry.clientboundPlay().register(FeedPayloads.Party.TYPE, FeedPayloads.Party.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(FeedPayloads.Party.TYPE, (payload, context) -> PelleniaSocial.party = payload);
        PayloadTypeRegistry.clientboundPlay().register(FeedPayloads.Toast.TYPE, FeedPayloads.Toast.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(FeedPayloads.Toast.TYPE, (payload, context) -> PelleniaSocial.toast(payload));
        PayloadTypeRegistry.clientboundPlay().register(PelleniaTracker.Payload.TYPE, PelleniaTracker.Payload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(PelleniaTracker.Payload.TYPE, (payload, context) -> PelleniaTracker.current = payload);
        PayloadTypeRegistry.clientboundPlay().register(PelleniaFlight.Payload.TYPE, PelleniaFlight.Payload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(PelleniaFlight.Payload.TYPE, (payload, context) -> PelleniaFlight.receive(payload));
        RttService.register();
        PayloadTypeRegistry.clientboundPlay().register(FeedPayloads.Social.TYPE, FeedPayloads.Social.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(FeedPayloads.Social.TYPE, (payload, context) -> {
            var client = context.client();
            var current = client.gui.screen();
            // An open SocialScreen is updated in place whatever the open flag says. Otherwise a
            // new screen appears only when payload.open() is true, so background updates don't pop
            // it up.
            if (current instanceof SocialScreen open) open.update(payload); else if (payload.open()) client.gui.setScreen(new SocialScreen(payload));
        });
        PayloadTypeRegistry.clientboundPlay().register(FeedPayloads.Skills.TYPE, FeedPayloads.Skills.CODEC);
        // Unlike social and quest data, a skills payload always replaces whatever screen is
        // currently open.
        ClientPlayNetworking.registerGlobalReceiver(FeedPayloads.Skills.TYPE, (payload, context) -> context.client().gui.setScreen(new SkillsScreen(payload)));
        PayloadTypeRegistry.clientboundPlay().register(FeedPayloads.Quests.TYPE, FeedPayloads.Quests.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(FeedPayloads.Quests.TYPE, (payload, context) -> {
            var client = context.client();
            var current = client.gui.screen();
            // Follows the same rule as the social feed: update an open quest book, otherwise open
            // one only when the payload asks.
            if (current instanceof QuestBookScreen open) open.update(payload); else if (payload.open()) client.gui.setScreen(new QuestBookScreen(payload));
        });
        // Joining a play session additionally clears the party and tracker data, which the
        // disconnect handler below leaves in place.
        ClientPlayConnectionEvents.INIT.register((handler, client) -> { ClientState.reset(); PelleniaEffects.clear(); PelleniaTargetFrame.clear(); PelleniaExtras.resetSession(); PelleniaSocial.party = null; PelleniaTracker.current = null; PelleniaFlight.clear(); });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> { ClientState.reset(); PelleniaEffects.clear(); PelleniaTargetFrame.clear(); PelleniaExtras.resetSession(); PelleniaFlight.clear(); });
        // The wrapper returns without drawing anything, which suppresses vanilla effect icons.
        // Otherwise it calls the original renderer unchanged.
        HudElementRegistry.replaceElement(VanillaHudElements.MOB_EFFECTS, vanilla -> (graphics, deltaTracker) -> {
            var p = ClientState.preferences;
            // Vanilla effect icons are hidden whenever the Pellenia HUD is on and available,
            // regardless of hideVanilla.
            if (p.hud && available()) return;
            vanilla.extractRenderState(graphics, deltaTracker);
        });
        // Vanilla bars are skipped while the Pellenia HUD draws its own replacement.
        var hidden = List.of(VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
            VanillaHudElements.ARMOR_BAR, VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.INFO_BAR);
        for (var element : hidden) {
            HudElementRegistry.replaceElement(element, vanilla -> (graphics, deltaTracker) -> {
                var mc = Minecraft.getInstance();
                var p = ClientState.preferences;
                // Every condition must hold before a vanilla bar is skipped. For example, with hud
                // and hideVanilla on, a HUD payload received, tools available and a player
                // present, the health bar is skipped. INFO_BAR is still drawn while the player
                // rides a vehicle, because a non-null getVehicle() makes ours false.
                boolean ours = p.hideVanilla && p.hud && ClientState.hud != null
                    && available() && mc.player != null
                    && (element != VanillaHudElements.INFO_BAR || mc.player.getVehicle() == null);
                if (!ours) vanilla.extractRenderState(graphics, deltaTracker);
            });
        }
        // State is also cleared when the configuration phase begins, before any play payloads
        // arrive.
        ClientConfigurationConnectionEvents.INIT.register((handler, client) -> ClientState.reset());
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> DefaultServer.seed(client));
        // The layer is attached before CHAT, so chat draws over the Pellenia HUD.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
            Identifier.parse("pellenia_client:hud"), (graphics, deltaTracker) -> PelleniaHud.draw(graphics));
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            PelleniaMenus.opened(screen);
            // The search field is added only to ContainerScreen instances while the tools are
            // available. The accessor mixin exposes the screen's left, top and width, which are
            // used to place it.
            if (screen instanceof ContainerScreen chest && available()) {
                var at = (AbstractContainerScreenAccessor) chest;
                PelleniaMenus.addSearch(chest, at.pellenia$left(), at.pellenia$top(), at.pellenia$width());
            }
            if (screen instanceof TitleScreen) {
                // x = width - 128 places the 120-wide button 8 pixels from the right edge. At
                // width 854, for example, it spans 726 to 846.
                Screens.getWidgets(screen).add(Button.builder(Component.literal("Client appearance"), button -> client.gui.setScreen(new AppearanceScreen(screen))).bounds(width - 128, 8, 120, 20).build());
            }
        });

        // All five bindings share one category. The menu, HUD and waypoint bindings are captured
        // by the status command and the join log below, so those show the player's current
        // bindings.
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("pellenia_client", "main"));
        KeyMapping menu = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pellenia_client.menu",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, category));
        KeyMapping hud = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pellenia_client.hud",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, category));
        KeyMapping social = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pellenia_client.social",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, category));
        KeyMapping editHud = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pellenia_client.edit_hud",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, category));
        KeyMapping waypoints = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pellenia_client.waypoints",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, category));

        // The bare command and the settings subcommand only queue an action in pendingAction, and
        // the screen is set later from the tick handler. Status and waypoint run immediately.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registries) -> dispatcher.register(
            ClientCommands.literal("aerborneclient")
                .executes(context -> { pendingAction = () -> openMenu(context.getSource().getClient()); return 1; })
                .then(ClientCommands.literal("status").executes(context -> {
                    // Reports three independent checks: tool availability, bridge detection, and
                    // whether a world scope is known (an empty scope string means unavailable).
                    context.getSource().sendFeedback(Component.literal("Pellenia client: "
                        + (available() ? "local tools ready" : "inactive on this server")
                        + ". Bridge: " + (ClientState.bridgeAvailable() ? "connected" : "not detected")
                        + ". World data: " + (ClientState.scope().isEmpty() ? "unavailable" : "ready")
                        + ". Menu: " + menu.getTranslatedKeyMessage().getString()
                        + "; HUD: " + hud.getTranslatedKeyMessage().getString()
                        + "; waypoints: " + waypoints.getTranslatedKeyMessage().getString() + "."));
                    return 1;
                }))
                .then(ClientCommands.literal("waypoint")
                    .then(ClientCommands.argument("x", IntegerArgumentType.integer())
                        .then(ClientCommands.argument("y", IntegerArgumentType.integer())
                            .then(ClientCommands.argument("z", IntegerArgumentType.integer()).executes(PelleniaClient::addWaypoint)))))
                .then(ClientCommands.literal("settings").executes(context -> { pendingAction = () -> context.getSource().getClient().gui.setScreen(new AppearanceScreen(null)); return 1; }))));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> LoggerFactory.getLogger("Pellenia").info(
            "Client controls: menu={}, HUD={}, waypoints={}. Use /aerborneclient status for connection diagnostics.",
            menu.getTranslatedKeyMessage().getString(), hud.getTranslatedKeyMessage().getString(), waypoints.getTranslatedKeyMessage().getString()));

        // The order of steps inside this tick handler matters. Extras tick first, then any queued
        // command action runs, then key presses are drained, and finally the availability check
        // closes Pellenia screens.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            PelleniaExtras.tick(client);
            // The field is cleared before the action runs, so an action that queues another keeps
            // it for the next tick instead of erasing it.
            if (pendingAction != null) { var action = pendingAction; pendingAction = null; action.run(); }
            while (menu.consumeClick()) if (client.player != null && client.gui.screen() == null) openMenu(client);
            while (editHud.consumeClick()) if (client.player != null && client.gui.screen() == null && available()) client.gui.setScreen(new HudEditScreen(null));
            while (hud.consumeClick()) if (client.player != null && client.gui.screen() == null) {
                // The toggle is saved right away and confirmed in the overlay. When the tools are
                // unavailable the toggle is left unchanged and a hint is shown instead.
                if (available()) { ClientState.preferences.hud = !ClientState.preferences.hud; ClientState.save(); feedback(client, "Pellenia HUD " + (ClientState.preferences.hud ? "enabled" : "hidden") + "."); }
                else unavailable(client);
            }
            while (social.consumeClick()) if (client.player != null && client.gui.screen() == null && available() && client.getConnection() != null) client.getConnection().sendCommand("social");
            while (waypoints.consumeClick()) if (client.player != null && client.gui.screen() == null) {
                if (available()) client.gui.setScreen(new WaypointScreen(null)); else unavailable(client);
            }
            // Pellenia screens close once the tools stop being available, for example after the
            // server state changes.
            if (client.player != null && !available() && (client.gui.screen() instanceof PelleniaMenuScreen
                || client.gui.screen() instanceof CharacterScreen || client.gui.screen() instanceof WaypointScreen)) client.gui.setScreen(null);
        });
    }

    /**
     * Delegates to ClientState, so every check here reflects the current session state at call
     * time.
     */
    private boolean available() { return ClientState.available(); }

    private void openMenu(Minecraft client) {
        // The menu receives this::available as a supplier so it can re-check availability while it
        // is open.
        if (available()) client.gui.setScreen(new PelleniaMenuScreen(this::available));
        else unavailable(client);
    }

    /**
     * Adds a waypoint from the command's x, y and z, tags it with the current world scope and
     * makes it the tracked one. It returns 0 with an error when no scope is known or when 32
     * waypoints are already stored (counted across all scopes), and 1 on success.
     */
    private static int addWaypoint(CommandContext<FabricClientCommandSource> context) {
        String scope = ClientState.scope();
        var p = ClientState.preferences;
        if (scope.isEmpty() || p.waypoints.size() >= 32) {
            context.getSource().sendError(Component.literal("Waypoints are full or unavailable here.")); return 0;
        }
        int x = IntegerArgumentType.getInteger(context, "x");
        int y = IntegerArgumentType.getInteger(context, "y");
        int z = IntegerArgumentType.getInteger(context, "z");
        // Only y is clamped, to the range -2048..2048, while x and z are kept as given. For
        // example, waypoint 10 5000 -3 stores y 2048 with the name "Chat 10 -3".
        var point = new ClientPreferences.Waypoint(
            UUID.randomUUID().toString(), scope, "Chat " + x + " " + z, x, Math.max(-2048, Math.min(2048, y)), z);
        // The new point becomes the tracked waypoint, and the preferences are saved so the change
        // persists.
        p.waypoints.add(point); p.tracked = point.id(); ClientState.save();
        // The message shows the clamped y from the stored point, not the typed value.
        context.getSource().sendFeedback(Component.literal("Tracking waypoint at " + x + ", " + point.y() + ", " + z + "."));
        return 1;
    }

    private static void unavailable(Minecraft client) {
        // The hint is shown in the overlay through feedback, so it is skipped when no player
        // exists.
        feedback(client, "Pellenia tools work on play.cloudrealm.example or a server running the Pellenia bridge.");
    }

    private static void feedback(Minecraft client, String message) {
        // Does nothing without a player, so calls made from the title screen or during a
        // disconnect show nothing.
        if (client.player != null) client.player.sendOverlayMessage(Component.literal(message));
    }
}
