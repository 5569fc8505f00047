// Stand-in for Minecraft's ClientWorld (class_638): its scoreboard and positioned sounds.
package net.minecraft;

import host.Host;

public class class_638 {
    private final class_269 scoreboard = new class_269();

    public class_269 method_8428() { return scoreboard; }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                            float volume, float pitch, boolean useDistance) {
        Host.current().playSound(sound.id());
    }
}
