/*
 * Owns the parkour definitions, keyed by lower-cased name, and three lookup tables that map plate
 * blocks to a parkour's start, end or checkpoint. Setters and removers edit a definition and then
 * call save. save writes the whole set through ParkourStorage and rebuilds the tables, so plate
 * lookups follow each saved change. load replaces the set with what storage returns and rebuilds
 * the tables the same way. Name lookups are case-insensitive.
 */
package me.velveto.parkour;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;

public class ParkourService {
    private final ParkourStorage storage;

    private final Map<String, ParkourDefinition> parkours = new HashMap<>();
    /**
     * Filled only by reindex; if two parkours share a plate block, whichever HashMap iteration
     * visits last wins.
     */
    private final Map<BlockKey, String> startByPlate = new HashMap<>();
    private final Map<BlockKey, String> endByPlate = new HashMap<>();
    private final Map<BlockKey, CheckpointHit> checkpointByPlate = new HashMap<>();

    public ParkourService(ParkourStorage storage) {
        this.storage = storage;
    }

    public void load() {
        parkours.clear();
        for (ParkourDefinition parkour : storage.loadAll()) {
            parkours.put(parkour.getName(), parkour);
        }
        reindex();
    }

    /**
     * Reindexing after writing makes changes such as a moved or removed plate take effect in the
     * lookups right away.
     */
    public void save() {
        storage.saveAll(parkours.values());
        reindex();
    }

    public Collection<ParkourDefinition> getAllParkours() {
        return Collections.unmodifiableCollection(parkours.values());
    }

    /**
     * Creates the definition on first use with the given spelling as display name; later calls
     * with other casing return the same object and leave the display name unchanged.
     */
    public ParkourDefinition getOrCreate(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return parkours.computeIfAbsent(key, notUsed -> new ParkourDefinition(name));
    }

    public Optional<ParkourDefinition> find(String name) {
        return Optional.ofNullable(parkours.get(name.toLowerCase(Locale.ROOT)));
    }

    public boolean setStart(String name, Location location) {
        ParkourDefinition parkour = getOrCreate(name);
        // Returns true only when this call makes the parkour ready. If start and reset are set,
        // setting end returns true; setting end again afterwards returns false.
        boolean wasReady = parkour.isReady();
        // Storing a clone keeps later changes to the caller's Location object from moving the
        // plate.
        parkour.setStartLocation(location.clone());
        save();
        return !wasReady && parkour.isReady();
    }

    public boolean setEnd(String name, Location location) {
        ParkourDefinition parkour = getOrCreate(name);
        boolean wasReady = parkour.isReady();
        parkour.setEndLocation(location.clone());
        save();
        return !wasReady && parkour.isReady();
    }

    public boolean setReset(String name, Location location) {
        ParkourDefinition parkour = getOrCreate(name);
        boolean wasReady = parkour.isReady();
        parkour.setResetLocation(location.clone());
        save();
        return !wasReady && parkour.isReady();
    }

    public int addCheckpoint(String name, Location location) {
        ParkourDefinition parkour = getOrCreate(name);
        parkour.addCheckpoint(location.clone());
        save();
        // The new count is also the 1-based number of the checkpoint just added.
        return parkour.getCheckpoints().size();
    }

    public boolean removeCheckpoint(String name, int checkpointNumber) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty()) {
            return false;
        }
        ParkourDefinition parkour = optional.get();
        // checkpointNumber is 1-based: with 3 checkpoints, 1 to 3 are valid, and removing 2
        // deletes index 1. Later checkpoints shift down and are renumbered by the reindex in save.
        if (checkpointNumber < 1 || checkpointNumber > parkour.getCheckpoints().size()) {
            return false;
        }
        parkour.getCheckpoints().remove(checkpointNumber - 1);
        save();
        return true;
    }

    public boolean removeStart(String name) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty() || optional.get().getStartLocation() == null) {
            return false;
        }
        optional.get().setStartLocation(null);
        save();
        return true;
    }

    public boolean removeEnd(String name) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty() || optional.get().getEndLocation() == null) {
            return false;
        }
        optional.get().setEndLocation(null);
        save();
        return true;
    }

    public boolean removeReset(String name) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty() || optional.get().getResetLocation() == null) {
            return false;
        }
        optional.get().setResetLocation(null);
        save();
        return true;
    }

    public boolean removeParkour(String name) {
        ParkourDefinition removed = parkours.remove(name.toLowerCase(Locale.ROOT));
        if (removed == null) {
            return false;
        }
        save();
        return true;
    }

    public boolean updateCustomHologram(String name, String type, List<String> lines) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty()) {
            return false;
        }
        ParkourDefinition parkour = optional.get();
        // The type is matched case-insensitively; an unknown type returns false without saving.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "start" -> parkour.setCustomStartHologram(lines);
            case "end" -> parkour.setCustomEndHologram(lines);
            case "checkpoint" -> parkour.setCustomCheckpointHologram(lines);
            default -> {
                return false;
            }
        }
        save();
        return true;
    }

    public void ensureDefaultHolograms(
            String name,
            List<String> startLines,
            List<String> endLines,
            List<String> checkpointLines
    ) {
        Optional<ParkourDefinition> optional = find(name);
        if (optional.isEmpty()) {
            return;
        }
        ParkourDefinition parkour = optional.get();
        boolean changed = false;
        // Only empty kinds are filled, so existing custom text is never overwritten, and storage
        // is written only if at least one kind changed.
        if (parkour.getCustomStartHologram().isEmpty() && !startLines.isEmpty()) {
            parkour.setCustomStartHologram(startLines);
            changed = true;
        }
        if (parkour.getCustomEndHologram().isEmpty() && !endLines.isEmpty()) {
            parkour.setCustomEndHologram(endLines);
            changed = true;
        }
        if (parkour.getCustomCheckpointHologram().isEmpty() && !checkpointLines.isEmpty()) {
            parkour.setCustomCheckpointHologram(checkpointLines);
            changed = true;
        }
        if (changed) {
            save();
        }
    }

    public String getStartParkour(BlockKey key) {
        return startByPlate.get(key);
    }

    public String getEndParkour(BlockKey key) {
        return endByPlate.get(key);
    }

    public CheckpointHit getCheckpoint(BlockKey key) {
        return checkpointByPlate.get(key);
    }

    /**
     * Cleared and rebuilt from scratch, so plates that were moved or removed stop resolving.
     */
    private void reindex() {
        startByPlate.clear();
        endByPlate.clear();
        checkpointByPlate.clear();

        for (ParkourDefinition parkour : parkours.values()) {
            if (parkour.getStartLocation() != null) {
                startByPlate.put(BlockKey.fromLocation(parkour.getStartLocation()), parkour.getName());
            }
            if (parkour.getEndLocation() != null) {
                endByPlate.put(BlockKey.fromLocation(parkour.getEndLocation()), parkour.getName());
            }
            List<Location> checkpoints = parkour.getCheckpoints();
            for (int i = 0; i < checkpoints.size(); i++) {
                // The checkpoint index is stored zero-based, matching the definition's list
                // position.
                checkpointByPlate.put(
                        BlockKey.fromLocation(checkpoints.get(i)),
                        new CheckpointHit(parkour.getName(), i)
                );
            }
        }
    }

    /**
     * Plate lookup result: the owning parkour's key and the zero-based position of the checkpoint
     * in its list.
     */
    public record CheckpointHit(String parkourName, int checkpointIndex) {
    }
}
