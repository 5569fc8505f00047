// Stand-in for Minecraft's Scoreboard (class_269): the sidebar objective and its rows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_269 {
    private class_266 sidebar;
    private final List<class_9011> rows = new ArrayList<>();

    /** Shows a sidebar with these rows, top to bottom, scores hidden as servers do; null clears it. */
    public void setSidebar(String title, List<String> lines) {
        rows.clear();
        sidebar = title == null ? null : new class_266(class_2561.method_43470(title), score -> class_2561.method_43473());
        if (sidebar == null) return;
        for (int i = 0; i < lines.size(); i++) {
            rows.add(new class_9011("row" + i, lines.size() - i, class_2561.method_43470(lines.get(i))));
        }
    }

    public class_266 method_1189(class_8646 slot) { return sidebar; }
    /**
     * Only the sidebar objective has rows; other objectives get an empty list.
     */
    public List<class_9011> method_1184(class_266 objective) { return objective == sidebar ? rows : List.of(); }
    /**
     * Always null; Minecraft returns the holder's team.
     */
    public class_268 method_1164(String scoreHolder) { return null; }
}
