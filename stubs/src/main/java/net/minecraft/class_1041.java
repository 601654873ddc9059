// Stand-in for Minecraft's window (class_1041): 854 x 480 framebuffer pixels at GUI scale 2.
package net.minecraft;

public class class_1041 {
    public long method_4490() {
        return 1L;
    }

    public int method_4489() {
        return 854;
    }

    public int method_4506() {
        return 480;
    }

    public double method_4495() {
        return 2.0D;
    }

    public int method_4486() {
        return 427;
    }

    public int method_4502() {
        return 240;
    }
}
