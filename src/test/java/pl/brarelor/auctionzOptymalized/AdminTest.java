/*
 * Drives the admin command /ap and the help and tab-completion paths through HostTest's script
 * lines, then checks the printed replies, the files in the data folder and the completion lists.
 * The first test's steps share one running host, so the switches it makes to language, style and
 * prefix carry into the steps that follow.
 */
package pl.brarelor.auctionzOptymalized;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: /ap, help lines and tab completion. */
class AdminTest extends HostTest {

    @Test
    void adminClearsReloadsAndSwitchesLanguageAndStyle() throws Exception {
        // alice is not op, so her /ap clear is refused. root is opped first, so his clear returns
        // alice's one listing, and it then shows in her /ah expired menu at slot 0 with its old
        // price.
        String text = start("join alice", "join root", "op root", "alice /ap clear", "alice hold DIAMOND 1",
                "alice /ah sell 5", "root /ap clear", "alice /ah expired", "alice look");
        assertTrue(text.contains("[alice] [Actions] You are not allowed to do that."));
        assertTrue(text.contains("[root] [Actions] Sent 1 listings back to their sellers."));
        assertTrue(text.contains("0: 1x DIAMOND [Was listed for $5.00"));

        Path english = data("lang/en.yml").toPath();
        // pl.yml is en.yml with a single phrase changed, so the payout reply shows which of the
        // two language files is in use.
        Files.writeString(data("lang/pl.yml").toPath(), Files.readString(english).replace("Nobody owes", "Nikt nie winien"));
        // "xx" names no file under lang/. The bare "/ap lang" opens a menu whose slot 1 is
        // expected to hold a BOOK named after pl.
        text = run("root /ap lang pl", "root /ah payout", "root /ap lang xx", "root /ap lang", "root look");
        assertTrue(text.contains("[root] [Actions] Now using pl."));
        assertTrue(text.contains("Nikt nie winien you money."));
        assertTrue(text.contains("[root] [Actions] There is no 'xx'."));
        assertTrue(text.contains("1: 1x BOOK 'pl'"));
        // The language menu is opened straight from code for alice, who is not op, so her click on
        // slot 0 must not switch anything. root's click on the same slot returns to en, and
        // config.yml is then expected to record that choice.
        AuctionzOptymalized.getInstance().langMenu().open(player("alice"));
        assertFalse(run("alice click 0").contains("Now using"));
        assertTrue(run("root click 0", "root /ah payout").contains("[root] [Actions] Nobody owes you money."));
        assertTrue(Files.readString(data("config.yml").toPath()).contains("language: en"));

        Path config = data("config.yml").toPath();
        // Renaming the "Actions" prefix in config.yml shows that /ap reload re-reads it: the very
        // next reply carries [Market].
        Files.writeString(config, Files.readString(config).replace("Actions", "Market"));
        text = run("console /ap reload", "console /ap style default", "root /ap style", "root look");
        assertTrue(text.contains("[console] [Market] Now using default."));
        assertTrue(text.contains("0: 1x PAINTING 'default'"));
    }

    @Test
    void helpLinesAndTabCompletion() throws Exception {
        String text = start("join alice", "alice hold DIAMOND 1", "alice /ah sell 5", "alice /ah help", "alice /ah what",
                "console /ah", "console /ap");
        // Splitting with limit -1 and subtracting one counts the occurrences. The sell help line
        // is expected twice, once for /ah help and once for the unknown subcommand "what".
        assertEquals(2, text.split("\\[alice] /ah sell \\[price]", -1).length - 1);
        assertTrue(text.contains("[console] [Actions] Only players can do that."));
        assertTrue(text.contains("[console] /ap reload - reload the files"));

        Player alice = player("alice");
        PluginCommand ah = host.server().getCommand("ah");
        PluginCommand ap = host.server().getCommand("ap");
        assertEquals(List.of("sell", "search"), ah.tabComplete(alice, "ah", new String[] {"se"}));
        assertEquals(List.of("diamond"), ah.tabComplete(alice, "ah", new String[] {"search", "d"}));
        // Before alice is op, /ap completes to nothing. After setOp the same command offers its
        // subcommands and the names of the style and language files.
        assertEquals(List.of(), ap.tabComplete(alice, "ap", new String[] {""}));
        alice.setOp(true);
        assertEquals(List.of("style"), ap.tabComplete(alice, "ap", new String[] {"st"}));
        assertEquals(List.of("default"), ap.tabComplete(alice, "ap", new String[] {"style", ""}));
        assertEquals(List.of("en"), ap.tabComplete(alice, "ap", new String[] {"lang", "e"}));
    }
}
