package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** Stand-in for the world: an item dropped in it is only printed. */
public class World {

    private final Server server;

    World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("dropped " + item);
    }
}
