/*
 * Checks selling by command and through the sell menu, search by text, seller, suggestion and chat
 * line, and the category tabs. Configs are written before start, and the code's defaults stand for
 * the keys left out.
 */
package pl.brarelor.auctionzOptymalized;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: selling by command and by menu, search and category tabs. */
class SellAndSearchTest extends HostTest {

    @Test
    void sellListsTheHeldItemAndAnswersEachRule() throws Exception {
        // A limit of 2 listings, broadcasts on, BEDROCK blocked and a top price of $1000.00.
        config("auction:\n  max-listings-per-player: 2\n  broadcast-new-listings: true\n  blacklist: [BEDROCK]\n  max-price: 1000\n");
        // Each sell hits one rule in turn: empty hand, the blocked item, text that is not a
        // number, 0 below the $1.00 minimum, 1001 over the maximum, and then a success. COAL
        // becomes the second listing, so the first APPLE sell is refused. After "op alice" the
        // same sell goes through, so the limit does not hold for an op.
        String text = start("join alice", "alice /ah sell 10", "alice hold BEDROCK 1", "alice /ah sell 10",
                "alice hold DIAMOND 1", "alice /ah sell abc", "alice /ah sell 0", "alice /ah sell 1001", "alice /ah sell 10",
                "alice look", "alice hold COAL 1", "alice /ah sell 10", "alice hold APPLE 1", "alice /ah sell 10",
                "op alice", "alice /ah sell 10");
        assertTrue(text.contains("[alice] [Actions] There is no item to sell."));
        assertTrue(text.contains("[alice] [Actions] That item cannot be sold here."));
        assertTrue(text.contains("[alice] [Actions] 'abc' is not a price."));
        assertTrue(text.contains("[alice] [Actions] The price must be at least $1.00."));
        assertTrue(text.contains("[alice] [Actions] The price must be at most $1000.00."));
        assertTrue(text.contains("[alice] [Actions] You put 1x diamond up for $10.00."));
        assertTrue(text.contains("[broadcast] [Actions] alice put 1x diamond up for $10.00."));
        assertTrue(text.contains("alice holds null"));
        assertTrue(text.contains("[alice] [Actions] You already have 2 listings."));
        assertTrue(text.contains("[alice] [Actions] You put 1x apple up for $10.00."));
    }

    @Test
    void sellMenuListsThePutItemAtTheChosenPriceAndHandsBackALeftItem() throws Exception {
        // Click 51 opens the sell menu, and 22 with nothing placed is refused. Click 13 puts the
        // held diamonds in, clicks 16, 17 and 11 bring the price to $110.00, and 22 then sells.
        // Later, coal placed in the menu and the menu closed give the 4x COAL back to her hand.
        String text = start("join alice", "alice hold DIAMOND 2", "alice /ah", "alice click 51", "alice click 22",
                "alice click 13", "alice click 16", "alice click 17", "alice click 11", "alice look", "alice click 22",
                "alice hold COAL 4", "alice /ah sell", "alice click 13", "alice close", "alice look");
        assertTrue(text.contains("alice opens Sell an item"));
        assertTrue(text.contains("[alice] [Actions] There is no item to sell."));
        assertTrue(text.contains("22: 1x EMERALD 'Sell for $110.00'"));
        assertTrue(text.contains("[alice] [Actions] You put 2x diamond up for $110.00."));
        assertTrue(text.endsWith("alice holds 4x COAL\nalice has $0.00"));
    }

    @Test
    void searchMatchesWordsAndSellerAndTheMenuTakesASuggestionOrTheNextChatLine() throws Exception {
        start("join alice", "join bob", "alice hold DIAMOND_SWORD 1", "alice /ah sell 50", "bob hold STONE 1", "bob /ah sell 5");
        // "dia_sw" matches part of DIAMOND_SWORD, and "alice" matches the seller's name.
        String text = run("bob /ah search dia_sw", "bob look", "bob /ah search alice", "bob look");
        assertTrue(text.contains("0: 1x DIAMOND_SWORD [Seller"));
        assertFalse(text.contains("STONE [Seller"));
        // A bare /ah search opens a menu titled with the last search and showing suggestions.
        // Clicking slot 1 makes the results show bob's stone and no longer the sword.
        text = run("bob /ah search", "bob look", "bob click 1", "bob look");
        assertTrue(text.contains("bob opens Search: alice"));
        assertTrue(text.contains("0: 1x DIAMOND_SWORD 'diamond_sword'"));
        assertTrue(text.contains("0: 1x STONE [Seller") && !text.contains("0: 1x DIAMOND_SWORD [Seller"));
        // Click 31 asks for a chat line. The host prints "<bob>" only for a chat event that is not
        // cancelled, so its absence shows the line was taken as the search. Click 47 then clears
        // the search back to none.
        text = run("bob /ah search", "bob click 31", "bob chat sword", "bob look", "bob click 47", "bob look");
        assertTrue(text.contains("Type what you are looking for in chat."));
        assertFalse(text.contains("<bob>"));
        assertTrue(text.contains("46: 1x COMPASS 'Search' [Now: sword]"));
        assertTrue(text.contains("46: 1x COMPASS 'Search' [Now: none]"));
    }

    @Test
    void searchFollowsTheConfig() throws Exception {
        // With match-seller off, searching for "alice" finds none of her listings.
        config("auction:\n  search:\n    match-seller: false\n");
        String text = start("join alice", "alice hold DIAMOND 1", "alice /ah sell 5", "alice /ah search alice", "alice look");
        assertTrue(text.contains("22: 1x BARRIER 'Nothing found' [Search: alice, category: All]"));
        // This rewritten config turns search off, and it takes effect only after /ap reload.
        config("auction:\n  search:\n    enabled: false\n");
        assertTrue(run("console /ap reload", "alice /ah search dia").contains("[alice] [Actions] Search is turned off."));
    }

    @Test
    void categoryTabsFilterCountHighlightAndClear() throws Exception {
        // Slot 39 is the Resources tab and slot 40 the Food tab. Clicking the selected tab again
        // returns to All (2), and an empty category shows the "Nothing found" barrier.
        start("join alice", "op alice", "alice hold DIAMOND 1", "alice /ah sell 5", "alice hold STONE 1", "alice /ah sell 5", "alice /ah");
        String text = run("alice click 39", "alice look");
        assertTrue(text.contains("39: 1x DIAMOND 'Resources (1)' [Selected] (glowing)"));
        assertTrue(text.contains("0: 1x DIAMOND [Seller") && !text.contains("STONE [Seller"));
        assertTrue(run("alice click 39", "alice look").contains("36: 1x CHEST 'All (2)' [Selected] (glowing)"));
        assertTrue(run("alice click 40", "alice look").contains("22: 1x BARRIER 'Nothing found' [Search: none, category: Food]"));
    }
}
