// Stand-in for Xaero's multi-texture renderer provider.
package xaero.common.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {
}
