package historyview;

/**
 * One row of the history log: the history row id, the reservation start (-1 for a task), the
 * completion time, the title and the shortened closing comment.
 */
public class CacheAppointmentButton
{
    public long id;
    public long rsvFromTs;
    public long completeTs;
    public String title;
    public String shortComment;

    public CacheAppointmentButton(long id, Long rsvFromTs, Long completeTs, String title, String shortComment)
    {
        this.id = id;
        this.rsvFromTs = rsvFromTs == null ? -1 : rsvFromTs;
        this.completeTs = completeTs == null ? -1 : completeTs;
        this.title = title;
        this.shortComment = shortComment;
    }
}
