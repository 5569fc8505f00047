package com.dalvavel.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Management screen for the Discord chat ignore list. Every Discord sender seen in
 * chat is listed; a name marked IGNORED has all of its Discord messages hidden.
 *
 * One scrolling list with the state (IGNORED / SHOWN) pinned at the right of each
 * row. Click a row to toggle. An "add by name" box gives access to anyone not yet
 * seen in chat, and typing into the search box live-filters the list.
 */
public class DiscordIgnoreScreen extends class_437 {
    private static final int CONTENT_W = 420;
    private static final int ROW_H = 20;
    private static final int HEADER_H = 84;
    private static final int FOOTER_H = 34;

    private final class_437 parent;
    private final DiscordFilter filter;

    private class_342 addBox;
    private class_342 searchBox;

    private int scrollY = 0;

    private int cx;

    private boolean wasMouseDown = false;

    private List<String> visibleNames = new ArrayList<>();   // current filtered snapshot, for click hit-tests
    private String status = "";

    public DiscordIgnoreScreen(class_437 parent, DiscordFilter filter) {
        super(class_2561.method_43470("Discord Ignore List"));
        this.parent = parent;
        this.filter = filter;
    }

    @Override
    protected void method_25426() {
        // cx is recomputed on every init call, so the column stays centred after a resize.
        cx = this.field_22789 / 2 - CONTENT_W / 2;

        // "Add by name" field — for ignoring someone not yet seen in chat.
        addBox = new class_342(field_22793, cx + 130, 30, 220, 16, class_2561.method_43473());
        addBox.method_1880(64);
        addBox.method_47404(class_2561.method_43470("e.g. PlayerOne(Nick)"));
        method_37063(addBox);
        method_37063(class_4185.method_46430(class_2561.method_43470("§aAdd"), b -> addTyped())
            .method_46433(cx + CONTENT_W - 64, 29).method_46437(64, 18).method_46431());

        // Search box — live filters the list as you type.
        searchBox = new class_342(field_22793, cx + 130, 58, CONTENT_W - 130, 16, class_2561.method_43473());
        searchBox.method_1880(64);
        searchBox.method_47404(class_2561.method_43470("filter the list below"));
        method_37063(searchBox);

        method_37063(class_4185.method_46430(class_2561.method_43470("§7Done"), b -> method_25419())
            .method_46433(this.field_22789 / 2 - 50, this.field_22790 - FOOTER_H + 8).method_46437(100, 20).method_46431());
    }

    private void addTyped() {
        String name = addBox.method_1882().trim();
        if (name.isEmpty()) return;
        if (filter.addIgnore(name)) status = "§aIgnoring §f" + name;
        else status = "§7Already ignoring §f" + name;
        // The box is cleared whether the name was new or already ignored.
        addBox.method_1852("");
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Clicks are read by polling the button each frame and acting only on the press edge.
        // Holding the button toggles a row once, not once per frame.
        long handle = GLFW.glfwGetCurrentContext();
        boolean isDown = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // handleClick runs before visibleNames is rebuilt below, so it hit-tests against the list
        // drawn in the previous frame, which is the list the player clicked on.
        if (isDown && !wasMouseDown) handleClick(mouseX, mouseY);
        wasMouseDown = isDown;

        int viewTop = HEADER_H;
        int viewBottom = this.field_22790 - FOOTER_H;

        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF1A1A1A);
        ctx.method_25294(0, 0, this.field_22789, HEADER_H, 0xFF222222);

        ctx.method_25300(field_22793, "§9PEN Tracker §7— Discord Ignore List",
            this.field_22789 / 2, 10, 0xFFFFFFFF);

        ctx.method_51433(this.field_22793, "Add by name", cx + 8, 34, 0xFFEEEEEE, false);
        ctx.method_51433(this.field_22793, "Search", cx + 8, 62, 0xFFEEEEEE, false);

        // The list is rebuilt from the filter every frame, so new senders and toggles appear
        // without reopening the screen.
        List<String> allNames = filter.getAllNames();
        visibleNames = filterNames(allNames);
        int viewH = viewBottom - viewTop;
        // The extra 8 is 4 px of padding above the first row and 4 px below the last, since rows
        // are drawn from viewTop + 4.
        int contentH = visibleNames.size() * ROW_H + 8;
        // This clamps the scroll when the list shrinks, for example when the search narrows it, so
        // the view doesn't stay scrolled past the end.
        scrollY = Math.min(scrollY, Math.max(0, contentH - viewH));

        // Footer band background.
        ctx.method_25294(0, viewBottom, this.field_22789, this.field_22790, 0xFF222222);
        if (visibleNames.isEmpty()) {
            String empty = allNames.isEmpty()
                ? "§7No Discord senders seen yet — type a name above."
                : "§7No names match your search.";
            ctx.method_25300(this.field_22793, empty,
                this.field_22789 / 2, viewTop + 20, 0xFFFFFFFF);
        }
        for (int i = 0; i < visibleNames.size(); i++) {
            int y = viewTop + 4 - scrollY + i * ROW_H;
            // Rows wholly outside the view are skipped. A row that is only partly visible is still
            // drawn.
            if (y + ROW_H <= viewTop || y >= viewBottom) continue;

            String name = visibleNames.get(i);
            boolean ignoredNow = filter.isIgnored(name);
            boolean hover = mouseX >= cx && mouseX <= cx + CONTENT_W
                && mouseY >= y && mouseY <= y + ROW_H
                && mouseY >= viewTop && mouseY <= viewBottom;
            if (hover) ctx.method_25294(cx, y, cx + CONTENT_W, y + ROW_H, 0xFF252525);

            // Name on the left — red-tinted when ignored so the state reads at a glance.
            ctx.method_51433(this.field_22793, name,
                cx + 8, y + 6, ignoredNow ? 0xFFFF8888 : 0xFFEEEEEE, false);

            // Status button on the right: red "IGNORED" or green "SHOWN".
            int bx = cx + CONTENT_W - 76, bw = 70;
            ctx.method_25294(bx, y + 2, bx + bw, y + ROW_H - 2, ignoredNow ? 0xFF401A1A : 0xFF1A4020);
            ctx.method_25294(bx, y + 2, bx + bw, y + 3, ignoredNow ? 0xFFFF4444 : 0xFF44FF88);
            ctx.method_25294(bx, y + 2, bx + 1, y + ROW_H - 2, ignoredNow ? 0xFFFF4444 : 0xFF44FF88);
            ctx.method_25294(bx + bw - 1, y + 2, bx + bw, y + ROW_H - 2, ignoredNow ? 0xFF772222 : 0xFF227744);
            ctx.method_25294(bx, y + ROW_H - 3, bx + bw, y + ROW_H - 2, ignoredNow ? 0xFF772222 : 0xFF227744);
            ctx.method_25300(this.field_22793,
                ignoredNow ? "§cIGNORED" : "§aSHOWN", bx + bw / 2, y + 6, 0xFFFFFFFF);
        }

        // Scrollbar
        if (contentH > viewH) {
            // Thumb height is proportional to the visible share, with a minimum of 20 px. For
            // example, viewH 200 and contentH 400 give barH 100, and scrollY 100 out of a 200
            // maximum puts the thumb 50 px down.
            int barH = Math.max(20, viewH * viewH / contentH);
            // contentH > viewH already holds here, and Math.max(1, ...) keeps the divisor positive
            // regardless.
            int barY = viewTop + scrollY * (viewH - barH) / Math.max(1, contentH - viewH);
            ctx.method_25294(this.field_22789 - 5, viewTop, this.field_22789 - 2, viewBottom, 0xFF333333);
            ctx.method_25294(this.field_22789 - 5, barY, this.field_22789 - 2, barY + barH, 0xFF888888);
        }

        // Footer status
        String footer = status.isEmpty()
            ? "§7Click a name to toggle — §c" + filter.getIgnoredCount() + " ignored§7, " + allNames.size() + " known"
            : status;
        ctx.method_51433(this.field_22793, footer, cx + 8, this.field_22790 - FOOTER_H + 13, 0xFFFFFFFF, false);

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /** Names matching the search box (case-insensitive substring), or all when blank. */
    private List<String> filterNames(List<String> names) {
        String query = searchBox != null ? searchBox.method_1882().trim().toLowerCase(Locale.ROOT) : "";
        if (query.isEmpty()) return names;
        List<String> matches = new ArrayList<>();
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).contains(query)) matches.add(name);
        }
        return matches;
    }

    private void handleClick(int mx, int my) {
        int viewTop = HEADER_H;
        int viewBottom = this.field_22790 - FOOTER_H;
        // The list area starts at HEADER_H, below the add and search boxes, and ends at
        // viewBottom, above the Done button. Clicks on those widgets therefore never toggle a row.
        if (my < viewTop || my > viewBottom) return;
        if (mx < cx || mx > cx + CONTENT_W) return;

        // Any click on a row toggles ignore — the whole row is the button.
        int index = (my - viewTop - 4 + scrollY) / ROW_H;
        if (index < 0 || index >= visibleNames.size()) return;
        String name = visibleNames.get(index);
        if (filter.isIgnored(name)) {
            filter.removeIgnore(name);
            status = "§7Showing §f" + name + " §7again";
        } else {
            filter.addIgnore(name);
            status = "§aIgnoring §f" + name;
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Enter in the add box commits the name. Anything else goes to the default handling.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)
                && addBox != null && addBox.method_25370()) {
            addTyped();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        int viewH = this.field_22790 - HEADER_H - FOOTER_H;
        int contentH = visibleNames.size() * ROW_H + 8;
        // Each scroll unit moves 12 px, and positive dy scrolls up. The result is clamped to
        // 0..max, using the row count from the last frame drawn.
        scrollY = Math.max(0, Math.min(scrollY - (int) (dy * 12), Math.max(0, contentH - viewH)));
        return true;
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() { return false; }
}
