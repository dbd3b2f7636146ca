package pl.brarelor.auctionzOptymalized.utils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Handing items to players. */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    public static boolean hasSpace(Player player) {
        // -1 means no empty slot. Room on a partial stack is not counted as space.
        return player.getInventory().firstEmpty() != -1;
    }

    /** Adds the item; what does not fit is dropped at the player's feet. */
    public static void giveOrDrop(Player player, ItemStack item) {
        // A clone is passed so addItem cannot alter the caller's stack. Whatever addItem returns
        // did not fit.
        for (ItemStack rest : player.getInventory().addItem(item.clone()).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }
}
