// Stand-in for Xaero's World Map session: the world and dimension the map is on, set by the launcher.
package xaero.map;

public final class WorldMapSession {
    public static String worldId = "world";
    public static String dimensionId = "minecraft:overworld";

    private WorldMapSession() {
    }
}
