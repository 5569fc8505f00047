/*
 * Adds navigation to vault container screens. When a class_465 screen opens with a title matching
 * "Vault #N", it records N as the current vault, saves it through the config, and hooks that
 * screen's rendering to draw a back button and previous/next arrows and to poll the left mouse
 * button. An arrow click sends "v N" and marks N as pending until a matching vault screen opens or
 * a denial chat message clears it. The back button closes the screen and arms a tick countdown
 * that opens VaultBrowserScreen once no screen is shown. Each client tick also copies the slot
 * stacks of an open vault screen into VaultCache, at most once per 500 ms per vault.
 */
package com.dalvavel.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultNavigator {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    /**
     * Used with find(), so the title only has to contain "Vault #" followed by digits; group 1 is
     * the vault number.
     */
    private static final Pattern VAULT_TITLE = Pattern.compile("Vault #(\\d+)");

    /**
     * Size of the container panel; button positions come from centering this box in the screen's
     * width and height.
     */
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 222;

    private VaultCache vaultCache;
    private ConfigManager config;

    /**
     * Edge detector for the left button: a click acts only on the frame where the button goes from
     * up to down, so holding it fires once.
     */
    private boolean wasMouseDown = false;
    /**
     * Countdown for opening the browser: -1 means idle, a positive value drops by one each tick,
     * and 0 opens it on that tick.
     */
    private int pendingTicksUntilOpen = -1;
    private int lastVaultNumber = 1;
    /**
     * Vault requested by an arrow click and not yet confirmed by a vault screen opening; -1 when
     * nothing is pending.
     */
    private int pendingVaultNumber = -1;
    /**
     * Starts at 0, so with a normal cooldown the first arrow click is not held back.
     */
    private long lastNavMs = 0;
    /**
     * Used only when there is no config; otherwise the config's vaultNavCooldownMs applies.
     */
    private static final long NAV_DEBOUNCE_MS = 1000L;

    /**
     * Registers the chat, screen and tick listeners; each call registers them again.
     */
    public void init(VaultCache vaultCache, ConfigManager config) {
        this.vaultCache = vaultCache;
        this.config = config;

        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Acts only while a navigation is pending: it clears the pending number and leaves
            // lastVaultNumber as it was. Returning true keeps the message visible.
            if (message.getString().contains("You don't own this vault") && pendingVaultNumber != -1) {
                LOGGER.info("[DalvaVel] Vault {} denied, reverting to {}", pendingVaultNumber, lastVaultNumber);
                pendingVaultNumber = -1;
            }
            return true;
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only class_465 screens are checked for a vault title; other screens get no buttons.
            if (!(screen instanceof class_465<?>)) return;

            String title = screen.method_25440().getString();
            Matcher m = VAULT_TITLE.matcher(title);
            if (!m.find()) return;

            // A matching screen confirms the vault, so the pending request and the mouse edge
            // state are reset here.
            lastVaultNumber = Integer.parseInt(m.group(1));
            VaultCacheInterceptor.setLastNavigatedVault(lastVaultNumber);
            pendingVaultNumber = -1;
            wasMouseDown = false;

            if (config != null) config.saveLastVault(lastVaultNumber);

            // Attached to this screen instance only, so buttons are drawn and clicks polled on
            // every frame while it is open, using the mouse position passed to render.
            ScreenEvents.afterRender(screen).register((class_437 s, class_332 ctx, int mx, int my, float delta) -> {
                renderButtons(s, ctx, mx, my);
                checkClicks(s, mx, my);
            });
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Example: after the back button sets 2, ticks go 2, 1, 0, and the browser opens on
            // the third tick end if no screen is open then.
            if (pendingTicksUntilOpen > 0) {
                pendingTicksUntilOpen--;
            } else if (pendingTicksUntilOpen == 0) {
                pendingTicksUntilOpen = -1;
                if (client.field_1755 == null) {
                    // Falls back to 11 vaults when there is no config.
                    int vaultCount = config != null ? config.getDisplay().vaultCount : 11;
                    client.method_1507(new VaultBrowserScreen(vaultCache, vaultCount, config, lastVaultNumber));
                } else {
                    // A screen is still open; try again next tick
                    pendingTicksUntilOpen = 1;
                }
            }

            // The countdown above runs even without a cache; the scan below needs one.
            if (vaultCache == null) return;
            var screen = client.field_1755;
            if (screen instanceof class_465<?> hs) {
                String title = hs.method_25440().getString();
                Matcher vm = VAULT_TITLE.matcher(title);
                if (vm.find()) {
                    int vn = Integer.parseInt(vm.group(1));
                    long now = System.currentTimeMillis();
                    // Per-vault throttle: at least 500 ms must pass since the last scan of that
                    // number before it is read again.
                    Long last = lastMenuScanMs.get(vn);
                    if (last == null || now - last >= 500) {
                        lastMenuScanMs.put(vn, now);
                        class_1703 handler = hs.method_17577();
                        // At most the first 54 slots are copied; a shorter slot list is read in
                        // full.
                        int vaultSize = Math.min(54, handler.field_7761.size());
                        List<class_1799> items = new ArrayList<>(vaultSize);
                        for (int i = 0; i < vaultSize; i++) {
                            items.add(handler.field_7761.get(i).method_7677());
                        }
                        vaultCache.setVaultContents(vn, items);
                    }
                }
            }
        });
    }

    /**
     * Static, so scan times are shared by all instances and kept for the whole session, keyed by
     * vault number.
     */
    private static final Map<Integer, Long> lastMenuScanMs = new HashMap<>();

    /**
     * Uses the same guiLeft and guiTop arithmetic as checkClicks, so drawn rectangles and hit
     * boxes line up. Example: a 427x240 screen gives guiLeft 125 and guiTop 9, so the back button
     * sits at (101, 13) and both arrows at y 110.
     */
    private void renderButtons(class_437 screen, class_332 ctx, int mx, int my) {
        int guiLeft = (screen.field_22789 - GUI_WIDTH) / 2;
        int guiTop = (screen.field_22790 - GUI_HEIGHT) / 2;

        int bx = guiLeft - 24;
        int by = guiTop + 4;
        boolean hoverBack = mx >= bx && mx <= bx + 20 && my >= by && my <= by + 20;
        drawButton(ctx, bx, by, 20, 20, hoverBack, 1f);
        ctx.method_51433(class_310.method_1551().field_1772, "<", bx + 6, by + 6, 0xFF000000, false);

        int arrowY = guiTop + GUI_HEIGHT / 2 - 10;
        long now = System.currentTimeMillis();
        long elapsed = now - lastNavMs;
        long cooldown = config != null ? config.getDisplay().vaultNavCooldownMs : NAV_DEBOUNCE_MS;
        // Fraction of the cooldown passed, clamped to 1; it dims the arrows and sets the bar
        // width. Example: 250 ms into a 1000 ms cooldown gives 0.25 and a 5-pixel bar.
        float cooldownProgress = Math.min(1f, (float) elapsed / cooldown);
        boolean onCooldown = elapsed < cooldown;

        boolean hoverLeft = mx >= guiLeft - 24 && mx <= guiLeft - 4 && my >= arrowY && my <= arrowY + 20;
        // The hover highlight is suppressed during cooldown.
        drawButton(ctx, guiLeft - 24, arrowY, 20, 20, hoverLeft && !onCooldown, cooldownProgress);
        ctx.method_51433(class_310.method_1551().field_1772, "<", guiLeft - 18, arrowY + 6, onCooldown ? 0xFF666666 : 0xFF000000, false);

        boolean hoverRight = mx >= guiLeft + GUI_WIDTH + 4 && mx <= guiLeft + GUI_WIDTH + 24 && my >= arrowY && my <= arrowY + 20;
        drawButton(ctx, guiLeft + GUI_WIDTH + 4, arrowY, 20, 20, hoverRight && !onCooldown, cooldownProgress);
        ctx.method_51433(class_310.method_1551().field_1772, ">", guiLeft + GUI_WIDTH + 10, arrowY + 6, onCooldown ? 0xFF666666 : 0xFF000000, false);

        if (onCooldown) {
            int barW = (int)(20 * cooldownProgress);
            ctx.method_25294(guiLeft - 24, arrowY + 21, guiLeft - 24 + barW, arrowY + 23, 0xFF44FF88);
            ctx.method_25294(guiLeft + GUI_WIDTH + 4, arrowY + 21, guiLeft + GUI_WIDTH + 4 + barW, arrowY + 23, 0xFF44FF88);
        }
    }

    /**
     * A brightness of 1 gives the light palette and 0 the dark one, and hover mixes 30% toward
     * light grey. Top and left edges get the highlight colour, right and bottom the shadow.
     */
    private void drawButton(class_332 ctx, int x, int y, int w, int h, boolean hover, float brightness) {
        int base = blendColor(0xFF888888, 0xFF444444, 1 - brightness);
        int top = blendColor(0xFFFFFFFF, 0xFF666666, 1 - brightness);
        int bot = blendColor(0xFF555555, 0xFF222222, 1 - brightness);
        if (hover) base = blendColor(base, 0xFFAAAAAA, 0.3f);
        ctx.method_25294(x, y, x + w, y + h, base);
        ctx.method_25294(x, y, x + w, y + 1, top);
        ctx.method_25294(x, y, x + 1, y + h, top);
        ctx.method_25294(x + w - 1, y, x + w, y + h, bot);
        ctx.method_25294(x, y + h - 1, x + w, y + h, bot);
    }

    /**
     * Linear mix per RGB channel, with f from 0 (all c1) to 1 (all c2); input alpha is dropped and
     * the result is opaque. Example: 0xFF888888 and 0xFF444444 at 0.5 give 0xFF666666.
     */
    private int blendColor(int c1, int c2, float f) {
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int r = (int)(r1 + (r2 - r1) * f);
        int g = (int)(g1 + (g2 - g1) * f);
        int b = (int)(b1 + (b2 - b1) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void checkClicks(class_437 screen, int mx, int my) {
        // Polls the raw GLFW button state once per rendered frame rather than using screen click
        // events.
        long window = GLFW.glfwGetCurrentContext();
        boolean isDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        if (isDown && !wasMouseDown) {
            wasMouseDown = true;

            int guiLeft = (screen.field_22789 - GUI_WIDTH) / 2;
            int guiTop = (screen.field_22790 - GUI_HEIGHT) / 2;

            int bx = guiLeft - 24;
            int by = guiTop + 4;
            // Back button: closes the screen and schedules the browser two ticks later; it ignores
            // the cooldown.
            if (mx >= bx && mx <= bx + 20 && my >= by && my <= by + 20) {
                class_310.method_1551().method_1507(null);
                pendingTicksUntilOpen = 2;
                return;
            }

            long now = System.currentTimeMillis();
            long cooldown = config != null ? config.getDisplay().vaultNavCooldownMs : NAV_DEBOUNCE_MS;
            // Both arrows share one cooldown, measured from the last accepted arrow click.
            if (now - lastNavMs < cooldown) return;
            int arrowY = guiTop + GUI_HEIGHT / 2 - 10;

            if (mx >= guiLeft - 24 && mx <= guiLeft - 4 && my >= arrowY && my <= arrowY + 20) {
                // The left arrow stops at vault 1, and a click there leaves the cooldown
                // untouched.
                if (lastVaultNumber > 1) {
                    lastNavMs = now;
                    pendingVaultNumber = lastVaultNumber - 1;
                    VaultCacheInterceptor.setLastNavigatedVault(pendingVaultNumber);
                    // Confirmation comes only when a screen titled with the new number opens and
                    // the screen listener updates lastVaultNumber.
                    class_310.method_1551().method_1562().method_45730("v " + pendingVaultNumber);
                    playNavSound();
                    LOGGER.info("[DalvaVel] Navigating to vault {}", pendingVaultNumber);
                }
            }
            // Unlike the left arrow, no limit is checked before sending.
            if (mx >= guiLeft + GUI_WIDTH + 4 && mx <= guiLeft + GUI_WIDTH + 24 && my >= arrowY && my <= arrowY + 20) {
                lastNavMs = now;
                pendingVaultNumber = lastVaultNumber + 1;
                VaultCacheInterceptor.setLastNavigatedVault(pendingVaultNumber);
                class_310.method_1551().method_1562().method_45730("v " + pendingVaultNumber);
                playNavSound();
                LOGGER.info("[DalvaVel] Navigating to vault {}", pendingVaultNumber);
            }
        } else if (!isDown) {
            wasMouseDown = false;
        }
    }

    private void playNavSound() {
        class_310 client = class_310.method_1551();
        // Plays only when both field_1724 and field_1687 are set, at the field_1724 position with
        // volume 0.5 and pitch 1.
        if (client.field_1724 != null && client.field_1687 != null) {
            client.field_1687.method_8486(
                client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
                class_3417.field_15015.comp_349(), class_3419.field_15250, 0.5f, 1.0f, false
            );
        }
    }
}
