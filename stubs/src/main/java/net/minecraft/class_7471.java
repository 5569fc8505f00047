// Stand-in for Minecraft's SignedMessage (class_7471); the host's chat carries none.
package net.minecraft;

public class class_7471 {}
