// Stand-in for Nokia's device API (com.nokia.mid.ui), which no registry serves:
// a MIDP Canvas shown full screen, with only what Dragon uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
