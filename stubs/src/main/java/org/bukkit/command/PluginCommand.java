// Stand-in for the Paper API's PluginCommand.
package org.bukkit.command;

import java.util.*;

import org.bukkit.plugin.*;

public final class PluginCommand extends Command {
    private final Plugin plugin;
    private TabExecutor executor;
    private TabExecutor completer;

    // Not public, as on a real server: plug-ins get theirs from plugin.yml or by reflection.
    PluginCommand(String name, Plugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(TabExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabExecutor completer) { this.completer = completer; }

    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
