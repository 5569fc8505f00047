// Stand-in for Minecraft's InventoryS2CPacket (class_2649): a screen handler's sync id and contents.
package net.minecraft;

import java.util.List;

public record class_2649(int comp_3837, List<class_1799> comp_3839) {}
