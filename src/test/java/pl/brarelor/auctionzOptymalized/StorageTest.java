/*
 * Checks the start with and without an economy, the saving of listings.yml on "stop" and on a
 * timer, reading it back after a restart, and payouts owed to sellers who were away. Each
 * start(...) builds a new host on the same temp folder, so files written by one run are read by
 * the next.
 */
package pl.brarelor.auctionzOptymalized;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Jobs 1, 9 and 10: the start, listings.yml across restarts, and payouts. */
class StorageTest extends HostTest {

    @Test
    void startsWithAnEconomyAndWithoutOneDisablesItselfSavingNothing() throws Exception {
        // The "stop" line disables the plug-in, after which listings.yml is expected to hold the
        // diamond listing.
        assertTrue(start("join alice", "alice hold DIAMOND 5", "alice /ah sell 100", "stop")
                .contains("INFO: Auction house enabled (economy: Vault)"));
        String saved = Files.readString(data("listings.yml").toPath());
        assertTrue(saved.contains("DIAMOND"));

        out.clear();
        // Starting without an economy must log the errors and disable, leaving listings.yml the
        // same byte for byte.
        start(false);
        String log = String.join("\n", out);
        assertTrue(log.contains("SEVERE: No Vault economy found"));
        assertTrue(log.contains("SEVERE: Install Vault"));
        assertTrue(log.contains("INFO: Auction house disabled"));
        assertEquals(saved, Files.readString(data("listings.yml").toPath()));
    }

    @Test
    void listingsAndExpiredItemsSurviveARestartAndAnUnchangedHouseIsNotWritten() throws Exception {
        start("join alice", "alice hold STONE 1", "alice /ah sell 10", "alice /ah", "alice click 0 right",
                "alice hold DIAMOND 5", "alice /ah sell 100", "stop");
        Path file = data("listings.yml").toPath();
        // An entry with only a price is inserted under listings:, and the next start must skip it
        // with a log line while loading the rest.
        Files.writeString(file, Files.readString(file).replace("listings:\n", "listings:\n  broken: {price: 5}\n"));

        String text = start("join alice", "alice /ah", "alice look", "alice /ah expired", "alice look");
        assertTrue(text.contains("Skipping broken listing entry: broken"));
        assertTrue(text.contains("0: 5x DIAMOND [Seller: alice, Price: $100.00"));
        assertTrue(text.contains("0: 1x STONE [Was listed for $10.00"));

        // After the file is deleted, 6010 ticks (about 300 s) pass without it being written back
        // while nothing has changed. A new listing followed by the same wait writes it again.
        Files.delete(file);
        run("tick 6010");
        assertFalse(Files.exists(file));
        run("alice hold COAL 1", "alice /ah sell 5", "tick 6010");
        assertTrue(Files.readString(file).contains("COAL"));
    }

    @Test
    void aSellerWithoutAnAccountIsPaidOnJoinAfterARestart() throws Exception {
        // Accounts exist only for players who joined in the current run, since join creates them.
        start("join alice", "alice hold DIAMOND 5", "alice /ah sell 100", "stop");
        // after a restart alice has no account until she joins, so the deposit fails and is owed
        start("join bob", "money bob 500", "bob /ah", "bob click 0", "stop");
        assertTrue(Files.readString(data("listings.yml").toPath()).contains("payouts"));

        // On joining, alice is paid what was owed, and a second /ah payout then finds nothing
        // left.
        String text = start("join alice", "alice look", "alice /ah payout");
        assertTrue(text.contains("[alice] [Actions] You were paid $100.00 for your sales."));
        assertTrue(text.contains("alice has $100.00"));
        assertTrue(text.contains("[alice] [Actions] Nobody owes you money."));
    }
}
