package com.dalvavel.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Calculates a fish's sell price based on fish type, size, and weight.
 *
 * Formula: fishValue = basePrice * (weight + size) * prestigeMultiplier
 */
public class FishValueCalculator {

    // Base fish prices
    private static final Map<String, Double> BASE_PRICES = new HashMap<>();

    // Prestige levels at which multiplier values are defined
    private static final int[] MULT_LEVELS = {10, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49, 50};
    // Multiplier values at each level
    private static final double[] MULT_VALUES = {
            0.374, 0.410, 0.478, 0.530, 0.580, 0.593, 0.606, 0.620, 0.625, 0.630,
            0.650, 1.248, 1.619, 1.990, 2.240, 2.490, 9.353, 10.793, 12.235, 12.459, 12.683, 12.806
    };

    static {
        // basePrice = 15
        for (String id : new String[]{
                "tuna-fish", "pike-fish", "gold-fish", "perch-fish", "mullet-fish",
                "sardine-fish", "carp-fish", "catfish-fish", "octopus-fish", "sunfish-fish",
                "red-snapper-fish", "salmon-void-fish", "woodskip-fish", "sturgeon-fish",
                "blue-jellyfish-fish", "pink-jellyfish", "default"
        }) {
            BASE_PRICES.put(id, 15.0);
        }

        // basePrice = 45 (silver variants)
        for (String id : new String[]{
                "silver-tuna-fish", "silver-pike-fish", "silver-gold-fish", "silver-perch-fish",
                "silver-mullet-fish", "silver-sardine-fish", "silver-carp-fish", "silver-catfish-fish",
                "silver-octopus-fish", "silver-sunfish-fish", "silver-red-snapper-fish",
                "silver-salmon-void-fish", "silver-woodskip-fish", "silver-sturgeon-fish",
                "silver-blue-jellyfish-fish", "silver-pink-jellyfish"
        }) {
            BASE_PRICES.put(id, 45.0);
        }

        // basePrice = 9000 (golden variants)
        for (String id : new String[]{
                "golden-tuna-fish", "golden-pike-fish", "golden-gold-fish", "golden-perch-fish",
                "golden-mullet-fish", "golden-sardine-fish", "golden-carp-fish", "golden-catfish-fish",
                "golden-octopus-fish", "golden-sunfish-fish", "golden-red-snapper-fish",
                "golden-salmon-void-fish", "golden-woodskip-fish", "golden-sturgeon-fish",
                "golden-blue-jellyfish-fish", "golden-pink-jellyfish"
        }) {
            BASE_PRICES.put(id, 9000.0);
        }

        // Special fish: basePrice = 25000
        for (String id : new String[]{
                "amethyst-blue-jellyfish", "amethyst-carp-fish", "amethyst-catfish-fish",
                "amethyst-gold-fish", "amethyst-golden-fish", "amethyst-mullet-fish",
                "amethyst-octopus-fish", "amethyst-perch-fish", "amethyst-pike-fish",
                "amethyst-pink-jellyfish", "amethyst-red-snapper-fish", "amethyst-salmon-void-fish",
                "amethyst-sardine-fish", "amethyst-sturgeon-fish", "amethyst-sunfish-fish",
                "amethyst-tuna-fish", "amethyst-woodskip-fish", "rainbow-fish", "golden-fish",
                "golden-fish-gold-star", "golden-fish-silver-star", "radioactive-fish"
        }) {
            // The "golden-fish" id takes this special price, while the golden-*-fish variants
            // above take 9000. A later put for the same id would overwrite an earlier one.
            BASE_PRICES.put(id, 25000.0);
        }
    }

    /**
     * Returns the prestige multiplier for the given level.
     * Interpolates between known prestige thresholds.
     */
    public static double getPrestigeMultiplier(int prestigeLevel) {
        // Levels below 10 clamp to the first value (0.374), and levels of 50 or more clamp to the
        // last value (12.806).
        if (prestigeLevel < 10) return MULT_VALUES[0];
        if (prestigeLevel >= 50) return MULT_VALUES[MULT_VALUES.length - 1];

        // Find the surrounding thresholds
        for (int i = 0; i < MULT_LEVELS.length - 1; i++) {
            // MULT_LEVELS must be ascending and the same length as MULT_VALUES. The half-open
            // ranges give each level in 10..49 exactly one pair. For example, level 12 lies
            // between 11 (0.410) and 13 (0.478), giving t = 0.5 and a result of 0.444.
            if (prestigeLevel >= MULT_LEVELS[i] && prestigeLevel < MULT_LEVELS[i + 1]) {
                // Linear interpolation between thresholds
                double t = (double) (prestigeLevel - MULT_LEVELS[i])
                        / (MULT_LEVELS[i + 1] - MULT_LEVELS[i]);
                return MULT_VALUES[i] + t * (MULT_VALUES[i + 1] - MULT_VALUES[i]);
            }
        }

        // Reached only if the level table stops covering 10..49 without gaps.
        return MULT_VALUES[MULT_VALUES.length - 1];
    }

    /**
     * Calculates the sell value of a fish.
     *
     * @param customItem The fish type identifier (e.g., "golden-tuna-fish")
     * @param size       Fish size
     * @param weight     Fish weight
     * @param prestigeLevel Current prestige level
     * @return Sell value
     */
    public static double calculateFishValue(String customItem, double size, double weight, int prestigeLevel) {
        // Ids not in the table, including null, price at 15, the same as "default".
        double basePrice = BASE_PRICES.getOrDefault(customItem, 15.0);
        double multiplier = getPrestigeMultiplier(prestigeLevel);
        // Size and weight add, so each scales the value linearly. For example, golden-tuna-fish
        // with size 2, weight 3 and level 12 gives 9000 × 5 × 0.444 = 19980. A zero or negative
        // sum gives zero or a negative value.
        return basePrice * (weight + size) * multiplier;
    }
}
