// Stand-in for the game's world (intermediary name class_1937).
package net.minecraft;

public class class_1937 {
    private final boolean client;

    public class_1937(boolean client) {
        this.client = client;
    }

    /** Whether this is the client's world; false on the server. */
    public boolean method_8608() {
        return client;
    }
}
