package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Stand-in for a click in an open menu; raw slots past the menu's size are the player's own inventory. */
public class InventoryClickEvent extends Event {

    private final Player player;
    private final Inventory inventory;
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;

    public InventoryClickEvent(Player player, Inventory inventory, int rawSlot, boolean rightClick, boolean shiftClick) {
        this.player = player;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public Player getWhoClicked() {
        return player;
    }

    /** The menu on top. */
    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
