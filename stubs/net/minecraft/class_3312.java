// Stand-in for the game's user cache (intermediary name class_3312): the profiles seen since the start.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_3312 {
    private final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> method_14512(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }
}
