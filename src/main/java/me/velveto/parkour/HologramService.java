/*
 * Spawns floating text labels above each parkour's start, end and checkpoint locations, as stacks
 * of invisible marker armor stands with one stand per text line. refreshAll first removes the
 * stands this service spawned earlier, then rebuilds them from the parkour definitions. It uses
 * each parkour's custom lines when they are set and the message-service templates otherwise. The
 * ids of spawned stands go into a list that spawnAt fills and clearAll empties. An optional
 * repeating sync task reruns refreshAll on a fixed tick interval, and starting it cancels any
 * earlier one first.
 */
package me.velveto.parkour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.velveto.VelveToPlugin;
import me.velveto.util.MessageService;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class HologramService {
    private final VelveToPlugin plugin;
    /**
     * Ids of the stands spawned since the last clearAll; clearAll looks entities up by these ids,
     * so a stand missing from this list is never removed here.
     */
    private final List<UUID> spawned = new ArrayList<>();
    /**
     * Scheduler task id of the repeating refresh, or -1 while none is scheduled;
     * stopFallbackRefreshTask relies on that sentinel.
     */
    private int refreshTask = -1;

    public HologramService(VelveToPlugin plugin) {
        this.plugin = plugin;
    }

    public void refreshAll(Collection<ParkourDefinition> parkours, MessageService messageService) {
        // Clearing first keeps each refresh from stacking a second set of stands on top of the
        // previous one.
        clearAll();
        for (ParkourDefinition parkour : parkours) {
            if (parkour.getStartLocation() != null) {
                // The template fallback lines are built here even when resolveLines ends up using
                // the custom lines instead.
                spawnAt(
                        parkour.getStartLocation(),
                        resolveLines(
                                parkour.getCustomStartHologram(),
                                Map.of("parkour", parkour.getDisplayName()),
                                messageService,
                                messageService.components("holograms.start", Map.of("parkour", parkour.getDisplayName()))
                        )
                );
            }
            if (parkour.getEndLocation() != null) {
                spawnAt(
                        parkour.getEndLocation(),
                        resolveLines(
                                parkour.getCustomEndHologram(),
                                Map.of("parkour", parkour.getDisplayName()),
                                messageService,
                                messageService.components("holograms.end", Map.of("parkour", parkour.getDisplayName()))
                        )
                );
            }
            // Checkpoints are numbered from 1 for display, so list index 0 shows "1"; "number" and
            // "checkpoint" carry the same value, so a template may use either placeholder.
            for (int i = 0; i < parkour.getCheckpoints().size(); i++) {
                String checkpointNumber = String.valueOf(i + 1);
                Map<String, String> placeholders = Map.of(
                        "parkour", parkour.getDisplayName(),
                        "number", checkpointNumber,
                        "checkpoint", checkpointNumber
                );
                spawnAt(
                        parkour.getCheckpoints().get(i),
                        resolveLines(
                                parkour.getCustomCheckpointHologram(),
                                placeholders,
                                messageService,
                                messageService.components("holograms.checkpoint", placeholders)
                        )
                );
            }
        }
    }

    public void clearAll() {
        for (UUID uuid : spawned) {
            // A null lookup means the entity was not found and is skipped; its id is still dropped
            // by the clear below.
            Entity entity = plugin.getServer().getEntity(uuid);
            if (entity != null) {
                entity.remove();
            }
        }
        spawned.clear();
    }

    /**
     * Replaces any running refresh task; an interval of zero or less only stops it. The first run
     * comes after one interval, and each run rebuilds all labels from the current parkour list.
     */
    public void startFallbackRefreshTask(ParkourService parkourService, MessageService messageService, long intervalTicks) {
        stopFallbackRefreshTask();
        if (intervalTicks <= 0L) {
            return;
        }
        refreshTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(
                plugin,
                () -> refreshAll(parkourService.getAllParkours(), messageService),
                intervalTicks,
                intervalTicks
        );
    }

    public void stopFallbackRefreshTask() {
        if (refreshTask == -1) {
            return;
        }
        Bukkit.getScheduler().cancelTask(refreshTask);
        refreshTask = -1;
    }

    private void spawnAt(Location location, List<Component> lines) {
        Location spawn = location.clone().add(0.5, 1.9, 0.5);
        World world = spawn.getWorld();
        if (world == null) {
            return;
        }
        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            // Lines are 0.26 blocks apart, with the first line on top and the last at the base;
            // for three lines the offsets are 0.52, 0.26 and 0.0.
            double offset = (lineCount - i - 1) * 0.26;
            Location lineLocation = spawn.clone().add(0.0, offset, 0.0);
            ArmorStand stand = (ArmorStand) world.spawnEntity(lineLocation, EntityType.ARMOR_STAND);
            // Marker, invisible, invulnerable and gravity-free together leave only a fixed
            // floating name tag with no hitbox.
            stand.setMarker(true);
            stand.setInvisible(true);
            stand.setInvulnerable(true);
            stand.setGravity(false);
            stand.setSmall(true);
            stand.customName(lines.get(i));
            stand.setCustomNameVisible(true);
            // Non-persistent stands are not saved with the chunk, so labels left behind are not
            // written to the world.
            stand.setPersistent(false);
            spawned.add(stand.getUniqueId());
        }
    }

    private List<Component> resolveLines(
            List<String> customLines,
            Map<String, String> placeholders,
            MessageService messageService,
            List<Component> fallback
    ) {
        // A null or empty custom list selects the template lines; otherwise the custom lines are
        // rendered with the same placeholders.
        if (customLines == null || customLines.isEmpty()) {
            return fallback;
        }
        return messageService.componentsFromLines(customLines, placeholders);
    }
}
