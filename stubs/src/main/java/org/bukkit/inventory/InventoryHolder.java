package org.bukkit.inventory;

/** Stand-in for what owns an inventory. */
public interface InventoryHolder {

    Inventory getInventory();
}
