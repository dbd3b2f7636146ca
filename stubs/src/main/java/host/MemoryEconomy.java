package host;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

/**
 * Stand-in for an economy plug-in behind Vault: balances in memory. An account is made when a player
 * first joins; without one a deposit fails, and no balance may go below zero.
 */
public class MemoryEconomy implements Economy {

    private final Map<Object, Double> balances = new HashMap<>();

    public void createPlayerAccount(OfflinePlayer player) {
        balances.putIfAbsent(player.getUniqueId(), 0D);
    }

    public void set(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        return change(player, -amount, amount >= 0);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, amount, amount >= 0);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }

    private EconomyResponse change(OfflinePlayer player, double amount, boolean allowed) {
        Double balance = balances.get(player.getUniqueId());
        boolean success = allowed && balance != null && balance + amount >= 0;
        if (success) {
            balances.put(player.getUniqueId(), balance + amount);
        }
        // The response carries only success, without the amount, balance and error message that
        // Vault's EconomyResponse holds.
        return new EconomyResponse(success);
    }
}
