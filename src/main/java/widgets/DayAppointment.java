package widgets;

/**
 * One appointment of a day as laid out on the slot grid: its label, side column, first slot, the
 * group's icon constant (1..15, also the colour index) and slot count. The day's start (ms) that
 * the caller passes is not kept: nothing reads it.
 */
public class DayAppointment {
    private final String label;
    private final int column;
    private final int startSlot;
    private final int iconConstId;
    private final int slotCount;

    public DayAppointment(long dayStartMs, String label, int column, int startSlot, int iconConstId, int slotCount) {
        this.label = label;
        this.column = column;
        this.startSlot = startSlot;
        this.iconConstId = iconConstId;
        this.slotCount = slotCount;
    }

    public String getLabel() {
        return label;
    }

    public int getColumn() {
        return column;
    }

    public int getStartSlot() {
        return startSlot;
    }

    public int getColorIndex() {
        return iconConstId;
    }

    public int getSlotCount() {
        return slotCount;
    }
}
