package todolist;

/**
 * One row of the task list: the task row id, its subitem id and the linked reservation id (-1 for
 * a plain task). expanded starts false and is flipped by the adapter.
 */
public class TaskEntry
{
    public long todoId;
    public long subItemId;
    public long reservationId;
    private boolean expanded;

    public TaskEntry(long todoId, long subItemId, long reservationId)
    {
        this.todoId = todoId;
        this.subItemId = subItemId;
        this.reservationId = reservationId;
        expanded = false;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }
}
