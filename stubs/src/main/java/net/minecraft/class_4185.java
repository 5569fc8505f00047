// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button that runs its action when clicked.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_2561 message;
    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    @Override public boolean mouseClicked(double mx, double my) {
        // The action runs without the click sound that Minecraft plays.
        if (!field_22763 || !isMouseOver(mx, my)) return false;
        onPress.onPress(this);
        return true;
    }

    @Override public void render(class_332 ctx, class_327 font, int mouseX, int mouseY) {
        if (!field_22764) return;
        // Plain fills stand in for Minecraft's button sprites.
        boolean hover = field_22763 && isMouseOver(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, !field_22763 ? 0xFF303030 : hover ? 0xFF8080A0 : 0xFF6F6F6F);
        ctx.method_25294(x, y, x + width, y + 1, 0xFFAAAAAA);
        ctx.method_25294(x, y + height - 1, x + width, y + height, 0xFF202020);
        ctx.method_25300(font, message.getString(), x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Stand-in for ButtonWidget.PressAction. */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46433(int x, int y) { this.x = x; this.y = y; return this; }
        public class_7840 method_46437(int width, int height) { this.width = width; this.height = height; return this; }
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
