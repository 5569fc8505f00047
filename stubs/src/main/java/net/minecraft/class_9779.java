// Stand-in for Minecraft's RenderTickCounter (class_9779).
package net.minecraft;

public class class_9779 {
    public float method_60636() { return 1.0f; }
}
