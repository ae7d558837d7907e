// Stand-in for the game's player team (intermediary name class_268).
package net.minecraft;

public class class_268 extends class_270 {
    private final class_2561 prefix;
    private final class_2561 suffix;

    public class_268(class_2561 prefix, class_2561 suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /** The name decorated with the team's prefix and suffix. */
    public static class_5250 method_1142(class_270 team, class_2561 name) {
        class_5250 out = class_2561.method_43470("");
        if (team instanceof class_268 playerTeam) return out.method_10852(playerTeam.prefix).method_10852(name).method_10852(playerTeam.suffix);
        return out.method_10852(name);
    }
}
