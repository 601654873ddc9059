// Stand-in for Minecraft's client player (class_746): a block position and the action bar.
package net.minecraft;

public class class_746 {
    public int blockX;
    public int blockZ;

    public class_1923 method_31476() {
        return new class_1923(Math.floorDiv(blockX, 16), Math.floorDiv(blockZ, 16));
    }

    /** Prints the message, translated, on its own line. */
    public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
