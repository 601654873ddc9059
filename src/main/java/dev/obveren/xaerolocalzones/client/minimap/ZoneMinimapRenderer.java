/*
 * Draws zone chunks on the minimap. Each element gets a square in its zone's fill colour, sized
 * from the minimap zoom, plus a one-unit border strip on each side whose neighbouring chunk is not
 * in the same zone. preRender copies the zoom into the shared context, and the provider fills that
 * context's element list.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import dev.obveren.xaerolocalzones.client.ZoneClientConfig;
import dev.obveren.xaerolocalzones.zone.ZoneArea;

import net.minecraft.class_332;
import net.minecraft.class_4597;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

final class ZoneMinimapRenderer extends MinimapElementRenderer<ZoneMinimapElement, ZoneMinimapContext> {
    ZoneMinimapRenderer(ZoneMinimapContext context) {
        // The reader, the provider and this renderer all share the one context passed in.
        super(new ZoneMinimapReader(), new ZoneMinimapProvider(), context);
    }

    @Override
    public boolean renderElement(
            ZoneMinimapElement element,
            boolean highlighted,
            boolean outerBounds,
            double optionalDepth,
            float optionalScale,
            double partialX,
            double partialY,
            MinimapElementRenderInfo renderInfo,
            class_332 graphics,
            class_4597.class_4598 bufferSource
    ) {
        // Draws nothing and returns false for outer-bounds elements and when begin found no
        // dimension.
        if (outerBounds || context.dimension == null) {
            return false;
        }

        // Sets the half-size of the square from the zoom and keeps it within 1 to 24: zoom 0.1
        // gives round(0.8) = 1, zoom 2 gives 16, and zoom 5 gives 40, which is capped to 24.
        int radius = Math.max(1, Math.min(24, (int) Math.round(8.0D * context.zoom)));
        ZoneArea zone = element.zone();
        graphics.method_25294(-radius, -radius, radius, radius, zone.getFillColor());

        // Draw a border edge only where the neighbouring chunk belongs to a different zone.
        int border = zone.getBorderColor();
        String zoneId = zone.getId();
        // Calls equals on this zone's id, so a neighbour with no zone id counts as a different
        // zone and gets an edge.
        if (!zoneId.equals(context.dimension.getZoneIdAtChunk(element.chunkX() - 1, element.chunkZ()))) {
            // The left strip is one unit wide at x = -radius, and the right, top and bottom strips
            // mirror it.
            graphics.method_25294(-radius, -radius, -radius + 1, radius, border);
        }
        if (!zoneId.equals(context.dimension.getZoneIdAtChunk(element.chunkX() + 1, element.chunkZ()))) {
            graphics.method_25294(radius - 1, -radius, radius, radius, border);
        }
        if (!zoneId.equals(context.dimension.getZoneIdAtChunk(element.chunkX(), element.chunkZ() - 1))) {
            graphics.method_25294(-radius, -radius, radius, -radius + 1, border);
        }
        if (!zoneId.equals(context.dimension.getZoneIdAtChunk(element.chunkX(), element.chunkZ() + 1))) {
            graphics.method_25294(-radius, radius - 1, radius, radius, border);
        }
        return true;
    }

    public void preRender(MinimapElementRenderInfo renderInfo, class_4597.class_4598 bufferSource, MultiTextureRenderTypeRendererProvider multiTextureRenderTypeRenderers) {
        // Refreshes the zoom before the frame's elements are drawn, so every square in a frame
        // uses the same size.
        context.zoom = ZoneMinimapIntegration.readZoom();
    }

    public void postRender(MinimapElementRenderInfo renderInfo, class_4597.class_4598 bufferSource, MultiTextureRenderTypeRendererProvider multiTextureRenderTypeRenderers) {
    }

    public boolean shouldRender(MinimapElementRenderLocation location) {
        // Draws only over the minimap itself and only when the config turns it on.
        return ZoneClientConfig.showOnMinimap() && location == MinimapElementRenderLocation.OVER_MINIMAP;
    }

    public int getOrder() {
        return 10;
    }
}
