// Stand-in for Minecraft's NumberFormat (class_9022): how a score is shown.
package net.minecraft;

public interface class_9022 {
    class_2561 format(int score);
}
