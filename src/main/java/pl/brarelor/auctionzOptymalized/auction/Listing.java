/*
 * Holds one sale entry: seller, item, price and creation and expiry times in milliseconds. It also
 * does the text matching behind search and its own YAML round trip. read and write use the same
 * keys, but the listing's id is not written into the section. The caller stores the section under
 * that id and passes the key back to read.
 */
package pl.brarelor.auctionzOptymalized.auction;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** One item for sale: who sells it, for how much, and until when (times in ms). */
public class Listing {

    private final UUID id;
    private final UUID sellerId;
    private final String sellerName;
    private final ItemStack item;
    private final double price;
    private final long createdAt;
    private final long expiresAt;

    public Listing(UUID id, UUID sellerId, String sellerName, ItemStack item, double price, long createdAt, long expiresAt) {
        this.id = id;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item;
        this.price = price;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public UUID getId() {
        return id;
    }

    public UUID getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    /** A copy of the item for sale. */
    public ItemStack getItem() {
        // The stored stack is cloned on the way out, so changes a caller makes to the result do
        // not alter the listing.
        return item.clone();
    }

    public Material getType() {
        return item.getType();
    }

    public double getPrice() {
        return price;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isExpired() {
        // A listing counts as expired from the millisecond expiresAt is reached, not after it.
        return System.currentTimeMillis() >= expiresAt;
    }

    public long remainingMillis() {
        // Clamped at zero, so an expired listing reports 0 rather than a negative time.
        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    /**
     * Whether every token is found in the item id (with spaces), its display name, and, when asked,
     * its lore and the seller's name. Tokens are lower case.
     */
    public boolean matches(String[] tokens, boolean lore, boolean seller) {
        // Underscores become spaces, so DIAMOND_SWORD yields "DIAMOND SWORD" and the token
        // "diamond sword" can match across the word break.
        StringBuilder text = new StringBuilder(item.getType().name().replace('_', ' '));
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(' ').append(meta.getDisplayName());
        }
        if (lore && meta != null && meta.hasLore()) {
            meta.getLore().forEach(line -> text.append(' ').append(line));
        }
        if (seller) {
            text.append(' ').append(sellerName);
        }
        // Each § and the character after it are stripped before lower-casing, so a display name
        // "§cRed Wool" is searched as "red wool".
        String searched = text.toString().replaceAll("§.", "").toLowerCase(Locale.ROOT);
        for (String token : tokens) {
            // Plain substring test; every token must appear, and an empty token array matches any
            // listing.
            if (!searched.contains(token)) {
                return false;
            }
        }
        return true;
    }

    /** The listing stored under {@code id}, or null when the entry is broken. */
    public static Listing read(String id, ConfigurationSection section) {
        try {
            ItemStack item = section.getItemStack("item");
            // A missing seller makes UUID.fromString throw NullPointerException. A malformed id or
            // seller throws IllegalArgumentException. Both are caught below, so a broken entry
            // yields null instead of stopping the load.
            return item == null ? null : new Listing(UUID.fromString(id), UUID.fromString(section.getString("seller")),
                    section.getString("seller-name", "?"), item, section.getDouble("price"),
                    section.getLong("created"), section.getLong("expires"));
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    }

    public void write(ConfigurationSection section) {
        section.set("seller", sellerId.toString());
        section.set("seller-name", sellerName);
        section.set("item", item);
        section.set("price", price);
        section.set("created", createdAt);
        section.set("expires", expiresAt);
    }
}
