/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.graphics;

public class SolidColor extends PaintType {
    public SolidColor(int color) {
        this.color = color;
    }
}
