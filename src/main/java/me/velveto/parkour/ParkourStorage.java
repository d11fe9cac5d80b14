/*
 * Turns parkour definitions into YAML under a top-level parkours section and back. loadAll builds
 * one ParkourDefinition per child key, reading its start, end and reset points, its checkpoint
 * list and its three hologram line lists, and saveAll writes the same paths into a fresh
 * configuration. Every location goes through the two private helpers in one string form, so a
 * point written by saveAll is read back by loadAll in the same shape.
 */
package me.velveto.parkour;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.velveto.VelveToPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads and writes parkours.yml in the plugin folder. A location is stored as one line,
 * "world;x;y;z;yaw;pitch".
 */
public class ParkourStorage {
    private final VelveToPlugin plugin;
    /**
     * Fixed at construction from the plugin's data folder; loadAll and saveAll both use it, so
     * they always read and write the same file.
     */
    private final File file;

    public ParkourStorage(VelveToPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "parkours.yml");
    }

    public Collection<ParkourDefinition> loadAll() {
        List<ParkourDefinition> parkours = new ArrayList<>();
        // A missing file loads as an empty configuration, so there are no parkours yet.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = config.getConfigurationSection("parkours");
        if (section == null) {
            return parkours;
        }
        // getKeys(false) gives only the direct children, one per parkour; each key becomes the
        // parkour's name, and also its display name when display-name is absent.
        for (String key : section.getKeys(false)) {
            String path = "parkours." + key + ".";
            ParkourDefinition parkour = new ParkourDefinition(key, config.getString(path + "display-name", key));
            // A missing key gives null here, which readLocation passes straight through, so an
            // unset start, end or reset stays null on the definition.
            parkour.setStartLocation(readLocation(config.getString(path + "start")));
            parkour.setEndLocation(readLocation(config.getString(path + "end")));
            parkour.setResetLocation(readLocation(config.getString(path + "reset")));
            // The list order is the checkpoint order, so the numbers stay the same after a restart.
            for (String checkpoint : config.getStringList(path + "checkpoints")) {
                parkour.addCheckpoint(readLocation(checkpoint));
            }
            // getStringList gives an empty list for a missing path, so a parkour without custom
            // hologram lines loads with empty lists.
            parkour.setCustomStartHologram(config.getStringList(path + "holograms.start"));
            parkour.setCustomEndHologram(config.getStringList(path + "holograms.end"));
            parkour.setCustomCheckpointHologram(config.getStringList(path + "holograms.checkpoint"));
            parkours.add(parkour);
        }
        return parkours;
    }

    /**
     * Rewrites the whole file, so a removed parkour is gone from it too.
     */
    public void saveAll(Collection<ParkourDefinition> parkours) {
        YamlConfiguration config = new YamlConfiguration();
        for (ParkourDefinition parkour : parkours) {
            // The parkour's name is its section key, the same key loadAll turns back into the
            // name.
            String path = "parkours." + parkour.getName() + ".";
            config.set(path + "display-name", parkour.getDisplayName());
            // A null location writes null, and setting null removes the key, so an unset point is
            // simply absent from the file and loads back as null.
            config.set(path + "start", writeLocation(parkour.getStartLocation()));
            config.set(path + "end", writeLocation(parkour.getEndLocation()));
            config.set(path + "reset", writeLocation(parkour.getResetLocation()));
            config.set(path + "checkpoints", parkour.getCheckpoints().stream().map(this::writeLocation).toList());
            config.set(path + "holograms.start", parkour.getCustomStartHologram());
            config.set(path + "holograms.end", parkour.getCustomEndHologram());
            config.set(path + "holograms.checkpoint", parkour.getCustomCheckpointHologram());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save is only logged; the parkours in memory are untouched and the method
            // returns normally.
            plugin.getLogger().severe("Could not save parkours.yml: " + e.getMessage());
        }
    }

    private String writeLocation(Location location) {
        if (location == null) {
            return null;
        }
        // For example world "world" at x 2.0, y 64.0, z 0.0 with yaw and pitch 0.0 gives
        // "world;2.0;64.0;0.0;0.0;0.0".
        return location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ()
                + ";" + location.getYaw() + ";" + location.getPitch();
    }

    private Location readLocation(String text) {
        if (text == null) {
            return null;
        }
        // The six parts come back in the order writeLocation joined them; the world is looked up
        // by name, and Bukkit.getWorld gives null for a world that is not loaded.
        String[] parts = text.split(";");
        return new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                Double.parseDouble(parts[3]), Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
    }
}
