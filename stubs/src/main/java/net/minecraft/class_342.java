// Stand-in for Minecraft's text field (class_342): while focused it takes typed characters up to
// its max length, and Backspace.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * Text longer than the new maximum is kept, where Minecraft cuts it to that length.
     */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        focused = isMouseOver(mouseX, mouseY);
        return focused;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (focused && keyCode == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char character) {
        // Any character is taken, where Minecraft drops control characters and the section sign.
        if (focused && text.length() < maxLength) {
            text += character;
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        context.method_51433(renderer, text + (focused ? "_" : ""), x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }

    @Override
    public String describe() {
        return super.describe() + " text \"" + text + "\"";
    }
}
