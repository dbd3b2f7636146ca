package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for a YAML configuration, read through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    /** The file's values; empty when the file is missing or not YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        // Bukkit logs a broken file; this stub stays silent.
        try {
            if (new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8)) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> configuration.set(String.valueOf(key), value));
            }
        } catch (IOException | RuntimeException exception) {
            // a missing or broken file reads as empty
        }
        return configuration;
    }
}
