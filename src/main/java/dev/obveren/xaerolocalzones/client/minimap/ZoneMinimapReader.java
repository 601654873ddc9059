/*
 * Tells the minimap where and how to place each zone chunk element. Each element sits at the
 * centre of its chunk in block coordinates, at height 0, with fixed 16-unit boxes. Elements are
 * never hidden and never interactable. The menu and filter names come from the zone name, and the
 * right-click title uses the zone's border colour.
 */
package dev.obveren.xaerolocalzones.client.minimap;

import net.minecraft.class_310;

import xaero.hud.minimap.element.render.MinimapElementReader;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;

final class ZoneMinimapReader extends MinimapElementReader<ZoneMinimapElement, ZoneMinimapContext> {
    @Override
    public boolean isHidden(ZoneMinimapElement element, ZoneMinimapContext context) {
        return false;
    }

    @Override
    public double getRenderX(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        // Gives the chunk centre in blocks: chunk 3 gives 3 * 16 + 8 = 56, and chunk -1 gives -8.
        return element.chunkX() * 16.0D + 8.0D;
    }

    @Override
    public double getRenderY(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        // Every element reports height 0 whatever its zone.
        return 0.0D;
    }

    @Override
    public double getRenderZ(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return element.chunkZ() * 16.0D + 8.0D;
    }

    /**
     * Boxes span -8 to 8 around the centre, which is 16 units and matches one chunk's 16 blocks.
     */
    @Override
    public int getInteractionBoxLeft(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return -8;
    }

    @Override
    public int getInteractionBoxRight(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return 8;
    }

    @Override
    public int getInteractionBoxTop(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return -8;
    }

    @Override
    public int getInteractionBoxBottom(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return 8;
    }

    /**
     * Render boxes match the interaction boxes, so one chunk's width on each side.
     */
    @Override
    public int getRenderBoxLeft(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return -8;
    }

    @Override
    public int getRenderBoxRight(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return 8;
    }

    @Override
    public int getRenderBoxTop(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return -8;
    }

    @Override
    public int getRenderBoxBottom(ZoneMinimapElement element, ZoneMinimapContext context, float partialTicks) {
        return 8;
    }

    @Override
    public int getLeftSideLength(ZoneMinimapElement element, class_310 client) {
        return 0;
    }

    @Override
    public String getMenuName(ZoneMinimapElement element) {
        return element.zone().getName();
    }

    @Override
    public String getFilterName(ZoneMinimapElement element) {
        return element.zone().getName();
    }

    @Override
    public int getMenuTextFillLeftPadding(ZoneMinimapElement element) {
        return 0;
    }

    @Override
    public int getRightClickTitleBackgroundColor(ZoneMinimapElement element) {
        return element.zone().getBorderColor();
    }

    public boolean shouldScaleBoxWithOptionalScale() {
        return false;
    }

    @Override
    public boolean isInteractable(MinimapElementRenderLocation location, ZoneMinimapElement element) {
        return false;
    }

    @Override
    public double getCoordinateScale(ZoneMinimapElement element, ZoneMinimapContext context, MinimapElementRenderInfo renderInfo) {
        // Reports the same scale of 1 for every element.
        return 1.0D;
    }
}
