// Stand-in for the game's server player (intermediary name class_3222); ServerPlayerMixin weaves getTabListDisplayName.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;

    public class_3222(MinecraftServer server, class_1937 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    /** The name shown in the tab list; null means the plain name, as in the game. */
    public class_2561 getTabListDisplayName() {
        return null;
    }
}
