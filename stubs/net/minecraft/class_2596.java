// Stand-in for the game's network packet (intermediary name class_2596).
package net.minecraft;

public interface class_2596<T> {
}
