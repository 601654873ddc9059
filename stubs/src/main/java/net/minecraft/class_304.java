// Stand-in for Minecraft's key binding (class_304).
package net.minecraft;

public class class_304 {
    private final int keyCode;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }

    /** The bound key's name: its character for printable keys, else its code. */
    public class_2561 method_16007() {
        return class_2561.method_43470(keyCode > 32 && keyCode < 97 ? String.valueOf((char) keyCode) : "key " + keyCode);
    }
}
