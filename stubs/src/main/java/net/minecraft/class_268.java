// Stand-in for Minecraft's Team (class_268); the host's sidebar rows carry no team prefix.
package net.minecraft;

public class class_268 {
    /**
     * Ignores the team; Minecraft adds its prefix and suffix.
     */
    public static class_2561 method_1142(class_268 team, class_2561 name) { return name; }
}
