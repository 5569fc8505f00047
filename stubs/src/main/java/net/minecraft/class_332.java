// Stand-in for Minecraft's DrawContext (class_332): draws fills, text, item placeholders and tooltips into
// an image (pose matrix applied; a colour with alpha 0 draws nothing) and records each text drawn
// that no opaque fill covers afterwards.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** A text drawn, in GUI coordinates, § codes stripped. */
    public record Drawn(int x, int y, int width, String text) {}

    private static final String COLOR_CODES = "0123456789abcdef";
    private static final int[] CODE_RGB = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public final BufferedImage image;
    public final List<Drawn> texts = new ArrayList<>();
    private final Graphics2D g;
    private final int pixels;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final class_327 font = new class_327();

    public class_332(int width, int height, int pixels) {
        this.pixels = pixels;
        image = new BufferedImage(width * pixels, height * pixels, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.SrcOver);
    }

    public Matrix3x2fStack method_51448() { return pose; }

    private Vector2f at(float x, float y) { return pose.transformPosition(x, y, new Vector2f()); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        Vector2f a = at(Math.min(x1, x2), Math.min(y1, y2)), b = at(Math.max(x1, x2), Math.max(y1, y2));
        g.setColor(new Color(color, true));
        int px = Math.round(a.x * pixels), py = Math.round(a.y * pixels);
        g.fillRect(px, py, Math.round(b.x * pixels) - px, Math.round(b.y * pixels) - py);
        if ((color >>> 24) == 0xFF) {
            texts.removeIf(t -> t.x() >= a.x && t.x() + t.width() <= b.x && t.y() >= a.y && t.y() + 8 <= b.y);
        }
    }

    public void method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        if (shadow) glyphs(text, x + 1, y + 1, color, true);
        glyphs(text, x, y, color, false);
        Vector2f p = at(x, y);
        float scale = pose.m00();
        texts.add(new Drawn(Math.round(p.x), Math.round(p.y), Math.round(tr.method_1727(text) * scale),
                text.replaceAll("§.", "")));
    }

    private void glyphs(String text, int x, int y, int color, boolean shadow) {
        float scale = pose.m00();
        // A scaled system font stands in for Minecraft's bitmap font, so glyph shapes differ even
        // though spacing follows class_327 advances.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, Math.round(9 * scale * pixels))));
        int alpha = color & 0xFF000000, rgb = color & 0xFFFFFF;
        float cx = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                int code = COLOR_CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                if (code >= 0) rgb = CODE_RGB[code];
                else if (Character.toLowerCase(text.charAt(i)) == 'r') rgb = color & 0xFFFFFF;
                continue;
            }
            int drawn = shadow ? ((rgb >> 2) & 0x3F3F3F) : rgb;
            g.setColor(new Color(alpha | drawn, true));
            Vector2f p = at(cx, y + 7);
            g.drawString(String.valueOf(c), p.x * pixels, p.y * pixels);
            cx += class_327.advance(c);
        }
    }

    public void method_25300(class_327 tr, String text, int centerX, int y, int color) {
        method_51433(tr, text, centerX - tr.method_1727(text) / 2, y, color, true);
    }

    /** Items have no art here: a square in a colour made from the item's id. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | (stack.method_7909().id().hashCode() & 0xFFFFFF));
    }

    public void method_51431(class_327 tr, class_1799 stack, int x, int y) {
        // Only the count is drawn; Minecraft also draws the durability bar and the cooldown
        // overlay.
        if (stack.method_7947() <= 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(tr, count, x + 17 - tr.method_1727(count), y + 9, 0xFFFFFFFF, true);
    }

    public void method_51435(class_327 tr, List<class_5684> lines, int x, int y, class_8001 positioner, class_2960 background) {
        int width = 0;
        for (class_5684 line : lines) width = Math.max(width, tr.method_1727(line.text()));
        // The box always sits 12 right and 12 above the point, with the positioner and background
        // ignored, while Minecraft moves the box to stay on screen.
        int left = x + 12, top = y - 12;
        method_25294(left - 3, top - 3, left + width + 3, top + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) method_51433(tr, lines.get(i).text(), left, top + i * 10, 0xFFFFFFFF, true);
    }
}
