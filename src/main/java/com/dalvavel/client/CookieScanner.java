package com.dalvavel.client;

import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Scans the player inventory for cookie-related items.
 * Detects baking ingredients, bakery cookies, and calculates sell values.
 */
public class CookieScanner {

    /**
     * Totals and flags from one inventory pass. Every flag is sticky, so a single matching stack
     * sets it for the whole result.
     */
    public static class CookieScanResult {
        public int bakingWheat;
        public int bakingCocoa;
        public int cookies;
        public int superCookies;
        public int possibleBatches;             // min(wheat/2, cocoa)
        public int possibleCookiesFromIngredients;
        public double cookieSellValue;
        /** True if any scanned stack has a gt_origin_level of 1. */
        public boolean isGreenThumb;

        /** True if any stack carries a harvested_by or baked_by value that doesn't match the local player. */
        public boolean hasWrongOwner;
        /** True if any bakery cookie stack carries the spoiled key. */
        public boolean hasSpoiled;
        /** True if any stack has a prestige value that doesn't match the player's current prestige. */
        public boolean hasWrongPrestige;

        public String playerUuid;
    }

    // Item data keys, read via PdcHelper.
    private static final String KEY_BAKING_WHEAT       = "penbakery:baking_wheat";
    private static final String KEY_BAKING_COCOA       = "penbakery:baking_cocoa";
    private static final String KEY_BAKERY_COOKIE      = "penbakery:bakery_cookie";
    // Per-item provenance keys:
    private static final String KEY_HARVESTED_BY       = "penbakery:harvested_by"; // ingredients
    private static final String KEY_BAKED_BY           = "penbakery:baked_by";     // cookies
    private static final String KEY_INGREDIENT_PRESTIGE= "penbakery:ingredient_prestige";
    private static final String KEY_COOKIE_PRESTIGE    = "penbakery:cookie_prestige";
    private static final String KEY_SPOILED            = "penbakery:spoiled";

    /** Base price of a single cookie. */
    private static final double COOKIE_VALUE = 2000.0;

    /** Sell fraction for cookies without green-thumb origin. */
    private static final double MONEY_PERCENT_GLOBAL = 0.70;
    private static final double MONEY_PERCENT_GT = 0.55;

    /** Green-thumb origin marker; a value of 1 counts as green thumb. */
    private static final String KEY_GT_ORIGIN = "penbakery:gt_origin_level";

    /** Super cookie marker. */
    private static final String KEY_SUPER_COOKIE = "penbakery:super_cookie";

    /**
     * Prestige money multipliers (bake money).
     * Index 1..50; index 0 unused.
     */
    private static final double[] MONEY_MULTIPLIERS = {
        0,
        0.150457, 0.153269, 0.156081, 0.158893, 0.161705, 0.164517, 0.167329, 0.170141, 0.172954, // P1-9
        0.476406, 0.480257, 0.484109, 0.487961, 0.491812, 0.495664, 0.499516, 0.503368, 0.507219, 0.511071, // P10-19
        0.514923, 0.518774, 0.522626, 0.526478, 0.530330, 0.534181, 0.538033, 0.541885, 0.545736, 0.549588, // P20-29
        0.647887, 0.735918, 0.740000, 0.750099, 0.760000, 0.765000, 0.771850, 0.780838, 0.813242, 0.842519, // P30-39
        3.500421, 3.506766, 3.513136, 3.519430, 3.525778, 3.532123, 3.538507, 3.544853, 3.551236, 3.551989, // P40-49
        3.553381  // P50
    };

    public CookieScanResult scan(int prestigeLevel, String playerUuid) {
        class_310 client = class_310.method_1551();
        CookieScanResult result = new CookieScanResult();
        result.playerUuid = playerUuid;

        if (client.field_1724 == null) return result;

        // Prestige outside 1..50, including 0 and negatives, is priced at the P1 multiplier, so
        // index 0 is never read. Ownership checks still compare against the raw prestigeLevel.
        double pMulti = (prestigeLevel >= 1 && prestigeLevel <= 50)
            ? MONEY_MULTIPLIERS[prestigeLevel] : MONEY_MULTIPLIERS[1];

        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            if (stack.method_7960()) continue;

            // The key checks form one else-if chain in this order, so a stack carrying several
            // keys is counted once, under the first key that matches.
            if (PdcHelper.hasKey(stack, KEY_BAKING_WHEAT)) {
                result.bakingWheat += stack.method_7947();
                // Green thumb on any scanned stack, ingredients included, switches the whole
                // cookie value to MONEY_PERCENT_GT.
                if (PdcHelper.getInt(stack, KEY_GT_ORIGIN) == 1) result.isGreenThumb = true;
                checkOwnership(stack, KEY_HARVESTED_BY, prestigeLevel, KEY_INGREDIENT_PRESTIGE, result);
            } else if (PdcHelper.hasKey(stack, KEY_BAKING_COCOA)) {
                result.bakingCocoa += stack.method_7947();
                if (PdcHelper.getInt(stack, KEY_GT_ORIGIN) == 1) result.isGreenThumb = true;
                checkOwnership(stack, KEY_HARVESTED_BY, prestigeLevel, KEY_INGREDIENT_PRESTIGE, result);
            } else if (PdcHelper.hasKey(stack, KEY_SUPER_COOKIE)) {
                result.superCookies += stack.method_7947();
                if (PdcHelper.getInt(stack, KEY_GT_ORIGIN) == 1) result.isGreenThumb = true;
                checkOwnership(stack, KEY_BAKED_BY, prestigeLevel, KEY_COOKIE_PRESTIGE, result);
            } else if (PdcHelper.hasKey(stack, KEY_BAKERY_COOKIE)) {
                result.cookies += stack.method_7947();
                if (PdcHelper.getInt(stack, KEY_GT_ORIGIN) == 1) result.isGreenThumb = true;
                checkOwnership(stack, KEY_BAKED_BY, prestigeLevel, KEY_COOKIE_PRESTIGE, result);
                // Only bakery cookie stacks are checked for the spoiled key. Ingredients and super
                // cookies never set hasSpoiled.
                if (PdcHelper.hasKey(stack, KEY_SPOILED)) {
                    result.hasSpoiled = true;
                }
            }
        }

        // Integer division drops an odd wheat. For example, 5 wheat and 3 cocoa give min(2, 3) = 2
        // batches, which is 16 cookies at eight per batch.
        result.possibleBatches = Math.min(result.bakingWheat / 2, result.bakingCocoa);
        result.possibleCookiesFromIngredients = result.possibleBatches * 8;

        // Each super cookie counts as 576 single cookies.
        double moneyPercent = result.isGreenThumb ? MONEY_PERCENT_GT : MONEY_PERCENT_GLOBAL;
        // The 8L factor keeps the sum in long, so a large super cookie count can't overflow int
        // before widening. For example, 10 cookies and 2 super cookies total 1162.
        long totalCookieCount = result.cookies
                + result.superCookies * 8L * 72L;
        // At P1 without green thumb, 100 cookies sell for 2000 * 0.150457 * 0.70 * 100 = 21063.98.
        result.cookieSellValue = COOKIE_VALUE * pMulti * moneyPercent * totalCookieCount;

        return result;
    }

    /**
     * Compare a stack's owner and prestige values against the local player.
     * A missing owner or a negative prestige value is not flagged.
     */
    private void checkOwnership(class_1799 stack, String ownerKey, int currentPrestige,
                                String prestigeKey, CookieScanResult result) {
        // With no playerUuid the owner check is skipped entirely, but the prestige check still
        // runs. Owner strings compare case-insensitively.
        if (result.playerUuid != null) {
            String owner = PdcHelper.getString(stack, ownerKey);
            if (owner != null && !owner.equalsIgnoreCase(result.playerUuid)) {
                result.hasWrongOwner = true;
            }
        }
        int prestTag = PdcHelper.getInt(stack, prestigeKey);
        if (prestTag >= 0 && prestTag != currentPrestige) {
            result.hasWrongPrestige = true;
        }
    }
}
