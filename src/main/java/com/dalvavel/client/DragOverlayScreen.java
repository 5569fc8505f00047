/*
 * Lets the user move and resize the shared TrackerOverlay by polling the left mouse button through
 * GLFW on each render frame, instead of using screen click callbacks. Press and release edges
 * become start, update and stop calls on the overlay. A press on a corner handle starts scaling, a
 * press on the overlay body starts dragging, and a press elsewhere closes the screen. Each frame
 * then draws a dimmed backdrop, the overlay, its outline, the handles, the scale label and a hint
 * line. Closing stops any drag or scale, refreshes the parent's window boxes when the parent is a
 * DalvaVelConfigScreen, and returns to the parent.
 */
package com.dalvavel.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * A full-screen, semi-transparent screen for moving and resizing the overlay.
 * Renders the overlay at its current position/scale with an outline and
 * resize corners so the user can reposition and resize it freely.
 *
 * Click and drag is handled by polling the raw mouse button state via GLFW.
 */
public class DragOverlayScreen extends class_437 {

    private final TrackerOverlay overlay;
    private final class_437 parent;

    private boolean wasMouseDown = false;

    // Frames to wait before reacting to clicks, so the click that opened the screen is ignored
    private int initFrames = 0;
    private static final int INIT_DELAY = 5;

    private static final int HANDLE_SIZE = 8;

    public DragOverlayScreen(TrackerOverlay overlay, class_437 parent) {
        super(class_2561.method_43470("Move Overlay"));
        this.overlay = overlay;
        this.parent  = parent;
    }

    // ── Hit testing ───────────────────────────────────────────────────────

    private boolean isOnHandle(int mouseX, int mouseY) {
        int ox = overlay.getWindowX(), oy = overlay.getWindowY();
        int ow = overlay.getWindowWidth(), oh = overlay.getWindowHeight();
        // Each handle is a square reaching HANDLE_SIZE pixels either side of a corner, with
        // inclusive bounds. For example, with x=100 and width 50, the right-hand handles cover x
        // 142 to 158.
        return (mouseX >= ox - HANDLE_SIZE && mouseX <= ox + HANDLE_SIZE &&
                mouseY >= oy - HANDLE_SIZE && mouseY <= oy + HANDLE_SIZE)
                || (mouseX >= ox + ow - HANDLE_SIZE && mouseX <= ox + ow + HANDLE_SIZE &&
                mouseY >= oy - HANDLE_SIZE && mouseY <= oy + HANDLE_SIZE)
                || (mouseX >= ox - HANDLE_SIZE && mouseX <= ox + HANDLE_SIZE &&
                mouseY >= oy + oh - HANDLE_SIZE && mouseY <= oy + oh + HANDLE_SIZE)
                || (mouseX >= ox + ow - HANDLE_SIZE && mouseX <= ox + ow + HANDLE_SIZE &&
                mouseY >= oy + oh - HANDLE_SIZE && mouseY <= oy + oh + HANDLE_SIZE);
    }

    private boolean isOnOverlay(int mouseX, int mouseY) {
        int ox = overlay.getWindowX(), oy = overlay.getWindowY();
        int ow = overlay.getWindowWidth(), oh = overlay.getWindowHeight();
        // Inclusive on all four edges. The handle test runs first, so a press on a corner inside
        // the body scales the overlay rather than dragging it.
        return mouseX >= ox && mouseX <= ox + ow && mouseY >= oy && mouseY <= oy + oh;
    }

    // ── Render + input ────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Poll raw mouse button state
        long window = GLFW.glfwGetCurrentContext();
        boolean isDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

        // During the delay frames only the button state is recorded. A button still held at the
        // end of the delay leaves wasMouseDown true, so it never counts as a new press.
        if (initFrames < INIT_DELAY) {
            initFrames++;
            wasMouseDown = isDown;
        } else {
            // ── Raw drag polling ───────────────────────────────────────────
            if (isDown) {
                // Runs every frame the button is held, so the overlay follows the cursor between
                // the press and the release.
                if (overlay.isDragging()) overlay.updateDrag(mouseX, mouseY);
                if (overlay.isScaling())  overlay.updateScale(mouseX, mouseY);
            }

            // Rising edge: down now but up on the previous frame.
            if (isDown && !wasMouseDown) {
                if (isOnHandle(mouseX, mouseY)) {
                    overlay.startScale(mouseX, mouseY);
                } else if (isOnOverlay(mouseX, mouseY)) {
                    overlay.startDrag(mouseX, mouseY);
                } else {
                    overlay.stopDrag(); overlay.stopScale();
                    // Returning here skips all drawing for this frame, because the screen is being
                    // left.
                    this.method_25419(); return;
                }
            }

            // Falling edge: releasing the button ends either mode.
            if (!isDown && wasMouseDown) {
                overlay.stopDrag(); overlay.stopScale();
            }

            // Stores this frame's state so the next frame can detect press and release edges.
            wasMouseDown = isDown;
        }

        // Background
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x55000000);

        // Overlay content
        overlay.render(g, delta);

        // Drag outline + handles
        int ox = overlay.getWindowX(), oy = overlay.getWindowY();
        int ow = overlay.getWindowWidth(), oh = overlay.getWindowHeight();
        // Four one-pixel strips form a frame two pixels outside the overlay. The top strip, for
        // example, spans oy-2 to oy-1.
        g.method_25294(ox-2,    oy-2,    ox+ow+2, oy-1,    0xFFFFFF44);
        g.method_25294(ox-2,    oy-1,    ox-1,    oy+oh+2, 0xFFFFFF44);
        g.method_25294(ox+ow+1, oy-1,    ox+ow+2, oy+oh+2, 0xFFFFFF44);
        g.method_25294(ox-2,    oy+oh+1, ox+ow+2, oy+oh+2, 0xFFFFFF44);

        int h = HANDLE_SIZE;
        // Handles are drawn at the same corner ±HANDLE_SIZE squares that isOnHandle tests.
        g.method_25294(ox-h,      oy-h,       ox+h,      oy+h,      0xFFFFFFFF);
        g.method_25294(ox+ow-h,   oy-h,       ox+ow+h,   oy+h,      0xFFFFFFFF);
        g.method_25294(ox-h,      oy+oh-h,    ox+h,      oy+oh+h,   0xFFFFFFFF);
        g.method_25294(ox+ow-h,   oy+oh-h,    ox+ow+h,   oy+oh+h,   0xFFFFFFFF);

        // Scale label
        String scaleStr = String.format("%.2fx", overlay.getScale());
        // Centred by subtracting half the text width from the overlay's midpoint, 14 pixels above
        // its top.
        g.method_51433(this.field_22793, scaleStr,
                ox + ow/2 - this.field_22793.method_1727(scaleStr)/2, oy - 14, 0xFFFFFF44, true);

        // Hint bar
        String hint = "Drag to move  •  Drag corners to scale  •  Click outside or Esc to save & exit";
        g.method_51433(this.field_22793, hint,
                this.field_22789/2 - this.field_22793.method_1727(hint)/2, this.field_22790 - 20, 0xFFFFFF88, true);

        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        // Stops both modes so neither remains active after leaving the screen.
        overlay.stopDrag(); overlay.stopScale();
        if (parent instanceof DalvaVelConfigScreen cfg) {
            // Lets the parent config screen show the overlay's new position and size.
            cfg.refreshWindowBoxes();
        }
        this.field_22787.method_1507(parent);
    }
}
