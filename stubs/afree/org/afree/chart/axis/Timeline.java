/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.axis;

/** Maps a time in milliseconds to its value on the axis. */
public interface Timeline {
    long toTimelineValue(long millisecond);
}
