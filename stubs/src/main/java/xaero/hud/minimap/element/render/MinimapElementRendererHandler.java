// Stand-in for Xaero's minimap element renderer handler and its render pass over the minimap: each
// element is drawn at its position relative to the player, scaled by the zoom, into a square image
// centred on the player.
package xaero.hud.minimap.element.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_4597;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public class MinimapElementRendererHandler {
    private final List<MinimapElementRenderer<?, ?>> renderers = new ArrayList<>();
    private double zoom = 1.0D;

    public void add(MinimapElementRenderer<?, ?> renderer) {
        renderers.add(renderer);
        renderers.sort(Comparator.comparingInt(MinimapElementRenderer::getOrder));
    }

    public void render(class_332 graphics, int size, double playerX, double playerZ, double zoom) {
        this.zoom = zoom;
        for (MinimapElementRenderer<?, ?> renderer : renderers) {
            if (renderer.shouldRender(MinimapElementRenderLocation.OVER_MINIMAP)) {
                render(renderer, graphics, size, playerX, playerZ);
            }
        }
    }

    private <E, C> void render(MinimapElementRenderer<E, C> renderer, class_332 graphics, int size,
                               double playerX, double playerZ) {
        MinimapElementRenderLocation location = MinimapElementRenderLocation.OVER_MINIMAP;
        MinimapElementRenderInfo info = new MinimapElementRenderInfo();
        class_4597.class_4598 buffers = new class_4597.class_4598();
        MultiTextureRenderTypeRendererProvider textures = new MultiTextureRenderTypeRendererProvider();
        renderer.preRender(info, buffers, textures);
        renderer.provider.begin(location, renderer.context);
        while (renderer.provider.hasNext(location, renderer.context)) {
            E element = renderer.provider.getNext(location, renderer.context);
            if (renderer.reader.isHidden(element, renderer.context)) {
                continue;
            }
            double x = size / 2.0D + (renderer.reader.getRenderX(element, renderer.context, 0.0F) - playerX) * zoom;
            double z = size / 2.0D + (renderer.reader.getRenderZ(element, renderer.context, 0.0F) - playerZ) * zoom;
            graphics.graphics.translate(x, z);
            renderer.renderElement(element, false, false, 0.0D, 1.0F, 0.0D, 0.0D, info, graphics, buffers);
            graphics.graphics.translate(-x, -z);
        }
        renderer.provider.end(location, renderer.context);
        renderer.postRender(info, buffers, textures);
    }
}
