// Stand-in for LiteCommands: the suggestions offered for one argument.
package dev.rollczi.litecommands.suggestion;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public record SuggestionResult(List<String> suggestions) {
    public static SuggestionResult of(String... suggestions) {
        return new SuggestionResult(List.of(suggestions));
    }

    public static Collector<String, ?, SuggestionResult> collector() {
        return Collectors.collectingAndThen(Collectors.toList(), SuggestionResult::new);
    }
}
