/*
 * Shows a scrollable settings screen that edits a private copy (the draft) of the display config;
 * this screen writes the draft back only from its Save button. The constructor copies each setting
 * into the draft. Init creates the numeric text fields and buttons off screen. Each render frame
 * lays out the rows top to bottom, moves the fields into place, hides those outside the viewport,
 * and detects toggle clicks by polling the left mouse button. handleClick replays the same row
 * order to find which toggle lies under the cursor, so the two sequences must stay identical.
 * Typed text reaches the draft only through applyDraft, which runs before saving, before opening a
 * child screen and before each scroll rebuild.
 */
package com.dalvavel.client;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class DalvaVelConfigScreen extends class_437 {

    private final class_437 parent;
    private final ConfigManager configManager;
    /**
     * Holds the edited values. Toggles flip these fields directly; text fields write to them only
     * when applyDraft runs. Cancel discards it because nothing copies it back.
     */
    private TomlParser.DisplayConfig draft;

    /**
     * Width of the centred content column; cx, set in init, is its left edge.
     */
    private static final int CONTENT_W = 420;
    private static final int ENTRY_H = 22;
    /**
     * Header and footer heights bound the scrollable viewport, which runs from HEADER_H to screen
     * height minus FOOTER_H.
     */
    private static final int HEADER_H = 36;
    private static final int FOOTER_H = 40;

    /**
     * Pixels the content is shifted up. The scroll handler clamps it to between 0 and the content
     * overflow.
     */
    private int scrollY = 0;
    /**
     * Recomputed on every render and read by the scroll handler to cap scrollY. It stays 0 until
     * the first frame, so scrolling before then leaves scrollY at 0.
     */
    private int totalContentHeight = 0;
    /**
     * Left-button state from the previous frame, used to react to the press edge only.
     */
    private boolean wasMouseDown = false;

    private int cx;

    private class_342 boxWindowX;
    private class_342 boxWindowY;
    private class_342 boxPrestige;
    private class_342 boxVaultCount;
    private class_342 boxCooldown;
    private class_342 boxFishTax;
    private class_342 boxScale;
    private class_342 boxKeysLockPrestige;
    private class_4185 discordListButton;

    public DalvaVelConfigScreen(class_437 parent, ConfigManager cm) {
        super(class_2561.method_43470("PEN Tracker Settings"));
        this.parent = parent;
        this.configManager = cm;

        // Copies field by field, so toggles and parsed values land on the draft rather than on the
        // object getDisplay returns. A field added to DisplayConfig needs a line here, or the
        // draft keeps DisplayConfig's default for it.
        TomlParser.DisplayConfig s = cm.getDisplay();
        this.draft = new TomlParser.DisplayConfig();
        draft.overlayEnabled = s.overlayEnabled;
        draft.suppressShardBalance = s.suppressShardBalance;
        draft.suppressBalResponse = s.suppressBalResponse;
        draft.suppressKeyDelivery = s.suppressKeyDelivery;
        draft.suppressFishSell = s.suppressFishSell;
        draft.suppressKeyReceived = s.suppressKeyReceived;
        draft.suppressKeyWithdraw = s.suppressKeyWithdraw;
        draft.suppressMiningNotifications = s.suppressMiningNotifications;
        draft.suppressVaultNotifications = s.suppressVaultNotifications;
        draft.suppressVotePopups = s.suppressVotePopups;
        draft.suppressSorryMessages = s.suppressSorryMessages;
        draft.replaceFishCatchSound = s.replaceFishCatchSound;
        draft.discordFilterEnabled = s.discordFilterEnabled;
        draft.keysLockEnabled = s.keysLockEnabled;
        draft.keysLockPrestige = s.keysLockPrestige;
        draft.useScoreboard = s.useScoreboard;
        draft.scoreboardCommandFallback = s.scoreboardCommandFallback;
        draft.scoreboardBalLabel = s.scoreboardBalLabel;
        draft.scoreboardShardsLabel = s.scoreboardShardsLabel;
        draft.vaultNavCooldownMs = s.vaultNavCooldownMs;
        draft.fishTaxPercent = s.fishTaxPercent;
        draft.vaultCount = s.vaultCount;
        draft.lastVault = s.lastVault;
        draft.prestigeLevel = s.prestigeLevel;
        draft.windowX = s.windowX;
        draft.windowY = s.windowY;
        draft.overlayScale = s.overlayScale;
        draft.mode = s.mode;
    }

    @Override
    protected void method_25426() {
        wasMouseDown = true; // a press already down when the screen (re)opens is not a click here
        // Centres the column; for a screen 854 wide, cx = 427 - 210 = 217.
        cx = this.field_22789 / 2 - CONTENT_W / 2;
        // Input fields start 230 px into the column, leaving the left part for row labels.
        int bx = cx + 230;
        int fw = 80;

        // Every box starts from the draft value, so after any re-init the fields show the draft
        // rather than the stored config.
        boxWindowX = makeBox(bx, fw, String.valueOf(draft.windowX));
        boxWindowY = makeBox(bx, fw, String.valueOf(draft.windowY));
        boxPrestige = makeBox(bx, fw, String.valueOf(draft.prestigeLevel));
        // The vault count box sits further right: bx + 420 - 230 - 80 - 10 = bx + 100 = cx + 330,
        // so it ends 10 px before the column edge.
        boxVaultCount = makeBox(bx + CONTENT_W - 230 - fw - 10, fw, String.valueOf(draft.vaultCount));
        boxCooldown = makeBox(bx, fw, String.valueOf(draft.vaultNavCooldownMs));
        boxFishTax = makeBox(bx, fw, String.valueOf(draft.fishTaxPercent));
        boxScale = makeBox(bx, fw, String.valueOf(draft.overlayScale));
        boxKeysLockPrestige = makeBox(bx, fw, String.valueOf(draft.keysLockPrestige));

        method_37063(boxWindowX);
        method_37063(boxWindowY);
        method_37063(boxPrestige);
        method_37063(boxVaultCount);
        method_37063(boxCooldown);
        method_37063(boxFishTax);
        method_37063(boxScale);
        method_37063(boxKeysLockPrestige);

        // The draft is applied before switching screens because coming back runs init again, and
        // init rebuilds the boxes from the draft; without it, typed text would be lost. The button
        // does nothing if no DiscordFilter is available.
        discordListButton = class_4185.method_46430(
                class_2561.method_43470("\u00A7bManage List"),
                btn -> {
                    DiscordFilter df = DalvaVelClient.getDiscordFilter();
                    if (df != null) {
                        applyDraft();
                        this.field_22787.method_1507(
                                new DiscordIgnoreScreen(this, df));
                    }
                })
                .method_46433(cx + CONTENT_W - 110, -100).method_46437(100, 16).method_46431();
        method_37063(discordListButton);

        // applyDraft must run first so the values typed in the boxes are part of what saveSettings
        // receives; closing then returns to the parent screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("\u00A7aSave"), b -> {
            applyDraft();
            configManager.saveSettings(draft);
            method_25419();
        }).method_46433(this.field_22789 / 2 - 105, this.field_22790 - FOOTER_H + 10).method_46437(100, 20)
                .method_46431());

        // Closes without touching the config, so every toggle flip and typed value in the draft is
        // dropped.
        method_37063(class_4185.method_46430(class_2561.method_43470("\u00A7cCancel"), b -> method_25419())
                .method_46433(this.field_22789 / 2 + 5, this.field_22790 - FOOTER_H + 10).method_46437(100, 20)
                .method_46431());

        // Applies the draft before opening the drag screen, so typed values survive the re-init on
        // return. Nothing happens if no overlay exists.
        method_37063(class_4185.method_46430(class_2561.method_43470("\u00A7eMOVE OVERLAY"), b -> {
            TrackerOverlay ov = DalvaVelClient.getOverlay();
            if (ov != null) {
                applyDraft();
                this.field_22787.method_1507(new DragOverlayScreen(ov, this));
            }
        }).method_46433(this.field_22789 / 2 - 55, this.field_22790 - FOOTER_H - 16).method_46437(110, 14)
                .method_46431());
    }

    /**
     * Pulls the position and scale from the config manager into the draft and into their boxes,
     * overwriting any unsaved text in those three fields. The null checks let it run before init
     * has created the boxes.
     */
    public void refreshWindowBoxes() {
        draft.windowX = configManager.getDisplay().windowX;
        draft.windowY = configManager.getDisplay().windowY;
        if (boxWindowX != null)
            boxWindowX.method_1852(String.valueOf(draft.windowX));
        if (boxWindowY != null)
            boxWindowY.method_1852(String.valueOf(draft.windowY));
        draft.overlayScale = configManager.getDisplay().overlayScale;
        if (boxScale != null)
            boxScale.method_1852(String.valueOf(draft.overlayScale));
    }

    /**
     * Creates a box at y = -100 that editRow repositions each frame, limited to 12 characters of
     * input.
     */
    private class_342 makeBox(int x, int w, String val) {
        class_342 b = new class_342(this.field_22793, x, -100, w, 16, class_2561.method_43473());
        b.method_1852(val);
        b.method_1880(12);
        return b;
    }

    /**
     * Parses each box on its own. Any box whose text fails to parse leaves that draft field at its
     * previous value, so one bad entry never blocks the others.
     */
    private void applyDraft() {
        try {
            draft.windowX = Integer.parseInt(boxWindowX.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.windowY = Integer.parseInt(boxWindowY.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.prestigeLevel = Integer.parseInt(boxPrestige.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.vaultCount = Integer.parseInt(boxVaultCount.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.vaultNavCooldownMs = Integer.parseInt(boxCooldown.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.fishTaxPercent = Double.parseDouble(boxFishTax.method_1882().trim());
        } catch (Exception ignored) {
        }
        try {
            draft.overlayScale = Float.parseFloat(boxScale.method_1882().trim());
            // Clamps the scale to the range 0.25 to 2.5; typing 3 stores 2.5. A parse failure
            // skips the clamp and keeps the old value.
            draft.overlayScale = Math.max(0.25f, Math.min(2.5f, draft.overlayScale));
        } catch (Exception ignored) {
        }
        try {
            // Clamps to the range 1 to 50; typing 0 stores 1 and typing 99 stores 50.
            draft.keysLockPrestige = Math.max(1,
                    Math.min(50, Integer.parseInt(boxKeysLockPrestige.method_1882().trim())));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float pt) {
        // Toggles are hit-tested on the rising edge of the left mouse button
        long window = GLFW.glfwGetCurrentContext();
        // The button state is read straight from GLFW for the current window, not from mouse
        // events.
        boolean isDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Fires once per press: handleClick runs only on the frame where the button goes from up
        // to down, not while it is held.
        if (isDown && !wasMouseDown)
            handleClick(mouseX, mouseY);
        wasMouseDown = isDown;

        // The rows scroll inside this band; rows partly inside it are still drawn.
        int vTop = HEADER_H, vBot = this.field_22790 - FOOTER_H;

        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF1A1A1A);
        g.method_25294(0, 0, this.field_22789, HEADER_H, 0xFF222222);
        g.method_25300(this.field_22793, "\u00A7ePEN Tracker \u00A77\u2014 Settings", this.field_22789 / 2, 12,
                0xFFFFFFFF);
        g.method_25294(0, vBot, this.field_22789, this.field_22790, 0xFF222222);

        // Converts content position to screen position: the first row sits 6 px below the header,
        // shifted up by scrollY.
        int y = vTop - scrollY + 6;
        totalContentHeight = 0;

        y = section(g, y, "\u00A76Display", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Overlay Enabled", "Show the PEN Tracker HUD", draft.overlayEnabled,
                "overlayEnabled", vTop, vBot);
        y = editRow(g, y, "Overlay X Position", boxWindowX, vTop, vBot);
        y = editRow(g, y, "Overlay Y Position", boxWindowY, vTop, vBot);
        y = editRow(g, y, "Overlay Scale (0.25-2.5)", boxScale, vTop, vBot);
        y = editRow(g, y, "Prestige Level (0-50)", boxPrestige, vTop, vBot);

        y = section(g, y, "\u00A7dData Source", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Read Scoreboard",
                "Take bal/shards from the sidebar (no commands)", draft.useScoreboard,
                "useScoreboard", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Command Fallback",
                "Poll /bal and /shards if the sidebar is missing", draft.scoreboardCommandFallback,
                "scoreboardCommandFallback", vTop, vBot);

        y = section(g, y, "\u00A7cMessage Suppression", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Shard Balance", "Hide /shards balance responses",
                draft.suppressShardBalance, "suppressShardBalance", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress /bal Response", "Hide /bal responses",
                draft.suppressBalResponse, "suppressBalResponse", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Key Delivery",
                "Hide 'Delivering Nx Key' messages", draft.suppressKeyDelivery, "suppressKeyDelivery", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Key Withdraw",
                "Hide 'Withdrew Nx Key' messages", draft.suppressKeyWithdraw, "suppressKeyWithdraw", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Key Received",
                "Hide 'Crates / Mining key' messages", draft.suppressKeyReceived, "suppressKeyReceived", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Fish Sell", "Hide fish merchant sell messages",
                draft.suppressFishSell, "suppressFishSell", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Mining Notices", "Hide 'Mining > ...' notifications",
                draft.suppressMiningNotifications, "suppressMiningNotifications", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Vault Notices",
                "Hide 'Vault #X opened/closed' messages", draft.suppressVaultNotifications,
                "suppressVaultNotifications", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Vote Popups", "Hide vote notification messages",
                draft.suppressVotePopups, "suppressVotePopups", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Suppress Sorry Msgs",
                "Hide 'Sorry, you can't do X here' messages", draft.suppressSorryMessages, "suppressSorryMessages",
                vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Replace Fish Sound",
                "Play custom sound on fish catch, remove vanilla", draft.replaceFishCatchSound,
                "replaceFishCatchSound", vTop, vBot);

        y = section(g, y, "\u00A79Discord", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Hide Ignored Users",
                "Hide Discord messages from ignored users", draft.discordFilterEnabled, "discordFilterEnabled", vTop,
                vBot);
        y = buttonRow(g, y, "Discord Ignore List", discordListButton, vTop, vBot);

        y = section(g, y, "\u00A7aVault", vTop, vBot);
        y = editRow(g, y, "Vault Count", boxVaultCount, vTop, vBot);
        y = editRow(g, y, "Nav Cooldown (ms)", boxCooldown, vTop, vBot);

        y = section(g, y, "\u00A7eKeys Lock", vTop, vBot);
        y = toggle(g, y, mouseX, mouseY, "Enable Keys Lock",
                "Block /keys below a certain prestige", draft.keysLockEnabled, "keysLockEnabled", vTop, vBot);
        y = editRow(g, y, "Unlock at Prestige (1-50)", boxKeysLockPrestige, vTop, vBot);

        y = section(g, y, "\u00A73Fishing", vTop, vBot);
        y = editRow(g, y, "Fish Tax %", boxFishTax, vTop, vBot);

        y = section(g, y, "\u00A7bKeybinds", vTop, vBot);
        y = keybindRow(g, y, "Toggle Overlay", DalvaVelClient.getToggleKey(), vTop, vBot);
        y = keybindRow(g, y, "Reload Config", DalvaVelClient.getReloadKey(), vTop, vBot);
        y = keybindRow(g, y, "Vault Browser", DalvaVelClient.getVaultBrowserKey(), vTop, vBot);
        y = keybindRow(g, y, "Mine Top", DalvaVelClient.getMinetopKey(), vTop, vBot);
        y = keybindRow(g, y, "AH Sell", DalvaVelClient.getAhSellKey(), vTop, vBot);
        y = keybindRow(g, y, "Deposit (/d)", DalvaVelClient.getDKey(), vTop, vBot);
        y = keybindRow(g, y, "Condense", DalvaVelClient.getCondenseKey(), vTop, vBot);
        y = keybindRow(g, y, "Arm GUI", DalvaVelClient.getArmKey(), vTop, vBot);
        y = keybindRow(g, y, "Prestige", DalvaVelClient.getPrestigeKey(), vTop, vBot);
        y = keybindRow(g, y, "Bake", DalvaVelClient.getBakeKey(), vTop, vBot);

        // Measures the content height from the final y. Eight sections of 24 px plus 35 rows of 22
        // px give 962 px; adding the top and bottom 6 px gives 974.
        totalContentHeight = y + scrollY - vTop + 6;

        int vh = vBot - vTop;
        if (totalContentHeight > vh) {
            // The scrollbar thumb is sized by the share of content that is visible. For a screen
            // 300 tall, vh is 224 and the thumb is max(20, 224 * 224 / 974) = 51. At the maximum
            // scroll of 750, trackY = 36 + 750 * 173 / 750 = 209, so the thumb ends at 260, which
            // is vBot.
            int trackH = Math.max(20, (vh * vh) / totalContentHeight);
            int trackY = vTop
                    + (scrollY * (vh - trackH)) / Math.max(1, totalContentHeight - vh);
            g.method_25294(this.field_22789 - 5, vTop, this.field_22789 - 2, vBot, 0xFF333333);
            g.method_25294(this.field_22789 - 5, trackY, this.field_22789 - 2, trackY + trackH, 0xFF888888);
        }

        // The widgets are drawn after the custom background and rows so the boxes and buttons
        // appear on top.
        super.method_25394(g, mouseX, mouseY, pt);
    }

    /**
     * Advances 24 px (ENTRY_H + 2), which must equal skipSection for click hit-testing to line up.
     */
    private int section(class_332 g, int y, String title, int vTop, int vBot) {
        totalContentHeight += 24;
        // Draws only if some part of the row overlaps the viewport; the height still counts either
        // way.
        if (y + ENTRY_H > vTop && y < vBot) {
            g.method_25294(cx, y + 2, cx + CONTENT_W, y + ENTRY_H, 0xFF2A2A2A);
            g.method_51433(this.field_22793, title, cx + 6, y + 7, 0xFFCCCCCC, false);
        }
        return y + ENTRY_H + 2;
    }

    private int toggle(class_332 g, int y, int mx, int my,
            String label, String desc, boolean value, String field,
            int vTop, int vBot) {
        totalContentHeight += ENTRY_H;
        if (y + ENTRY_H > vTop && y < vBot) {
            // The hover highlight covers the whole row, but checkToggle only responds to clicks on
            // the switch itself.
            boolean hover = mx >= cx && mx <= cx + CONTENT_W && my >= y && my <= y + ENTRY_H;
            if (hover)
                g.method_25294(cx, y, cx + CONTENT_W, y + ENTRY_H, 0xFF252525);
            g.method_51433(this.field_22793, label, cx + 8, y + 7, 0xFFEEEEEE, false);

            int togW = 44, togH = ENTRY_H - 6;
            int tx = cx + CONTENT_W - togW - 6, ty = y + 3;
            // Fills the switch green or red, then draws a light top and left edge and a dark right
            // and bottom edge.
            g.method_25294(tx, ty, tx + togW, ty + togH, value ? 0xFF1A4020 : 0xFF401A1A);
            g.method_25294(tx, ty, tx + togW, ty + 1, value ? 0xFF44FF88 : 0xFFFF4444);
            g.method_25294(tx, ty, tx + 1, ty + togH, value ? 0xFF44FF88 : 0xFFFF4444);
            g.method_25294(tx + togW - 1, ty, tx + togW, ty + togH, value ? 0xFF227744 : 0xFF772222);
            g.method_25294(tx, ty + togH - 1, tx + togW, ty + togH, value ? 0xFF227744 : 0xFF772222);
            g.method_25300(this.field_22793, value ? "\u00A7aON" : "\u00A7cOFF", tx + togW / 2,
                    y + 7, 0xFFFFFFFF);
        }
        return y + ENTRY_H;
    }

    private int editRow(class_332 g, int y, String label, class_342 box,
            int vTop, int vBot) {
        totalContentHeight += ENTRY_H;
        // Moves the box to this frame's row position, so it follows scrolling without a rebuild.
        box.method_46419(y + 3);
        // Hides the box when its row is outside the viewport, so it is not drawn over the header
        // or footer.
        box.field_22764 = (y + ENTRY_H > vTop && y < vBot);
        if (box.field_22764)
            g.method_51433(this.field_22793, label, cx + 8, y + 7, 0xFFEEEEEE, false);
        return y + ENTRY_H;
    }

    private int buttonRow(class_332 g, int y, String label, class_4185 btn,
            int vTop, int vBot) {
        totalContentHeight += ENTRY_H;
        // A missing button still reserves its row so the rows below keep the same positions as in
        // handleClick.
        if (btn == null)
            return y + ENTRY_H;
        btn.method_46419(y + 3);
        // Sets inactive as well as hidden, so an off-screen button cannot be pressed.
        btn.field_22764 = btn.field_22763 = (y + ENTRY_H > vTop && y < vBot);
        if (btn.field_22764)
            g.method_51433(this.field_22793, label, cx + 8, y + 7, 0xFFEEEEEE, false);
        return y + ENTRY_H;
    }

    private int keybindRow(class_332 g, int y, String label, class_304 key,
            int vTop, int vBot) {
        totalContentHeight += ENTRY_H;

        if (y + ENTRY_H > vTop && y < vBot) {
            g.method_51433(this.field_22793, label, cx + 8, y + 7, 0xFFEEEEEE, false);
            // Shows the bound key's display name, or "None" when no key binding is passed in.
            String keyName = key != null ? key.method_16007().getString() : "None";
            int kx = cx + CONTENT_W - 100;
            g.method_25294(kx, y + 3, kx + 94, y + ENTRY_H - 3, 0xFF333333);
            g.method_25300(this.field_22793, "\u00A77" + keyName, kx + 47, y + 7, 0xFFFFFFFF);
            // Places the grey hint 6 px after the label, using the label's rendered width.
            g.method_51433(this.field_22793, "\u00A78(set in Controls)",
                    cx + 8 + this.field_22793.method_1727(label) + 6,
                    y + 7, 0xFF555555, false);
        }
        return y + ENTRY_H;
    }

    // Walks the same row layout as the render pass to find which toggle was clicked
    private void handleClick(int mx, int my) {
        // Clicks in the header or footer are ignored, so a toggle scrolled under them cannot be
        // flipped.
        int vTop = HEADER_H, vBot = this.field_22790 - FOOTER_H;
        if (my < vTop || my > vBot)
            return;
        // Must use the same starting y as render, or every hit box shifts.
        int y = vTop - scrollY + 6;
        y = skipSection(y);
        y = checkToggle(y, mx, my, "overlayEnabled");
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipSection(y);
        y = checkToggle(y, mx, my, "useScoreboard");
        y = checkToggle(y, mx, my, "scoreboardCommandFallback");
        y = skipSection(y);
        y = checkToggle(y, mx, my, "suppressShardBalance");
        y = checkToggle(y, mx, my, "suppressBalResponse");
        y = checkToggle(y, mx, my, "suppressKeyDelivery");
        y = checkToggle(y, mx, my, "suppressKeyWithdraw");
        y = checkToggle(y, mx, my, "suppressKeyReceived");
        y = checkToggle(y, mx, my, "suppressFishSell");
        y = checkToggle(y, mx, my, "suppressMiningNotifications");
        y = checkToggle(y, mx, my, "suppressVaultNotifications");
        y = checkToggle(y, mx, my, "suppressVotePopups");
        y = checkToggle(y, mx, my, "suppressSorryMessages");
        y = checkToggle(y, mx, my, "replaceFishCatchSound");
        y = skipSection(y);
        y = checkToggle(y, mx, my, "discordFilterEnabled");
        // The Discord list button row has the same height as an edit row, so skipEdit steps over
        // it.
        y = skipEdit(y);
        y = skipSection(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipSection(y);
        y = checkToggle(y, mx, my, "keysLockEnabled");
        y = skipEdit(y);
        y = skipSection(y);
        y = skipEdit(y);
        // Steps over the Keybinds section and its ten rows. No toggles follow, so these calls do
        // not change which toggle is hit.
        y = skipSection(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
        y = skipEdit(y);
    }

    private int skipSection(int y) {
        return y + ENTRY_H + 2;
    }

    private int skipEdit(int y) {
        return y + ENTRY_H;
    }

    /**
     * Rebuilds the switch rectangle exactly as toggle draws it. With cx = 217, it spans x 587 to
     * 631 and y + 3 to y + 19, edges included.
     */
    private int checkToggle(int y, int mx, int my, String field) {
        int togW = 44;
        int tx = cx + CONTENT_W - togW - 6, ty = y + 3;
        int togH = ENTRY_H - 6;
        if (mx >= tx && mx <= tx + togW && my >= ty && my <= ty + togH) {
            // The field name must match one of these cases; any other string makes a hit do
            // nothing.
            switch (field) {
                case "overlayEnabled":
                    draft.overlayEnabled = !draft.overlayEnabled;
                    break;
                case "useScoreboard":
                    draft.useScoreboard = !draft.useScoreboard;
                    break;
                case "scoreboardCommandFallback":
                    draft.scoreboardCommandFallback = !draft.scoreboardCommandFallback;
                    break;
                case "suppressShardBalance":
                    draft.suppressShardBalance = !draft.suppressShardBalance;
                    break;
                case "suppressBalResponse":
                    draft.suppressBalResponse = !draft.suppressBalResponse;
                    break;
                case "suppressKeyDelivery":
                    draft.suppressKeyDelivery = !draft.suppressKeyDelivery;
                    break;
                case "suppressKeyWithdraw":
                    draft.suppressKeyWithdraw = !draft.suppressKeyWithdraw;
                    break;
                case "suppressKeyReceived":
                    draft.suppressKeyReceived = !draft.suppressKeyReceived;
                    break;
                case "suppressFishSell":
                    draft.suppressFishSell = !draft.suppressFishSell;
                    break;
                case "suppressMiningNotifications":
                    draft.suppressMiningNotifications = !draft.suppressMiningNotifications;
                    break;
                case "suppressVaultNotifications":
                    draft.suppressVaultNotifications = !draft.suppressVaultNotifications;
                    break;
                case "suppressVotePopups":
                    draft.suppressVotePopups = !draft.suppressVotePopups;
                    break;
                case "suppressSorryMessages":
                    draft.suppressSorryMessages = !draft.suppressSorryMessages;
                    break;
                case "replaceFishCatchSound":
                    draft.replaceFishCatchSound = !draft.replaceFishCatchSound;
                    break;
                case "discordFilterEnabled":
                    draft.discordFilterEnabled = !draft.discordFilterEnabled;
                    break;
                case "keysLockEnabled":
                    draft.keysLockEnabled = !draft.keysLockEnabled;
                    break;
            }
        }
        // Always advances one row, whether or not the toggle was hit, to keep in step with render.
        return y + ENTRY_H;
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // Uses the same viewport height as render.
        int vh = this.field_22790 - HEADER_H - FOOTER_H;
        // One notch of dy = -1 scrolls down 12 px. The result is kept between 0 and
        // totalContentHeight - vh, e.g. 750 for 974 px of content in a 224 px viewport.
        scrollY = Math.max(0, Math.min(scrollY - (int) (dy * 12), Math.max(0, totalContentHeight - vh)));
        // The rebuild that follows recreates the boxes from the draft, so typed text is first
        // parsed into it. Text that cannot be parsed reverts to the last valid value.
        applyDraft();
        // Clears and reruns init, which also sets wasMouseDown so a held button does not count as
        // a click.
        this.method_41843();
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen. Both Save and Cancel end here; only Save has written the
        // config first.
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Tells the game not to pause while this screen is open.
        return false;
    }
}
