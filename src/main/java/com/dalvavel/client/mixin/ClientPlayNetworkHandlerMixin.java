package com.dalvavel.client.mixin;

import com.dalvavel.client.VaultCacheInterceptor;

import net.minecraft.class_2649;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the inventory packet of an opened container (vaults, the "Your Keys" menu)
 * to VaultCacheInterceptor. The player's own inventory (sync id 0) is left out, and so is
 * the handler's first run on the network thread, before it moves itself to the client thread.
 */
@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    /**
     * At HEAD the interceptor sees the packet before the handler applies it; the thread check
     * keeps it to one call per packet, although the handler runs twice.
     */
    @Inject(method = "method_11153", at = @At("HEAD"))
    private void penTracker$onInventory(class_2649 packet, CallbackInfo ci) {
        if (packet.comp_3837() != 0 && class_310.method_1551().method_18854()) {
            VaultCacheInterceptor.onContainerContent(packet);
        }
    }
}
