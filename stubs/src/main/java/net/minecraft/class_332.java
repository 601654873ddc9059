// Stand-in for Minecraft's draw context (class_332): fills and text drawn into an image, in GUI
// coordinates scaled to the image's pixels.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class class_332 {
    public final Graphics2D graphics;

    public class_332(BufferedImage image, double guiScale) {
        this.graphics = image.createGraphics();
        graphics.scale(guiScale, guiScale);
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Fills the rectangle between the two corners; a translucent colour blends. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        // A colour without alpha is opaque, as in the game.
        int argb = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            graphics.setColor(new Color(0x3F3F3F));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + 7);
        return x + renderer.method_1727(text);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }
}
