package pl.brarelor.auctionzOptymalized.auction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.economy.EconomyProvider;
import pl.brarelor.auctionzOptymalized.utils.ChatUtil;
import pl.brarelor.auctionzOptymalized.utils.InventoryUtil;
import pl.brarelor.auctionzOptymalized.utils.TimeUtil;

/**
 * The auction house itself: an in-memory index of every live listing, the
 * buy/sell rules, payouts, expiry and the on-disk file.
 *
 * <p>
 * Storage is a set of plain LinkedHashMaps used from the main thread. The only
 * thing written from another thread is the listings file, and even that is
 * built with {@code FileConfiguration#saveToString()} on the main thread and
 * then written under a lock, so worker threads never touch Bukkit objects.
 *
 * <p>
 * A UI-ready snapshot ({@link #activeListings()}) is rebuilt lazily after the
 * active listing set changes.
 */
public class AuctionManager implements Listener {

    /** Why a sell attempt failed (or succeeded). */
    public enum SellResult {
        /**
         * Checks run in the order they appear in sell(), so only the first failing rule is
         * reported.
         */
        OK, EMPTY_HAND, BLACKLISTED, TOO_MANY_LISTINGS, PRICE_TOO_LOW, PRICE_TOO_HIGH
    }

    /** Why a buy attempt failed (or succeeded). */
    public enum BuyResult {
        OK, NOT_FOUND, OWN_LISTING, NOT_ENOUGH_MONEY, NO_SPACE, EXPIRED
    }

    private final AuctionzOptymalized plugin;

    /** All live listings keyed by id - O(1) access for buy/cancel. */
    private final Map<UUID, Listing> listings = new LinkedHashMap<>();

    /** Listings grouped per seller for "my listings" and the limit check. */
    private final Map<UUID, List<Listing>> bySeller = new LinkedHashMap<>();

    /** Expired listings waiting for their owner to claim. */
    private final Map<UUID, List<Listing>> expired = new LinkedHashMap<>();

    /** Money owed to sellers whose deposit failed, paid out on join. */
    private final Map<UUID, Double> payouts = new LinkedHashMap<>();

    /** Guards file writes; below it the UI snapshot cache and its change counter. */
    private final Object saveLock = new Object();
    /**
     * A null value means stale. Every change to the index resets it, and activeListings() rebuilds
     * it.
     */
    private List<Listing> sortedCache;
    private int version;

    /** Distinct item ids for search suggestions, rebuilt when {@link #version} moves. */
    private List<String> suggestionCache;
    /**
     * Starts at -1 so it never equals version on the first lookup.
     */
    private int suggestionVersion = -1;

    private boolean dirty;

    public AuctionManager(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------
    // persistence
    // ------------------------------------------------------------------

    /** Loads listings, expired buckets and payouts from listings.yml. */
    public void load() {
        listings.clear();
        bySeller.clear();
        expired.clear();
        payouts.clear();
        // version is not reset but moved, so menus still see a change after a reload, even one
        // that finds no listings.
        sortedCache = null;
        version++;

        FileConfiguration data = plugin.configs().get("listings");

        // active listings
        ConfigurationSection active = data.getConfigurationSection("listings");
        if (active != null) {
            for (String id : active.getKeys(false)) {
                ConfigurationSection section = active.getConfigurationSection(id);
                // Broken entries are skipped and not kept in memory. The next save that runs drops
                // them from the file.
                Listing listing = section == null ? null : Listing.read(id, section);
                if (listing == null) {
                    plugin.getLogger().warning("Skipping broken listing entry: " + id);
                    continue;
                }
                index(listing);
            }
        }

        // expired listings waiting to be claimed
        ConfigurationSection expiredSection = data.getConfigurationSection("expired");
        if (expiredSection != null) {
            for (String owner : expiredSection.getKeys(false)) {
                ConfigurationSection ownerSection = expiredSection.getConfigurationSection(owner);
                if (ownerSection == null) {
                    continue;
                }
                for (String id : ownerSection.getKeys(false)) {
                    ConfigurationSection section = ownerSection.getConfigurationSection(id);
                    Listing listing = section == null ? null : Listing.read(id, section);
                    if (listing != null) {
                        // Grouped by the seller id stored in the listing, not by the section key
                        // it was found under.
                        expired.computeIfAbsent(listing.getSellerId(), key -> new ArrayList<>()).add(listing);
                    }
                }
            }
        }

        // payouts owed
        ConfigurationSection payoutSection = data.getConfigurationSection("payouts");
        if (payoutSection != null) {
            for (String owner : payoutSection.getKeys(false)) {
                try {
                    payouts.put(UUID.fromString(owner), payoutSection.getDouble(owner));
                } catch (IllegalArgumentException ignored) {
                    plugin.getLogger().warning("Skipping broken payout entry: " + owner);
                }
            }
        }

        plugin.getLogger().info("Loaded " + listings.size() + " listings.");
    }

    /** Saves the listings file asynchronously. */
    public void save(boolean force) {
        save(force, true);
    }

    /**
     * Saves listings.yml. Only touches the disk when something changed (or when
     * {@code force} is set, e.g. at shutdown). The string is built on the main
     * thread and, when async, written on a worker.
     */
    public void save(boolean force, boolean async) {
        // Periodic saves cost nothing while nothing has changed.
        if (!dirty && !force) {
            return;
        }
        FileConfiguration data = plugin.configs().get("listings");
        // rebuild the whole section set - simple and always consistent
        data.set("listings", null);
        data.set("expired", null);
        data.set("payouts", null);

        for (Listing listing : listings.values()) {
            listing.write(data.createSection("listings." + listing.getId()));
        }
        for (Map.Entry<UUID, List<Listing>> entry : expired.entrySet()) {
            for (Listing listing : entry.getValue()) {
                listing.write(data.createSection("expired." + entry.getKey() + "." + listing.getId()));
            }
        }
        for (Map.Entry<UUID, Double> entry : payouts.entrySet()) {
            data.set("payouts." + entry.getKey(), entry.getValue());
        }
        // Any change made after this point sets dirty again and is picked up by the next save.
        dirty = false; // the content is serialized on the main thread below, so it is safe to clear now

        String content = data.saveToString();
        File file = plugin.configs().file("listings");
        if (file == null) {
            return;
        }

        // A disabled plugin cannot schedule tasks, so the write happens inline instead.
        if (async && plugin.isEnabled()) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> write(file, content));
        } else {
            write(file, content);
        }
    }

    private void write(File file, String content) {
        // Serializes writes, so two async saves never write to the file at the same time.
        synchronized (saveLock) {
            try {
                Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
            } catch (IOException exception) {
                plugin.getLogger().severe("Could not save listings.yml: " + exception.getMessage());
            }
        }
    }

    // ------------------------------------------------------------------
    // queries (cheap, used by the menus)
    // ------------------------------------------------------------------

    /** Immutable, newest-first snapshot of every live listing for the UI. */
    public List<Listing> activeListings() {
        if (sortedCache == null) {
            List<Listing> active = new ArrayList<>(listings.values());
            // Newest first, by creation time in milliseconds.
            active.sort((first, second) -> Long.compare(second.getCreatedAt(), first.getCreatedAt()));
            sortedCache = Collections.unmodifiableList(active);
        }
        return sortedCache;
    }

    /** Searches every listing without a category filter. */
    public List<Listing> search(String query) {
        return search(query, null);
    }

    /**
     * Finds listings for the player search and the category filter.
     *
     * <p>
     * A query is split into words and every word has to match; what else counts
     * as "matching" is set in the {@code auction.search} section of {@code config.yml}:
     *
     * <ul>
     * <li>{@code auction.search.match-lore} - the text under the item's lore;</li>
     * <li>{@code auction.search.match-seller} - the seller's name.</li>
     * </ul>
     *
     * @param query    search text (may be empty)
     * @param category {@code null} (or "everything") to search the whole house
     */
    public List<Listing> search(String query, CategoryManager.Category category) {
        String[] tokens = tokens(query);
        boolean filtered = category != null && !category.isEverything();
        // With no words and no filter, this returns the shared unmodifiable snapshot; otherwise it
        // returns a fresh list.
        if (tokens.length == 0 && !filtered) {
            return activeListings();
        }

        boolean searchLore = plugin.getConfig().getBoolean("auction.search.match-lore", true);
        boolean searchSeller = plugin.getConfig().getBoolean("auction.search.match-seller", true);

        List<Listing> hits = new ArrayList<>();
        for (Listing listing : activeListings()) {
            if (filtered && !category.matches(listing.getType())) {
                continue;
            }
            if (tokens.length > 0 && !listing.matches(tokens, searchLore, searchSeller)) {
                continue;
            }
            hits.add(listing);
        }
        return hits;
    }

    /**
     * splits a query into lowercase words, '_' is a space so "dia_sw" works too
     */
    public static String[] tokens(String query) {
        if (query == null || query.isBlank()) {
            return new String[0];
        }
        // Example: "  Dia_Sw  Gold " becomes ["dia", "sw", "gold"].
        return query.trim().toLowerCase(Locale.ROOT).replace('_', ' ').split("\\s+");
    }

    /** Distinct item ids currently for sale - search suggestions, rebuilt lazily. */
    public List<String> suggestions() {
        // Rebuilt only after version moves. TreeSet keeps the ids sorted and unique.
        if (suggestionCache == null || suggestionVersion != version) {
            Set<String> ids = new TreeSet<>();
            for (Listing listing : listings.values()) {
                ids.add(listing.getType().name().toLowerCase(Locale.ROOT));
            }
            suggestionCache = List.copyOf(ids);
            suggestionVersion = version;
        }
        return suggestionCache;
    }

    /** Whether the player search is turned on in config.yml at all. */
    public boolean searchEnabled() {
        return plugin.getConfig().getBoolean("auction.search.enabled", true);
    }

    /** Clamps a query to {@code auction.search.max-length} characters. */
    public String trimQuery(String query) {
        if (query == null) {
            return null;
        }
        String trimmed = query.trim();
        // At least 1, so a zero or negative setting still allows one character. With 48, a
        // 60-character query is cut to its first 48.
        int max = Math.max(1, plugin.getConfig().getInt("auction.search.max-length", 48));
        return trimmed.length() > max ? trimmed.substring(0, max) : trimmed;
    }

    /** Bumps whenever the active listing set changes - the menus' refresh signal. */
    public int version() {
        return version;
    }

    /** Active listings of one seller (read-only view). */
    public List<Listing> listingsOf(UUID sellerId) {
        List<Listing> owned = bySeller.get(sellerId);
        // A live view: it changes as that seller's listings are added or removed.
        return owned == null ? List.of() : Collections.unmodifiableList(owned);
    }

    /** Expired-but-unclaimed listings of one seller. */
    public List<Listing> expiredOf(UUID sellerId) {
        // A copy, so callers can iterate while claims change the bucket.
        return new ArrayList<>(expired.getOrDefault(sellerId, List.of()));
    }

    /** Looks up a live listing, or null. */
    public Listing byId(UUID id) {
        return listings.get(id);
    }

    // ------------------------------------------------------------------
    // actions (all times in ms)
    // ------------------------------------------------------------------

    /**
     * Creates a listing from a copy of the given item.
     *
     * @return why the listing was or was not created
     */
    public SellResult sell(Player seller, ItemStack item, double price) {
        if (item == null || item.getType() == Material.AIR) {
            return SellResult.EMPTY_HAND;
        }
        if (isBlacklisted(item.getType())) {
            return SellResult.BLACKLISTED;
        }
        if (price < minPrice()) {
            return SellResult.PRICE_TOO_LOW;
        }
        if (price > maxPrice()) {
            return SellResult.PRICE_TOO_HIGH;
        }

        // listing cap per player (the bypass permission skips it, default is 5)
        int limit = plugin.getConfig().getInt("auction.max-listings-per-player", 5);
        // A limit of 0 or below turns the cap off.
        if (limit > 0 && listingsOf(seller.getUniqueId()).size() >= limit
                && !seller.hasPermission("auctionzoptymalized.limit.bypass")) {
            return SellResult.TOO_MANY_LISTINGS;
        }

        long now = System.currentTimeMillis();
        // The fallback is 48 h = 172,800,000 ms.
        long duration = TimeUtil.parse(plugin.getConfig().getString("auction.listing-duration", "48h"), 48L * 3_600_000L);
        Listing listing = new Listing(
                UUID.randomUUID(), seller.getUniqueId(), seller.getName(),
                item.clone(), price, now, now + duration);
        index(listing);
        dirty = true;
        return SellResult.OK;
    }

    /** Optional public broadcast of a fresh listing (config: auction.broadcast-new-listings). */
    public void broadcastListing(Player seller, ItemStack item, double price) {
        if (!plugin.getConfig().getBoolean("auction.broadcast-new-listings", false)) {
            return;
        }
        ChatUtil.broadcast(plugin.rawMessage("auction.broadcast",
                "%player%", seller.getName(),
                "%item%", itemName(item),
                "%price%", plugin.economy().format(price)));
    }

    /** Buys a listing. Removes it only when money + inventory space check out. */
    public BuyResult buy(Player buyer, UUID listingId) {
        Listing listing = listings.get(listingId);
        if (listing == null) {
            return BuyResult.NOT_FOUND;
        }
        if (listing.isExpired()) {
            // A listing found expired at buy time moves to the seller's bucket at once, without
            // waiting for the periodic task.
            expire(listing);
            return BuyResult.EXPIRED;
        }
        if (listing.getSellerId().equals(buyer.getUniqueId())
                && !plugin.getConfig().getBoolean("auction.allow-buying-own", false)) {
            return BuyResult.OWN_LISTING;
        }
        // Space is checked before any money moves, so the buyer is never charged for an item that
        // cannot be handed over.
        if (!InventoryUtil.hasSpace(buyer)) {
            return BuyResult.NO_SPACE;
        }

        EconomyProvider economy = plugin.economy();
        // A failed withdraw is reported as NOT_ENOUGH_MONEY too.
        if (!economy.has(buyer, listing.getPrice()) || !economy.withdraw(buyer, listing.getPrice())) {
            return BuyResult.NOT_ENOUGH_MONEY;
        }

        // money moved - take the listing out of the index before anything else
        unindex(listing);
        dirty = true;

        double tax = plugin.getConfig().getDouble("auction.tax-percent", 0.0);
        // The tax is clamped to 0..100. Example: price 1000 with tax 5 pays 950; a tax of 150 pays
        // 0.
        double payout = listing.getPrice() * (1 - Math.max(0, Math.min(100, tax)) / 100.0);
        // Works for offline sellers too. A failed deposit is queued in payouts.
        pay(Bukkit.getOfflinePlayer(listing.getSellerId()), payout);

        InventoryUtil.giveOrDrop(buyer, listing.getItem());

        Player seller = Bukkit.getPlayer(listing.getSellerId());
        if (seller != null) {
            seller.sendMessage(plugin.message("auction.sold",
                    "%item%", itemName(listing.getItem()),
                    "%buyer%", buyer.getName(),
                    "%price%", economy.format(payout)));
        }
        return BuyResult.OK;
    }

    /**
     * Cancels an active listing. Only its seller may cancel his own listing,
     * unless {@code force} is used.
     *
     * @return {@code true} when a listing was removed
     */
    public boolean cancel(UUID listingId, UUID requesterId, boolean force) {
        Listing listing = listings.get(listingId);
        // A cancelled listing goes to the expired bucket, so its item is claimed back the usual
        // way.
        if (listing == null || (!force && !listing.getSellerId().equals(requesterId))) {
            return false;
        }
        expire(listing);
        return true;
    }

    /**
     * Hands every expired listing of a player back to him while he has space;
     * the rest stays for a later claim.
     *
     * @return how many items were actually claimed
     */
    public int claimExpired(Player player) {
        // The bucket is removed whole, and only the items that did not fit are put back.
        List<Listing> owned = expired.remove(player.getUniqueId());
        if (owned == null || owned.isEmpty()) {
            return 0;
        }
        int claimed = 0;
        List<Listing> leftovers = new ArrayList<>();
        for (Listing listing : owned) {
            if (InventoryUtil.hasSpace(player)) {
                InventoryUtil.giveOrDrop(player, listing.getItem());
                claimed++;
            } else {
                leftovers.add(listing); // no room yet - keep it for the next claim
            }
        }
        if (!leftovers.isEmpty()) {
            expired.put(player.getUniqueId(), leftovers);
        }
        dirty = true;
        return claimed;
    }

    /**
     * Claims exactly one expired listing.
     *
     * @return true when the item was handed over
     */
    public boolean claimExpired(Player player, UUID listingId) {
        List<Listing> owned = expired.get(player.getUniqueId());
        if (owned == null) {
            return false;
        }
        // Uses an explicit iterator so the matched entry can be removed while looping.
        for (Iterator<Listing> iterator = owned.iterator(); iterator.hasNext();) {
            Listing listing = iterator.next();
            if (!listing.getId().equals(listingId)) {
                continue;
            }
            if (!InventoryUtil.hasSpace(player)) {
                return false;
            }
            InventoryUtil.giveOrDrop(player, listing.getItem());
            iterator.remove();
            if (owned.isEmpty()) {
                expired.remove(player.getUniqueId());
            }
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Expires every listing that ran out of time. Runs periodically from the
     * plugin's expiry task.
     *
     * @return how many listings just expired
     */
    public int expireOldListings() {
        List<Listing> timedOut = new ArrayList<>();
        // Listings are collected first because expire() modifies this map during iteration.
        for (Listing listing : listings.values()) {
            if (listing.isExpired()) {
                timedOut.add(listing);
            }
        }
        for (Listing listing : timedOut) {
            expire(listing);
            Player seller = Bukkit.getPlayer(listing.getSellerId());
            if (seller != null) {
                seller.sendMessage(plugin.message("auction.expired-notify", "%item%", itemName(listing.getItem())));
            }
        }
        return timedOut.size();
    }

    /**
     * Expires every live listing. Runs through the normal expiry path, so items
     * wait for their owners and nothing is lost.
     *
     * @return how many listings were expired
     */
    public int clearAll() {
        int removed = listings.size();
        // Iterates over a copy for the same reason: expire() removes entries from listings.
        for (Listing listing : new ArrayList<>(listings.values())) {
            expire(listing);
        }
        return removed;
    }

    /** Money a seller is still owed. */
    public double pendingPayout(UUID playerId) {
        return payouts.getOrDefault(playerId, 0.0);
    }

    // ------------------------------------------------------------------
    // join payouts
    // ------------------------------------------------------------------

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        claimPayout(event.getPlayer());
    }

    /** Pays out everything owed to this player (also usable manually). */
    public void claimPayout(Player player) {
        Double amount = payouts.get(player.getUniqueId());
        // A zero or negative entry is not paid and stays in the map.
        if (amount == null || amount <= 0) {
            return;
        }
        if (!plugin.economy().deposit(player, amount)) {
            // The entry is removed only after a successful deposit.
            return; // economy hiccup - the debt stays and is retried on the next join
        }
        payouts.remove(player.getUniqueId());
        dirty = true;
        player.sendMessage(plugin.message("auction.payout-claimed", "%amount%", plugin.economy().format(amount)));
    }

    // ------------------------------------------------------------------
    // internals
    // ------------------------------------------------------------------

    /** Pays a seller now, or remembers the debt if the deposit fails. */
    private void pay(OfflinePlayer seller, double amount) {
        if (plugin.economy().deposit(seller, amount)) {
            return;
        }
        // Repeated failed deposits add up, e.g. 950 and then 300 are owed as 1250.
        payouts.merge(seller.getUniqueId(), amount, Double::sum);
        dirty = true;
    }

    /** Moves a listing from the active index into the seller's expired bucket. */
    private void expire(Listing listing) {
        unindex(listing);
        expired.computeIfAbsent(listing.getSellerId(), key -> new ArrayList<>()).add(listing);
        dirty = true;
    }

    private void index(Listing listing) {
        listings.put(listing.getId(), listing);
        bySeller.computeIfAbsent(listing.getSellerId(), key -> new ArrayList<>()).add(listing);
        // Any change to the index invalidates the UI snapshot and moves the suggestion version.
        sortedCache = null;
        version++;
    }

    private void unindex(Listing listing) {
        listings.remove(listing.getId());
        List<Listing> owned = bySeller.get(listing.getSellerId());
        if (owned != null) {
            owned.remove(listing);
            if (owned.isEmpty()) {
                bySeller.remove(listing.getSellerId());
            }
        }
        sortedCache = null;
        version++;
    }

    private boolean isBlacklisted(Material material) {
        // The list is read from config on every call, and entries are matched against Material
        // names ignoring case.
        Collection<String> blacklist = plugin.getConfig().getStringList("auction.blacklist");
        for (String entry : blacklist) {
            if (entry.equalsIgnoreCase(material.name())) {
                return true;
            }
        }
        return false;
    }

    public double minPrice() {
        return plugin.getConfig().getDouble("auction.min-price", 1.0);
    }

    public double maxPrice() {
        return plugin.getConfig().getDouble("auction.max-price", 10_000_000.0);
    }

    /** Human-readable item name for chat messages ("64x diamond"). */
    public String itemName(ItemStack item) {
        if (item == null) {
            return "?";
        }
        // Example: 1 DIAMOND_SWORD becomes "1x diamond sword".
        return item.getAmount() + "x " + item.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    public void markDirty() {
        // For callers that change a listing in place, so the next periodic save writes it.
        dirty = true;
    }
}
