// Stand-in for Minecraft's clickable widget (class_339): position, size, label, tooltip, state.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    public boolean field_22762;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected class_2561 message;
    protected class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            field_22762 = isMouseOver(mouseX, mouseY);
            method_48579(context, mouseX, mouseY, delta);
        }
    }

    /** The widget's own drawing. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /**
     * Ignores the active and visible flags, which Minecraft also requires here.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Always false here, while Minecraft's widget takes a left click inside it when active and
     * visible.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean charTyped(char character) {
        return false;
    }

    /** One line for the launcher's widget list: position, size, label or tooltip, state. */
    public String describe() {
        String label = message.getString().isEmpty() && tooltip != null ? tooltip.text().getString() : message.getString();
        return getClass().getSimpleName() + " at " + x + "," + y + " " + width + "x" + height + " \"" + label + "\""
                + (field_22763 ? " active" : " inactive");
    }
}
