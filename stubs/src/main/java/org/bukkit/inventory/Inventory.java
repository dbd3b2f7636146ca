package org.bukkit.inventory;

import java.util.HashMap;

/** Stand-in for an inventory: a titled row of slots, null where a slot is empty. */
public class Inventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    /** Puts each stack into the first empty slot; returns what found none, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            // Unlike Bukkit, stacks never merge with like stacks or split by max size.
            int slot = firstEmpty();
            if (slot < 0) {
                leftovers.put(index, stacks[index]);
            } else {
                items[slot] = stacks[index];
            }
        }
        return leftovers;
    }
}
