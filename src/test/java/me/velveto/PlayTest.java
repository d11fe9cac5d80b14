/*
 * Plays the Tower parkour, whose start is at x 2, checkpoint at x 4, end at x 6 and reset point at
 * x 0 as the assertions show, and checks every step of a run against the player's chat lines,
 * inventory and position. A stone in the first slot shows whether the inventory was set aside
 * during a run and given back at its end. The tests also cover what a run blocks, which teleports
 * end it and how the holograms come back.
 */
package me.velveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 17 to 28: runs on the Tower parkour, with a stone in Steve's first slot. */
class PlayTest extends PluginTest {
    /**
     * The chat line of a started run; several tests expect it as the last reply to show that
     * nothing newer arrived.
     */
    private static final String STARTED = "[Steve] Tower started. Good luck, Steve!";

    @BeforeEach
    void tower() {
        buildTower();
        steve.getInventory().setItem(0, new ItemStack(Material.STONE));
    }

    @Test
    void theStartPlateStartsARunWithTheControlItems() {
        run("move Steve 2 64 0");
        assertEquals(STARTED, last(steve));
        // The first slot is emptied; the slime ball in slot 3 is the reset item and the barrier in
        // slot 5 leaves the run, as later tests use them.
        assertNull(steve.getInventory().getItem(0));
        assertEquals(List.of(Material.SLIME_BALL, Material.FEATHER, Material.BARRIER),
                Stream.of(3, 4, 5).map(slot -> steve.getInventory().getItem(slot).getType()).toList());
    }

    @Test
    void startsAreRateLimited() {
        // Leaving and stepping straight back on the start starts nothing while the cooldown holds;
        // with the cooldown at 0 the same steps start a run.
        run("move Steve 2 64 0", "cmd Steve velveto leave", "move Steve 0 64 0", "move Steve 2 64 0");
        assertEquals("[Steve] You left Tower.", last(steve));
        plugin().getConfig().set("settings.start-cooldown-ms", 0);
        run("move Steve 0 64 0", "move Steve 2 64 0");
        assertEquals(STARTED, last(steve));
    }

    @Test
    void theEndPlateFinishesOnceEveryCheckpointIsVisited() {
        // Until the checkpoint is visited the end refuses and shows visited of total, here 0/1;
        // afterwards it finishes with minutes, seconds and milliseconds and gives the stone back.
        run("move Steve 2 64 0", "move Steve 6 64 0");
        assertEquals("[Steve] Visit every checkpoint first: 0/1.", last(steve));
        run("move Steve 4 64 0");
        assertEquals("[Steve] Checkpoint #1 reached.", last(steve));
        run("move Steve 6 64 0");
        assertTrue(last(steve).matches("\\[Steve] You finished Tower in \\d+:\\d\\d\\.\\d{3}!"), last(steve));
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
    }

    @Test
    void checkpointPlatesOfOtherParkoursAreIgnored() {
        // Mill's checkpoint at x 4, z 3 belongs to another parkour, so stepping on it during a
        // Tower run sends nothing.
        run("block world 2 64 3 LIGHT_WEIGHTED_PRESSURE_PLATE", "look Steve 2 64 3", "cmd Steve velveto setstart Mill",
                "block world 4 64 3 HEAVY_WEIGHTED_PRESSURE_PLATE", "look Steve 4 64 3", "cmd Steve velveto addcheckpoint Mill",
                "move Steve 2 64 0", "move Steve 4 64 3");
        assertEquals(STARTED, last(steve));
    }

    @Test
    void theOwnStartPlateRestartsTheRun() {
        plugin().getConfig().set("settings.start-cooldown-ms", 0);
        // Both positions lie in the same start block, so the second move sends nothing even with
        // no cooldown; stepping off and back on restarts, which clears the visited checkpoints, so
        // the end refuses again.
        run("move Steve 2 64 0", "move Steve 2.5 64 0.5");
        assertEquals(STARTED, last(steve));
        run("move Steve 4 64 0", "move Steve 2 64 0");
        assertEquals("[Steve] Tower restarted.", last(steve));
        run("move Steve 6 64 0");
        assertEquals("[Steve] Visit every checkpoint first: 0/1.", last(steve));
    }

    @Test
    void theActionBarShowsTheRunningTime() {
        // After ten ticks the action bar shows the name, the running time and 0 of 1 checkpoints.
        run("move Steve 2 64 0", "wait 10");
        assertTrue(last(steve).matches("\\[Steve action bar] Tower \\| \\d+:\\d\\d\\.\\d{3} \\| 0/1"), last(steve));
    }

    @Test
    void theResetItemAndCommandGoBackToTheResetPointAndTheRunGoesOn() {
        // The slot 3 item and the reset command both put the player on the reset point; the run
        // goes on and the earlier checkpoint visit still counts, so the end finishes it.
        run("move Steve 2 64 0", "move Steve 4 64 0", "slot Steve 3", "use Steve");
        assertEquals("world 0.0 64.0 0.0", steve.getLocation().toString());
        run("move Steve 1 64 0", "cmd Steve velveto reset");
        assertEquals("world 0.0 64.0 0.0", steve.getLocation().toString());
        run("move Steve 6 64 0");
        assertTrue(last(steve).startsWith("[Steve] You finished Tower"), last(steve));
    }

    @Test
    void theLastCheckpointItemAndCommandGoBackToTheMiddleOfTheLastCheckpoint() {
        // Before any checkpoint the command refuses; after one, the item and the command both land
        // at x 4.5, z 0.5, the middle of the block.
        run("move Steve 2 64 0", "cmd Steve velveto lastcheckpoint");
        assertEquals("[Steve] You have not reached a checkpoint yet.", last(steve));
        run("move Steve 4 64 0", "move Steve 5 64 0", "use Steve");
        assertEquals("world 4.5 64.0 0.5", steve.getLocation().toString());
        run("move Steve 5 64 0", "cmd Steve velveto lastcheckpoint");
        assertEquals("world 4.5 64.0 0.5", steve.getLocation().toString());
    }

    @Test
    void leavingGivesTheInventoryBackAndOutsideARunTheCommandsRefuse() {
        // The slot 5 item ends the run, the stone and held slot 0 come back, and each run command
        // then says no run is going on.
        run("move Steve 2 64 0", "slot Steve 5", "use Steve");
        assertEquals("[Steve] You left Tower.", last(steve));
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
        assertEquals(0, steve.getInventory().getHeldItemSlot());
        for (String command : List.of("leave", "reset", "lastcheckpoint")) {
            run("cmd Steve velveto " + command);
            assertEquals("[Steve] You are not in a parkour.", last(steve));
        }
    }

    @Test
    void aRunCancelsWhatWouldChangeThePlayerOrTheWorld() {
        // The same ten events are made fresh for each phase: outside a run none is cancelled,
        // during a run every one is.
        Supplier<List<Event>> events = () -> List.of(new PlayerDropItemEvent(steve), new PlayerSwapHandItemsEvent(steve),
                new EntityPickupItemEvent(steve), new InventoryClickEvent(steve), new InventoryDragEvent(steve),
                new BlockBreakEvent(steve), new BlockPlaceEvent(steve), new EntityDamageEvent(steve),
                new FoodLevelChangeEvent(steve), new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR,
                        steve.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND));
        List<Event> outside = events.get();
        outside.forEach(Bukkit.getPluginManager()::callEvent);
        assertTrue(outside.stream().noneMatch(Event::isCancelled));
        run("move Steve 2 64 0", "slot Steve 0");
        List<Event> during = events.get();
        during.forEach(Bukkit.getPluginManager()::callEvent);
        assertTrue(during.stream().allMatch(Event::isCancelled));
    }

    @Test
    void teleportsOfOtherCausesAreCancelledAndCommandsAndWorldChangesEndTheRun() {
        // An ender pearl teleport is cancelled and the player stays on the start; a command
        // teleport ends the run, and a plugin teleport into another world ends it with the
        // world-change message and returns the stone.
        run("move Steve 2 64 0", "tp Steve ENDER_PEARL world 9 64 9");
        assertEquals("world 2.0 64.0 0.0", steve.getLocation().toString());
        run("tp Steve COMMAND world 9 64 9");
        assertEquals("[Steve] You left Tower.", last(steve));
        plugin().getConfig().set("settings.start-cooldown-ms", 0);
        run("world nether", "move Steve 2 64 0", "tp Steve PLUGIN nether 0 64 0");
        assertEquals("[Steve] You left Tower by changing worlds.", last(steve));
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
    }

    @Test
    void quittingEndsTheRunAndGivesTheInventoryBack() {
        // Quitting ends the run without a message, so the start line is still the last one, and
        // the stone is back.
        run("move Steve 2 64 0", "quit Steve");
        assertEquals(STARTED, last(steve));
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
    }

    @Test
    void hologramsFillInTheirPlaceholdersAndComeBackOnEveryRefresh() {
        // Each hologram line carries its block x, with {parkour} filled in; once every armor stand
        // is removed, none come back after 399 ticks and all six are back one tick later.
        assertEquals(List.of("2 Tower", "2 Start", "6 Tower", "6 Finish", "4 Checkpoint #1", "4 Tower"), holograms());
        new ArrayList<>(Bukkit.getServer().getEntities()).stream().filter(ArmorStand.class::isInstance).forEach(Entity::remove);
        run("wait 399");
        assertEquals(List.of(), holograms());
        run("wait 1");
        assertEquals(6, holograms().size());
    }
}
