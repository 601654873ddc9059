/*
 * Feeds the minimap one element for each zoned chunk around the centre position each frame. begin
 * rebuilds the element list in the shared context, then hasNext and getNext walk it with the
 * context's index, so begin must run before iteration. end does nothing.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;
import dev.obveren.xaerolocalzones.client.XaeroMapReflection;
import dev.obveren.xaerolocalzones.zone.ZoneArea;
import dev.obveren.xaerolocalzones.zone.ZoneRepository;

import net.minecraft.class_310;

import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;

final class ZoneMinimapProvider extends MinimapElementRenderProvider<ZoneMinimapElement, ZoneMinimapContext> {
    /**
     * Covers a square of 81 by 81 chunks, 40 on each side of the centre, which means up to 6561
     * zone lookups per frame.
     */
    private static final int RADIUS_CHUNKS = 40;

    @Override
    public void begin(MinimapElementRenderLocation location, ZoneMinimapContext context) {
        // Resets first, so a frame that returns early leaves an empty list and a null dimension,
        // which the renderer treats as nothing to draw.
        context.elements.clear();
        context.index = 0;
        context.dimension = null;

        class_310 client = class_310.method_1551();
        ZoneRepository repository = XaeroLocalZonesMod.getRepository();
        if (client.field_1724 == null || client.field_1687 == null || repository == null) {
            return;
        }

        context.dimension = repository.getDimension(
                XaeroMapReflection.currentWorldId(),
                XaeroMapReflection.currentDimensionId()
        );
        if (context.dimension == null) {
            return;
        }

        int centerChunkX = client.field_1724.method_31476().field_9181;
        int centerChunkZ = client.field_1724.method_31476().field_9180;
        // The centre comes from the position returned by field_1724.method_31476(), and only
        // chunks that have a zone become elements.
        for (int z = centerChunkZ - RADIUS_CHUNKS; z <= centerChunkZ + RADIUS_CHUNKS; z++) {
            for (int x = centerChunkX - RADIUS_CHUNKS; x <= centerChunkX + RADIUS_CHUNKS; x++) {
                ZoneArea zone = context.dimension.getZoneAtChunk(x, z);
                if (zone != null) {
                    context.elements.add(new ZoneMinimapElement(x, z, zone));
                }
            }
        }
    }

    @Override
    public boolean hasNext(MinimapElementRenderLocation location, ZoneMinimapContext context) {
        return context.index < context.elements.size();
    }

    @Override
    public ZoneMinimapElement getNext(MinimapElementRenderLocation location, ZoneMinimapContext context) {
        return context.elements.get(context.index++);
    }

    @Override
    public void end(MinimapElementRenderLocation location, ZoneMinimapContext context) {
    }
}
