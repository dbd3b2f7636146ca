package pl.brarelor.auctionzOptymalized.utils;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/** Chat texts: translation, placeholders, &amp; colour codes and the prefix. */
public final class ChatUtil {

    /** Turns a text into its translation, or leaves it as it is. */
    public interface Translator {
        String translate(String text);
    }

    /**
     * Only &0-9, &a-f, &k-o and &r, in either case, are converted; "&z" stays as typed.
     */
    private static final Pattern COLOR_CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    /**
     * Text is left unchanged until setTranslator is called.
     */
    private static Translator translator = text -> text;
    private static String prefix = "";

    private ChatUtil() {
    }

    public static void setTranslator(Translator translation) {
        translator = translation;
    }

    public static void setPrefix(String text) {
        // The prefix is colourised once here, not on every message.
        prefix = colorize(text);
    }

    public static String prefixed(String text) {
        return prefix + colorize(text);
    }

    /** Translates the text, then replaces each key of the key/value pairs with its value. */
    public static String placeholders(String text, Object... placeholders) {
        String result = translator.translate(text);
        // The arguments are read in key/value pairs, and a trailing key without a value is
        // ignored. ("%a%", 1) replaces every "%a%" with "1" after translation.
        for (int index = 0; index + 1 < placeholders.length; index += 2) {
            result = result.replace(String.valueOf(placeholders[index]), String.valueOf(placeholders[index + 1]));
        }
        return result;
    }

    public static String colorize(String text) {
        // Null reads as an empty string. Translation happens before & codes become § codes.
        return text == null ? "" : COLOR_CODE.matcher(translator.translate(text)).replaceAll("§$1");
    }

    public static List<String> colorizeLore(List<String> lines, Object... placeholders) {
        return lines.stream().map(line -> colorize(placeholders(line, placeholders))).toList();
    }

    public static void broadcast(String text) {
        Bukkit.broadcastMessage(prefixed(text));
    }
}
