package org.bukkit;

import java.util.Locale;

/** Stand-in for the item types: those the plug-in's files and tests name. */
public enum Material {
    AIR, BARRIER, BEDROCK, STONE, COBBLESTONE, DIRT, SAND, GLASS, OAK_LOG, OAK_PLANKS,
    DIAMOND_SWORD, DIAMOND_PICKAXE, IRON_SWORD, IRON_PICKAXE, BOW,
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, COAL, BREAD, APPLE, COOKED_BEEF,
    ARROW, BOOK, CHEST, COMPASS, HOPPER, NAME_TAG, PAINTING, PAPER, LIME_DYE, RED_DYE, GRAY_STAINED_GLASS_PANE;

    /** The type of that name, any case, with or without "minecraft:", or null. */
    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, spaces don't become underscores here.
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
