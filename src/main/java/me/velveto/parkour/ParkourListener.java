/*
 * Turns steps on weighted pressure plates into parkour starts, restarts, checkpoint hits and
 * completions. While a run is active it also locks down the player's inventory, blocks, damage,
 * hunger and most teleports. Plate presses arrive through both move events and physical interact
 * events, and both feed processPlateHit. processPlateHit remembers the last plate on the session,
 * so standing on a plate counts once. Plate blocks are resolved to parkour names through
 * ParkourService's lookup tables, and runs are started, advanced and ended through
 * ParkourSessionManager. A per-player timestamp map throttles start triggers and is cleared on
 * quit, on world change and when a teleport ends a run.
 */
package me.velveto.parkour;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.velveto.VelveToPlugin;
import me.velveto.util.MessageService;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;

public class ParkourListener implements Listener {
    private final VelveToPlugin plugin;
    private final ParkourService parkourService;
    private final ParkourSessionManager sessionManager;
    private final MessageService messageService;
    /**
     * Time in milliseconds of each player's last accepted start or restart trigger, keyed by UUID.
     */
    private final Map<UUID, Long> lastStartTrigger = new HashMap<>();

    public ParkourListener(
            VelveToPlugin plugin,
            ParkourService parkourService,
            ParkourSessionManager sessionManager,
            MessageService messageService
    ) {
        this.plugin = plugin;
        this.parkourService = parkourService;
        this.sessionManager = sessionManager;
        this.messageService = messageService;
    }

    /**
     * MONITOR with ignoreCancelled means this reacts only to moves that other listeners let
     * through, after they have run.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (event.getTo() == null) {
            return;
        }

        // A move that crosses worlds ends any running session instead of being checked for plates.
        if (!event.getFrom().getWorld().equals(event.getTo().getWorld())) {
            if (sessionManager.isInParkour(player)) {
                sessionManager.leave(player, ParkourSessionManager.LeaveReason.WORLD_CHANGE);
            }
            return;
        }

        Block block = event.getTo().getBlock();
        // Stepping off a plate forgets the last plate, so coming back onto the same plate counts
        // again; start, step off, step back on gives a restart if the cooldown allows it.
        if (!isPressurePlate(block.getType())) {
            sessionManager.getSession(player).ifPresent(session -> session.setLastBlockKey(null));
            return;
        }

        processPlateHit(player, block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPhysicalPlate(PlayerInteractEvent event) {
        // The same press can also arrive through onMove; the last-plate check in processPlateHit
        // keeps it from being handled twice in a run.
        if (event.getAction() != Action.PHYSICAL || event.getClickedBlock() == null) {
            return;
        }

        Block clicked = event.getClickedBlock();
        if (!isPressurePlate(clicked.getType())) {
            return;
        }

        processPlateHit(event.getPlayer(), clicked);
    }

    private void processPlateHit(Player player, Block block) {
        BlockKey key = BlockKey.fromLocation(block.getLocation());

        Optional<ParkourSession> sessionOptional = sessionManager.getSession(player);
        if (sessionOptional.isPresent()) {
            ParkourSession session = sessionOptional.get();
            // The same plate as last time is ignored, which absorbs the stream of move events
            // while the player stands on it.
            if (key.equals(session.getLastBlockKey())) {
                return;
            }
            session.setLastBlockKey(key);
        }

        // Outside a run only start plates matter; checkpoint and end plates do nothing.
        if (!sessionManager.isInParkour(player)) {
            String parkourName = parkourService.getStartParkour(key);
            if (parkourName == null) {
                return;
            }
            // The cooldown is checked only after a start plate is found, so other plates neither
            // trigger nor refresh it.
            if (isStartOnCooldown(player)) {
                return;
            }
            parkourService.find(parkourName)
                    .ifPresent(parkour -> sessionManager.start(player, parkour));
            // The plate is recorded after the session exists, so the next move on this start plate
            // is not treated as a restart.
            sessionManager.getSession(player).ifPresent(session -> session.setLastBlockKey(key));
            return;
        }

        ParkourSession runningSession = sessionManager.getSession(player).orElse(null);
        if (runningSession == null) {
            return;
        }

        ParkourDefinition parkour = parkourService.find(runningSession.getParkourName()).orElse(null);
        // The session names a parkour that no longer exists, for example one deleted with
        // removeParkour, so the run is ended as cancelled.
        if (parkour == null) {
            sessionManager.leave(player, ParkourSessionManager.LeaveReason.CANCELLED);
            return;
        }

        // Checks run in order start, checkpoint, end, and each needs the plate to belong to the
        // current parkour; plates of other parkours are ignored.
        String startParkour = parkourService.getStartParkour(key);
        if (startParkour != null && startParkour.equals(parkour.getName())) {
            if (isStartOnCooldown(player)) {
                return;
            }
            sessionManager.restartRun(player, parkour);
            return;
        }

        ParkourService.CheckpointHit checkpointHit = parkourService.getCheckpoint(key);
        // checkpointIndex is zero-based, as stored by ParkourService.reindex.
        if (checkpointHit != null && checkpointHit.parkourName().equals(parkour.getName())) {
            sessionManager.checkpoint(player, parkour, checkpointHit.checkpointIndex());
            return;
        }

        String endParkour = parkourService.getEndParkour(key);
        if (endParkour != null && endParkour.equals(parkour.getName())) {
            // The end plate is refused until all checkpoints are visited; with 3 checkpoints and 2
            // visited the message gets current "2" and max "3".
            if (!sessionManager.hasAllCheckpoints(player, parkour)) {
                messageService.send(player, "messages.missing_checkpoints", Map.of(
                        "current", String.valueOf(sessionManager.visitedCheckpoints(player)),
                        "max", String.valueOf(parkour.getCheckpoints().size())
                ));
                return;
            }
            sessionManager.complete(player);
        }
    }

    /**
     * HIGHEST without ignoreCancelled, so it runs even on interactions cancelled earlier and can
     * cancel them itself. Only main-hand interactions are handled; other hands return without
     * cancelling.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUseItem(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!sessionManager.isInParkour(player)) {
            return;
        }

        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // The action tag on the held item comes first and the slot fallback second. With neither,
        // the interaction is still cancelled but does nothing.
        String action = messageService.readAction(event.getItem());
        if (action == null) {
            action = actionFromHotbarSlot(player);
            if (action == null) {
                event.setCancelled(true);
                return;
            }
        }

        event.setCancelled(true);

        if (MessageService.ACTION_RESET.equals(action)) {
            sessionManager.teleportToReset(player);
        } else if (MessageService.ACTION_LAST_CHECKPOINT.equals(action)) {
            sessionManager.teleportToLastCheckpoint(player);
        } else if (MessageService.ACTION_LEAVE.equals(action)) {
            sessionManager.leave(player, ParkourSessionManager.LeaveReason.CANCELLED);
        }
    }

    // Falls back to the fixed hotbar slots of the parkour items when the held item carries no action.
    private String actionFromHotbarSlot(Player player) {
        // Hotbar slots are zero-based, so 3, 4 and 5 are the fourth to sixth slots.
        int slot = player.getInventory().getHeldItemSlot();
        if (slot == 3) {
            return MessageService.ACTION_RESET;
        }
        if (slot == 4) {
            return MessageService.ACTION_LAST_CHECKPOINT;
        }
        if (slot == 5) {
            return MessageService.ACTION_LEAVE;
        }
        return null;
    }

    /**
     * Returns true inside the cooldown; otherwise it stores now and returns false, so a passing
     * check also opens the next window. Rejected triggers leave the stored time unchanged. With
     * the 700 ms default: accepted at 1000, rejected at 1500 (500 < 700), accepted at 1700 (700 is
     * not < 700). A negative setting is clamped to 0, which disables the cooldown.
     */
    private boolean isStartOnCooldown(Player player) {
        long now = System.currentTimeMillis();
        long cooldownMillis = Math.max(0L, plugin.getConfig().getLong("settings.start-cooldown-ms", 700L));
        Long lastTrigger = lastStartTrigger.get(player.getUniqueId());
        if (lastTrigger != null && (now - lastTrigger) < cooldownMillis) {
            return true;
        }
        lastStartTrigger.put(player.getUniqueId(), now);
        return false;
    }

    /**
     * From here on, the handlers fix the player's hotbar layout during a run by cancelling hand
     * swaps, drops, pickups, inventory clicks and inventory drags.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (sessionManager.isInParkour(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        if (sessionManager.isInParkour(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player && sessionManager.isInParkour(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && sessionManager.isInParkour(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player && sessionManager.isInParkour(player)) {
            event.setCancelled(true);
        }
    }

    /**
     * Block breaking and placing are cancelled during a run.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (sessionManager.isInParkour(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (sessionManager.isInParkour(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Damage and hunger changes are cancelled during a run.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && sessionManager.isInParkour(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFood(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player player && sessionManager.isInParkour(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (!sessionManager.isInParkour(player)) {
            return;
        }

        // Teleports with cause PLUGIN pass through untouched and keep the run going.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            return;
        }

        // A null destination counts as staying in the same world.
        boolean changingWorld = event.getTo() != null && !event.getFrom().getWorld().equals(event.getTo().getWorld());
        // Cross-world, command, unknown and spectate teleports end the run rather than being
        // blocked. Every other cause, such as an ender pearl, is cancelled so the player stays on
        // the course.
        if (changingWorld
                || event.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND
                || event.getCause() == PlayerTeleportEvent.TeleportCause.UNKNOWN
                || event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
            sessionManager.leave(player, changingWorld
                    ? ParkourSessionManager.LeaveReason.WORLD_CHANGE
                    : ParkourSessionManager.LeaveReason.CANCELLED);
            clearStartTracking(player);
            return;
        }

        event.setCancelled(true);
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // The move and teleport handlers may already have ended the session, which is why it is
        // checked again before leaving; this also covers world changes that neither of them ended.
        if (sessionManager.isInParkour(player)) {
            sessionManager.leave(player, ParkourSessionManager.LeaveReason.WORLD_CHANGE);
        }
        clearStartTracking(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        clearStartTracking(player);
        if (sessionManager.isInParkour(player)) {
            sessionManager.leave(player, ParkourSessionManager.LeaveReason.QUIT);
        }
    }

    private void clearStartTracking(Player player) {
        lastStartTrigger.remove(player.getUniqueId());
    }

    private boolean isPressurePlate(Material material) {
        // Only the two weighted plate types count; stone and wooden plates are ignored.
        return material == Material.LIGHT_WEIGHTED_PRESSURE_PLATE
                || material == Material.HEAVY_WEIGHTED_PRESSURE_PLATE;
    }
}
