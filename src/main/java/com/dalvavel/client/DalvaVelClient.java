/*
 * Sets up a client mod at start-up. It builds a set of trackers, a scanner and an overlay around
 * one shared ConfigManager, registers a custom sound and key bindings, and then runs each
 * component's init. After that the mod is event-driven. Incoming game messages are filtered and
 * can set the AFK suspend flag. Opening a screen can raise the saved vault count. The
 * start-of-tick hook does the player-dependent init once, and the end-of-tick hook drives polling,
 * fish-catch sound detection and key presses. Outgoing commands can be rewritten or blocked.
 * Static getters give other classes access to the one instance's parts.
 */
package com.dalvavel.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1109;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

public class DalvaVelClient implements ClientModInitializer {

    /**
     * Assigned at the top of onInitializeClient. Every static getter checks it for null, so a
     * caller that runs before initialisation gets null instead of a NullPointerException.
     */
    private static DalvaVelClient INSTANCE;

    /**
     * Returns null until onInitializeClient has run, and callers must handle that. After
     * initialisation it returns the same object that the overlay and the other components were
     * built with.
     */
    public static ConfigManager getConfigManager() { return INSTANCE != null ? INSTANCE.configManager : null; }
    public static DiscordFilter getDiscordFilter() { return INSTANCE != null ? INSTANCE.discordFilter : null; }

    public static TrackerOverlay getOverlay() {
        return INSTANCE != null ? INSTANCE.overlay : null;
    }

    /**
     * Each component is assigned once in onInitializeClient. The overlay, the interceptor and the
     * navigator are given references to these same objects, so changes made through one of them
     * are seen by the others.
     */
    private ConfigManager    configManager;
    private InventoryScanner scanner;
    private TrackerOverlay   overlay;
    private PrestigeTracker  prestigeTracker;
    private ShardTracker     shardTracker;
    private MoneyTracker     moneyTracker;
    private BalancePoller    balancePoller;
    private FishingTracker   fishingTracker;
    private CookieScanner    cookieScanner;
    private VaultNavigator   vaultNavigator;
    private VaultCache       vaultCache;
    private VoteOpener       voteOpener;
    private DiscordFilter    discordFilter;
    private ItemDebugger     itemDebugger;

    /**
     * Filled by KeyBindingHelper in onInitializeClient. Only toggle, reload and vault browser get
     * default keys (K, R and V). The rest start as GLFW_KEY_UNKNOWN and do nothing until the
     * player binds them.
     */
    private class_304 toggleKey;
    private class_304 reloadKey;
    private class_304 vaultBrowserKey;
    private class_304 minetopKey;
    private class_304 ahSellKey;
    private class_304 dKey;
    private class_304 condenseKey;
    private class_304 armKey;
    private class_304 prestigeKey;
    private class_304 bakeKey;

    // --- Fishing catch-sound replacement ---
    // DalvaVel plays its own sound when it spots a fresh fish after bobber retrieval.
    public static class_3414 FISH_CATCH_SOUND;

    /**
     * Each getter returns null before initialisation, and also returns null for a binding whose
     * line has not run yet.
     */
    public static class_304 getToggleKey()       { return INSTANCE != null ? INSTANCE.toggleKey : null; }
    public static class_304 getReloadKey()        { return INSTANCE != null ? INSTANCE.reloadKey : null; }
    public static class_304 getVaultBrowserKey()  { return INSTANCE != null ? INSTANCE.vaultBrowserKey : null; }
    public static class_304 getMinetopKey()       { return INSTANCE != null ? INSTANCE.minetopKey : null; }
    public static class_304 getAhSellKey()        { return INSTANCE != null ? INSTANCE.ahSellKey : null; }
    public static class_304 getDKey()               { return INSTANCE != null ? INSTANCE.dKey : null; }
    public static class_304 getCondenseKey()        { return INSTANCE != null ? INSTANCE.condenseKey : null; }
    public static class_304 getArmKey()             { return INSTANCE != null ? INSTANCE.armKey : null; }
    public static class_304 getPrestigeKey()        { return INSTANCE != null ? INSTANCE.prestigeKey : null; }
    public static class_304 getBakeKey()            { return INSTANCE != null ? INSTANCE.bakeKey : null; }

    @Override
    public void onInitializeClient() {
        // Set before anything else so the static getters find this instance. The fields they read
        // stay null until their own assignment lines below have run.
        INSTANCE = this;

        // Register the fishing catch sound (pen_tracker:fish_catch).
        FISH_CATCH_SOUND = class_2378.method_10230(
                class_7923.field_41172,
                class_2960.method_60655("pen_tracker", "fish_catch"),
                class_3414.method_47908(class_2960.method_60655("pen_tracker", "fish_catch"))
        );

        // Construction order matters. configManager comes first because the scanner,
        // prestigeTracker and discordFilter take it. moneyTracker must exist before balancePoller
        // wraps it. overlay comes last because it needs nine of the components.
        configManager     = new ConfigManager();
        scanner           = new InventoryScanner(configManager);
        prestigeTracker   = new PrestigeTracker(configManager);
        shardTracker      = new ShardTracker();
        moneyTracker      = new MoneyTracker();
        balancePoller     = new BalancePoller(moneyTracker);
        fishingTracker    = new FishingTracker();
        cookieScanner     = new CookieScanner();
        vaultNavigator    = new VaultNavigator();
        vaultCache        = new VaultCache();
        voteOpener        = new VoteOpener();
        discordFilter     = new DiscordFilter(configManager);
        itemDebugger      = new ItemDebugger();
        overlay           = new TrackerOverlay(configManager,
                                               scanner,
                                               prestigeTracker,
                                               shardTracker,
                                               moneyTracker,
                                               balancePoller,
                                               fishingTracker,
                                               cookieScanner,
                                               vaultCache);

        // Each binding's first argument is its translation key. All bindings use the same input
        // type and category arguments, so they appear together in the controls list.
        toggleKey       = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.toggle",        class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, class_304.class_11900.field_62556));
        reloadKey       = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.reload",        class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, class_304.class_11900.field_62556));
        vaultBrowserKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.vault_browser", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, class_304.class_11900.field_62556));
        // GLFW_KEY_UNKNOWN leaves this binding unassigned, so its loop in the end-tick hook never
        // fires until the player picks a key.
        minetopKey      = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.minetop",       class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        ahSellKey       = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.ah_sell",       class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        dKey            = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.d",            class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        condenseKey     = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.condense",     class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        armKey          = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.arm",          class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        prestigeKey     = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.prestige",     class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));
        bakeKey         = KeyBindingHelper.registerKeyBinding(new class_304("key.pen_tracker.bake",          class_3675.class_307.field_1668, GLFW.GLFW_KEY_UNKNOWN, class_304.class_11900.field_62556));

        // Every init call runs after all components exist and all bindings are registered. Because
        // of this, the static VaultCacheInterceptor can safely receive the cache, fishing tracker,
        // prestige tracker and overlay here.
        configManager.init();
        vaultCache.init();
        VaultCacheInterceptor.init(vaultCache, fishingTracker);
        VaultCacheInterceptor.setPrestigeTracker(prestigeTracker);
        VaultCacheInterceptor.setTrackerOverlay(overlay);
        vaultNavigator.init(vaultCache, configManager);
        // No reference to this AfkManager is kept. The rest of the file only uses its static
        // setTradeSuspended.
        new AfkManager(moneyTracker, shardTracker, fishingTracker, balancePoller).init();
        voteOpener.init();
        discordFilter.init();

        // ── Suppress server-spam game messages ────────────────────────────────
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Every filter below works on the message's plain string form with substring tests.
            // Returning false drops the message, and returning true lets it through.
            String text = message.getString();
            // A Mining line is hidden only when it contains "»" or ">" and mentions neither Shards
            // nor Balance. For example, "Mining » Level up" is hidden, but "Mining » Shards: 5" is
            // always kept.
            if (text.startsWith("Mining") && (text.contains("»") || text.contains(">")) &&
                !text.contains("Shards") && !text.contains("Balance")) {
                // The early return skips everything below it. A suppressed message is therefore
                // never checked for the trade or MobArena phrases further down.
                if (configManager.getDisplay().suppressMiningNotifications) return false;
            }
            // Only Vaults lines that contain "opened!" or "closed!" are candidates. Any other
            // Vaults line passes through.
            if (text.startsWith("Vaults") && (text.contains("opened!") || text.contains("closed!"))) {
                if (configManager.getDisplay().suppressVaultNotifications) return false;
            }
            // This match is broad. Any message containing "has voted" or "[Vote]" anywhere is
            // hidden when the setting is on, not only lines that start with "Vote".
            if (text.startsWith("Vote") || text.contains("[Vote]") || text.contains("has voted") || text.contains("vote for the server")) {
                if (configManager.getDisplay().suppressVotePopups) return false;
            }
            // There are two triggers: "Sorry" together with one of five refusal phrases, or any
            // line that starts with "Hey! Sorry".
            if ((text.contains("Sorry") && (text.contains("can't break") || text.contains("can't place") ||
                                            text.contains("can't open") || text.contains("cannot be") ||
                                            text.contains("can't do"))) ||
                (text.startsWith("Hey! Sorry"))) {
                // Like the other suppressions, this return also skips the trade and arena checks
                // for the dropped message.
                if (configManager.getDisplay().suppressSorryMessages) return false;
            }

            // ── Trade suspend: suspend AFK handling when a trade starts, resume when it ends ──
            if (text.contains("You have started a trade with")) {
                // Trade start and MobArena join set the same flag. Ending either one clears it, so
                // leaving the arena during a trade also ends the trade suspension.
                AfkManager.setTradeSuspended(true);
            } else if (text.contains("Trade") && (text.contains("was aborted") || text.contains("was completed"))) {
                // Both "aborted" and "completed" count as the end of a trade. The message must
                // also contain "Trade".
                AfkManager.setTradeSuspended(false);
            }

            // ── MobArena: suspend AFK handling when joined, resume when left ──────
            if (text.contains("[MobArena]") && text.contains("You joined the arena")) {
                // Same flag as the trade checks above. The two conditions are tested
                // independently, so one message could match both blocks.
                AfkManager.setTradeSuspended(true);
            } else if (text.contains("[MobArena]") && text.contains("You left the arena")) {
                AfkManager.setTradeSuspended(false);
            }

            // Any message not dropped above is shown, including those that only changed the
            // suspend flag.
            return true;
        });

        // ── Client commands ───────────────────────────────────────────────────
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Each bare mode command only saves a mode name through ConfigManager and gives no
            // chat feedback. The return value of 1 reports success to Brigadier.
            dispatcher.register(ClientCommandManager.literal("phprestige").executes(ctx -> {
                configManager.saveMode("prestige");
                return 1;
            }));
            dispatcher.register(ClientCommandManager.literal("phshards").executes(ctx -> {
                configManager.saveMode("shards");
                return 1;
            }));
            // This registers "phshards" a second time. Brigadier merges literal nodes that share a
            // name, so bare /phshards sets the mode and /phshards clear resets the tracker.
            dispatcher.register(ClientCommandManager.literal("phshards")
                    .then(ClientCommandManager.literal("clear").executes(ctx -> {
                        shardTracker.reset();
                        ctx.getSource().sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Shard tracker cleared."));
                        return 1;
                    }))
            );
            dispatcher.register(ClientCommandManager.literal("phmining").executes(ctx -> {
                configManager.saveMode("mining");
                return 1;
            }));
            dispatcher.register(ClientCommandManager.literal("phmoney").executes(ctx -> {
                configManager.saveMode("money");
                return 1;
            }));
            // Same merge pattern as phshards: the clear subcommand is added to the existing
            // phmoney node.
            dispatcher.register(ClientCommandManager.literal("phmoney")
                    .then(ClientCommandManager.literal("clear").executes(ctx -> {
                        moneyTracker.clear();
                        ctx.getSource().sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Money tracker cleared."));
                        return 1;
                    }))
            );
            dispatcher.register(ClientCommandManager.literal("phfishing").executes(ctx -> {
                configManager.saveMode("fishing");
                return 1;
            }));
            // Same merge pattern: /phfishing switches the mode, and /phfishing clear empties the
            // fishing tracker.
            dispatcher.register(ClientCommandManager.literal("phfishing")
                    .then(ClientCommandManager.literal("clear").executes(ctx -> {
                        fishingTracker.clear();
                        ctx.getSource().sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Fishing tracker cleared."));
                        return 1;
                    }))
            );
            dispatcher.register(ClientCommandManager.literal("phcookies").executes(ctx -> {
                configManager.saveMode("cookies");
                return 1;
            }));
            dispatcher.register(ClientCommandManager.literal("phsb").executes(ctx -> {
                var src = ctx.getSource();
                // An empty list is treated as no sidebar shown, and the command stops there
                // without trying to extract any labels.
                java.util.List<String> lines = ScoreboardReader.readLines();
                if (lines.isEmpty()) {
                    src.sendFeedback(class_2561.method_43470("§a[DalvaVel] §7No scoreboard sidebar is being shown right now."));
                    return 1;
                }
                // Prints the title and line count first, then each raw line, so the extraction
                // results below can be checked against the raw lines.
                src.sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Sidebar §f" + ScoreboardReader.getTitle()
                        + " §7(§e" + lines.size() + "§7 lines)"));
                for (String line : lines) {
                    src.sendFeedback(class_2561.method_43470("§8 | §f" + line));
                }
                // Extraction preview so you can sanity-check your label config too.
                String balLabel    = configManager.getDisplay().scoreboardBalLabel;
                String shardsLabel = configManager.getDisplay().scoreboardShardsLabel;
                // Uses the same configured labels that the trackers use. A null result means the
                // label did not match any line. The abbreviated flag adds "(rounded)" to the shown
                // value.
                var bal    = ScoreboardReader.read(balLabel, true);
                var shards = ScoreboardReader.read(shardsLabel, false);
                src.sendFeedback(class_2561.method_43470("§7Label §e" + balLabel + "§7 -> "
                        + (bal == null ? "§cno match" : "§a" + bal.value() + (bal.abbreviated() ? " §7(rounded)" : ""))));
                src.sendFeedback(class_2561.method_43470("§7Label §e" + shardsLabel + "§7 -> "
                        + (shards == null ? "§cno match" : "§a" + shards.value() + (shards.abbreviated() ? " §7(rounded)" : ""))));
                // Shows which source each tracker is currently using, as reported by balancePoller
                // and shardTracker.
                src.sendFeedback(class_2561.method_43470("§7Sources: bal §f" + balancePoller.getSource()
                        + "§7, shards §f" + shardTracker.getSource()));
                return 1;
            }));

            // ── Tab suggestions ──────────────────────────────────────────────────
            // Ignore-list management. /phignore suggests all known names;
            // /phunignore suggests current ignores.
            SuggestionProvider<FabricClientCommandSource> knownNames = (ctx, builder) -> {
                // Matching is a case-insensitive prefix test. Locale.ROOT keeps lower-casing the
                // same under any system locale. For example, typing "ma" suggests both "Mark" and
                // "maya".
                String remaining = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
                for (String name : discordFilter.getAllNames()) {
                    if (name.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) builder.suggest(name);
                }
                return builder.buildFuture();
            };
            // Same prefix test, but limited to names already on the ignore list, so /phunignore
            // only offers names it can remove.
            SuggestionProvider<FabricClientCommandSource> ignoredNames = (ctx, builder) -> {
                String remaining = builder.getRemaining().toLowerCase(java.util.Locale.ROOT);
                for (String name : discordFilter.getIgnored()) {
                    if (name.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) builder.suggest(name);
                }
                return builder.buildFuture();
            };

            // Without an argument, /phignore lists the current ignores. With an argument it adds
            // one. greedyString takes the rest of the line, spaces included, and the value is
            // trimmed before use.
            dispatcher.register(ClientCommandManager.literal("phignore")
                    .executes(ctx -> {
                        var list = discordFilter.getIgnored();
                        ctx.getSource().sendFeedback(class_2561.method_43470(list.isEmpty()
                                ? "§a[DalvaVel] §7No Discord users ignored. Use §e/phignore <name>§7."
                                : "§a[DalvaVel] §7Ignored Discord users (§e" + list.size() + "§7): §f"
                                  + String.join("§7, §f", list)));
                        return 1;
                    })
                    .then(ClientCommandManager.argument("username", StringArgumentType.greedyString())
                            .suggests(knownNames)
                            .executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "username").trim();
                                // addIgnore reports false for a name it already holds, and that
                                // choice picks between the two feedback messages.
                                boolean added = discordFilter.addIgnore(name);
                                ctx.getSource().sendFeedback(class_2561.method_43470(added
                                        ? "§a[DalvaVel] §7Now ignoring Discord messages from §f" + name
                                        : "§a[DalvaVel] §7Already ignoring §f" + name));
                                return 1;
                            }))
            );
            // There is no executes on the bare literal. A plain /phunignore is therefore an
            // incomplete command that Brigadier rejects without running anything.
            dispatcher.register(ClientCommandManager.literal("phunignore")
                    .then(ClientCommandManager.argument("username", StringArgumentType.greedyString())
                            .suggests(ignoredNames)
                            .executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "username").trim();
                                // A false result from removeIgnore means the name was not on the
                                // list, and the feedback is shown in red.
                                boolean removed = discordFilter.removeIgnore(name);
                                ctx.getSource().sendFeedback(class_2561.method_43470(removed
                                        ? "§a[DalvaVel] §7No longer ignoring §f" + name
                                        : "§c[DalvaVel] §7" + name + " is not on the ignore list."));
                                return 1;
                            }))
            );

            // The 0 to 50 range is enforced by the argument type. A value such as 51 is rejected
            // before executes runs, so savePrestigeLevel only ever sees values in range.
            dispatcher.register(ClientCommandManager.literal("phsetprestige")
                    .then(RequiredArgumentBuilder.<FabricClientCommandSource, Integer>argument("level", IntegerArgumentType.integer(0, 50))
                            .executes(ctx -> {
                                int level = IntegerArgumentType.getInteger(ctx, "level");
                                configManager.savePrestigeLevel(level);
                                ctx.getSource().sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Prestige level set to §eP" + level));
                                return 1;
                            })
                    )
            );
            // The count is limited to 1 through 100 by its argument type. The auto-detect hook
            // below can still save a larger number taken from a screen title.
            dispatcher.register(ClientCommandManager.literal("phsetvaults")
                    .then(RequiredArgumentBuilder.<FabricClientCommandSource, Integer>argument("count", IntegerArgumentType.integer(1, 100))
                            .executes(ctx -> {
                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                configManager.saveVaultCount(count);
                                ctx.getSource().sendFeedback(class_2561.method_43470("§a[DalvaVel] §7Vault count set to §e" + count));
                                return 1;
                            })
                    )
            );
        });

        // ── Auto-detect vault count ───────────────────────────────────────────
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Only screens of type class_465 are inspected. Every other screen returns
            // immediately.
            if (!(screen instanceof class_465)) return;
            String title = screen.method_25440().getString();
            // Takes the first "Vault #" followed by digits in the title. For example, "Vault #12"
            // yields 12. The pattern is compiled again on every screen open.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Vault #(\\d+)").matcher(title);
            if (m.find()) {
                int vaultNum = Integer.parseInt(m.group(1));
                // The saved count is only ever raised. If the saved count is 5, opening Vault #7
                // saves 7, while opening Vault #3 changes nothing.
                if (vaultNum > configManager.getDisplay().vaultCount) {
                    configManager.saveVaultCount(vaultNum);
                    // The notice is sent only when client.field_1724 is non-null. The saved count
                    // is updated either way.
                    if (client.field_1724 != null)
                        client.field_1724.method_7353(class_2561.method_43470("§a[DalvaVel] §7Vault count auto-updated to §e" + vaultNum), true);
                }
            }
        });

        // ── Client tick — player-dependent init ────────────────────────────────
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // This runs every tick, but the isInitialized gate makes the branch run once. The
            // other four trackers are initialised in the same branch, so they depend on
            // prestigeTracker's flag.
            if (client.field_1724 != null && !prestigeTracker.isInitialized()) {
                prestigeTracker.init(client.field_1724.method_7334().name());
                shardTracker.init();
                moneyTracker.init();
                balancePoller.init();
                fishingTracker.init();
            }
        });

        // ── HUD render ────────────────────────────────────────────────────────
        HudRenderCallback.EVENT.register((context, renderTickCounter) -> {
            // The overlay is drawn every HUD frame. It is given one float taken from the render
            // tick counter.
            overlay.render(context, renderTickCounter.method_60636());
        });

        // Catch-sound detection: when the player's bobber disappears, compare the
        // inventory fish count with the count from before the pull and play
        // FISH_CATCH_SOUND if it rose.
        final boolean[] wasHookOut    = new boolean[]{false};
        // One-element arrays let the tick lambda change state that lasts across ticks, because a
        // lambda can only capture effectively final locals.
        final int[]     prevFishCount = new int[]{0};
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // These three ticks run on every end tick, whether or not a player exists or the
            // catch-sound setting is on.
            shardTracker.tick();
            balancePoller.tick();
            itemDebugger.tick();

            // While the setting is off or there is no player, wasHookOut and the baseline are
            // frozen. The first tick after re-enabling compares against those old values.
            if (client.field_1724 != null && configManager.getDisplay().replaceFishCatchSound) {
                // Hook presence = the player's fishing bobber entity.
                boolean hookOut = client.field_1724.field_7513 != null;

                // A catch is detected on the transition from hook present on the last tick to hook
                // absent on this tick. Holding the hook out, or having no hook, does not trigger
                // it.
                if (wasHookOut[0] && !hookOut) {
                    // Hook was just retrieved — scan now for fish.
                    int prestigeLevel = configManager.getDisplay().prestigeLevel;
                    String playerUuid = client.field_1724.method_5845();
                    FishingTracker.FishScanResult scan =
                            fishingTracker.scanInventory(prestigeLevel, playerUuid);

                    // For example, the baseline is 3 fish before the cast and is not updated while
                    // the hook is out. Reeling in a fish makes the scan 4, and since 4 is greater
                    // than 3 the sound plays. An empty pull scans 3 and stays silent.
                    if (scan.fishCountInv > prevFishCount[0]) {
                        // Real catch (fish count rose) — play the catch sound.
                        client.method_1483().method_4873(
                                class_1109.method_4758(FISH_CATCH_SOUND, 1.0f));
                    }
                    // Re-baseline after the pull so fish already in the inventory can't
                    // re-trigger on the next pull.
                    prevFishCount[0] = scan.fishCountInv;
                } else if (!hookOut) {
                    // No hook out: keep the baseline fish count current for the next pull.
                    int prestigeLevel = configManager.getDisplay().prestigeLevel;
                    // The inventory is rescanned on every tick that no hook is out, using the same
                    // prestige level and UUID as the pull scan.
                    String playerUuid = client.field_1724.method_5845();
                    FishingTracker.FishScanResult scan =
                            fishingTracker.scanInventory(prestigeLevel, playerUuid);
                    // Because the baseline is refreshed between casts, fish sold or dropped before
                    // the next cast lower it, and the next catch is still detected.
                    prevFishCount[0] = scan.fishCountInv;
                }
                // Updated only inside the enabled branch, which is what freezes the hook state
                // while the feature is off.
                wasHookOut[0] = hookOut;
            }

            while (toggleKey.method_1436()) overlay.toggleVisible();

            // Each loop pass handles one press, so several presses in one tick each trigger a
            // reload and a notice.
            while (reloadKey.method_1436()) {
                overlay.forceReload();
                if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470("§a[DalvaVel] §7Config reloaded!"), true);
            }

            while (vaultBrowserKey.method_1436()) {
                // The vault browser opens only when client.field_1755 is null. A press made while
                // a screen is open is still used up by the loop but does nothing.
                if (client.field_1755 == null) {
                    int vaultCount = configManager.getDisplay().vaultCount;
                    int lastVault  = configManager.getDisplay().lastVault;
                    // A new browser is built on every open from the current vault count and last
                    // vault, so changes made by /phsetvaults or by auto-detect are picked up.
                    VaultBrowserScreen vbs = new VaultBrowserScreen(vaultCache, vaultCount, configManager, lastVault);
                    vbs.setPrestigeTracker(prestigeTracker);
                    client.method_1507(vbs);
                }
            }

            // Each command binding sends its fixed command only when method_1562() is non-null.
            // Otherwise the press is still used up and is lost.
            while (minetopKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("minetop");
            }
            while (ahSellKey.method_1436()) {
                // The command text, including its amount and flag, is a fixed string and cannot be
                // configured.
                if (client.method_1562() != null) client.method_1562().method_45730("ah sell 100000000000 -b");
            }
            while (dKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("d");
            }
            while (condenseKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("condense");
            }
            while (armKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("arm gui");
            }
            while (prestigeKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("prestige");
            }
            while (bakeKey.method_1436()) {
                if (client.method_1562() != null) client.method_1562().method_45730("bake");
            }
        });

        // ── /v redirect ───────────────────────────────────────────────────────
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // Commands are trimmed and compared case-insensitively, so " V " and "VAULT" are both
            // caught.
            String trimmed = command.trim();
            // A bare "v" or "vault" is replaced by "v <lastVault>", for example "v 4" when
            // lastVault is 4. Returning false cancels the command that was typed. "v 2" does not
            // equal "v", so it passes through unchanged.
            if (trimmed.equalsIgnoreCase("v") || trimmed.equalsIgnoreCase("vault")) {
                int lastVault = configManager.getDisplay().lastVault;
                class_310 mc = class_310.method_1551();
                // The sent "v 4" is not exactly "v" or "vault", so even if it were checked by this
                // hook again it could not loop back into this branch.
                if (mc.method_1562() != null) mc.method_1562().method_45730("v " + lastVault);
                return false;
            }
            // /keys: locked until the configured prestige.
            if (trimmed.equalsIgnoreCase("keys") || trimmed.equalsIgnoreCase("key")) {
                TomlParser.DisplayConfig display = configManager.getDisplay();
                // The lock applies only when it is enabled. For example, with prestige 3 and 5
                // required, /keys is blocked and a chat message explains why. At prestige 5 or
                // higher the command passes.
                if (display.keysLockEnabled) {
                    int currentPrestige = display.prestigeLevel;
                    int requiredPrestige = display.keysLockPrestige;
                    if (currentPrestige < requiredPrestige) {
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) {
                            mc.field_1724.method_7353(
                                class_2561.method_43470("§c[PEN Tracker] /keys is locked until Prestige "
                                    + requiredPrestige + ". You are Prestige " + currentPrestige + "."),
                                false);
                        }
                        // The command is cancelled even when there is no player to show the
                        // message to.
                        return false;
                    }
                }
            }
            // Any command not redirected or blocked above is sent unchanged.
            return true;
        });

        // ── Shut down the config manager when the client stops ────────────────
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> configManager.shutdown());
    }
}
