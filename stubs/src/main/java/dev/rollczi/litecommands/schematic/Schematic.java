// Stand-in for LiteCommands: the usages shown for an invalid use, such as "/velveto setstart <name>".
package dev.rollczi.litecommands.schematic;

import java.util.List;

public record Schematic(List<String> all) {
    public boolean isOnlyFirst() {
        return all.size() == 1;
    }

    public String first() {
        return all.get(0);
    }
}
