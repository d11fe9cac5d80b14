// Stand-in for the Paper server API: the hand of an interact event.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
