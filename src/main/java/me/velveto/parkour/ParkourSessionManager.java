package me.velveto.parkour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.velveto.VelveToPlugin;
import me.velveto.util.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs the players' parkour runs: it keeps each runner's inventory aside, hands out the control
 * items, times the run and gives everything back when the run ends.
 */
public class ParkourSessionManager {
    /**
     * Why a run ends without being completed. CANCELLED and WORLD_CHANGE tell the player; QUIT and
     * SHUTDOWN end it silently.
     */
    public enum LeaveReason {
        CANCELLED,
        WORLD_CHANGE,
        QUIT,
        SHUTDOWN
    }

    private final VelveToPlugin plugin;
    private final ParkourService parkourService;
    private final MessageService messageService;
    private final Map<UUID, ParkourSession> sessions = new HashMap<>();
    private int actionBarTask = -1;

    public ParkourSessionManager(VelveToPlugin plugin, ParkourService parkourService, MessageService messageService) {
        this.plugin = plugin;
        this.parkourService = parkourService;
        this.messageService = messageService;
    }

    public void start(Player player, ParkourDefinition parkour) {
        if (!parkour.isReady()) {
            messageService.send(player, "messages.parkour_not_ready", Map.of("parkour", parkour.getDisplayName()));
            return;
        }
        // The inventory is kept aside before the control items replace the hotbar.
        sessions.put(player.getUniqueId(), new ParkourSession(
                parkour.getName(),
                player.getInventory().getContents(),
                player.getInventory().getHeldItemSlot()
        ));
        messageService.applyParkourItems(player);
        messageService.send(player, "messages.parkour_started", Map.of("parkour", parkour.getDisplayName()));
    }

    public void restartRun(Player player, ParkourDefinition parkour) {
        getSession(player).ifPresent(ParkourSession::restart);
        messageService.send(player, "messages.parkour_restarted", Map.of("parkour", parkour.getDisplayName()));
    }

    /**
     * The index is zero-based and shown from 1. Only the first visit of a checkpoint is announced.
     */
    public void checkpoint(Player player, ParkourDefinition parkour, int index) {
        ParkourSession session = sessions.get(player.getUniqueId());
        if (session != null && session.visit(index)) {
            messageService.send(player, "messages.checkpoint_reached",
                    Map.of("parkour", parkour.getDisplayName(), "number", String.valueOf(index + 1)));
        }
    }

    public boolean hasAllCheckpoints(Player player, ParkourDefinition parkour) {
        return visitedCheckpoints(player) >= parkour.getCheckpoints().size();
    }

    public int visitedCheckpoints(Player player) {
        return getSession(player).map(ParkourSession::getVisitedCount).orElse(0);
    }

    public void complete(Player player) {
        ParkourSession session = end(player);
        if (session == null) {
            return;
        }
        messageService.send(player, "messages.parkour_completed", Map.of(
                "parkour", displayName(session),
                "time", formatTime(session.getElapsedMillis())
        ));
    }

    public void leave(Player player, LeaveReason reason) {
        ParkourSession session = end(player);
        if (session == null) {
            return;
        }
        if (reason == LeaveReason.CANCELLED) {
            messageService.send(player, "messages.parkour_left", Map.of("parkour", displayName(session)));
        } else if (reason == LeaveReason.WORLD_CHANGE) {
            messageService.send(player, "messages.parkour_left_world_change", Map.of("parkour", displayName(session)));
        }
    }

    /**
     * A plugin teleport, which ParkourListener.onTeleport lets through, so the run goes on.
     */
    public void teleportToReset(Player player) {
        getSession(player)
                .flatMap(session -> parkourService.find(session.getParkourName()))
                .ifPresent(parkour -> player.teleport(parkour.getResetLocation()));
    }

    public void teleportToLastCheckpoint(Player player) {
        ParkourSession session = sessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }
        if (session.getLastCheckpoint() < 0) {
            messageService.send(player, "messages.no_checkpoint_reached", Map.of());
            return;
        }
        // Checkpoints are stored as block corners, so the player is put in the middle of the block.
        parkourService.find(session.getParkourName())
                .ifPresent(parkour -> player.teleport(
                        parkour.getCheckpoints().get(session.getLastCheckpoint()).clone().add(0.5, 0.0, 0.5)));
    }

    public boolean isInParkour(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    public Optional<ParkourSession> getSession(Player player) {
        return Optional.ofNullable(sessions.get(player.getUniqueId()));
    }

    /**
     * Every 10 ticks each running player sees the parkour, the running time and the checkpoints
     * visited of the total.
     */
    public void startActionBarTask() {
        actionBarTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            for (Map.Entry<UUID, ParkourSession> entry : sessions.entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                ParkourSession session = entry.getValue();
                if (player == null) {
                    continue;
                }
                messageService.sendActionBar(player, "messages.action_bar", Map.of(
                        "parkour", displayName(session),
                        "time", formatTime(session.getElapsedMillis()),
                        "current", String.valueOf(session.getVisitedCount()),
                        "max", String.valueOf(parkourService.find(session.getParkourName())
                                .map(parkour -> parkour.getCheckpoints().size()).orElse(0))
                ));
            }
        }, 10L, 10L);
    }

    /**
     * Stops the action bar and ends every run, giving each player the inventory back.
     */
    public void shutdown() {
        if (actionBarTask != -1) {
            Bukkit.getScheduler().cancelTask(actionBarTask);
            actionBarTask = -1;
        }
        for (UUID uuid : new ArrayList<>(sessions.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                leave(player, LeaveReason.SHUTDOWN);
            }
        }
        sessions.clear();
    }

    // Removes the run and puts the kept inventory and held slot back.
    private ParkourSession end(Player player) {
        ParkourSession session = sessions.remove(player.getUniqueId());
        if (session != null) {
            player.getInventory().setContents(session.getSavedInventory());
            player.getInventory().setHeldItemSlot(session.getSavedHeldSlot());
            player.updateInventory();
        }
        return session;
    }

    private String displayName(ParkourSession session) {
        return parkourService.find(session.getParkourName())
                .map(ParkourDefinition::getDisplayName)
                .orElse(session.getParkourName());
    }

    // For example 83456 ms gives "1:23.456".
    private static String formatTime(long millis) {
        return String.format(Locale.ROOT, "%d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }
}
