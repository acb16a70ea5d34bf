/*
 * Replaces the server's own join and quit messages with configurable, randomly chosen broadcasts
 * whose greeting depends on the server's local hour. Each join or quit event first passes a
 * suppression check (a silent permission and reflective vanish probes), then a template is picked,
 * its placeholders are filled, its color codes are translated, and the result goes to online
 * players and optionally the console. The shared state is the set of opted-out player UUIDs. It is
 * loaded from data.yml on enable, changed by the toggle command, and written back after each
 * toggle and on disable.
 */
package org.lanvonia.welcomeAndGoodbye;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public final class WelcomeAndGoodbye extends JavaPlugin implements Listener, TabExecutor {

    /**
     * UUIDs of players who turned off join/quit messages; both broadcast paths skip anyone in this
     * set.
     */
    private final Set<UUID> seeDisabled = new HashSet<>();
    /**
     * Filled by loadSettings from the config; debug can also be flipped at runtime by the debug
     * subcommand, but the next reload resets it to the config value.
     */
    private boolean respectSilent, respectVanish, sendToConsole, debug;

    /**
     * Order matters: the default config must exist before loadSettings reads it, and the opt-out
     * set is loaded before events are registered so an early join already respects stored
     * preferences.
     */
    @Override public void onEnable() {
        saveDefaultConfig();
        loadSettings();
        loadData();
        Bukkit.getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in the plugin descriptor, which
        // is when the reflective fallback is tried.
        PluginCommand pc = getCommand("welcomeandgoodbye");
        if (pc != null) {
            pc.setExecutor(this);
            pc.setTabCompleter(this);
            getLogger().info("Command registered: /" + pc.getName());
        } else if (registerCommandDynamically("welcomeandgoodbye", "wag", "wg")) {
            getLogger().info("Registered command dynamically: /welcomeandgoodbye (wag, wg)");
        } else {
            getLogger().severe("Failed to register command dynamically.");
        }

        // 40 ticks is two seconds at the standard 20 ticks per second; going through broadcast
        // means opted-out players and the console setting apply to this notice too.
        Bukkit.getScheduler().runTaskLater(this, () ->
                broadcast("&a[WAG]&7 Ready. Time-of-day: &e" + segmentNow()), 40L);
    }

    @Override public void onDisable() { saveData(); }

    // =========================================================
    // Settings & Data
    // =========================================================
    private void loadSettings() {
        respectSilent    = getConfig().getBoolean("respect-silent", false);
        respectVanish    = getConfig().getBoolean("respect-vanish", false);
        sendToConsole    = getConfig().getBoolean("send-to-console", true);
        debug            = getConfig().getBoolean("debug", false);
    }

    private void loadData() {
        File f = new File(getDataFolder(), "data.yml");
        // On first run there is no file, so the opt-out set simply starts empty.
        if (!f.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
        for (String s : y.getStringList("see-disabled")) {
            // A malformed UUID string is skipped so one bad entry does not abort loading the rest.
            try { seeDisabled.add(UUID.fromString(s)); } catch (Exception ignored) {}
        }
    }
    private void saveData() {
        File f = new File(getDataFolder(), "data.yml");
        // A fresh configuration is saved, so the file is rewritten with only the see-disabled key
        // each time.
        YamlConfiguration y = new YamlConfiguration();
        List<String> list = new ArrayList<>();
        for (UUID u : seeDisabled) list.add(u.toString());
        y.set("see-disabled", list);
        // On failure only a warning is logged; the in-memory set stays as it was.
        try { y.save(f); } catch (IOException e) { getLogger().warning("Failed to save data.yml: " + e.getMessage()); }
    }

    // =========================================================
    // Command registration fallback
    // =========================================================
    private boolean registerCommandDynamically(String name, String... aliases) {
        try {
            // getDeclaredField looks only at the concrete server class's own fields; if the field
            // is absent the exception is caught and the method reports false.
            Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);
            CommandMap map = (CommandMap) f.get(Bukkit.getServer());
            // The PluginCommand constructor is not public, hence the setAccessible call before
            // newInstance.
            Constructor<PluginCommand> c =
                    PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            c.setAccessible(true);
            PluginCommand cmd = c.newInstance(name, this);
            cmd.setAliases(Arrays.asList(aliases));
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
            cmd.setDescription("WelcomeAndGoodbye");
            cmd.setUsage("/" + name + " help");
            // The lower-cased plugin name is the fallback prefix; register returns false when the
            // plain label was already taken and only the prefixed form was registered.
            return map.register(getDescription().getName().toLowerCase(), cmd);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // =========================
    // Events
    // =========================

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Cleared before the suppression check, so a suppressed player produces no join message at
        // all.
        e.joinMessage(null); // hide vanilla message

        boolean suppress = (respectSilent && p.hasPermission("welcomeandgoodbye.silent")) ||
                (respectVanish && isVanished(p));
        if (debug) getLogger().info("[DEBUG] Join " + p.getName() + " suppress=" + suppress);
        if (suppress) return;

        // Returning players get a random entry for the current time segment (for example hour 19
        // gives evening, so join-messages.evening); first-time players always get the single
        // first-join message.
        String raw = p.hasPlayedBefore()
                ? pick(joinListForNow(), "&a<greeting>, <player>!")
                : getConfig().getString("first-join-message", "&eWelcome <player>! Your first time here!");

        String msg = replaceBasic(raw, p.getName());
        broadcast(msg);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        // Cleared before suppression for the same reason as on join.
        e.quitMessage(null); // hide vanilla

        boolean suppress = (respectSilent && p.hasPermission("welcomeandgoodbye.silent")) ||
                (respectVanish && isVanished(p));
        if (debug) getLogger().info("[DEBUG] Quit " + p.getName() + " suppress=" + suppress);
        if (suppress) return;

        String raw = pick(getConfig().getStringList("quit-messages"), "&7<player> left the server.");
        String msg = replaceBasic(raw, p.getName());

        // Quit messages use their own loop instead of broadcast so the leaving player, matched by
        // UUID, is skipped.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getUniqueId().equals(p.getUniqueId())) continue;
            if (seeDisabled.contains(online.getUniqueId())) continue;
            online.sendMessage(color(msg));
        }
        if (sendToConsole) Bukkit.getConsoleSender().sendMessage(color(msg));
    }

    // =========================================================
    // Commands
    // =========================================================
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, or help, shows the help list.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // /wag reload
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Guarded by operator status, not by a permission node.
            if (!sender.isOp()) {
                sender.sendMessage(color("&cNo permission."));
                return true;
            }
            // reloadConfig must run before loadSettings, otherwise the flags would be re-read from
            // the old in-memory config.
            reloadConfig();
            loadSettings();
            sender.sendMessage(color("&aConfig reloaded."));
            return true;
        }

        // /wag toggle see
        if (args.length >= 2 && args[0].equalsIgnoreCase("toggle") && args[1].equalsIgnoreCase("see")) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(color("&cPlayers only."));
                return true;
            }
            // remove returns true only if the UUID was present, so a single call both tests and
            // clears the opt-out; otherwise it is added.
            if (seeDisabled.remove(p.getUniqueId())) {
                sender.sendMessage(color("&aYou will now see join/quit messages."));
            } else {
                seeDisabled.add(p.getUniqueId());
                sender.sendMessage(color("&eYou will no longer see join/quit messages."));
            }
            // Saved immediately so the choice survives a crash, not just a clean shutdown.
            saveData();
            return true;
        }

        // /wag preview <join|quit|first> [player] [segment]
        if (args.length >= 2 && args[0].equalsIgnoreCase("preview")) {
            // Player name and segment are optional; for example "preview join Steve evening" picks
            // from join-messages.evening and renders "Good evening". An unknown segment such as
            // "dusk" finds no list, falls back to the built-in template, and greets with "Hello".
            String type = args[1].toLowerCase(Locale.ROOT);
            String name = args.length >= 3 ? args[2] : sender.getName();
            String seg  = args.length >= 4 ? args[3] : segmentNow();

            String raw;
            switch (type) {
                case "first" -> raw = getConfig().getString("first-join-message", "&eWelcome <player>! Your first time here!");
                // Unlike a real join, this reads only the segment list, with no fallback to the
                // default key or a flat list.
                case "join"  -> raw = pick(joinListForSegment(seg), "&a<greeting>, <player>!");
                case "quit"  -> raw = pick(getConfig().getStringList("quit-messages"), "&7<player> left the server.");
                default -> { sender.sendMessage(color("&cUsage: /" + label + " preview <join|quit|first> [player] [segment]")); return true; }
            }
            // The prefix is colored separately so its codes cannot merge with the preview text.
            sender.sendMessage(color("&7[Preview] ") + color(replaceBasic(raw, name, seg)));
            return true;
        }

        // /wag debug on|off
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            if (!sender.isOp()) {
                sender.sendMessage(color("&cNo permission."));
                return true;
            }
            if (args[1].equalsIgnoreCase("on"))  {
                debug = true;
                sender.sendMessage(color("&aDebug enabled."));
                return true;
            }
            if (args[1].equalsIgnoreCase("off")) {
                debug = false;
                sender.sendMessage(color("&aDebug disabled."));
                return true;
            }
            sender.sendMessage(color("&cUsage: /" + label + " debug <on|off>"));
            return true;
        }

        // Any unmatched input shows help, and every path returns true, so Bukkit never prints its
        // own usage line.
        sendHelp(sender, label);
        return true;
    }

    private void sendHelp(CommandSender s, String label) {
        String[] lines = new String[] {
                "&6WelcomeAndGoodbye &7v" + getDescription().getVersion(),
                "&e/" + label + " help &7- Show this help",
                "&e/" + label + " reload &7- Reload config (op)",
                "&e/" + label + " preview <join|quit|first> [player] [segment] &7- Show a preview",
                "&e/" + label + " toggle see &7- Hide/show messages for yourself",
                "&e/" + label + " debug <on|off> &7- Toggle debug (op)"
        };
        for (String l : lines) s.sendMessage(color(l));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command c, String alias, String[] a) {
        // Suggestions are given for the subcommand, its second word, and the preview segment; the
        // player-name position returns an empty list, so no names are offered there.
        if (a.length == 1) return partial(a[0], "help", "reload", "preview", "toggle", "debug");
        if (a.length == 2) {
            if (a[0].equalsIgnoreCase("preview")) return partial(a[1], "join", "quit", "first");
            if (a[0].equalsIgnoreCase("toggle"))  return partial(a[1], "see");
            if (a[0].equalsIgnoreCase("debug"))   return partial(a[1], "on", "off");
        }
        if (a.length == 4 && a[0].equalsIgnoreCase("preview"))
            return partial(a[3], "morning", "afternoon", "evening", "night");
        return Collections.emptyList();
    }

    private List<String> partial(String token, String... options) {
        List<String> out = new ArrayList<>();
        // copyPartialMatches keeps the options that start with the typed token, ignoring case.
        StringUtil.copyPartialMatches(token, Arrays.asList(options), out);
        return out;
    }

    // =========================
    // Helpers
    // =========================
    private String color(String s) {
        // Turns '&' codes such as "&a" into the section-sign form the client renders.
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    private void broadcast(String raw) {
        // Colored once up front and reused for every recipient.
        String msg = color(raw);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (seeDisabled.contains(p.getUniqueId())) continue;
            p.sendMessage(msg);
        }
        if (sendToConsole) Bukkit.getConsoleSender().sendMessage(msg);
    }

    private String replaceBasic(String template, String playerName) {
        return replaceBasic(template, playerName, segmentNow());
    }

    /**
     * Every occurrence of each placeholder is replaced; the greeting is computed even if the
     * template has no greeting placeholder.
     */
    private String replaceBasic(String template, String playerName, String segment) {
        return template
                .replace("<player>", playerName)
                .replace("<greeting>", greeting(segment));
    }

    private String greeting(String segment) {
        // "night" and any unrecognized segment fall through to "Hello".
        return switch (segment) {
            case "morning" -> "Good morning";
            case "afternoon" -> "Good afternoon";
            case "evening" -> "Good evening";
            default -> "Hello";
        };
    }

    private String segmentNow() {
        // Uses the server's local clock: 5-11 is morning, 12-17 afternoon, 18-21 evening, and 22-4
        // night (for example 22:30 gives hour 22, so night).
        int h = LocalTime.now().getHour();
        if (h >= 5  && h <= 11) return "morning";
        if (h >= 12 && h <= 17) return "afternoon";
        if (h >= 18 && h <= 21) return "evening";
        return "night";
    }

    private List<String> joinListForNow() {
        // Two config shapes are accepted: a section keyed by segment, where an empty segment list
        // falls back to the default key, or a flat list used at any hour.
        if (getConfig().isConfigurationSection("join-messages")) {
            List<String> seg = joinListForSegment(segmentNow());
            if (!seg.isEmpty()) return seg;
            return getConfig().getStringList("join-messages.default");
        }
        return getConfig().getStringList("join-messages");
    }

    private List<String> joinListForSegment(String seg) {
        if (getConfig().isConfigurationSection("join-messages")) {
            // A missing key yields an empty list, which pick later replaces with its built-in
            // template.
            List<String> list = getConfig().getStringList("join-messages." + seg);
            if (list != null) return list;
        }
        return Collections.emptyList();
    }

    private String pick(List<String> list, String def) {
        if (list == null || list.isEmpty()) return def;
        // Uniform random choice; the empty or null case was already handled above.
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    private boolean isVanished(Player p) {
        // Each probe is wrapped in a catch of Throwable, so a missing plugin class or changed
        // method makes it fall through to the next probe. The first Boolean answer wins, and false
        // is returned if neither probe answers.
        if (!respectVanish) return false;
        try {
            // VanishAPI
            Class<?> api = Class.forName("de.myzelyam.api.vanish.VanishAPI");
            Object ret = api.getMethod("isInvisible", Player.class).invoke(null, p);
            if (ret instanceof Boolean) return (Boolean) ret;
        } catch (Throwable ignored) {}
        try {
            // Essentials
            Plugin pl = Bukkit.getPluginManager().getPlugin("Essentials");
            if (pl != null) {
                Class<?> ec = Class.forName("com.earth2me.essentials.Essentials");
                if (ec.isInstance(pl)) {
                    Object user = ec.getMethod("getUser", Player.class).invoke(pl, p);
                    if (user != null) {
                        Object v = user.getClass().getMethod("isVanished").invoke(user);
                        if (v instanceof Boolean) return (Boolean) v;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
