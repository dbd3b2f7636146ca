package pl.brarelor.auctionzOptymalized;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Runs the plug-in in the stand-in host, as the server joins it, and reads what it prints. */
abstract class HostTest {

    /**
     * JUnit gives each test a fresh folder, so no listings.yml or config carries over between
     * tests.
     */
    @TempDir
    File folder;
    final List<String> out = new ArrayList<>();
    Host host;

    File data(String name) {
        return new File(folder, "plugins/AuctionzOptymalized/" + name);
    }

    /** Writes config.yml (the code's defaults stand for the keys left out). */
    void config(String yaml) throws IOException {
        // The plug-in folder does not exist before the first start, so it is created before
        // config.yml is written.
        data("").mkdirs();
        Files.writeString(data("config.yml").toPath(), yaml);
    }

    void start(boolean economy) throws Exception {
        host = new Host(folder, out::add);
        if (economy) {
            host.addEconomy();
        }
        // plugin.yml is read from the test class path.
        host.load(getClass().getClassLoader());
    }

    /** Starts with an economy; returns what the start and the lines printed. */
    String start(String... lines) throws Exception {
        // Output is cleared here, not in run, so the returned text also holds what the start
        // printed.
        out.clear();
        start(true);
        String started = String.join("\n", out);
        return started + "\n" + run(lines);
    }

    /** Runs console lines; returns what they printed, one line each. */
    String run(String... lines) {
        out.clear();
        for (String line : lines) {
            host.line(line);
        }
        return String.join("\n", out);
    }

    Player player(String name) {
        return host.server().player(name);
    }

    /** Fills the player's inventory until only {@code free} slots are left. */
    void fillInventory(String name, int free) {
        Inventory inventory = player(name).getInventory();
        // firstEmpty is -1 when the inventory is full. The loop assumes empty slots are filled
        // from the front.
        while (inventory.firstEmpty() >= 0 && inventory.firstEmpty() < inventory.getSize() - free) {
            inventory.addItem(new ItemStack(Material.DIRT, 1));
        }
    }
}
