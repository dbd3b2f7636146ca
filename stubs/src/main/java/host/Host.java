/*
 * Loads a plug-in from the plugin.yml on a class loader, makes its commands, and can add a Vault
 * economy kept in memory. It then runs script lines: join, quit, op, money, tick, stop, console
 * commands, and player actions such as hold, click, chat, close and look. Every line is followed
 * by one scheduler tick. A click below the open menu's size goes to the menu, and a higher one to
 * the player's inventory at slot minus size. A click that is not cancelled just swaps the
 * main-hand item with that slot.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server's part: loads a plug-in (plugin.yml, main class, data folder
 * plugins/NAME/), registers Vault with an in-memory economy, enables the plug-in and runs console
 * lines, one tick after each. Usage: java -jar stubs.jar PLUGIN.jar, then lines on standard input.
 */
public class Host {

    private final File folder;
    private final Server server;
    private final CommandSender console;
    private MemoryEconomy economy;
    private JavaPlugin plugin;

    public Host(File folder, Consumer<String> out) {
        this.folder = folder;
        this.server = new Server(out);
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                server.print("[console] " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File("."), System.out::println);
        host.addEconomy();
        host.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                host.line(line);
            } catch (RuntimeException exception) {
                host.server.print("error: " + exception);
                exception.printStackTrace();
            }
        }
        host.line("stop");
    }

    public Server server() {
        return server;
    }

    /** Registers a Vault plug-in and the in-memory economy as its service. */
    public void addEconomy() {
        economy = new MemoryEconomy();
        server.getPluginManager().addPlugin(() -> "Vault");
        server.getServicesManager().register(Economy.class, economy);
    }

    /** Reads plugin.yml from the loader, makes the main class and its commands, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.get("commands")).keySet()
                .forEach(command -> server.addCommand(new PluginCommand(command)));
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name));
        server.getPluginManager().addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Runs one console line, then one tick. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().split("\\s+", 2)[1] : "";
        switch (words[0]) {
            case "join" -> {
                Player player = server.player(words[1]);
                player.setOnline(true);
                if (economy != null) {
                    economy.createPlayerAccount(player);
                }
                server.print(player.getName() + " joins");
                server.getPluginManager().callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = server.player(words[1]);
                player.closeInventory();
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
                server.print(player.getName() + " quits");
            }
            case "op" -> server.player(words[1]).setOp(true);
            case "money" -> economy.set(server.player(words[1]), Double.parseDouble(words[2]));
            case "tick" -> {
                // The loop runs N-1 ticks and the tick after every line adds one, so "tick 600"
                // advances exactly 600 ticks.
                for (int tick = 1; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
                    server.getScheduler().tick();
                }
            }
            case "stop" -> server.getPluginManager().disablePlugin(plugin);
            case "console" -> server.dispatch(console, rest.substring(1));
            default -> act(server.player(words[0]), words, rest);
        }
        server.getScheduler().tick();
    }

    private void act(Player player, String[] words, String rest) {
        if (words[1].startsWith("/")) {
            player.performCommand(rest.substring(1));
            return;
        }
        switch (words[1]) {
            case "hold" -> player.getInventory().setItemInMainHand(
                    new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "");
            case "chat" -> {
                String text = rest.substring(rest.indexOf(' ') + 1);
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    server.print("<" + player.getName() + "> " + text);
                }
            }
            case "close" -> player.closeInventory();
            case "look" -> {
                Inventory menu = player.getOpenInventory();
                if (menu != null) {
                    server.print(player.getName() + " sees " + menu.getTitle());
                    for (int slot = 0; slot < menu.getSize(); slot++) {
                        if (menu.getItem(slot) != null) {
                            server.print("  " + slot + ": " + menu.getItem(slot));
                        }
                    }
                }
                server.print(player.getName() + " holds " + player.getInventory().getItemInMainHand());
                server.print(player.getName() + " has " + economy.format(economy.getBalance(player)));
            }
            default -> server.print("unknown line: " + String.join(" ", words));
        }
    }

    /** A click the plug-in allows swaps the held item with the clicked slot's. */
    private void click(Player player, int slot, String kind) {
        Inventory menu = player.getOpenInventory();
        int size = menu == null ? 0 : menu.getSize();
        Inventory clicked = slot < size ? menu : player.getInventory();
        int index = slot < size ? slot : slot - size;
        InventoryClickEvent event = new InventoryClickEvent(player, menu == null ? player.getInventory() : menu,
                slot, kind.equals("right"), kind.equals("shift"));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            ItemStack held = player.getInventory().getItemInMainHand();
            player.getInventory().setItemInMainHand(clicked.getItem(index));
            clicked.setItem(index, held);
        }
    }
}
