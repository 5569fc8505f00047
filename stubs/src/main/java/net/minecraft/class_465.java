// Stand-in for Minecraft's HandledScreen (class_465): a container's title and slots over its screen handler.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    private final T handler;
    private final int rows;

    public class_465(T handler, int rows, class_2561 title) {
        super(title);
        this.handler = handler;
        this.rows = rows;
    }

    public T method_17577() { return handler; }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_52752(ctx);
        // The panel is a fixed 176 by 222 and holds only the container's rows, without the player
        // inventory Minecraft draws below them.
        int left = (field_22789 - 176) / 2, top = (field_22790 - 222) / 2;
        ctx.method_25294(left, top, left + 176, top + 222, 0xFFC6C6C6);
        ctx.method_51433(field_22793, method_25440().getString(), left + 8, top + 6, 0xFF404040, false);
        for (int i = 0; i < rows * 9 && i < handler.field_7761.size(); i++) {
            int sx = left + 8 + (i % 9) * 18, sy = top + 18 + (i / 9) * 18;
            ctx.method_25294(sx, sy, sx + 16, sy + 16, 0xFF8B8B8B);
            class_1799 stack = handler.field_7761.get(i).method_7677();
            ctx.method_51427(stack, sx, sy);
            ctx.method_51431(field_22793, stack, sx, sy);
        }
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
