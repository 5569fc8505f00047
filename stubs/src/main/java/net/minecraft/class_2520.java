// Stand-in for Minecraft's NbtElement (class_2520).
package net.minecraft;

public interface class_2520 {}
