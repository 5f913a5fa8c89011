/*
 * Shows one fetal heart monitoring record: it plays back the local recording against a scrolling
 * trace, shows the doctor's reading, and lets the user submit the record for a reading, view the
 * report or share the result. onCreate builds the views, then initPlay loads the local audio and
 * heart-rate samples from intent extras, and initScoreInfo fetches the remote record by id. Each
 * successful fetch replaces mRemoteRecord and re-renders the comment, doctor panel, bottom button
 * and doctor voice player. A one-second timer posts ticks to the shared handler, and every 180
 * ticks it fetches again until a doctor remark arrives. The same handler also drives the 500 ms
 * playback refresh loop.
 */
package com.taltavel.fhr.checkAndPlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.elnovo.yixiaozu.ShareUtils;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.StringTools;
import com.taltavel.app.utils.span.SpanUtils;
import com.taltavel.app.vc.YxzPlayActivity;
import com.taltavel.app.vc.report.YxzReportActivity;
import com.taltavel.app.view.YExpandTextView;
import com.taltavel.app.widet.YxzContentDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.AppUtils;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.checkutils.SimpleUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.debuger.BuyServiceAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.PlaydemoView;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RecordFScore;
import com.taltavel.model.RemoteRecord;
import com.taltavel.net.AppConfig;
import com.taltavel.net.MineApiProvider;
import com.taltavel.util.DensityUtil;
import com.taltavel.util.Listener;
import com.taltavel.widget.ImageLoaderManager;
import com.taltavel.widget.TipDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

/**
 * description:
 * 回顾界面
 */
public class ScoreDetailAct extends BaseAct implements View.OnClickListener {

    private ImageView playBtn;
    private TextView rateTv;
    private TextView tocoTv;
    /**
     * Auto-score parameters from the last fetch; refreshBottomStateAndTitle reads its score as an
     * integer, and it stays null when the record has no autoScore.
     */
    private RecordFScore mRecordFScoreData;
    /**
     * Latest fetched record; null until the first successful response, and most render and click
     * paths read it without a null check.
     */
    private RemoteRecord mRemoteRecord;
    /**
     * Record id taken from the launching intent and used for every fetch, submission and report
     * screen.
     */
    private String id;
    private TextView countFmText;
    private TextView mergeText;
    private TextView manuaText;
    private TextView tvDoctorName;
    private TextView tvDoctorTitle;
    private ImageView doctorImg;
    private View doctorView;
    private View doctorViewInfo;
    private View levelView;
    private TextView tvDoctorLevel;
    private TextView tvDoctorCmy;
    private TextView tvDoctorRemark;
    private YExpandTextView mContent;
    /**
     * Message code for the one-second timer tick; playback callbacks share the same handler but
     * are posted as Runnables, so they never carry this code.
     */
    public final int SCOREREFRESH = 10000;
    //定时计数
    private int tiC = 0;
    /**
     * Remark text of the first score entry, or the waiting message while that remark is empty.
     */
    private String mCommentContent;
    /**
     * Formatted time of the reading; null until a fetch finds score entries, and set to "" while
     * the remark is empty, so it is non-null in both of those cases.
     */
    private String mCommentTime;

    /**
     * Rounds half away from zero for both signs because the int cast truncates toward zero; with
     * density 2.5, 3 dp gives (int)(7.5+0.5)=8 and -3 dp gives -8.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        if (dpValue < 0) {
            return -(int) (-dpValue * scale + 0.5f);
        } else {
            return (int) (dpValue * scale + 0.5f);
        }
    }

    /**
     * Shows the collapsible team description only for doctors whose showType is "3"; in every
     * other case it hides the whole block and returns.
     */
    private void initExpanseText() {
        String showType = "";
        if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.showType != null) {
            showType += mRemoteRecord.doctorVo.showType;
        }

        // Used when the doctor record has no teamAbout. Because this default is non-empty, the
        // length check below only hides the block when the server sends an empty string.
        String teamAbout = "远澜健康旗下专家远程判读服务中心，依托远澜健康APP旗下数十位资深胎心监护专家建设，采用最先进的端到端母婴孕育智能响应系统，历史判读条数/人数超100万人/次，5分钟内响应时效超过99.8%，高危妊娠风险预警率接近100%，一直秉持着认真负责、为孕妈着想的理念，致力于打造高品质、陪伴式、专业化远程健康咨询服务。";
        if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.teamAbout != null) {
            teamAbout = mRemoteRecord.doctorVo.teamAbout;
        }

        // showType begins as "" and is only appended to, so a missing doctor or a null showType
        // compares as "" and hides the block.
        if (!showType.equals("3") || teamAbout.length() <= 0) {
            findViewById(R.id.ll_layout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
        mContent = ((YExpandTextView) findViewById(R.id.ll_expandText));
        // Text width is the screen width minus 60 dp, so the widget can measure where the second
        // line breaks before it adds its expand suffix.
        int mContentW = AppUtils.getWidth(this) - AppUtils.dip2px(this, 60);
        mContent.initWidth(mContentW);
        mContent.setMaxLines(2);
        mContent.setHasAnimation(true);
        mContent.setCloseInNewLine(true);
        mContent.setOpenSuffixColor(Color.parseColor("#FB4175"));
        mContent.setCloseSuffixColor(Color.parseColor("#FB4175"));
        mContent.setOriginalText(teamAbout);
    }

    /**
     * 初始化医生view
     */
    private void initDoctorView() {
        // Only looks up the doctor panel views here; showData fills them after each fetch.
        doctorView = findViewById(R.id.ll_doctor_info);
        doctorViewInfo = findViewById(R.id.doctor_info_ll);

        doctorImg = findViewById(R.id.iv_doctor_avator);
        tvDoctorName = findViewById(R.id.tv_doctor_name);
        tvDoctorTitle = findViewById(R.id.tv_doctor_desc);

        levelView = findViewById(R.id.level_ll);
        tvDoctorLevel = findViewById(R.id.doctor_level);
        tvDoctorCmy = findViewById(R.id.doctor_cmpy);
        tvDoctorRemark = findViewById(R.id.doctor_remark);

        findViewById(R.id.rl_customer).setOnClickListener(view -> {
            lookCustomer();
        });
    }

    private void lookCustomer() {

       YxzRouterManager.getInstance().jumpCustomerQiyu("yizhu_click");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_score_detail);

        ImmersionBar.with(this).statusBarColor(R.color.play_bar).init();
        View titleV = findViewById(R.id.rlv_titleC);
        setUpNavigationBar(titleV);
        // The polling timer starts before the views exist. Its ticks only count up, and it makes
        // no fetch until 180 ticks have passed, so it never reaches views that are not yet bound.
        timeThread = new TimeThread();
        timeThread.start();
        // initUI must run before initData, because initPlay writes to timingTv, timeCountTV and
        // mPlaydemoView, which initUI binds.
        initUI();
        initData();
        AppConfig.hasSkip = false;
        ActivityStack.getActivityStack().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on first creation.
        Application.initUserInfo();
    }

    private void initUI() {
        ((TextView) this.findViewById(R.id.tv_basetitle_cetener)).setText("医生判读");

        mPlaydemoView = ((PlaydemoView) findViewById(R.id.playdemoView));
        playBtn = ((ImageView) findViewById(R.id.play));
        playBtn.setOnClickListener(this);
        // This id resolves from the shape library's R class, not the app's.
        timingTv = (TextView) findViewById(com.hjq.shape.R.id.time);
        timeCountTV = (TextView) findViewById(R.id.time_right);
        // The bottom action button goes through authAlertOperateClick, which checks the record
        // length and ask state before it submits or opens a report.
        findViewById(R.id.doView).setOnClickListener(view -> authAlertOperateClick());

        View iView = findViewById(R.id.icon_share_image);
        iView.setOnClickListener(view -> shareWebUrl());
        // A tap shares a link or a trace image, and a long press shares the recording as audio
        // instead.
        iView.setOnLongClickListener(view -> {
            shareMusic();
            return false;
        });

        rateTv = (TextView) findViewById(R.id.fhr);
        tocoTv = (TextView) findViewById(R.id.tv_toco_play);

        countFmText = findViewById(R.id.tv_toco_count);
        mergeText = findViewById(R.id.tv_fm_merge);

        manuaText = findViewById(R.id.tv_manua_total);

        findViewById(R.id.btn_image).setOnClickListener(view -> {
            jumpHorPlayView();
        });

        initDoctorView();
    }

    /**
     * Opens the full-screen player with the same local files and counts. The record is also placed
     * on the Application singleton for the next screen to read.
     */
    private void jumpHorPlayView() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        // Playback here is paused and the button icon reset, so the two screens don't play audio
        // at the same time.
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        String recordPath = fRecordPath;
        String fAudioFile = fAudioPath;
        String fFhrFile = fFhrPath;
        int checkDuration = checkTimeLong;
        // Placeholder age, gestational week and name are sent when no mother profile has loaded.
        String userAage = "未知", birthDate="未知", realName = "患者";
        if (LoginManager.getInstance().mMotherInfo != null) {
            userAage = LoginManager.getInstance().mMotherInfo.age;
            birthDate = LoginManager.getInstance().mMotherInfo.gravidaWeek;
            realName = LoginManager.getInstance().mMotherInfo.realName;
        }
        String beginDate = mRemoteRecord.beginDate;
        // fMcount and beatFm are both built from fmCount, so the player receives the same value
        // under both keys.
        String fMcount = String.valueOf(mRemoteRecord.fmCount);
        String mergeFm = String.valueOf(mRemoteRecord.mergeFm);
        String beatFm = String.valueOf(mRemoteRecord.fmCount);
        String manualFm = String.valueOf(mRemoteRecord.hFmCount);

        Intent intent = new Intent(this, YxzPlayActivity.class);
        intent.putExtra("recordPath", recordPath);
        intent.putExtra("fAudioFile", fAudioFile);
        intent.putExtra("fFhrFile", fFhrFile);
        intent.putExtra("checkDuration", checkDuration);
        intent.putExtra("userAage", userAage);
        intent.putExtra("birthDate", birthDate);
        intent.putExtra("realName", realName);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("fMcount", fMcount);
        intent.putExtra("mergeFm", mergeFm);
        intent.putExtra("beatFm", beatFm);
        intent.putExtra("manualFm", manualFm);
        startActivity(intent);
    }

    /**
     * initPlay reads its own extras and doesn't need the id; the id must be set before
     * initScoreInfo, because the fetch sends it.
     */
    private void initData() {
        initPlay();
        id = getIntent().getStringExtra("id");
        initScoreInfo(true);
    }

    /**
     * Holds the polling Timer. run only schedules the task and returns, and the Timer's own thread
     * then keeps firing once per second.
     */
    private class TimeThread extends Thread {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SCOREREFRESH);
            }
        };

        @Override
        public void run() {
            // No initial delay, then one tick every 1000 ms, each posted to the handler so the
            // counting runs on the thread that created the handler.
            timer.schedule(timerTask, 0, 1000);
        }

        /**
         * Cancels the task and the timer. The handler call below clears ticks that are already
         * queued.
         */
        public void stopSelf() {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Removing queued messages keeps ticks already posted from counting after the timer is
            // cancelled.
            handler.removeMessages(SCOREREFRESH);
        }
    }

    // 每秒计数一次，满180次重新拉取判读信息
    private final Handler handler = new Handler() {
        // Only SCOREREFRESH ticks are counted; Runnables such as playR posted to this handler
        // never reach handleMessage.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Log.e("Error", "handleMessage: 定时刷新");
            if (msg.what == SCOREREFRESH) {
                // tiC counts whole seconds since the last poll, so at 180 it has been about three
                // minutes.
                tiC++;
                if (tiC >= 180) {
                    tiC = 0;
                    // The timed refetch passes false, so no progress dialog covers the screen
                    // during background polling.
                    initScoreInfo(false);
                }
            }
        }
    };

    /**
     * Fetches the record and, on success, rebuilds every record-dependent part of the screen.
     * isShow only controls the progress dialog, and failures only show the network error.
     */
    private void initScoreInfo(boolean isShow) {
        // 判断是否显示加载进度弹框
        if (isShow) {
            showProgressHUD(ScoreDetailAct.this, "");
        }
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), id, true, new Observer<RecordDetailResponse>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                // The error path shows the network error and changes none of the record fields or
                // views.
                showNetworkError();
            }

            @Override
            public void onNext(RecordDetailResponse recordDetailResponse) {
                // The dialog is dismissed here as well as in onCompleted, so it closes once the
                // first result arrives.
                dismissProgressHUD();
                if (recordDetailResponse.isSuccess()) {
                    mRemoteRecord = recordDetailResponse.data;
                    if (mRemoteRecord != null) {
                        // Only the first score entry is read. With no entries, mCommentContent and
                        // mCommentTime keep their previous values.
                        if (mRemoteRecord.recordScore.size() > 0) {
                            if (mRemoteRecord.recordScore.get(0).remark.length() > 0) {

                                mCommentContent = mRemoteRecord.recordScore.get(0).remark;
                                if (String.valueOf(mRemoteRecord.recordScore.get(0).createTm) != null) {
                                    mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm), "yyyy-MM-dd HH:mm:ss");
                                }
                                // A non-empty remark means the reading is done, so polling stops
                                // for the rest of this screen's life.
                                stopTimer();
                            } else {
                                // An empty remark still leaves mCommentTime non-null (""), so
                                // initCommentView takes its has-comment branch and shows an empty
                                // time.
                                mCommentTime = "";
                                mCommentContent = "医生判读中，请耐心等待3~10分钟,如果没有判读结果，请尝试返回或者退出应用,重新进入";
                            }
                        }
                    }
                    // mRecordFScoreData stays at its previous value when this fetch carries no
                    // autoScore.
                    if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {
                        mRecordFScoreData = mRemoteRecord.autoScore.param;
                    }
                    // The comment views come first, then the bottom bar, then the content is
                    // revealed. The order matters because the bottom bar reads mRecordFScoreData,
                    // which was set just above.
                    initCommentView();
                    refreshBottomStateAndTitle();
                    findViewById(R.id.main_content_view).setVisibility(View.VISIBLE);
                    // Called on every successful fetch, so the doctor voice player is rebuilt on
                    // each poll.
                    doctorVoicePlay();
                }
            }
        });
    }

    /**
     * A true argument hides the doctor panel, and false shows it filled from doctorVo. The filled
     * path dereferences doctorVo, so initCommentView only passes false after checking that
     * doctorVo and doctorName are non-null.
     */
    private void showData(boolean show) {
        if (show) {
            doctorView.setVisibility(View.GONE);
        } else {
            doctorView.setVisibility(View.VISIBLE);
            // Without score entries or a comment time, only the inner info block is hidden and the
            // outer panel stays visible.
            if (mRemoteRecord.recordScore != null && mCommentTime != null) {
                doctorViewInfo.setVisibility(View.VISIBLE);
                String imgPath = "https://md.example/" + mRemoteRecord.doctorVo.doctorHeadPic;
                ImageLoaderManager.INSTANCE.loadImage(this, doctorImg, imgPath, 0, AppUtils.dip2px(this, 44));

                String showType = "";
                if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.showType != null) {
                    showType += mRemoteRecord.doctorVo.showType;
                }
                // For showType "3" only the name is shown in the origin layout. Every other type
                // shows the full title, department and hospital block.
                if (showType.equals("3")) {
                    findViewById(R.id.origin_info_tip).setVisibility(View.VISIBLE);
                    findViewById(R.id.doctor_info_tip).setVisibility(View.GONE);
                    TextView tv = (TextView) findViewById(R.id.tv_origin_name);
                    tv.setText(mRemoteRecord.doctorVo.doctorName);

                } else {
                    findViewById(R.id.origin_info_tip).setVisibility(View.GONE);
                    findViewById(R.id.doctor_info_tip).setVisibility(View.VISIBLE);
                    tvDoctorName.setText(mRemoteRecord.doctorVo.doctorName);


                    // The title joins level and department with a space; "A" and "B" give "A B", a
                    // null level gives " B", and a null department gives just "A".
                    String level = "";
                    if (mRemoteRecord.doctorVo.doctorLevel != null) {
                        level = mRemoteRecord.doctorVo.doctorLevel;
                    }
                    level += (mRemoteRecord.doctorVo.departName != null ? " " + mRemoteRecord.doctorVo.departName : "");
                    tvDoctorTitle.setText(level);

                    // levelView only ever becomes visible here, so a later fetch without
                    // hospitalLevel keeps the earlier visibility and text.
                    if (mRemoteRecord.doctorVo.hospitalLevel != null) {
                        levelView.setVisibility(View.VISIBLE);
                        tvDoctorLevel.setText(mRemoteRecord.doctorVo.hospitalLevel);
                    }

                    if (mRemoteRecord.doctorVo.hospitalName != null) {
                        tvDoctorCmy.setText(mRemoteRecord.doctorVo.hospitalName);
                    }
                }


                spanText();
            } else {
                doctorViewInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights known verdict phrases inside the doctor's remark in the theme color. Text that
     * doesn't match any phrase stays plain.
     */
    private void spanText() {
        ArrayList<String> mList = new ArrayList<>();
        mList.add("监护呈反应型");
        mList.add("监护呈弱反应型");
        mList.add("反应欠佳");
        mList.add("胎心加速过多");
        mList.add("胎动多余活跃");
        mList.add("胎心加速过高");
        mList.add("部分胎心低于整体胎心");
        mList.add("监护断线过多");
        mList.add("无宫缩情况");
        mList.add("点击宫缩复位");
        mList.add("可见较少次的不规律宫缩");
        mList.add("宫缩次数较多");

        // This reads mCommentContent, so initScoreInfo must set it before the render.
        SpannableString spannableString = SpanUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.text_theme_color), mCommentContent, mList);
        tvDoctorRemark.setText(spannableString);
    }

    /**
     * Chooses between the doctor panel and the plain result text, then fills the counts, the start
     * time and the total-time label.
     */
    private void initCommentView() {
        if (mRemoteRecord.recordScore != null && mCommentTime != null) {
            ((TextView) findViewById(R.id.tv_see_time)).setText("判读时间：" + mCommentTime);
            // The full doctor panel is used only when a named doctor is attached; otherwise the
            // remark shows as plain result text.
            if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.doctorName != null) {
                findViewById(R.id.result_ll).setVisibility(View.GONE);
                showData(false);
                initExpanseText();
            } else {
                showData(true);

                findViewById(R.id.result_ll).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.see_result)).setText(
                        mCommentContent);
            }
        } else {
            // This branch is used when no score entries have been seen yet, since mCommentTime is
            // then still null.
            showData(true);

            findViewById(R.id.result_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.see_result)).setText("医生判读中，请耐心等待3~10分钟,如果没有判读结果，请尝试返回或者退出应用,重新进入");
        }

        // Any exception in this block, such as a non-numeric beginDate, is swallowed, and all the
        // text set inside the block is skipped.
        try {
            String beginDate = DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss");
            // beginDate is parsed as milliseconds and timeLong as seconds; a beginDate of 1000000
            // with timeLong 1200 gives 1000000 + 1200000 = 2200000.
            long tmL = Long.parseLong(mRemoteRecord.beginDate) + mRemoteRecord.timeLong * 1000L;
            String endDate = DateTimeUtil.getFormatCurrentTime(String.valueOf(tmL), "HH:mm:ss");
            String fmCount = String.valueOf(mRemoteRecord.fmCount);
            String mergeFm = String.valueOf(mRemoteRecord.mergeFm);

            countFmText.setText(fmCount);
            mergeText.setText(mergeFm);

            String manualFm = String.valueOf(mRemoteRecord.hFmCount);
                    manuaText.setText("手动胎动次数:" + manualFm);

            ((TextView) findViewById(R.id.time_info_date)).setText("监护时间: "+ beginDate);
        } catch (Exception e) {

        }

        // The trace view is given the start time outside the try block, so it gets it even when
        // the formatting above fails.
        mPlaydemoView.beginDate = mRemoteRecord.beginDate;
        timeCountTV.setText("/" + toatTimeStr);

        findViewById(R.id.rlv_result).setOnClickListener(view -> jumpInfo());
        findViewById(R.id.btn_qtn).setOnClickListener(view -> jumpFetalInfo());
    }

    /**
     * Opens a fixed static help page in the in-app web view.
     */
    public void jumpFetalInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        String urlS = "https://md.example/common/app/demo/static/heart_fetal.html";
        intent.putExtra("webUrl", urlS);
        startActivity(intent);
    }

    /**
     * Opens a fixed static page about the heart-rate trace in the in-app web view.
     */
    public void jumpInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        String urlS = "https://md.example/common/app/demo/static/html/heartFhr.html";
        intent.putExtra("webUrl", urlS);
        startActivity(intent);
    }

    /**
     * Safe to call more than once. After the first call, stopSelf only cancels an already
     * cancelled timer and clears the queue again.
     */
    private void stopTimer() {
        if (timeThread != null) {
            timeThread.stopSelf();
        }
    }

    /**
     * Loads the local audio and the heart-rate samples, then picks the total length that sizes the
     * sample array and the time labels. The finally block runs even when the audio can't be
     * prepared, so the trace still loads from the monitoring duration.
     */
    private void initPlay() {
        MediaPlayer.OnSeekCompleteListener mpSeekListener;
        MediaPlayer.OnCompletionListener mpCompleListener;

        int checkDuration = 0;
        // tmLong is the monitoring duration in whole seconds, sent as text; when it is absent, the
        // duration stays 0.
        if (getIntent().getStringExtra("tmLong") != null) {
            checkDuration = Integer.parseInt(getIntent().getStringExtra("tmLong"));
        }
        fRecordPath = getIntent().getStringExtra("recordPath");
        fAudioPath = getIntent().getStringExtra("audioPath");
        fFhrPath = getIntent().getStringExtra("fhrPath");
        checkTimeLong = checkDuration;

        mpCompleListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playBtn.setBackgroundResource(R.drawable.icon_play_start);
                // Stops the 500 ms refresh loop once the audio ends, so the position isn't polled
                // again until play restarts it.
                handler.removeCallbacks(playR);
                try {
                    timingTv.setText(toatTimeStr);
                    // Jumps the readout to the last sample and the full duration; any exception
                    // here is ignored.
                    setRate(datas.length - 1, toatTimeStr);
                } catch (Exception e) {

                }
            }
        };
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                int msec = player.getCurrentPosition();
                setRate(msec);
            }
        };
        player.setOnSeekCompleteListener(mpSeekListener);
        try {
            // When the file doesn't exist, no data source is set, the prepare call throws, and the
            // catch skips setting length and showing the play bar.
            File file = new File(fRecordPath, fAudioPath);
            if (file.exists()) {
                player.setDataSource(file.toString());
            }
            player.prepare();
            length = player.getDuration();
            // The play bar is shown only after the audio prepares successfully.
            findViewById(R.id.rlv_hmBt).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // 音频不可用时忽略，下面仍按监护时长加载胎心数据
        } finally {
            // The audio length is used unless it is under half the monitoring time, in which case
            // the full monitoring time is used. With checkTimeLong 1201, 1201/2*1000 = 600000, so
            // a 300000 ms clip becomes 1201000.
            if (length < checkTimeLong / 2 * 1000) {
                length = checkTimeLong * 1000;
            }
            // The sample array is sized from the length chosen above, so a missing or short audio
            // file doesn't truncate the trace.
            datas = DateTimeUtil.getDatas(length, fRecordPath, fFhrPath);

            this.mPlaydemoView.setNotifycrolledListener(position -> {
                setRate(position);
            });
            this.mPlaydemoView.setDatas(this.datas);
            this.mPlaydemoView.setMediaPlay(this.player);
            // The label prefers the monitoring duration and falls back to the audio length in
            // seconds when no duration was passed.
            if (checkDuration <= 0) {
                toatTimeStr = Listener.formatTime(length / 1000);
            } else {
                toatTimeStr = Listener.formatTime(checkDuration);
            }
            if (toatTimeStr != null) {
                this.timeCountTV.setText("/ " + toatTimeStr);
                this.timingTv.setText("" + toatTimeStr);
            } else {
                this.timeCountTV.setText("00:00");
                this.timingTv.setText("00:00");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // The play button toggles playback. Starting requires the sample array, because
                // the refresh loop indexes into it.
                if (this.player.isPlaying()) {
                    pause();
                    playBtn.setBackgroundResource(R.drawable.icon_play_start);
                } else {
                    if (datas != null) {
                        play();
                        playBtn.setBackgroundResource(R.drawable.icon_play_stop);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the audio and the first readout refresh after 100 ms. playR then reschedules itself
     * every 500 ms.
     */
    private void play() {
        player.start();
        handler.postDelayed(playR, 100);
    }

    /**
     * Also removes pending playR posts, so the readout stops updating even if the player wasn't
     * playing.
     */
    private void pause() {
        if (this.player.isPlaying()) {
            this.player.pause();
        }
        handler.removeCallbacks(playR);
    }

    /**
     * Takes a position in milliseconds. It moves the trace, shows the elapsed time, and maps the
     * position to a sample index at two samples per second.
     */
    private void setRate(int position) {
        mPlaydemoView.setTime(position);
        String time = Listener.formatTime(position / 1000);
        this.timingTv.setText(time);
        // A position of 65300 ms shows formatTime(65) and reads sample 65300/500 = 130.
        setRate(position / 500, time);
    }

    private void setRate(int index, String time) {
        this.timingTv.setText(time);
        // An out-of-range index still updates the time text and leaves the heart-rate and
        // contraction readouts unchanged.
        if ((index >= datas.length) || (index < 0)) {
            return;
        }
        Listener.TimeData data = datas[index];
        int rate = data.heartRate;

        // Only heart rates from 50 to 210 inclusive are shown; any other value shows the no-data
        // string.
        if (rate >= 50 && rate <= 210) {
            this.rateTv.setText(String.valueOf(rate));
        } else {
            this.rateTv.setText(getString(R.string.data_none));
        }
        this.tocoTv.setText(String.valueOf(data.tocoWave));
    }

    /**
     * A playback refresh loop that reads the player position and reposts itself through the shared
     * handler. pause and onCompletion break the loop by removing it.
     */
    Runnable playR = new Runnable() {
        long timejg = 500;

        public void run() {
            int msec = player.getCurrentPosition();
            setRate(msec);
            // The 500 ms interval matches one sample per half second, so each run moves the
            // readout by about one sample.
            handler.postDelayed(playR, timejg);
        }
    };

    private String fRecordPath = null;
    private int checkTimeLong = 0;
    private String toatTimeStr = "00:00";
    /**
     * One sample per 500 ms of the chosen length; it stays null until initPlay's finally block
     * runs.
     */
    private Listener.TimeData[] datas;
    /**
     * Total playback length in milliseconds; it is also sent to the report screens.
     */
    private int length = 0;
    private PlaydemoView mPlaydemoView;
    private MediaPlayer player;
    private TextView timingTv;
    private TextView timeCountTV;
    private String fFhrPath = null;
    private String fAudioPath = null;
    private TimeThread timeThread;

    /**
     * pause comes first so the refresh loop is removed before the player is released; otherwise
     * playR could read the position of a released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放 media player
        if (player != null) {
            pause();
            player.stop();
            player.release();
        }
        if (doctorPlay != null) {
            doctorPlay.release();
        }
        // Stops polling so no fetch or re-render starts after the screen is gone.
        stopTimer();
    }

    /**
     * Number of successful submissions made on this screen. It is subtracted from usableCount when
     * the remaining count is shown, because this class never updates usableCount itself.
     */
    private int hasAskCount = 0;

    /**
     * Sets the bottom button text and tip from the ask state. Not asked means submit, asked and
     * unanswered means waiting, and answered means view the report; the button shows only when the
     * tip is non-empty, and it is always hidden for hasAsk 3.
     */
    private void refreshBottomStateAndTitle() {
        findViewById(R.id.llv_bottom_op).setVisibility(View.VISIBLE);
        String btnText = "";
        String bottomTip = "";
        //展示按钮
        if (!mRemoteRecord.hasAsk()) {
            if (LoginManager.getInstance().mMotherInfo != null) {
                // A usableCount of "-1" is shown as unlimited; any other value is parsed as an
                // integer count.
                if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                    btnText = "提交医生判读(" + "不限次)";
                } else {

                    int aCount = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
                    // With usableCount "3" and one submission here, the label reads 剩2次. At zero
                    // or below, the count is left out of the label.
                    aCount = aCount - hasAskCount;
                    if (aCount > 0) {
                        btnText = "提交医生判读(" + "剩" + aCount + "次)";
                    } else {
                        btnText = "提交医生判读";
                    }
                }
            } else {
                btnText = "提交医生判读";
            }

            int autoScore = 0;
            if (mRecordFScoreData != null) {
                autoScore = Integer.parseInt(mRecordFScoreData.score);
                // Auto scores under 8 bring up the suggestion dialog. Because this method runs
                // after every successful fetch, the dialog can reappear on each poll until the
                // record is asked.
                if (autoScore < 8) {
                    //监护评分低提示效果更好的提交提示
                    TipDialog dialog1 = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                    }, view -> {
                    }).setSureBtnText("我知道了").setContent("本次评分较低，为了胎儿健康，建议发起医生判读！");
                    dialog1.hideCancel().show(Gravity.BOTTOM);
                }
            }

            bottomTip = "-晴苗，宝贝的第一心跳守护者-";

        } else {
            int autoS = 0;
            if (mRemoteRecord.autoScore != null && mRemoteRecord.autoScore.param != null) {
                // This reads the score from mRecordFScoreData, which initScoreInfo set from the
                // same autoScore.param checked here.
                autoS = Integer.parseInt(mRecordFScoreData.score);
            }
            // An asked record with no auto score hides the button and leaves bottomTip empty.
            if (autoS == 0) {
                findViewById(R.id.doView).setVisibility(View.GONE);
            } else {
                if (mRemoteRecord.replyDate == null) {
                    btnText = "医生判读中";
                } else {
                    btnText = "查看医用监护报告";
                }

                bottomTip = "-晴苗，宝贝的第一心跳守护者-";
            }

        }
        // hasAsk 3 hides the button and skips the text updates, so the tip and title keep their
        // earlier values.
        if (mRemoteRecord.hasAsk == 3) {
            findViewById(R.id.doView).setVisibility(View.GONE);
        } else {

            findViewById(R.id.doView).setVisibility(bottomTip.length() > 0 ? View.VISIBLE : View.GONE);

            ((TextView) findViewById(R.id.bottom_tip)).setText(bottomTip);
            ((TextView) findViewById(R.id.tv_optitle)).setText(btnText);
        }
    }

    //逻辑判定
    private void authAlertOperateClick() {
        // timeLong is in seconds, so the check below against 20*60 means twenty minutes.
        float mRecordLength = (float) mRemoteRecord.timeLong;
        if (!mRemoteRecord.hasAsk()) {
            // Short records get a warning. The dialog's second callback, labelled 继续提交, still
            // proceeds to onOperateClick, while the button labelled 取消 does nothing.
            if (mRecordLength < 20 * 60) {
                TipDialog dialog = new TipDialog(this, v -> {
                }, v -> onOperateClick()).setSureBtnText("取消").setCancelBtnText("继续提交").setContent("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。");
                dialog.show(Gravity.BOTTOM);
                return;
            }

            onOperateClick();
        } else {
            // A non-null replyDate means the reading is done. The stored report index picks which
            // report screen opens.
            if (mRemoteRecord.replyDate != null) {
                int reportType = UserInfoManager.getReportIndex(this);
                Log.e("reportIndex", "onOperateClick: " + reportType);
                if (reportType == 1)
                    jumpHorReport();
                else
                    jumpReport();
            } else {
                //医生判读中，请耐心等待3~10分钟
                String content = "医生判读中，请耐心等待,报告生成后需由医生校对后方可查看，请耐心等待3~10分钟";
                // hasReport 4 switches the waiting text to the message saying the data can't be
                // read.
                if(mRemoteRecord.hasReport == 4){
                    content = "医生对您的监护数据无法进行判读和分析，为了胎儿健康,建议重新监护";
                }
                // Confirming the waiting dialog fetches again with the progress dialog shown.
                YxzContentDialog dialog = new YxzContentDialog(this, view -> initScoreInfo(true));
                dialog.setContent(content).show(Gravity.BOTTOM);
            }
        }
    }

    /**
     * Decides how a submission starts from usableCount: "-1" asks for confirmation, 0 or null
     * offers a purchase, and any other value submits at once. An asked record opens its report
     * instead.
     */
    private void onOperateClick() {
        if (!mRemoteRecord.hasAsk()) {
            if (LoginManager.getInstance().mMotherInfo == null) {
                showNetworkError();
                return;
            }
            //提交医生判读
            int aCount = 0;
            // A null usableCount counts as zero and leads to the purchase dialog. Non-numeric text
            // makes parseInt throw.
            if (LoginManager.getInstance().mMotherInfo.usableCount == null) {
                aCount = 0;
            } else {
                aCount = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
            }
            // "-1" parses to -1, so it is only caught by this text comparison, not by the zero
            // check below.
            if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                TipDialog dialog1 = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                    doAskApply();
                }, view -> {
                }).setSureBtnText("确定").setCancelBtnText("取消").setContent("是否发起医生判读？");
                dialog1.show(Gravity.BOTTOM);
            } else {

                if (aCount == 0) {
                    TipDialog dialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                        goBuy();
                    }, view -> {
                    }).setSureBtnText("去购买").setCancelBtnText("取消").setContent("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。");
                    dialog.show(Gravity.BOTTOM);
                } else {
                    // Any count other than 0 or -1, including negative ones such as -2, submits
                    // directly.
                    doAskApply();
                }
            }
        } else {
            //查看报告
            int reportType = UserInfoManager.getReportIndex(this);
            Log.e("reportIndex", "onOperateClick: " + reportType);
            if (reportType == 1)
                jumpHorReport();
            else
                jumpReport();
        }
    }

    /**
     * Opens the horizontal report layout; the intent extras are the same as jumpReport's. The
     * record itself is passed through the Application singleton rather than the intent.
     */
    private void jumpHorReport() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        Intent intent = new Intent(this, ReportAct.class);
        intent.putExtra("id", id);
        intent.putExtra("length", length);
        intent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        intent.putExtra("beginL", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("recordPath", fRecordPath);
        intent.putExtra("fhrPath", fFhrPath);
        intent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));
        startActivity(intent);
    }

    /**
     * Default report screen, used for any report index other than 1.
     */
    private void jumpReport() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        Intent intent = new Intent(this, YxzReportActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("length", length);
        intent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        intent.putExtra("beginL", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("recordPath", fRecordPath);
        intent.putExtra("fhrPath", fFhrPath);
        intent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));
        startActivity(intent);
    }

    private void goBuy() {
        Intent it = new Intent(this, BuyServiceAct.class);
        startActivity(it);
    }

    /**
     * Submits the record for a doctor's reading. On success, it marks the record as asked locally
     * and redraws the bottom bar without fetching again.
     */
    private void doAskApply() {
        showProgressHUD(this, "处理中");
        MineApiProvider.getInstance().doAskMore(Application.userToken(), id, "", "1", "1", new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(BaseResponse result) {
                if (result.isSuccess()) {
                    Toast.makeText(ScoreDetailAct.this, "发起成功，请耐心等待判读结果", Toast.LENGTH_SHORT).show();
                    // This sets the field locally, so the bottom bar switches to the asked state
                    // before the next poll confirms it.
                    mRemoteRecord.hasAsk = 1;
                    hasAskCount++;
                    refreshBottomStateAndTitle();
                } else {
                    Toast.makeText(ScoreDetailAct.this, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shares the recording as a music message. Relative paths are first turned into absolute
     * addresses under a fixed base, dropping one leading slash; for example "/a/b.mp3" becomes
     * base + "a/b.mp3".
     */
    private void shareMusic() {
        // Both paths are rewritten inside this branch and stored back on the record, so later
        // calls see the "http" prefix and don't add the base again.
        if (!mRemoteRecord.audioPath.startsWith("http")) {
            if (mRemoteRecord.audioPath.startsWith("/")) {
                mRemoteRecord.audioPath = "https://md.example/" + mRemoteRecord.audioPath.substring(1);
            } else {
                mRemoteRecord.audioPath = "https://md.example/" + mRemoteRecord.audioPath;
            }
            if (mRemoteRecord.fhrPath.startsWith("/")) {
                mRemoteRecord.fhrPath = "https://md.example/" + mRemoteRecord.fhrPath.substring(1);
            } else {
                mRemoteRecord.fhrPath = "https://md.example/" + mRemoteRecord.fhrPath;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_share_mini);
        // The title falls back to the locally stored gestational week when the record has no
        // gestAgeText.
        ShareUtils.sendMusicToWeiXinOs11(this, (mRemoteRecord.gestAgeText != null ? mRemoteRecord.gestAgeText : UserInfoManager.getBirthWeek(this)) + "", "晴苗，宝贝的第一心跳守护者。", mRemoteRecord.audioPath, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * A false result from ShareUtils.checkWeixinApp sends a web card linked by shareId; a true
     * result shares a screenshot of the trace instead.
     */
    private void shareWebUrl() {
        if (!ShareUtils.checkWeixinApp(this)) {

            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_share_mini);
            String realName = LoginManager.getInstance().mMotherInfo != null ? LoginManager.getInstance().mMotherInfo.realName : "";
            String titleS = mRemoteRecord.gestAgeText != null ? realName + mRemoteRecord.gestAgeText : realName + UserInfoManager.getBirthWeek(this);
            // The shared page is found by the record's shareId alone.
            String urlS = "https://share.example/index.html?shareId=" + mRemoteRecord.shareId;

            ShareUtils.sendWebUrlToWeiXin(this, titleS + "", "晴苗，宝贝的第一心跳守护者。", urlS, bitmap, SendMessageToWX.Req.WXSceneSession);
        } else {
            shareMonitorLine();
        }
    }

    /**
     * Captures the whole scrolling trace as one bitmap and sends it as an image. When the platform
     * or app check fails, it saves the bitmap to the gallery instead.
     */
    private void shareMonitorLine() {
        // The draw state is switched on only for the capture and switched back right after, so the
        // screen returns to its normal rendering.
        mPlaydemoView.switchDrawState(true);
        View containerView = mPlaydemoView;
        int dimenH = DensityUtil.dip2px(54);
        // The capture height is three units per whole minute plus six, times 54 dp; timeLong 1200
        // gives 1200/60*3+6 = 66 units, and integer division makes 1259 give the same.
        int maxLength = (int) (mRemoteRecord.timeLong / 60L * 3L + 6L);
        Bitmap bitmap = SimpleUtils.shotScrollView(containerView, maxLength * dimenH);
        mPlaydemoView.switchDrawState(false);
        // The image is sent directly only on Android N or later and when the app check passes.
        // Otherwise it is saved under a name built from the current time in milliseconds.
        if (ShareUtils.checkAndroidNotBelowN() && ShareUtils.checkToastWeixinApp(this, false)) {
            ShareUtils.sendImageToWeiXinOs11(this, bitmap, SendMessageToWX.Req.WXSceneSession);
        } else {
            if (SimpleUtils.saveImageToGallery(this, bitmap, System.currentTimeMillis() + ".jpg")) {
                Toast.makeText(this, "已保存至系统相册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Player for the doctor's reply audio; separate from the recording player and rebuilt on each
     * successful fetch.
     */
    private MediaPlayer doctorPlay;
    private ImageView doctorImage;
    /**
     * Resets the doctor play icon when the reply audio ends.
     */
    private MediaPlayer.OnCompletionListener doctorCompleListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            doctorImage.setBackgroundResource(R.drawable.icon_play);
        }
    };


    private MediaPlayer.OnPreparedListener doctorPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

        }
    };


    private MediaPlayer.OnSeekCompleteListener doctorSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

        }
    };

    /**
     * Shows the doctor voice row only when the record has a non-empty reply path; the player is
     * built before its button is wired up.
     */
    private void doctorVoicePlay() {
        if (mRemoteRecord == null || mRemoteRecord.docrotReplyVideo == null || StringTools.isEmptyString(mRemoteRecord.docrotReplyVideo)) {
            findViewById(R.id.doctor_video).setVisibility(View.GONE);
        } else {
            initDoctorPlay();

            findViewById(R.id.doctor_video).setVisibility(View.VISIBLE);
            doctorImage = (ImageView) findViewById(R.id.doctor_play_btn);
            doctorImage.setOnClickListener(view -> updateDoctorVoicePlay());
        }
    }

    /**
     * Builds a new player for the reply audio under the fixed base address and prepares it
     * asynchronously, so it may not be ready when the button is first tapped.
     */
    private void initDoctorPlay() {
        // Each fetch calls this, so the previous player is released before it is replaced.
        if (doctorPlay != null) {
            doctorPlay.release();
        }
        doctorPlay = new MediaPlayer();
        doctorPlay.setOnCompletionListener(doctorCompleListener);
        doctorPlay.setOnSeekCompleteListener(doctorSeekListener);
        String docPath = "https://md.example/";
        //回复语音
        docPath += (mRemoteRecord.docrotReplyVideo);
        String videoUrl = docPath;
        // Only IOException is caught, and it is only logged; the row stays visible either way.
        try {
            // 设置播放源
            doctorPlay.setDataSource(this, Uri.parse(videoUrl));
            // 准备播放
            doctorPlay.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the reply audio. Before starting, it stops the recording playback through the same
     * path as a tap on the play button.
     */
    private void updateDoctorVoicePlay() {
        if (doctorPlay.isPlaying()) {
            doctorPlay.pause();
            doctorImage.setBackgroundResource(R.drawable.icon_play);

        } else {
            // Going through onClick also resets the recording's play icon and stops its refresh
            // loop.
            if (player.isPlaying()) {
                onClick(playBtn);
            }
            doctorPlay.start();
            doctorImage.setBackgroundResource(R.drawable.icon_pause);
        }
    }
}
