/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/** Items kept in ascending x order; a null y is a gap. */
public class XYSeries {
    private final Comparable key;
    private final List<Number[]> items = new ArrayList<>();

    public XYSeries(Comparable key) {
        this.key = key;
    }

    public Comparable getKey() {
        return key;
    }

    public void add(double x, Number y) {
        int i = items.size();
        while (i > 0 && items.get(i - 1)[0].doubleValue() > x) {
            i--;
        }
        items.add(i, new Number[] {x, y});
    }

    public int getItemCount() {
        return items.size();
    }

    public Number getX(int index) {
        return items.get(index)[0];
    }

    public Number getY(int index) {
        return items.get(index)[1];
    }
}
