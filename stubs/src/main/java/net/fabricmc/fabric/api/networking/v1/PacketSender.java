// Stand-in for Fabric API's PacketSender, handed to JOIN listeners.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Has no send methods, unlike Fabric's PacketSender.
 */
public interface PacketSender {}
