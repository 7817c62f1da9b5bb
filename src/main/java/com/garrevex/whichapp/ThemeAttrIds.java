/*
 * Holds a one-entry int array of attribute ids, filled by a static initializer.
 */
package com.garrevex.whichapp;

public final class ThemeAttrIds {
    public static final int[] CalendarDatePicker;

    static {
        CalendarDatePicker = new int[]{2130771972};
    }
}
