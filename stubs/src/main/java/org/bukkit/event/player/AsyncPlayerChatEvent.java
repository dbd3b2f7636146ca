package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for a chat line; the real server sends it off the main thread. */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
