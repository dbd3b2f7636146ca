package pl.brarelor.auctionzOptymalized.utils;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** The style file that config.yml names ({@code style}): one top-level section per menu. */
public class StyleManager {

    private final AuctionzOptymalized plugin;
    private FileConfiguration style;

    public StyleManager(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        // This follows the same pattern as the language file: a folder, the config.yml key that
        // names the file, and the default name.
        style = plugin.configs().choice("styles", "style", "default");
    }

    /** The menu's section, or null. */
    public ConfigurationSection menu(String id) {
        // A style file without a section for this menu gives null, so every caller must handle
        // that.
        return style.getConfigurationSection(id);
    }

    public List<String> styles() {
        return plugin.configs().names("styles");
    }
}
