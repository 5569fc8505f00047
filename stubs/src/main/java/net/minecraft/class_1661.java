// Stand-in for Minecraft's PlayerInventory (class_1661): the player's 36 main slots.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[36];
    public int selectedSlot = 0;

    public class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    /**
     * Size is 36 here; Minecraft's inventory also counts armor and offhand slots.
     */
    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return stacks[slot]; }
    public void setStack(int slot, class_1799 stack) { stacks[slot] = stack; }
}
