/*
 * Base screen for record pages that pairs a month calendar with a list and tracks which day the
 * user picked. initView reads the name, type and code values, binds the views and registers itself
 * as the calendar's select listener. It then fills the header with the calendar's current year and
 * month and calls the subclass hook initViews. Each calendar selection updates mYear, mMonth, mDay
 * and the header, and stores the day in mSelectDate as yyyy-MM-dd. The exception is the selection
 * caused by the refresh icon, where the isClickRefresh flag leaves mSelectDate empty.
 */
package com.selviro.ysframework.ui.record.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.DialogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRecordActivity extends AppActivity
        implements CalendarView.OnCalendarSelectListener {

    protected TextView mTvDate;
    protected ImageView mIvDateRefresh;
    protected CalendarView mCalendarView;
    protected RecyclerView mRecyclerView;

    protected Map<String, Calendar> mCalendarMap = new HashMap<>();

    protected String mDrillName;
    protected String mDrillType;
    protected String mProjectCode;
    /**
     * Empty after the refresh icon is tapped and null before any selection; otherwise the last
     * chosen day.
     */
    protected String mSelectDate; // yyyy-MM-dd
    /**
     * Set only by the refresh click and cleared by the next onCalendarSelect, so the selection
     * fired by scrollToCurrent does not write mSelectDate.
     */
    protected boolean isClickRefresh;

    /**
     * Year, month and day last shown in the header, in the calendar view's 1-based month form; the
     * date dialog opens on mYear and mMonth.
     */
    int mYear, mMonth, mDay;

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    protected void initView() {
        mDrillName = getString("name");
        mDrillType = getString("type");
        mProjectCode = getString("code");

        mTvDate = findViewById(R.id.tv_date);
        mIvDateRefresh = findViewById(R.id.iv_date_refresh);
        mCalendarView = findViewById(R.id.calendar_view);
        mRecyclerView = findViewById(R.id.recycler_view);

        setTitle(mDrillName);

        mCalendarView.setOnCalendarSelectListener(this);

        // No select callback has run yet, so the header is seeded from the calendar's current
        // date.
        updateDateText(mCalendarView.getCurYear(),
                mCalendarView.getCurMonth(),
                mCalendarView.getCurDay());

        setOnClickListener(mTvDate, mIvDateRefresh);

        // The subclass hook runs last, so the extras and bound views are already available to it.
        initViews();
    }

    protected abstract void initViews();

    /**
     * Turns a yyyy-MM-dd string into the calendar library's date holder; one is added to the month
     * because java.util.Calendar counts months from 0 while the library uses 1-based months, and
     * only year, month and day are set.
     */
    protected Calendar getSchemeCalendar(String string) {
        Calendar calendar = new Calendar();
        Date date = TimeUtils.string2Date(string, TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
        java.util.Calendar instance = java.util.Calendar.getInstance();
        instance.setTime(date);
        calendar.setYear(instance.get(java.util.Calendar.YEAR));
        calendar.setMonth(instance.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(instance.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_date) {
            // The day picked in the dialog is not used; both the header data and the scroll use
            // the calendar view's current day with the chosen year and month.
            DialogUtils.showDateSelectDialog(this, mYear, mMonth, (dialog, year, month, day) -> {
                updateDateText(year, month, mCalendarView.getCurDay());
                mCalendarView.scrollToCalendar(year, month, mCalendarView.getCurDay());
            });
        } else if (viewId == R.id.iv_date_refresh) {
            // The flag is set before scrollToCurrent so that the select callback it triggers keeps
            // mSelectDate as the empty string.
            this.isClickRefresh = true;
            mSelectDate = "";
            mCalendarView.scrollToCurrent();
        }
    }

    /**
     * The header shows only year and month through the year_month format; the day is only stored.
     */
    private void updateDateText(int year, int month, int day) {
        mTvDate.setText(StringUtils.getString(R.string.year_month, year, month));
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The header is refreshed for every selection, including the one caused by refresh, before
        // the flag check.
        updateDateText(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        if (this.isClickRefresh) {
            this.isClickRefresh = false;
            return;
        }

        // Uses the same yyyy-MM-dd pattern that getSchemeCalendar parses.
        mSelectDate = TimeUtils.millis2String(calendar.getTimeInMillis(),
                TimeUtils.getSafeDateFormat("yyyy-MM-dd"));
    }
}
