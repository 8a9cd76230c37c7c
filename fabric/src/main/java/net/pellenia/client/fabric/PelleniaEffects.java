package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Live mob-effect bookkeeping for the HUD.
 *
 * <p>The local player's effects are read straight from the client; every other entity's come from the
 * server's effect sync. {@link #on} returns either in the same form, so the buff strip and the over-head
 * glyph row have one thing to draw.
 *
 * <p>Durations are not re-sent every frame: the end time is computed the instant a sync lands and the bar
 * and the seconds are interpolated from the wall clock until the next one.
 */
public final class PelleniaEffects {

	private PelleniaEffects() {
	}

	/**
	 * One effect on one entity.
	 *
	 * @param key          sprite/effect id
	 * @param effect       the registry effect, or {@code null} for a key we do not know — it still gets
	 *                     an icon
	 * @param amplifier    0-based level, as the game uses it
	 * @param endsAtMillis {@link System#currentTimeMillis()} the effect runs out, or {@code -1} for
	 *                     "until removed"
	 * @param fullMillis   the longest length seen for the effect, which is what the bar is measured against
	 */
	public record Shown(Identifier key, MobEffect effect, int amplifier, long endsAtMillis, long fullMillis) {

		public Shown(final Identifier key, final MobEffect effect, final int amplifier, final long endsAtMillis) {
			// With no longest span known, the full length is the time left now, at least 1 ms so
			// fraction never divides by zero. An effect ending 8000 ms from now gives 8000.
			this(key, effect, amplifier, endsAtMillis, endsAtMillis < 0L ? -1L : Math.max(1L, endsAtMillis - System.currentTimeMillis()));
		}

		/** The fraction of the tile to fill, drained as the effect runs down. */
		public float fraction(final long now) {
			// 4000 ms left of 8000 gives 0.5; an end time already past clamps to 0.
			return this.endless() || this.fullMillis <= 0L ? 1.0F : Math.clamp((this.endsAtMillis - now) / (float) this.fullMillis, 0.0F, 1.0F);
		}

		public boolean harmful() {
			return this.effect != null && this.effect.getCategory() == MobEffectCategory.HARMFUL;
		}

		public boolean endless() {
			return this.endsAtMillis < 0L;
		}

		public long secondsLeft(final long now) {
			// Rounds up, so the last partial second still shows: 1 ms left gives 1, 1001 ms gives
			// 2, and an end already past gives 0.
			return this.endless() ? -1L : Math.max(0L, (this.endsAtMillis - now + 999L) / 1000L);
		}

		public Identifier sprite() {
			return this.key.withPrefix("mob_effect/");
		}

		public String name() {
			return this.effect == null ? this.key.getPath() : this.effect.getDisplayName().getString();
		}
	}

	/** Harmful first, then soonest to run out; endless effects after the timed ones. */
	private static final Comparator<Shown> ORDER = Comparator
			.comparing((final Shown shown) -> !shown.harmful())
			.thenComparingLong(shown -> shown.endless() ? Long.MAX_VALUE : shown.endsAtMillis);

	/**
	 * Replaced wholesale on every sync; {@link #on} reads whatever is current. The whole map is built
	 * aside and published with one write, so a render in flight never sees a half-updated set.
	 */
	private static volatile Map<Integer, List<Shown>> byEntity = Map.of();

	/**
	 * The longest span seen for each effect, keyed {@code "entityId/effectKey"}.
	 * Filled by observation: whatever an entity has shown us so far is the best answer available.
	 */
	private static final Map<String, Long> longest = new HashMap<>();

	/** When the last sync landed. */
	private static volatile long receivedAt;

	static void accept(final EffectsPayload payload) {
		final long now = System.currentTimeMillis();
		final Map<Integer, List<Shown>> map = new HashMap<>();
		for (final EffectsPayload.Entry entry : payload.entries()) {
			final List<Shown> list = new ArrayList<>(entry.effects().size());
			for (final EffectsPayload.Effect wire : entry.effects()) {
				final Identifier key = Identifier.tryParse(wire.key());
				if (key == null) {
					continue;
				}
				final MobEffect effect = BuiltInRegistries.MOB_EFFECT.getValue(key);

				// A tick is 50 ms, so 200 ticks gives 10000 ms. A negative tick count means the
				// effect lasts until removed.
				final long left = wire.ticks() < 0 ? -1L : wire.ticks() * 50L;
				// Keyed by entity and effect, so the same effect on two entities is measured
				// separately. The merge keeps the larger span, so a later sync with less time left
				// never shrinks the bar's full length.
				final long full = left < 0L ? -1L : longest.merge(entry.entityId() + "/" + key, left, Math::max);
				list.add(new Shown(key, effect, wire.amplifier(), left < 0L ? -1L : now + left, full));
			}
			list.sort(ORDER);
			// Entities left with no effects get no entry, so on() returns an empty list for them.
			if (!list.isEmpty()) {
				map.put(entry.entityId(), List.copyOf(list));
			}
		}
		// Published only once the map is complete; receivedAt follows.
		byEntity = map;
		receivedAt = now;
		final int self = Minecraft.getInstance().player == null ? Integer.MIN_VALUE : Minecraft.getInstance().player.getId();
		// Spans for effects no longer shown are dropped, so a reapplied effect is measured against
		// its new length. The local player's entries are pruned in on() from its live effects
		// instead.
		longest.keySet().removeIf(id -> {
			final int slash = id.indexOf('/');
			// The first slash ends the entity id; the effect key after it may itself contain
			// slashes.
			final int entity = Integer.parseInt(id.substring(0, slash));
			if (entity == self) {
				return false;
			}
			final List<Shown> on = map.get(entity);
			return on == null || on.stream().noneMatch(shown -> shown.key.toString().equals(id.substring(slash + 1)));
		});
	}

	static void clear() {
		byEntity = Map.of();
		longest.clear();
	}

	/** Everything showing on {@code entity}, most useful first; empty when there is nothing. */
	public static List<Shown> on(final Entity entity) {
		final long now = System.currentTimeMillis();
		final Minecraft mc = Minecraft.getInstance();

		// The local player is read live on each call, not from syncs.
		if (entity == mc.player && entity instanceof LivingEntity living) {
			final List<Shown> own = new ArrayList<>();
			for (final MobEffectInstance instance : living.getActiveEffects()) {
				if (!instance.showIcon()) {
					continue;
				}
				// An effect with no registry key has no sprite id, so it is skipped.
				final Optional<ResourceKey<MobEffect>> key = instance.getEffect().unwrapKey();
				if (key.isEmpty()) {
					continue;
				}

				final long left = instance.isInfiniteDuration() ? -1L : instance.getDuration() * 50L;
				final String id = entity.getId() + "/" + key.get().identifier();
				final long full = left < 0L ? -1L : longest.merge(id, left, Math::max);
				own.add(new Shown(key.get().identifier(), instance.getEffect().value(), instance.getAmplifier(), left < 0L ? -1L : now + left, full));
			}

			final String prefix = entity.getId() + "/";
			longest.keySet().removeIf(id -> id.startsWith(prefix) && own.stream().noneMatch(s -> id.equals(prefix + s.key())));
			own.sort(ORDER);
			return own;
		}

		final List<Shown> sent = byEntity.get(entity.getId());
		if (sent == null) {
			return List.of();
		}
		// End times are fixed when a sync lands, so effects drop off here on time between syncs.
		// The sorted order from accept is kept.
		return sent.stream().filter(shown -> shown.endless() || shown.endsAtMillis > now).toList();
	}

	/** The inline glyph a name plate draws for an effect: its sprite from the GUI atlas. */
	public static MutableComponent glyph(final Shown shown) {
		return Component.object(new AtlasSprite(AtlasIds.GUI, shown.sprite()));
	}

	/**
	 * The effect row for a name plate: a glyph each, plus the level and the time once it matters.
	 *
	 * @param limit at most this many effects; the rest collapse into {@code "+N"}
	 */
	public static Component plateLine(final List<Shown> effects, final int limit) {
		if (effects.isEmpty()) {
			// Callers get null, not an empty component, when there are no effects.
			return null;
		}
		final long now = System.currentTimeMillis();
		final MutableComponent line = Component.empty();
		final int shown = Math.min(limit, effects.size());

		for (int i = 0; i < shown; i++) {
			final Shown active = effects.get(i);
			if (i > 0) {
				line.append(Component.literal(" "));
			}
			line.append(glyph(active));
			if (active.amplifier() > 0) {
				line.append(Component.literal(roman(active.amplifier() + 1)).withColor(active.harmful() ? 0xFF8A80 : 0xF4C76B));
			}
			final long seconds = active.secondsLeft(now);
			// Only shown in the last ten seconds; endless effects give -1 and never show a time.
			if (seconds >= 0L && seconds <= 10L) {
				line.append(Component.literal(seconds + "s").withColor(0xF6C85F));
			}
		}
		if (effects.size() > shown) {
			line.append(Component.literal(" +" + (effects.size() - shown)).withColor(0x9AA3B5));
		}
		return line;
	}

	public static String roman(final int value) {
		return switch (value) {
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			case 4 -> "IV";
			case 5 -> "V";
			case 6 -> "VI";
			case 7 -> "VII";
			case 8 -> "VIII";
			case 9 -> "IX";
			case 10 -> "X";
			default -> Integer.toString(value);
		};
	}

	/** {@code 42} → "42s", {@code 300} → "5m", {@code 7300} → "2h" — one number, no clock to read. */
	public static String shortTime(final long seconds) {
		if (seconds < 0L) {
			return "";
		}
		if (seconds < 60L) {
			return seconds + "s";
		}
		if (seconds < 3600L) {
			return (seconds / 60L) + "m";
		}
		// Whole units, truncated: 119 gives "1m" and 7300 gives "2h".
		return (seconds / 3600L) + "h";
	}
}
