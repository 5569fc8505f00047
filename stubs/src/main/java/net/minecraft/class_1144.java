// Stand-in for Minecraft's SoundManager (class_1144): hands each sound to the host, which prints it.
package net.minecraft;

import host.Host;

public class class_1144 {
    /**
     * Pitch is ignored here; Minecraft plays at that pitch.
     */
    public void method_4873(class_1109 sound) { Host.current().playSound(sound.sound().id()); }
}
