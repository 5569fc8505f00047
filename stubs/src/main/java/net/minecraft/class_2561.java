// Stand-in for Minecraft's Text (class_2561): a literal string, § formatting codes kept.
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(String text) { this.text = text; }

    public static class_2561 method_43470(String text) { return new class_2561(text); }
    public static class_2561 method_43473() { return new class_2561(""); }

    public String getString() { return text; }
    public class_5481 method_30937() { return new class_5481(text); }

    @Override public String toString() { return text; }
}
