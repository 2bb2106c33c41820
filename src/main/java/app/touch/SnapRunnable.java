/*
 * Places the window at stored fractions of the room left on screen: it refreshes the visible frame
 * and diagonal, subtracts startX and startY from the screen size, and scales the rest by ratioX
 * and ratioY.
 */
package app.touch;

public final class SnapRunnable implements Runnable {
    public final DragTouchListener panel;
    public final int startX;
    public final int startY;
    public final float ratioX;
    public final float ratioY;

    public SnapRunnable(DragTouchListener dragTouchListener, int startX, int startY, float ratioX, float ratioY) {
        this.panel = dragTouchListener;
        this.startX = startX;
        this.startY = startY;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    @Override
    public final void run() {
        DragTouchListener panel = this.panel;
        panel.updateVisibleFrame();
        panel.updateDiagonal();
        int screenWidth = panel.screenWidth - startX;
        int screenHeight = panel.screenHeight - startY;
        // With screenWidth 1080, startX 200 and ratioX 0.5, the room is 880 and x is 440; room of
        // zero or less pins x to 0, and the clamp below keeps ratios outside 0 to 1 inside the
        // room.
        int x = screenWidth <= 0 ? 0 : (int) (this.ratioX * screenWidth);
        int y = screenHeight <= 0 ? 0 : (int) (this.ratioY * screenHeight);
        panel.moveTo(Math.max(0, Math.min(x, screenWidth)), Math.max(0, Math.min(y, screenHeight)));
    }
}
