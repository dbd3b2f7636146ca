package org.bukkit.plugin;

/** Stand-in for a plug-in known to the server by name. */
public interface Plugin {

    String getName();
}
