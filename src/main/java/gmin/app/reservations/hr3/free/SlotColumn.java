package gmin.app.reservations.hr3.free;

import java.util.ArrayList;

/** Occupation of one time slot while a day's appointments are laid out in side columns. */
public class SlotColumn {
    int appointmentCount;
    int columnCount;
    int baseColumn;
    ArrayList<Integer> usedColumns;
}
