/*
 * Hooks the start of renderPreDropdown in the class named by string, with remapping off, and
 * forwards the screen and its draw arguments to MapScreenHooks.renderBeforeDropdown.
 */
package dev.obveren.xaerolocalzones.mixin.client;

import dev.obveren.xaerolocalzones.client.MapScreenHooks;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "xaero/map/gui/GuiMap", remap = false)
abstract class GuiMapMixin {

    @Inject(method = "renderPreDropdown", at = @At("HEAD"), remap = false)
    private void xaeroLocalZones$renderBeforeDropdown(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks,
                                                      CallbackInfo ci) {
        // Casting through Object lets the mixin pass the target instance as class_437.
        MapScreenHooks.renderBeforeDropdown((class_437) (Object) this, guiGraphics, mouseX, mouseY, partialTicks);
    }
}
