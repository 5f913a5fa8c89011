/*
 * Lists one project's records, marks their start dates on a calendar, and replays a tapped
 * record's curve or opens its report. initData loads all records for the logged-in user and the
 * project code, rebuilds the calendar marks from the start dates and calls showRecords, which
 * filters by the inherited selected date. Tapping a row fetches that record's chart data and
 * restarts mPlayTick, which advances the shared mProgress counter every 200 ms until the chart's
 * maximum. The report link appears only for project types 1001, 1101 and 1102 and opens
 * YlpdjpgReportActivity with the fetched report plus the record's time and duration.
 */
package com.selviro.ysframework.ui.record.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.haibin.calendarview.Calendar;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.http.api.LoadRecordListDataByProjectCodeApi;
import com.selviro.ysframework.http.api.LoadReportApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.manager.LineChartsManager;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.RecordPlayBaseChart;
import com.selviro.ysframework.ui.record.base.BaseRecordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    desc   : 一个项目(或项目类型)的记录：日历上标出有记录的日子，选中的日子的记录；
 *             点一条记录回放它的曲线，评估记录可看报告
 */
public final class RecordListActivity extends BaseRecordActivity {
    private BaseQuickAdapter<LoadRecordListDataByProjectCodeApi.Bean, BaseViewHolder> mAdapter;
    /**
     * All records from the last load; showRecords filters this list when the date changes instead
     * of reloading.
     */
    private final List<LoadRecordListDataByProjectCodeApi.Bean> mRecords = new ArrayList<>();
    private RecordPlayBaseChart mPlayChart;
    /**
     * Index of the next point mPlayTick draws; reset to 0 on each replay.
     */
    private int mProgress;
    /** 每 200 毫秒回放一个点，模板在收缩段时加背景 */
    private final Runnable mPlayTick = new Runnable() {
        @Override
        public void run() {
            // Playback ends once every point up to getMaxProgress has been drawn, and the runnable
            // then stops reposting itself.
            if (mProgress >= mPlayChart.getMaxProgress()) {
                mPlayChart.stopPlay();
                return;
            }
            // The flag is true when the template value at this point exceeds half the template
            // maximum, e.g. 60 against a maximum of 100 gives true.
            mPlayChart.setProgress(mProgress, mPlayChart.getTemplateData(mProgress) > mPlayChart.getMaxTemplateValue() / 2);
            mProgress++;
            // Reposting itself keeps a single tick chain going; replay removes pending ticks
            // before starting a new chain so two never run at once.
            postDelayed(this, 200);
        }
    };

    public static void start(Context context, String title, String type, String projectCode) {
        context.startActivity(new Intent(context, RecordListActivity.class).putExtra("name", title).putExtra("type", type)
                .putExtra("code", projectCode));
    }

    /** 一条记录的曲线(保存记录时的 docmentdataparam) */
    private static final class LoadRecordChartApi implements IRequestApi {
        /**
         * EasyHttp sends the fields of an IRequestApi as request parameters, so these field names
         * are the parameter names.
         */
        private final String defineid = "2114";
        private final long docmentrecordcode;

        LoadRecordChartApi(long docmentrecordcode) {
            this.docmentrecordcode = docmentrecordcode;
        }

        @Override
        public String getApi() {
            return "mmk/recordapi/BILoadDocmentRecord";
        }
    }

    @Override
    protected void initViews() {
        mAdapter = new BaseQuickAdapter<LoadRecordListDataByProjectCodeApi.Bean, BaseViewHolder>(R.layout.record_list_item) {
            @Override
            protected void convert(BaseViewHolder holder, LoadRecordListDataByProjectCodeApi.Bean item) {
                holder.setText(R.id.tv_record_name, item.getTbidocmentrecordProjectdesc());
                holder.setText(R.id.tv_record_time, item.getTbidocmentrecordBegindate() + " " + item.getTbidocmentrecordBegintime());
                // Used time is stored in seconds and converted to milliseconds here; any state
                // other than BIDRSTFN adds the uncompleted label.
                holder.setText(R.id.tv_record_used, MyUtils.ms2TimeStr(item.getTbidocmentrecordUsedtime() * 1000L)
                        + ("BIDRSTFN".equals(item.getTbidocmentrecordState()) ? "" : " " + getString(R.string.uncompleted)));
                int type = item.getTbidocmentrecordProjecttypeid();
                // Only project types 1001, 1101 and 1102 show the report link.
                holder.setGone(R.id.tv_record_report, type != 1001 && type != 1101 && type != 1102);
            }
        };
        mAdapter.addChildClickViewIds(R.id.tv_record_report);
        // A tap on the report link opens the report, while a tap elsewhere on the row replays the
        // record.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> openReport(mAdapter.getItem(position)));
        mAdapter.setOnItemClickListener((adapter, view, position) -> replay(mAdapter.getItem(position)));
        mAdapter.setEmptyView(MyUtils.getEmptyView(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // mProjectCode must be a decimal number, or Long.parseLong throws.
        EasyHttp.post(this).api(new LoadRecordListDataByProjectCodeApi(LoginUtils.readUserInfo().getDocmentidx(), Long.parseLong(mProjectCode), ""))
                .request(new HttpCallback<HttpData<List<LoadRecordListDataByProjectCodeApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadRecordListDataByProjectCodeApi.Bean>> result) {
                        mRecords.clear();
                        mRecords.addAll(result.getData());
                        // Old marks are cleared first so dates from an earlier load do not stay
                        // marked.
                        mCalendarMap.clear();
                        for (LoadRecordListDataByProjectCodeApi.Bean record : mRecords) {
                            Calendar day = getSchemeCalendar(record.getTbidocmentrecordBegindate());
                            // Keyed by the day's string form, so several records on one day give
                            // one mark.
                            mCalendarMap.put(day.toString(), day);
                        }
                        mCalendarView.setSchemeDate(mCalendarMap);
                        showRecords();
                    }
                });
    }

    /** 选中日子的记录，没有选中时全部 */
    private void showRecords() {
        List<LoadRecordListDataByProjectCodeApi.Bean> shown = new ArrayList<>();
        for (LoadRecordListDataByProjectCodeApi.Bean record : mRecords) {
            // A null or empty selection shows every record; otherwise the record's begin date
            // string must equal the selected date string exactly.
            if (mSelectDate == null || mSelectDate.isEmpty() || mSelectDate.equals(record.getTbidocmentrecordBegindate())) {
                shown.add(record);
            }
        }
        mAdapter.setList(shown);
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        super.onCalendarSelect(calendar, isClick);
        // onCalendarSelect can run before mAdapter is created; the null check skips the refresh in
        // that case.
        if (mAdapter != null) {
            showRecords();
        }
    }

    private void replay(LoadRecordListDataByProjectCodeApi.Bean record) {
        EasyHttp.post(this).api(new LoadRecordChartApi(record.getTbidocmentrecordCode())).request(new HttpCallback<HttpData<Map<String, List<Float>>>>(this) {
            @Override
            public void onSucceed(HttpData<Map<String, List<Float>>> result) {
                // A missing chart map becomes an empty one, so the get calls below return null
                // instead of throwing.
                Map<String, List<Float>> chart = result.getData() == null ? new HashMap<>() : result.getData();
                findViewById(R.id.layout_record_play).setVisibility(View.VISIBLE);
                // At least 1 second is used, so a record with 0 used time still gets a non-zero
                // chart length.
                int seconds = Math.max(1, record.getTbidocmentrecordUsedtime());
                LineChartsManager manager = new LineChartsManager(findViewById(R.id.line_chart), true, false, 150, 60, seconds, null);
                // Stops ticks still pending from a previously tapped record before mPlayChart is
                // replaced.
                removeCallbacks(mPlayTick);
                mPlayChart = new RecordPlayBaseChart(record.getTbidocmentrecordPlannedtime(), seconds, findViewById(R.id.tv_chart_title),
                        findViewById(R.id.tv_chart_unit), findViewById(R.id.tv_play_time_current), (AppCompatSeekBar) findViewById(R.id.seek_bar_play),
                        findViewById(R.id.tv_play_time_total), manager);
                mPlayChart.setTitle(record.getTbidocmentrecordProjectdesc());
                // Template and recorded curves are read from the keys templateline1 and line1.
                mPlayChart.initData(chart.get("templateline1"), chart.get("line1"), -1, -1);
                mPlayChart.startPlay();
                // The counter is reset only after the new chart is ready, then the first tick is
                // posted right away.
                mProgress = 0;
                post(mPlayTick);
            }
        });
    }

    private void openReport(LoadRecordListDataByProjectCodeApi.Bean record) {
        EasyHttp.post(this).api(new LoadReportApi(String.valueOf(record.getTbidocmentrecordCode())))
                .request(new HttpCallback<HttpData<LoadReportApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<LoadReportApi.Bean> result) {
                        LoadReportApi.Bean bean = result.getData();
                        // Time and duration come from the list row, not from the report response.
                        bean.time = record.getTbidocmentrecordBegindate() + " " + record.getTbidocmentrecordBegintime();
                        bean.duration = record.getTbidocmentrecordUsedtime();
                        YlpdjpgReportActivity.start(RecordListActivity.this, record.getTbidocmentrecordCode(), bean);
                    }
                });
    }

}
