// Stand-in for Minecraft's Item (class_1792): its default name is made from its path ("iron_ingot" -> "Iron Ingot").
package net.minecraft;

public class class_1792 {
    private final class_2960 id;

    public class_1792(class_2960 id) { this.id = id; }

    public class_2960 id() { return id; }

    /**
     * Minecraft names items by translation key, not path.
     */
    public String defaultName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.path().split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
