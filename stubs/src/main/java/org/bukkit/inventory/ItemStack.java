package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for a stack of items: type, amount, and a name, lore and glint in its meta. */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    /** A copy of the meta, or null for air. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new ItemMeta() : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }

    /** The plain map a configuration stores for this stack. */
    public Map<String, Object> serialize() {
        // Glint is not saved, so a stack read back loses it; Bukkit keeps all meta.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta.hasDisplayName()) {
            map.put("name", meta.getDisplayName());
        }
        if (meta.hasLore()) {
            map.put("lore", meta.getLore());
        }
        return map;
    }

    /** Reads back what {@link #serialize()} wrote; null for an unknown type. */
    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        Material type = Material.matchMaterial(String.valueOf(map.get("type")));
        if (type == null) {
            return null;
        }
        ItemStack item = new ItemStack(type, map.get("amount") instanceof Number number ? number.intValue() : 1);
        item.meta.setDisplayName((String) map.get("name"));
        item.meta.setLore((List<String>) map.get("lore"));
        return item;
    }

    @Override
    public String toString() {
        return amount + "x " + type + (meta.hasDisplayName() ? " '" + meta.getDisplayName() + "'" : "")
                + (meta.hasLore() ? " " + meta.getLore() : "") + (meta.hasEnchantmentGlintOverride() ? " (glowing)" : "");
    }
}
