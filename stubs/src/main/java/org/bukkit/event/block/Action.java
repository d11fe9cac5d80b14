// Stand-in for the Paper server API: what a player did in an interact event.
package org.bukkit.event.block;

public enum Action {
    PHYSICAL, RIGHT_CLICK_AIR
}
