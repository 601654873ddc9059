// Stand-in for Xaero's minimap render locations.
package xaero.hud.minimap.element.render;

public enum MinimapElementRenderLocation {
    OVER_MINIMAP
}
