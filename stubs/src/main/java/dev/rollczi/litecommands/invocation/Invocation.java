// Stand-in for LiteCommands: one run of a command, by its sender.
package dev.rollczi.litecommands.invocation;

public record Invocation<SENDER>(SENDER sender) {
}
