/*
 * Replaces the default invalid-usage reply with a MiniMessage-formatted error. The reply has a
 * header, the cause in plain words, and then either the single usage or a bulleted list of every
 * valid usage from the command's schematic. It writes straight to the sender and never calls the
 * chain.
 */
package me.velveto.command;

import dev.rollczi.litecommands.handler.result.ResultHandlerChain;
import dev.rollczi.litecommands.invalidusage.InvalidUsage;
import dev.rollczi.litecommands.invalidusage.InvalidUsageHandler;
import dev.rollczi.litecommands.invocation.Invocation;
import dev.rollczi.litecommands.schematic.Schematic;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

public class ParkourInvalidUsageHandler implements InvalidUsageHandler<CommandSender> {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    @Override
    public void handle(Invocation<CommandSender> invocation, InvalidUsage<CommandSender> result, ResultHandlerChain<CommandSender> chain) {
        CommandSender sender = invocation.sender();
        Schematic schematic = result.getSchematic();

        sender.sendMessage(MINI_MESSAGE.deserialize("<gradient:#ff6d00:#ff9100><bold>Command Error</bold></gradient> <gray>»</gray> <white>Invalid command usage.</white>"));
        sender.sendMessage(MINI_MESSAGE.deserialize("<gray>Reason: <yellow>" + causeText(result.getCause()) + "</yellow></gray>"));

        // When the schematic holds only one usage, it is shown inline and the list is skipped.
        if (schematic.isOnlyFirst()) {
            sender.sendMessage(MINI_MESSAGE.deserialize("<gray>Use: <aqua>" + schematic.first() + "</aqua></gray>"));
            return;
        }

        sender.sendMessage(MINI_MESSAGE.deserialize("<gray>Valid usages:</gray>"));
        for (String usage : schematic.all()) {
            sender.sendMessage(MINI_MESSAGE.deserialize("<dark_gray>•</dark_gray> <aqua>" + usage + "</aqua>"));
        }
    }

    private String causeText(InvalidUsage.Cause cause) {
        // The switch expression has no default, so it must cover every cause; a new Cause constant
        // stops compilation until a text is added here.
        return switch (cause) {
            case UNKNOWN_COMMAND -> "unknown command";
            case INVALID_ARGUMENT -> "invalid argument";
            case MISSING_ARGUMENT -> "missing argument";
            case MISSING_PART_OF_ARGUMENT -> "missing part of argument";
            case TOO_MANY_ARGUMENTS -> "too many arguments";
        };
    }
}
