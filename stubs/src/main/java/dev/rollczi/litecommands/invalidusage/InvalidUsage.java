// Stand-in for LiteCommands: why a command's use was invalid, and the usages that fit.
package dev.rollczi.litecommands.invalidusage;

import dev.rollczi.litecommands.schematic.Schematic;

public class InvalidUsage<SENDER> {
    private final Cause cause;
    private final Schematic schematic;

    public InvalidUsage(Cause cause, Schematic schematic) {
        this.cause = cause;
        this.schematic = schematic;
    }

    public Cause getCause() {
        return cause;
    }

    public Schematic getSchematic() {
        return schematic;
    }

    public enum Cause {
        UNKNOWN_COMMAND, INVALID_ARGUMENT, MISSING_ARGUMENT, MISSING_PART_OF_ARGUMENT, TOO_MANY_ARGUMENTS
    }
}
