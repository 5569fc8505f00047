/*
 * Draws a movable, scalable tracker panel whose layout and palette depend on the configured
 * display mode string. Each render call reads the display config and refreshes cached scanner
 * results at most every 500 ms, only for the modes that need them. It then works out the panel
 * height from the mode and the number of warnings. Header, warnings, a top bar and a mode body are
 * all drawn under one pushed scale matrix. Window position and scale live in the config's display
 * object; the drag and scale methods change it on every mouse move and save it only in the
 * matching stop call, so start, update and stop must be called in that order.
 */
package com.dalvavel.client;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

public class TrackerOverlay {

  /* ── Visibility & drag state ────────────────────────────────────────── */
  private boolean visible = true;
  /**
   * True between startDrag and stopDrag; updateDrag ignores moves while this is false.
   */
  private boolean dragging = false;
  /**
   * Cursor position minus window corner when the drag began, kept fixed so the grabbed point stays
   * under the cursor. Example: window at (100, 50) and press at (130, 60) give offsets 30 and 10.
   */
  private int dragOffsetX = 0;
  private int dragOffsetY = 0;

  /* ── Scale-drag state ────────────────────────────────────────────────── */
  private boolean scaling = false;
  /**
   * Mouse position when scaling began; updateScale measures from here, not from the previous move,
   * so scale follows the total drag distance.
   */
  private int scaleAnchorX = 0;
  private int scaleAnchorY = 0;
  /**
   * Clamped scale when scaling began; each update recomputes from this base, so repeated moves
   * don't build up drift.
   */
  private float scaleAtStart = 1.0f;

  /* ── Cached scan results ─────────────────────────────────────────────── */
  private List<InventoryScanner.InventoryRow> cachedRows = List.of();
  /**
   * Starts as an empty result so render can read its warning flags and counts before the first
   * cookie scan.
   */
  private CookieScanner.CookieScanResult cachedCookies = new CookieScanner.CookieScanResult();
  private FishingTracker.FishScanResult cachedFish = new FishingTracker.FishScanResult();
  /**
   * Zero makes the first render, and any render after forceReload or forceRescan, scan at once
   * because now minus zero exceeds the interval.
   */
  private long lastScanTime = 0L;
  /**
   * Minimum gap between scans; when frames come faster than this, most renders reuse the cached
   * results.
   */
  private static final long SCAN_INTERVAL_MS = 500L;

  /* ── Dependencies ────────────────────────────────────────────────────── */
  private final ConfigManager configManager;
  /**
   * Only the mining, cookie and fishing modes use cached scanner results; prestige, shards and
   * money read their trackers live on every frame.
   */
  private final InventoryScanner scanner;
  private final PrestigeTracker prestigeTracker;
  private final ShardTracker shardTracker;
  private final MoneyTracker moneyTracker;
  private final BalancePoller balancePoller;
  private final FishingTracker fishingTracker;
  private final CookieScanner cookieScanner;
  private final VaultCache vaultCache;

  /* ── Sizing constants ────────────────────────────────────────────────── */
  private static final int PADDING = 6;
  /**
   * The height formulas in render and the row renderers both depend on these values, so a change
   * to one must be checked against both.
   */
  private static final int ROW_HEIGHT = 11;
  private static final int HEADER_HEIGHT = 20;
  private static final int TOP_BAR_HEIGHT = 18;
  private static final int WARN_BAR_HEIGHT = 12;
  private static final int TOTALS_HEIGHT = 22;

  /**
   * Column x offsets, added to x + PADDING; COL_QTY also places the value column in the cookie and
   * fish bodies, and COL_MONEY places the totals values.
   */
  private static final int COL_ITEM = 0;
  private static final int COL_QTY = 90;
  private static final int COL_MONEY = 120;
  private static final int COL_SHARDS = 185;

  /**
   * Unscaled width; the pose scale stretches it on screen, and getWindowWidth reports the scaled
   * size.
   */
  private static final int WINDOW_WIDTH = 250;

  /**
   * Prestige palette, also used for any mode string the switch in render doesn't name.
   */
  private static final int P_BORDER         = 0xFF607080; // slate grey
  private static final int P_HEADER_BG      = 0xFF1A1A2A; // near-black
  private static final int P_TOP_BAR_BG     = 0xFF151525; // dark navy
  private static final int P_LABEL          = 0xFFAABBCC; // light slate
  private static final int P_ACCENT         = 0xFFAA88FF; // lavender
  private static final int P_DIM            = 0xFF667788; // muted slate

  /**
   * Palettes for shards, money, mining, fishing and cookies follow; render's switch picks one set
   * of six per frame.
   */
  private static final int S_BORDER         = 0xFF2255AA; // dark blue
  private static final int S_HEADER_BG      = 0xFF0D1A33; // near-black
  private static final int S_TOP_BAR_BG     = 0xFF0A1520; // dark navy
  private static final int S_LABEL          = 0xFF88CCFF; // light blue
  private static final int S_ACCENT         = 0xFF44FFFF; // cyan
  private static final int S_DIM            = 0xFF446688; // muted blue-grey

  private static final int M_BORDER         = 0xFF228844; // dark green
  private static final int M_HEADER_BG      = 0xFF0D2A15; // near-black
  private static final int M_TOP_BAR_BG     = 0xFF0A1A0D; // dark forest
  private static final int M_LABEL          = 0xFF88FFAA; // light green
  private static final int M_ACCENT         = 0xFF44FF88; // green
  private static final int M_DIM            = 0xFF336644; // muted green-grey

  private static final int MN_BORDER        = 0xFF666666; // dark grey
  private static final int MN_HEADER_BG     = 0xFF1A1A1A; // near-black
  private static final int MN_TOP_BAR_BG    = 0xFF141414; // near-black
  private static final int MN_LABEL         = 0xFFAAAAAA; // muted grey
  private static final int MN_ACCENT        = 0xFFCCCCCC; // light grey
  private static final int MN_DIM           = 0xFF555555; // muted grey

  private static final int F_BORDER         = 0xFF226688; // dark teal-blue
  private static final int F_HEADER_BG      = 0xFF0D2233; // near-black
  private static final int F_TOP_BAR_BG     = 0xFF0A1A22; // dark teal
  private static final int F_LABEL          = 0xFF88DDCC; // aqua
  private static final int F_ACCENT         = 0xFF44EEDD; // turquoise
  private static final int F_DIM            = 0xFF335566; // muted blue-grey

  private static final int C_BORDER         = 0xFF886633; // brown
  private static final int C_HEADER_BG      = 0xFF2A1A0D; // near-black
  private static final int C_TOP_BAR_BG     = 0xFF1A110A; // dark brown
  private static final int C_LABEL          = 0xFFDDAA66; // tan
  private static final int C_ACCENT         = 0xFFFFCC88; // light orange
  private static final int C_DIM            = 0xFF664422; // muted brown

  /**
   * Colors shared by every mode, independent of the palette switch.
   */
  private static final int COLOR_BG         = 0xCC0D0D0D;
  private static final int COLOR_ROW_ALT    = 0x22FFFFFF;
  private static final int COLOR_TEXT       = 0xFFEEEEEE;
  private static final int COLOR_MONEY_VAL  = 0xFFFFD700;
  private static final int COLOR_SHARDS_VAL = 0xFF88CCFF;
  private static final int COLOR_TOTAL_MONEY= 0xFFFFAA00;
  private static final int COLOR_TOTAL_SHARDS=0xFF44AAFF;
  private static final int COLOR_DIM        = 0xFF888888;
  private static final int COLOR_RELOAD     = 0xFF44FF88;
  private static final int COLOR_TOTALS_BG  = 0xFF2E1A1A;
  private static final int COLOR_WARN_BG    = 0xFF3A0000;
  private static final int COLOR_WARN_TEXT  = 0xFFFF4444;

  /* ── Constructor ─────────────────────────────────────────────────────── */

  public TrackerOverlay(ConfigManager configManager, InventoryScanner scanner,
                        PrestigeTracker prestigeTracker, ShardTracker shardTracker,
                        MoneyTracker moneyTracker, BalancePoller balancePoller,
                        FishingTracker fishingTracker, CookieScanner cookieScanner,
                        VaultCache vaultCache) {
    this.configManager = configManager;
    this.scanner = scanner;
    this.prestigeTracker = prestigeTracker;
    this.shardTracker = shardTracker;
    this.moneyTracker = moneyTracker;
    this.balancePoller = balancePoller;
    this.fishingTracker = fishingTracker;
    this.cookieScanner = cookieScanner;
    this.vaultCache = vaultCache;
  }

  /* ── Visibility ──────────────────────────────────────────────────────── */

  public void toggleVisible()    { visible = !visible; }
  public boolean isVisible()     { return visible; }

  /**
   * Reloads config and clears the scan timestamp so the next render scans with the new settings.
   */
  public void forceReload()      { configManager.reload(); lastScanTime = 0L; }
  /**
   * Forces a scan on the next render without touching the config.
   */
  public void forceRescan()      { lastScanTime = 0L; }

  /* ── Render ──────────────────────────────────────────────────────────── */

  public void render(class_332 ctx, float tickDelta) {
    // All three early returns happen before the pose matrix is pushed, so none leaves the stack
    // unbalanced.
    if (!visible) return;

    class_310 client = class_310.method_1551();
    // The UUID lookup below dereferences client.field_1724, so nothing is drawn while it is null.
    if (client.field_1724 == null) return;

    TomlParser.DisplayConfig display = configManager.getDisplay();
    if (!display.overlayEnabled) return;

    // A null mode behaves as prestige; any other unrecognised string gets the prestige palette,
    // the short fallback height and an empty top bar.
    String mode = display.mode != null ? display.mode : "prestige";
    int prestigeLevel = prestigeTracker.getPrestige();
    String playerUuid = client.field_1724.method_7334().id().toString();
    class_327 tr = client.field_1772;
    // One timestamp drives both the scan throttle and the config-age label, so they agree within a
    // frame.
    long now = System.currentTimeMillis();

    // Scan only when stale (throttled to SCAN_INTERVAL_MS)
    if (now - lastScanTime > SCAN_INTERVAL_MS) {
      // Only the active mode's cache is refreshed; caches for other modes keep their last values
      // until that mode is active again.
      if ("mining".equals(mode))   cachedRows = scanner.scan(prestigeLevel);
      if ("cookies".equals(mode))  cachedCookies = cookieScanner.scan(prestigeLevel, playerUuid);
      if ("fishing".equals(mode)) {
        // The vault pass is handed the inventory result just built, so the counts drawn later come
        // from one object.
        cachedFish = fishingTracker.scanInventory(prestigeLevel, playerUuid);
        fishingTracker.scanVaults(vaultCache, cachedFish, prestigeLevel, playerUuid);
      }

      // Set after scanning, so the next scan waits a full interval measured from this frame.
      lastScanTime = now;
    }

    // Resolve mode colors
    int border, headerBg, topBarBg, labelCol, accentCol, dimCol;
    switch (mode) {
      case "cookies":
        border    = C_BORDER;   headerBg  = C_HEADER_BG; topBarBg  = C_TOP_BAR_BG;
        labelCol  = C_LABEL;    accentCol = C_ACCENT;     dimCol    = C_DIM;
        break;
      case "fishing":
        border    = F_BORDER;   headerBg  = F_HEADER_BG; topBarBg  = F_TOP_BAR_BG;
        labelCol  = F_LABEL;    accentCol = F_ACCENT;     dimCol    = F_DIM;
        break;
      case "mining":
        border    = MN_BORDER;  headerBg  = MN_HEADER_BG; topBarBg  = MN_TOP_BAR_BG;
        labelCol  = MN_LABEL;   accentCol = MN_ACCENT;     dimCol    = MN_DIM;
        break;
      case "shards":
        border    = S_BORDER;   headerBg  = S_HEADER_BG; topBarBg  = S_TOP_BAR_BG;
        labelCol  = S_LABEL;    accentCol = S_ACCENT;     dimCol    = S_DIM;
        break;
      case "money":
        border    = M_BORDER;   headerBg  = M_HEADER_BG; topBarBg  = M_TOP_BAR_BG;
        labelCol  = M_LABEL;    accentCol = M_ACCENT;     dimCol    = M_DIM;
        break;
      default: // prestige
        border    = P_BORDER;   headerBg  = P_HEADER_BG; topBarBg  = P_TOP_BAR_BG;
        labelCol  = P_LABEL;    accentCol = P_ACCENT;     dimCol    = P_DIM;
        break;
    }

    // Warning bars
    List<String> warnings = new ArrayList<>();
    if ("cookies".equals(mode)) {
      if (cachedCookies.hasWrongOwner)    warnings.add("⚠ Not your ingredients/cookies!");
      if (cachedCookies.hasWrongPrestige) warnings.add("⚠ Wrong prestige ingredients!");
      if (cachedCookies.hasSpoiled)       warnings.add("⚠ Spoiled ingredients detected!");
    }
    if ("fishing".equals(mode)) {
      if (cachedFish.hasWrongOwner)    warnings.add("⚠ Fish owned by another player!");
      if (cachedFish.hasWrongPrestige) warnings.add("⚠ Unsellable fish (wrong prestige)!");
    }

    // Window geometry
    int x = display.windowX;
    int y = display.windowY;
    int w = WINDOW_WIDTH;

    // Scale transform — all drawing below is scaled around (x, y)
    float scale = Math.max(0.25f, Math.min(2.5f, display.overlayScale));
    Matrix3x2fStack pose = ctx.method_51448();
    pose.pushMatrix();
    // Scaling about (x, y) keeps the top-left corner at the configured screen position, which is
    // why the drag code can use windowX and windowY without dividing by scale.
    pose.translate(x, y);
    pose.scale(scale);
    pose.translate(-x, -y);

    // Calculate height based on mode
    int contentHeight;
    if ("mining".equals(mode)) {
      contentHeight = HEADER_HEIGHT + TOP_BAR_HEIGHT
          + ROW_HEIGHT + 2                                     // column headers
          + Math.max(1, cachedRows.size()) * ROW_HEIGHT        // data rows (or the empty-state line)
          + TOTALS_HEIGHT                                      // totals
          + PADDING;
    } else if ("cookies".equals(mode)) {
      contentHeight = HEADER_HEIGHT + TOP_BAR_HEIGHT + 4 * ROW_HEIGHT + 2 + TOTALS_HEIGHT + 4;
    } else if ("fishing".equals(mode)) {
      contentHeight = HEADER_HEIGHT + TOP_BAR_HEIGHT + 5 * ROW_HEIGHT + 2 + TOTALS_HEIGHT + PADDING;
    } else {
      contentHeight = HEADER_HEIGHT + TOP_BAR_HEIGHT + PADDING;
    }

    // Each warning adds 12; for example, cookies with two warnings is 110 + 24 = 134.
    int h = contentHeight + warnings.size() * WARN_BAR_HEIGHT;

    // Background + border
    ctx.method_25294(x, y, x + w, y + h, COLOR_BG);
    ctx.method_25294(x, y,         x + w, y + 1,     border);
    ctx.method_25294(x, y + h - 1, x + w, y + h,     border);
    ctx.method_25294(x, y,         x + 1, y + h,     border);
    ctx.method_25294(x + w - 1, y, x + w, y + h,     border);

    // Header
    ctx.method_25294(x + 1, y + 1, x + w - 1, y + HEADER_HEIGHT, headerBg);
    ctx.method_51433(tr, "§a⛏ PEN Tracker", x + PADDING, y + PADDING, labelCol, false);

    // Age of the last config load: 45 seconds gives "cfg: 45s ago", and 150 seconds gives "cfg: 2m
    // ago" through integer division.
    long secSince = (now - configManager.getLastReloadTime()) / 1000;
    String reloadLabel = "cfg: " + (secSince < 60 ? secSince + "s ago" : (secSince / 60) + "m ago");
    // Subtracting the text width from the right inner edge makes the label end PADDING in from the
    // border; the other right-side texts use the same pattern.
    ctx.method_51433(tr, reloadLabel, x + w - PADDING - tr.method_1727(reloadLabel), y + PADDING, COLOR_RELOAD, false);

    // Warnings
    int curY = y + HEADER_HEIGHT;
    for (String warn : warnings) {
      ctx.method_25294(x + 1, curY, x + w - 1, curY + WARN_BAR_HEIGHT, COLOR_WARN_BG);
      ctx.method_51433(tr, warn, x + PADDING, curY + 2, COLOR_WARN_TEXT, false);
      curY += WARN_BAR_HEIGHT;
    }

    // Top bar (per-mode content)
    ctx.method_25294(x + 1, curY, x + w - 1, curY + TOP_BAR_HEIGHT, topBarBg);
    // Top-bar text sits at curY + 5; only the six named modes draw anything here.
    if ("prestige".equals(mode)) {
      TomlParser.PrestigeConfig pc = configManager.getPrestige(prestigeLevel);
      // The next level's config supplies the requirement; the middle text is skipped when both of
      // its requirements are zero or less.
      TomlParser.PrestigeConfig nextPc = configManager.getPrestige(prestigeLevel + 1);
      String left  = "P" + prestigeLevel + "  ";
      // Example: 12.5 and 1.25 give "+12.5% x1.25sh". String.format uses the default locale, so
      // the decimal separator follows it.
      String right = String.format("+%.1f%% x%.2fsh", pc.moneyBonusPercent, pc.shardMultiplier);
      ctx.method_51433(tr, right, x + w - PADDING - tr.method_1727(right), curY + 5, dimCol, false);
      ctx.method_51433(tr, left, x + PADDING, curY + 5, accentCol, false);
      // Draw next-prestige requirement in the middle if there is one
      if (nextPc.moneyRequirement > 0 || nextPc.shardRequirement > 0) {
        double moneyBal  = balancePoller.getCurrentBalance();
        double shardBal  = shardTracker.getCurrentBalance();
        String mid = "Need: ";
        if (nextPc.moneyRequirement > 0) {
          // Remaining amount, floored at zero; a negative balance shows the full requirement
          // instead. Needing 1,000,000 with 250,000 held shows "$750.0K".
          if (moneyBal >= 0) mid += formatMoney(Math.max(0, nextPc.moneyRequirement - moneyBal));
          else               mid += formatMoney(nextPc.moneyRequirement);
        }
        // The separator is added only when both parts are present, e.g. "Need: $750.0K & 150.0sh".
        if (nextPc.moneyRequirement > 0 && nextPc.shardRequirement > 0) mid += " & ";
        if (nextPc.shardRequirement > 0) {
          if (shardBal >= 0) mid += formatShards(Math.max(0, nextPc.shardRequirement - shardBal)) + "sh";
          else               mid += formatShards(nextPc.shardRequirement) + "sh";
        }
        // Clip if going to collide with the right-side text
        int midX = x + PADDING + tr.method_1727(left);
        int rightEdge = x + w - PADDING - tr.method_1727(right) - 4;
        if (midX + tr.method_1727(mid) > rightEdge) {
          // Drops one character at a time until the text plus ellipsis fits. The length check
          // stops the loop at one character, so a very narrow gap still leaves one character and
          // the ellipsis.
          while (tr.method_1727(mid + "…") > rightEdge - midX && mid.length() > 1)
            mid = mid.substring(0, mid.length() - 1);
          mid += "…";
        }
        ctx.method_51433(tr, mid, midX, curY + 5, labelCol, false);
      }
    } else if ("shards".equals(mode)) {
      // Both values come straight from the tracker each frame, not from the throttled cache.
      double sph = shardTracker.getShardsPerHour();
      double earnedHour = shardTracker.getShardsEarnedHour();
      String rateLabel = "Shards/hr: ";
      ctx.method_51433(tr, rateLabel, x + PADDING, curY + 5, labelCol, false);
      ctx.method_51433(tr, formatShards(sph), x + PADDING + tr.method_1727(rateLabel), curY + 5, accentCol, false);
      String earnedHourStr = formatShards(earnedHour) + " earned/hr";
      ctx.method_51433(tr, earnedHourStr, x + w - PADDING - tr.method_1727(earnedHourStr), curY + 5, dimCol, false);
    } else if ("money".equals(mode)) {
      double hourlyTotal = moneyTracker.getHourlyTotal();
      double lastSell    = moneyTracker.getLastSell();
      int sellCount      = moneyTracker.getSellCount();
      String rateLabel = "Sold/hr: ";
      ctx.method_51433(tr, rateLabel, x + PADDING, curY + 5, labelCol, false);
      ctx.method_51433(tr, formatMoney(hourlyTotal), x + PADDING + tr.method_1727(rateLabel), curY + 5, accentCol, false);
      String right = sellCount + " sells";
      // The last sale is prefixed only when positive, e.g. "+$1.5K  12 sells"; otherwise the text
      // is just "12 sells".
      if (lastSell > 0) right = "+" + formatMoney(lastSell) + "  " + right;
      ctx.method_51433(tr, right, x + w - PADDING - tr.method_1727(right), curY + 5, dimCol, false);
    } else if ("mining".equals(mode)) {
      ctx.method_51433(tr, "Mining — Inventory", x + PADDING, curY + 5, accentCol, false);
    } else if ("fishing".equals(mode)) {
      ctx.method_51433(tr, "Fishing Tracker", x + PADDING, curY + 5, accentCol, false);
      // The countdown is recomputed from the clock on every frame.
      String resetLabel = "fishtop: " + getFishtopCountdown();
      ctx.method_51433(tr, resetLabel, x + w - PADDING - tr.method_1727(resetLabel), curY + 5, dimCol, false);
    } else if ("cookies".equals(mode)) {
      // Reads the cookie cache, so these counts lag the inventory by up to one scan interval.
      String left  = "W:" + cachedCookies.bakingWheat + " C:" + cachedCookies.bakingCocoa;
      ctx.method_51433(tr, left, x + PADDING, curY + 5, accentCol, false);
      String right = "Batches: " + cachedCookies.possibleBatches
                   + " → " + cachedCookies.possibleCookiesFromIngredients + " cookies";
      ctx.method_51433(tr, right, x + w - PADDING - tr.method_1727(right), curY + 5, dimCol, false);
    }

    curY += TOP_BAR_HEIGHT;

    // Mode-specific body
    if ("mining".equals(mode)) {
      renderMiningRows(ctx, tr, x, curY, w, border, labelCol);
    } else if ("cookies".equals(mode)) {
      renderCookieRows(ctx, tr, x, curY, w, border, labelCol, accentCol);
    } else if ("fishing".equals(mode)) {
      renderFishRows(ctx, tr, x, curY, w, border, labelCol);
    }

    // Pops the matrix pushed above; every path after the push reaches this line.
    pose.popMatrix();
  }

  /**
   * Draws the count, the label and a trailing space, e.g. "3B ", and returns x moved on by that
   * text's width so calls can be chained left to right.
   */
  private int drawKeyCount(class_332 ctx, class_327 tr, int count, String label, int color, int x, int y) {
    String text = count + label + " ";
    ctx.method_51433(tr, text, x, y, color, false);
    return x + tr.method_1727(text);
  }

  /* ── Mining rows renderer (with totals bar) ──────────────────────────── */

  private void renderMiningRows(class_332 ctx, class_327 tr,
                                int x, int curY, int w, int border, int labelCol) {
    // Index 0 of the totals is drawn as money and index 1 as shards.
    double[] totals = InventoryScanner.getTotals(cachedRows);

    // Column headers
    ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT + 2, 0xFF1E1E1E);
    ctx.method_51433(tr, "Item",   x + PADDING + COL_ITEM,   curY + 2, labelCol,   false);
    ctx.method_51433(tr, "Qty",    x + PADDING + COL_QTY,    curY + 2, labelCol,   false);
    ctx.method_51433(tr, "Money",  x + PADDING + COL_MONEY,  curY + 2, COLOR_MONEY_VAL,  false);
    ctx.method_51433(tr, "Shards", x + PADDING + COL_SHARDS, curY + 2, COLOR_SHARDS_VAL, false);
    // The header band is ROW_HEIGHT + 2 tall, matching the extra 2 in render's mining height.
    curY += ROW_HEIGHT + 2;

    // Divider
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;

    // Data rows
    if (cachedRows.isEmpty()) {
      ctx.method_51433(tr, "No tracked items in inventory", x + PADDING, curY + 3, COLOR_DIM, false);
      curY += ROW_HEIGHT;
    } else {
      for (int i = 0; i < cachedRows.size(); i++) {
        InventoryScanner.InventoryRow row = cachedRows.get(i);

        // Even indices, starting with the first row, get the translucent stripe.
        if (i % 2 == 0) {
          ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT, COLOR_ROW_ALT);
        }

        String label = row.label;
        // 82 units: the gap between the item and quantity columns minus 8, so long labels end
        // before the Qty column.
        int maxItemWidth = COL_QTY - COL_ITEM - 8;
        // Same one-character-at-a-time truncation as the prestige need text.
        if (tr.method_1727(label) > maxItemWidth) {
          while (tr.method_1727(label + "…") > maxItemWidth && label.length() > 1)
            label = label.substring(0, label.length() - 1);
          label = label + "…";
        }

        ctx.method_51433(tr, label,                    x + PADDING + COL_ITEM,   curY + 2, COLOR_TEXT,      false);
        ctx.method_51433(tr, String.valueOf(row.quantity), x + PADDING + COL_QTY,    curY + 2, COLOR_DIM,       false);
        ctx.method_51433(tr, formatMoney(row.totalMoney),  x + PADDING + COL_MONEY,  curY + 2, COLOR_MONEY_VAL, false);

        // Rows without shards show a dash rather than "0".
        if (row.hasShards) {
          ctx.method_51433(tr, formatShards(row.totalShards), x + PADDING + COL_SHARDS, curY + 2, COLOR_SHARDS_VAL, false);
        } else {
          ctx.method_51433(tr, "—", x + PADDING + COL_SHARDS, curY + 2, COLOR_DIM, false);
        }

        curY += ROW_HEIGHT;
      }
    }

    // Totals bar
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;
    ctx.method_25294(x + 1, curY, x + w - 1, curY + TOTALS_HEIGHT, COLOR_TOTALS_BG);
    ctx.method_51433(tr, "TOTAL", x + PADDING, curY + 6, COLOR_DIM, false);
    ctx.method_51433(tr, formatMoney(totals[0]), x + PADDING + COL_MONEY,  curY + 6, COLOR_TOTAL_MONEY,  false);
    ctx.method_51433(tr, formatShards(totals[1]), x + PADDING + COL_SHARDS, curY + 6, COLOR_TOTAL_SHARDS, false);
  }

  /* ── Cookie rows renderer ────────────────────────────────────────────── */

  private void renderCookieRows(class_332 ctx, class_327 tr,
                                int x, int curY, int w, int border, int labelCol, int accentCol) {
    // The divider, four rows, a second divider and the totals bar take 68 units, within the 72
    // render reserves after the top bar.
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;

    // Fixed at four rows, matching 4 * ROW_HEIGHT in render's cookie height.
    String[][] rows = {
      {"Baking Wheat",   String.valueOf(cachedCookies.bakingWheat)},
      {"Baking Cocoa",   String.valueOf(cachedCookies.bakingCocoa)},
      {"Cookies",        String.valueOf(cachedCookies.cookies)},
      {"Super Cookies",  String.valueOf(cachedCookies.superCookies)},
    };

    for (int i = 0; i < rows.length; i++) {
      if (i % 2 == 0) ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT, COLOR_ROW_ALT);
      ctx.method_51433(tr, rows[i][0], x + PADDING,             curY + 2, labelCol,  false);
      ctx.method_51433(tr, rows[i][1], x + PADDING + COL_QTY,  curY + 2, accentCol, false);
      curY += ROW_HEIGHT;
    }

    // Cookie value summary
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;
    ctx.method_25294(x + 1, curY, x + w - 1, curY + TOTALS_HEIGHT, COLOR_TOTALS_BG);
    ctx.method_51433(tr, "Cookie value:", x + PADDING, curY + 6, COLOR_DIM, false);
    ctx.method_51433(tr, formatMoney(cachedCookies.cookieSellValue), x + PADDING + COL_MONEY, curY + 6, COLOR_TOTAL_MONEY, false);
    // isGreenThumb only switches this label and its color; the sell value beside it is drawn as
    // the scanner reported it.
    String rateLabel = cachedCookies.isGreenThumb ? "GT 55%" : "Std 70%";
    int rateColor    = cachedCookies.isGreenThumb ? 0xFFFF8844 : 0xFF44FF88;
    ctx.method_51433(tr, rateLabel, x + w - PADDING - tr.method_1727(rateLabel), curY + 6, rateColor, false);
  }

  /* ── Fish rows renderer ───────────────────────────────────────────────── */

  private void renderFishRows(class_332 ctx, class_327 tr,
                               int x, int curY, int w, int border, int labelCol) {
    // Five rows of ROW_HEIGHT follow, matching 5 * ROW_HEIGHT in render's fishing height.
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;

    // Key drops row: B C U R E L
    ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT, COLOR_ROW_ALT);
    ctx.method_51433(tr, "Session drops:", x + PADDING, curY + 2, labelCol, false);
    int kx = x + PADDING + COL_QTY;
    // Each call starts where the previous one ended, producing e.g. "3B 0C 1U 0R 0E 0L ".
    kx = drawKeyCount(ctx, tr, fishingTracker.getBasicKeys(),     "B", 0xFFAAAAAA, kx, curY + 2);
    kx = drawKeyCount(ctx, tr, fishingTracker.getCommonKeys(),    "C", 0xFF44FF44, kx, curY + 2);
    kx = drawKeyCount(ctx, tr, fishingTracker.getUncommonKeys(),  "U", 0xFF4444FF, kx, curY + 2);
    kx = drawKeyCount(ctx, tr, fishingTracker.getRareKeys(),      "R", 0xFFAA44FF, kx, curY + 2);
    kx = drawKeyCount(ctx, tr, fishingTracker.getEpicKeys(),      "E", 0xFFFF8800, kx, curY + 2);
    drawKeyCount(ctx, tr, fishingTracker.getLegendaryKeys(),      "L", 0xFFFFDD00, kx, curY + 2);
    curY += ROW_HEIGHT;

    // Key availability (from /key menu snapshot)
    ctx.method_51433(tr, "Key menu:", x + PADDING, curY + 2, labelCol, false);
    // Without menu data, a hint replaces the counts; the row keeps its height either way.
    if (fishingTracker.hasMenuData()) {
      kx = x + PADDING + COL_QTY;
      kx = drawKeyCount(ctx, tr, fishingTracker.getMenuBasic(),     "B", 0xFFAAAAAA, kx, curY + 2);
      kx = drawKeyCount(ctx, tr, fishingTracker.getMenuCommon(),    "C", 0xFF44FF44, kx, curY + 2);
      kx = drawKeyCount(ctx, tr, fishingTracker.getMenuUncommon(),  "U", 0xFF4444FF, kx, curY + 2);
      kx = drawKeyCount(ctx, tr, fishingTracker.getMenuRare(),      "R", 0xFFAA44FF, kx, curY + 2);
      kx = drawKeyCount(ctx, tr, fishingTracker.getMenuEpic(),      "E", 0xFFFF8800, kx, curY + 2);
      drawKeyCount(ctx, tr, fishingTracker.getMenuLegendary(),      "L", 0xFFFFDD00, kx, curY + 2);
    } else {
      ctx.method_51433(tr, "open /key to read", x + PADDING + COL_QTY, curY + 2, 0xFF666666, false);
    }
    curY += ROW_HEIGHT;

    // Fish in inventory
    ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT, COLOR_ROW_ALT);
    ctx.method_51433(tr, "Fish in inv:", x + PADDING, curY + 2, labelCol, false);
    ctx.method_51433(tr, String.valueOf(cachedFish.fishCountInv), x + PADDING + COL_QTY, curY + 2, COLOR_TEXT, false);
    curY += ROW_HEIGHT;

    // Fish in vaults
    ctx.method_51433(tr, "Fish in vaults:", x + PADDING, curY + 2, labelCol, false);
    ctx.method_51433(tr, String.valueOf(cachedFish.fishCountVault), x + PADDING + COL_QTY, curY + 2, COLOR_TEXT, false);
    curY += ROW_HEIGHT;

    // Total fish (inv + vaults)
    ctx.method_25294(x + 1, curY, x + w - 1, curY + ROW_HEIGHT, COLOR_ROW_ALT);
    ctx.method_51433(tr, "Total fish:", x + PADDING, curY + 2, labelCol, false);
    ctx.method_51433(tr, String.valueOf(cachedFish.totalFish()), x + PADDING + COL_QTY, curY + 2, COLOR_TEXT, false);
    // The unsellable count appears, right-aligned on the total row, only when it is above zero.
    if (cachedFish.unsellableCount > 0) {
      String warn = cachedFish.unsellableCount + " unsellable";
      ctx.method_51433(tr, warn, x + w - PADDING - tr.method_1727(warn), curY + 2, COLOR_WARN_TEXT, false);
    }
    curY += ROW_HEIGHT;

    // Totals bar — two rows
    ctx.method_25294(x + 1, curY, x + w - 1, curY + 1, border);
    curY++;
    ctx.method_25294(x + 1, curY, x + w - 1, curY + TOTALS_HEIGHT, COLOR_TOTALS_BG);
    // Two text lines at +4 and +14 share the single 22-unit totals bar.
    ctx.method_51433(tr, "Est. sell value:", x + PADDING,            curY + 4,  COLOR_DIM,           false);
    ctx.method_51433(tr, formatMoney(cachedFish.totalSellValue),     x + PADDING + COL_MONEY,  curY + 4,  COLOR_TOTAL_MONEY,   false);
    ctx.method_51433(tr, "Est. shards:",     x + PADDING,            curY + 14, COLOR_DIM,           false);
    ctx.method_51433(tr, formatShards(cachedFish.totalShards),       x + PADDING + COL_MONEY,  curY + 14, 0xFF88DDFF,          false);
  }

  /**
   * Time left until the next Monday 00:00 UTC. getValue runs from 1 for Monday to 7 for Sunday, so
   * (8 - v) % 7 gives 0 on Monday, 6 on Tuesday and 1 on Sunday.
   */
  private String getFishtopCountdown() {
    ZonedDateTime now = Instant.now().atZone(ZoneOffset.UTC);
    int daysUntilMonday = (8 - now.getDayOfWeek().getValue()) % 7;
    // On a Monday past midnight that day's reset has already gone by, so the count runs to the
    // following Monday.
    if (daysUntilMonday == 0 && (now.getHour() > 0 || now.getMinute() > 0 || now.getSecond() > 0)) {
      daysUntilMonday = 7;
    }
    ZonedDateTime nextReset = now.toLocalDate().plusDays(daysUntilMonday).atStartOfDay(ZoneOffset.UTC);
    // Example: Wednesday 18:30:00 UTC targets 5 days ahead, leaving 365,400 seconds, shown as "4d
    // 05:30:00".
    long secs = ChronoUnit.SECONDS.between(now, nextReset);
    long d = secs / 86400;
    long h = (secs % 86400) / 3600;
    // secs % 3600 gives correct minutes because a day is a whole number of hours.
    long m = (secs % 3600) / 60;
    long s = secs % 60;
    // Days are left out under 24 hours, e.g. "05:30:00".
    return d > 0 ? String.format("%dd %02d:%02d:%02d", d, h, m, s)
                 : String.format("%02d:%02d:%02d", h, m, s);
  }

  /* ── Formatters ──────────────────────────────────────────────────────── */

  private String formatMoney(double value) {
    // Thresholds are checked largest first: 1,234,567 gives "$1.23M", 1,500 gives "$1.5K" and 999
    // gives "$999.00". Negative values pass every threshold and take the last branch.
    if (value >= 1_000_000_000) return String.format("$%.2fB", value / 1_000_000_000);
    if (value >= 1_000_000)     return String.format("$%.2fM", value / 1_000_000);
    if (value >= 1_000)         return String.format("$%.1fK", value / 1_000);
    return String.format("$%.2f", value);
  }

  private String formatShards(double value) {
    // Zero and negatives both show "0"; 2,500 gives "2.5K" and 12.34 gives "12.3".
    if (value <= 0)             return "0";
    if (value >= 1_000_000)     return String.format("%.2fM", value / 1_000_000);
    if (value >= 1_000)         return String.format("%.1fK", value / 1_000);
    return String.format("%.1f", value);
  }

  /* ── Drag API ────────────────────────────────────────────────────────── */

  public boolean isDragging() { return dragging; }

  /**
   * Call with the press position; the offsets captured here are reused by every updateDrag.
   */
  public void startDrag(int mouseX, int mouseY) {
    TomlParser.DisplayConfig display = configManager.getDisplay();
    dragOffsetX = mouseX - display.windowX;
    dragOffsetY = mouseY - display.windowY;
    dragging = true;
  }

  /**
   * Writes the new corner straight into the display config, so the next render draws there;
   * nothing is saved yet. Offsets (30, 10) and cursor (200, 100) put the window at (170, 90).
   */
  public void updateDrag(int mouseX, int mouseY) {
    if (!dragging) return;
    TomlParser.DisplayConfig display = configManager.getDisplay();
    display.windowX = mouseX - dragOffsetX;
    display.windowY = mouseY - dragOffsetY;
  }

  /**
   * Saves the final position once; the guard makes a release without a drag do nothing.
   */
  public void stopDrag() {
    if (!dragging) return;
    dragging = false;
    TomlParser.DisplayConfig display = configManager.getDisplay();
    configManager.saveWindowPosition(display.windowX, display.windowY);
  }

  public int getWindowX() { return configManager.getDisplay().windowX; }
  public int getWindowY() { return configManager.getDisplay().windowY; }

  /* ── Scale helpers ────────────────────────────────────────────────────── */

  public int   getWindowWidth()  { return (int)(WINDOW_WIDTH * Math.max(0.25f, Math.min(2.5f, configManager.getDisplay().overlayScale))); }
  /**
   * Same clamp as render uses. The width getter above truncates: a stored 1.5 gives width 375, and
   * at the 0.25 floor 62.5 becomes 62.
   */
  public float getScale()        { return Math.max(0.25f, Math.min(2.5f, configManager.getDisplay().overlayScale)); }

  /**
   * At scale 1.5 this returns 300, whatever the mode.
   */
  public int getWindowHeight() {
    // Fixed estimate; actual height varies by mode/warnings
    return (int)(200 * getScale());
  }

  public boolean isScaling() { return scaling; }

  /**
   * Anchor and starting scale stay fixed until stopScale.
   */
  public void startScale(int mouseX, int mouseY) {
    scaleAnchorX  = mouseX;
    scaleAnchorY  = mouseY;
    scaleAtStart  = getScale();
    scaling       = true;
  }

  public void updateScale(int mouseX, int mouseY) {
    if (!scaling) return;
    int dx = mouseX - scaleAnchorX;
    int dy = mouseY - scaleAnchorY;
    // Moving right or down grows the overlay and moving left or up shrinks it; 100 right plus 100
    // down adds 1.0, taking 1.0 to 2.0, and the clamp caps the result at 2.5.
    float delta = (dx + dy) / 200f;
    float newScale = Math.max(0.25f, Math.min(2.5f, scaleAtStart + delta));
    // Written live into the config so render uses it on the next frame; it is saved only in
    // stopScale.
    configManager.getDisplay().overlayScale = newScale;
  }

  /**
   * Saves the scale once at release; does nothing when no scaling is active.
   */
  public void stopScale() {
    if (!scaling) return;
    scaling = false;
    configManager.saveScale(configManager.getDisplay().overlayScale);
  }
}
