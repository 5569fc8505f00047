// Stand-in for Minecraft's ScreenHandler (class_1703): a sync id and its slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1703 {
    public final int syncId;
    public final List<class_1735> field_7761 = new ArrayList<>();

    public class_1703(int syncId, int size) {
        this.syncId = syncId;
        for (int i = 0; i < size; i++) field_7761.add(new class_1735());
    }
}
