package aster.amo.onair.mixin;

import aster.amo.onair.status.StatusInfo;
import aster.amo.onair.status.StatusManager;

import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void onair$modifyTabListDisplayName(CallbackInfoReturnable<class_2561> cir) {
        // The cast through Object is required because the mixin class is not a ServerPlayer at
        // compile time.
        class_3222 self = (class_3222) (Object) this;

        // Get active status using direct singleton access
        StatusInfo status = StatusManager.INSTANCE.getActiveStatus(self.method_5667());

        if (status != null && status.isActive()) {
            String prefix = status.getFormattedPrefix();

            // Try to get original display name, fallback to constructing it
            class_2561 original = cir.getReturnValue();
            // A null return value is rebuilt here so the prefix always has a name to attach to.
            if (original == null) {
                class_270 team = self.method_5781();
                if (team instanceof class_268 playerTeam) {
                    // Use formatted name with team colors and prefixes
                    original = class_268.method_1142(playerTeam, class_2561.method_43470(self.method_7334().getName()));
                } else {
                    // Fallback to plain name
                    original = class_2561.method_43470(self.method_7334().getName());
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
            class_5250 prefixed = class_2561.method_43470(prefix)
                    .method_10852(original);

            // Requires cancellable = true on the injection.
            cir.setReturnValue(prefixed);
        }
    }
}
