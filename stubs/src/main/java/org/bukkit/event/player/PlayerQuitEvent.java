// Stand-in for the Paper API's PlayerQuitEvent.
package org.bukkit.event.player;

import net.kyori.adventure.text.*;
import org.bukkit.entity.*;

/**
 * Extends no event class; Paper's extends PlayerEvent.
 */
public class PlayerQuitEvent {
    private final Player player;
    private Component quitMessage;

    public PlayerQuitEvent(Player player, Component quitMessage) {
        this.player = player;
        this.quitMessage = quitMessage;
    }

    public Player getPlayer() { return player; }
    public Component quitMessage() { return quitMessage; }
    public void quitMessage(Component quitMessage) { this.quitMessage = quitMessage; }
}
