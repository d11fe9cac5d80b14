// Stand-in for the Paper server API: a player about to be teleported, with its cause.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }

    public enum TeleportCause {
        PLUGIN, COMMAND, UNKNOWN, SPECTATE, ENDER_PEARL, NETHER_PORTAL, END_PORTAL
    }
}
