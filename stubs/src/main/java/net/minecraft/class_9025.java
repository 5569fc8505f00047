// Stand-in for Minecraft's StyledNumberFormat (class_9025): the score's number.
package net.minecraft;

public class class_9025 implements class_9022 {
    public static final class_9025 field_47567 = new class_9025();

    @Override public class_2561 format(int score) { return class_2561.method_43470("§c" + score); }
}
