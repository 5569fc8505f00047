// Stand-in for Minecraft's FishingBobberEntity (class_1536): present while the line is cast.
package net.minecraft;

public class class_1536 {}
