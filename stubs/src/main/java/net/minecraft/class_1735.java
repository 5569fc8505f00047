// Stand-in for Minecraft's Slot (class_1735).
package net.minecraft;

public class class_1735 {
    public class_1799 stack = class_1799.field_8037;

    public class_1799 method_7677() { return stack; }
}
