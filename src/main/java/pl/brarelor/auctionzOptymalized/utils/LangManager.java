package pl.brarelor.auctionzOptymalized.utils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** The language file that config.yml names ({@code language}); it translates texts that are its paths. */
public class LangManager implements ChatUtil.Translator {

    private final AuctionzOptymalized plugin;
    private FileConfiguration lang;

    public LangManager(AuctionzOptymalized plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        lang = plugin.configs().choice("lang", "language", "en");
    }

    /** The raw text at a path, or the path itself when the file has none. */
    public String string(String path) {
        // isString is false for a missing path and for a list or section, so the path itself is
        // shown rather than null, which leaves an untranslated key visible on screen.
        return lang.isString(path) ? lang.getString(path) : path;
    }

    public String text(String path) {
        return ChatUtil.colorize(string(path));
    }

    /** The colourised lines under {@code messages.<path>}. */
    public List<String> messageList(String path) {
        // Unlike string(), the path here is relative to the messages section, and a missing path
        // gives an empty list.
        return ChatUtil.colorizeLore(lang.getStringList("messages." + path));
    }

    public List<String> languages() {
        return plugin.configs().names("lang");
    }

    @Override
    public String translate(String text) {
        // Text with no entry in the file passes through unchanged, because string() falls back to
        // the text itself.
        return string(text);
    }
}
