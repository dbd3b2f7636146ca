/*
 * Shows the sell menu and runs the sale step that /ah sell also uses. open() marks one editable
 * slot for the item and draws the price buttons. Each price button redraws the buttons on the same
 * Gui with a new price held in the click closure, so no price field is kept. Confirm takes
 * whatever sits in the item slot at click time and passes it to sell().
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.auction.AuctionManager;

/** The sell menu (a slot for the item, price buttons, confirm) and the sell path it shares with /ah sell. */
public class SellMenu {

    private final AuctionzOptymalized plugin;

    public SellMenu(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    /** Opens the menu at a price; null starts at auction.min-price. */
    public void open(Player player, Double price) {
        ConfigurationSection section = plugin.styles().menu("sell");
        if (section == null) {
            player.sendMessage(plugin.message("menu-not-found", "%menu%", "sell"));
            return;
        }
        AuctionMenu menu = plugin.menu();
        Gui gui = menu.create(section, player, 0, 1, menu.label(null));
        // The item slot defaults to 13 when the style does not set item-slot.
        int itemSlot = section.getInt("item-slot", 13);
        // Editable, so the player can put an item in. If the menu closes without a sale,
        // GuiManager gives the item back.
        gui.markEditable(itemSlot);
        buttons(gui, section, itemSlot, price == null ? plugin.auction().minPrice() : price);
        menu.fill(gui, section, player);
        gui.open(player);
    }

    /** Draws the price and confirm buttons for a price; a price button draws them again. */
    private void buttons(Gui gui, ConfigurationSection section, int itemSlot, double price) {
        AuctionMenu menu = plugin.menu();
        String shown = plugin.economy().format(price);
        ConfigurationSection prices = section.getConfigurationSection("prices");
        if (prices != null) {
            for (String key : prices.getKeys(false)) {
                double change = prices.getDouble(key + ".change");
                // The new price is floored at zero. From 10 with a change of -50, the buttons are
                // redrawn at 0.
                menu.button(gui, prices, key, (clicker, event) -> buttons(gui, section, itemSlot, Math.max(0, price + change)),
                        "%price%", shown, "%change%", String.format(Locale.ROOT, "%+.0f", change));
            }
        }
        ConfigurationSection buttons = section.getConfigurationSection("buttons");
        if (buttons != null) {
            menu.button(gui, buttons, "confirm", (clicker, event) -> {
                // Clearing the slot only after a successful sale stops GuiManager's close handler
                // from handing the listed item back.
                if (sell(clicker, gui.getInventory().getItem(itemSlot), price)) {
                    gui.getInventory().setItem(itemSlot, null);
                    menu.openBrowse(clicker, 0);
                }
            }, "%price%", shown);
            menu.button(gui, buttons, "back", (clicker, event) -> menu.openBrowse(clicker, 0), "%price%", shown);
        }
    }

    /** Lists the item, answers with the result's message and broadcasts a new listing. */
    public boolean sell(Player player, ItemStack item, double price) {
        AuctionManager auction = plugin.auction();
        AuctionManager.SellResult result = auction.sell(player, item, price);
        // The message key comes from the result name, lower-cased with underscores turned into
        // dashes, so OK reads sell.ok.
        player.sendMessage(plugin.message("sell." + result.name().toLowerCase(Locale.ROOT).replace('_', '-'),
                "%item%", auction.itemName(item),
                "%price%", plugin.economy().format(price),
                "%min%", plugin.economy().format(auction.minPrice()),
                "%max%", plugin.economy().format(auction.maxPrice()),
                "%limit%", plugin.getConfig().getInt("auction.max-listings-per-player", 5)));
        if (result != AuctionManager.SellResult.OK) {
            return false;
        }
        // Only a successful sale is broadcast.
        auction.broadcastListing(player, item, price);
        return true;
    }
}
