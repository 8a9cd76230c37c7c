/*
 * Lists the personal waypoints saved for the current world scope, saves the player's block
 * position under a typed name, and tracks, untracks or deletes entries page by page. Every action
 * that changes the shared ClientState preferences saves them and rebuilds the widgets, so the
 * buttons from init and the rows drawn in drawContent stay in step. tick rebuilds whenever
 * ClientState reports a different scope.
 */
package net.pellenia.client.fabric;

import java.util.List;
import java.util.UUID;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaypointScreen extends PelleniaScreen {
  private EditBox name;
  /**
   * Zero-based; init clamps it to the last page, so deleting the only entry on the final page
   * steps back one page.
   */
  private int page;
  private int rows;
  /**
   * Captured in init; empty means there is no world data, which disables saving.
   */
  private String scope = "";
  /**
   * Name box text, kept here so a rebuild restores what was typed.
   */
  private String draft = "";
  private String message = "";

  public WaypointScreen(Screen parent) {
    super("Personal Waypoints", parent);
  }

  private List<ClientPreferences.Waypoint> points() {
    return ClientState.preferences.waypoints.stream()
        .filter(w -> w.scope().equals(scope))
        .toList();
  }

  @Override
  protected void init() {
    super.frame(460, 284);
    scope = ClientState.scope();
    int x = left + 12;
    name =
        addRenderableWidget(
            new EditBox(
                font,
                x,
                top + 47,
                Math.max(80, panelWidth - 152),
                20,
                Component.literal("Waypoint name")));
    name.setMaxLength(32);
    name.setHint(Component.literal("Name this location"));
    name.setValue(draft);
    name.setResponder(value -> draft = value);
    super.button(left + panelWidth - 132, top + 47, 120, "Save here", this::saveHere).active =
        !scope.isEmpty();
    // A 284-high panel gives (284 - 128) / 32 = 4 rows of 32 pixels; at least one row is kept on
    // short panels.
    rows = Math.max(1, (panelHeight - 128) / 32);
    List<ClientPreferences.Waypoint> points = points();
    // Ceiling division: 9 waypoints at 4 rows gives (9 + 3) / 4 = 3 pages; an empty list still
    // counts as one page, so page becomes 0.
    int pages = Math.max(1, (points.size() + rows - 1) / rows);
    page = Math.min(page, pages - 1);

    for (int i = 0; i < rows && page * rows + i < points.size(); i++) {
      var point = points.get(page * rows + i);
      int y = top + 90 + i * 32;
      boolean tracked = point.id().equals(ClientState.preferences.tracked);
      super.button(
          left + panelWidth - 126,
          y + 1,
          70,
          tracked ? "Untrack" : "Track",
          () -> {
            ClientState.preferences.tracked = tracked ? "" : point.id();
            ClientState.save();
            rebuildWidgets();
          });
      super.button(
          left + panelWidth - 50,
          y + 1,
          38,
          "X",
          () ->
              minecraft.gui.setScreen(
                  new ConfirmScreen(
                      confirmed -> {
                        // Either answer returns to this same screen, whose init then rebuilds the
                        // rows and clamps the page.
                        if (confirmed) {
                          ClientState.preferences.waypoints.removeIf(w -> w.id().equals(point.id()));

                          if (point.id().equals(ClientState.preferences.tracked)) {
                            ClientState.preferences.tracked = "";
                          }

                          ClientState.save();
                        }

                        minecraft.gui.setScreen(WaypointScreen.this);
                      },
                      Component.literal("Delete waypoint?"),
                      Component.literal(point.name()))));
    }

    super.button(
            left + panelWidth - 112,
            top + panelHeight - 30,
            44,
            "<",
            () -> {
              page--;
              rebuildWidgets();
            })
        .active = page > 0;
    super.button(
            left + panelWidth - 60,
            top + panelHeight - 30,
            44,
            ">",
            () -> {
              page++;
              rebuildWidgets();
            })
        .active = page + 1 < pages;
  }

  private void saveHere() {
    // Does nothing without a scope, when the world changed since init, or when there is no player
    // position to read.
    if (scope.isEmpty() || !scope.equals(ClientState.scope()) || minecraft.player == null) return;

    if (draft.isBlank()) {
      message = "Give this location a name first.";
      return;
    }

    // The cap counts waypoints across every scope, not only the ones listed here.
    if (ClientState.preferences.waypoints.size() >= 32) {
      message = "32 saved locations reached. Delete one to add more.";
      return;
    }

    var pos = minecraft.player.blockPosition();

    // A construction failure is reported as a naming problem; the list is untouched because add
    // comes only after construction succeeds.
    try {
      var w =
          new ClientPreferences.Waypoint(
              UUID.randomUUID().toString(),
              scope,
              draft.strip(),
              pos.getX(),
              pos.getY(),
              pos.getZ());
      ClientState.preferences.waypoints.add(w);
      // The new point replaces any previous tracking; clearing draft before the rebuild leaves the
      // name box empty.
      ClientState.preferences.tracked = w.id();
      ClientState.save();
      draft = "";
      message = "Location saved and tracked.";
      rebuildWidgets();
    } catch (IllegalArgumentException exc) {
      message = "Use a short, readable name for this location.";
    }
  }

  @Override
  public void tick() {
    // The rebuild reruns init, which reads the new scope.
    if (!scope.equals(ClientState.scope())) {
      message = "";
      page = 0;
      rebuildWidgets();
    }
  }

  @Override
  protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
    // Precedence: the missing-scope notice first, then any status message, then the default hint.
    String note =
        scope.isEmpty()
            ? "Waypoints need world data from the server bridge."
            : message.isEmpty() ? "Only locations in this world are shown. No teleporting." : message;
    g.text(font, fit(note, panelWidth - 28), left + 14, top + 76, 0xFF8E9AAF);

    var points = points();

    if (points.isEmpty()) {
      g.textWithWordWrap(
          font,
          Component.literal(
              scope.isEmpty()
                  ? "Saving is unavailable until the server runs PelleniaClientBridge and sends world data. Local menus and HUD still work."
                  : "Save a favorite place to track it on your HUD."),
          left + 14,
          top + 100,
          panelWidth - 28,
          Ui.TEXT);
    }

    for (int i = 0; i < rows && page * rows + i < points.size(); i++) {
      var point = points.get(page * rows + i);
      // Same y as this row's buttons in init; the text width leaves room for those buttons.
      int y = top + 90 + i * 32;
      g.text(font, fit(point.name(), panelWidth - 154), left + 14, y + 2, ClientState.preferences.theme.accent);
      g.text(
          font,
          fit(point.x() + " / " + point.y() + " / " + point.z(), panelWidth - 154),
          left + 14,
          y + 14,
          0xFF8E9AAF);
    }
  }
}
