// Stand-in for Minecraft's KeyBinding (class_304): counts presses of its key until read.
package net.minecraft;

import host.Host;

public class class_304 {
    private final String translationKey;
    private final int code;
    private int timesPressed;

    /**
     * Type and category are ignored, and no lookup table gets the binding, unlike Minecraft.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    public String translationKey() { return translationKey; }
    public int code() { return code; }
    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() { return class_2561.method_43470(Host.keyName(code)); }

    /** Stand-in for KeyBinding.Category. */
    public record class_11900(class_2960 id) {
        public static final class_11900 field_62556 = new class_11900(class_2960.method_60655("minecraft", "misc"));
    }
}
