/*
 * Adds chunk-based zone editing to any screen that XaeroMapReflection recognises as the map: it
 * draws stored zones over the map, lets the left mouse button paint selections, and lets keys and
 * buttons create, grow, trim, recolour, rename, share and delete zones in the ZoneRepository.
 * register hooks the screen init events and attaches per-screen key and mouse listeners, while
 * renderBeforeDropdown, called from elsewhere once per frame, draws zones, previews and status
 * text and refreshes the buttons. Each screen's state lives in a ScreenSession held in a weak map:
 * a stroke is gathered while the button is held, turned into a pending selection on release, and
 * that selection is then applied through the bottom action panel. An active zone id, remembered
 * together with the world and dimension it was chosen in, decides which zone the toolbar and panel
 * buttons act on.
 */
package dev.obveren.xaerolocalzones.client;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;
import dev.obveren.xaerolocalzones.client.screen.ZoneRenameScreen;
import dev.obveren.xaerolocalzones.zone.ChunkRect;
import dev.obveren.xaerolocalzones.zone.ZoneArea;
import dev.obveren.xaerolocalzones.zone.ZoneDimension;
import dev.obveren.xaerolocalzones.zone.ZonePalette;
import dev.obveren.xaerolocalzones.zone.ZoneRepository;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

/**
 * Only static members and a private constructor; every entry point takes the screen and fetches
 * that screen's own session, so two map screens never share stroke, selection or active-zone
 * state.
 */
@Environment(EnvType.CLIENT)
public final class MapScreenHooks {
    /**
     * Cap on the number of chunks in the visible grid that renderZones will scan; when the view
     * covers more, the zone overlay is skipped for that frame rather than doing one zone lookup
     * per chunk.
     */
    private static final int MAX_RENDER_CHUNKS = 12_000;
    /**
     * The toolbar is one column of square buttons placed TOOLBAR_MARGIN in from the right edge,
     * starting TOOLBAR_TOP pixels down, with TOOLBAR_GAP pixels between neighbouring buttons.
     */
    private static final int TOOLBAR_MARGIN = 8;
    private static final int TOOLBAR_GAP = 2;
    private static final int TOOLBAR_TOP = 40;
    /**
     * Side length of each toolbar button; drawIcon insets its 12-pixel glyphs by 4 on each side,
     * so 4 + 12 + 4 exactly fills this size.
     */
    private static final int XAERO_BUTTON_SIZE = 20;
    private static final int XAERO_ICON_SIZE = 16;
    private static final int XAERO_TEXTURE_SIZE = 256;
    /**
     * Size of each bottom panel button; attachActionPanel lays out four of them in one row with
     * ACTION_PANEL_GAP pixels between them.
     */
    private static final int ACTION_BUTTON_WIDTH = 68;
    private static final int ACTION_BUTTON_HEIGHT = 20;
    private static final int ACTION_PANEL_GAP = 4;
    private static final int ICON_DRAW_ON_U = 213;
    private static final int ICON_DRAW_ON_V = 32;
    private static final int ICON_DRAW_OFF_U = 229;
    private static final int ICON_DRAW_OFF_V = 32;
    private static final int ICON_RENAME_U = 197;
    private static final int ICON_RENAME_V = 0;
    private static final int ICON_BORDER_U = 165;
    private static final int ICON_BORDER_V = 0;
    private static final int ICON_FILL_U = 181;
    private static final int ICON_FILL_V = 0;
    private static final int ICON_DELETE_U = 213;
    private static final int ICON_DELETE_V = 64;
    private static final class_2960 XAERO_GUI_TEXTURE = class_2960.method_43902("xaeroworldmap", "gui/gui.png");

    /**
     * ARGB colours for the selection preview, blue while painting and red while erasing; the fills
     * use alpha 0x66 so the map stays visible underneath, and the borders are fully opaque.
     */
    private static final int PREVIEW_PAINT_FILL = 0x66399DE5;
    private static final int PREVIEW_PAINT_BORDER = 0xFF4AB3FF;
    private static final int PREVIEW_ERASE_FILL = 0x66E74C3C;
    private static final int PREVIEW_ERASE_BORDER = 0xFFFF6656;

    /**
     * One session per map screen; weak keys let an entry go once its screen is no longer
     * referenced, and onRemove also drops it when the screen's removal event fires.
     */
    private static final Map<class_437, ScreenSession> SESSIONS = new WeakHashMap<>();

    private MapScreenHooks() {
    }

    /**
     * Must be called once at client start; both handlers ignore screens that are not the map, so
     * other screens get no listeners, toolbar or session.
     */
    public static void register() {
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!XaeroMapReflection.isXaeroMapScreen(screen)) {
                return;
            }

            // Fetching the session here creates it if needed, and stopping the stroke on every
            // init, such as after a resize, keeps a half-drawn stroke from continuing against a
            // rebuilt layout.
            ScreenSession session = session(screen);
            session.stopStroke();

            // These listeners belong to this screen instance only; each allow callback returns
            // false to consume the event and true to let the map screen handle it normally.
            ScreenKeyboardEvents.allowKeyPress(screen).register(MapScreenHooks::onAllowKeyPress);
            ScreenMouseEvents.allowMouseClick(screen).register(MapScreenHooks::onAllowMouseClick);
            ScreenMouseEvents.allowMouseRelease(screen).register(MapScreenHooks::onAllowMouseRelease);
            ScreenMouseEvents.allowMouseDrag(screen).register(MapScreenHooks::onAllowMouseDrag);
            ScreenEvents.remove(screen).register(MapScreenHooks::onRemove);
        });

        // Buttons are added after init so they join the widget list the screen has just built; the
        // positions are recomputed from the current width on each init.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!XaeroMapReflection.isXaeroMapScreen(screen)) {
                return;
            }
            attachToolbar(screen);
        });
    }

    /**
     * Forgets draw mode, active zone and any pending selection for a screen once its removal event
     * fires.
     */
    private static void onRemove(class_437 screen) {
        SESSIONS.remove(screen);
    }

    /**
     * Example for a screen 427 wide: columnX = 427 - 20 - 8 = 399, and the six rows sit at y = 40,
     * 62, 84, 106, 128 and 150, so the toolbar box spans 399..419 by 40..170.
     */
    private static void attachToolbar(class_437 screen) {
        ScreenSession session = session(screen);

        int columnX = screen.field_22789 - XAERO_BUTTON_SIZE - TOOLBAR_MARGIN;
        int row1Y = TOOLBAR_TOP;
        int row2Y = row1Y + XAERO_BUTTON_SIZE + TOOLBAR_GAP;
        int row3Y = row2Y + XAERO_BUTTON_SIZE + TOOLBAR_GAP;
        int row4Y = row3Y + XAERO_BUTTON_SIZE + TOOLBAR_GAP;
        int row5Y = row4Y + XAERO_BUTTON_SIZE + TOOLBAR_GAP;
        int row6Y = row5Y + XAERO_BUTTON_SIZE + TOOLBAR_GAP;

        // These bounds are what isInsideToolbar checks, so a left click on a toolbar button is
        // passed to the button instead of starting a stroke.
        session.toolbarLeft = columnX;
        session.toolbarTop = row1Y;
        session.toolbarRight = columnX + XAERO_BUTTON_SIZE;
        session.toolbarBottom = row6Y + XAERO_BUTTON_SIZE;

        // The session keeps every button so updateToolbarState can change tooltip, selected look
        // and enabled flag each frame; the first two start with empty tooltips because that method
        // fills them in.
        session.drawToggleButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row1Y, Icon.MODE, class_2561.method_43473(),
                        button -> toggleDrawMode(screen)));
        session.minimapButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row2Y, Icon.MINIMAP, class_2561.method_43473(),
                        button -> toggleMinimap()));
        session.renameButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row3Y, Icon.RENAME,
                        class_2561.method_43471("button.xaero_local_zones.rename"),
                        button -> renameFocusedZone(screen)));
        session.borderButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row4Y, Icon.BORDER,
                        class_2561.method_43471("button.xaero_local_zones.border"),
                        button -> cycleBorderFocusedZone(screen)));
        session.fillButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row5Y, Icon.FILL,
                        class_2561.method_43471("button.xaero_local_zones.fill"),
                        button -> cycleFillFocusedZone(screen)));
        session.deleteButton = addToolbarButton(screen,
                new XaeroIconButton(columnX, row6Y, Icon.DELETE,
                        class_2561.method_43471("button.xaero_local_zones.delete"),
                        button -> deleteFocusedZone(screen)));

        // Every init rebuilds the bottom panel as well, so its position follows the new screen
        // size.
        attachActionPanel(screen, session);
    }

    /**
     * Example for a 427 by 240 screen: panelWidth = 68 * 4 + 4 * 3 = 284, panelX = max(4, 143 / 2)
     * = 71, panelY = max(4, 240 - 20 - 8) = 212; the max keeps the panel on screen when the window
     * is very small.
     */
    private static void attachActionPanel(class_437 screen, ScreenSession session) {
        int panelWidth = ACTION_BUTTON_WIDTH * 4 + ACTION_PANEL_GAP * 3;
        int panelX = Math.max(4, (screen.field_22789 - panelWidth) / 2);
        int panelY = Math.max(4, screen.field_22790 - ACTION_BUTTON_HEIGHT - 8);
        session.actionPanelLeft = panelX;
        session.actionPanelTop = panelY;
        session.actionPanelRight = panelX + panelWidth;
        session.actionPanelBottom = panelY + ACTION_BUTTON_HEIGHT;

        // First button set, for a pending selection: create a zone from it, add it to or remove it
        // from the target zone, or discard it.
        session.pendingCreateButton = addPanelButton(screen, panelX, panelY,
                class_2561.method_43471("button.xaero_local_zones.create"),
                button -> createPendingZone(screen));
        session.pendingAddButton = addPanelButton(screen,
                panelX + ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP, panelY,
                class_2561.method_43471("button.xaero_local_zones.add"),
                button -> addPendingToFocusedZone(screen));
        session.pendingRemoveButton = addPanelButton(screen,
                panelX + (ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP) * 2, panelY,
                class_2561.method_43471("button.xaero_local_zones.remove"),
                button -> removePendingFromFocusedZone(screen));
        session.pendingCancelButton = addPanelButton(screen,
                panelX + (ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP) * 3, panelY,
                class_2561.method_43471("gui.cancel"),
                button -> cancelPendingSelection(screen));

        // Second button set, for the focused zone; it uses the same four slots as the pending set,
        // and updateActionPanelState shows it only when no selection is pending, so the two sets
        // never overlap on screen.
        session.zoneRenameButton = addPanelButton(screen, panelX, panelY,
                class_2561.method_43471("button.xaero_local_zones.rename"),
                button -> renameFocusedZone(screen));
        session.zoneBorderButton = addPanelButton(screen,
                panelX + ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP, panelY,
                class_2561.method_43471("button.xaero_local_zones.border"),
                button -> cycleBorderFocusedZone(screen));
        session.zoneFillButton = addPanelButton(screen,
                panelX + (ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP) * 2, panelY,
                class_2561.method_43471("button.xaero_local_zones.fill"),
                button -> cycleFillFocusedZone(screen));
        session.zoneDeleteButton = addPanelButton(screen,
                panelX + (ACTION_BUTTON_WIDTH + ACTION_PANEL_GAP) * 3, panelY,
                class_2561.method_43471("button.xaero_local_zones.delete"),
                button -> deleteFocusedZone(screen));

        // Both sets start hidden; from the first frame on, updateActionPanelState decides which
        // set, if either, is shown.
        setActionPanelVisible(session, false, false);
    }

    /**
     * Runs once per frame: samples the cursor into an active stroke, draws zones, then previews on
     * top, then status text, and finally refreshes toolbar and panel state from the same active
     * zone.
     */
    public static void renderBeforeDropdown(class_437 screen,
                                            class_332 drawContext,
                                            int mouseX,
                                            int mouseY,
                                            float delta) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        // A missing state or a non-positive scale means no usable map-to-world mapping, since
        // every coordinate conversion divides or multiplies by the scale.
        if (state == null || state.scale() <= 0.0d) {
            return;
        }

        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null) {
            return;
        }

        ScreenSession session = session(screen);
        // Sampling the cursor every frame, not only on drag events, extends the stroke even when
        // the mouse is held still while the view moves beneath it.
        if (session.strokeActive) {
            addStrokePoint(session, state, mouseX, mouseY);
        }

        // getDimension can give null for a world and dimension with nothing stored; then no zones
        // are drawn, but previews, status and buttons are still updated.
        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        // Resolving here may also clear an active zone that belongs to another world or dimension
        // or whose id no longer exists.
        ZoneArea activeZone = resolveActiveZone(session, state, dimension);
        String activeZoneId = activeZone == null ? null : activeZone.getId();
        if (dimension != null) {
            renderZones(drawContext, state, dimension, activeZoneId);
        }
        renderSelectionPreview(drawContext, state, session);
        renderStatus(drawContext, state, session, dimension, activeZone);
        updateToolbarState(session, state, dimension, activeZone);
    }

    /**
     * Handles zone keys on the map: each recognised key is consumed by returning false, even when
     * the action does nothing, and unbound keys pass through.
     */
    private static boolean onAllowKeyPress(class_437 screen, int key, int scancode, int modifiers) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        if (state == null) {
            return true;
        }

        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null) {
            return true;
        }

        ScreenSession session = session(screen);
        // Unlike the button handlers, this path asks getOrCreateDimension and calls into the
        // result directly, without a null check on the dimension.
        ZoneDimension dimension = repository.getOrCreateDimension(state.worldId(), state.dimensionId());
        ZoneArea hoveredZone = dimension.getZoneAtChunk(state.cursorChunkX(), state.cursorChunkZ());
        ZoneArea activeZone = resolveActiveZone(session, state, dimension);
        // Keys prefer the zone under the cursor and fall back to the active zone; the toolbar
        // buttons use the opposite order through resolveFocusedZone.
        ZoneArea targetZone = hoveredZone != null ? hoveredZone : activeZone;
        ChunkRect selection = state.selectionOrCursor();

        // Any key press with the cursor over a zone makes that zone active, including keys that
        // end up passed through to the map.
        if (hoveredZone != null) {
            setActiveZone(session, state, hoveredZone.getId());
        }

        // The rectangular selection, or the single cursor chunk, is capped at 8192 chunks; for
        // example a 100 by 90 selection of 9000 chunks is refused with a message and no zone is
        // made.
        if (ZoneKeyBindings.matches(ZoneKeyBindings.CREATE_ZONE, key, scancode)) {
            if (selection.area() > 8192) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.selection_too_large",
                        8192));
                return false;
            }

            // A null result creates nothing and shows no message; a new zone becomes active so
            // later keys and buttons act on it.
            ZoneArea created = repository.createZone(state.worldId(), state.dimensionId(), selection);
            if (created != null) {
                setActiveZone(session, state, created.getId());
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_created",
                        created.getName(), created.getChunkCount()));
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.ADD_SELECTION, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // changed is the count reported by the repository; a message appears only when it is
            // above zero, so a selection already inside the zone stays silent.
            int changed = repository.addSelectionToZone(state.worldId(), state.dimensionId(),
                    targetZone.getId(), selection);
            if (changed > 0) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_expanded",
                        changed, targetZone.getName()));
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.REMOVE_SELECTION, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // Trims the rectangle from the target zone and reports the count of chunks removed,
            // again only when it is above zero.
            int changed = repository.removeSelectionFromZone(state.worldId(), state.dimensionId(),
                    targetZone.getId(), selection);
            if (changed > 0) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_trimmed",
                        changed, targetZone.getName()));
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.RENAME_ZONE, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // The target becomes active before the rename screen opens, so the choice holds when
            // the map screen is shown again.
            setActiveZone(session, state, targetZone.getId());
            openRenameScreen(screen, state, targetZone);
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.NEXT_BORDER_COLOR, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // The colour name is shown only when cycling reports success; the zone is looked up
            // again afterwards, by cursor when it was hovered and by id when it was only active,
            // to read its new colour.
            if (repository.cycleBorderColor(state.worldId(), state.dimensionId(), targetZone.getId())) {
                ZoneArea refreshed = repository.getZoneAt(state.worldId(), state.dimensionId(),
                        state.cursorChunkX(), state.cursorChunkZ());
                ZoneArea resolved = refreshed != null ? refreshed : dimension.getZoneById(targetZone.getId());
                if (resolved != null) {
                    notifyActionbar(class_2561.method_43469("text.xaero_local_zones.border_color_changed",
                            ZonePalette.borderName(resolved.getBorderColor())));
                }
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.NEXT_FILL_COLOR, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // Same flow as the border key above, but for the fill colour and its palette name.
            if (repository.cycleFillColor(state.worldId(), state.dimensionId(), targetZone.getId())) {
                ZoneArea refreshed = repository.getZoneAt(state.worldId(), state.dimensionId(),
                        state.cursorChunkX(), state.cursorChunkZ());
                ZoneArea resolved = refreshed != null ? refreshed : dimension.getZoneById(targetZone.getId());
                if (resolved != null) {
                    notifyActionbar(class_2561.method_43469("text.xaero_local_zones.fill_color_changed",
                            ZonePalette.fillName(resolved.getFillColor())));
                }
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.EXPORT_ZONE, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // Any exception from the export is logged and replaced by a generic failure message;
            // on success only the file name, not the full path, is shown.
            try {
                Path exportedPath = ZoneSharing.exportZone(targetZone);
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_exported",
                        targetZone.getName(), exportedPath.getFileName().toString()));
            } catch (Exception e) {
                XaeroLocalZonesMod.LOGGER.error("Failed to export shared zone", e);
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.zone_share_failed"));
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.IMPORT_ZONES, key, scancode)) {
            try {
                // Imports into the world and dimension being viewed; a count of zero and a failure
                // each give their own message.
                int imported = ZoneSharing.importSharedZones(state.worldId(), state.dimensionId(), repository);
                if (imported > 0) {
                    notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zones_imported", imported));
                } else {
                    notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_shared_zones"));
                }
            } catch (Exception e) {
                XaeroLocalZonesMod.LOGGER.error("Failed to import shared zones", e);
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.zone_share_failed"));
            }
            return false;
        }

        if (ZoneKeyBindings.matches(ZoneKeyBindings.DELETE_ZONE, key, scancode)) {
            if (targetZone == null) {
                notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
                return false;
            }
            // Clearing the active id after deleting that zone keeps later lookups from chasing a
            // removed id.
            if (repository.deleteZone(state.worldId(), state.dimensionId(), targetZone.getId())) {
                if (targetZone.getId().equals(session.activeZoneId)) {
                    clearActiveZone(session);
                }
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_deleted",
                        targetZone.getName()));
            }
            return false;
        }

        return true;
    }

    /**
     * Only the left button is handled; clicks on the toolbar, or on the panel while it is shown,
     * are passed on so the buttons receive them.
     */
    private static boolean onAllowMouseClick(class_437 screen, double mouseX, double mouseY, int button) {
        ScreenSession session = session(screen);
        if (button != 0) {
            return true;
        }
        if (isInsideToolbar(session, mouseX, mouseY) || isInsideActionPanel(session, mouseX, mouseY)) {
            return true;
        }

        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        if (state == null || state.scale() <= 0.0d) {
            return true;
        }

        // With drawing off, a click only picks the zone under the mouse as active and still
        // returns true so the map handles the click as usual.
        if (session.drawMode == DrawMode.OFF) {
            selectZoneAtCursor(session, state, mouseX, mouseY);
            return true;
        }

        // In any draw mode a click starts a stroke and is consumed; holding Shift at press time
        // turns the whole stroke into an erase stroke.
        beginStroke(session, state, mouseX, mouseY, isShiftDown());
        return false;
    }

    /**
     * While a stroke is active, left-button drags are consumed so the map does not act on them;
     * other drags pass through.
     */
    private static boolean onAllowMouseDrag(class_437 screen, double mouseX, double mouseY, int button,
                                            double horizontalAmount, double verticalAmount) {
        ScreenSession session = session(screen);
        if (!session.strokeActive || button != 0) {
            return true;
        }

        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        // The drag is still consumed when the state cannot be read, so the stroke simply skips
        // that sample.
        if (state == null || state.scale() <= 0.0d) {
            return false;
        }

        addStrokePoint(session, state, mouseX, mouseY);
        return false;
    }

    /**
     * Ends a stroke on left release: adds the final point when the state is usable, commits, and
     * consumes the event.
     */
    private static boolean onAllowMouseRelease(class_437 screen, double mouseX, double mouseY, int button) {
        ScreenSession session = session(screen);
        if (!session.strokeActive || button != 0) {
            return true;
        }

        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        if (state != null && state.scale() > 0.0d) {
            addStrokePoint(session, state, mouseX, mouseY);
        }

        // commitStroke copies the stroke into the pending selection before stopStroke clears it;
        // swapping the two calls would leave nothing to commit.
        commitStroke(session, state);
        session.stopStroke();
        return false;
    }

    /**
     * Starts a stroke in the current world and dimension, which are stored so the commit still
     * works if the state is unreadable at release.
     */
    private static void beginStroke(ScreenSession session, XaeroMapReflection.MapState state,
                                    double mouseX, double mouseY, boolean eraseMode) {
        session.strokeActive = true;
        session.strokeEraseMode = eraseMode;
        session.strokeOverflow = false;
        session.strokeWorldId = state.worldId();
        session.strokeDimensionId = state.dimensionId();
        // A new stroke replaces any selection still waiting in the panel.
        session.clearPendingSelection();
        session.strokeChunks.clear();
        session.strokePath.clear();
        // Resetting this flag makes the first sample a single point instead of a line from the end
        // of the previous stroke.
        session.lastStrokeChunkSet = false;
        addStrokePoint(session, state, mouseX, mouseY);
    }

    /**
     * Turns a mouse position into a chunk and joins it to the previous sample with a line, so fast
     * moves that skip chunks still leave a continuous track.
     */
    private static void addStrokePoint(ScreenSession session, XaeroMapReflection.MapState state,
                                       double mouseX, double mouseY) {
        int chunkX = screenToChunkX(state, mouseX);
        int chunkZ = screenToChunkZ(state, mouseY);

        if (!session.lastStrokeChunkSet) {
            addStrokePointChunks(session, chunkX, chunkZ);
            session.lastStrokeChunkX = chunkX;
            session.lastStrokeChunkZ = chunkZ;
            session.lastStrokeChunkSet = true;
            return;
        }

        // Repeated samples in the same chunk, which happen every frame while the mouse rests, add
        // nothing.
        if (session.lastStrokeChunkX == chunkX && session.lastStrokeChunkZ == chunkZ) {
            return;
        }

        addStrokeLine(session, session.lastStrokeChunkX, session.lastStrokeChunkZ, chunkX, chunkZ);
        session.lastStrokeChunkX = chunkX;
        session.lastStrokeChunkZ = chunkZ;
    }

    // Bresenham line so fast mouse moves leave no gaps between chunks.
    private static void addStrokeLine(ScreenSession session, int fromChunkX, int fromChunkZ,
                                      int toChunkX, int toChunkZ) {
        // Example from (0,0) to (3,1): dx = 3, dz = 1, error = 2; the loop visits (0,0), (1,0),
        // (2,1), (3,1) and stops when it reaches the end chunk, which is always visited.
        int x = fromChunkX;
        int z = fromChunkZ;
        int dx = Math.abs(toChunkX - fromChunkX);
        int dz = Math.abs(toChunkZ - fromChunkZ);
        int sx = fromChunkX <= toChunkX ? 1 : -1;
        int sz = fromChunkZ <= toChunkZ ? 1 : -1;
        int error = dx - dz;

        while (true) {
            addStrokePointChunks(session, x, z);
            if (x == toChunkX && z == toChunkZ) {
                break;
            }

            // Comparing twice the error against -dz and dx decides whether to step in x, in z or
            // in both; stepping both gives diagonal moves, so consecutive chunks always touch.
            int e2 = error * 2;
            if (e2 > -dz) {
                error -= dz;
                x += sx;
            }
            if (e2 < dx) {
                error += dx;
                z += sz;
            }
        }
    }

    /**
     * Lasso strokes record the outline in order and mark each outline chunk; point and brush
     * strokes stamp a square around each chunk on the line.
     */
    private static void addStrokePointChunks(ScreenSession session, int chunkX, int chunkZ) {
        if (session.drawMode == DrawMode.LASSO) {
            long key = ZoneRepository.packChunk(chunkX, chunkZ);
            // Only a repeat of the last entry is dropped, so the path keeps its order and may pass
            // through the same chunk again later.
            if (session.strokePath.isEmpty()
                    || session.strokePath.get(session.strokePath.size() - 1) != key) {
                session.strokePath.add(key);
            }
            addStrokeChunk(session, chunkX, chunkZ);
            return;
        }

        // Brush mode stamps a 3 by 3 block of chunks per point, radius 1; any other mode reaching
        // here stamps just the one chunk.
        int radius = session.drawMode == DrawMode.BRUSH ? 1 : 0;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                addStrokeChunk(session, chunkX + dx, chunkZ + dz);
            }
        }
    }

    /**
     * The stroke set holds at most 8192 chunks; once full, every further call, even for a chunk
     * already in the set, only raises the overflow flag, which commitStroke reports.
     */
    private static void addStrokeChunk(ScreenSession session, int chunkX, int chunkZ) {
        if (session.strokeChunks.size() >= 8192) {
            session.strokeOverflow = true;
            return;
        }

        session.strokeChunks.add(ZoneRepository.packChunk(chunkX, chunkZ));
    }

    /**
     * Fills the inside of the lasso outline at commit time, so while dragging only the outline is
     * previewed; fewer than three path points cannot enclose anything.
     */
    private static void fillLasso(ScreenSession session) {
        if (session.strokePath.size() < 3) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (long key : session.strokePath) {
            int x = ZoneRepository.unpackChunkX(key);
            int z = ZoneRepository.unpackChunkZ(key);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }

        // The bounding box is measured in long; for example a 100 by 90 box is 9000 chunks, over
        // 8192, so the fill is skipped, the overflow flag is raised and only the outline chunks
        // remain.
        long area = (long) (maxX - minX + 1) * (maxZ - minZ + 1);
        if (area > 8192L) {
            session.strokeOverflow = true;
            return;
        }

        // Each chunk in the box is tested at its centre; chunks inside are added through
        // addStrokeChunk, so the 8192 cap still applies and outline chunks already present are not
        // counted twice.
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                if (isInsideLasso(x + 0.5d, z + 0.5d, session.strokePath)) {
                    addStrokeChunk(session, x, z);
                }
            }
        }
    }

    // Even-odd ray casting test against the lasso polygon.
    private static boolean isInsideLasso(double x, double z, List<Long> polygon) {
        // Vertices are taken at chunk centres, the same offset as the test points, so outline and
        // interior line up on the chunk grid.
        boolean inside = false;
        // Starting previous at the last index pairs the last vertex with the first, which closes
        // the polygon without repeating a point.
        for (int current = 0, previous = polygon.size() - 1; current < polygon.size(); previous = current++) {
            long currentKey = polygon.get(current);
            long previousKey = polygon.get(previous);
            double currentX = ZoneRepository.unpackChunkX(currentKey) + 0.5d;
            double currentZ = ZoneRepository.unpackChunkZ(currentKey) + 0.5d;
            double previousX = ZoneRepository.unpackChunkX(previousKey) + 0.5d;
            double previousZ = ZoneRepository.unpackChunkZ(previousKey) + 0.5d;

            // An edge counts only when its two ends lie on opposite sides of the test row; using a
            // strict greater-than at both ends means a vertex exactly on the row is counted once,
            // not twice.
            if ((currentZ > z) != (previousZ > z)) {
                // Interpolates where the edge crosses the test row; the division is safe because
                // the check above guarantees the two ends have different z.
                double intersectX = (previousX - currentX) * (z - currentZ)
                        / (previousZ - currentZ) + currentX;
                if (x < intersectX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * Turns the finished stroke into the pending selection shown in the panel; an empty stroke
     * leaves nothing pending, since beginStroke has already cleared the old selection.
     */
    private static void commitStroke(ScreenSession session, XaeroMapReflection.MapState fallbackState) {
        if (session.strokeChunks.isEmpty()) {
            return;
        }

        String worldId = session.strokeWorldId;
        String dimensionId = session.strokeDimensionId;
        // The stored world and dimension win; the state at release is used only when the stroke
        // somehow has none.
        if ((worldId == null || dimensionId == null) && fallbackState != null) {
            worldId = fallbackState.worldId();
            dimensionId = fallbackState.dimensionId();
        }
        if (worldId == null || dimensionId == null) {
            return;
        }

        // The lasso interior is filled here, after the whole outline is known, and before the
        // chunks are copied.
        if (session.drawMode == DrawMode.LASSO) {
            fillLasso(session);
        }

        // The erase choice and the last chunk touched travel with the selection; the last chunk
        // later helps resolvePendingTarget find a zone to add to or trim.
        session.pendingWorldId = worldId;
        session.pendingDimensionId = dimensionId;
        session.pendingErasePreferred = session.strokeEraseMode;
        session.pendingChunks.clear();
        session.pendingChunks.addAll(session.strokeChunks);
        session.pendingFocusChunkSet = session.lastStrokeChunkSet;
        session.pendingFocusChunkX = session.lastStrokeChunkX;
        session.pendingFocusChunkZ = session.lastStrokeChunkZ;

        // The size shown is the final count, including any lasso interior; the overflow message
        // follows only when some chunks were dropped.
        notifyActionbar(class_2561.method_43469("text.xaero_local_zones.selection_ready",
                session.pendingChunks.size()));
        if (session.strokeOverflow) {
            notifyActionbar(class_2561.method_43469("text.xaero_local_zones.stroke_limit_reached",
                    8192));
        }
    }

    /**
     * Cycles through the draw modes in the order DrawMode.next defines; switching to OFF abandons
     * a stroke in progress but keeps any pending selection.
     */
    private static void toggleDrawMode(class_437 screen) {
        ScreenSession session = session(screen);
        session.drawMode = session.drawMode.next();
        if (session.drawMode == DrawMode.OFF) {
            session.stopStroke();
        }
        notifyActionbar(class_2561.method_43469("text.xaero_local_zones.draw_mode_changed",
                class_2561.method_43471(session.drawMode.translationKey())));
    }

    /**
     * Makes a new zone from the pending selection, makes it active, clears the selection and opens
     * the naming screen titled for creation.
     */
    private static void createPendingZone(class_437 screen) {
        ScreenSession session = session(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null || session.pendingChunks.isEmpty()
                || session.pendingWorldId == null || session.pendingDimensionId == null) {
            return;
        }

        // The repository gets its own copy of the set, because clearPendingSelection below empties
        // the session's set.
        HashSet<Long> chunks = new HashSet<>(session.pendingChunks);
        // World and dimension are read into locals first, since clearPendingSelection sets the
        // session fields to null before they are used again.
        String worldId = session.pendingWorldId;
        String dimensionId = session.pendingDimensionId;
        ZoneArea created = repository.createZone(worldId, dimensionId, chunks);
        if (created == null) {
            return;
        }
        setActiveZone(session, worldId, dimensionId, created.getId());
        session.clearPendingSelection();
        notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_created",
                created.getName(), created.getChunkCount()));
        openRenameScreen(screen, worldId, dimensionId, created,
                class_2561.method_43471("screen.xaero_local_zones.create"));
    }

    /**
     * Adds the pending chunks to the zone chosen by resolvePendingTarget; with no target the
     * selection is kept so the user can try again.
     */
    private static void addPendingToFocusedZone(class_437 screen) {
        ScreenSession session = session(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null || session.pendingChunks.isEmpty()) {
            return;
        }

        ZoneDimension dimension = repository.getDimension(session.pendingWorldId, session.pendingDimensionId);
        ZoneArea target = resolvePendingTarget(session, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        // The target becomes active only when chunks were really added; the selection is cleared
        // either way once a target was found.
        int changed = repository.addChunksToZone(session.pendingWorldId, session.pendingDimensionId,
                target.getId(), new HashSet<>(session.pendingChunks));
        if (changed > 0) {
            setActiveZone(session, session.pendingWorldId, session.pendingDimensionId, target.getId());
            notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_expanded",
                    changed, target.getName()));
        }
        session.clearPendingSelection();
    }

    /**
     * Removes the pending chunks from the resolved zone and clears the selection afterwards.
     */
    private static void removePendingFromFocusedZone(class_437 screen) {
        ScreenSession session = session(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null || session.pendingChunks.isEmpty()) {
            return;
        }

        ZoneDimension dimension = repository.getDimension(session.pendingWorldId, session.pendingDimensionId);
        ZoneArea target = resolvePendingTarget(session, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        int changed = repository.removeChunksFromZone(session.pendingWorldId, session.pendingDimensionId,
                target.getId(), new HashSet<>(session.pendingChunks));
        if (changed > 0) {
            notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_trimmed",
                    changed, target.getName()));
        }
        // If the zone can no longer be found by id after the removal and it was the active one,
        // the active id is cleared too.
        if (dimension.getZoneById(target.getId()) == null
                && target.getId().equals(session.activeZoneId)) {
            clearActiveZone(session);
        }
        session.clearPendingSelection();
    }

    /**
     * Discards only the pending selection; draw mode and active zone are left unchanged.
     */
    private static void cancelPendingSelection(class_437 screen) {
        session(screen).clearPendingSelection();
        notifyActionbar(class_2561.method_43471("text.xaero_local_zones.selection_cancelled"));
    }

    /**
     * Picks the zone a pending selection applies to: first the active zone in the selection's
     * world and dimension, then the zone under the last stroke chunk, then a zone under any
     * selected chunk; the second and third steps also make the found zone active.
     */
    private static ZoneArea resolvePendingTarget(ScreenSession session,
                                                 ZoneDimension dimension) {
        if (dimension == null || session.pendingWorldId == null
                || session.pendingDimensionId == null) {
            return null;
        }

        ZoneArea target = resolveActiveZone(session,
                session.pendingWorldId, session.pendingDimensionId, dimension);
        if (target != null) {
            return target;
        }

        if (session.pendingFocusChunkSet) {
            target = dimension.getZoneAtChunk(session.pendingFocusChunkX, session.pendingFocusChunkZ);
            if (target != null) {
                setActiveZone(session, session.pendingWorldId, session.pendingDimensionId,
                        target.getId());
                return target;
            }
        }

        // The set has no defined order, so when the selection touches several zones this step
        // gives no rule for which one wins.
        for (long chunkKey : session.pendingChunks) {
            target = dimension.getZoneAtChunk(ZoneRepository.unpackChunkX(chunkKey),
                    ZoneRepository.unpackChunkZ(chunkKey));
            if (target != null) {
                setActiveZone(session, session.pendingWorldId, session.pendingDimensionId,
                        target.getId());
                return target;
            }
        }

        return null;
    }

    /**
     * The returned flag is the new minimap setting, so the message always matches the state now in
     * effect.
     */
    private static void toggleMinimap() {
        boolean enabled = ZoneClientConfig.toggleMinimap();
        notifyActionbar(class_2561.method_43471(enabled
                ? "text.xaero_local_zones.minimap_enabled"
                : "text.xaero_local_zones.minimap_disabled"));
    }

    /**
     * Creates a zone of exactly one chunk, the chunk under the map cursor, and makes it active.
     */
    private static void createZoneAtCursor(class_437 screen) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (state == null || repository == null) {
            return;
        }

        ZoneArea created = repository.createZone(state.worldId(), state.dimensionId(),
                ChunkRect.single(state.cursorChunkX(), state.cursorChunkZ()));
        if (created == null) {
            return;
        }

        ScreenSession session = session(screen);
        setActiveZone(session, state, created.getId());
        notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_created",
                created.getName(), created.getChunkCount()));
    }

    /**
     * Opens the rename screen for the focused zone; a missing dimension and a missing zone give
     * the same message.
     */
    private static void renameFocusedZone(class_437 screen) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (state == null || repository == null) {
            return;
        }

        ScreenSession session = session(screen);
        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        if (dimension == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        // The active zone wins over the hovered one here; if neither exists nothing is renamed.
        ZoneArea target = resolveFocusedZone(session, state, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }
        setActiveZone(session, state, target.getId());
        openRenameScreen(screen, state, target);
    }

    /**
     * Advances the focused zone's border colour and names the new colour, read back by id after
     * the change.
     */
    private static void cycleBorderFocusedZone(class_437 screen) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (state == null || repository == null) {
            return;
        }

        ScreenSession session = session(screen);
        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        if (dimension == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        ZoneArea target = resolveFocusedZone(session, state, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }
        // The message needs the zone to still be found by id after cycling; a false result from
        // the repository shows nothing.
        if (repository.cycleBorderColor(state.worldId(), state.dimensionId(), target.getId())) {
            ZoneArea refreshed = dimension.getZoneById(target.getId());
            if (refreshed != null) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.border_color_changed",
                        ZonePalette.borderName(refreshed.getBorderColor())));
            }
        }
    }

    /**
     * Same steps as cycleBorderFocusedZone, applied to the fill colour.
     */
    private static void cycleFillFocusedZone(class_437 screen) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (state == null || repository == null) {
            return;
        }

        ScreenSession session = session(screen);
        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        if (dimension == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        ZoneArea target = resolveFocusedZone(session, state, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }
        if (repository.cycleFillColor(state.worldId(), state.dimensionId(), target.getId())) {
            ZoneArea refreshed = dimension.getZoneById(target.getId());
            if (refreshed != null) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.fill_color_changed",
                        ZonePalette.fillName(refreshed.getFillColor())));
            }
        }
    }

    /**
     * Deletes the focused zone and clears the active id when the deleted zone was the active one.
     */
    private static void deleteFocusedZone(class_437 screen) {
        XaeroMapReflection.MapState state = XaeroMapReflection.readState(screen);
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (state == null || repository == null) {
            return;
        }

        ScreenSession session = session(screen);
        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        if (dimension == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }

        ZoneArea target = resolveFocusedZone(session, state, dimension);
        if (target == null) {
            notifyActionbar(class_2561.method_43471("text.xaero_local_zones.no_zone_under_cursor"));
            return;
        }
        if (repository.deleteZone(state.worldId(), state.dimensionId(), target.getId())) {
            if (target.getId().equals(session.activeZoneId)) {
                clearActiveZone(session);
            }
            notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_deleted",
                    target.getName()));
        }
    }

    /**
     * Returns the active zone if one is valid; otherwise the zone under the map cursor, which then
     * becomes active so the next action keeps the same target.
     */
    private static ZoneArea resolveFocusedZone(ScreenSession session,
                                               XaeroMapReflection.MapState state,
                                               ZoneDimension dimension) {
        ZoneArea active = resolveActiveZone(session, state, dimension);
        if (active != null) {
            return active;
        }
        ZoneArea hovered = dimension.getZoneAtChunk(state.cursorChunkX(), state.cursorChunkZ());
        if (hovered != null) {
            setActiveZone(session, state, hovered.getId());
        }
        return hovered;
    }

    /**
     * Rename entry used by keys and buttons: takes world and dimension from the current state and
     * the rename title.
     */
    private static void openRenameScreen(class_437 parent,
                                         XaeroMapReflection.MapState state,
                                         ZoneArea targetZone) {
        openRenameScreen(parent, state.worldId(), state.dimensionId(), targetZone,
                class_2561.method_43471("screen.xaero_local_zones.rename"));
    }

    /**
     * Replaces the current screen with the rename screen and passes the map screen along as
     * parent; the callback renames by id using the world and dimension captured now, so a later
     * change of view does not redirect it.
     */
    private static void openRenameScreen(class_437 parent,
                                         String worldId,
                                         String dimensionId,
                                         ZoneArea targetZone,
                                         class_2561 title) {
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        // The success message appears only when the repository accepts the new name.
        client.method_1507(new ZoneRenameScreen(parent, title, targetZone.getName(), newName -> {
            if (repository.renameZone(worldId, dimensionId, targetZone.getId(), newName)) {
                notifyActionbar(class_2561.method_43469("text.xaero_local_zones.zone_renamed", newName));
            }
        }));
    }

    /**
     * Scans every chunk in the visible grid, draws each zone chunk's fill, draws a border on the
     * sides facing other zones or empty chunks, and labels each zone once.
     */
    private static void renderZones(class_332 drawContext,
                                    XaeroMapReflection.MapState state,
                                    ZoneDimension dimension,
                                    String activeZoneId) {
        // Visible world extent is the framebuffer size divided by the scale; the extra chunk on
        // each side covers partly visible edge chunks.
        double halfWorldWidth = state.framebufferWidth() / (2.0d * state.scale());
        double halfWorldHeight = state.framebufferHeight() / (2.0d * state.scale());
        int minChunkX = (int) Math.floor((state.cameraX() - halfWorldWidth) / 16.0d) - 1;
        int maxChunkX = (int) Math.floor((state.cameraX() + halfWorldWidth) / 16.0d) + 1;
        int minChunkZ = (int) Math.floor((state.cameraZ() - halfWorldHeight) / 16.0d) - 1;
        int maxChunkZ = (int) Math.floor((state.cameraZ() + halfWorldHeight) / 16.0d) + 1;
        // Example: a 1920 by 1080 framebuffer at scale 1 around (0,0) gives chunks -61..61 by
        // -35..34, 123 * 70 = 8610, and is drawn; at scale 0.5 it is 243 * 138 = 33534, over the
        // cap, so nothing is drawn.
        long totalVisible = (long) (maxChunkX - minChunkX + 1) * (maxChunkZ - minChunkZ + 1);
        if (totalVisible > MAX_RENDER_CHUNKS) {
            return;
        }

        // Border width grows with zoom and is at least 1 pixel; at scale 100 with scaleFactor 2 it
        // is round(100 * 0.04 / 2) = 2, and the active zone adds one more.
        int baseBorderWidth = Math.max(1,
                (int) Math.round(state.scale() * 0.04d / state.scaleFactor()));
        // Records which zones already had a label this frame; the add call returns true only the
        // first time, so each zone is labelled at most once.
        Set<String> labeledZones = new HashSet<>();
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;

        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                ZoneArea zone = dimension.getZoneAtChunk(chunkX, chunkZ);
                if (zone == null) {
                    continue;
                }

                // The active zone stands out by a wider, brighter border; its fill is unchanged.
                boolean isActive = zone.getId().equals(activeZoneId);
                int borderWidth = isActive ? baseBorderWidth + 1 : baseBorderWidth;
                int borderColor = isActive ? brighten(zone.getBorderColor()) : zone.getBorderColor();

                int x1 = worldToScreenX(state, chunkX * 16.0d);
                int y1 = worldToScreenY(state, chunkZ * 16.0d);
                int x2 = worldToScreenX(state, (chunkX + 1) * 16.0d);
                int y2 = worldToScreenY(state, (chunkZ + 1) * 16.0d);

                // Chunks wholly outside the screen are skipped; this also means a zone's label is
                // attempted only once one of its chunks is on screen.
                if (x1 >= state.scaledWidth() || y1 >= state.scaledHeight() || x2 <= 0 || y2 <= 0) {
                    continue;
                }

                // The zone's fill colour goes down first and the borders are drawn over it.
                drawContext.method_25294(x1, y1, x2, y2, zone.getFillColor());

                // Borders only where the neighbouring chunk belongs to another zone.
                String currentId = zone.getId();
                // A neighbour with no zone gives an id that is not equal to this one, so edges
                // next to empty chunks get a border as well as edges next to other zones.
                if (!currentId.equals(dimension.getZoneIdAtChunk(chunkX - 1, chunkZ))) {
                    drawContext.method_25294(x1, y1, x1 + borderWidth, y2, borderColor);
                }
                if (!currentId.equals(dimension.getZoneIdAtChunk(chunkX + 1, chunkZ))) {
                    drawContext.method_25294(x2 - borderWidth, y1, x2, y2, borderColor);
                }
                if (!currentId.equals(dimension.getZoneIdAtChunk(chunkX, chunkZ - 1))) {
                    drawContext.method_25294(x1, y1, x2, y1 + borderWidth, borderColor);
                }
                if (!currentId.equals(dimension.getZoneIdAtChunk(chunkX, chunkZ + 1))) {
                    drawContext.method_25294(x1, y2 - borderWidth, x2, y2, borderColor);
                }

                long labelChunkKey;
                // Long.MIN_VALUE marks a zone with no label chunk; the label sits at the centre of
                // that chunk, not at the chunk being scanned.
                if (labeledZones.add(currentId) && (labelChunkKey = zone.getLabelChunkKey()) != Long.MIN_VALUE) {
                    int labelChunkX = ZoneRepository.unpackChunkX(labelChunkKey);
                    int labelChunkZ = ZoneRepository.unpackChunkZ(labelChunkKey);
                    double centerX = (labelChunkX + 0.5d) * 16.0d;
                    double centerZ = (labelChunkZ + 0.5d) * 16.0d;
                    int labelX = worldToScreenX(state, centerX);
                    int labelY = worldToScreenY(state, centerZ);
                    // The label is drawn only when its centre point is strictly inside the screen.
                    if (labelX > 0 && labelY > 0 && labelX < state.scaledWidth()
                            && labelY < state.scaledHeight()) {
                        class_5250 label = class_2561.method_43470(zone.getName());
                        int textWidth = textRenderer.method_27525(label);
                        // Dark translucent box two pixels wider than the text on each side, from 6
                        // above to 4 below the label point, with shadowed white text on top.
                        drawContext.method_25294(labelX - textWidth / 2 - 2, labelY - 6,
                                labelX + textWidth / 2 + 2, labelY + 4, 0x77000000);
                        drawContext.method_51439(textRenderer, label,
                                labelX - textWidth / 2, labelY - 5, 0xFFFFFFFF, true);
                    }
                }
            }
        }
    }

    /**
     * Makes the zone under the mouse active; clicking empty map keeps the previous active zone.
     */
    private static void selectZoneAtCursor(ScreenSession session,
                                           XaeroMapReflection.MapState state,
                                           double mouseX,
                                           double mouseY) {
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (repository == null) {
            return;
        }

        ZoneDimension dimension = repository.getDimension(state.worldId(), state.dimensionId());
        if (dimension == null) {
            return;
        }

        int chunkX = screenToChunkX(state, mouseX);
        int chunkZ = screenToChunkZ(state, mouseY);
        ZoneArea clickedZone = dimension.getZoneAtChunk(chunkX, chunkZ);
        if (clickedZone != null) {
            setActiveZone(session, state, clickedZone.getId());
        }
    }

    /**
     * Draws the live stroke and the pending selection, each only when it belongs to the world and
     * dimension being viewed, so switching dimension hides it instead of drawing it in the wrong
     * place.
     */
    private static void renderSelectionPreview(class_332 drawContext,
                                               XaeroMapReflection.MapState state,
                                               ScreenSession session) {
        if (session.strokeActive
                && !session.strokeChunks.isEmpty()
                && state.worldId().equals(session.strokeWorldId)
                && state.dimensionId().equals(session.strokeDimensionId)) {
            renderChunkPreview(drawContext, state, session.strokeChunks,
                    session.strokeEraseMode ? PREVIEW_ERASE_FILL : PREVIEW_PAINT_FILL,
                    session.strokeEraseMode ? PREVIEW_ERASE_BORDER : PREVIEW_PAINT_BORDER);
        }

        if (!session.pendingChunks.isEmpty()
                && state.worldId().equals(session.pendingWorldId)
                && state.dimensionId().equals(session.pendingDimensionId)) {
            renderChunkPreview(drawContext, state, session.pendingChunks,
                    session.pendingErasePreferred ? PREVIEW_ERASE_FILL : PREVIEW_PAINT_FILL,
                    session.pendingErasePreferred ? PREVIEW_ERASE_BORDER : PREVIEW_PAINT_BORDER);
        }
    }

    /**
     * Draws each chunk in the set with its fill and outlines the whole shape, drawing a border
     * only on sides whose neighbour is not in the set.
     */
    private static void renderChunkPreview(class_332 drawContext,
                                           XaeroMapReflection.MapState state,
                                           Set<Long> chunkKeys,
                                           int fillColor,
                                           int borderColor) {
        // Uses the same zoom-based border width as renderZones so previews and zones look alike.
        int borderWidth = Math.max(1,
                (int) Math.round(state.scale() * 0.04d / state.scaleFactor()));
        for (long chunkKey : chunkKeys) {
            int chunkX = ZoneRepository.unpackChunkX(chunkKey);
            int chunkZ = ZoneRepository.unpackChunkZ(chunkKey);

            int x1 = worldToScreenX(state, chunkX * 16.0d);
            int y1 = worldToScreenY(state, chunkZ * 16.0d);
            int x2 = worldToScreenX(state, (chunkX + 1) * 16.0d);
            int y2 = worldToScreenY(state, (chunkZ + 1) * 16.0d);

            if (x1 >= state.scaledWidth() || y1 >= state.scaledHeight() || x2 <= 0 || y2 <= 0) {
                continue;
            }

            drawContext.method_25294(x1, y1, x2, y2, fillColor);

            // Neighbour keys are packed the same way as the set's keys, so contains finds them.
            long left = ZoneRepository.packChunk(chunkX - 1, chunkZ);
            long right = ZoneRepository.packChunk(chunkX + 1, chunkZ);
            long top = ZoneRepository.packChunk(chunkX, chunkZ - 1);
            long bottom = ZoneRepository.packChunk(chunkX, chunkZ + 1);

            if (!chunkKeys.contains(left)) {
                drawContext.method_25294(x1, y1, x1 + borderWidth, y2, borderColor);
            }
            if (!chunkKeys.contains(right)) {
                drawContext.method_25294(x2 - borderWidth, y1, x2, y2, borderColor);
            }
            if (!chunkKeys.contains(top)) {
                drawContext.method_25294(x1, y1, x2, y1 + borderWidth, borderColor);
            }
            if (!chunkKeys.contains(bottom)) {
                drawContext.method_25294(x1, y2 - borderWidth, x2, y2, borderColor);
            }
        }
    }

    /**
     * Top-left box with draw mode, active zone and, during a stroke, the chunk count, shown only
     * while drawing is on; the hovered zone's name and size appear near the bottom in its border
     * colour whenever a zone is under the cursor.
     */
    private static void renderStatus(class_332 drawContext,
                                     XaeroMapReflection.MapState state,
                                     ScreenSession session,
                                     ZoneDimension dimension,
                                     ZoneArea activeZone) {
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;

        int x = 6;
        int y = 6;
        int width = 0;
        int lines = 0;

        if (session.drawMode != DrawMode.OFF) {
            String drawLine = class_2561.method_43469("text.xaero_local_zones.draw_hint",
                    class_2561.method_43471(session.drawMode.translationKey())).getString();
            String activeLine = activeZone != null
                    ? class_2561.method_43469("text.xaero_local_zones.active_zone",
                    activeZone.getName(), activeZone.getChunkCount()).getString()
                    : class_2561.method_43471("text.xaero_local_zones.active_zone_none").getString();
            // The stroke line is empty when no stroke is active, which drops it from both the
            // width and the line count.
            String strokeLine = session.strokeActive
                    ? class_2561.method_43469("text.xaero_local_zones.stroke_chunks",
                    session.strokeChunks.size()).getString()
                    : "";

            width = Math.max(width, textRenderer.method_1727(drawLine));
            width = Math.max(width, textRenderer.method_1727(activeLine));
            lines = 2;
            if (!strokeLine.isEmpty()) {
                width = Math.max(width, textRenderer.method_1727(strokeLine));
                lines++;
            }

            // Box height is ten pixels per line plus margins, for example 2 lines give a box from
            // y = 4 to y = 27.
            drawContext.method_25294(x - 2, y - 2, x + width + 2, y + lines * 10 + 1, 0x66000000);
            drawContext.method_51433(textRenderer, drawLine, x, y, 0xFFFFFF, true);
            drawContext.method_51433(textRenderer, activeLine, x, y + 10, 0xE0E0E0, true);
            if (!strokeLine.isEmpty()) {
                // The stroke count uses the preview border colour, red while erasing and blue
                // while painting.
                int color = session.strokeEraseMode ? PREVIEW_ERASE_BORDER : PREVIEW_PAINT_BORDER;
                drawContext.method_51433(textRenderer, strokeLine, x, y + 20, color, true);
            }
        }

        ZoneArea hovered;
        if (dimension != null && (hovered = dimension.getZoneAtChunk(state.cursorChunkX(), state.cursorChunkZ())) != null) {
            String zoneText = hovered.getName() + " (" + hovered.getChunkCount() + " chunks)";
            int zoneWidth = textRenderer.method_1727(zoneText);
            int bottomY = state.scaledHeight() - 16;
            drawContext.method_25294(x - 2, bottomY - 2, x + zoneWidth + 2, bottomY + 10, 0x66000000);
            drawContext.method_51433(textRenderer, zoneText, x, bottomY, hovered.getBorderColor(), true);
        }
    }

    /**
     * Called every frame to sync buttons with the session; it returns early until the toolbar has
     * been attached by AFTER_INIT.
     */
    private static void updateToolbarState(ScreenSession session,
                                           XaeroMapReflection.MapState state,
                                           ZoneDimension dimension,
                                           ZoneArea activeZone) {
        if (session.drawToggleButton == null) {
            return;
        }

        session.drawToggleButton.setTooltipText(
                class_2561.method_43469("button.xaero_local_zones.draw_mode",
                        class_2561.method_43471(session.drawMode.translationKey())));
        // The mode button shows as selected in any draw mode other than OFF.
        session.drawToggleButton.setSelected(session.drawMode != DrawMode.OFF);
        if (session.minimapButton != null) {
            session.minimapButton.setSelected(ZoneClientConfig.showOnMinimap());
            session.minimapButton.setTooltipText(class_2561.method_43471(
                    ZoneClientConfig.showOnMinimap()
                            ? "button.xaero_local_zones.minimap_on"
                            : "button.xaero_local_zones.minimap_off"));
        }

        // Focus follows the same order as resolveFocusedZone, active first and then hovered, but
        // without making the hovered zone active.
        ZoneArea focused = null;
        if (activeZone != null) {
            focused = activeZone;
        } else if (state != null && dimension != null) {
            focused = dimension.getZoneAtChunk(state.cursorChunkX(), state.cursorChunkZ());
        }
        boolean hasFocusedZone = focused != null;
        if (session.renameButton != null) {
            // field_22763 gates the four zone buttons on whether a focused zone exists; drawIcon
            // reads the same flag to grey out their icons.
            session.renameButton.field_22763 = hasFocusedZone;
        }
        if (session.borderButton != null) {
            session.borderButton.field_22763 = hasFocusedZone;
        }
        if (session.fillButton != null) {
            session.fillButton.field_22763 = hasFocusedZone;
        }
        if (session.deleteButton != null) {
            session.deleteButton.field_22763 = hasFocusedZone;
        }

        updateActionPanelState(session, state, dimension, focused);
    }

    /**
     * Chooses which panel set to show and enables Add and Remove only when the pending selection
     * has a zone to act on.
     */
    private static void updateActionPanelState(ScreenSession session,
                                               XaeroMapReflection.MapState state,
                                               ZoneDimension dimension,
                                               ZoneArea focused) {
        // A pending selection counts only in its own world and dimension and not while a new
        // stroke is being drawn.
        boolean hasPending = !session.pendingChunks.isEmpty()
                && state != null
                && state.worldId().equals(session.pendingWorldId)
                && state.dimensionId().equals(session.pendingDimensionId)
                && !session.strokeActive;
        boolean canModifyPending = hasPending && hasPendingTarget(session, dimension);
        // The zone set needs no pending selection, which keeps the two sets from sharing their
        // four slots at once.
        boolean hasFocusedZone = !hasPending && focused != null && !session.strokeActive;
        setActionPanelVisible(session, hasPending, hasFocusedZone);

        if (session.pendingAddButton != null) {
            session.pendingAddButton.field_22763 = canModifyPending;
        }
        if (session.pendingRemoveButton != null) {
            session.pendingRemoveButton.field_22763 = canModifyPending;
        }
    }

    /**
     * Follows the same three steps as resolvePendingTarget but only answers yes or no, without
     * making any found zone active.
     */
    private static boolean hasPendingTarget(ScreenSession session, ZoneDimension dimension) {
        if (dimension == null || session.pendingWorldId == null || session.pendingDimensionId == null) {
            return false;
        }

        if (resolveActiveZone(session, session.pendingWorldId, session.pendingDimensionId, dimension) != null) {
            return true;
        }
        if (session.pendingFocusChunkSet
                && dimension.getZoneAtChunk(session.pendingFocusChunkX, session.pendingFocusChunkZ) != null) {
            return true;
        }

        for (long chunkKey : session.pendingChunks) {
            if (dimension.getZoneAtChunk(ZoneRepository.unpackChunkX(chunkKey),
                    ZoneRepository.unpackChunkZ(chunkKey)) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null state or dimension means no active zone, without touching the session.
     */
    private static ZoneArea resolveActiveZone(ScreenSession session,
                                              XaeroMapReflection.MapState state,
                                              ZoneDimension dimension) {
        if (state == null || dimension == null) {
            return null;
        }
        return resolveActiveZone(session, state.worldId(), state.dimensionId(), dimension);
    }

    /**
     * Checks the stored active id against the given world and dimension and the zone list; a
     * stored id from another world or dimension, or one that no longer exists, is cleared, not
     * just ignored.
     */
    private static ZoneArea resolveActiveZone(ScreenSession session,
                                              String worldId,
                                              String dimensionId,
                                              ZoneDimension dimension) {
        if (session.activeZoneId == null) {
            return null;
        }
        if (!worldId.equals(session.activeWorldId)
                || !dimensionId.equals(session.activeDimensionId)) {
            clearActiveZone(session);
            return null;
        }

        ZoneArea active = dimension.getZoneById(session.activeZoneId);
        if (active == null) {
            clearActiveZone(session);
        }
        return active;
    }

    /**
     * Convenience form that takes world and dimension from the map state.
     */
    private static void setActiveZone(ScreenSession session,
                                      XaeroMapReflection.MapState state,
                                      String zoneId) {
        setActiveZone(session, state.worldId(), state.dimensionId(), zoneId);
    }

    /**
     * The id is always stored with its world and dimension, which is what lets resolveActiveZone
     * reject it elsewhere.
     */
    private static void setActiveZone(ScreenSession session,
                                      String worldId,
                                      String dimensionId,
                                      String zoneId) {
        session.activeWorldId = worldId;
        session.activeDimensionId = dimensionId;
        session.activeZoneId = zoneId;
    }

    /**
     * Clears all three fields together so a stale world or dimension never stays with a null id.
     */
    private static void clearActiveZone(ScreenSession session) {
        session.activeWorldId = null;
        session.activeDimensionId = null;
        session.activeZoneId = null;
    }

    /**
     * Edges are inclusive, so a click on the very last pixel row or column of the toolbar box
     * still counts as inside.
     */
    private static boolean isInsideToolbar(ScreenSession session, double mouseX, double mouseY) {
        return mouseX >= session.toolbarLeft
                && mouseX <= session.toolbarRight
                && mouseY >= session.toolbarTop
                && mouseY <= session.toolbarBottom;
    }

    /**
     * When the panel is hidden this is always false, so clicks where the panel would be start
     * strokes as normal.
     */
    private static boolean isInsideActionPanel(ScreenSession session, double mouseX, double mouseY) {
        return session.actionPanelVisible
                && mouseX >= session.actionPanelLeft
                && mouseX <= session.actionPanelRight
                && mouseY >= session.actionPanelTop
                && mouseY <= session.actionPanelBottom;
    }

    /**
     * Returns the same button typed as given, so the caller can store it in a typed session field.
     */
    private static <T extends class_339> T addToolbarButton(class_437 screen, T button) {
        Screens.getButtons(screen).add(button);
        return button;
    }

    /**
     * Builds a standard button of the panel size at the given position, adds it to the screen's
     * widgets and returns it.
     */
    private static class_4185 addPanelButton(class_437 screen, int x, int y,
                                             class_2561 label, class_4185.class_4241 onPress) {
        class_4185 button = class_4185.method_46430(label, onPress)
                .method_46433(x, y)
                .method_46437(ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT)
                .method_46431();
        Screens.getButtons(screen).add(button);
        return button;
    }

    /**
     * Sets the visibility of both sets and records whether either is shown, which
     * isInsideActionPanel relies on.
     */
    private static void setActionPanelVisible(ScreenSession session, boolean pendingVisible,
                                              boolean zoneVisible) {
        session.actionPanelVisible = pendingVisible || zoneVisible;
        setButtonVisible(session.pendingCreateButton, pendingVisible);
        setButtonVisible(session.pendingAddButton, pendingVisible);
        setButtonVisible(session.pendingRemoveButton, pendingVisible);
        setButtonVisible(session.pendingCancelButton, pendingVisible);
        setButtonVisible(session.zoneRenameButton, zoneVisible);
        setButtonVisible(session.zoneBorderButton, zoneVisible);
        setButtonVisible(session.zoneFillButton, zoneVisible);
        setButtonVisible(session.zoneDeleteButton, zoneVisible);
    }

    /**
     * Null-safe so it can be called before the panel buttons exist.
     */
    private static void setButtonVisible(class_4185 button, boolean visible) {
        if (button != null) {
            button.field_22764 = visible;
        }
    }

    /**
     * Either Shift key counts; checked once at stroke start, so releasing Shift mid-stroke does
     * not switch modes.
     */
    private static boolean isShiftDown() {
        class_310 client = class_310.method_1551();
        return class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || class_3675.method_15987(client.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /**
     * Adds 28 to each colour channel, clamped at 255, keeping alpha; for example 0xFF4AB3FF
     * becomes 0xFF66CFFF.
     */
    private static int brighten(int color) {
        int alpha = (color >>> 24) & 0xFF;
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;

        red = Math.min(255, red + 28);
        green = Math.min(255, green + 28);
        blue = Math.min(255, blue + 28);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Converts a gui x to a chunk x: the framebuffer centre maps to cameraX, and floor keeps
     * negative positions right, so world x -5 gives chunk -1, not 0.
     */
    private static int screenToChunkX(XaeroMapReflection.MapState state, double screenX) {
        double rawX = state.guiToRawX(screenX);
        // Example: framebuffer width 1920, scale 2, cameraX 100, rawX 992 gives (992 - 960) / 2 +
        // 100 = 116, which is chunk 7.
        double worldX = (rawX - state.framebufferWidth() / 2.0d) / state.scale() + state.cameraX();
        return (int) Math.floor(worldX / 16.0d);
    }

    /**
     * Same conversion as screenToChunkX for the z axis, using the framebuffer height and cameraZ.
     */
    private static int screenToChunkZ(XaeroMapReflection.MapState state, double screenY) {
        double rawY = state.guiToRawY(screenY);
        double worldZ = (rawY - state.framebufferHeight() / 2.0d) / state.scale() + state.cameraZ();
        return (int) Math.floor(worldZ / 16.0d);
    }

    /**
     * Inverse of the x conversion: world x 116 with the numbers above gives rawX 992 before it is
     * mapped back to gui space.
     */
    private static int worldToScreenX(XaeroMapReflection.MapState state, double worldX) {
        double rawX = (worldX - state.cameraX()) * state.scale() + state.framebufferWidth() / 2.0d;
        return state.rawToGuiX(rawX);
    }

    /**
     * Inverse of screenToChunkZ's world step, taking a world z to a gui y.
     */
    private static int worldToScreenY(XaeroMapReflection.MapState state, double worldZ) {
        double rawY = (worldZ - state.cameraZ()) * state.scale() + state.framebufferHeight() / 2.0d;
        return state.rawToGuiY(rawY);
    }

    /**
     * Messages are dropped when no player is present.
     */
    private static void notifyActionbar(class_2561 message) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(message, true);
        }
    }

    /**
     * Creates the session on first use, so any hook can fetch it without an earlier setup step.
     */
    private static ScreenSession session(class_437 screen) {
        return SESSIONS.computeIfAbsent(screen, ignored -> new ScreenSession());
    }

    /**
     * Mutable per-screen state; rendering and input handlers all read and write it through
     * session.
     */
    @Environment(EnvType.CLIENT)
    private static final class ScreenSession {
        /**
         * Draw mode starts at OFF, so a new session begins with clicks selecting zones rather than
         * drawing.
         */
        private DrawMode drawMode = DrawMode.OFF;
        /**
         * Active zone id and the world and dimension it was chosen in; all three are set and
         * cleared together.
         */
        private String activeWorldId;
        private String activeDimensionId;
        private String activeZoneId;
        /**
         * Live stroke state: active flag, erase choice, overflow flag from the 8192 cap, and the
         * world and dimension the stroke began in.
         */
        private boolean strokeActive;
        private boolean strokeEraseMode;
        private boolean strokeOverflow;
        private String strokeWorldId;
        private String strokeDimensionId;
        /**
         * Chunks touched by the stroke, packed by ZoneRepository.packChunk; a set, so brush stamps
         * and crossings are stored once.
         */
        private final Set<Long> strokeChunks = new HashSet<>();
        /**
         * Ordered lasso outline used by fillLasso; only lasso strokes add to it.
         */
        private final List<Long> strokePath = new ArrayList<>();
        /**
         * Pending selection awaiting a panel action, with its own world, dimension, erase choice
         * and chunk set copied from the stroke.
         */
        private String pendingWorldId;
        private String pendingDimensionId;
        private boolean pendingErasePreferred;
        private final Set<Long> pendingChunks = new HashSet<>();
        /**
         * Last chunk of the committed stroke; the flag says whether the two coordinates are
         * meaningful.
         */
        private boolean pendingFocusChunkSet;
        private int pendingFocusChunkX;
        private int pendingFocusChunkZ;
        /**
         * Last chunk sampled in the current stroke, used as the start of the next line segment.
         */
        private boolean lastStrokeChunkSet;
        private int lastStrokeChunkX;
        private int lastStrokeChunkZ;
        /**
         * Screen bounds of the toolbar column, set in attachToolbar and tested by isInsideToolbar.
         */
        private int toolbarLeft;
        private int toolbarTop;
        private int toolbarRight;
        private int toolbarBottom;
        private XaeroIconButton drawToggleButton;
        private XaeroIconButton minimapButton;
        private XaeroIconButton renameButton;
        private XaeroIconButton borderButton;
        private XaeroIconButton fillButton;
        private XaeroIconButton deleteButton;
        /**
         * Screen bounds and visibility of the bottom panel, shared by both button sets.
         */
        private int actionPanelLeft;
        private int actionPanelTop;
        private int actionPanelRight;
        private int actionPanelBottom;
        private boolean actionPanelVisible;
        private class_4185 pendingCreateButton;
        private class_4185 pendingAddButton;
        private class_4185 pendingRemoveButton;
        private class_4185 pendingCancelButton;
        private class_4185 zoneRenameButton;
        private class_4185 zoneBorderButton;
        private class_4185 zoneFillButton;
        private class_4185 zoneDeleteButton;

        /**
         * Resets only the stroke; draw mode, active zone and pending selection are left as they
         * are.
         */
        private void stopStroke() {
            strokeActive = false;
            strokeEraseMode = false;
            strokeOverflow = false;
            strokeWorldId = null;
            strokeDimensionId = null;
            strokeChunks.clear();
            strokePath.clear();
            lastStrokeChunkSet = false;
        }

        /**
         * Clears the pending selection; the focus coordinates stay, but with the flag false they
         * are ignored.
         */
        private void clearPendingSelection() {
            pendingWorldId = null;
            pendingDimensionId = null;
            pendingErasePreferred = false;
            pendingChunks.clear();
            pendingFocusChunkSet = false;
        }
    }

    /**
     * Chooses which glyph an XaeroIconButton draws, one per toolbar button.
     */
    @Environment(EnvType.CLIENT)
    private enum Icon {
        MODE, MINIMAP, RENAME, BORDER, FILL, DELETE
    }

    /**
     * Square toolbar button that shows a drawn glyph instead of a text label and can be marked as
     * selected.
     */
    @Environment(EnvType.CLIENT)
    private static final class XaeroIconButton extends class_4185 {
        private final Icon icon;
        private boolean selected;

        private XaeroIconButton(int x, int y, Icon icon, class_2561 tooltipText,
                                class_4185.class_4241 onPress) {
            // The button carries an empty message, so only the icon and tooltip identify it; the
            // last argument hands back the supplied text unchanged.
            super(x, y, XAERO_BUTTON_SIZE, XAERO_BUTTON_SIZE,
                    class_2561.method_43473(), onPress, textSupplier -> textSupplier.get());
            this.icon = icon;
            setTooltipText(tooltipText);
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Replaces the tooltip; updateToolbarState calls this every frame for the mode and minimap
         * buttons.
         */
        private void setTooltipText(class_2561 tooltipText) {
            method_47400(class_7919.method_47407(tooltipText));
        }

        /**
         * The normal button is drawn first and the glyph painted over it.
         */
        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
            super.method_48579(context, mouseX, mouseY, deltaTicks);
            drawIcon(context, mouseX, mouseY, deltaTicks);
        }

        /**
         * Glyphs fit a 12 by 12 area inset 4 pixels from the button corner.
         */
        protected void drawIcon(class_332 context, int mouseX, int mouseY, float deltaTicks) {
            int x = method_46426() + 4;
            int y = method_46427() + 4;
            // Icon colour: grey when field_22763 is false, green when selected, otherwise
            // field_22762 picks white over light grey.
            int color = !this.field_22763 ? 0xFF777777
                    : selected ? 0xFF63E6BE : this.field_22762 ? 0xFFFFFFFF : 0xFFE6E6E6;

            switch (icon) {
                // Four 5 by 5 squares with 2-pixel gaps in a 2 by 2 grid.
                case MODE -> {
                    context.method_25294(x, y, x + 5, y + 5, color);
                    context.method_25294(x + 7, y, x + 12, y + 5, color);
                    context.method_25294(x, y + 7, x + 5, y + 12, color);
                    context.method_25294(x + 7, y + 7, x + 12, y + 12, color);
                }
                // A wide and a tall rectangle overlap into a rounded shape, with a dark 2 by 4
                // mark in the middle.
                case MINIMAP -> {
                    context.method_25294(x, y + 3, x + 12, y + 9, color);
                    context.method_25294(x + 2, y + 1, x + 10, y + 11, color);
                    context.method_25294(x + 5, y + 4, x + 7, y + 8, 0xFF202020);
                }
                // Nine 2 by 2 steps, each one right and one up from the last, form a diagonal from
                // lower left to upper right, with a short bar at the lower-left end.
                case RENAME -> {
                    for (int i = 0; i < 9; i++) {
                        context.method_25294(x + 1 + i, y + 10 - i, x + 3 + i, y + 12 - i, color);
                    }
                    context.method_25294(x, y + 10, x + 4, y + 12, color);
                }
                // Four 2-pixel strips form the hollow edge of a 12 by 12 square.
                case BORDER -> {
                    context.method_25294(x, y, x + 12, y + 2, color);
                    context.method_25294(x, y + 10, x + 12, y + 12, color);
                    context.method_25294(x, y, x + 2, y + 12, color);
                    context.method_25294(x + 10, y, x + 12, y + 12, color);
                }
                // Three stacked bars, narrow, wide, then narrow again, form a solid rounded blob.
                case FILL -> {
                    context.method_25294(x + 3, y + 2, x + 9, y + 4, color);
                    context.method_25294(x + 2, y + 4, x + 10, y + 9, color);
                    context.method_25294(x + 4, y + 9, x + 8, y + 12, color);
                }
                // A body with a wider lid and a small handle on top, with two dark one-pixel slots
                // cut into the body.
                case DELETE -> {
                    context.method_25294(x + 2, y + 3, x + 10, y + 12, color);
                    context.method_25294(x + 1, y + 1, x + 11, y + 3, color);
                    context.method_25294(x + 4, y, x + 8, y + 1, color);
                    context.method_25294(x + 4, y + 5, x + 5, y + 10, 0xFF202020);
                    context.method_25294(x + 7, y + 5, x + 8, y + 10, 0xFF202020);
                }
            }
        }
    }
}
