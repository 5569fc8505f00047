// Stand-in for Minecraft's ClickableWidget (class_339): position, size, visible, active, focus.
package net.minecraft;

public abstract class class_339 {
    public int x, y, width, height;
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    protected boolean focused;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_46419(int y) { this.y = y; }
    public boolean method_25370() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    /**
     * Only visibility is checked here; Minecraft's widget also requires it to be active.
     */
    public boolean isMouseOver(double mx, double my) {
        return field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public abstract void render(class_332 ctx, class_327 font, int mouseX, int mouseY);
    public abstract boolean mouseClicked(double mx, double my);
    public void charTyped(char c) {}
    public boolean keyPressed(int key) { return false; }
}
