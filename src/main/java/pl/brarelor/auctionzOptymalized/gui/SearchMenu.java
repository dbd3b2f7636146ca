/*
 * Shows the search menu and takes typed queries from chat. open() lays out one button per
 * suggested item id plus type, clear and back buttons. The type button puts the player in waiting
 * and closes the menu. The player's next chat line is then swallowed and sent back to the main
 * thread as a browse query. Quitting drops both the waiting mark and the player's saved search.
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.utils.ItemUtil;

/** The search menu: the item ids for sale, and a button that takes the next chat line as the query. */
public class SearchMenu implements Listener {

    private final AuctionzOptymalized plugin;
    /** Players whose next chat line is a query; chat arrives off the main thread. */
    private final Set<UUID> waiting = ConcurrentHashMap.newKeySet();

    public SearchMenu(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, String query) {
        ConfigurationSection section = plugin.styles().menu("search");
        if (section == null) {
            player.sendMessage(plugin.message("menu-not-found", "%menu%", "search"));
            return;
        }
        AuctionMenu menu = plugin.menu();
        Gui gui = menu.create(section, player, 0, 1, menu.label(query));
        List<Integer> slots = menu.listingSlots(section);
        List<String> ids = plugin.auction().suggestions();
        ConfigurationSection suggestion = section.getConfigurationSection("suggestion");
        // Suggestions fill up to the smaller of the slot and id counts. With no suggestion
        // section, none are shown.
        for (int index = 0; suggestion != null && index < Math.min(slots.size(), ids.size()); index++) {
            String id = ids.get(index);
            ItemStack item = ItemUtil.fromSection(suggestion, "%id%", id);
            // The item takes the material named by the id. An unknown id shows as a barrier.
            item.setType(ItemUtil.material(id));
            gui.setItem(slots.get(index), item, (clicker, event) -> menu.openBrowse(clicker, 0, id));
        }
        ConfigurationSection buttons = section.getConfigurationSection("buttons");
        if (buttons != null) {
            menu.button(gui, buttons, "type", (clicker, event) -> {
                // The mark is set before the inventory closes, so the next chat line is already
                // treated as a query.
                waiting.add(clicker.getUniqueId());
                clicker.closeInventory();
                clicker.sendMessage(plugin.message("search.type"));
            }, "%query%", menu.label(query));
            // Passing a null query opens browse with no search.
            menu.button(gui, buttons, "clear", (clicker, event) -> menu.openBrowse(clicker, 0, null));
            menu.button(gui, buttons, "back", (clicker, event) -> menu.openBrowse(clicker, 0));
        }
        menu.fill(gui, section, player);
        gui.open(player);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // remove returns true only for a waiting player, and only once, so just one chat line is
        // consumed as a query.
        if (waiting.remove(player.getUniqueId())) {
            // Cancelling keeps the query out of public chat.
            event.setCancelled(true);
            String query = event.getMessage();
            // The menu is opened on the main thread through the scheduler, because this handler
            // runs on a chat thread.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.menu().openBrowse(player, 0, query));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        waiting.remove(event.getPlayer().getUniqueId());
        plugin.menu().clearSearch(event.getPlayer().getUniqueId());
    }
}
