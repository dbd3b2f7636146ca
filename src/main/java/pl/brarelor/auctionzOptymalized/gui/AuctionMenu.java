/*
 * Builds the auction browse and expired-item inventories from configured menu sections and wires
 * each slot's click back into the auction manager. openBrowse normalizes the query and category
 * and gets listings through a per-player cache of the last search. It then slices them into pages
 * over the configured listing slots and adds category tabs, navigation and utility buttons before
 * filling empty slots and opening the Gui. Listing and claim clicks act on the auction and then
 * rebuild the menu from its current state. The search map is the only state kept between renders
 * and is keyed by player UUID.
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.auction.AuctionManager;
import pl.brarelor.auctionzOptymalized.auction.CategoryManager;
import pl.brarelor.auctionzOptymalized.auction.Listing;
import pl.brarelor.auctionzOptymalized.utils.ChatUtil;
import pl.brarelor.auctionzOptymalized.utils.ItemUtil;
import pl.brarelor.auctionzOptymalized.utils.TimeUtil;

public class AuctionMenu {

    /**
     * Width of a chest row; rows times this gives the inventory size, and six rows bound the
     * default listing area.
     */
    private static final int SLOTS_PER_ROW = 9;

    private final AuctionzOptymalized plugin;
    /**
     * Last search per player. Pagination and re-renders re-resolve the query
     * and category from here, and the results are reused while they still match.
     */
    private final Map<UUID, Search> searches = new HashMap<>();

    public AuctionMenu(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    /** Browse without changing the player's current query or category. */
    public void openBrowse(Player player, int page) {
        // Passing the cached query and category keeps filters across pagination; with no cached
        // search both are null and the unfiltered list is shown.
        openBrowse(player, page, currentQuery(player), currentCategory(player));
    }

    /** Browse within the player's current category. */
    public void openBrowse(Player player, int page, String query) {
        openBrowse(player, page, query, currentCategory(player));
    }

    /**
     * Renders one page. An out-of-range page is clamped. A null or blank query means no text
     * filter, and an unresolved or 'everything' category means no category filter.
     */
    public void openBrowse(Player player, int page, String requestedQuery, String requestedCategory) {
        ConfigurationSection menuSection = menu("auction");
        if (menuSection == null) {
            player.sendMessage(plugin.message("menu-not-found", "%menu%", "auction"));
            return;
        }

        AuctionManager manager = plugin.auction();
        String query = normalize(requestedQuery);
        String category = normalizeCategory(requestedCategory);
        // Runs after normalization, so cache entries are compared on normalized values.
        List<Listing> listings = results(player, query, category);
        List<Integer> slots = listingSlots(menuSection);
        // Treating zero configured slots as one keeps the division below from dividing by zero.
        int perPage = Math.max(1, slots.size());
        // For example, 23 listings over 21 slots give ceil(23/21) = 2 pages; zero listings still
        // give one page.
        int totalPages = Math.max(1, (int) Math.ceil((double) listings.size() / perPage));
        // Clamps to 0..totalPages-1: asking for page 5 of 2 shows index 1, and a negative page
        // shows 0.
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        Gui gui = create(menuSection, player, safePage, totalPages, label(query));

        for (int index = 0; index < slots.size(); index++) {
            // With 21 slots, page index 1 starts at listing 21.
            int listingIndex = safePage * perPage + index;
            if (listingIndex >= listings.size()) {
                break;
            }

            Listing listing = listings.get(listingIndex);
            ItemStack entry = ItemUtil.withExtraLore(
                    listing.getItem(),
                    menuSection.getStringList("listing-lore"),
                    "%seller%", listing.getSellerName(),
                    "%price%", plugin.economy().format(listing.getPrice()),
                    "%time%", TimeUtil.format(listing.remainingMillis()));

            // The lambda captures the listing as rendered and the clamped page, so the click acts
            // on that listing and returns to the same page.
            gui.setItem(slots.get(index), entry,
                    (clicker, event) -> handleListingClick(clicker, listing, event.isRightClick(), safePage));
        }

        // %total% and %results% both carry the filtered count.
        Object[] placeholders = {
                "%player%", player.getName(),
                "%page%", safePage + 1,
                "%pages%", totalPages,
                "%total%", listings.size(),
                "%results%", listings.size(),
                "%query%", label(query),
                "%category%", categoryName(category),
                "%listings%", manager.listingsOf(player.getUniqueId()).size(),
                "%expired%", manager.expiredOf(player.getUniqueId()).size(),
                "%balance%", plugin.economy().format(plugin.economy().balance(player))
        };

        // Tabs are placed before buttons and fill; a later setItem on the same slot replaces the
        // earlier item.
        categories(gui, menuSection, player, query, category);

        // The no-results item appears only while a filter is active, not for an empty auction
        // house.
        if ((query != null || category != null) && listings.isEmpty()) {
            ConfigurationSection empty = menuSection.getConfigurationSection("no-results");
            if (empty != null) {
                // Uses slot 22 when the section sets none.
                gui.setItem(empty.getInt("slot", 22), ItemUtil.fromSection(empty, placeholders),
                        (clicker, event) -> {/* informational */});
            }
        }

        ConfigurationSection buttons = menuSection.getConfigurationSection("buttons");
        if (buttons != null) {
            // Previous and next buttons are added only when that page exists.
            if (safePage > 0) {
                // Navigation reuses the normalized query and category captured for this render.
                button(gui, buttons, "previous", (clicker, event) -> openBrowse(clicker, safePage - 1, query, category),
                        placeholders);
            }
            if (safePage < totalPages - 1) {
                button(gui, buttons, "next", (clicker, event) -> openBrowse(clicker, safePage + 1, query, category),
                        placeholders);
            }
            if (manager.searchEnabled()) {
                button(gui, buttons, "search", (clicker, event) -> plugin.searchMenu().open(clicker, query), placeholders);
                // Clearing the search keeps the category and returns to the first page.
                if (query != null) {
                    button(gui, buttons, "clear-search", (clicker, event) -> openBrowse(clicker, 0, null, category),
                            placeholders);
                }
            }
            button(gui, buttons, "expired", (clicker, event) -> openExpired(clicker, 0), placeholders);
            button(gui, buttons, "sell", (clicker, event) -> plugin.sellMenu().open(clicker, null), placeholders);
            button(gui, buttons, "info", (clicker, event) -> {/* informational */}, placeholders);
            button(gui, buttons, "close", (clicker, event) -> clicker.closeInventory(), placeholders);
        }

        // Filling runs last so it only covers slots nothing else has taken.
        fill(gui, menuSection, player);
        gui.open(player);
    }

    /**
     * Adds one tab per enabled, styled category and highlights the active one. Clicking a tab
     * keeps the query and selects that category. Clicking the tab that is already selected, or the
     * 'everything' tab, removes the category filter.
     */
    private void categories(Gui gui, ConfigurationSection section, Player player, String query, String category) {
        ConfigurationSection tabs = section.getConfigurationSection("categories");
        if (tabs == null) {
            return;
        }

        ConfigurationSection selectedStyle = tabs.getConfigurationSection("selected");
        // Counts are computed once per render; a category missing from the map shows 0.
        Map<String, Integer> counts = plugin.categories().counts(plugin.auction());
        for (CategoryManager.Category entry : plugin.categories().all()) {
            ConfigurationSection style = tabs.getConfigurationSection(entry.id());
            // Categories without a style section are not shown; enabled defaults to true.
            if (style == null || !style.getBoolean("enabled", true)) {
                continue;
            }

            String categoryId = entry.id();
            Object[] placeholders = {
                    "%player%", player.getName(),
                    "%category%", categoryName(categoryId),
                    "%amount%", counts.getOrDefault(categoryId, 0),
                    "%query%", label(query)
            };
            ItemStack item = ItemUtil.fromSection(style, placeholders);
            // The 'everything' tab counts as selected when no category filter is active.
            boolean selected = entry.isEverything() ? category == null : categoryId.equals(category);

            if (selected && selectedStyle != null) {
                item = highlight(item, selectedStyle, placeholders);
            }

            // Clicking the selected tab passes null, which toggles the filter off.
            String selectedCategory = selected ? null : entry.isEverything() ? null : categoryId;
            // An unset slot becomes -1, which setItem ignores, so the tab is skipped.
            gui.setItem(style.getInt("slot", -1), item,
                    (clicker, event) -> openBrowse(clicker, 0, query, selectedCategory));
        }
    }

    /** Overlay of {@code selected} settings (material, name, lore, glow) on top of the tab style. */
    private ItemStack highlight(ItemStack base, ConfigurationSection selected, Object[] placeholders) {
        // Works on a clone so the passed item stays unchanged.
        ItemStack item = base.clone();

        String material = selected.getString("material");
        if (material != null) {
            item.setType(ItemUtil.material(material));
        }

        ItemMeta meta = item.getItemMeta();
        // If the item has no meta, only the material change is applied.
        if (meta == null) {
            return item;
        }

        String name = selected.getString("name");
        if (name != null) {
            meta.setDisplayName(ChatUtil.colorize(ChatUtil.placeholders(name, placeholders)));
        }

        List<String> lore = selected.getStringList("lore");
        if (!lore.isEmpty()) {
            meta.setLore(ChatUtil.colorizeLore(lore, placeholders));
        }

        // Glow stays on unless the selected section sets glow to false.
        if (selected.getBoolean("glow", true)) {
            meta.setEnchantmentGlintOverride(true);
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Results are reused while the query and category are unchanged and the
     * auction version has not moved.
     */
    private List<Listing> results(Player player, String query, String category) {
        AuctionManager auction = plugin.auction();
        UUID playerId = player.getUniqueId();
        // An unfiltered view drops the cached search, so currentQuery and currentCategory return
        // null afterwards.
        if (query == null && category == null) {
            searches.remove(playerId);
            return auction.activeListings();
        }

        Search cached = searches.get(playerId);
        // The version check throws the cache away once auction state moves; matching filters alone
        // are not enough.
        if (cached != null && cached.version() == auction.version()
                && Objects.equals(cached.query(), query)
                && Objects.equals(cached.category(), category)) {
            return cached.results();
        }

        // The category id is resolved to its Category object before searching.
        List<Listing> results = auction.search(query, plugin.categories().byId(category));
        searches.put(playerId, new Search(query, category, results, auction.version()));
        return results;
    }

    /** Query applied to the menu the player is currently viewing, if any. */
    public String currentQuery(Player player) {
        Search search = searches.get(player.getUniqueId());
        return search == null ? null : search.query();
    }

    /** Category applied to the menu the player is currently viewing, if any. */
    public String currentCategory(Player player) {
        Search search = searches.get(player.getUniqueId());
        return search == null ? null : search.category();
    }

    /** Number of entries the player's current menu is paginating through. */
    public int lastResultCount(Player player) {
        Search search = searches.get(player.getUniqueId());
        // Without a cached search the player sees the unfiltered list, so the total active count
        // is returned.
        return search == null ? plugin.auction().activeListings().size() : search.results().size();
    }

    public void clearSearch(UUID playerId) {
        searches.remove(playerId);
    }

    private String normalize(String query) {
        if (query == null) {
            return null;
        }

        // Trimming is delegated to the auction manager; a null or blank result counts as no query.
        String trimmed = plugin.auction().trimQuery(query);
        return trimmed == null || trimmed.isBlank() ? null : trimmed;
    }

    private String normalizeCategory(String category) {
        CategoryManager.Category resolved = plugin.categories().byId(category);
        // A null resolution and the 'everything' category both normalize to null.
        return resolved == null || resolved.isEverything() ? null : resolved.id();
    }

    private String categoryName(String category) {
        // Category names come from language keys of the form gui.categories.<id>.
        return category == null ? plugin.lang().text("gui.categories.all") : plugin.lang().text("gui.categories." + category);
    }

    String label(String query) {
        return query == null ? plugin.lang().text("gui.search.none") : query;
    }

    /**
     * Snapshot of one search; version is the auction version at the time the results were
     * computed.
     */
    private record Search(String query, String category, List<Listing> results, int version) {
    }

    /**
     * Lists the player's own expired listings. Clicking one tries to reclaim it and reopens the
     * same page. claim-all reclaims everything and returns to the first page.
     */
    public void openExpired(Player player, int page) {
        ConfigurationSection menuSection = menu("expired");
        if (menuSection == null) {
            player.sendMessage(plugin.message("menu-not-found", "%menu%", "expired"));
            return;
        }

        List<Listing> listings = plugin.auction().expiredOf(player.getUniqueId());
        List<Integer> slots = listingSlots(menuSection);
        int perPage = Math.max(1, slots.size());
        int totalPages = Math.max(1, (int) Math.ceil((double) listings.size() / perPage));
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        // The title's %query% placeholder gets the no-search label.
        Gui gui = create(menuSection, player, safePage, totalPages, label(null));

        for (int index = 0; index < slots.size(); index++) {
            int listingIndex = safePage * perPage + index;
            if (listingIndex >= listings.size()) {
                break;
            }

            Listing listing = listings.get(listingIndex);
            ItemStack entry = ItemUtil.withExtraLore(
                    listing.getItem(),
                    menuSection.getStringList("listing-lore"),
                    "%price%", plugin.economy().format(listing.getPrice()));

            gui.setItem(slots.get(index), entry, (clicker, event) -> {
                // Any false result is reported with the no-space message.
                if (plugin.auction().claimExpired(clicker, listing.getId())) {
                    clicker.sendMessage(plugin.message("auction.claimed",
                            "%item%", plugin.auction().itemName(listing.getItem())));
                } else {
                    clicker.sendMessage(plugin.message("auction.no-space"));
                }
                // Reopening with the old page index still works after the list shrinks, because
                // openExpired clamps it.
                openExpired(clicker, safePage);
            });
        }

        Object[] placeholders = {
                "%player%", player.getName(),
                "%page%", safePage + 1,
                "%pages%", totalPages,
                "%expired%", listings.size()
        };

        ConfigurationSection buttons = menuSection.getConfigurationSection("buttons");
        if (buttons != null) {
            if (safePage > 0) {
                button(gui, buttons, "previous", (clicker, event) -> openExpired(clicker, safePage - 1), placeholders);
            }
            if (safePage < totalPages - 1) {
                button(gui, buttons, "next", (clicker, event) -> openExpired(clicker, safePage + 1), placeholders);
            }
            // Back opens the browse view with the player's cached query and category.
            button(gui, buttons, "back", (clicker, event) -> openBrowse(clicker, 0), placeholders);
            button(gui, buttons, "claim-all", (clicker, event) -> {
                int claimed = plugin.auction().claimExpired(clicker);
                clicker.sendMessage(claimed > 0
                        ? plugin.message("auction.claimed-all", "%amount%", claimed)
                        : plugin.message("auction.nothing-expired"));
                openExpired(clicker, 0);
            }, placeholders);
        }

        fill(gui, menuSection, player);
        gui.open(player);
    }

    /**
     * A right-click by the seller or by an admin cancels the listing; any other click attempts a
     * purchase. Both paths reopen the browse view at the same page with the player's cached
     * filters.
     */
    private void handleListingClick(Player player, Listing listing, boolean rightClick, int page) {
        AuctionManager manager = plugin.auction();
        boolean ownListing = listing.getSellerId().equals(player.getUniqueId());

        if (rightClick && (ownListing || player.hasPermission(AuctionzOptymalized.ADMIN_PERMISSION))) {
            // The third argument is true only when an admin cancels someone else's listing.
            if (manager.cancel(listing.getId(), player.getUniqueId(), !ownListing)) {
                player.sendMessage(plugin.message("auction.cancelled", "%item%", manager.itemName(listing.getItem())));
            } else {
                player.sendMessage(plugin.message("auction.not-found"));
            }
            openBrowse(player, page);
            return;
        }

        AuctionManager.BuyResult result = manager.buy(player, listing.getId());
        // Messages use the item, price and seller from the listing as it was rendered.
        switch (result) {
            case OK -> player.sendMessage(plugin.message("auction.bought",
                    "%item%", manager.itemName(listing.getItem()),
                    "%price%", plugin.economy().format(listing.getPrice()),
                    "%seller%", listing.getSellerName()));
            case NOT_FOUND -> player.sendMessage(plugin.message("auction.not-found"));
            case EXPIRED -> player.sendMessage(plugin.message("auction.listing-expired"));
            case OWN_LISTING -> player.sendMessage(plugin.message("auction.own-listing"));
            case NO_SPACE -> player.sendMessage(plugin.message("auction.no-space"));
            case NOT_ENOUGH_MONEY -> player.sendMessage(plugin.message("auction.not-enough-money",
                    "%price%", plugin.economy().format(listing.getPrice())));
        }
        openBrowse(player, page);
    }

    /**
     * Title placeholders use a 1-based page. Rows are clamped to 1..6, so rows: 9 gives a 54-slot
     * inventory and rows: 0 gives 9 slots.
     */
    Gui create(ConfigurationSection menuSection, Player player, int page, int pages, String query) {
        String title = ChatUtil.colorize(ChatUtil.placeholders(
                menuSection.getString("title", "&8Auction"),
                "%player%", player.getName(),
                "%page%", page + 1,
                "%pages%", pages,
                "%query%", query));
        int rows = Math.max(1, Math.min(6, menuSection.getInt("rows", 6)));
        // The section name becomes the Gui id.
        return new Gui(menuSection.getName(), title, rows * SLOTS_PER_ROW, menuSection.getString("click-sound"));
    }

    /**
     * Missing or disabled buttons are skipped; a button without a slot gets -1, which Gui.setItem
     * ignores.
     */
    void button(Gui gui, ConfigurationSection buttons, String key, Gui.ClickHandler handler, Object... placeholders) {
        ConfigurationSection button = buttons.getConfigurationSection(key);
        if (button == null || !button.getBoolean("enabled", true)) {
            return;
        }

        gui.setItem(button.getInt("slot", -1), ItemUtil.fromSection(button, placeholders), handler);
    }

    void fill(Gui gui, ConfigurationSection menuSection, Player player) {
        ConfigurationSection fill = menuSection.getConfigurationSection("fill");
        // Fill is off unless the section sets enabled to true.
        if (fill == null || !fill.getBoolean("enabled", false)) {
            return;
        }

        gui.fill(ItemUtil.fromSection(fill, "%player%", player.getName()));
    }

    /**
     * Explicit listing-slots take precedence. Otherwise a from/to range is expanded, defaulting to
     * 0..44 (the first five rows) and clamped to 0..53; for example, from 10 to 16 yields seven
     * slots.
     */
    List<Integer> listingSlots(ConfigurationSection menuSection) {
        // Copied into an ArrayList so the range loop below can add to it.
        List<Integer> slots = new ArrayList<>(menuSection.getIntegerList("listing-slots"));
        if (!slots.isEmpty()) {
            return slots;
        }

        ConfigurationSection area = menuSection.getConfigurationSection("listing-area");
        int from = area == null ? 0 : area.getInt("from", 0);
        int to = area == null ? 44 : area.getInt("to", 44);
        for (int slot = Math.max(0, from); slot <= Math.min(SLOTS_PER_ROW * 6 - 1, to); slot++) {
            slots.add(slot);
        }
        return slots;
    }

    private ConfigurationSection menu(String id) {
        return plugin.styles().menu(id);
    }
}
