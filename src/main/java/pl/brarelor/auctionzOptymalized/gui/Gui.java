/*
 * Wraps a Bukkit inventory whose holder is this object, so getHolder on the inventory leads back
 * to this Gui and its per-slot data. A slot can carry a ClickHandler lambda, a GuiItem of
 * configured actions and permission, or both, kept in separate maps. Editable slots are kept empty
 * by fill. Both setItem overloads and markEditable ignore slots outside the inventory.
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class Gui implements InventoryHolder {

    private final String id;
    private final Inventory inventory;
    /**
     * Keyed by slot. setItem replaces an entry, but passing null leaves any earlier entry for that
     * slot in place; handlers behave the same way.
     */
    private final Map<Integer, GuiItem> items = new HashMap<>();
    private final Map<Integer, ClickHandler> handlers = new HashMap<>();
    /** Slots marked as editable; {@link #fill(ItemStack)} leaves them empty. */
    private final Set<Integer> editableSlots = new HashSet<>();
    private final String clickSound;

    public Gui(String id, String title, int size, String clickSound) {
        this.id = id;
        this.clickSound = clickSound;
        // Passing this as holder links the inventory back to this Gui.
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    public String getId() {
        return id;
    }

    public String getClickSound() {
        return clickSound;
    }

    public void setItem(int slot, ItemStack item, GuiItem guiItem) {
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        inventory.setItem(slot, item);
        if (guiItem != null) {
            items.put(slot, guiItem);
        }
    }

    public void fill(ItemStack item) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            // Only empty, non-editable slots are filled, so call fill after placing items and
            // marking editable slots.
            if (inventory.getItem(slot) == null && !editableSlots.contains(slot)) {
                inventory.setItem(slot, item);
            }
        }
    }

    /** Marks a slot inside the inventory as editable; out-of-range slots are ignored. */
    public void markEditable(int slot) {
        if (slot >= 0 && slot < inventory.getSize()) {
            editableSlots.add(slot);
        }
    }

    public boolean isEditable(int slot) {
        return editableSlots.contains(slot);
    }

    public Set<Integer> getEditableSlots() {
        // Returns the live set rather than a copy, so changes made through it affect fill and
        // isEditable.
        return editableSlots;
    }

    public void setItem(int slot, ItemStack item, ClickHandler handler) {
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        inventory.setItem(slot, item);
        if (handler != null) {
            handlers.put(slot, handler);
        }
    }

    public GuiItem itemAt(int slot) {
        return items.get(slot);
    }

    public ClickHandler handlerAt(int slot) {
        return handlers.get(slot);
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }

    @FunctionalInterface
    public interface ClickHandler {
        void handle(Player player, InventoryClickEvent event);
    }

    /**
     * Action strings and an optional permission attached to a slot; a null action list becomes an
     * empty list.
     */
    public static class GuiItem {

        private final List<String> actions;
        private final String permission;

        public GuiItem(List<String> actions, String permission) {
            this.actions = actions == null ? new ArrayList<>() : actions;
            this.permission = permission;
        }

        public List<String> getActions() {
            return actions;
        }

        public String getPermission() {
            return permission;
        }
    }
}
