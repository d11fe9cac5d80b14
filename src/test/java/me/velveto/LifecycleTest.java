/*
 * Checks the plugin's life on a test server: what enabling writes and registers, how it stops
 * itself without PlaceholderAPI, what disabling undoes, what reload reads again and what a restart
 * on the same folder keeps.
 */
package me.velveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 3 (enable, PlaceholderAPI missing, disable), 13 (reload) and 29 (persistence). */
class LifecycleTest extends PluginTest {

    @Test
    void enableWritesTheFilesAndRegistersTheCommandUnderEveryLabel() {
        assertTrue(dataFile("config.yml").exists());
        assertTrue(dataFile("messages.yml").exists());
        // The command answers under both labels, with and without the plugin's prefix.
        for (String label : List.of("velveto", "parkour", "velveto:velveto", "velveto:parkour")) {
            run("cmd Steve " + label + " leave");
            assertEquals("[Steve] You are not in a parkour.", last(steve));
        }
    }

    @Test
    void withoutPlaceholderApiTheFilesAreWrittenAndThePluginDisablesItself(@TempDir File other) throws Exception {
        // A second server in its own folder logs a severe line yet still writes messages.yml, then
        // disables the plugin, so the command no longer dispatches.
        String printed = printed(() -> new ConsoleServer(other, false));
        assertTrue(printed.contains("[SEVERE] [VelveTo] PlaceholderAPI is missing"), printed);
        assertTrue(new File(other, "plugins/VelveTo/messages.yml").exists());
        assertFalse(plugin().isEnabled());
        assertFalse(Bukkit.getServer().getCommandMap().dispatch(Bukkit.getServer().getConsoleSender(), "velveto help"));
    }

    @Test
    void disableEndsRunsRemovesHologramsAndStopsTasksAndCommands() {
        buildTower();
        steve.getInventory().setItem(0, new ItemStack(Material.STONE));
        // The run starts and then the server stops: the stone is back, the holograms are gone and,
        // after waiting, no further message or action bar arrives, so the repeating tasks were
        // stopped.
        run("move Steve 2 64 0", "stop");
        int received = steve.getReceived().size();
        run("wait 1000");
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
        assertEquals(List.of(), holograms());
        assertEquals(received, steve.getReceived().size());
        assertFalse(Bukkit.getServer().getCommandMap().dispatch(steve, "velveto help"));
    }

    @Test
    void reloadReadsConfigMessagesAndParkoursAgain() throws Exception {
        buildTower();
        // The parkours file is deleted and both other files are edited before the reload, so each
        // change shows only if reload reads that file again.
        Files.delete(dataFile("parkours.yml").toPath());
        edit("config.yml", "block-target-distance: 8", "block-target-distance: 1");
        edit("messages.yml", "Config, messages and parkours reloaded.", "All read again.");
        // With the key renamed, the leave reply reports the missing path instead of a text.
        edit("messages.yml", "not_in_parkour:", "was_not_in_parkour:");
        run("cmd Steve velveto reload");
        assertEquals("[Steve] All read again.", last(steve));
        assertEquals(List.of(), holograms());
        // With the smaller block-target-distance, the same look and setstart that worked before
        // fails.
        run("look Steve 2 64 0", "cmd Steve velveto setstart Tower");
        assertEquals("[Steve] Look at a light weighted pressure plate to set the start.", last(steve));
        run("cmd Steve velveto leave");
        assertEquals("[Steve] Missing configuration: messages.not_in_parkour", last(steve));
    }

    @Test
    void parkoursAndAnEditedMessagesFileSurviveARestart() throws Exception {
        buildTower();
        run("cmd Steve velveto sethologram Tower start Go | now", "stop");
        edit("messages.yml", "You are not in a parkour.", "Not running.");
        // A new server on the same folder, with the player joined again, rebuilds every hologram
        // from parkours.yml, the two-line custom start text included, and uses the edited message.
        console = new ConsoleServer(folder, true);
        steve = join("Steve", true);
        assertEquals(List.of("2 Go", "2 now", "6 Tower", "6 Finish", "4 Checkpoint #1", "4 Tower"), holograms());
        run("cmd Steve velveto leave");
        assertEquals("[Steve] Not running.", last(steve));
        // After placePlates, stepping on the start and then on x 4 announces checkpoint #1, so the
        // loaded checkpoint works.
        placePlates();
        run("move Steve 2 64 0", "move Steve 4 64 0");
        assertEquals("[Steve] Checkpoint #1 reached.", last(steve));
    }
}
