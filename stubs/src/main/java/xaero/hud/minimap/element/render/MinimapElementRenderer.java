// Stand-in for Xaero's minimap element renderer: a reader, a provider and a per-pass context.
package xaero.hud.minimap.element.render;

import net.minecraft.class_332;
import net.minecraft.class_4597;

import xaero.common.graphics.renderer.multitexture.MultiTextureRenderTypeRendererProvider;

public abstract class MinimapElementRenderer<E, C> {
    protected final MinimapElementReader<E, C> reader;
    protected final MinimapElementRenderProvider<E, C> provider;
    protected final C context;

    protected MinimapElementRenderer(MinimapElementReader<E, C> reader, MinimapElementRenderProvider<E, C> provider,
                                     C context) {
        this.reader = reader;
        this.provider = provider;
        this.context = context;
    }

    public abstract boolean renderElement(E element, boolean highlighted, boolean outerBounds, double optionalDepth,
                                          float optionalScale, double partialX, double partialY,
                                          MinimapElementRenderInfo renderInfo, class_332 graphics,
                                          class_4597.class_4598 bufferSource);

    public abstract void preRender(MinimapElementRenderInfo renderInfo, class_4597.class_4598 bufferSource,
                                   MultiTextureRenderTypeRendererProvider multiTextureRenderTypeRenderers);

    public abstract void postRender(MinimapElementRenderInfo renderInfo, class_4597.class_4598 bufferSource,
                                    MultiTextureRenderTypeRendererProvider multiTextureRenderTypeRenderers);

    public abstract boolean shouldRender(MinimapElementRenderLocation location);

    public abstract int getOrder();
}
