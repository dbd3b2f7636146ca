package net.milkbowl.vault.economy;

/** Stand-in for Vault's answer to a transaction: whether it went through. */
public record EconomyResponse(boolean transactionSuccess) {
}
