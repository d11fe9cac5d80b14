// Stand-in for LiteCommands: how the commands are registered on the server.
package dev.rollczi.litecommands.bukkit;

public class LiteBukkitSettings {
    String fallbackPrefix = "litecommands";
    boolean nativePermissions = true;

    /** Each label is registered a second time as "<fallbackPrefix>:<label>". */
    public LiteBukkitSettings fallbackPrefix(String fallbackPrefix) {
        this.fallbackPrefix = fallbackPrefix;
        return this;
    }

    public LiteBukkitSettings nativePermissions(boolean nativePermissions) {
        this.nativePermissions = nativePermissions;
        return this;
    }
}
