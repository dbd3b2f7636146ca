/*
 * Offers the styles that styles() reports, using the menu id style, so a click runs "ap style
 * <name>".
 */
package pl.brarelor.auctionzOptymalized.gui;

import java.util.List;

import pl.brarelor.auctionzOptymalized.AuctionzOptymalized;

/** One item per file in styles/. */
public class StyleMenu extends ChoiceMenu {

    public StyleMenu(AuctionzOptymalized plugin) {
        super(plugin, "style");
    }

    @Override
    public List<String> choices() {
        return plugin.styles().styles();
    }
}
