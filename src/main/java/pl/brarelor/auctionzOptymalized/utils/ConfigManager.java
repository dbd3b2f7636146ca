package pl.brarelor.auctionzOptymalized.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** The plugin's YAML files in its data folder, loaded by name. */
public class ConfigManager {

    private final AuctionzOptymalized plugin;
    private final Map<String, FileConfiguration> files = new HashMap<>();

    public ConfigManager(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    /** Reads {@code <data folder>/<name>.yml}; a missing file reads as empty and is not created. */
    public FileConfiguration load(String name) {
        FileConfiguration configuration = YamlConfiguration.loadConfiguration(file(name));
        files.put(name, configuration);
        return configuration;
    }

    public FileConfiguration get(String name) {
        FileConfiguration configuration = files.get(name);
        // A file is loaded on first request, and later requests reuse the cached one.
        return configuration == null ? load(name) : configuration;
    }

    public File file(String name) {
        return new File(plugin.getDataFolder(), name + ".yml");
    }

    public void reloadAll() {
        // It loops over a copy of the names because load writes to the map.
        new ArrayList<>(files.keySet()).forEach(this::load);
    }

    /**
     * Loads the file of {@code folder} that config.yml names under {@code key}. The fallback file is
     * saved from the jar when missing, and used with a warning when the named one does not exist.
     */
    FileConfiguration choice(String folder, String key, String fallback) {
        // file() adds ".yml" itself. With false, saveResource never overwrites an edited fallback.
        if (!file(folder + "/" + fallback).exists()) {
            plugin.saveResource(folder + "/" + fallback + ".yml", false);
        }
        // If the key is not in config.yml, the fallback is used.
        String chosen = plugin.getConfig().getString(key, fallback);
        if (!file(folder + "/" + chosen).exists()) {
            plugin.getLogger().warning("There is no " + folder + "/" + chosen + ".yml, using " + fallback);
            chosen = fallback;
        }
        // The chosen file is not cached in files, so reloadAll does not reload it.
        return YamlConfiguration.loadConfiguration(file(folder + "/" + chosen));
    }

    /** The names of the .yml files in a folder of the data folder, sorted. */
    List<String> names(String folder) {
        // list gives null when the folder does not exist, hence the empty list. The last 4
        // characters are cut, so "default.yml" becomes "default".
        String[] found = new File(plugin.getDataFolder(), folder).list((dir, name) -> name.endsWith(".yml"));
        return found == null ? List.of()
                : Arrays.stream(found).map(name -> name.substring(0, name.length() - 4)).sorted().toList();
    }
}
