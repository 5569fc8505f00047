// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646).
package net.minecraft;

public enum class_8646 { field_45157 }
