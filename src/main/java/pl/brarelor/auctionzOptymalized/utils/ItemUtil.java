package pl.brarelor.auctionzOptymalized.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Menu items built from style sections. */
public final class ItemUtil {

    private ItemUtil() {
    }

    /** The material of that name, or a barrier so that a wrong name shows in the menu. */
    public static Material material(String name) {
        // A null name also gives a barrier.
        Material material = name == null ? null : Material.matchMaterial(name);
        return material == null ? Material.BARRIER : material;
    }

    /** An item from {@code material}, {@code amount}, {@code name}, {@code lore} and {@code glow}. */
    public static ItemStack fromSection(ConfigurationSection section, Object... placeholders) {
        // A missing material gives a barrier, and an amount below 1 is raised to 1.
        ItemStack item = new ItemStack(material(section.getString("material")), Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = item.getItemMeta();
        // Items without meta, such as air, come back bare.
        if (meta == null) {
            return item;
        }
        String name = section.getString("name");
        if (name != null) {
            meta.setDisplayName(ChatUtil.colorize(ChatUtil.placeholders(name, placeholders)));
        }
        // Lore is always set, to an empty list when the section has none.
        meta.setLore(ChatUtil.colorizeLore(section.getStringList("lore"), placeholders));
        if (section.getBoolean("glow", false)) {
            // The glint is only ever switched on here; false leaves the default.
            meta.setEnchantmentGlintOverride(true);
        }
        item.setItemMeta(meta);
        return item;
    }

    /** A copy of the item with the lines added under its lore. */
    public static ItemStack withExtraLore(ItemStack source, List<String> lines, Object... placeholders) {
        ItemStack item = source.clone();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        // The existing lore is copied first, so the new lines go underneath without touching the
        // source's list.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.addAll(ChatUtil.colorizeLore(lines, placeholders));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
