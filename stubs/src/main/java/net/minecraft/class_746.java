// Stand-in for Minecraft's ClientPlayerEntity (class_746): name, UUID, position, inventory and bobber.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import host.Host;

public class class_746 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public class_243 pos = new class_243(0, 64, 0);
    public class_1536 field_7513;

    public class_746(GameProfile profile) { this.profile = profile; }

    public GameProfile method_7334() { return profile; }
    public String method_5845() { return profile.id().toString(); }
    public class_1661 method_31548() { return inventory; }
    public class_1799 method_6047() { return inventory.method_5438(inventory.selectedSlot); }
    public class_243 method_73189() { return pos; }
    public double method_23317() { return pos.x(); }
    public double method_23318() { return pos.y(); }
    public double method_23321() { return pos.z(); }

    /**
     * Messages are printed by the host with a tag, not drawn in Minecraft's chat or action bar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        Host.current().print((overlay ? "[action bar] " : "[chat] ") + Host.plain(message.getString()));
    }
}
