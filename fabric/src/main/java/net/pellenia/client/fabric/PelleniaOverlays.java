/*
 * Draws the HUD overlays: a server-driven text panel, the centred skill toast and notice, a
 * compass strip and a minimap, plus a full-screen layer that hands off to other classes. The
 * minimap keeps static state shared between frames: a 96×96 colour buffer, a texture registered
 * once, and the time and block of the last sample. Because of that state, terrain is resampled
 * only after half a second has passed or after the player steps onto another block. The compass
 * and minimap both place the tracked waypoint and the PelleniaTracker quest target relative to the
 * player, pinning far-off markers to the frame edge. The element methods draw at fixed offsets,
 * report their rectangle through HudElements.track, and return false when there is no player.
 */
package net.pellenia.client.fabric;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * The heavier overlay panels — the quest and announcement panels, and the
 * minimap and compass with their waypoint and quest markers.
 */
final class PelleniaOverlays {
    private static final int TEXT = 0xFFF4F9FF;
    private static final int MUTED = 0xFF8E9AAF;
    private static final int GOLD = 0xFFF4C76B;

    private PelleniaOverlays() {}

    private static final Identifier FRAME =
            Identifier.fromNamespaceAndPath("pellenia_client", "menu/panel");

    // ---------------------------------------------------------- quest panels

    /**
     * The quest panels. Returns the y just below the last panel, or the given
     * y when nothing was drawn.
     */
    static int panels(GuiGraphicsExtractor g, Font font, int x, int y,
                      HudPayload server, ClientPreferences p) {
        // A missing payload draws nothing and returns y unchanged, so the next panel starts in the
        // same place.
        if (server == null) return y;
        // This copies into a new list, so appending the appendix leaves the payload's overlay list
        // untouched.
        List<String> lines = new ArrayList<>(server.overlay());
        lines.addAll(server.appendix());
        // A title with no lines, or lines with no title, still draws a panel.
        if (lines.isEmpty() && server.overlayTitle().isEmpty()) return y;

        // The width comes from the title plus 16 px of padding. The wrap width pw - 16 matches the
        // 8 px inset that the text is drawn at.
        int pw = PelleniaHud.panelWidth(font.width(server.overlayTitle()) + 16);
        var header = font.split(Component.literal(server.overlayTitle()), pw - 16);
        var body = new ArrayList<FormattedCharSequence>();
        for (String line : lines) {
            body.addAll(font.split(Component.literal(line), pw - 16));
        }
        // The height is 10 px of padding plus 10 px per wrapped line, plus 2 px between title and
        // body when there is a title. For example, one title line and three body lines give 10 +
        // 12 + 30 = 52.
        int height = 10 + (server.overlayTitle().isEmpty() ? 0 : header.size() * 10 + 2)
                + body.size() * 10;
        PelleniaHud.box(g, x, y, pw, height, p);
        int yy = y + 6;
        if (!server.overlayTitle().isEmpty()) {
            for (var line : header) {
                g.text(font, line, x + 8, yy, p.theme.accent, false);
                yy += 10;
            }
            yy += 2;
        }
        for (var line : body) {
            g.text(font, line, x + 8, yy, TEXT, false);
            yy += 10;
        }
        // This leaves a 6 px gap before whatever is stacked below.
        return y + height + 6;
    }

    // ----------------------------------------------------- screen-wide layer

    /** The overlays drawn over the whole screen. */
    static void screenWide(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p,
                           ClientPreferences.Waypoint tracked) {
        // Later calls draw over earlier ones, so the vignette sits underneath and the flight
        // display on top.
        PelleniaExtras.vignette(g, mc, p);
        PelleniaExtras.damageNumbers(g, mc);
        PelleniaExtras.waypointMarker(g, mc, p, tracked);
        PelleniaTracker.worldMarker(g, mc, p);
        PelleniaFlight.draw(g, mc);
    }

    // ----------------------------------------------------------- HUD elements

    static final int ALERT_WIDTH = 240;
    /**
     * The map frame is 84 px: 76 map pixels plus the 4 px inset border on each side.
     */
    static final int MAP_SIZE = 84;
    static final int COMPASS_WIDTH = 86;
    static final int COMPASS_HEIGHT = 16;

    /** The minimap, rendered into its layout rectangle at the origin. */
    static boolean minimapElement(GuiGraphicsExtractor g, Minecraft mc,
                                  ClientPreferences.Waypoint tracked) {
        // With no player there is no position to centre on, so nothing is drawn and no rectangle
        // is tracked.
        if (mc.player == null) return false;
        // The 4,4 offset leaves room for the inset frame, which is drawn 4 px up and left of the
        // map, so the frame starts at the element origin.
        minimap(g, mc, 4, 4, tracked);
        HudElements.track(0, 0, MAP_SIZE, MAP_SIZE);
        return true;
    }

    /** The compass strip, rendered into its layout rectangle at the origin. */
    static boolean compassElement(GuiGraphicsExtractor g, Minecraft mc,
                                  ClientPreferences.Waypoint tracked) {
        if (mc.player == null) return false;
        // Centre 43, top 1 and half-width 42 make the 1 px border span exactly 0..86 across and
        // 0..16 down, which is the compass element rectangle.
        compass(g, mc.font, mc.player, tracked, COMPASS_WIDTH / 2, 1, COMPASS_WIDTH / 2 - 1);
        HudElements.track(0, 0, COMPASS_WIDTH, COMPASS_HEIGHT);
        return true;
    }

    // -------------------------------------------------------- announcements

    /**
     * The two centred announcements: the skill progress toast and, below it,
     * the notice. Returns whether anything was drawn.
     */
    static boolean alerts(GuiGraphicsExtractor g, Minecraft mc, HudPayload server,
                       ClientPreferences p, boolean preview) {
        // A missing payload counts as no text and no progress.
        String notice = server != null ? server.notice() : "";
        String skill = server != null ? server.skill() : "";
        float progress = server != null ? server.skillProgress() : 0f;
        if (notice.isEmpty() && skill.isEmpty()) {
            // The editor screen works without a server; give the layout boxes
            // real text so the frames have content to draw around.
            if (!preview) return false;
            notice = "Entering the Wardens' Bridge";
            skill = "+42 Mining XP";
            progress = 0.6f;
        }
        int width = ALERT_WIDTH;
        // The box is always 240×42, whichever parts draw: the toast fills rows 0..20 and the
        // notice fills rows 26..42.
        HudElements.track(0, 0, width, 42);
        int cx = width / 2;
        if (!skill.isEmpty()) {
            skillToast(g, mc.font, skill, progress, cx, 0, p);
        }
        if (!notice.isEmpty()) {
            int nw = mc.font.width(notice);
            // The notice is centred on the box, with a backing strip padded 6 px on each side.
            int nx = cx - nw / 2;
            g.fill(nx - 6, 26, nx + nw + 6, 42, 0xC017243B);
            g.text(mc.font, notice, nx, 30, TEXT, true);
        }
        return true;
    }

    private static void skillToast(GuiGraphicsExtractor g, Font font, String skill, float progress,
                                   int cx, int cy, ClientPreferences p) {
        // The toast is at least 140 px wide, otherwise the text plus 8 px on each side. A 200 px
        // label gives 216.
        int w = Math.max(140, font.width(skill) + 16);
        int x = cx - w / 2;
        g.fill(x, cy, cx + w / 2, cy + 20, 0xC017243B);
        g.text(font, skill, cx - font.width(skill) / 2, cy + 3, TEXT, true);
        // progress bar
        g.fill(x + 4, cy + 14, cx + w / 2 - 4, cy + 17, 0xFF283752);
        // The bar length is progress times the inner width w - 8. At 0.6 with w = 140, that is
        // round(132 × 0.6) = 79 px.
        g.fill(x + 4, cy + 14, x + 4 + Math.round((w - 8) * progress), cy + 17, p.theme.accent);
    }

    // ------------------------------------------------------------- compass

    private static void compass(GuiGraphicsExtractor g, Font font, Player player,
                                ClientPreferences.Waypoint tracked, int cx, int yy, int half) {
        // Relative angles of ±90° map to ±(span/2 - 6) pixels from the centre. With half = 42, 90°
        // lands 36 px from the middle.
        int span = half * 2;
        g.fill(cx - half - 1, yy - 1, cx + half + 1, yy + 15, 0xFF354760);
        g.fill(cx - half, yy, cx + half, yy + 14, 0xF00D1A2B);
        // Bearing: 0 = south in Minecraft, so rotate to compass convention.
        double heading = ((player.getYRot() + 180f) % 360 + 360) % 360;
        String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Ticks come every 15°. Multiples of 45 get a label instead, indexing dirs by deg/45, from
        // 0 to 7.
        for (int deg = 0; deg < 360; deg += 15) {
            double rel = wrap(deg - heading);
            // Only the half circle within ±90° of the heading appears on the strip.
            if (Math.abs(rel) > 90) continue;
            int px = cx + (int) Math.round(rel * (span / 2 - 6) / 90.0);
            if (deg % 45 == 0) {
                String s = dirs[deg / 45];
                // N is gold, the other cardinal letters use the text colour, and two-letter
                // intercardinals are muted.
                g.text(font, s, px - font.width(s) / 2 + 1, yy + 3,
                        s.equals("N") ? GOLD : (s.length() == 1 ? TEXT : MUTED), false);
            } else {
                g.fill(px, yy + 5, px + 1, yy + 9, 0xFF4A5A75);
            }
        }
        if (tracked != null) {
            // atan2(dx, -dz) gives a clockwise bearing from north (-Z), aimed at the block centre.
            // A target due east (dz = 0, dx > 0) gives 90°, and one due north gives 0°.
            double bearing = Math.toDegrees(Math.atan2(tracked.x() + 0.5 - player.getX(),
                    -(tracked.z() + 0.5 - player.getZ())));
            double rel = wrap(bearing - heading);
            // Clamping to ±90 pins a target behind the player to the nearer end of the strip
            // instead of hiding it.
            int px = cx + (int) Math.round(Math.max(-90, Math.min(90, rel)) * (span / 2 - 6) / 90.0);
            g.fill(px - 1, yy + 11, px + 2, yy + 14, GOLD);
        }
        // Quest target marker on the strip, clamped to its ends.
        PelleniaTracker.Target quest = PelleniaTracker.target();
        if (quest != null) {
            double bearing = Math.toDegrees(Math.atan2(quest.x() + 0.5 - player.getX(),
                    -(quest.z() + 0.5 - player.getZ())));
            int px = cx + (int) Math.round(
                    Math.max(-90, Math.min(90, wrap(bearing - heading))) * (span / 2 - 6) / 90.0);
            // A dark 5×4 backing sits under a 3×3 amber pip, so the quest marker stands out from
            // the gold waypoint pip.
            g.fill(px - 2, yy + 10, px + 3, yy + 14, 0xFF0D1A2B);
            g.fill(px - 1, yy + 11, px + 2, yy + 14, PelleniaTracker.AMBER);
        }
        // This tick marks the current heading at the centre.
        g.fill(cx, yy, cx + 1, yy + 2, GOLD);
    }

    private static double wrap(double a) {
        // The result is an angle in [-180, 180). For 350: 530 % 360 = 170, then 170 - 180 = -10.
        return ((a + 180) % 360 + 360) % 360 - 180;
    }

    // -------------------------------------------------------------- minimap

    private static final int MAP_PIXELS = 76;
    /**
     * A 96-block square is squeezed into 76 pixels, about 0.79 px per block.
     */
    private static final int MAP_BLOCKS = 96;
    private static final int VOID = 0xFF1B2A44;
    private static final int UNLOADED = 0xFF0D1A2B;

    /**
     * The buffer is stored row by row, z * 96 + x, with row 0 at the north edge. sample fills it,
     * and minimap then copies it into the texture.
     */
    private static final int[] colours = new int[MAP_BLOCKS * MAP_BLOCKS];
    private static final Identifier MAP_TEXTURE =
            Identifier.fromNamespaceAndPath("pellenia_client", "minimap");
    private static DynamicTexture mapTexture;
    /**
     * mapAt is the nanoTime of the last sample. mapX starts at Integer.MIN_VALUE so the first call
     * sees a block change.
     */
    private static long mapAt;
    private static int mapX = Integer.MIN_VALUE;
    private static int mapZ;

    /** A world coordinate projected to the pixel it lands on, clamped to the frame. */
    private static int[] onMap(int mx, int my, int playerX, int playerZ, int wx, int wz) {
        // A waypoint 24 blocks east lands round(24 × 0.79) = 19 px right of centre. The clamps
        // keep the 5×5 marker drawn around the point fully inside the 76 px frame.
        float per = MAP_PIXELS / (float) MAP_BLOCKS;
        int sx = Math.round(mx + MAP_PIXELS / 2f + (wx - playerX) * per);
        int sy = Math.round(my + MAP_PIXELS / 2f + (wz - playerZ) * per);
        sx = Math.max(mx + 2, Math.min(mx + MAP_PIXELS - 3, sx));
        sy = Math.max(my + 2, Math.min(my + MAP_PIXELS - 3, sy));
        return new int[] {sx, sy};
    }

    private static void minimap(GuiGraphicsExtractor g, Minecraft mc,
                                int mx, int my, ClientPreferences.Waypoint tracked) {
        Player player = mc.player;
        int px = player.getBlockX();
        int pz = player.getBlockZ();
        long now = System.nanoTime();
        // The texture is created and registered under MAP_TEXTURE on first use, then reused for
        // every later frame.
        if (mapTexture == null) {
            mapTexture = new DynamicTexture(() -> "pellenia minimap",
                    MAP_BLOCKS, MAP_BLOCKS, false);
            mc.getTextureManager().register(MAP_TEXTURE, mapTexture);
        }
        // Resample the surrounding blocks every half second, or as soon as the
        // player moves onto another block.
        if (now - mapAt > 500_000_000L || px != mapX || pz != mapZ) {
            // When there is no level, sample returns early and the previous colours are uploaded
            // again.
            sample(mc, px, pz);
            NativeImage pixels = mapTexture.getPixels();
            // Without a pixel buffer, the copy and upload are skipped but the timestamp still
            // advances, so the next try waits for the next interval or block change.
            if (pixels != null) {
                for (int z = 0; z < MAP_BLOCKS; z++) {
                    for (int x = 0; x < MAP_BLOCKS; x++) {
                        pixels.setPixel(x, z, colours[z * MAP_BLOCKS + x]);
                    }
                }
                mapTexture.upload();
            }
            mapAt = now;
            mapX = px;
            mapZ = pz;
        }

        // Backdrop and slot border around the map.
        Ui.inset(g, mx - 4, my - 4, MAP_SIZE, MAP_SIZE);
        // The sampled square of blocks, scaled into the map frame.
        g.blit(RenderPipelines.GUI_TEXTURED, MAP_TEXTURE, mx, my, 0f, 0f,
                MAP_PIXELS, MAP_PIXELS, MAP_BLOCKS, MAP_BLOCKS, MAP_BLOCKS, MAP_BLOCKS);

        // Waypoint.
        if (tracked != null) {
            // The waypoint is drawn before the quest target, so the quest marker sits on top where
            // they overlap.
            int[] at = onMap(mx, my, px, pz, tracked.x(), tracked.z());
            g.fill(at[0] - 2, at[1] - 2, at[0] + 3, at[1] + 3, 0xFF0D1A2B);
            g.fill(at[0] - 1, at[1] - 1, at[0] + 2, at[1] + 2, GOLD);
        }
        // Quest target.
        PelleniaTracker.Target quest = PelleniaTracker.target();
        if (quest != null) {
            int[] at = onMap(mx, my, px, pz, quest.x(), quest.z());
            g.fill(at[0] - 2, at[1] - 2, at[0] + 3, at[1] + 3, 0xFF0D1A2B);
            g.fill(at[0] - 1, at[1] - 1, at[0] + 2, at[1] + 2, PelleniaTracker.AMBER);
        }

        // Player arrow — the cursor bitmap, rotated to heading.
        arrow(g, mx + MAP_PIXELS / 2, my + MAP_PIXELS / 2, player.getYRot());
        // Rows run north to south, so north is always at the top of the map.
        g.text(mc.font, "N", mx + MAP_PIXELS / 2 - 2, my + 2, GOLD, true);
    }

    private static void arrow(GuiGraphicsExtractor g, int cx, int cy, float yaw) {
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        // The rotation is yaw + 180 degrees, the same shift the compass uses; yaw 0 (south) turns
        // the sprite half a turn.
        pose.rotate((float) Math.toRadians(yaw + 180f));
        // The cursor bitmap, 12 px, centred on the player.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.CURSOR, -6, -7, 12, 12);
        // Popping restores the pose so the text drawn next is not rotated.
        pose.popMatrix();
    }

    /** Sample the map colour for every column, top-down by real surface. */
    private static void sample(Minecraft mc, int px, int pz) {
        ClientLevel level = mc.level;
        if (level == null) return;
        // With half = 48, the columns run from px - 48 to px + 47, and the same for z.
        int half = MAP_BLOCKS / 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // North neighbour's height for the previous row — the terrain shade
        // compares each column to the one above it.
        int[] northY = new int[MAP_BLOCKS];
        for (int x = 0; x < MAP_BLOCKS; x++) {
            // This seeds the shading with the row just north of the square (pz - 49), so row 0 has
            // a neighbour to compare against.
            northY[x] = surface(level, px - half + x, pz - half - 1);
        }
        for (int z = 0; z < MAP_BLOCKS; z++) {
            for (int x = 0; x < MAP_BLOCKS; x++) {
                int bx = px - half + x;
                int bz = pz - half + z;
                int slot = z * MAP_BLOCKS + x;
                pos.set(bx, 0, bz);
                // The chunk test uses y 0 only to find the chunk. An unloaded column resets its
                // entry, so the column to its south gets NORMAL shading.
                if (!level.hasChunkAt(pos)) {
                    colours[slot] = UNLOADED;
                    northY[x] = Integer.MIN_VALUE;
                    continue;
                }
                int y = surface(level, bx, bz);
                int northern = northY[x];
                northY[x] = y;
                // An empty column's heightmap sits at the minimum Y, so surface returns one less,
                // which marks the column as void.
                if (y < level.getMinY()) {
                    colours[slot] = VOID;
                    continue;
                }
                pos.setY(y);
                BlockState state = level.getBlockState(pos);
                // Each block's own MapColor — water is shaded by its depth,
                // everything else by the slope to its northern neighbour.
                MapColor mapColor = state.getMapColor(level, pos);
                if (mapColor == MapColor.NONE) {
                    colours[slot] = VOID;
                    continue;
                }
                MapColor.Brightness brightness;
                if (mapColor == MapColor.WATER) {
                    int depth = 0;
                    // This counts up to 8 water source blocks below the surface block. It moves
                    // pos downward, which is fine because pos is set again before the next column.
                    while (depth < 8
                            && level.getBlockState(pos.move(0, -1, 0)).getFluidState().isSource()) {
                        depth++;
                    }
                    // A depth of 0 to 1 is HIGH, 2 to 4 is NORMAL and 5 to 8 is LOW.
                    brightness = depth < 2 ? MapColor.Brightness.HIGH
                            : depth < 5 ? MapColor.Brightness.NORMAL : MapColor.Brightness.LOW;
                } else {
                    // Higher than the northern neighbour shades HIGH and lower shades LOW. Equal
                    // height, or no known neighbour, stays NORMAL.
                    brightness = northern == Integer.MIN_VALUE || y == northern
                            ? MapColor.Brightness.NORMAL
                            : y > northern ? MapColor.Brightness.HIGH : MapColor.Brightness.LOW;
                }
                // OR-ing in the alpha byte forces every pixel fully opaque.
                colours[slot] = 0xFF000000 | mapColor.calculateARGBColor(brightness);
            }
        }
    }

    private static int surface(Level level, int x, int z) {
        // MOTION_BLOCKING gives the first free y above the column, so subtracting one gives the
        // top block.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
    }
}
