// Stand-in for the Paper server API: the entity types that the plug-in spawns.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND
}
