/*
 * Drives the velveto admin commands as a player and checks the exact chat replies, together with
 * the saved parkours file and the hologram lines left in the world. The tests cover which plate
 * each point needs, the order in which points may be set, when a parkour turns ready, how hologram
 * text is split, how checkpoints are renumbered, tab completion, the usage errors and the
 * permission each command needs.
 */
package me.velveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 4 to 12 and 14 to 16: the admin commands, tab completion, wrong usage and access. */
class AdminCommandTest extends PluginTest {

    @Test
    void setStartNeedsALightPlateInSightAndKeepsTheNamesCase() {
        // A heavy plate at the looked-at block is refused as a start, and nothing is saved, so the
        // parkours file does not exist yet.
        run("block world 2 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "look Steve 2 64 0", "cmd Steve velveto setstart Tower");
        assertEquals("[Steve] Look at a light weighted pressure plate to set the start.", last(steve));
        assertFalse(dataFile("parkours.yml").exists());
        // Once the block is a light plate the start is set; removestart with lowercase "tower"
        // still finds it, and the reply keeps the spelling "Tower" given when it was created.
        run("block world 2 64 0 LIGHT_WEIGHTED_PRESSURE_PLATE", "cmd Steve velveto setstart Tower");
        assertEquals("[Steve] Start of Tower set.", last(steve));
        run("cmd Steve velveto removestart tower");
        assertEquals("[Steve] Start of Tower removed.", last(steve));
    }

    @Test
    void setEndAndAddCheckpointNeedAStartAndTheirOwnPlate() {
        // Before any start exists, setend refuses and points to setstart.
        run("cmd Steve velveto setend Tower");
        assertEquals("[Steve] Set the start of Tower first with /velveto setstart.", last(steve));
        buildTower();
        // The plate at x 4 is a heavy one: it fails as an end but is accepted as a checkpoint,
        // numbered on from the one buildTower added; the plate at x 6 fails as a checkpoint.
        run("look Steve 4 64 0", "cmd Steve velveto setend Tower");
        assertEquals("[Steve] Look at a light weighted pressure plate to set the end.", last(steve));
        run("cmd Steve velveto addcheckpoint Tower");
        assertEquals("[Steve] Checkpoint #2 of Tower added.", last(steve));
        run("look Steve 6 64 0", "cmd Steve velveto addcheckpoint Tower");
        assertEquals("[Steve] Look at a heavy weighted pressure plate to add a checkpoint.", last(steve));
    }

    @Test
    void theParkourIsCreatedOnlyWhenItFirstBecomesReady() throws Exception {
        // buildTower ends with the reset point, and only that step also reports the parkour as
        // ready.
        buildTower();
        List<String> received = steve.getReceived();
        assertEquals(List.of("[Steve] Reset point of Tower set.", "[Steve] Tower is ready to play."),
                received.subList(received.size() - 2, received.size()));
        // The saved file already holds the end hologram text with its color tags.
        assertTrue(Files.readString(dataFile("parkours.yml").toPath()).contains("<red>Finish</red>"));
        // A second setreset gets the set line alone, so the ready line comes only the first time.
        run("cmd Steve velveto setreset Tower");
        assertEquals("[Steve] Reset point of Tower set.", last(steve));
    }

    @Test
    void setHologramSplitsTheTextIntoLinesAndRefusesBadInput() {
        buildTower();
        // "corner" is refused although its text is valid.
        run("cmd Steve velveto sethologram Tower corner Hi");
        assertEquals("[Steve] The hologram type must be start, end or checkpoint.", last(steve));
        // Text made only of separators and spaces counts as empty.
        run("cmd Steve velveto sethologram Tower start | |");
        assertEquals("[Steve] The hologram text is empty.", last(steve));
        // The type is matched without regard to case; "|" splits the lines, an empty line between
        // two separators is dropped and {parkour} becomes the display name, so the end hologram at
        // x 6 shows two lines.
        run("cmd Steve velveto sethologram Tower END Welcome | | Go {parkour}!");
        assertEquals("[Steve] The end hologram of Tower changed.", last(steve));
        assertEquals(List.of("6 Welcome", "6 Go Tower!"), holograms().stream().filter(line -> line.startsWith("6")).toList());
    }

    @Test
    void removingACheckpointMovesTheLaterOnesDown() {
        buildTower();
        // A second checkpoint is added at x 5; with only two, number 3 is refused.
        run("block world 5 64 0 HEAVY_WEIGHTED_PRESSURE_PLATE", "look Steve 5 64 0", "cmd Steve velveto addcheckpoint Tower",
                "cmd Steve velveto removecheckpoint Tower 3");
        assertEquals("[Steve] There is no checkpoint with that number.", last(steve));
        // After removing #1, the checkpoint at x 5 becomes #1 and its hologram is relabelled,
        // while the hologram at x 4 is gone.
        run("cmd Steve velveto removecheckpoint Tower 1");
        assertEquals("[Steve] Checkpoint #1 of Tower removed.", last(steve));
        assertEquals(List.of("5 Checkpoint #1", "5 Tower"), holograms().stream().filter(line -> line.startsWith("5")).toList());
        assertTrue(holograms().stream().noneMatch(line -> line.startsWith("4")));
    }

    @Test
    void removeCommandsRefuseWhenThereIsNothingToRemove() {
        buildTower();
        // Each of start, end and reset can be removed once; a second try says the parkour has
        // none. The lowercase name matches each time.
        for (String part : List.of("start", "end", "reset")) {
            run("cmd Steve velveto remove" + part + " tower");
            assertTrue(last(steve).endsWith(" of Tower removed."), last(steve));
            run("cmd Steve velveto remove" + part + " tower");
            assertTrue(last(steve).startsWith("[Steve] That parkour has no "), last(steve));
        }
        run("cmd Steve velveto removeparkour Tower");
        assertEquals("[Steve] Tower removed.", last(steve));
        // Removing the whole parkour takes every hologram with it, and a second removal finds no
        // parkour.
        assertEquals(List.of(), holograms());
        run("cmd Steve velveto removeparkour Tower");
        assertEquals("[Steve] There is no parkour called Tower.", last(steve));
    }

    @Test
    void helpSendsTheHeaderAndNineLines() {
        run("cmd Steve velveto help");
        List<String> received = steve.getReceived();
        // One header line and nine command lines, the last one for reload.
        assertEquals(10, received.size());
        assertEquals("[Steve] Parkour commands", received.get(0));
        assertTrue(received.get(9).startsWith("[Steve] /velveto reload"));
    }

    @Test
    void tabCompletionOffersParkoursWithAStartAndHologramTypes() {
        buildTower();
        // Mill gets a start and loses it again; "t" then completes to Tower alone, matched without
        // regard to case, and the hologram type "E" completes to "end".
        run("block world 2 64 3 LIGHT_WEIGHTED_PRESSURE_PLATE", "look Steve 2 64 3", "cmd Steve velveto setstart Mill",
                "cmd Steve velveto removestart Mill");
        assertEquals(List.of("Tower"), Bukkit.getServer().getCommandMap().tabComplete(steve, "velveto setend t"));
        assertEquals(List.of("end"), Bukkit.getServer().getCommandMap().tabComplete(steve, "velveto sethologram Tower E"));
    }

    @Test
    void wrongUsageGetsTheInvalidUsageLines() throws Exception {
        // An unknown subcommand gets its reason and then the list of valid usages, the sethologram
        // usage among them.
        run("cmd Steve velveto fly");
        assertTrue(steve.getReceived().containsAll(List.of("[Steve] Reason: unknown command", "[Steve] Valid usages:",
                "[Steve] • /velveto sethologram <name> <hologram-type> <text>")));
        // Each row holds the typed arguments, the reason shown and the one usage line expected as
        // the last two replies.
        for (String[] usage : new String[][] {
                {"setstart", "missing argument", "/velveto setstart <name>"},
                {"leave now", "too many arguments", "/velveto leave"},
                {"removecheckpoint Tower two", "invalid argument", "/velveto removecheckpoint <name> <checkpoint-number>"}}) {
            run("cmd Steve velveto " + usage[0]);
            List<String> received = steve.getReceived();
            assertEquals(List.of("[Steve] Reason: " + usage[1], "[Steve] Use: " + usage[2]),
                    received.subList(received.size() - 2, received.size()));
        }
        // From the console a player-only command is refused on the console output, not in a chat
        // message.
        assertEquals("[console] This command can only be used by a player.\n",
                printed(() -> console.run("cmd console velveto leave")));
    }

    @Test
    void aDeniedCommandNamesThePermissionWhichTheConfigCanOverride() {
        // This second player is denied help and names the permission it lacks, while leave goes
        // through to its normal reply.
        Player alex = join("Alex", false);
        run("cmd Alex velveto help");
        assertEquals("[Alex] You need the permission velveto.admin.", last(alex));
        run("cmd Alex velveto leave");
        assertEquals("[Alex] You are not in a parkour.", last(alex));
        // The config maps each command to a permission: NONE opens help to everyone and any other
        // string becomes the permission needed. The change counts at once, without a reload.
        plugin().getConfig().set("permissions.commands.help", "NONE");
        plugin().getConfig().set("permissions.commands.leave", "velveto.leaver");
        run("cmd Alex velveto help", "cmd Alex velveto leave");
        assertTrue(alex.getReceived().contains("[Alex] Parkour commands"));
        assertEquals("[Alex] You need the permission velveto.leaver.", last(alex));
        // Granting that permission lets leave through again.
        run("perm Alex velveto.leaver", "cmd Alex velveto leave");
        assertEquals("[Alex] You are not in a parkour.", last(alex));
    }
}
