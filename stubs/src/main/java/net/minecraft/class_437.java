// Stand-in for Minecraft's Screen (class_437): size, widgets, input and closing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    private final class_2561 title;
    private final List<class_339> children = new ArrayList<>();
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    protected class_437(class_2561 title) { this.title = title; }

    public class_2561 method_25440() { return title; }

    /** Called by the client when the screen is shown. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        method_41843();
    }

    protected void method_25426() {}

    protected void method_41843() {
        children.clear();
        method_25426();
    }

    public <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) child.render(ctx, field_22793, mouseX, mouseY);
    }

    /**
     * A flat translucent fill stands in for Minecraft's blurred or darkened background.
     */
    public void method_52752(class_332 ctx) { ctx.method_25294(0, 0, field_22789, field_22790, 0xA0101010); }

    public boolean mouseClicked(double mx, double my) {
        class_339 hit = null;
        for (class_339 child : List.copyOf(children)) {
            if (hit == null && child.mouseClicked(mx, my)) hit = child;
        }
        for (class_339 child : children) child.setFocused(child == hit);
        return hit != null;
    }

    public void charTyped(char c) {
        for (class_339 child : children) if (child.method_25370()) child.charTyped(c);
    }

    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) { // GLFW_KEY_ESCAPE
            method_25419();
            return true;
        }
        for (class_339 child : children) if (child.method_25370() && child.keyPressed(input.comp_4795())) return true;
        return false;
    }

    /**
     * Scrolling always goes unhandled, while Minecraft passes it to the widget under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    public boolean method_25422() { return true; }

    public boolean method_25421() { return true; }

    public void method_25419() { field_22787.method_1507(null); }
}
