// Stand-in for the game's command registry access (intermediary name class_7157); the mod ignores it.
package net.minecraft;

public final class class_7157 {
}
