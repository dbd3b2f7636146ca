package pl.brarelor.auctionzOptymalized.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.utils.InventoryUtil;

/**
 * Keeps every menu's items in place but in its editable slots, runs a slot's click handler or else
 * its item's commands, and hands back what was left in editable slots when a menu closes.
 */
public class GuiManager implements Listener {

    /**
     * The plugin argument is not stored; the listener keeps no state of its own.
     */
    public GuiManager(AuctionzOptymalized plugin) {
    }

    /**
     * Handles clicks on menus. Clicks outside the menu are ignored except shift-clicks, which are
     * blocked. Clicks in editable slots pass through untouched. Any other click is cancelled, the
     * menu's click sound plays, and then either the slot's handler runs or its item's commands do.
     * The item's commands run only when no handler is set and the player holds the item's
     * permission.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Gui gui)) {
            return;
        }
        int slot = event.getRawSlot();
        // Raw slots below the menu's size are the top inventory. Slots at or above it, or negative
        // ones such as a click outside the window, are not the menu.
        if (slot < 0 || slot >= gui.getInventory().getSize()) {
            // a click in the player's own inventory; a shift-click would move the item into the menu
            if (event.isShiftClick()) {
                event.setCancelled(true);
            }
            return;
        }
        if (gui.isEditable(slot)) {
            return;
        }
        // The click is cancelled before any handler runs, so the menu item stays in place even if
        // the handler throws.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        if (gui.getClickSound() != null) {
            player.playSound(player, gui.getClickSound(), 1f, 1f);
        }
        Gui.ClickHandler handler = gui.handlerAt(slot);
        Gui.GuiItem item = gui.itemAt(slot);
        if (handler != null) {
            handler.handle(player, event);
        } else if (item != null && (item.getPermission() == null || player.hasPermission(item.getPermission()))) {
            // performCommand takes the command without a leading slash, so the actions are stored
            // as "ap lang en"-style strings.
            item.getActions().forEach(player::performCommand);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Gui gui) {
            for (int slot : event.getRawSlots()) {
                // A single non-editable menu slot among the dragged slots cancels the whole drag.
                // Slots in the player's own inventory are not checked.
                if (slot < gui.getInventory().getSize() && !gui.isEditable(slot)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof Gui gui)) {
            return;
        }
        for (int slot : gui.getEditableSlots()) {
            ItemStack item = gui.getInventory().getItem(slot);
            if (item != null) {
                // The slot is emptied before the item is handed over, so the item is not returned
                // twice and does not stay in the menu.
                gui.getInventory().setItem(slot, null);
                InventoryUtil.giveOrDrop((Player) event.getPlayer(), item);
            }
        }
    }
}
