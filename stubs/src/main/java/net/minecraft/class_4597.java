// Stand-in for Minecraft's vertex consumer provider (class_4597) and its immediate kind.
package net.minecraft;

public interface class_4597 {
    class class_4598 implements class_4597 {
    }
}
