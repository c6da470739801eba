/*
 * Holds one drawable image with a list of frames and a top-left screen position, drawn with the
 * frame selected by frame. Callers pick a frame and set the position, then call one of three paint
 * methods. paintIfOnScreen and paintAnchored skip images outside the screen, using the static
 * screenWidth and screenHeight, which must be set first. paintAnchored also turns a world position
 * and scroll into a screen position and can draw the image mirrored.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public static int screenWidth;
    public static int screenHeight;
    public int width;
    public int height;
    public int[] position = new int[2];
    public int frame = 0;
    public int frameCount;
    /**
     * Indexed by frame, so frame must stay within its bounds when painting.
     */
    public Image[] frames;
    private boolean enabled = true;

    public final void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    public final void dispose() {
        if (this.frames != null) {
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = null;
            }
            this.frames = null;
        }
    }

    public final void paint(Graphics g) {
        if (!enabled) return;
        g.drawImage(this.frames[this.frame], this.position[0], this.position[1], Graphics.TOP | Graphics.LEFT);
    }

    public final boolean paintIfOnScreen(Graphics g) {
        if (!enabled) return false;
        // True when the image rectangle overlaps the screen at least partly.
        if ((this.position[0] + this.width > 0) && (this.position[0] < screenWidth) && (this.position[1] + this.height > 0) && (this.position[1] < screenHeight)) {
            g.drawImage(this.frames[this.frame], this.position[0], this.position[1], Graphics.TOP | Graphics.LEFT);
            return true;
        }
        return false;
    }

    public final boolean paintAnchored(Graphics g, int[] worldPosition, int[] scroll, boolean mirror) {
        if (!mirror) {
            this.position[0] = (worldPosition[0] - scroll[0]);
        } else {
            // When mirrored the position is the right edge minus width, and the scroll is added
            // rather than subtracted.
            this.position[0] = (worldPosition[0] - this.width + scroll[0]);
        }
        this.position[1] = (worldPosition[1] - scroll[1]);
        if (enabled && (this.position[0] + this.width > 0) && (this.position[0] < screenWidth) && (this.position[1] + this.height > 0) && (this.position[1] < screenHeight)) {
            if (!mirror) {
                g.drawImage(this.frames[this.frame], this.position[0], this.position[1], Graphics.TOP | Graphics.LEFT);
            } else {
                DirectGraphics dg;
                // If no DirectGraphics is available nothing is drawn, yet the method still returns
                // true.
                if ((dg = DirectUtils.getDirectGraphics(g)) != null) {
                    dg.drawImage(this.frames[this.frame], this.position[0], this.position[1], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                }
            }
            return true;
        }
        return false;
    }

    public static int positiveMod(int a, int n) {
        // The remainder keeps the sign of a, then the sign is dropped, e.g. a = -7, n = 3 gives -1
        // and then 1.
        return Math.abs(a % n);
    }
}
