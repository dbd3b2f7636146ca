/*
 * Defines the economy operations the auction needs: balance checks, withdrawals from online
 * players, deposits to possibly offline players, and amount formatting.
 */
package pl.brarelor.auctionzOptymalized.economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public interface EconomyProvider {

    String name();

    double balance(Player player);

    boolean has(Player player, double amount);

    boolean withdraw(Player player, double amount);

    boolean deposit(OfflinePlayer player, double amount);

    String format(double amount);
}
