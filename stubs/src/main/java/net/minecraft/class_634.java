// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): commands out, inventory packets in.
package net.minecraft;

import host.Host;
import host.Mixins;

public class class_634 {
    public void method_45730(String command) { Host.current().sendCommand(command); }

    public void method_11153(class_2649 packet) {
        Mixins.head(class_634.class, "method_11153", packet);
        Host.current().onInventory(packet);
    }
}
