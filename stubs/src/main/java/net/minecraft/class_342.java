// Stand-in for Minecraft's TextFieldWidget (class_342): a one-line edit box.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public String method_1882() { return text; }
    /**
     * Unlike Minecraft, lowering the limit leaves longer text as it is.
     */
    public void method_1880(int maxLength) { this.maxLength = maxLength; }
    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    @Override public boolean mouseClicked(double mx, double my) { return isMouseOver(mx, my); }

    /**
     * There is no cursor: characters go on the end and backspace removes the last one.
     */
    @Override public void charTyped(char c) { if (text.length() < maxLength) text += c; }

    @Override public boolean keyPressed(int key) {
        if (key != 259 || text.isEmpty()) return false; // GLFW_KEY_BACKSPACE
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override public void render(class_332 ctx, class_327 font, int mouseX, int mouseY) {
        if (!field_22764) return;
        ctx.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x, y, x + width, y + height, 0xFF000000);
        if (!text.isEmpty()) ctx.method_51433(font, text, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
        else if (placeholder != null && !focused) ctx.method_51433(font, placeholder.getString(), x + 4, y + (height - 8) / 2, 0xFF707070, true);
    }
}
