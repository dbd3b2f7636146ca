package org.bukkit.command;

import java.util.List;

/** Stand-in for what completes a command's words. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
