// Stand-in for the game's text component (intermediary name class_2561).
package net.minecraft;

public interface class_2561 {
    /** A literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String getString();
}
