// Stand-in for the Paper server API: a player with a name, permissions, an inventory and what it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;

/**
 * Records each message and action bar as a plain-text line, listed and printed.
 */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();
    private Location target;

    public Player(String name, boolean op, Location location) {
        super(location);
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /** Granted, else op, else a plugin.yml default of true; an undeclared permission is op-only. */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission) || op || Bukkit.getPluginManager().isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(Component message) {
        receive("[" + name + "] " + Server.plain(message));
    }

    public void sendActionBar(Component message) {
        receive("[" + name + " action bar] " + Server.plain(message));
    }

    private void receive(String line) {
        received.add(line);
        System.out.println(line);
    }

    /** Every line this player was sent, as printed. */
    public List<String> getReceived() {
        return received;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Empty in this stub; the real server resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public void lookAt(Location target) {
        this.target = target;
    }

    /** The block looked at, when it is not AIR and lies within the distance of the eyes. */
    public Block getTargetBlockExact(int maxDistance) {
        // Unlike Paper's ray trace, only the block last passed to lookAt counts, even through
        // walls; from feet at 0 64 0, a block at 0 65 3 is about 3.54 from the eyes, so
        // maxDistance 3 gives null.
        if (target == null || target.getWorld() != getWorld()) {
            return null;
        }
        Block block = target.getBlock();
        Location centre = block.getLocation().add(0.5, 0.5, 0.5);
        if (block.getType() == Material.AIR || centre.distance(getLocation().add(0, 1.62, 0)) > maxDistance) {
            return null;
        }
        return block;
    }

    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, location.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        setLocation(event.getTo());
        if (from.getWorld() != getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }
}
