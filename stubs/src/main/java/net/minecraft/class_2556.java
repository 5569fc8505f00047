// Stand-in for Minecraft's MessageType (class_2556).
package net.minecraft;

public class class_2556 {
    /** Stand-in for MessageType.Parameters: the sender's name. */
    public record class_7602(class_2561 name) {}
}
