/*
 * Stand-in for the AFreeChart library (not served by any registry): only the members the app
 * calls, drawing plainly on the Canvas it is given.
 */
package org.afree.chart.axis;

/** Milliseconds since the epoch, placed through the timeline when one is set. */
public class DateAxis extends ValueAxis {
    private Timeline timeline;

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public double translate(double value) {
        return timeline == null ? value : timeline.toTimelineValue((long) value);
    }
}
