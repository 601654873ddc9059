// Stand-in for Minecraft's client (class_310): the one instance, its player, world, text renderer,
// window and current screen.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public class_437 currentScreen;
    private final class_1041 window = new class_1041();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Sets the screen: the old one is told it is removed, the new one is initialised. */
    public void method_1507(class_437 screen) {
        class_437 old = currentScreen;
        currentScreen = screen;
        if (old != null) {
            old.method_25432();
        }
        System.out.println("[screen] " + (screen == null ? "none" : screen.field_22785.getString()));
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }
}
