// Stand-in for the CalendarView library (com.haibin.calendarview, served only on JCenter): a month
// grid; days in the scheme map are marked, a tapped day is reported as selected.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends GridLayout {
    private final java.util.Calendar mToday = java.util.Calendar.getInstance();
    private int mYear = mToday.get(java.util.Calendar.YEAR);
    private int mMonth = mToday.get(java.util.Calendar.MONTH) + 1;
    private int mSelectedDay = mToday.get(java.util.Calendar.DAY_OF_MONTH);
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mListener;

    public interface OnCalendarSelectListener {
        /**
         * This stub sets no date range, so it never calls this. The library calls it when a day
         * outside the range set on the view is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(7);
        build();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mListener = listener;
    }

    public int getCurYear() {
        return mToday.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return mToday.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return mToday.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Days that have something, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        build();
    }

    public void scrollToCalendar(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        select(day, false);
    }

    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay());
    }

    private Calendar day(int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(mYear);
        calendar.setMonth(mMonth);
        calendar.setDay(day);
        return calendar;
    }

    private void select(int day, boolean isClick) {
        mSelectedDay = day;
        build();
        if (mListener != null) {
            mListener.onCalendarSelect(day(day), isClick);
        }
    }

    /**
     * This stub lays out only the month in mYear and mMonth, with blank cells before day 1 and no
     * weekday header, whereas the library's view pages between months.
     */
    private void build() {
        removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int width = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < offset + days; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setHeight(width * 3 / 4);
            cell.setWidth(width);
            if (i >= offset) {
                int day = i - offset + 1;
                cell.setText(String.valueOf(day));
                boolean scheme = mSchemes.containsKey(day(day).toString());
                cell.setTextColor(day == mSelectedDay ? Color.WHITE : scheme ? 0xFFFF6B8B : 0xFF333333);
                cell.setBackgroundColor(day == mSelectedDay ? 0xFFFF6B8B : Color.TRANSPARENT);
                cell.setOnClickListener(v -> select(day, true));
            }
            addView(cell);
        }
    }
}
