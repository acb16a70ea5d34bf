// Stand-in for the Paper API's CommandMap.
package org.bukkit.command;

import java.util.*;

import org.bukkit.plugin.*;

public final class CommandMap {
    private final Map<String, Command> known = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        known.put(fallbackPrefix + ":" + command.getName(), command);
        known.put(command.getName(), command);
        command.getAliases().forEach(alias -> known.put(alias, command));
        return true;
    }

    /** Registers each command that a plug-in's plugin.yml declares, as a server does on load. */
    public void registerDeclared(Plugin plugin) {
        String prefix = plugin.getDescription().getName().toLowerCase(Locale.ROOT);
        plugin.getDescription().getCommands().forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (spec.get("aliases") instanceof List<?> aliases) {
                command.setAliases(aliases.stream().map(String::valueOf).toList());
            }
            register(prefix, command);
        });
    }

    public Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs a typed line; false when its first word names no command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = getCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completes a line's last word; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = getCommand(words[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
