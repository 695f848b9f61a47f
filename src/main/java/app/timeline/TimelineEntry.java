/*
 * Holds one timeline row: history record id, display timestamp, reservation-or-task kind and
 * expanded state, which starts collapsed.
 */
package app.timeline;

public class TimelineEntry
{
    public long timestamp;
    public long reservationId;
    public boolean expanded;
    public boolean isReservation;

    public TimelineEntry(long rsvId, long ts, boolean isRsv)
    {
        reservationId = rsvId;
        timestamp = ts;
        expanded = false;
        isReservation=isRsv;
    }
}
