// Stand-in for the game's player (intermediary name class_1657); PlayerMixin weaves getDisplayName.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 {
    private final class_1937 world;
    private final GameProfile profile;

    public class_1657(class_1937 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
    }

    public class_1937 method_37908() {
        return world;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    /** The player's team; the stand-in has no scoreboard, so no player is on a team. */
    public class_270 method_5781() {
        return null;
    }

    public class_2561 getDisplayName() {
        return class_2561.method_43470(profile.getName());
    }
}
