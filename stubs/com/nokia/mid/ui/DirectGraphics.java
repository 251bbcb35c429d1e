package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (not served by any registry): only the member the game calls.
 */
public interface DirectGraphics {
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
