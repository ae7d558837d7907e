// Stand-in for the game's tab-list add packet (intermediary name class_2703).
package net.minecraft;

import java.util.Collection;
import java.util.List;

public record class_2703(List<Entry> entries) implements class_2596<Object> {
    /** A player's name and the tab-list name it had when the packet was made (null for the plain name). */
    public record Entry(String name, class_2561 displayName) {
    }

    public static class_2703 method_43886(Collection<class_3222> players) {
        return new class_2703(players.stream().map(p -> new Entry(p.method_7334().getName(), p.getTabListDisplayName())).toList());
    }
}
