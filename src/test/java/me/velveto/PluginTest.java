package me.velveto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.bukkit.Server;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server with the plug-in in a temporary folder, as the console server does,
 * with Steve (an op) in world "world" at 0 64 0.
 */
abstract class PluginTest {
    @TempDir
    File folder;
    ConsoleServer console;
    Player steve;

    @BeforeEach
    void startServer() throws Exception {
        console = new ConsoleServer(folder, true);
        steve = join("Steve", true);
    }

    @AfterEach
    void stopServer() {
        console.run("stop");
    }

    Player join(String name, boolean op) {
        run("join " + name + (op ? " op" : ""));
        return Bukkit.getServer().getPlayer(name);
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    /** Tower: start plate at x 2, checkpoint plate at x 4, end plate at x 6, reset point at 0 64 0. */
    void buildTower() {
        placePlates();
        run("look Steve 2 64 0", "cmd Steve velveto setstart Tower",
                "look Steve 4 64 0", "cmd Steve velveto addcheckpoint Tower",
                "look Steve 6 64 0", "cmd Steve velveto setend Tower",
                "cmd Steve velveto setreset Tower");
    }

    /** The stand-in's worlds live in memory, so a restarted server needs its plates placed again. */
    void placePlates() {
        run("block world 2 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "block world 4 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE",
                "block world 6 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE");
    }

    static String last(Player player) {
        List<String> received = player.getReceived();
        return received.isEmpty() ? "" : received.get(received.size() - 1);
    }

    static VelveToPlugin plugin() {
        return (VelveToPlugin) Bukkit.getPluginManager().getPlugin("VelveTo");
    }

    File dataFile(String name) {
        return new File(folder, "plugins/VelveTo/" + name);
    }

    void edit(String file, String text, String replacement) throws IOException {
        Path path = dataFile(file).toPath();
        Files.writeString(path, Files.readString(path).replace(text, replacement));
    }

    /** Each hologram line as "<block x> <plain text>". */
    static List<String> holograms() {
        return Bukkit.getServer().getEntities().stream()
                .filter(ArmorStand.class::isInstance)
                .map(stand -> stand.getLocation().getBlockX() + " " + Server.plain(((ArmorStand) stand).customName()))
                .toList();
    }

    /** What the action prints on standard output. */
    static String printed(Callable<?> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
