/*
 * Handles the /ap admin command and its tab completion. The permission check comes before anything
 * else, so without it a sender gets a message and no completions. The style and lang subcommands
 * share choose(): with no name they open the matching ChoiceMenu, and with a known name they write
 * config.yml and reload. Completion offers the subcommands first, then the style or language
 * names.
 */
package pl.brarelor.auctionzOptymalized.commands;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.gui.ChoiceMenu;

/** /ap: reload, clear, and the style and language switches; all of it needs the admin permission. */
public class AdminCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "clear", "style", "lang");

    private final AuctionzOptymalized plugin;

    public AdminCommand(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(AuctionzOptymalized.ADMIN_PERMISSION)) {
            sender.sendMessage(plugin.message("no-permission"));
            return true;
        }
        // No arguments turn into "", which falls to the default case and prints the help lines.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reloadSettings();
                sender.sendMessage(plugin.message("admin.reloaded"));
            }
            // The value clearAll() returns is put in place of %amount% in the confirmation.
            case "clear" -> sender.sendMessage(plugin.message("admin.cleared", "%amount%", plugin.auction().clearAll()));
            case "style" -> choose(sender, args, "style", plugin.styleMenu());
            case "lang" -> choose(sender, args, "language", plugin.langMenu());
            default -> plugin.messageList("admin-help").forEach(sender::sendMessage);
        }
        return true;
    }

    /** Without a name the menu opens; with one, config.yml's {@code key} is set to it, saved and applied. */
    private void choose(CommandSender sender, String[] args, String key, ChoiceMenu menu) {
        if (args.length < 2) {
            if (sender instanceof Player player) {
                menu.open(player);
            } else {
                sender.sendMessage(plugin.message("players-only"));
            }
        } else if (!menu.choices().contains(args[1])) {
            sender.sendMessage(plugin.message("admin.unknown", "%name%", args[1]));
        } else {
            // The config is set, then saved, then reloaded. Done in this order, the choice is both
            // kept on disk and applied at once.
            plugin.getConfig().set(key, args[1]);
            plugin.saveConfig();
            plugin.reloadSettings();
            sender.sendMessage(plugin.message("admin.switched", "%name%", args[1]));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(AuctionzOptymalized.ADMIN_PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            return AuctionCommand.matching(SUBCOMMANDS, args[0]);
        }
        ChoiceMenu menu = switch (args[0].toLowerCase(Locale.ROOT)) {
            case "style" -> plugin.styleMenu();
            case "lang" -> plugin.langMenu();
            default -> null;
        };
        // Only the second argument is completed. Any further words, or a first word other than
        // style or lang, get an empty list.
        return menu == null || args.length > 2 ? List.of() : AuctionCommand.matching(menu.choices(), args[1]);
    }
}
