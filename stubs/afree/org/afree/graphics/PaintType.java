/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.graphics;

/** A paint: here always one ARGB colour. */
public class PaintType {
    protected int color;

    public int getColor() {
        return color;
    }
}
