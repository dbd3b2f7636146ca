/*
 * Implements the economy abstraction on top of Vault's Economy service without a compile-time
 * dependency. hook looks up the Vault classes by name and fetches the registered provider, and the
 * constructor resolves each needed method once. Every later call goes through call, which turns a
 * ReflectiveOperationException into null. On that null, balance reads return 0, has and
 * transactions report false, and format falls back to the plain number. A transaction counts as
 * successful only when the response's transactionSuccess method returns true.
 */
package pl.brarelor.auctionzOptymalized.economy;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reflection-based Vault bridge: this plugin never imports the Vault API at
 * compile time, it discovers the Economy service at runtime.
 */
public class VaultEconomy implements EconomyProvider {

    /**
     * Provider registered with Bukkit's services manager; every stored Method is invoked on this
     * object.
     */
    private final Object economy;
    private final Method getBalance;
    private final Method has;
    private final Method withdrawPlayer;
    private final Method depositPlayer;
    private final Method format;
    private final Method transactionSuccess;

    /**
     * Throws NoSuchMethodException if the loaded Economy or EconomyResponse class lacks any
     * expected signature; hook catches it and returns null.
     */
    private VaultEconomy(Object economy, Class<?> economyApi, Class<?> responseApi) throws NoSuchMethodException {
        this.economy = economy;
        this.getBalance = economyApi.getMethod("getBalance", OfflinePlayer.class);
        this.has = economyApi.getMethod("has", OfflinePlayer.class, double.class);
        this.withdrawPlayer = economyApi.getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
        this.depositPlayer = economyApi.getMethod("depositPlayer", OfflinePlayer.class, double.class);
        this.format = economyApi.getMethod("format", double.class);
        this.transactionSuccess = responseApi.getMethod("transactionSuccess");
    }

    /** @return a hook, or {@code null} when Vault or a provider is missing. */
    public static VaultEconomy hook(JavaPlugin plugin) {
        // Checking for the plugin first means Class.forName is only attempted when Vault is
        // loaded.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return null;
        }
        try {
            Class<?> economyApi = Class.forName("net.milkbowl.vault.economy.Economy");
            Class<?> responseApi = Class.forName("net.milkbowl.vault.economy.EconomyResponse");
            RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(economyApi);
            // Vault can be present with no economy plugin registering a provider.
            if (registration == null || registration.getProvider() == null) {
                return null;
            }
            return new VaultEconomy(registration.getProvider(), economyApi, responseApi);
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning("Vault found but the economy service could not be hooked: " + exception.getMessage());
            return null;
        }
    }

    @Override
    public String name() {
        return "Vault";
    }

    @Override
    public double balance(Player player) {
        Object result = call(getBalance, player);
        // A failed call yields null, which falls through to 0.
        return result instanceof Number number ? number.doubleValue() : 0D;
    }

    @Override
    public boolean has(Player player, double amount) {
        // A null from a failed call is not TRUE, so the check reports false.
        return Boolean.TRUE.equals(call(has, player, amount));
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        return succeeded(call(withdrawPlayer, player, amount));
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        return succeeded(call(depositPlayer, player, amount));
    }

    @Override
    public String format(double amount) {
        Object result = call(format, amount);
        // Falls back to the raw double, so 12.5 becomes "12.5".
        return result == null ? String.valueOf(amount) : result.toString();
    }

    /**
     * A null response, from a failed withdraw or deposit call, counts as failure.
     */
    private boolean succeeded(Object response) {
        if (response == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(transactionSuccess.invoke(response));
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /**
     * An exception thrown inside the provider arrives as InvocationTargetException and is also
     * turned into null.
     */
    private Object call(Method method, Object... args) {
        try {
            return method.invoke(economy, args);
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }
}
