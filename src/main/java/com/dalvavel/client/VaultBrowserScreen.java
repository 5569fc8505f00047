/*
 * Draws a 54-slot, read-only view of one cached vault at a time, with arrows to step between vault
 * numbers 1 to vaultCount and a pencil button that closes the screen and sends a command to open
 * the live vault. Input and drawing share one path: each render call polls the left mouse button
 * through GLFW and treats only a press edge as a click, so handleClick runs before the frame is
 * drawn. The panel origin set in init is used by both drawing and hit-testing. Colours come from
 * the display mode in the config, and each arrow step saves the vault number through the config.
 */
package com.dalvavel.client;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_5684;
import net.minecraft.class_8001;

import org.lwjgl.glfw.GLFW;

/**
 * Vault browser that shows cached vault contents drawn with plain fills.
 */
public class VaultBrowserScreen extends class_437 {
    private static final int SLOT_SIZE     = 18;
    private static final int COLS          = 9;
    private static final int VAULT_ROWS    = 6;
    private static final int BORDER_L      = 8;
    private static final int BORDER_R      = 8;
    private static final int BORDER_T      = 18;
    private static final int BORDER_B      = 8;
    /**
     * GUI_WIDTH is 8 + 9*18 + 8 = 178 and GUI_HEIGHT is 18 + 6*18 + 8 = 134; the 18-pixel top
     * border holds the title, counter and pencil button.
     */
    private static final int GUI_WIDTH     = BORDER_L + COLS * SLOT_SIZE + BORDER_R;
    private static final int GUI_HEIGHT    = BORDER_T + VAULT_ROWS * SLOT_SIZE + BORDER_B;

    private final VaultCache vaultCache;
    private final int vaultCount;
    private final ConfigManager configManager;
    /**
     * A 1-based vault number. The arrow handlers only step it while it stays within 1 to
     * vaultCount.
     */
    private int currentVault = 1;
    private int guiLeft, guiTop;
    /**
     * Button state from the previous frame. A click fires only on the frame where the button goes
     * from released to pressed, so holding the button down does not repeat it.
     */
    private boolean wasMouseDown = false;
    private PrestigeTracker prestigeTracker = null;

    public VaultBrowserScreen(VaultCache vaultCache, int vaultCount, ConfigManager configManager) {
        this(vaultCache, vaultCount, configManager, 1);
    }

    public VaultBrowserScreen(VaultCache vaultCache, int vaultCount, ConfigManager configManager, int startVault) {
        super(class_2561.method_43470("Vault Browser"));
        this.vaultCache = vaultCache;
        this.vaultCount = vaultCount;
        this.configManager = configManager;
        this.currentVault = startVault;
    }

    public void setPrestigeTracker(PrestigeTracker pt) { this.prestigeTracker = pt; }

    @Override
    protected void method_25426() {
        // Centres the panel on the screen size. With a 400-wide screen, guiLeft is (400 - 178) / 2
        // = 111. Drawing and handleClick both measure from these two values.
        guiLeft = (field_22789 - GUI_WIDTH) / 2;
        guiTop = (field_22790 - GUI_HEIGHT) / 2;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        long window = GLFW.glfwGetCurrentContext();
        // Clicks are found by polling GLFW here. The handler runs before any drawing, so the frame
        // already shows the vault chosen by the click.
        boolean isDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        if (isDown && !wasMouseDown) {
            handleClick(mouseX, mouseY);
        }
        wasMouseDown = isDown;

        // A null config gives "prestige", which matches no case and so takes the default colours.
        String mode = configManager != null ? configManager.getDisplay().mode : "prestige";
        int accentBg, accentBorder, textCol;
        switch (mode) {
            case "shards": accentBg = 0xFF0A1520; accentBorder = 0xFF2255AA; textCol = 0xFF88CCFF; break;
            case "money":  accentBg = 0xFF0A1A0D; accentBorder = 0xFF228844; textCol = 0xFF88FFAA; break;
            case "fishing": accentBg = 0xFF0A1A22; accentBorder = 0xFF226688; textCol = 0xFF88DDCC; break;
            case "cookies": accentBg = 0xFF1A110A; accentBorder = 0xFF886633; textCol = 0xFFDDAA66; break;
            case "mining": accentBg = 0xFF141414; accentBorder = 0xFF666666; textCol = 0xFFAAAAAA; break;
            default: accentBg = 0xFF151525; accentBorder = 0xFF607080; textCol = 0xFFAABBCC; break;
        }

        // Background
        this.method_52752(g);

        // Panel border in the mode's accent colour
        g.method_25294(guiLeft - 2, guiTop - 2, guiLeft + GUI_WIDTH + 2, guiTop + GUI_HEIGHT + 2, accentBorder);
        // Later fills paint over earlier ones: a light body, the accent title strip, then a
        // 2-pixel white top and left edge and a grey bottom and right edge for a raised look.
        g.method_25294(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xFFC6C6C6);
        g.method_25294(guiLeft + 2, guiTop + 2, guiLeft + GUI_WIDTH - 2, guiTop + BORDER_T, accentBg);
        g.method_25294(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + 2, 0xFFFFFFFF);
        g.method_25294(guiLeft, guiTop, guiLeft + 2, guiTop + GUI_HEIGHT, 0xFFFFFFFF);
        g.method_25294(guiLeft + GUI_WIDTH - 2, guiTop + 2, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xFF555555);
        g.method_25294(guiLeft + 2, guiTop + GUI_HEIGHT - 2, guiLeft + GUI_WIDTH - 2, guiTop + GUI_HEIGHT, 0xFF555555);

        // Title and vault counter
        g.method_51433(field_22793, "Vault #" + currentVault, guiLeft + BORDER_L, guiTop + 5, textCol, false);
        String counterStr = currentVault + "/" + vaultCount;
        // Right-aligned: the text width is subtracted from the inner right border.
        g.method_51433(field_22793, counterStr, guiLeft + GUI_WIDTH - BORDER_R - field_22793.method_1727(counterStr), guiTop + 5, textCol, false);

        // Compact pencil button that opens the real vault
        int pbx = guiLeft + GUI_WIDTH / 2 - 7, pby = guiTop + 3;
        // Hover box for the 14x12 pencil button, centred on the title bar. handleClick repeats
        // these same bounds, so both must change together.
        boolean hp = mouseX >= pbx && mouseX <= pbx + 14 && mouseY >= pby && mouseY <= pby + 12;
        drawVanillaButton(g, pbx, pby, 14, 12, hp);
        g.method_51433(field_22793, "\u270E", pbx + 3, pby + 2, textCol, false); // pencil symbol

        int slotsTop = guiTop + BORDER_T;
        List<class_1799> items = vaultCache.getVaultContents(currentVault);
        // A null list means the vault was never cached. An empty or short list still counts as
        // cached and leaves the remaining slots blank.
        boolean cached = items != null;

        // An empty stack means nothing is hovered. The tooltip is drawn after the whole grid so
        // that it sits on top of later slots.
        class_1799 hoveredStack = class_1799.field_8037;

        // 6 rows × 9 cols vanilla-style slots
        for (int row = 0; row < VAULT_ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int sx = guiLeft + BORDER_L + col * SLOT_SIZE;
                int sy = slotsTop + row * SLOT_SIZE;
                drawVanillaSlot(g, sx, sy);

                if (cached) {
                    // Slots fill row by row: row 2, column 3 is index 2*9 + 3 = 21, which matches
                    // the slot index used for fish data in the cache.
                    int idx = row * COLS + col;
                    if (idx < items.size() && !items.get(idx).method_7960()) {
                        class_1799 stack = items.get(idx);
                        // Draws the item inset 1 pixel into the slot, then its overlay such as the
                        // count.
                        g.method_51427(stack, sx + 1, sy + 1);
                        g.method_51431(field_22793, stack, sx + 1, sy + 1);
                        // Hover highlight
                        if (mouseX >= sx + 1 && mouseX <= sx + 17 && mouseY >= sy + 1 && mouseY <= sy + 17) {
                            hoveredStack = stack;
                            // Semi-transparent white over the 16x16 item area marks the hovered
                            // slot.
                            g.method_25294(sx + 1, sy + 1, sx + 17, sy + 17, 0x80FFFFFF);
                        }
                    }
                }
            }
        }

        if (!cached) {
            // Dims the whole grid. The hint is centred across the panel, and slotsTop + 108/2 - 4
            // places the middle of the text near the middle of the grid.
            g.method_25294(guiLeft + BORDER_L, slotsTop, guiLeft + BORDER_L + COLS * SLOT_SIZE, slotsTop + VAULT_ROWS * SLOT_SIZE, 0x66000000);
            String msg = "Open vault to cache";
            g.method_51433(field_22793, msg, guiLeft + (GUI_WIDTH - field_22793.method_1727(msg)) / 2, slotsTop + VAULT_ROWS * SLOT_SIZE / 2 - 4, 0xFFFFFFFF, true);
        }

        // Arrows are vertically centred beside the panel
        int arrowY = guiTop + GUI_HEIGHT / 2 - 10;

        // Nav arrows as vanilla-styled buttons
        boolean canLeft = currentVault > 1;
        boolean canRight = currentVault < vaultCount;
        // Arrow hit boxes are 20x20 squares set 2 pixels outside each side of the panel, and are
        // the same bounds handleClick tests.
        boolean hl = mouseX >= guiLeft - 22 && mouseX <= guiLeft - 2 && mouseY >= arrowY && mouseY <= arrowY + 20;
        boolean hr = mouseX >= guiLeft + GUI_WIDTH + 2 && mouseX <= guiLeft + GUI_WIDTH + 22 && mouseY >= arrowY && mouseY <= arrowY + 20;
        drawNavArrow(g, guiLeft - 22, arrowY, "<", canLeft, hl);
        drawNavArrow(g, guiLeft + GUI_WIDTH + 2, arrowY, ">", canRight, hr);

        // Vanilla-style item tooltip
        if (!hoveredStack.method_7960()) {
            // Builds the normal tooltip lines for the stack with no player context, then wraps
            // each line as a tooltip component to draw at the cursor.
            List<class_2561> lines = hoveredStack.method_7950(class_1792.class_9635.field_51353,
                    null, class_1836.class_1837.field_41070);
            List<class_5684> components = lines.stream()
                    .map(t -> class_5684.method_32662(t.method_30937()))
                    .collect(Collectors.toList());
            g.method_51435(field_22793, components, mouseX, mouseY, class_8001.field_41687, null);
        }

        // Called last, so anything the base screen draws appears over the panel.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    /** Draw a vanilla-style slot border (inset). */
    private void drawVanillaSlot(class_332 g, int x, int y) {
        // Outer border (dark)
        g.method_25294(x, y, x + SLOT_SIZE, y + 1, 0xFF373737);
        // Dark top and left edges with a white bottom and right edge give an inset look. The grey
        // fill leaves the 16x16 area from x+1 to x+17 for the item.
        g.method_25294(x, y + 1, x + 1, y + SLOT_SIZE, 0xFF373737);
        // Inner highlight
        g.method_25294(x + 1, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0xFFFFFFFF);
        g.method_25294(x + SLOT_SIZE - 1, y + 1, x + SLOT_SIZE, y + SLOT_SIZE - 1, 0xFFFFFFFF);
        // Fill
        g.method_25294(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF8B8B8B);
    }

    /** Draw a vanilla-style button. */
    private void drawVanillaButton(class_332 g, int x, int y, int w, int h, boolean hover) {
        // Hover lightens the fill. The 1-pixel edges are drawn after it so they stay visible.
        int bg = hover ? 0xFFAAAAAA : 0xFF888888;
        g.method_25294(x, y, x + w, y + h, bg);
        // Top/left white border
        g.method_25294(x, y, x + w, y + 1, 0xFFFFFFFF);
        g.method_25294(x, y, x + 1, y + h, 0xFFFFFFFF);
        // Bottom/right dark border
        g.method_25294(x + w - 1, y, x + w, y + h, 0xFF373737);
        g.method_25294(x, y + h - 1, x + w, y + h, 0xFF373737);
    }

    /** Draw a vault navigation arrow button, greyed out when inactive. */
    private void drawNavArrow(class_332 g, int x, int y, String label, boolean active, boolean hover) {
        // The inactive state takes precedence over hover, so a disabled arrow never lightens.
        int bg = !active ? 0xFF444444 : hover ? 0xFFAAAAAA : 0xFF888888;
        int lr = !active ? 0xFF555555 : 0xFFFFFFFF;
        int db = !active ? 0xFF333333 : 0xFF373737;
        int tc = !active ? 0xFF666666 : 0xFF000000;
        g.method_25294(x, y, x + 20, y + 20, bg);
        g.method_25294(x, y, x + 20, y + 1, lr);
        g.method_25294(x, y, x + 1, y + 20, lr);
        g.method_25294(x + 19, y, x + 20, y + 20, db);
        g.method_25294(x, y + 19, x + 20, y + 20, db);
        g.method_51433(field_22793, label, x + 6, y + 6, tc, false);
    }

    /** Play the vanilla button click sound. */
    private void playArrowSound() {
        class_310 client = class_310.method_1551();
        // Plays only while a world is loaded, at the player's position, with volume 0.5 and pitch
        // 1.0.
        if (client.field_1687 != null) {
            client.field_1687.method_8486(
                client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                class_3417.field_15015.comp_349(),
                class_3419.field_15250,
                0.5f, 1.0f, false
            );
        }
    }

    /**
     * Tests regions in order: left arrow, right arrow, pencil, then outside. Each match returns,
     * so one click does one thing. A click on a disabled arrow falls through to the later checks
     * and does nothing, because the arrows lie inside the close bounds.
     */
    private void handleClick(double mx, double my) {
        int arrowY = guiTop + GUI_HEIGHT / 2 - 10;

        // Previous vault arrow
        if (mx >= guiLeft - 22 && mx <= guiLeft - 2 && my >= arrowY && my <= arrowY + 20 && currentVault > 1) {
            currentVault--;
            // Saves the new vault number through the config after each step.
            configManager.saveLastVault(currentVault);
            playArrowSound();
            return;
        }
        // Next vault arrow
        if (mx >= guiLeft + GUI_WIDTH + 2 && mx <= guiLeft + GUI_WIDTH + 22 && my >= arrowY && my <= arrowY + 20 && currentVault < vaultCount) {
            currentVault++;
            configManager.saveLastVault(currentVault);
            playArrowSound();
            return;
        }

        // Pencil button (compact, top-center): close and open the real vault via command
        int pbx = guiLeft + GUI_WIDTH / 2 - 7, pby = guiTop + 3;
        if (mx >= pbx && mx <= pbx + 14 && my >= pby && my <= pby + 12) {
            class_310 client = class_310.method_1551();
            // Closes first, then records the vault so the interceptor can label the next container
            // with it, then sends the command "v N" only when a network handler exists.
            this.method_25419();
            VaultCacheInterceptor.setLastNavigatedVault(currentVault);
            if (client.method_1562() != null) {
                client.method_1562().method_45730("v " + currentVault);
            }
            return;
        }

        // Click outside the panel and arrows → close
        if (mx < guiLeft - 22 || mx > guiLeft + GUI_WIDTH + 22 || my < guiTop || my > guiTop + GUI_HEIGHT) {
            // The close bounds span the arrow columns, 22 pixels on each side, but only the
            // panel's height. A click beside the panel still counts as inside, even away from the
            // arrows.
            this.method_25419();
        }
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
