// Stand-in for the Nokia UI API (com.nokia.mid.ui), which MicroEmulator lacks: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

// A Canvas that covers the whole screen.
public abstract class FullCanvas extends Canvas {
    /**
     * addCommand still works here, unlike Nokia's FullCanvas, which throws.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
