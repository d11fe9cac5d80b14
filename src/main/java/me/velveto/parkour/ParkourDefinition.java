/*
 * Holds one parkour's setup: a lower-cased lookup key, a display name, start, end and reset
 * locations, an ordered checkpoint list, and optional custom label text for each of the three
 * label kinds. The custom label lists are copied when set and handed out read-only. The checkpoint
 * list is handed out live, so callers can edit it directly. isReady reports whether start, end and
 * reset are all set.
 */
package me.velveto.parkour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;

public class ParkourDefinition {
    /**
     * Lower-cased with Locale.ROOT so that names differing only in case share a key on any server
     * locale.
     */
    private final String name;
    private String displayName;
    private Location startLocation;
    private Location endLocation;
    private Location resetLocation;
    /**
     * List order is checkpoint order: index i is shown and addressed elsewhere as checkpoint
     * number i + 1.
     */
    private final List<Location> checkpoints = new ArrayList<>();
    private List<String> customStartHologram = new ArrayList<>();
    private List<String> customEndHologram = new ArrayList<>();
    private List<String> customCheckpointHologram = new ArrayList<>();

    public ParkourDefinition(String name) {
        // The key is lower-cased but the display name keeps the given spelling: "JumpOne" gives
        // key "jumpone" and display name "JumpOne".
        this.name = name.toLowerCase(Locale.ROOT);
        this.displayName = name;
    }

    public ParkourDefinition(String key, String displayName) {
        this.name = key.toLowerCase(Locale.ROOT);
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public Location getResetLocation() {
        return resetLocation;
    }

    public void setResetLocation(Location resetLocation) {
        this.resetLocation = resetLocation;
    }

    /**
     * Returns the live list rather than a copy; removing from it, as
     * ParkourService.removeCheckpoint does, changes this definition.
     */
    public List<Location> getCheckpoints() {
        return checkpoints;
    }

    public void addCheckpoint(Location location) {
        checkpoints.add(location);
    }

    public List<String> getCustomStartHologram() {
        return Collections.unmodifiableList(customStartHologram);
    }

    public void setCustomStartHologram(List<String> customStartHologram) {
        // Copying keeps later changes to the caller's list from reaching this definition; a null
        // argument throws.
        this.customStartHologram = new ArrayList<>(customStartHologram);
    }

    public List<String> getCustomEndHologram() {
        return Collections.unmodifiableList(customEndHologram);
    }

    public void setCustomEndHologram(List<String> customEndHologram) {
        this.customEndHologram = new ArrayList<>(customEndHologram);
    }

    public List<String> getCustomCheckpointHologram() {
        return Collections.unmodifiableList(customCheckpointHologram);
    }

    public void setCustomCheckpointHologram(List<String> customCheckpointHologram) {
        this.customCheckpointHologram = new ArrayList<>(customCheckpointHologram);
    }

    /**
     * Checkpoints are not required, so a parkour with none is ready once its three locations are
     * set.
     */
    public boolean isReady() {
        return startLocation != null && endLocation != null && resetLocation != null;
    }
}
