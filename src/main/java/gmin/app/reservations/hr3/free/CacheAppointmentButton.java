package gmin.app.reservations.hr3.free;

import android.content.Context;
import android.widget.Button;

/**
 * The button of one reservation, in the cache strip or on a day column of the main calendar. It
 * carries the reservation's id, duration and customer group.
 */
public class CacheAppointmentButton extends Button {
    private final long appointmentId;
    private final long groupId;
    private int duration;

    public CacheAppointmentButton(Context context, long appointmentId, long groupId) {
        super(context);
        setAllCaps(false);
        this.appointmentId = appointmentId;
        this.groupId = groupId;
    }

    /** A day-column button of the appointment starting at hour:minute. */
    public CacheAppointmentButton(Context context, long appointmentId, int hour, int minute, int duration, long groupId, float scale) {
        this(context, appointmentId, groupId);
        this.duration = duration;
    }

    public long getAppointmentId() {
        return appointmentId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
