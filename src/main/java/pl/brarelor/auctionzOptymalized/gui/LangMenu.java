/*
 * Offers the languages that lang() reports, using the menu id lang, so a click runs "ap lang
 * <name>".
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.List;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** One item per file in lang/. */
public class LangMenu extends ChoiceMenu {

    public LangMenu(AuctionzOptymalized plugin) {
        super(plugin, "lang");
    }

    @Override
    public List<String> choices() {
        return plugin.lang().languages();
    }
}
