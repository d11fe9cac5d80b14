// Stand-in for LiteCommands: runs and completes the @Execute methods of one @Command object.
package dev.rollczi.litecommands.bukkit;

import dev.rollczi.litecommands.annotations.argument.Arg;
import dev.rollczi.litecommands.annotations.context.Context;
import dev.rollczi.litecommands.annotations.execute.Execute;
import dev.rollczi.litecommands.annotations.join.Join;
import dev.rollczi.litecommands.argument.ArgumentKey;
import dev.rollczi.litecommands.handler.result.ResultHandlerChain;
import dev.rollczi.litecommands.invalidusage.InvalidUsage;
import dev.rollczi.litecommands.invocation.Invocation;
import dev.rollczi.litecommands.schematic.Schematic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

class BukkitCommand extends Command {
    private final Object instance;
    private final String name;
    private final LiteBukkitFactory.Builder builder;
    private final Map<String, Method> executes = new TreeMap<>();

    BukkitCommand(Object instance, String name, LiteBukkitFactory.Builder builder) {
        this.instance = instance;
        this.name = name;
        this.builder = builder;
        for (Method method : instance.getClass().getMethods()) {
            Execute execute = method.getAnnotation(Execute.class);
            if (execute != null) {
                executes.put(execute.name(), method);
            }
        }
    }

    /**
     * The first word picks the subcommand. A @Context Player needs a player sender, an @Arg takes
     * one word and a @Join the rest of the line.
     */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        Invocation<CommandSender> invocation = new Invocation<>(sender);
        Method method = args.length == 0 ? null : executes.get(args[0].toLowerCase(Locale.ROOT));
        if (method == null) {
            return invalid(invocation, InvalidUsage.Cause.UNKNOWN_COMMAND, executes.keySet().toArray(String[]::new));
        }
        Parameter[] parameters = method.getParameters();
        Object[] values = new Object[parameters.length];
        int word = 1;
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].isAnnotationPresent(Context.class)) {
                if (!(sender instanceof Player)) {
                    String message = builder.messages.get(LiteBukkitMessages.PLAYER_ONLY).apply(label);
                    sender.sendMessage(MiniMessage.miniMessage().deserialize(message));
                    return true;
                }
                values[i] = sender;
            } else if (word >= args.length) {
                return invalid(invocation, InvalidUsage.Cause.MISSING_ARGUMENT, args[0]);
            } else if (parameters[i].isAnnotationPresent(Join.class)) {
                values[i] = String.join(" ", Arrays.copyOfRange(args, word, args.length));
                word = args.length;
            } else if (parameters[i].getType() == int.class) {
                try {
                    values[i] = Integer.parseInt(args[word++]);
                } catch (NumberFormatException e) {
                    return invalid(invocation, InvalidUsage.Cause.INVALID_ARGUMENT, args[0]);
                }
            } else {
                // Every parameter that is not int gets the raw word as a String, where
                // LiteCommands converts each type through its argument resolvers.
                values[i] = args[word++];
            }
        }
        if (word < args.length) {
            return invalid(invocation, InvalidUsage.Cause.TOO_MANY_ARGUMENTS, args[0]);
        }
        try {
            method.invoke(instance, values);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Completes the last word: a subcommand name, or the suggestions registered for that argument's key. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String typed = args[args.length - 1];
        List<String> options = List.copyOf(executes.keySet());
        if (args.length > 1) {
            Method method = executes.get(args[0].toLowerCase(Locale.ROOT));
            List<String> keys = method == null ? List.of() : argumentKeys(method);
            LiteBukkitFactory.SuggestionResolver resolver =
                    args.length - 2 < keys.size() ? builder.suggesters.get(keys.get(args.length - 2)) : null;
            options = resolver == null ? List.of() : resolver.suggest(new Invocation<>(sender),
                    ArgumentKey.of(keys.get(args.length - 2)), typed).suggestions();
        }
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT)))
                .toList();
    }

    private boolean invalid(Invocation<CommandSender> invocation, InvalidUsage.Cause cause, String... subcommands) {
        List<String> usages = Arrays.stream(subcommands)
                .map(subcommand -> "/" + name + " " + subcommand + argumentKeys(executes.get(subcommand)).stream()
                        .map(key -> " <" + key + ">").reduce("", String::concat))
                .toList();
        builder.invalidUsageHandler.handle(invocation, new InvalidUsage<>(cause, new Schematic(usages)),
                new ResultHandlerChain<>() { });
        return true;
    }

    /** The keys of the @Arg and @Join parameters, in order. */
    private static List<String> argumentKeys(Method method) {
        return Arrays.stream(method.getParameters())
                .filter(parameter -> !parameter.isAnnotationPresent(Context.class))
                .map(parameter -> parameter.isAnnotationPresent(Arg.class)
                        ? parameter.getAnnotation(Arg.class).value()
                        : parameter.getAnnotation(Join.class).value())
                .toList();
    }
}
