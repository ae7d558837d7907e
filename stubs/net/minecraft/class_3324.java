// Stand-in for the game's player manager (intermediary name class_3324): sending a packet to all prints it.
package net.minecraft;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final PrintStream out;

    public class_3324(PrintStream out) {
        this.out = out;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    /** Sends a packet to every player: the stand-in prints what the tab list receives. */
    public void method_14581(class_2596<?> packet) {
        if (packet instanceof class_7828 remove) {
            for (class_3222 player : players) {
                if (remove.profileIds().contains(player.method_5667())) out.println("tablist remove: " + player.method_7334().getName());
            }
        } else if (packet instanceof class_2703 add) {
            for (class_2703.Entry entry : add.entries()) {
                out.println("tablist add: " + entry.name() + " as " + (entry.displayName() == null ? entry.name() : entry.displayName().getString()));
            }
        }
    }
}
