/*
 * A LinearLayout that stands for one day in a schedule: it holds the day id, start and end hours,
 * slot count and weight, plus an editable flag and a selection flag that isSelected reports.
 */
package gmin.app.reservations.hr3.free.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmployeeDayLinearLayout extends LinearLayout
{
    public long dayId;
    public int startHour;
    public int endHour;
    public int slotCount;
    public float weight;

    private boolean editable;
    private boolean selected;

    Context context;

    /**
     * Both branches leave the selection false, so a new day always starts unselected; only
     * editable is fixed here and has no setter.
     */
    public EmployeeDayLinearLayout(Context context, long dayId, int startHour, int endHour, int slotCount, boolean editable)
    {
        super(context);
        this.context=context;
        this.dayId = dayId;
        this.startHour = startHour;
        this.endHour = endHour;
        this.slotCount=slotCount;
        this.editable = editable;
        if(editable)
        {
            selected = false;
            resetSelection();
        }
        else
        {
            clearSelection();
        }
    }

    /**
     * Inflated from XML, every day field stays at its default: zero ids, hours and slots, not
     * editable, not selected.
     */
    public EmployeeDayLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public boolean isEditable()
    {
        return editable;
    }

    public void clearSelection() {
        selected = false;
    }

    public void select() {
        selected = true;
    }

    public void resetSelection() {
        selected = false;
    }

    /**
     * Returns only this class's own flag, so View.setSelected has no effect on what this method
     * reports.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

}
