// Stand-in for the Nokia UI API's FullCanvas (not served by any registry): a MIDP Canvas that
// covers the whole screen, soft-key rows included.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines KEY_SOFTKEY1 and other key constants; this stub has none.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
