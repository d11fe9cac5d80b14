// Stand-in for LiteCommands: the commands that one build() registered in the server's command map.
package dev.rollczi.litecommands;

import java.util.List;

import org.bukkit.Bukkit;

public class LiteCommands<SENDER> {
    private final List<String> labels;

    public LiteCommands(List<String> labels) {
        this.labels = labels;
    }

    public void unregister() {
        labels.forEach(Bukkit.getServer().getCommandMap()::unregister);
    }
}
