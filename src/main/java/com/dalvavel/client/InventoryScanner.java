package com.dalvavel.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Scans the player's inventory, grouping items by config id, and calculates
 * per-item and total profit/shard potential if sold. Items without a config
 * entry are ignored entirely.
 */
public class InventoryScanner {

    private final ConfigManager configManager;

    /** One scanned inventory row, grouped by itemId. */
    public static class InventoryRow {
        public String  label;
        public int     quantity;
        public double  baseMoneyEach;
        public double  baseShardEach;
        public boolean hasShards;
        public double  totalMoney;   // profit for this row at given prestige
        public double  totalShards;  // shards for this row
    }

    public InventoryScanner(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Scans player inventory and returns a list of recognised item rows,
     * ordered by totalMoney descending.
     *
     * @param prestigeLevel the player's current prestige setting
     */
    public List<InventoryRow> scan(int prestigeLevel) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return Collections.emptyList();

        // The prestige config is fetched once and applied to every row.
        TomlParser.PrestigeConfig prestige = configManager.getPrestige(prestigeLevel);

        // Use a LinkedHashMap so insertion order is preserved before sort
        Map<String, InventoryRow> rowMap = new LinkedHashMap<>();

        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            if (stack.method_7960()) continue;

            String minecraftId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String displayName = stack.method_7964().getString();

            Optional<TomlParser.ItemConfig> itemConfigOpt =
                    configManager.findItem(minecraftId, displayName);
            if (itemConfigOpt.isEmpty()) continue;

            TomlParser.ItemConfig itemConfig = itemConfigOpt.get();
            // Rows are keyed by config id, so different items or names mapped to the same id
            // merge. Label and base values come from the first matching stack.
            InventoryRow row = rowMap.computeIfAbsent(itemConfig.id, k -> {
                InventoryRow r = new InventoryRow();
                r.label          = itemConfig.label;
                r.baseMoneyEach  = itemConfig.baseMoney;
                r.baseShardEach  = itemConfig.baseShards;
                r.hasShards      = itemConfig.baseShards > 0;
                return r;
            });
            row.quantity += stack.method_7947();
        }

        List<InventoryRow> rows = new ArrayList<>(rowMap.values());

        for (InventoryRow row : rows) {
            // The bonus is a percentage. For example, base 10, a 25% bonus and 64 items give 10 ×
            // 1.25 × 64 = 800.
            row.totalMoney  = row.baseMoneyEach * (1.0 + prestige.moneyBonusPercent / 100.0) * row.quantity;
            // Shards use a plain multiplier, not a percentage, and only when the config gives base
            // shards above 0.
            row.totalShards = row.hasShards
                    ? row.baseShardEach * prestige.shardMultiplier * row.quantity
                    : 0.0;
        }

        // Sorted by money, highest first. List.sort is stable, so ties keep first-seen slot order.
        rows.sort((a, b) -> Double.compare(b.totalMoney, a.totalMoney));
        return rows;
    }

    /** Returns [totalMoney, totalShards] summed across all rows. */
    public static double[] getTotals(List<InventoryRow> rows) {
        double money = 0, shards = 0;
        for (InventoryRow r : rows) {
            money  += r.totalMoney;
            shards += r.totalShards;
        }
        return new double[]{ money, shards };
    }
}
