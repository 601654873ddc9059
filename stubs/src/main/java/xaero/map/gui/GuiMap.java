// Stand-in for Xaero's World Map screen: a camera (the block at the middle), a scale (framebuffer
// pixels per block), the block under the mouse and a chunk selection. A left drag pans; a right
// press, drag and release selects the chunks between the two points, and a right click alone
// clears the selection. The mod reads these fields by reflection.
package xaero.map.gui;

import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class GuiMap extends class_437 {
    private double cameraX;
    private double cameraZ;
    private double scale = 2.0D;
    private int mouseBlockX;
    private int mouseBlockZ;
    private boolean hasSelection;
    private boolean selecting;
    private int selectionStartX;
    private int selectionStartZ;
    private int selectionEndX;
    private int selectionEndZ;

    public GuiMap(class_746 player) {
        super(class_2561.method_43470("World Map"));
        this.cameraX = player.blockX + 0.5D;
        this.cameraZ = player.blockZ + 0.5D;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole screen with one flat colour and draws no terrain, unlike Xaero's World
        // Map screen, which renders the explored map regions under its overlays.
        context.method_25294(0, 0, field_22789, field_22790, 0xFF2E4630);
        updateMouse(mouseX, mouseY);
        renderPreDropdown(context, mouseX, mouseY, delta);
        if (hasSelection) {
            int size = (int) Math.round(16 * scale / window().method_4495());
            int x = toGuiX(Math.min(selectionStartX, selectionEndX) * 16);
            int y = toGuiY(Math.min(selectionStartZ, selectionEndZ) * 16);
            context.method_25294(x, y, x + (Math.abs(selectionEndX - selectionStartX) + 1) * size,
                    y + (Math.abs(selectionEndZ - selectionStartZ) + 1) * size, 0x55FFFFFF);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    public void renderPreDropdown(class_332 context, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        updateMouse(mouseX, mouseY);
        if (button == 1) {
            selecting = true;
            hasSelection = true;
            selectionStartX = selectionEndX = Math.floorDiv(mouseBlockX, 16);
            selectionStartZ = selectionEndZ = Math.floorDiv(mouseBlockZ, 16);
        }
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0) {
            cameraX -= deltaX * window().method_4495() / scale;
            cameraZ -= deltaY * window().method_4495() / scale;
        }
        updateMouse(mouseX, mouseY);
        if (button == 1 && selecting) {
            selectionEndX = Math.floorDiv(mouseBlockX, 16);
            selectionEndZ = Math.floorDiv(mouseBlockZ, 16);
        }
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 1 && selecting) {
            selecting = false;
            hasSelection = selectionStartX != selectionEndX || selectionStartZ != selectionEndZ;
        }
        return true;
    }

    private void updateMouse(double mouseX, double mouseY) {
        class_1041 window = window();
        mouseBlockX = (int) Math.floor((mouseX * window.method_4495() - window.method_4489() / 2.0D) / scale + cameraX);
        mouseBlockZ = (int) Math.floor((mouseY * window.method_4495() - window.method_4506() / 2.0D) / scale + cameraZ);
    }

    private int toGuiX(double blockX) {
        return (int) Math.round(((blockX - cameraX) * scale + window().method_4489() / 2.0D) / window().method_4495());
    }

    private int toGuiY(double blockZ) {
        return (int) Math.round(((blockZ - cameraZ) * scale + window().method_4506() / 2.0D) / window().method_4495());
    }

    private static class_1041 window() {
        return class_310.method_1551().method_22683();
    }
}
