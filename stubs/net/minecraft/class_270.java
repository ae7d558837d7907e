// Stand-in for the game's scoreboard team (intermediary name class_270).
package net.minecraft;

public abstract class class_270 {
}
