/*
 * Exercises the auction menus through script lines: paging, buying with tax, cancelling by right
 * click, claiming from the expired menu, the timed expiry and which clicks and drags a menu lets
 * through. Each test starts a fresh host, and most checks read what the "look" lines print for
 * slots, held item and balance.
 */
package pl.brarelor.auctionzOptymalized;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 7 and 8, and the menus' click rules. */
class AuctionMenuTest extends HostTest {

    @Test
    void browsePagesThroughListingsNewestFirst() throws Exception {
        // Thirty-seven coal listings, each priced at its amount, plus the apple below make 38. The
        // expected titles (1/2) and (2/2) show that this fills more than one page.
        List<String> lines = new ArrayList<>(List.of("join alice", "op alice", "join bob"));
        for (int amount = 1; amount <= 37; amount++) {
            lines.add("alice hold COAL " + amount);
            lines.add("alice /ah sell " + amount);
        }
        start(lines.toArray(String[]::new));
        // The short pause makes the apple's listing come at least a few milliseconds after the
        // last coal one, so newest-first ordering puts it clearly in slot 0.
        Thread.sleep(5);
        // Click 53 turns to page 2 and click 45 back, so the output must end on the (1/2) title.
        String text = run("alice hold APPLE 1", "alice /ah sell 99", "bob /ah", "bob look", "bob click 53", "bob click 45");
        assertTrue(text.contains("bob opens Auction House (1/2)"));
        assertTrue(text.contains("0: 1x APPLE [Seller: alice, Price: $99.00, Ends in: "));
        assertTrue(text.contains("bob opens Auction House (2/2)"));
        assertTrue(text.endsWith("bob opens Auction House (1/2)"));
    }

    @Test
    void buyMovesTheMoneyLessTaxAndTheItemAndRefusesWhatItMust() throws Exception {
        // With a 10 percent tax the buyer pays $100.00 and the seller gets $90.00 (100 minus 10).
        config("auction:\n  tax-percent: 10\n");
        String text = start("join alice", "join bob", "join carol", "join dave", "join eve",
                "money bob 500", "money carol 50", "money dave 500", "money eve 500",
                "alice hold DIAMOND 5", "alice /ah sell 100",
                "alice /ah", "alice click 0", "carol /ah", "carol click 0", "eve /ah");
        // dave has no free slot left, so his purchase must be refused and his $500.00 left
        // untouched.
        fillInventory("dave", 0);
        // eve opened the menu before bob bought the listing, so her later click on slot 0 finds it
        // gone.
        text += run("dave /ah", "dave click 0", "dave look", "bob /ah", "bob click 0", "bob look", "alice look", "eve click 0");
        assertTrue(text.contains("[alice] [Actions] You cannot buy your own listing."));
        assertTrue(text.contains("[carol] [Actions] You need $100.00."));
        assertTrue(text.contains("[dave] [Actions] Your inventory is full."));
        assertTrue(text.contains("dave has $500.00"));
        assertTrue(text.contains("[bob] [Actions] You bought 5x diamond from alice for $100.00."));
        assertTrue(text.contains("[alice] [Actions] bob bought your 5x diamond; you got $90.00."));
        assertTrue(text.contains("bob holds 5x DIAMOND"));
        assertTrue(text.contains("bob has $400.00"));
        assertTrue(text.contains("alice has $90.00"));
        assertTrue(text.contains("[eve] [Actions] That listing is gone."));
    }

    @Test
    void rightClickCancelsOwnListingsAndAnAdminCancelsAnyones() throws Exception {
        // A right click on someone else's listing is handled as a purchase, so bob, who has no
        // money, gets the price reply instead of a cancel. root is op, so his right click cancels
        // bob's listing.
        String text = start("join alice", "join bob", "join root", "op root",
                "alice hold DIAMOND 5", "alice /ah sell 100", "bob /ah", "bob click 0 right",
                "alice /ah", "alice click 0 right", "bob hold STONE 1", "bob /ah sell 10", "root /ah", "root click 0 right",
                "alice /ah expired", "alice look", "bob /ah expired", "bob look");
        assertTrue(text.contains("[bob] [Actions] You need $100.00."));
        assertTrue(text.contains("[alice] [Actions] The listing of 5x diamond is cancelled."));
        assertTrue(text.contains("[root] [Actions] The listing of 1x stone is cancelled."));
        assertTrue(text.contains("0: 5x DIAMOND [Was listed for $100.00"));
        assertTrue(text.contains("0: 1x STONE [Was listed for $10.00"));
    }

    @Test
    void expiredMenuClaimsOneAndAllAndKeepsWhatDoesNotFit() throws Exception {
        // Amounts 1, 2 and 3 are listed, then slot 0 is right-clicked three times to cancel all
        // three. The first click in the expired menu claims a single stack.
        String text = start("join alice", "alice hold COAL 1", "alice /ah sell 1", "alice hold COAL 2", "alice /ah sell 2",
                "alice hold COAL 3", "alice /ah sell 3", "alice /ah", "alice click 0 right", "alice click 0 right",
                "alice click 0 right", "alice /ah expired", "alice click 0", "alice look");
        assertTrue(text.contains("x coal."));
        assertTrue(text.contains("alice holds "));
        // With one free slot, the claim-all button at 49 returns only one of the two remaining
        // stacks, and the other stays in slot 0.
        fillInventory("alice", 1);
        text = run("alice click 49", "alice look");
        assertTrue(text.contains("[alice] [Actions] Items taken back: 1."));
        assertTrue(text.contains("0: ") && !text.contains("1: "));
        // With no free slot at all, claiming the remaining stack is refused.
        fillInventory("alice", 0);
        assertTrue(run("alice click 0").contains("[alice] [Actions] Your inventory is full."));
    }

    @Test
    void theExpiryTaskMovesListingsPastTheirTimeAndTellsTheSeller() throws Exception {
        // A duration of "0s" parses to 0 ms, so a listing is past its time as soon as it is made.
        // bob's purchase is refused, and 600 ticks (30 s at 50 ms each) give the expiry task time
        // to move both listings to the expired menu.
        config("auction:\n  listing-duration: 0s\n");
        String text = start("join alice", "join bob", "money bob 500", "alice hold DIAMOND 1", "alice /ah sell 5",
                "alice hold STONE 1", "alice /ah sell 5", "bob /ah", "bob click 0", "tick 600",
                "alice /ah expired", "alice look", "bob look");
        assertTrue(text.contains("[bob] [Actions] That listing has expired."));
        assertTrue(text.contains("bob has $500.00"));
        assertTrue(text.contains("expired: take it back in /ah expired."));
        assertTrue(text.contains("0: 1x ") && text.contains("1: 1x "));
    }

    @Test
    void menusKeepTheirItemsButInEditableSlotsAndTheOwnInventory() throws Exception {
        start("join alice", "alice hold DIAMOND 1", "alice /ah sell");
        // A drag over slots 13 and 14 of the sell menu must be cancelled.
        InventoryDragEvent drag = new InventoryDragEvent(player("alice").getOpenInventory(), Set.of(13, 14));
        host.server().getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
        // Slot 0 holds a filler pane that must not be taken. A shift click at slot 30 is refused,
        // so alice still holds the diamond, while the plain click at 30 that follows is allowed
        // and swaps it away.
        String text = run("alice click 0", "alice click 30 shift", "alice look");
        assertTrue(text.contains("0: 1x GRAY_STAINED_GLASS_PANE"));
        assertTrue(text.contains("alice holds 1x DIAMOND"));
        assertTrue(run("alice click 30", "alice look").contains("alice holds null"));
    }
}
