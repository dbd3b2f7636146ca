/*
 * Builds the category tabs from config.yml and tells which tab a material belongs to. Every other
 * method sees only an empty list until reload() runs. reload() clears the list, puts the catch-all
 * tab first, then adds one tab per key under categories, in the order the config section returns
 * them. byId and counts both walk that same list.
 */
package pl.brarelor.auctionzOptymalized.auction;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** The category tabs: the built-in {@code all}, then those of config.yml ({@code categories: <id>: [MATERIAL, ...]}). */
public class CategoryManager {

    /** A category; {@code materials} is null for the one that holds everything. */
    public record Category(String id, Set<Material> materials) {

        public boolean isEverything() {
            return materials == null;
        }

        public boolean matches(Material material) {
            return materials == null || materials.contains(material);
        }
    }

    private final AuctionzOptymalized plugin;
    private final List<Category> categories = new ArrayList<>();

    public CategoryManager(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        categories.clear();
        // The catch-all goes in first, so it sits at the head of all() and byId("all") finds it
        // ahead of any configured key that is also named all.
        categories.add(new Category("all", null));
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("categories");
        if (section == null) {
            return;
        }
        for (String id : section.getKeys(false)) {
            // Names that do not resolve are logged and skipped. A category whose names all fail
            // still gets a tab, with an empty set, and it matches nothing.
            Set<Material> materials = EnumSet.noneOf(Material.class);
            for (String name : section.getStringList(id)) {
                Material material = Material.matchMaterial(name);
                if (material == null) {
                    plugin.getLogger().warning("Unknown material in category " + id + ": " + name);
                } else {
                    materials.add(material);
                }
            }
            categories.add(new Category(id, materials));
        }
    }

    public List<Category> all() {
        // Returns the live list itself, so a later reload changes what a caller is holding.
        return categories;
    }

    /** The category with that id, or null. */
    public Category byId(String id) {
        for (Category category : categories) {
            if (category.id().equals(id)) {
                return category;
            }
        }
        return null;
    }

    /** Category id to the number of active listings in it. */
    public Map<String, Integer> counts(AuctionManager auction) {
        Map<String, Integer> counts = new HashMap<>();
        for (Listing listing : auction.activeListings()) {
            for (Category category : categories) {
                if (category.matches(listing.getType())) {
                    // A listing is counted in every tab it matches: once in all, and once more in
                    // each configured tab holding its material. Tabs with no listings are absent
                    // from the map rather than mapped to zero.
                    counts.merge(category.id(), 1, Integer::sum);
                }
            }
        }
        return counts;
    }
}
