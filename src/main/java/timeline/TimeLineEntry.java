package timeline;

/**
 * One customer note row of the timeline. expanded starts false and is flipped by the adapter.
 */
public class TimeLineEntry
{
    public long id;
    public long timeMillis;
    public String name;
    public String description;
    public boolean expanded;

    public TimeLineEntry(long id, long ts, String title, String note)
    {
        this.id = id;
        timeMillis = ts;
        name = title;
        description = note;
        expanded = false;
    }
}
