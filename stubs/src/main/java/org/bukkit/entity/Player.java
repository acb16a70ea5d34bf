// Stand-in for the Paper API's Player.
package org.bukkit.entity;

import java.nio.charset.*;
import java.util.*;

import org.bukkit.command.*;

public class Player extends CommandSender {
    private final Set<String> permissions = new HashSet<>();
    private boolean playedBefore;

    public Player(String name) { super(name, false); }

    /** The offline-mode UUID, made from the name alone, so it is the same after a restart. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean hasPlayedBefore() { return playedBefore; }
    public void setPlayedBefore(boolean playedBefore) { this.playedBefore = playedBefore; }
}
