/*
 * Handles the player-facing /ah command and its tab completion. Each subcommand hands off to the
 * plugin's menus or its AuctionManager, and an unknown word prints the help. Selling by command
 * goes through SellMenu.sell, the same path the sell menu's confirm button takes. The hand is
 * emptied only when that call reports success. matching() is package-visible, and AdminCommand
 * uses it too.
 */
package pl.brarelor.auctionzOptymalized.commands;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** /ah: browse, sell, search, expired items, payouts and help; for players only. */
public class AuctionCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("sell", "search", "expired", "payout", "help");

    private final AuctionzOptymalized plugin;

    public AuctionCommand(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.message("players-only"));
            return true;
        }
        // No arguments open the browse menu at its first page.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "" -> plugin.menu().openBrowse(player, 0);
            case "sell" -> sell(player, args);
            case "search" -> search(player, args);
            case "expired" -> plugin.menu().openExpired(player, 0);
            case "payout" -> {
                // Claims only when something is pending. Otherwise the player is told there is no
                // payout.
                if (plugin.auction().pendingPayout(player.getUniqueId()) > 0) {
                    plugin.auction().claimPayout(player);
                } else {
                    player.sendMessage(plugin.message("auction.no-payout"));
                }
            }
            default -> plugin.messageList("help").forEach(player::sendMessage);
        }
        return true;
    }

    /** {@code /ah sell <price>} lists the item in the main hand; without a price the sell menu opens. */
    private void sell(Player player, String[] args) {
        if (args.length < 2) {
            plugin.sellMenu().open(player, null);
            return;
        }
        double price;
        try {
            // Double.parseDouble also accepts text such as "1e3", "Infinity" and "NaN".
            price = Double.parseDouble(args[1]);
        } catch (NumberFormatException exception) {
            // A parse failure becomes NaN, so the single isFinite test below rejects both
            // non-numbers and the infinite or NaN values the parser accepts. Negative or
            // out-of-range prices pass here and are left to SellMenu.sell.
            price = Double.NaN;
        }
        if (!Double.isFinite(price)) {
            player.sendMessage(plugin.message("sell.invalid-price", "%price%", args[1]));
        } else if (plugin.sellMenu().sell(player, player.getInventory().getItemInMainHand(), price)) {
            // The main hand is cleared only after a successful sale, so a refused sale leaves the
            // item with the player.
            player.getInventory().setItemInMainHand(null);
        }
    }

    private void search(Player player, String[] args) {
        if (!plugin.auction().searchEnabled()) {
            player.sendMessage(plugin.message("search.disabled"));
        } else if (args.length < 2) {
            plugin.searchMenu().open(player, plugin.menu().currentQuery(player));
        } else {
            // Every word after "search" is joined with single spaces, so "/ah search diamond
            // sword" browses with the query "diamond sword".
            plugin.menu().openBrowse(player, 0, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return matching(SUBCOMMANDS, args[0]);
        }
        // For search, only the last word typed is completed against the suggestions, whatever
        // words came before it.
        return args[0].equalsIgnoreCase("search") ? matching(plugin.auction().suggestions(), args[args.length - 1]) : List.of();
    }

    /** The options that start with what was typed, ignoring case. */
    static List<String> matching(List<String> options, String typed) {
        // An empty typed string matches every option.
        String start = typed.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(start)).toList();
    }
}
