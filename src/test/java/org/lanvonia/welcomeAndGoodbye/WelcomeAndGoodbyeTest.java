/*
 * Runs the plug-in end to end: each test starts a StandInServer over a JUnit temporary folder,
 * loads the main class its plugin.yml names, types console lines such as join, quit, perm, vanish
 * and "as <player> <command>", and checks what each CommandSender received. run keeps only the
 * messages that one line adds, so earlier greetings never reach an assertion, and assertRun with
 * no expected lines asserts that nothing arrived. Time-of-day tests choose their segment by moving
 * the JVM's default time zone.
 */
package org.lanvonia.welcomeAndGoodbye;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.*;

import standin.*;

/** Each feature of the plug-in, run by the stand-in server from the plug-in's own plugin.yml. */
class WelcomeAndGoodbyeTest {
    private static final String HELP = "§6WelcomeAndGoodbye §7v1.0";

    /**
     * Fresh for each test; a second start within one test reuses it, so the restart test finds its
     * saved data.
     */
    @TempDir Path dir;
    private StandInServer server;
    private CommandSender console;

    private void start() throws Exception { start(getClass().getResourceAsStream("/plugin.yml")); }

    private void start(InputStream pluginYml) throws Exception {
        // The constructor repoints Bukkit's static server at each new server.
        server = new StandInServer(dir.toFile());
        server.load(pluginYml, getClass().getClassLoader());
        console = server.getConsoleSender();
    }

    /** What {@code to} receives while the console line runs. */
    private List<String> run(CommandSender to, String line) {
        // If the console held 3 messages and the line adds 2, the slice below is subList(3, 5).
        int before = to.getReceived().size();
        server.handle(line);
        // Copied at once, since a subList view goes stale when more messages arrive.
        return List.copyOf(to.getReceived().subList(before, to.getReceived().size()));
    }

    private void assertRun(CommandSender to, String line, String... expected) {
        // The line doubles as the failure message.
        assertEquals(List.of(expected), run(to, line), line);
    }

    private Path file(String name) throws Exception {
        Path file = dir.resolve("plugins/WelcomeAndGoodbye/" + name);
        Files.createDirectories(file.getParent());
        return file;
    }

    /** Pins the plug-in's hour, at half past, through the JVM's default time zone. */
    private static void atHour(int hour) {
        int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        // Offset from UTC to a zone where it is hour:30, folded into -720..719 minutes; for hour 8
        // at 14:10 UTC, now is 850, floorMod(510 - 850 + 720, 1440) - 720 = -340, and 14:10 minus
        // 5:40 is 08:30.
        int offset = Math.floorMod(hour * 60 + 30 - now + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    }

    // =========================================================
    // Features
    // =========================================================
    @Test void enableWritesConfigAndAnnouncesReadyAfter40Ticks() throws Exception {
        atHour(8);
        start();
        Player bob = server.join("Bob");
        assertTrue(Files.exists(file("config.yml")));
        assertEquals(HELP, run(console, "wag help").get(0));
        String ready = "§a[WAG]§7 Ready. Time-of-day: §emorning";
        // Ticks 1 to 39 must not deliver the ready line; the 40th does.
        for (int tick = 1; tick < 40; tick++) server.getScheduler().tick();
        assertFalse(bob.getReceived().contains(ready));
        server.getScheduler().tick();
        assertTrue(bob.getReceived().contains(ready) && console.getReceived().contains(ready));
    }

    @Test void joinGreetsNewAndReturningPlayersButNotThoseWhoOptedOut() throws Exception {
        atHour(8);
        start();
        Player bob = server.join("Bob");
        // The server marks Bob as having played only after the join event, so this join counts as
        // his first.
        assertEquals(List.of("§eWelcome Bob! Your first time here!"), bob.getReceived());
        server.quit("Bob");
        assertRun(console, "join Bob", "§aGood morning, Bob!");
        server.handle("as Bob wag toggle see");
        // Bob opted out, so Alice's join reaches him with nothing.
        assertRun(bob, "join Alice");
    }

    @Test void quitTellsTheOthersOnly() throws Exception {
        start();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        assertRun(alice, "quit Bob", "§7Bob left the server.");
        // Bob is still online while his quit event fires, yet he gets no quit line.
        assertEquals(List.of("§eWelcome Bob! Your first time here!"), bob.getReceived());
    }

    @Test void silentAndVanishedPlayersComeAndGoUnannounced() throws Exception {
        Files.writeString(file("config.yml"), "respect-silent: true\nrespect-vanish: true");
        start();
        Player alice = server.join("Alice");
        server.join("Bob");
        server.join("Carol");
        // The Player object outlives quit, so Bob keeps this permission and Carol stays vanished
        // when they rejoin.
        server.handle("perm Bob welcomeandgoodbye.silent");
        server.handle("vanish Carol");
        for (String line : List.of("quit Bob", "join Bob", "quit Carol", "join Carol")) assertRun(alice, line);
    }

    @Test void helpAnswersNoArgumentAndAnUnknownOne() throws Exception {
        start();
        assertEquals(HELP, run(console, "wag").get(0));
        assertEquals(HELP, run(console, "wag bogus").get(0));
    }

    @Test void reloadNeedsOpAndAppliesTheEditedConfig() throws Exception {
        start();
        Player bob = server.join("Bob");
        assertRun(bob, "as Bob wag reload", "§cNo permission.");
        Files.writeString(file("config.yml"), "send-to-console: false");
        assertRun(console, "wag reload", "§aConfig reloaded.");
        assertRun(console, "join Alice");
    }

    @Test void toggleSeeIsSavedAndOutlivesARestart() throws Exception {
        start();
        assertRun(console, "wag toggle see", "§cPlayers only.");
        Player bob = server.join("Bob");
        String uuid = bob.getUniqueId().toString();
        assertRun(bob, "as Bob wag toggle see", "§eYou will no longer see join/quit messages.");
        assertTrue(Files.readString(file("data.yml")).contains(uuid));
        // stop runs onDisable; Bob's UUID derives from his name alone, so the new server's Bob
        // matches the saved entry.
        server.handle("stop");
        start();
        bob = server.join("Bob");
        // As a new Player he would otherwise get the first-time greeting; the restored opt-out
        // withholds it.
        assertEquals(List.of(), bob.getReceived());
        assertRun(bob, "as Bob wag toggle see", "§aYou will now see join/quit messages.");
        assertFalse(Files.readString(file("data.yml")).contains(uuid));
    }

    @Test void previewShowsEachTemplateAndUsageForAnUnknownType() throws Exception {
        start();
        assertRun(console, "wag preview join Ann evening", "§7[Preview] §aGood evening, Ann!");
        assertRun(console, "wag preview first Ann", "§7[Preview] §eWelcome Ann! Your first time here!");
        assertRun(console, "wag preview quit Ann", "§7[Preview] §7Ann left the server.");
        assertRun(console, "wag preview x", "§cUsage: /wag preview <join|quit|first> [player] [segment]");
    }

    @Test void debugNeedsOpAndTakesOnOrOff() throws Exception {
        start();
        Player bob = server.join("Bob");
        assertRun(bob, "as Bob wag debug on", "§cNo permission.");
        assertRun(console, "wag debug on", "§aDebug enabled.");
        assertRun(console, "wag debug off", "§aDebug disabled.");
        assertRun(console, "wag debug x", "§cUsage: /wag debug <on|off>");
    }

    @Test void tabCompletesEachArgument() throws Exception {
        start();
        // A trailing space starts an empty word, which every option matches.
        Map.of("wag pre", List.of("preview"), "wag preview f", List.of("first"), "wag toggle ", List.of("see"),
                "wag debug o", List.of("on", "off"), "wag preview join Bob e", List.of("evening"))
                .forEach((line, expected) -> assertEquals(expected, server.getCommandMap().tabComplete(console, line)));
    }

    @Test void commandRegistersItselfWhenPluginYmlDeclaresNone() throws Exception {
        String yml = new String(getClass().getResourceAsStream("/plugin.yml").readAllBytes());
        // Cuts plugin.yml at its first "commands:", so that key must exist and come last.
        start(new ByteArrayInputStream(yml.substring(0, yml.indexOf("commands:")).getBytes()));
        for (String label : List.of("welcomeandgoodbye", "wag", "wg")) assertEquals(HELP, run(console, label).get(0));
    }

    // =========================================================
    // Rules
    // =========================================================
    @Test void segmentBoundsAndTheirGreetings() throws Exception {
        start();
        // Bounds: 5 to 11 morning, 12 to 17 afternoon, 18 to 21 evening; 4 and 22 fall back to
        // Hello.
        Map.of(4, "Hello", 5, "Good morning", 11, "Good morning", 12, "Good afternoon",
                17, "Good afternoon", 18, "Good evening", 21, "Good evening", 22, "Hello").forEach((hour, greeting) -> {
            atHour(hour);
            assertRun(console, "wag preview join Ann", "§7[Preview] §a" + greeting + ", Ann!");
        });
        // Map.of order is unspecified, so any of these hours may still be pinned; Hello under
        // every order shows the segment argument, not the clock, deciding the greeting.
        assertRun(console, "wag preview join Ann noon", "§7[Preview] §aHello, Ann!");
    }

    @Test void joinMessagesPlainListSegmentFallbackAndBuiltInTemplate() throws Exception {
        atHour(8);
        start();
        server.join("Bob");
        // At hour 8: a plain list serves every segment, an empty morning list falls back to
        // default, and with both empty the built-in template is used.
        String[][] cases = {{"['&bHi <player>']", "§bHi Bob"},
                {"{morning: [], default: ['&bDefault <player>']}", "§bDefault Bob"},
                {"{morning: [], default: []}", "§aGood morning, Bob!"}};
        for (String[] c : cases) {
            Files.writeString(file("config.yml"), "join-messages: " + c[0]);
            server.handle("wag reload");
            // Rejoining makes Bob a returning player each time.
            server.quit("Bob");
            assertRun(console, "join Bob", c[1]);
        }
    }

    @Test void malformedUuidInDataIsSkippedAndTheRestLoad() throws Exception {
        // A Player outside any server only supplies Bob's name-derived UUID.
        Files.writeString(file("data.yml"), "see-disabled: [bad, " + new Player("Bob").getUniqueId() + "]");
        start();
        // Bob's own greeting lands before Alice's join is counted, so the empty result shows that
        // his opt-out loaded past the bad entry.
        assertRun(server.join("Bob"), "join Alice");
    }
}
