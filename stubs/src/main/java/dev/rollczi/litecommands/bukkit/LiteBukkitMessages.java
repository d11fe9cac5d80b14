// Stand-in for LiteCommands: the messages a plug-in may replace.
package dev.rollczi.litecommands.bukkit;

public enum LiteBukkitMessages {
    PLAYER_ONLY, PLAYER_NOT_FOUND
}
