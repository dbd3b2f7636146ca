package org.bukkit.inventory;

/** Stand-in for a player's 36 slots; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(null, 36, "inventory");
    }

    public ItemStack getItemInMainHand() {
        // Bukkit uses the selected hotbar slot.
        return getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
