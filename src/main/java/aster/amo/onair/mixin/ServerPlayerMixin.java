package aster.amo.onair.mixin;

import aster.amo.onair.status.StatusInfo;
import aster.amo.onair.status.StatusManager;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void onair$modifyTabListDisplayName(CallbackInfoReturnable<Component> cir) {
        // The cast through Object is required because the mixin class is not a ServerPlayer at
        // compile time.
        ServerPlayer self = (ServerPlayer) (Object) this;

        // Get active status using direct singleton access
        StatusInfo status = StatusManager.INSTANCE.getActiveStatus(self.m_20148_());

        if (status != null && status.isActive()) {
            String prefix = status.getFormattedPrefix();

            // Try to get original display name, fallback to constructing it
            Component original = cir.getReturnValue();
            // A null return value is rebuilt here so the prefix always has a name to attach to.
            if (original == null) {
                Team team = self.m_5647_();
                if (team instanceof PlayerTeam playerTeam) {
                    // Use formatted name with team colors and prefixes
                    original = PlayerTeam.m_83348_(playerTeam, Component.m_237113_(self.m_36316_().getName()));
                } else {
                    // Fallback to plain name
                    original = Component.m_237113_(self.m_36316_().getName());
                }
            }

            // Check if prefix is already in the name to prevent duplication
            String originalString = original.getString();
            // Prefixes of two characters or fewer skip this check, because a lone code such as
            // "§a" strips to an empty string, which every name contains, and the prefix would
            // never be applied.
            if (prefix.length() > 2) {
                // Each "§" and the character after it are removed, so "§c[LIVE] " becomes "[LIVE]
                // ".
                String prefixText = prefix.replaceAll("§.", ""); // Strip color codes
                if (originalString.contains(prefixText)) {
                    return; // Prefix already applied
                }
            }

            // Prepend prefix to name
            MutableComponent prefixed = Component.m_237113_(prefix)
                    .m_7220_(original);

            // Requires cancellable = true on the injection.
            cir.setReturnValue(prefixed);
        }
    }
}
