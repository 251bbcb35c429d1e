package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils (not served by any registry): a small working replacement
 * that fills a polygon with an ARGB colour through MIDP Graphics, one scan line at a time with drawRGB.
 */
public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            // Only getDirectGraphics is given. The Nokia class also has createImage methods, which
            // are missing here.
            public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
                int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    top = Math.min(top, ys[i] + yOff);
                    bottom = Math.max(bottom, ys[i] + yOff);
                }
                int[] row = new int[0];
                int[] cross = new int[n];
                for (int y = top; y < bottom; y++) {
                    // x where each edge crosses the middle of this row, sorted
                    int count = 0;
                    for (int i = 0, j = n - 1; i < n; j = i++) {
                        int y1 = ys[j] + yOff, y2 = ys[i] + yOff;
                        if ((y1 <= y) != (y2 <= y)) {
                            int x = xs[j] + xOff + ((xs[i] - xs[j]) * (2 * (y - y1) + 1)) / (2 * (y2 - y1));
                            int k = count++;
                            for (; k > 0 && cross[k - 1] > x; k--) {
                                cross[k] = cross[k - 1];
                            }
                            cross[k] = x;
                        }
                    }
                    for (int k = 0; k + 1 < count; k += 2) {
                        int w = cross[k + 1] - cross[k];
                        if (w <= 0) {
                            continue;
                        }
                        if (row.length < w) {
                            row = new int[w];
                            for (int i = 0; i < w; i++) {
                                row[i] = argb;
                            }
                        }
                        g.drawRGB(row, 0, w, cross[k], y, w, 1, true);
                    }
                }
            }
        };
    }
}
