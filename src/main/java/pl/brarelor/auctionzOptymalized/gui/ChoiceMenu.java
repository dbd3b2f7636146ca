/*
 * Base for menus that list one named choice per slot. A subclass supplies the names through
 * choices(), and the id picks both the style section and the command a click runs. open() builds
 * the Gui from the style's menu section and fills one item per choice. GuiManager runs that
 * command on a click, and only for players with the admin permission.
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;
import pl.brarelor.auctionzOptymalized.utils.ItemUtil;

/** A menu of one item per choice; a click runs {@code ap <id> <name>} for players with the admin permission. */
public abstract class ChoiceMenu {

    protected final AuctionzOptymalized plugin;
    private final String id;

    ChoiceMenu(AuctionzOptymalized plugin, String id) {
        this.plugin = plugin;
        this.id = id;
    }

    public abstract List<String> choices();

    public void open(Player player) {
        ConfigurationSection section = plugin.styles().menu(id);
        if (section == null) {
            player.sendMessage(plugin.message("menu-not-found", "%menu%", id));
            return;
        }
        AuctionMenu menu = plugin.menu();
        Gui gui = menu.create(section, player, 0, 1, menu.label(null));
        List<Integer> slots = menu.listingSlots(section);
        List<String> names = choices();
        ConfigurationSection entry = section.getConfigurationSection("entry");
        // Items fill up to the smaller of the slot count and the choice count, so extra choices
        // are not shown. With no entry section, no choice items are drawn at all.
        for (int index = 0; entry != null && index < Math.min(slots.size(), names.size()); index++) {
            String name = names.get(index);
            gui.setItem(slots.get(index), ItemUtil.fromSection(entry, "%name%", name),
                    new Gui.GuiItem(List.of("ap " + id + " " + name), AuctionzOptymalized.ADMIN_PERMISSION));
        }
        menu.fill(gui, section, player);
        gui.open(player);
    }
}
