// Stand-in for LiteCommands: builds and registers annotated commands on the server.
package dev.rollczi.litecommands.bukkit;

import dev.rollczi.litecommands.LiteCommands;
import dev.rollczi.litecommands.annotations.command.Command;
import dev.rollczi.litecommands.argument.ArgumentKey;
import dev.rollczi.litecommands.invalidusage.InvalidUsageHandler;
import dev.rollczi.litecommands.invocation.Invocation;
import dev.rollczi.litecommands.suggestion.SuggestionResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public final class LiteBukkitFactory {
    private LiteBukkitFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Suggests values for an argument; the context is the word typed so far. */
    @FunctionalInterface
    public interface SuggestionResolver {
        SuggestionResult suggest(Invocation<CommandSender> invocation, ArgumentKey argument, String context);
    }

    public static final class Builder {
        final LiteBukkitSettings settings = new LiteBukkitSettings();
        final List<Object> commands = new ArrayList<>();
        final Map<String, SuggestionResolver> suggesters = new HashMap<>();
        /**
         * Holds only the messages given to message(), so a PLAYER_ONLY case with none set ends in
         * NullPointerException, where LiteCommands has default texts.
         */
        final Map<LiteBukkitMessages, Function<String, String>> messages = new EnumMap<>(LiteBukkitMessages.class);
        /**
         * Null until invalidUsage() is called, so any invalid use then ends in
         * NullPointerException, where LiteCommands falls back to its own handler.
         */
        InvalidUsageHandler<CommandSender> invalidUsageHandler;

        public Builder settings(UnaryOperator<LiteBukkitSettings> configurer) {
            configurer.apply(settings);
            return this;
        }

        public Builder commands(Object... commands) {
            this.commands.addAll(List.of(commands));
            return this;
        }

        public <T> Builder argumentSuggester(Class<T> type, ArgumentKey key, SuggestionResolver resolver) {
            // The type is ignored: one key shares a resolver across all types, and a later call
            // replaces it, where LiteCommands matches type and key together.
            suggesters.put(key.key(), resolver);
            return this;
        }

        public <T> Builder argumentSuggestion(Class<T> type, ArgumentKey key, SuggestionResult suggestions) {
            return argumentSuggester(type, key, (invocation, argument, context) -> suggestions);
        }

        public Builder message(LiteBukkitMessages key, String message) {
            return message(key, input -> message);
        }

        public Builder message(LiteBukkitMessages key, Function<String, String> message) {
            messages.put(key, message);
            return this;
        }

        public Builder invalidUsage(InvalidUsageHandler<CommandSender> handler) {
            this.invalidUsageHandler = handler;
            return this;
        }

        /** Registers each command's name and aliases, and each again under the fallback prefix. */
        public LiteCommands<CommandSender> build() {
            List<String> labels = new ArrayList<>();
            for (Object instance : commands) {
                Command annotation = instance.getClass().getAnnotation(Command.class);
                BukkitCommand command = new BukkitCommand(instance, annotation.name(), this);
                List<String> names = new ArrayList<>(List.of(annotation.aliases()));
                names.add(0, annotation.name());
                for (String name : names) {
                    for (String label : List.of(name, settings.fallbackPrefix + ":" + name)) {
                        Bukkit.getServer().getCommandMap().register(label, command);
                        labels.add(label);
                    }
                }
            }
            return new LiteCommands<>(labels);
        }
    }
}
