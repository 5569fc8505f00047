// Stand-in for Fabric API's FabricClientCommandSource: feedback and errors shown to the player.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);
    void sendError(class_2561 message);
}
