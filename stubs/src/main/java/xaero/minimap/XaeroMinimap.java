// Stand-in for Xaero's Minimap mod: its minimap exists once the player is in a world.
package xaero.minimap;

import net.minecraft.class_310;

import xaero.hud.minimap.Minimap;

public class XaeroMinimap {
    public static XaeroMinimap instance;

    private final Minimap minimap = new Minimap();

    public Minimap getMinimap() {
        return class_310.method_1551().field_1687 == null ? null : minimap;
    }
}
