// Stand-in for the Paper server API: the materials that the plug-in and its messages.yml name.
package org.bukkit;

import java.util.Arrays;
import java.util.Locale;

public enum Material {
    AIR, STONE, LIGHT_WEIGHTED_PRESSURE_PLATE, HEAVY_WEIGHTED_PRESSURE_PLATE, BARRIER, SLIME_BALL, FEATHER;

    /** Matches a name such as "feather" or "minecraft:feather"; null when none matches. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "");
        return Arrays.stream(values()).filter(material -> material.name().equals(key)).findFirst().orElse(null);
    }
}
