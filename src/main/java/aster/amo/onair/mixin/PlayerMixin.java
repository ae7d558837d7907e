package aster.amo.onair.mixin;

import aster.amo.onair.status.StatusInfo;
import aster.amo.onair.status.StatusManager;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerMixin {

    @Inject(at = @At("RETURN"), method = "getDisplayName", cancellable = true)
    private void onair$modifyDisplayName(CallbackInfoReturnable<class_2561> cir) {
        // Casting through Object is needed because the mixin class is not statically a subtype of
        // the target.
        class_1657 self = (class_1657)(Object)this;
        if (self.method_37908().method_8608()) return;

        StatusInfo status = StatusManager.INSTANCE.getActiveStatus(self.method_5667());
        if (status != null && status.isActive()) {
            // Get the original display name
            class_2561 original = cir.getReturnValue();
            
            // Get the prefix from the status (which already has formatting)
            String prefix = status.getFormattedPrefix();
            
            // Check if we need to add the prefix
            String originalString = original.getString();
            
            // Skip adding the prefix if its text already appears in the name
            if (prefix.length() > 2) { // More than just formatting codes
                // Strips each § and the character after it, e.g. "§c[Live]" becomes "[Live]".
                String prefixText = prefix.replaceAll("§.", ""); // Remove formatting codes
                // Any name already containing the bare prefix text keeps its original value, so
                // the prefix is never stacked.
                if (originalString.contains(prefixText)) {
                    // This prefix is already applied, don't add it again
                    return;
                }
            }
            
            // Create the new name with prefix
            class_5250 modified = class_2561.method_43470(prefix).method_10852(original);
            // Appending the original as a sibling keeps its styling after the prefix.
            cir.setReturnValue(modified);
        }
    }
}
