package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for an item dragged over several slots of an open menu. */
public class InventoryDragEvent extends Event {

    private final Inventory inventory;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(Inventory inventory, Set<Integer> rawSlots) {
        this.inventory = inventory;
        this.rawSlots = rawSlots;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
