package pl.brarelor.auctionzOptymalized;

import java.util.List;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import pl.brarelor.auctionzOptymalized.auction.AuctionManager;
import pl.brarelor.auctionzOptymalized.auction.CategoryManager;
import pl.brarelor.auctionzOptymalized.commands.AdminCommand;
import pl.brarelor.auctionzOptymalized.commands.AuctionCommand;
import pl.brarelor.auctionzOptymalized.economy.EconomyProvider;
import pl.brarelor.auctionzOptymalized.economy.VaultEconomy;
import pl.brarelor.auctionzOptymalized.gui.AuctionMenu;
import pl.brarelor.auctionzOptymalized.gui.GuiManager;
import pl.brarelor.auctionzOptymalized.gui.LangMenu;
import pl.brarelor.auctionzOptymalized.gui.SearchMenu;
import pl.brarelor.auctionzOptymalized.gui.SellMenu;
import pl.brarelor.auctionzOptymalized.gui.StyleMenu;
import pl.brarelor.auctionzOptymalized.utils.ChatUtil;
import pl.brarelor.auctionzOptymalized.utils.ConfigManager;
import pl.brarelor.auctionzOptymalized.utils.LangManager;
import pl.brarelor.auctionzOptymalized.utils.StyleManager;
import pl.brarelor.auctionzOptymalized.utils.TimeUtil;

/*
 * AuctionzOptymalized :: an auction house plugin.
 * Wires the config, language, style and category managers, the Vault economy,
 * the menus, the /ah and /ap commands and the periodic expiry and save tasks.
 */
public final class AuctionzOptymalized extends JavaPlugin implements Listener {

    /** one permission for the whole auction house */
    public static final String ADMIN_PERMISSION = "auctionzoptymalized.admin";

    private static AuctionzOptymalized instance;

    private ConfigManager configManager;
    private StyleManager styleManager;
    private LangManager langManager;
    private GuiManager guiManager;
    private AuctionManager auctionManager;
    private CategoryManager categoryManager;
    private AuctionMenu auctionMenu;
    private SellMenu sellMenu;
    private SearchMenu searchMenu;
    private StyleMenu styleMenu;
    private LangMenu langMenu;
    private EconomyProvider economy;

    public static AuctionzOptymalized getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set before any manager is built, so constructors below can already reach the plugin
        // through getInstance().
        instance = this;

        // keep the defaults we need, then load the listings data file
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        // The listings data has to be loaded here, because AuctionManager.load() reads it further
        // down.
        configManager.load("listings");

        // translations first ...
        langManager = new LangManager(this);
        langManager.setup();
        // Installed early, so any message sent during the rest of start-up is already translated.
        ChatUtil.setTranslator(langManager);

        // ... then the look of every menu
        styleManager = new StyleManager(this);
        styleManager.setup();

        // categories, then prefix and category reload from config
        categoryManager = new CategoryManager(this);
        // applyConfig() calls categoryManager.reload(), so the category manager must exist before
        // this line.
        applyConfig();

        // no economy, no auction house - say so clearly instead of failing quietly
        if (!setupEconomy()) {
            getLogger().severe("No Vault economy found - the auction house needs one to handle money.");
            getLogger().severe("Install Vault plus an economy plugin (EssentialsX, CMI, ...) and start again.");
            // Returning here leaves auctionManager null, so onDisable skips the save and no empty
            // file overwrites the stored listings.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // build the shared machinery and every menu
        guiManager = new GuiManager(this);
        auctionManager = new AuctionManager(this);
        auctionMenu = new AuctionMenu(this);
        sellMenu = new SellMenu(this);
        searchMenu = new SearchMenu(this);
        styleMenu = new StyleMenu(this);
        langMenu = new LangMenu(this);

        // Runs after every menu exists and before listeners and tasks start, so nothing sees a
        // half-loaded house.
        auctionManager.load();

        // menu listeners and join payouts
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(auctionManager, this);
        getServer().getPluginManager().registerEvents(searchMenu, this);

        // /ah and /ap - one class handles each
        AuctionCommand auctionCommand = new AuctionCommand(this);
        register("ah", auctionCommand, auctionCommand);
        AdminCommand adminCommand = new AdminCommand(this);
        register("ap", adminCommand, adminCommand);

        startTasks();
        // economy cannot be null here, because the start-up returns earlier when no provider was
        // found.
        getLogger().info("Auction house enabled (economy: " + economy.name() + ")");
    }

    @Override
    public void onDisable() {
        // This is null when start-up stopped at the economy check.
        if (auctionManager != null) {
            // Forced and synchronous: a disabling plugin cannot schedule async tasks, and
            // everything must reach disk before the server stops.
            auctionManager.save(true, false);
        }
        getLogger().info("Auction house disabled");
        instance = null;
    }

    // ---------------------------------------------------------------------
    // accessors
    // ---------------------------------------------------------------------

    public ConfigManager configs() {
        return configManager;
    }

    public GuiManager gui() {
        return guiManager;
    }

    public AuctionManager auction() {
        return auctionManager;
    }

    public CategoryManager categories() {
        return categoryManager;
    }

    public AuctionMenu menu() {
        return auctionMenu;
    }

    public SellMenu sellMenu() {
        return sellMenu;
    }

    public SearchMenu searchMenu() {
        return searchMenu;
    }

    public StyleMenu styleMenu() {
        return styleMenu;
    }

    public LangMenu langMenu() {
        return langMenu;
    }

    public StyleManager styles() {
        return styleManager;
    }

    public LangManager lang() {
        return langManager;
    }

    public EconomyProvider economy() {
        return economy;
    }

    /** Reloads config, data files, language, styles and the economy hook. */
    public void reloadSettings() {
        reloadConfig();
        configManager.reloadAll();
        langManager.setup();
        styleManager.setup();
        applyConfig();
        // an economy plugin may have been installed or removed since start-up
        setupEconomy();
    }

    /** Prefixed message with %placeholders% already replaced. */
    public String message(String path, Object... placeholders) {
        return ChatUtil.prefixed(rawText(path, placeholders));
    }

    /** Like {@link #message(String, Object...)} but without the chat prefix. */
    public String rawMessage(String path, Object... placeholders) {
        return rawText(path, placeholders);
    }

    /** A list of lines from the language file. */
    public List<String> messageList(String path) {
        return langManager.messageList(path);
    }

    /** Whether debug output is enabled in config.yml. */
    public boolean debug() {
        return getConfig().getBoolean("debug", false);
    }

    private String rawText(String path, Object... placeholders) {
        return ChatUtil.placeholders(langManager.string("messages." + path), placeholders);
    }

    private void applyConfig() {
        // The fallback prefix applies only when config.yml has no "prefix" key.
        ChatUtil.setPrefix(getConfig().getString("prefix", "&8[&aActions&8] &7"));
        categoryManager.reload();
    }

    private boolean setupEconomy() {
        // economy is only replaced by a working hook and never reset to null. Once start-up
        // succeeds, this returns true even if a later hook fails.
        EconomyProvider vault = VaultEconomy.hook(this);
        if (vault != null) {
            economy = vault;
        }
        return economy != null;
    }

    private void startTasks() {
        // drop listings that ran out and hand them back to their sellers
        long expiryTicks = TimeUtil.ticks(getConfig().getString("auction.expiry-check-interval", "30s"), 30_000L);
        getServer().getScheduler().runTaskTimer(this,
                () -> auctionManager.expireOldListings(), expiryTicks, expiryTicks);

        // keep the on-disk listings file reasonably fresh (async)
        long saveTicks = TimeUtil.ticks(getConfig().getString("auction.save-interval", "5m"), 300_000L);
        // save(false) skips unchanged data and writes asynchronously. 5m = 300,000 ms, the same
        // value as the fallback.
        getServer().getScheduler().runTaskTimer(this,
                () -> auctionManager.save(false), saveTicks, saveTicks);
    }

    private void register(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().warning("Command /" + name + " is not defined in plugin.yml");
            return;
        }
        command.setExecutor(executor);
        // A null completer leaves the command's existing tab completion as it was.
        if (completer != null) {
            command.setTabCompleter(completer);
        }
    }
}
