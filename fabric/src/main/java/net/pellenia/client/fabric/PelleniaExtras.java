package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * HUD extras: the effect strip, the waypoint marker, damage numbers, the low-health vignette, the
 * session read-out and the death waypoint.
 */
final class PelleniaExtras {

	// --- palette ---
	private static final int TEXT = 0xfff4f9ff;
	private static final int MUTED = 0xff8e9aaf;
	private static final int GOLD = 0xfff4c76b;

	/** Square tile in the effect strip. */
	private static final int TILE = 18;
	/** Pitch between tiles in a row. */
	private static final int STEP = 21;
	/** Pitch between rows, leaving room for the bar and the time under each tile. */
	private static final int ROW = 29;
	private static final int PER_ROW = 8;

	private PelleniaExtras() {
	}

	/**
	 * A small spread of effects for when the strip is opened with nothing to show, so the player can see
	 * where it sits and how it fills before anything real lands on it.
	 */
	private static List<PelleniaEffects.Shown> sampleEffects(final long now) {
		final List<PelleniaEffects.Shown> list = new ArrayList<>();
		final String[][] sample = {
				{"poison", "1", "8"},
				{"slowness", "0", "40"},
				{"strength", "1", "220"},
				{"speed", "0", "95"},
				{"night_vision", "0", "-1"},
		};
		for (final String[] e : sample) {
			final Identifier key = Identifier.withDefaultNamespace(e[0]);
			final long seconds = Long.parseLong(e[2]);
			list.add(new PelleniaEffects.Shown(key, BuiltInRegistries.MOB_EFFECT.getValue(key),
					Integer.parseInt(e[1]), seconds < 0L ? -1L : now + seconds * 1000L));
		}
		return list;
	}

	// --- status effects: square tiles, icon, amplifier ---

	/**
	 * The player's own active effects, ungrouped.
	 *
	 * @param preview show a sample spread when there is nothing real to show, so the strip can be seen and
	 *                placed with effects off the player. Real effects always win.
	 */
	static boolean buffs(final GuiGraphicsExtractor g, final Minecraft mc, final ClientPreferences p, final boolean preview) {
		if (mc.player == null) {
			return false;
		}
		final long now = System.currentTimeMillis();
		final List<PelleniaEffects.Shown> active = PelleniaEffects.on(mc.player);
		final boolean sample = active.isEmpty() && preview;
		if (active.isEmpty() && !sample) {
			return false;
		}
		final List<PelleniaEffects.Shown> list = sample ? sampleEffects(now) : active;
		final int count = list.size();
		final int cols = Math.min(PER_ROW, count);
		// Ceiling division: nine effects make two rows.
		final int rows = (count + PER_ROW - 1) / PER_ROW;
		// The width drops the gap after the last tile: three tiles give 3*21-3 = 60, which is two
		// steps plus one 18-pixel tile. The height trims 4 off the last row's pitch.
		HudElements.track(0, 0, cols * STEP - (STEP - TILE), rows * ROW - 4);
		for (int i = 0; i < count; i++) {
			final PelleniaEffects.Shown s = list.get(i);
			final int x = (i % PER_ROW) * STEP;
			final int y = (i / PER_ROW) * ROW;
			// A live effect drains; a sample one does not, so the ramp reads across the row instead of every
			// tile sitting identical. Infinite effects are full either way.
			final float fraction = sample ? (s.endless() ? 1F : 0.2F + 0.15F * i) : s.fraction(now);
			effectTile(g, mc.font, s, x, y, fraction, s.secondsLeft(now), now);
		}
		return true;
	}

	/**
	 * One square buff tile: the effect icon in a frame, the level in the top-right corner, a remaining-time
	 * bar under the tile and the time centred below it. In the last five seconds the icon pulses and the
	 * time turns amber.
	 */
	static void effectTile(final GuiGraphicsExtractor g, final Font font, final PelleniaEffects.Shown s,
	                              final int x, final int y, final float fraction, final long seconds, final long now) {
		final boolean harmful = s.harmful();

		g.fill(x, y, x + TILE, y + TILE, harmful ? 0xd03a1218 : 0xd0142236);
		// Harmful effects get a red frame.
		g.outline(x, y, TILE, TILE, harmful ? 0xffb84a4a : 0xff8a6a2e);

		// Seconds 0 to 5 count as ending; -1, meaning endless, never does.
		final boolean ending = seconds >= 0 && seconds <= 5L;
		// Expiry: the icon pulses in the last few seconds.
		final float alpha = ending ? 0.5F + 0.5F * (float) Math.abs(Math.sin(now / 180.0)) : 1F;

		// Icon at native 16px inside the frame.
		g.blitSprite(RenderPipelines.GUI_TEXTURED, s.sprite(), x + 1, y + 1, 16, 16, ARGB.white(alpha));

		// Level in the corner, at three-quarter size.
		if (s.amplifier() > 0) {
			final String level = PelleniaEffects.roman(s.amplifier() + 1);
			// Right-aligned to the tile's edge, using the text's width at 0.75 scale.
			small(g, font, level, x + TILE - 1 - Math.round(font.width(level) * 0.75F), y + 1, 0xffffffff);
		}

		// Remaining-time bar under the tile.
		g.fill(x, y + TILE + 1, x + TILE, y + TILE + 3, 0xff0d1626);
		g.fill(x, y + TILE + 1, x + Math.round(TILE * Math.clamp(fraction, 0F, 1F)), y + TILE + 3,
				harmful ? 0xffd05050 : GOLD);

		// Time centred under the bar, where it cannot be mistaken for the amplifier.
		final String time = seconds < 0 ? "∞" : PelleniaEffects.shortTime(seconds);
		small(g, font, time, x + TILE / 2 - Math.round(font.width(time) * 0.75F / 2F), y + TILE + 5,
				ending ? 0xfff6c85f : MUTED);
	}

	/** Draws text at three-quarter scale with its top-left at {@code x, y}. */
	static void small(final GuiGraphicsExtractor g, final Font font, final String text, final int x, final int y, final int colour) {
		// Push and pop keep the scale from leaking into whatever is drawn next.
		g.pose().pushMatrix();
		g.pose().translate(x, y);
		g.pose().scale(0.75F, 0.75F);
		g.text(font, text, 0, 0, colour, true);
		g.pose().popMatrix();
	}
	/** Roman numeral for levels II to V; anything else as digits. */
	private static String roman(final int value) {
		return switch (value) {
			case 2 -> "II";
			case 3 -> "III";
			case 4 -> "IV";
			case 5 -> "V";
			default -> Integer.toString(value);
		};
	}

	static String clock(final long seconds) {
		// 3725 seconds gives "1:02:05" and 125 gives "2:05". Locale.ROOT keeps the digits ASCII.
		return seconds >= 3600L
				? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
				: String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
	}

	// --- low-health vignette ---

	static void vignette(final GuiGraphicsExtractor g, final Minecraft mc, final ClientPreferences p) {
		if (!p.vignette || mc.player == null) {
			return;
		}
		// The server's HUD snapshot first; the local player's health only when there is no snapshot.
		final HudPayload hud = ClientState.hud;
		final float health = hud != null ? hud.health() : mc.player.getHealth();
		final float max = hud != null ? hud.maxHealth() : mc.player.getMaxHealth();
		// A maximum of zero or less counts as full health, so no vignette is drawn; nor is one
		// drawn at zero health.
		final float ratio = max <= 0F ? 1F : health / max;
		if (ratio > 0.3F || health <= 0F) {
			return;
		}
		// 0 at 30% health, rising to 1 at none: 15% gives 0.5.
		final float strength = (0.3F - ratio) / 0.3F;
		// Slow and non-seizure: a breathing pulse, not a flash.
		final float pulse = 0.75F + 0.25F * (float) Math.sin(System.nanoTime() / 250_000_000.0);
		// Peaks at 150 of 255. A strength of 0.5 gives 150*0.85 ≈ 128 before the pulse, which
		// scales it between 0.5 and 1 over a cycle of about 1.57 s.
		final int alpha = Math.round(150F * Math.min(1F, 0.35F + strength) * pulse);
		final int edge = (alpha << 24) | 0x8a0f14;
		final int w = g.guiWidth();
		final int h = g.guiHeight();
		// The band is a sixth of the height, never under 24 pixels.
		final int band = Math.max(24, h / 6);
		g.fillGradient(0, 0, w, band, edge, 0x008a0f14);
		g.fillGradient(0, h - band, w, h, 0x008a0f14, edge);
		// Sides too: two-pixel columns fading inward.
		for (int i = 0; i < band; i += 2) {
			// Alpha falls linearly from full at the screen edge to zero at the band's inner edge.
			final int a = Math.round(alpha * (1F - i / (float) band));
			g.fill(i, 0, i + 2, h, (a << 24) | 0x8a0f14);
			g.fill(w - i - 2, 0, w - i, h, (a << 24) | 0x8a0f14);
		}
	}

	// --- damage numbers: hit-confirm feedback ---

	/** Born locally the tick a value move is seen. */
	private record Popup(Vec3 at, float amount, long born, double drift) {
	}

	private static final Map<Integer, Float> lastHealth = new HashMap<>();
	private static final List<Popup> popups = new ArrayList<>();
	private static final long POPUP_NANOS = 900_000_000L;

	/** Detects health changes on nearby entities and spawns damage popups. */
	static void tick(final Minecraft mc) {
		// The death waypoint is checked on the same tick.
		deathWaypoint(mc);

		// Cleared so that re-entering a world or re-enabling the numbers does not compare against
		// stale health.
		if (mc.level == null || mc.player == null || !ClientState.preferences.damageNumbers) {
			lastHealth.clear();
			return;
		}
		final Map<Integer, Float> seen = new HashMap<>();
		for (final Entity entity : mc.level.entitiesForRendering()) {
			if (!(entity instanceof LivingEntity living) || entity == mc.player
					|| entity.distanceToSqr(mc.player) > 24.0 * 24.0) {
				continue;
			}
			final float health = living.getHealth();
			seen.put(entity.getId(), health);

			final Float before = lastHealth.get(entity.getId());
			// An entity seen for the first time only has its health recorded; changes under 0.05
			// are ignored.
			if (before == null || Math.abs(before - health) < 0.05F) {
				continue;
			}
			// While more than 48 popups are live, new hits are dropped, but their health is still
			// recorded so they do not pop on a later tick.
			if (popups.size() > 48) {
				continue;
			}
			// Spawns at three-quarters of the entity's height, with up to 0.3 blocks of sideways
			// drift.
			popups.add(new Popup(living.position().add(0, living.getBbHeight() * 0.75, 0),
					health - before,
					System.nanoTime(),
					(Math.random() - 0.5) * 0.6));
		}
		// Entities out of range or gone are forgotten; when they return they start fresh, with no
		// popup.
		lastHealth.clear();
		lastHealth.putAll(seen);
	}

	/** Floating "1.2"/"+0.8" that rises from the struck entity and fades. Green heals, red hurts. */
	static void damageNumbers(final GuiGraphicsExtractor g, final Minecraft mc) {
		if (popups.isEmpty()) {
			return;
		}
		final long now = System.nanoTime();
		final Iterator<Popup> it = popups.iterator();
		while (it.hasNext()) {
			final Popup popup = it.next();
			// 0 at birth and 1 after 0.9 s, when the popup is removed.
			final float age = (now - popup.born()) / (float) POPUP_NANOS;
			if (age >= 1F) {
				it.remove();
				continue;
			}
			// Rises 0.9 blocks over its life.
			final float[] at = project(mc, g, popup.at().add(popup.drift(), age * 0.9, 0));
			if (at == null) {
				continue;
			}
			final boolean heal = popup.amount() > 0F;
			// Rounded to a tenth: a loss of 2.34 shows "2.3".
			final String text = (heal ? "+" : "") + PelleniaHud.number(
					Math.round(Math.abs(popup.amount()) * 10F) / 10F);
			// Fully opaque until age 0.6, then fades out by age 1.
			final int alpha = Math.round(255F * Math.min(1F, (1F - age) * 2.5F));
			// Big hits show in amber so they read as different without needing an icon.
			final int colour = (alpha << 24) | (heal ? 0x55e58a
					: popup.amount() < -10F ? 0xffb347
					: 0xff6b6b);
			final float scale = 1.2F - age * 0.3F;
			g.pose().pushMatrix();
			g.pose().translate(at[0], at[1]);
			g.pose().scale(scale, scale);
			g.text(mc.font, text, -mc.font.width(text) / 2, -4, colour, true);
			g.pose().popMatrix();
		}
	}

	/** World position → screen pixels via the real camera matrix; null when behind or off-screen. */
	static float[] project(final Minecraft mc, final GuiGraphicsExtractor g, final Vec3 point) {
		final Camera camera = mc.gameRenderer.mainCamera();
		if (!camera.isInitialized()) {
			return null;
		}
		final Vec3 eye = camera.position();
		final Vector4f clip = new Vector4f(
				(float) (point.x - eye.x), (float) (point.y - eye.y), (float) (point.z - eye.z), 1F);
		camera.getViewRotationProjectionMatrix(new Matrix4f()).transform(clip);
		// A w at or near zero means the point is behind or at the camera, where the divide would
		// blow up.
		if (clip.w <= 0.05F) {
			return null;
		}
		final float nx = clip.x / clip.w;
		final float ny = clip.y / clip.w;
		// A small margin past the screen edge is still accepted.
		if (Math.abs(nx) > 1.2F || Math.abs(ny) > 1.2F) {
			return null;
		}
		// Normalised device coordinates to GUI pixels; y is flipped because screen y grows
		// downward.
		return new float[]{(nx + 1F) / 2F * g.guiWidth(), (1F - ny) / 2F * g.guiHeight()};
	}

	// --- waypoint marker + death waypoint: find it without opening the map ---

	private static final Identifier PIN = Identifier.fromNamespaceAndPath("pellenia_client", "icon/menu/your_island");

	/** A small pin over the tracked waypoint, kept on screen, with its distance. */
	static void waypointMarker(final GuiGraphicsExtractor g, final Minecraft mc, final ClientPreferences p, final ClientPreferences.Waypoint tracked) {
		if (!p.waypointMarker || tracked == null || mc.player == null) {
			return;
		}

		// The centre of the block, a block and a half above its base.
		final Vec3 point = new Vec3(tracked.x() + 0.5, tracked.y() + 1.5, tracked.z() + 0.5);
		final double distance = point.distanceTo(mc.player.position());
		if (distance < 4) {
			return; // arrived: a marker on top of the player is noise, not navigation
		}
		final float[] at = project(mc, g, point);
		if (at == null) {
			return;
		}
		quietMarker(g, mc, at, GOLD, tracked.name(), distance);
	}

	/** Drawn in screen space, so terrain never hides it. */
	static void quietMarker(final GuiGraphicsExtractor g, final Minecraft mc, final float[] at, final int colour,
	                               final String name, final double distance) {
		// Kept 12 pixels inside the sides and top, and 40 above the bottom, so the distance and
		// name drawn below it still fit.
		final int x = Math.round(Math.max(12, Math.min(g.guiWidth() - 12, at[0])));
		final int y = Math.round(Math.max(12, Math.min(g.guiHeight() - 40, at[1])));
		// Brighter, and named, when it sits near the screen centre.
		final double fromCentre = Math.hypot(x - g.guiWidth() / 2.0, y - g.guiHeight() / 2.0);
		final boolean looking = fromCentre < 48;
		final int alpha = looking ? 240 : 160;

		final int body = (alpha << 24) | (colour & 0x00ffffff);
		final int edge = (alpha << 24) | 0x000d1a2b;
		g.fill(x - 3, y - 8, x + 4, y - 2, edge);
		g.fill(x - 2, y - 9, x + 3, y - 1, edge);
		g.fill(x - 2, y - 7, x + 3, y - 3, body);
		g.fill(x - 1, y - 8, x + 2, y - 2, body);
		g.fill(x - 1, y - 2, x + 2, y, edge);
		g.fill(x, y - 2, x + 1, y + 1, body);

		final String dist = distance >= 1000 ? String.format(Locale.ROOT, "%.1fkm", distance / 1000) : Math.round(distance) + "m";
		g.pose().pushMatrix();
		g.pose().translate(x, y + 3);
		g.pose().scale(0.75F, 0.75F);
		g.text(mc.font, dist, -mc.font.width(dist) / 2, 0, (alpha << 24) | 0x00f4f9ff, true);
		if (looking) {
			// Name only when you are looking at it.
			g.text(mc.font, name, -mc.font.width(name) / 2, 11, (alpha << 24) | (colour & 0x00ffffff), true);
		}
		g.pose().popMatrix();
	}

	// --- session read-out ---

	private static long sessionStart;
	private static long marksEarned;
	private static long xpEarned;
	private static HudPayload previous;

	/**
	 * Folds each HUD snapshot into session totals for Marks and XP. The first snapshot starts the session.
	 */
	static void onHud(final HudPayload next) {
		// The first snapshot is only a baseline; nothing before it counts.
		if (previous == null) {
			previous = next;
			sessionStart = System.nanoTime();
			marksEarned = 0;
			xpEarned = 0;
			return;
		}
		// Any rise in Marks is earning; a fall is a spend and is not income.
		if (next.marks() > previous.marks()) {
			marksEarned += next.marks() - previous.marks();
		}
		// On a level-up, count what was left of the bar at the old level plus the part filled at the new one.
		if (next.level() == previous.level()) {
			xpEarned += Math.max(0L, next.experience() - previous.experience());
		} else if (next.level() > previous.level()) {
			// Leaving a level with 80 of 100 and arriving at 30 counts 20 + 30 = 50. Dropping to a
			// lower level adds nothing.
			xpEarned += Math.max(0L, previous.experienceNeeded() - previous.experience()) + next.experience();
		}
		previous = next;
	}

	/** Starts a fresh session with the next snapshot. */
	static void resetSession() {
		previous = null;
	}

	/** @param preview sample numbers when no session is running: place it, do not bind it. */
	static boolean session(final GuiGraphicsExtractor g, final Font font, final ClientPreferences p, final boolean preview) {
		// At least one second, so the hourly rates never divide by zero.
		final long seconds = Math.max(1, (System.nanoTime() - sessionStart) / 1_000_000_000L);
		// Only real numbers once something has been earned.
		final boolean real = previous != null && (marksEarned != 0 || xpEarned != 0);
		if (!real && !preview) {
			return false;
		}
		final double hours = seconds / 3600.0;
		final String line = real
				? compact(marksEarned / hours) + " Marks/h  ·  " + compact(xpEarned / hours) + " XP/h"
				: "1.2k Marks/h  ·  840 XP/h";
		final String time = real ? clock(seconds) : "0:42:10";
		final int width = font.width(line) + font.width(time) + 22;
		PelleniaHud.box(g, 0, 0, width, 18, p);
		g.text(font, line, 6, 5, TEXT, false);
		g.text(font, time, width - 6 - font.width(time), 5, MUTED, false);
		return true;
	}

	private static String compact(final double value) {
		if (value >= 1_000_000) {
			// 2_500_000 gives "2.5m" and 1234 gives "1.2k"; below 1000 it is a whole number.
			return String.format(Locale.ROOT, "%.1fm", value / 1_000_000);
		}
		if (value >= 1000) {
			return String.format(Locale.ROOT, "%.1fk", value / 1000);
		}
		return Long.toString(Math.round(value));
	}

	// --- death waypoint: where you died, pinned the instant it happens ---

	private static boolean dead;

	private static void deathWaypoint(final Minecraft mc) {
		// Reset with no player, so the first death after joining is caught.
		if (mc.player == null) {
			dead = false;
			return;
		}
		// A waypoint is made only on the tick the player goes from alive to dead.
		final boolean now = mc.player.isDeadOrDying();
		if (now && !dead && ClientState.preferences.deathWaypoint) {
			final String scope = ClientState.scope();
			// With no scope, no waypoint is made.
			if (!scope.isEmpty()) {
				final ClientPreferences p = ClientState.preferences;
				// One death waypoint per scope: the newest replaces the old one.
				p.waypoints.removeIf(w -> w.scope().equals(scope) && w.name().equals("Last death"));
				// Capped at 32 waypoints; when the list is full, no death waypoint is added.
				if (p.waypoints.size() < 32) {
					final ClientPreferences.Waypoint point = new ClientPreferences.Waypoint(UUID.randomUUID().toString(),
							scope, "Last death", mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ());
					p.waypoints.add(point);
					// Tracking it puts the marker on screen straight away.
					p.tracked = point.id();
					ClientState.save();
				}
			}
		}
		// Updated even with the preference off, so turning it on mid-death does not pin that
		// death.
		dead = now;
	}
}
