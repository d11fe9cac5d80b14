// Stand-in for the Paper server API: the server's commands by label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public boolean register(String label, Command command) {
        return knownCommands.putIfAbsent(label.toLowerCase(Locale.ROOT), command) == null;
    }

    public void unregister(String label) {
        knownCommands.remove(label.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line such as "velveto setstart Tower"; false when its label is unknown. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = knownCommands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completes the last word of a partly typed line; a trailing space starts a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" +", -1);
        Command command = knownCommands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length == 1) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
