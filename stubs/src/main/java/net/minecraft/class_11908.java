// Stand-in for Minecraft's KeyInput (class_11908): a GLFW key code.
package net.minecraft;

public record class_11908(int comp_4795) {}
