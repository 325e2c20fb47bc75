/*
 * Handles the tools command and its tab completion. The first argument picks a subcommand, and
 * each subcommand checks its own permission through the plugin before it does anything. Giving
 * resolves a target player, a tool, a count and optional use/time modifiers, then hands out copies
 * one at a time. Adopting scans player inventories and asks the tag layer to turn untagged items
 * into tools. All messages, permissions and sounds go through the shared plugin reference, which
 * is the only state this class keeps.
 */
package net.beltaza.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ToolsCommand implements CommandExecutor, TabCompleter {

    private final ToolsPlugin plugin;

    public ToolsCommand(ToolsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            plugin.message(sender, "usage");
            return true;
        }
        // The subcommand match ignores case using the root locale, so "GIVE" behaves like "give"
        // under any server locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "items", "menu", "list" -> items(sender);
            case "give" -> give(sender, args);
            case "adopt" -> adopt(sender, args.length > 1 ? args[1] : null);
            case "reload" -> reload(sender);
            default -> plugin.message(sender, "usage");
        }
        // Always returns true so Bukkit never prints its own usage line; every bad input is
        // answered with the plugin's "usage" message instead.
        return true;
    }

    private void items(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.menuPermission())) {
            plugin.denied(sender);
            return;
        }
        if (!(sender instanceof Player player)) {
            plugin.message(sender, "players-only");
            return;
        }
        plugin.openMenu(player);
    }

    private void reload(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.reloadPermission())) {
            plugin.denied(sender);
            return;
        }
        int count = plugin.reload();
        if (sender instanceof Player player) plugin.playSound(player, "reload");
        plugin.message(sender, "reloaded", Map.of("tools", String.valueOf(count)));
    }

    private void give(CommandSender sender, String[] args) {
        if (!plugin.allowed(sender, plugin.givePermission())) {
            plugin.denied(sender);
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }

        ToolDef definition = plugin.tool(args[1]);
        // The short form "give <tool>" applies only when there are exactly two arguments and the
        // second names a tool: the sender gets one copy with the definition's default uses and
        // lifetime. With more arguments, the same word is read as a player name.
        if (definition != null && args.length == 2) {
            if (!(sender instanceof Player player)) {
                plugin.message(sender, "players-only");
                return;
            }
            hand(sender, player, definition, 1, definition.uses(), definition.lifetime(), true);
            return;
        }
        // The player lookup uses the exact name, so a partial name fails with "player-not-found".
        Player player = Bukkit.getPlayerExact(args[1]);
        if (player == null) {
            plugin.message(sender, "player-not-found", Map.of("player", args[1]));
            return;
        }
        if (args.length < 3) {
            plugin.message(sender, "usage");
            return;
        }

        ToolDef tool = plugin.tool(args[2]);
        if (tool == null) {
            plugin.message(sender, "tool-not-found", Map.of("tool", args[2]));
            return;
        }
        int amount = 1;
        if (args.length > 3) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                plugin.message(sender, "invalid-amount", Map.of("amount", args[3]));
                return;
            }
            // The amount must be in 1..64; both "0" and "65" produce "invalid-amount", which
            // echoes the raw text.
            if (amount < 1 || amount > 64) {
                plugin.message(sender, "invalid-amount", Map.of("amount", args[3]));
                return;
            }
        }

        // Options start at index 4, after the amount, and default to the tool's own uses and
        // lifetime.
        Grant modifiers = modifiers(args, 4, tool.uses(), tool.lifetime());
        if (modifiers.refusal() != null) {
            // Only value errors carry input to echo; a bad keyword gets the plain usage message.
            if (modifiers.input() == null) plugin.message(sender, modifiers.refusal());
            else plugin.message(sender, modifiers.refusal(), Map.of("amount", modifiers.input()));
            return;
        }
        // Messaging is silent, recipient only, when the sender named themselves as the target.
        hand(sender, player, tool, amount, modifiers.uses(), modifiers.lifetime(), player.equals(sender));
    }

    /**
     * Result of option parsing: refusal is a message key when the grant must be rejected, and
     * input is the offending text for the amount placeholder, or null.
     */
    record Grant(int uses, long lifetime, String refusal, String input) {
    }

    // Parses trailing "uses"/"time"/"infinite" options; only a bad first option refuses the grant.
    static Grant modifiers(String[] args, int start, int uses, long lifetime) {
        // The two flags record which limit was set explicitly, so setting only one resets the
        // other. For example, "uses 50" gives 50 uses with lifetime 0, "time 7d" gives uses -1
        // with the parsed lifetime, and "uses 50 time 7d" keeps both.
        boolean touchedUses = false;
        boolean touchedTime = false;
        for (int i = start; i < args.length; i++) {
            boolean leading = i == start;
            String keyword = args[i].toLowerCase(Locale.ROOT);
            boolean infinite = keyword.equals("infinite") || keyword.equals("unlimited");
            boolean knownKeyword = infinite || keyword.equals("uses") || keyword.equals("time");
            // A value exists only if another argument follows; "infinite" and "unlimited" never
            // take one.
            boolean hasValue = knownKeyword && !infinite && i + 1 < args.length;
            if (!knownKeyword || (!infinite && !hasValue)) {
                if (leading) return new Grant(uses, lifetime, "usage", null);
                break;
            }
            if (infinite) {
                // Sets uses to -1 and clears the lifetime unless an earlier "time" set it, so
                // "time 1h infinite" keeps the hour.
                uses = ToolTag.UNLIMITED;
                touchedUses = true;
                if (!touchedTime) lifetime = 0;
                continue;
            }

            // The pre-increment consumes the value, so the loop's own increment moves on to the
            // next keyword.
            String value = args[++i];
            if (keyword.equals("uses")) {
                int parsed;
                try {
                    // Values below 1 are raised to 1, so "uses 0" or "uses -5" gives one use; only
                    // non-numbers fail.
                    parsed = Math.max(1, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    if (leading) return new Grant(uses, lifetime, "invalid-amount", value);
                    break;
                }
                uses = parsed;
                touchedUses = true;
                if (!touchedTime) lifetime = 0;
            } else {
                long seconds = TimeText.parse(value);
                // A non-positive result from TimeText.parse counts as unparseable.
                if (seconds <= 0) {
                    if (leading) return new Grant(uses, lifetime, "invalid-amount", value);
                    // A bad later option stops parsing but keeps what earlier options set, so
                    // "uses 50 time x" still grants 50 uses with lifetime 0.
                    break;
                }
                lifetime = seconds;
                touchedTime = true;
                if (!touchedUses) uses = ToolTag.UNLIMITED;
            }
        }
        return new Grant(uses, lifetime, null, null);
    }

    private void hand(CommandSender sender, Player player, ToolDef tool, int amount, int uses, long lifetime,
                      boolean silent) {
        int given = 0;
        // Each copy is created separately. If creation fails partway, copies already handed over
        // stay with the player, and no success message or sound follows.
        for (int i = 0; i < amount; i++) {
            ItemStack item = plugin.tags().create(tool, uses, lifetime);
            if (item == null) {
                plugin.message(sender, "tool-not-found", Map.of("tool", tool.id()));
                return;
            }
            plugin.hand(player, item);
            given++;
        }

        Map<String, String> placeholders = Map.of(
                "tool", plugin.service().plain(tool),
                "amount", String.valueOf(given),
                "player", player.getName());
        // The sound always goes to the recipient, never to the sender.
        plugin.playSound(player, "given");
        if (silent) {
            plugin.message(player, "tool-received", placeholders);
            return;
        }
        plugin.message(sender, "tool-given", placeholders);
        plugin.message(player, "tool-received", placeholders);
    }

    private void adopt(CommandSender sender, String target) {
        if (!plugin.allowed(sender, plugin.adoptPermission())) {
            plugin.denied(sender);
            return;
        }

        List<Player> players = new ArrayList<>();
        if (target == null) {
            if (!(sender instanceof Player player)) {
                plugin.message(sender, "players-only");
                return;
            }
            players.add(player);
        } else if (target.equals("*") || target.equalsIgnoreCase("all")) {
            players.addAll(Bukkit.getOnlinePlayers());
        } else {
            Player player = Bukkit.getPlayerExact(target);
            if (player == null) {
                plugin.message(sender, "player-not-found", Map.of("player", target));
                return;
            }
            players.add(player);
        }

        int adopted = 0;
        for (Player player : players) {
            ItemStack[] contents = player.getInventory().getContents();
            for (int slot = 0; slot < contents.length; slot++) {
                ItemStack item = contents[slot];
                // Skips empty slots and items that already carry a tool tag, so running adopt
                // twice counts nothing the second time.
                if (item == null || item.getType().isAir() || plugin.tags().read(item) != null) continue;
                if (plugin.tags().adopt(item) == null) continue;
                // The return value of adopt serves only as a success check; the original stack
                // object is what gets written back into its slot.
                player.getInventory().setItem(slot, item);
                adopted++;
            }
        }
        // count is the number of items adopted across all players; players is how many were
        // scanned, including those with nothing adopted.
        plugin.message(sender, "adopted",
                Map.of("count", String.valueOf(adopted), "players", String.valueOf(players.size())));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        // First-argument suggestions list only subcommands the sender may use; the "menu" and
        // "list" aliases are never suggested.
        if (args.length == 1) {
            if (plugin.allowed(sender, plugin.menuPermission())) options.add("items");
            if (plugin.allowed(sender, plugin.givePermission())) options.add("give");
            if (plugin.allowed(sender, plugin.adoptPermission())) options.add("adopt");
            if (plugin.allowed(sender, plugin.reloadPermission())) options.add("reload");
        } else if (args[0].equalsIgnoreCase("give")) {
            switch (args.length) {
                case 2 -> {
                    // The second argument of give may be a tool id (the short self form) or a
                    // player name, so both are offered.
                    options.addAll(ids());
                    options.addAll(visible(sender));
                }
                case 3 -> options.addAll(ids());
                case 4 -> options.addAll(List.of("1", "8", "16"));
                case 5 -> options.addAll(List.of("uses", "time", "infinite"));
                // Positions 6 and 8 hold a value, so suggestions follow the keyword just before
                // it; position 7 offers whichever keyword args[4] did not use.
                case 6, 8 -> {
                    String keyword = args[args.length - 2];
                    if (keyword.equalsIgnoreCase("time")) options.addAll(List.of("1h", "7d", "30d"));
                    else if (keyword.equalsIgnoreCase("uses")) options.addAll(List.of("100", "500", "3000"));
                }
                case 7 -> {
                    if (args[4].equalsIgnoreCase("uses")) options.add("time");
                    else if (args[4].equalsIgnoreCase("time")) options.add("uses");
                }
                default -> {
                    return Collections.emptyList();
                }
            }
        } else if (args[0].equalsIgnoreCase("adopt") && args.length == 2) {
            options.add("*");
            options.addAll(visible(sender));
        } else {
            return Collections.emptyList();
        }

        // Filters by a case-insensitive prefix match on the partially typed last argument.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> filtered = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) filtered.add(option);
        }
        return filtered;
    }

    private List<String> ids() {
        List<String> result = new ArrayList<>();
        for (ToolDef tool : plugin.tools()) result.add(tool.id());
        return result;
    }

    private List<String> visible(CommandSender sender) {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Console and other non-player senders get every online player; a player gets only
            // names they can see, so hidden players do not appear in suggestions.
            if (!(sender instanceof Player self) || self.canSee(player)) names.add(player.getName());
        }
        return names;
    }
}
