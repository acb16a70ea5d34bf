// Stand-in for a Paper server: loads plugins/*.jar and plays the host's part from typed lines.
package standin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import de.myzelyam.api.vanish.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;

public final class StandInServer {
    private final File folder;
    // Plug-ins reach this field by reflection when plugin.yml declares no command.
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    // A player keeps its ops and permissions for the whole run, online or not.
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public CommandMap getCommandMap() { return commandMap; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return online.values(); }

    /** Creates the main class that a plugin.yml names, registers its commands and enables it. */
    public void load(InputStream pluginYml, ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        pluginManager.addPlugin(plugin);
        commandMap.registerDeclared(plugin);
        plugin.onEnable();
    }

    public Player join(String name) {
        Player player = players.computeIfAbsent(name, Player::new);
        online.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(name + " joined the game"));
        pluginManager.callEvent(event);
        broadcast(event.joinMessage());
        player.setPlayedBefore(true);
        return player;
    }

    /** The quit event fires while the player is still online. */
    public void quit(String name) {
        PlayerQuitEvent event = new PlayerQuitEvent(online.get(name), Component.text(name + " left the game"));
        pluginManager.callEvent(event);
        broadcast(event.quitMessage());
        online.remove(name);
    }

    /** Shows the vanilla message unless the handlers cleared it. */
    private void broadcast(Component message) {
        if (message == null) return;
        String text = ((TextComponent) message).content();
        online.values().forEach(player -> player.sendMessage(text));
        console.sendMessage(text);
    }

    /** Acts on one typed line: what a player does, "stop", or a command typed at the console. */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> online.get(words[1]).setOp(true);
            case "perm" -> online.get(words[1]).addPermission(words[2]);
            case "vanish" -> VanishAPI.toggle(online.get(words[1]));
            case "as" -> command(online.get(words[1]), words[2]);
            case "tab" -> System.out.println(commandMap.tabComplete(console, line.substring(4)));
            case "stop" -> pluginManager.getPlugins().forEach(Plugin::onDisable);
            default -> command(console, line);
        }
    }

    private void command(CommandSender sender, String line) {
        if (!commandMap.dispatch(sender, line.startsWith("/") ? line.substring(1) : line)) {
            sender.sendMessage("Unknown command");
        }
    }

    /** Loads plugins/*.jar, then runs typed lines and 20 ticks a second on one server thread. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            server.load(loader.findResource("plugin.yml").openStream(), loader);
        }
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            String typed = in.readLine();
            String line = typed == null ? "stop" : typed; // the end of input stops the server too
            try {
                thread.submit(() -> server.handle(line)).get();
            } catch (ExecutionException e) {
                System.out.println("Error: " + e.getCause());
            }
            if (line.equals("stop")) break;
        }
        thread.shutdownNow();
    }
}
