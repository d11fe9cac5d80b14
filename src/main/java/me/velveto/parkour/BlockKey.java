package me.velveto.parkour;

import org.bukkit.Location;

/**
 * One block: world name and block coordinates. Every location inside the same block gives an
 * equal key, so a stored plate matches wherever on it a player stands.
 */
public record BlockKey(String world, int x, int y, int z) {

    public static BlockKey fromLocation(Location location) {
        return new BlockKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
