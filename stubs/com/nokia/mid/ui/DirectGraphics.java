// Stand-in for the Nokia UI API's DirectGraphics (not served by any registry): only the member
// the game calls, a polygon fill with an ARGB colour.
package com.nokia.mid.ui;

public interface DirectGraphics {

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
