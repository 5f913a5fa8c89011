/*
 * Plays back a finished monitoring session in landscape. Patient and fetal-movement text come from
 * intent extras, the audio file goes into a MediaPlayer, and the heart-rate trace is loaded
 * through DateTimeUtil.getDatas. The play button starts the player and posts mTick, which
 * refreshes the time and heart-rate readout every 500 ms while audio plays. Dragging the trace
 * seeks the player. onDestroy cancels the tick before it releases the player.
 */
package com.taltavel.app.vc;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dasiku.yibeinuo.R;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.util.Listener;

import java.io.File;

/**
 * 横屏回放整段监护：孕妇信息、胎动次数，曲线随声音走，拖动曲线跳到该处
 */
public class YxzPlayActivity extends BaseAct {
    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private com.taltavel.model.PlaydemoView mTrace;
    private ImageView mPlay;
    private TextView mTime;
    private Listener.TimeData[] mDatas;
    /**
     * The tick reposts itself only while isPlaying is true, so it stops after a pause or at the
     * end, and each start posts it again.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            show(mPlayer.getCurrentPosition());
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_yxz_play);
        findViewById(R.id.iv_play_back).setOnClickListener(v -> finish());
        String recordPath = getIntent().getStringExtra("recordPath");
        int seconds = getIntent().getIntExtra("checkDuration", 0);
        ((TextView) findViewById(R.id.tv_play_info)).setText(getIntent().getStringExtra("realName") + "  "
                + getIntent().getStringExtra("userAage") + "岁  " + getIntent().getStringExtra("birthDate") + "  "
                + DateTimeUtil.getFormatCurrentTime(getIntent().getStringExtra("beginDate"), "yyyy-MM-dd HH:mm"));
        ((TextView) findViewById(R.id.tv_play_fm)).setText("胎动：自动" + getIntent().getStringExtra("beatFm") + "次  手动"
                + getIntent().getStringExtra("manualFm") + "次  合并" + getIntent().getStringExtra("mergeFm") + "次");
        mTime = findViewById(R.id.tv_play_time);
        mPlay = findViewById(R.id.iv_play_toggle);
        mTrace = findViewById(R.id.play_trace);
        mTrace.beginDate = getIntent().getStringExtra("beginDate");
        // Starts from the recorded duration in milliseconds, and a longer audio file wins:
        // checkDuration 1200 with a 1,203,500 ms file gives 1,203,500.
        int length = seconds * 1000;
        // If setting or preparing the audio throws, length stays at checkDuration × 1000 and the
        // trace still loads.
        try {
            mPlayer.setDataSource(new File(recordPath, getIntent().getStringExtra("fAudioFile")).getAbsolutePath());
            mPlayer.prepare();
            length = Math.max(length, mPlayer.getDuration());
        } catch (Exception e) {
            // 没有声音时只看曲线
        }
        mDatas = DateTimeUtil.getDatas(length, recordPath, getIntent().getStringExtra("fFhrFile"));
        mTrace.setDatas(mDatas);
        mTrace.setMediaPlay(mPlayer);
        // Dragging reports a millisecond position; the player seeks there and the readout updates
        // at once, even while paused.
        mTrace.setNotifycrolledListener(millis -> {
            mPlayer.seekTo(millis);
            show(millis);
        });
        // At completion only the icon is reset; mTick ends itself because isPlaying is then false.
        mPlayer.setOnCompletionListener(mp -> mPlay.setImageResource(R.drawable.icon_play_start));
        mPlay.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlay.setImageResource(R.drawable.icon_play_start);
            } else {
                mPlayer.start();
                mPlay.setImageResource(R.drawable.icon_play_stop);
                // Posting, rather than calling show directly, runs the first tick on the next pass
                // of the main loop.
                mHandler.post(mTick);
            }
        });
        show(0);
    }

    private void show(int millis) {
        mTrace.setTime(millis);
        // Each data entry stands for 500 ms, so 61,250 ms maps to slot 122.
        int slot = millis / 500;
        // A slot past the end of the data, or a rate below 50, shows "--" instead of a number.
        String fhr = slot < mDatas.length && mDatas[slot].heartRate >= 50 ? String.valueOf(mDatas[slot].heartRate) : "--";
        mTime.setText(Listener.formatTime(millis / 1000) + "  胎心 " + fhr);
    }

    @Override
    protected void onDestroy() {
        // The tick is removed first so that it cannot touch the player after release.
        mHandler.removeCallbacks(mTick);
        mPlayer.release();
        super.onDestroy();
    }
}
