// Stand-in for Minecraft's TooltipComponent (class_5684): one line of a tooltip.
package net.minecraft;

public interface class_5684 {
    String text();

    static class_5684 method_32662(class_5481 line) { return line::text; }
}
