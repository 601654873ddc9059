// Stand-in for Xaero's per-pass render information.
package xaero.hud.minimap.element.render;

public class MinimapElementRenderInfo {
}
