// Stand-in for the vanish plug-in's API, toggled at the stand-in server's console.
package de.myzelyam.api.vanish;

import java.util.*;

import org.bukkit.entity.*;

public final class VanishAPI {
    private static final Set<Player> invisible = new HashSet<>();

    private VanishAPI() {}

    public static boolean isInvisible(Player player) { return invisible.contains(player); }

    public static void toggle(Player player) {
        if (!invisible.remove(player)) invisible.add(player);
    }
}
