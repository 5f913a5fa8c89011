/*
 * Lists every CheckRecord from RecordDBManager.loadAll in the order returned, showing each
 * record's start time and duration. A tap opens PlayActivity, passing the record's file fields,
 * id, device and timing as extras, together with the shared record folder and the saved pregnancy
 * week as title.
 */
package com.taltavel.fhr.checkAndPlay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;
import com.taltavel.checkutils.FileUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.greendao.CheckRecord;
import com.taltavel.greendao.RecordDBManager;
import com.taltavel.util.Listener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本机保存的监护记录(含未上传的)，点开回放，在回放页可提交
 */
public class LocalRecordListAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_record);
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("本地记录");
        // One formatter is shared by every row, and it is used only while binding rows.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        BaseQuickAdapter<CheckRecord, BaseViewHolder> adapter = new BaseQuickAdapter<CheckRecord, BaseViewHolder>(R.layout.item_local_record) {
            @Override
            protected void convert(BaseViewHolder holder, CheckRecord record) {
                // createTime is parsed as epoch milliseconds from text, so a non-numeric value
                // throws during binding.
                holder.setText(R.id.tv_local_time, format.format(new Date(Long.parseLong(record.createTime))));
                // checkDuration is parsed as an int, so it must be numeric text.
                holder.setText(R.id.tv_local_duration, Listener.formatTime(Integer.parseInt(record.checkDuration)));
            }
        };
        // Shown while the list is empty, including before setList runs.
        adapter.setEmptyView(R.layout.layout_empty);
        adapter.setOnItemClickListener((a, view, position) -> {
            CheckRecord record = adapter.getItem(position);
            Intent intent = new Intent(this, PlayActivity.class);
            // Every record is opened against the same Record_Path folder.
            intent.putExtra("recordPath", FileUtils.Record_Path);
            intent.putExtra("audioPath", record.audioPath);
            intent.putExtra("fhrPath", record.fhrPath);
            intent.putExtra("recordId", record.id);
            intent.putExtra("deviceModel", record.deviceName);
            // Duration and createTime are passed as the stored strings, unparsed.
            intent.putExtra("checkDuration", record.checkDuration);
            intent.putExtra("createTime", record.createTime);
            // The title uses the currently saved week, not the week at the time of recording.
            intent.putExtra("titleStr", UserInfoManager.getBirthWeek(this));
            startActivity(intent);
        });
        ((RecyclerView) findViewById(R.id.rv_local_record)).setAdapter(adapter);
        // Loaded once in onCreate, so records saved later appear only after the page is reopened.
        adapter.setList(RecordDBManager.loadAll());
    }
}
