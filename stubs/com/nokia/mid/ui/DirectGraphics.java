// Stand-in for the Nokia UI API (com.nokia.mid.ui), which MicroEmulator lacks: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    // manipulation FLIP_HORIZONTAL draws the image mirrored left to right
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
