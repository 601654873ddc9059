// Stand-in for Xaero's minimap: it holds the handler of the renderers drawn over it.
package xaero.hud.minimap;

import xaero.hud.minimap.element.render.MinimapElementRendererHandler;

public class Minimap {
    private final MinimapElementRendererHandler overMapRendererHandler = new MinimapElementRendererHandler();

    public MinimapElementRendererHandler getOverMapRendererHandler() {
        return overMapRendererHandler;
    }
}
