// Stand-in for Minecraft's ScoreboardEntry (class_9011).
package net.minecraft;

public record class_9011(String comp_2127, int value, class_2561 display) {
    public boolean method_55385() { return comp_2127.startsWith("#"); }
    public class_2561 method_55387() { return display != null ? display : class_2561.method_43470(comp_2127); }
    /**
     * No per-entry format overrides this argument, unlike Minecraft.
     */
    public class_2561 method_55386(class_9022 format) { return format.format(value); }
}
