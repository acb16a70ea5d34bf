// Stand-in for the Paper API's PlayerJoinEvent.
package org.bukkit.event.player;

import net.kyori.adventure.text.*;
import org.bukkit.entity.*;

/**
 * Extends no event class; Paper's extends PlayerEvent.
 */
public class PlayerJoinEvent {
    private final Player player;
    private Component joinMessage;

    public PlayerJoinEvent(Player player, Component joinMessage) {
        this.player = player;
        this.joinMessage = joinMessage;
    }

    public Player getPlayer() { return player; }
    public Component joinMessage() { return joinMessage; }
    public void joinMessage(Component joinMessage) { this.joinMessage = joinMessage; }
}
