// Stand-in for the Paper server API: an armor stand that keeps what is set on it.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

/**
 * Only stores the flags and name it is given; the only flag read back is customNameVisible, and
 * only by toString.
 */
public class ArmorStand extends Entity {
    private boolean marker;
    private boolean invisible;
    private boolean invulnerable;
    private boolean gravity = true;
    private boolean small;
    private boolean customNameVisible;
    private boolean persistent = true;
    private Component customName;

    public ArmorStand(Location location) {
        super(location);
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    @Override
    public String toString() {
        return getLocation() + " " + (customNameVisible ? "" : "(hidden) ") + org.bukkit.Server.plain(customName);
    }
}
