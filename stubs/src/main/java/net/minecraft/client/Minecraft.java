// Stand-in for Minecraft's Minecraft (not the real Minecraft): the client singleton the console drives.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import com.mojang.blaze3d.platform.FramerateLimitTracker;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.report.ReportingContext;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** Stand-in hook: the single entity renderer, asked for the name tags of each frame. */
    public final EntityRenderer entityRenderer = new EntityRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Entity crosshairPickEntity;

    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ReportingContext reportingContext = new ReportingContext();
    private final FramerateLimitTracker framerateLimitTracker = new FramerateLimitTracker(options);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private boolean localServer;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory.toFile();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queued; runs on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Entity getCameraEntity() {
        // Always the player here; Minecraft keeps a separate camera entity, which differs while
        // spectating another entity.
        return player;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean isLocalServer() {
        return localServer;
    }

    public ReportingContext getReportingContext() {
        return reportingContext;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public FramerateLimitTracker getFramerateLimitTracker() {
        return framerateLimitTracker;
    }

    public boolean isWindowActive() {
        return window.isFocused();
    }

    /**
     * Stand-in hook: joins a world: a multiplayer server when server is non-null, else a local world. Fires the
     * configuration INIT and play INIT, then sets the player and level, then fires JOIN.
     */
    public void joinWorld(ServerData server, LocalPlayer player, ClientLevel level) {
        currentServer = server;
        localServer = server == null;
        connection = new ClientPacketListener();
        ClientConfigurationConnectionEvents.INIT.invoker()
                .onConfigurationInit(new ClientConfigurationPacketListenerImpl(), this);
        ClientPlayConnectionEvents.INIT.invoker().onPlayInit(connection, this);
        this.player = player;
        this.level = level;
        gameMode = new MultiPlayerGameMode();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {
        }, this);
    }

    /** Fires DISCONNECT, drops the session, player and level, and closes the screen. */
    public void disconnectFromWorld(Component reason) {
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        }
        connection = null;
        currentServer = null;
        localServer = false;
        player = null;
        level = null;
        gameMode = null;
        crosshairPickEntity = null;
        gui.setScreen(null);
    }

    /** Stand-in hook: one client tick: the screen's tick, the queued tasks, then END_CLIENT_TICK. */
    public void tick() {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Stand-in hook: draws one frame: the HUD layers, the name tags of the level's living entities in view other than
     * the player, the open screen (background, then its render state), then the deferred tooltip.
     */
    public void render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(),
                window.getGuiScaledHeight());
        int mouseX = (int) mouseHandler.getScaledXPos(window);
        int mouseY = (int) mouseHandler.getScaledYPos(window);
        if (player != null) {
            gui.extractRenderState(graphics, DeltaTracker.ONE);
        }
        if (level != null && player != null) {
            for (Entity entity : level.entitiesForRendering()) {
                if (!(entity instanceof LivingEntity) || entity == player || !inView(entity)) {
                    continue;
                }
                Component[] lines = entityRenderer.extractNameTag(entity,
                        gameRenderer.mainCamera().position().distanceToSqr(entity.position()));
                if (lines != null) {
                    StringBuilder line = new StringBuilder("nametag " + entity.getId());
                    for (int i = 0; i < lines.length; i++) {
                        line.append(i == 0 ? " " : " | ").append(lines[i].getString());
                    }
                    System.out.println(line);
                }
            }
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 1.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
        graphics.extractDeferredElements();
    }

    /** The entity's middle lies in front of the camera, inside its field of view. */
    private boolean inView(Entity entity) {
        Camera camera = gameRenderer.mainCamera();
        Vec3 offset = entity.position().add(0, entity.getBbHeight() / 2, 0).subtract(camera.position());
        Vector4f point = camera.getViewRotationProjectionMatrix(new Matrix4f())
                .transform(new Vector4f((float) offset.x, (float) offset.y, (float) offset.z, 1.0F));
        return point.w > 0 && Math.abs(point.x) <= point.w && Math.abs(point.y) <= point.w;
    }

    /** Stand-in hook: the GUI size changes; an open screen is initialised again at the new size. */
    public void resize(int guiWidth, int guiHeight) {
        window.setGuiScaledSize(guiWidth, guiHeight);
        Screen screen = gui.screen();
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }
}
