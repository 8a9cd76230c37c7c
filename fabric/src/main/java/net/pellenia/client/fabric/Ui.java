package net.pellenia.client.fabric;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

public final class Ui {
  public static final int TEXT = 0xFFF4F9FF;
  public static final int MUTED = 0xFFACBBD0;
  public static final int GOLD = 0xFFF4C76B;
  public static final int GOLD_LIGHT = 0xFFFFE49A;

  private Ui() {}

  public static final FontDescription HEADING_FONT = new FontDescription.Resource(
      Identifier.fromNamespaceAndPath("pellenia_client", "heading"));

  /** Literal text styled with the heading font. */
  public static MutableComponent heading(String text) {
    return Component.literal(text).withStyle(style -> style.withFont(HEADING_FONT));
  }

  /**
   * Returns text unchanged when it fits. Otherwise it keeps the longest prefix that leaves room
   * for "..." and appends it. When width is narrower than "..." itself, the prefix budget clamps
   * to 0 and the result can still be wider than width.
   */
  public static String fit(Font font, String text, int width) {
    return font.width(text) <= width ? text : font.plainSubstrByWidth(text, Math.max(0, width - font.width("...")))
        + "...";
  }

  public static Identifier sprite(String path) {
    return Identifier.fromNamespaceAndPath("pellenia_client", "ui/" + path);
  }

  // Window widgets
  public static final Identifier WINDOW = sprite("window/large_window");
  public static final Identifier TITLE_STAR = sprite("window/title_star");
  public static final Identifier INSET = sprite("window/inner_inset_panel");
  public static final Identifier DIVIDER = sprite("window/divider");
  public static final Identifier SEARCH = sprite("window/search_box");
  public static final Identifier SEARCH_FOCUSED = sprite("window/search_box_focused");
  public static final Identifier SCROLL_TRACK = sprite("window/scrollbar_track");
  public static final Identifier SCROLL_THUMB = sprite("window/scrollbar_thumb");
  public static final Identifier TAB = sprite("window/tab_active");
  public static final Identifier TAB_INACTIVE = sprite("window/tab_inactive");
  public static final Identifier TAB_HOVER = sprite("window/tab_hover");
  /**
   * WidgetSprites takes enabled, disabled and focused sprites in that order, so the primary sprite
   * marks the focused state.
   */
  public static final WidgetSprites BUTTON = new WidgetSprites(
      sprite("window/button_secondary"),
      sprite("window/button_disabled"),
      sprite("window/button_primary"));

  // Bars and dialogue
  public static final Identifier BAR_FRAME = sprite("bars/bar_frame");
  public static final Identifier HEALTH = sprite("bars/health_fill");
  public static final Identifier ABSORPTION = sprite("bars/absorption_fill");
  public static final Identifier ADVENTURER_XP = sprite("bars/adventurer_xp_fill");
  public static final Identifier SKILL_XP = sprite("bars/skill_xp_fill");
  public static final Identifier BOSS = sprite("bars/boss_health_fill");
  public static final Identifier CAST = sprite("bars/cast_charge_fill");
  public static final Identifier NAME_TAB = sprite("bars/dialogue_name_tab");

  // Book and slots
  public static final Identifier BOOK = sprite("screens/quest_book_spread");
  public static final Identifier SLOT = sprite("slots/slot_normal");
  public static final Identifier SLOT_HOVER = sprite("slots/slot_hover");

  // Minimap pieces
  public static final Identifier CURSOR = sprite("minimap/player_cursor");
  public static final Identifier MAP_PIN = sprite("minimap/tracked_waypoint");
  public static final Identifier CAP_LEFT = sprite("minimap/compass_endcap_left");
  public static final Identifier CAP_RIGHT = sprite("minimap/compass_endcap_right");

  public static void window(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    g.blitSprite(RenderPipelines.GUI_TEXTURED, WINDOW, x, y, w, h);
  }

  /**
   * Strips formatting codes and shortens the heading with an ellipsis until it fits the given
   * width.
   */
  public static MutableComponent heading(Font font, String text, int width) {
    // Drops each "§" plus the character after it, so formatting codes never count toward the
    // width. Widths are always measured through heading(), because the heading font's glyph widths
    // differ from the default font.
    String plain = text.replaceAll("§.", "").strip();

    if (font.width(heading(plain)) <= width) {
      return heading(plain);
    }

    // Trims one character at a time, plus any whitespace that becomes trailing. If nothing fits,
    // plain ends empty and the result is a bare "..." that may still be wider than width.
    while (!plain.isEmpty() && font.width(heading(plain + "...")) > width) {
      plain = plain.substring(0, plain.length() - 1).stripTrailing();
    }

    return heading(plain + "...");
  }

  /**
   * Draws a heading at full size when it fits. Otherwise it is scaled down (to no less than 75%)
   * and, if still too wide, shortened with an ellipsis.
   */
  public static void headingFit(
      GuiGraphicsExtractor g, Font font, String text, int x, int y, int width, int colour) {
    MutableComponent whole = heading(text.replaceAll("§.", "").strip());
    int natural = font.width(whole);

    if (natural <= width) {
      g.text(font, whole, x, y, colour, true);

      return;
    }

    // The scale never drops below 0.75. Example: natural 200 and width 160 gives 0.8 (fits whole).
    // Width 120 gives 0.6, which clamps to 0.75; 150 is still over 120, so the text is cut to 120
    // / 0.75 = 160 unscaled pixels.
    float scale = Math.max(0.75f, width / (float) natural);
    MutableComponent shown =
        scale * natural <= width ? whole : heading(font, text, (int) (width / scale));

    g.pose().pushMatrix();
    // Pushes the shrunken 8-pixel line down by half the height it lost, keeping it vertically
    // centred. At scale 0.75 that is 1 pixel.
    g.pose().translate(x, y + Math.round(8.0f * (1.0f - scale) / 2.0f));
    g.pose().scale(scale, scale);
    g.text(font, shown, 0, 0, colour, true);
    g.pose().popMatrix();
  }

  /** Draws the window title bar, or the title star ornament when there is no title. */
  public static void windowTitle(
      GuiGraphicsExtractor g, Font font, String text, int x, int y, int w, int reserveRight) {
    if (text == null || text.isBlank()) {
      // Centres the 31-pixel-wide star: x + w/2 - 15 leaves 15 pixels on each side of the middle
      // column.
      g.blitSprite(RenderPipelines.GUI_TEXTURED, TITLE_STAR, x + w / 2 - 15, y + 2, 31, 13);

      return;
    }

    titleBar(g, font, text, x, y + 3, w, 11, reserveRight);
  }

  /**
   * Centers the heading in the space left free of the right-hand reserve, flanked by drawn rules
   * ending in small diamonds when there is room for them.
   */
  public static void titleBar(
      GuiGraphicsExtractor g,
      Font font,
      String text,
      int x,
      int barY,
      int w,
      int barHeight,
      int reserveRight) {
    // Centres the 8-pixel glyph line in the bar. A bar height of 11 gives a 1-pixel offset.
    int ty = barY + (barHeight - 8) / 2;
    int middle = barY + barHeight / 2;
    // The same margin is kept on both sides, so centring on the whole width still keeps the title
    // clear of the reserved right-hand area.
    int side = Math.max(16, reserveRight + 12);
    int room = w - 2 * side;

    if (room < 80) {
      // Too narrow for ornaments: draw the title left-aligned only.
      MutableComponent title = heading(font, text, w - 24 - reserveRight);
      g.text(font, title, x + 12, ty, GOLD, true);

      return;
    }

    // Leaves 20 pixels per side for the rules and diamonds.
    MutableComponent title = heading(font, text, room - 40);
    int tw = font.width(title);
    int left = x + w / 2 - tw / 2;
    g.text(font, title, left, ty, GOLD, true);

    // Example: w 460 with no reserve gives side 16 and room 428. A 100-pixel title gives min(36,
    // 156) = 36. Rules shorter than 8 pixels are skipped entirely.
    int rule = Math.min(36, (room - tw) / 2 - 8);

    if (rule < 8) {
      return;
    }

    int leftEdge = left - 6;
    int rightEdge = left + tw + 6;
    g.fill(leftEdge - rule, middle, leftEdge - 3, middle + 1, 0xFF8A6A2E);
    g.fill(rightEdge + 3, middle, rightEdge + rule, middle + 1, 0xFF8A6A2E);
    diamond(g, leftEdge - 1, middle);
    diamond(g, rightEdge, middle);
  }

  /** Draws a small diamond from a horizontal and a vertical three-pixel bar. */
  private static void diamond(GuiGraphicsExtractor g, int cx, int cy) {
    // Together the two bars form a 3x3 plus centred on (cx, cy).
    g.fill(cx - 1, cy, cx + 2, cy + 1, GOLD);
    g.fill(cx, cy - 1, cx + 1, cy + 2, GOLD);
  }

  public static void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
    g.blitSprite(RenderPipelines.GUI_TEXTURED, INSET, x, y, w, h);
  }

  public static void bar(
      GuiGraphicsExtractor g, int x, int y, int w, int h, Identifier fill, float ratio) {
    g.blitSprite(RenderPipelines.GUI_TEXTURED, BAR_FRAME, x, y, w, h);

    // The frame takes 2 pixels on every side. Example: w 104, ratio 0.456 gives inner 100 and
    // filled 46. Ratios outside 0..1 are clamped first.
    int inner = w - 4;
    int filled = Math.round(inner * Math.clamp(ratio, 0.0f, 1.0f));

    // An empty bar skips the scissor entirely. The scissor must be disabled afterwards, or every
    // later draw would be clipped to the fill area.
    if (filled > 0) {
      // Clipping reveals an already designed bar instead of recoloring or stretching the sprite.
      g.enableScissor(x + 2, y + 2, x + 2 + filled, y + h - 2);
      g.blitSprite(RenderPipelines.GUI_TEXTURED, fill, x + 2, y + 2, inner, h - 4);
      g.disableScissor();
    }
  }

  /** Chooses the toast frame that matches the kind of news being shown. */
  public static Identifier toast(String kind) {
    // Any unrecognised kind falls back to the generic frame. A null kind throws
    // NullPointerException from the string switch.
    String name = switch (kind) {
      case "quest" -> "quest_complete_toast";
      case "level", "skill" -> "level_up_toast";
      case "drop" -> "rare_drop_toast";
      case "achievement" -> "achievement_toast";
      default -> "toast_frame";
    };

    return sprite("bars/" + name);
  }

  /** Returns the sprite for the given rarity, or {@code null} when there is none. */
  public static Identifier rarity(String rarity) {
    return rarity == null ? null : sprite("slots/rarity_" + rarity);
  }

  public static Identifier control(String name) {
    return sprite("controls/" + name);
  }

  public static Identifier quest(String name) {
    return sprite("tree/quest_" + name);
  }

  /** Builds an icon sprite identifier from its group and name. */
  public static Identifier icon(String group, String name) {
    return sprite(group + "/" + name);
  }

  public static void icon(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size) {
    g.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x, y, size, size);
  }
}
