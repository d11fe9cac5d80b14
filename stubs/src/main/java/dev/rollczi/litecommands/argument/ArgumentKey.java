// Stand-in for LiteCommands: the key of an @Arg or @Join, which suggestions are registered under.
package dev.rollczi.litecommands.argument;

public record ArgumentKey(String key) {
    public static ArgumentKey of(String key) {
        return new ArgumentKey(key);
    }
}
