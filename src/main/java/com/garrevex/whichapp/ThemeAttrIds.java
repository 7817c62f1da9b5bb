package com.garrevex.whichapp;

/**
 * Holds the styleable attribute id array for CalendarDatePicker.
 */
public final class ThemeAttrIds {
    public static final int[] CalendarDatePicker;

    static {
        int[] AI = {2130771968, 2130771969, 2130771970};
        (new int[1])[0] = 2130771971;
        // A single-entry array, so index 0 is its only attribute.
        CalendarDatePicker = new int[]{2130771972};
        int[] CalendarViewLegacy = {2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
                2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
        int[] ChatTicks = {2130771987, 2130771988, 2130771989, 2130771990};
        int[] Chat = {2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
                2130771999, 2130772000, 2130772001};
    }
}
