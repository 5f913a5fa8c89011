/*
 * Returns {year, quarter} for now; MONTH is zero-based, so May (4) gives 4 / 3 + 1 = 2.
 */
package com.selviro.ysframework.ui.game.util;

import java.util.Calendar;

/**
 *    desc   : 当前的年和季度(1-4)
 */
public final class CalendarUtil {

    public static int[] getQuarter() {
        Calendar now = Calendar.getInstance();
        return new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) / 3 + 1};
    }
}
