/*
 * Shows one recorded fetal heart monitoring session together with the doctor's reading of it, and
 * lets the user play the recording, submit a reading request or open a report. onCreate starts a
 * one-second timer. initUI binds the views, and initData then loads the local audio and curve
 * files named in the intent before fetching the record from the server. The fetched mRemoteRecord
 * is read by most later methods, so the click handlers assume that fetch has succeeded. While the
 * recording plays, playR pushes the position to the curve and the readouts every 500 ms. The timer
 * refetches every 180 ticks until a remark arrives, and a second MediaPlayer streams the doctor's
 * voice reply.
 */
package com.taltavel.app.vc.analysis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.utils.LogUtils;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.elnovo.yixiaozu.ShareUtils;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.adapter.DskAdapter;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.StringTools;
import com.taltavel.app.utils.span.SpanUtils;
import com.taltavel.app.vc.YxzPlayActivity;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.app.vc.report.YxzReportActivity;
import com.taltavel.app.view.YExpandTextView;
import com.taltavel.app.view.voiceWaveView.DskVoiceWaveView;
import com.taltavel.app.widet.YxzAlertDialog;
import com.taltavel.app.widet.YxzContentDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.AppUtils;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.checkutils.SimpleUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.checkAndPlay.ReportAct;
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
import java.util.stream.Collectors;

import rx.Observer;

/**
 * Activity that holds two MediaPlayers: player for the local recording and doctorPlay for the
 * streamed doctor reply. Both are driven through the shared handler, which also receives the
 * timer's refresh messages.
 */
public class DskAnalysisActivity extends BaseAct implements View.OnClickListener {

    private TextView timingTv, rateTv, tocoTv, timeCountTV;
    private ImageView playBtn;

    private String id;
    private PlaydemoView mPlaydemoView;
    private RemoteRecord mRemoteRecord;
    private RecordFScore mRecordFScoreData;
    private View levelView;
    /**
     * Message code that the TimerTask sends once per second; the handler counts these to decide
     * when to refetch.
     */
    public final int SCOREREFRESH = 10000;
    private DskVoiceWaveView mVoiceWaveView;

    //波形图数据
    private Listener.TimeData[] datas;
    private TextView countFmText, manuaText, mergeText, fetalText, tocoText;
    private String mCommentContent;
    private YExpandTextView mContent;
    /**
     * Count of timer ticks since the last automatic refetch; the handler resets it to 0 when it
     * reaches 180.
     */
    private int tiC = 0;
    private String mCommentTime;
    /**
     * Formatted total duration of the recording; initPlay sets it, and the completion listener and
     * initCommentView reuse it.
     */
    private String toatTimeStr = "00:00";
    private TextView measureText, doctorTipText, healthText, remarkTitle;
    private TextView tvDoctorName, tvDoctorTitle, tvDoctorLevel, tvDoctorCmy, tvDoctorRemark;
    private ImageView doctorImg, doctorImage;
    private RecyclerView recyclerView;
    private MediaPlayer doctorPlay,  player;
    private TimeThread timeThread;
    private String fRecordPath = null;
    /**
     * Monitoring duration in seconds from the intent's "tmLong" extra, kept so it can be forwarded
     * to the horizontal play screen.
     */
    private int checkTimeLong = 0;
    private String fFhrPath = null, fAudioPath = null;
    /**
     * Playback length in milliseconds. It is the player's duration, replaced by checkTimeLong *
     * 1000 when the audio is shorter than half the expected length, and it is forwarded to the
     * report screens.
     */
    private int length = 0;
    /**
     * Number of reading requests submitted on this screen, subtracted from usableCount so the
     * remaining-count text stays current without a refetch.
     */
    private int hasAskCount=0;

    /**
     * When the recording ends, restores the play icon, stops the playR polling and shows the total
     * time with the last curve sample. Any exception raised while doing so is swallowed.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
            handler.removeCallbacks(playR);

            try {
                timingTv.setText(toatTimeStr);
                setRate(datas.length - 1, toatTimeStr);
            } catch (Exception e) {

            }
        }
    };
    /**
     * After a seek, refreshes the curve and readouts for the player's new position.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            int pos = player.getCurrentPosition();
            setRate(pos);
        }
    };

    /**
     * Polling loop that reposts itself every 500 ms while playing. play() schedules the first run
     * after 100 ms, and pause() and the completion listener remove it. The 500 ms period matches
     * setRate's pos / 500 indexing, so each tick advances one sample.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            int pos = player.getCurrentPosition();
            setRate(pos);

            handler.postDelayed(playR, 500);
        }
    };


    /**
     * Rounds half away from zero. At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px, and
     * -10 dp gives -27.5 - 0.5 = -28.0, so -28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
    }

    /**
     * Shows the expandable team description only when the doctor's showType stringifies to "3". A
     * fixed fallback text is used when teamAbout is absent. The text width is the screen width
     * minus 198 dp: at 1080 px and density 3 that is 1080 - 594 = 486 px. The text stays collapsed
     * to two lines until expanded.
     */
    private void initExpanseText() {
        String teamId = "";
        if (mRemoteRecord.doctorVo != null) {
            if (mRemoteRecord.doctorVo.showType != null) {
                teamId = teamId + mRemoteRecord.doctorVo.showType;
            }
        }
        String teamAbout = "";
        if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.teamAbout != null) {
            teamAbout = mRemoteRecord.doctorVo.teamAbout;
        } else {
            teamAbout = "安禾科技旗下专家远程判读服务中心，依托安禾健康APP旗下数十位资深胎心监护专家建设，采用最先进的端到端母婴孕育智能响应系统，历史判读条数/人数超100万人/次，5分钟内响应时效超过99.8%，高危妊娠风险预警率接近100%，一直秉持着认真负责、为孕妈着想的理念，致力于打造高品质、陪伴式、专业化远程健康咨询服务。";
        }
        if (teamId.equals("3") && teamAbout.length() > 0) {
            findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
            mContent = (YExpandTextView) findViewById(R.id.ll_expandText);
            int width = AppUtils.getWidth(this);
            int i = AppUtils.dip2px(this, 198);
            width = width - i;
            mContent.initWidth(width);
            mContent.setMaxLines(2);
            mContent.setHasAnimation(true);
            mContent.setCloseInNewLine(false);
            mContent.setOpenSuffixColor(Color.parseColor("#FB4175"));
            mContent.setCloseSuffixColor(Color.parseColor("#FB4175"));
            mContent.setOriginalText(teamAbout);
        } else {
            findViewById(R.id.ll_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the doctor header views and the two navigation rows, then calls initView and
     * initWaveView. initView must run here because it binds fetalText, tocoText and remarkTitle,
     * which the fetch callback writes to later.
     */
    private void initDoctorView() {
        doctorImg = (ImageView) findViewById(R.id.iv_doctor_avator);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_desc);
        tvDoctorLevel = (TextView) findViewById(R.id.doctor_level);
        levelView = findViewById(R.id.level_ll);
        tvDoctorCmy = (TextView) findViewById(R.id.doctor_cmpy);
        tvDoctorRemark = (TextView) findViewById(R.id.doctor_remark);
        findViewById(R.id.rl_customer).setOnClickListener(v -> lookCustomer());
        findViewById(R.id.rl_fetal_view).setOnClickListener(v -> lookHistory());
        initView();
        initWaveView();
    }

    private void lookHistory() {
        Intent mainRe = new Intent(this, MainRecordActivity.class);
        startActivity(mainRe);
    }

    /**
     * When a remark exists and the record has a heart-rate type object, shows that type's
     * description in a dialog. Otherwise it opens the general fetal heart web page.
     */
    private void jumpHeartTip() {
        if (isHasRemark()) {
            if (mRemoteRecord.fhrTypeObj != null) {
                showAlert(mRemoteRecord.fhrTypeObj.typeDesc);
                return;
            }
        }
        jumpFetalInfo();
    }

    /**
     * Same choice as jumpHeartTip, but for the contraction type object ucTypeObj.
     */
    private void jumpTocoTip() {
        if (isHasRemark()) {
            if (mRemoteRecord.ucTypeObj != null) {
                showAlert(mRemoteRecord.ucTypeObj.typeDesc);
                return;
            }
        }
        jumpFetalInfo();
    }

    /**
     * Informational dialog anchored at the bottom: both button callbacks do nothing and the cancel
     * button is hidden.
     */
    private void showAlert(String info) {
        YxzAlertDialog dialog = new YxzAlertDialog(this, view -> {
        }, view -> {
        }).setTitle("温馨提示").setContent(info).setSureBtnText("知道了").hideCancel();
        dialog.show(Gravity.BOTTOM);
    }

    private void jumpDocotor() {
        YxzRouterManager.getInstance().jumpDoctorList();
    }

    /**
     * Only changes the bottom bar's opacity: 0.5 while a reading is pending and 1 once replied.
     * Click handling is unaffected.
     */
    private void refreshBar(float alph) {
        LinearLayout doV = findViewById(R.id.llv_do);
        doV.setAlpha(alph);
    }

    /**
     * Resets both type labels to "--" in grey first, so a refetch without a remark does not leave
     * stale values from an earlier state.
     */
    private void refreshView() {
        hideMonitorAndToco();
        if (isHasRemark()) {
            showMonitorAndToco();
        }
    }

    /**
     * True when the record is loaded and its first score entry carries a non-empty remark. The
     * remark text is what decides whether the doctor has replied.
     */
    private boolean isHasRemark() {
        return mRemoteRecord != null
                && mRemoteRecord.recordScore.size() > 0
                && mRemoteRecord.recordScore.get(0).remark.length() > 0
                && String.valueOf(mRemoteRecord.recordScore.get(0).createTm) != null;
    }

    private void hideMonitorAndToco() {
        fetalText.setText("--");
        fetalText.setTextColor(Color.parseColor("#333333"));
        tocoText.setText("--");
        tocoText.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * The type colors come from the server and go through Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot parse. Each label is filled only if its type
     * object is present.
     */
    private void showMonitorAndToco() {
        if (mRemoteRecord.fhrTypeObj != null) {
            fetalText.setText("" + mRemoteRecord.fhrTypeObj.typeName);
            fetalText.setTextColor(Color.parseColor(mRemoteRecord.fhrTypeObj.typeColor));
        }
        if (mRemoteRecord.ucTypeObj != null) {
            tocoText.setText("" + mRemoteRecord.ucTypeObj.typeName);
            tocoText.setTextColor(Color.parseColor(mRemoteRecord.ucTypeObj.typeColor));
        }
    }

    /**
     * The section is shown or hidden based on the unfiltered list size. Entries with an empty
     * context are then removed, and the filtered list replaces proposalList on the shared record
     * before it is handed to the adapter.
     */
    private void initRecyclerView() {
        if (mRemoteRecord.proposalList.size() > 0) {
            findViewById(R.id.ll_doctor_view).setVisibility(View.VISIBLE);
            mRemoteRecord.proposalList = mRemoteRecord.proposalList.stream().filter(it -> it.context.length() > 0).collect(Collectors.toCollection(ArrayList::new));
            DskAdapter dskAdapter = new DskAdapter(R.layout.dsk_analysis_item, mRemoteRecord.proposalList);
            dskAdapter.setOnItemClickListener((adapter, view, position) -> {
            });
            recyclerView.setAdapter(dskAdapter);
        } else {
            findViewById(R.id.ll_doctor_view).setVisibility(View.GONE);
        }
    }

    /**
     * Configures the decorative bar wave for the doctor reply: a fixed pattern of eleven body bars
     * between header and footer bars of height 2. start and stop are driven by the reply player.
     */
    private void initWaveView() {
        mVoiceWaveView = (DskVoiceWaveView) findViewById(R.id.voice_wave_view);
        mVoiceWaveView.setShowGravity(Gravity.CENTER);
        mVoiceWaveView.setLineWidth(10);
        mVoiceWaveView.setLineSpace(5);
        mVoiceWaveView.setDuration(500);
        int color = Color.parseColor("#F14054");
        mVoiceWaveView.setLineColor(color);
        //header
        mVoiceWaveView.addHeader(2);
        //body
        mVoiceWaveView.addBody(27);
        mVoiceWaveView.addBody(17);
        mVoiceWaveView.addBody(38);
        mVoiceWaveView.addBody(60);
        mVoiceWaveView.addBody(38);
        mVoiceWaveView.addBody(24);
        mVoiceWaveView.addBody(8);
        mVoiceWaveView.addBody(60);
        mVoiceWaveView.addBody(38);
        mVoiceWaveView.addBody(14);
        mVoiceWaveView.addBody(8);
        //footer
        mVoiceWaveView.addFooter(2);
    }

    private void lookCustomer() {
        YxzRouterManager.getInstance().jumpCustomerQiyu("yizhu_click");
    }

    /**
     * The window feature is requested before super.onCreate and setContentView, because Android
     * rejects feature requests once content has been added. initUI must precede initData, since
     * initPlay writes into views that initUI binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsk_analysis);
        ImmersionBar.with(this).statusBarColor(com.just.agentweb.R.color.white).init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));

        // The timer starts ticking before any data loads; ticks only accumulate in tiC until the
        // 180th triggers a silent refetch.
        timeThread = new TimeThread();
        timeThread.start();
        initUI();
        initData();
        AppConfig.hasSkip = false;

        // Registers this screen on the shared ActivityStack.
        ActivityStack.getActivityStack().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.initUserInfo();
    }

    /**
     * Binds the playback controls and the bottom action bar. doView routes to
     * authAlertOperateClick, and the share icon shares on tap and shares audio on long press.
     */
    private void initUI() {
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("医生判读");
        timingTv = findViewById(com.hjq.shape.R.id.time);
        timeCountTV = findViewById(R.id.time_right);
        mPlaydemoView = findViewById(R.id.playdemoView);
        playBtn = findViewById(R.id.play);
        playBtn.setOnClickListener(this);

        rateTv = findViewById(R.id.fhr);
        tocoTv = findViewById(R.id.tv_toco_play);
        findViewById(R.id.doView).setOnClickListener(v -> authAlertOperateClick());

        findViewById(R.id.icon_share_image).setOnClickListener(v -> shareWebUrl());

        // Returning false leaves the long press unconsumed, so Android can still deliver the tap's
        // click when the finger lifts.
        findViewById(R.id.icon_share_image).setOnLongClickListener(v -> {
            shareMusic();
            return false;
        });
        countFmText = findViewById(R.id.tv_toco_count);
        mergeText = findViewById(R.id.tv_fm_merge);
        manuaText = findViewById(R.id.tv_manua_total);
        findViewById(R.id.btn_image).setOnClickListener(v -> jumpHorPlayView());
        // Runs last because it binds the remaining doctor views and calls initView and
        // initWaveView.
        initDoctorView();
    }

    /**
     * Hides the doctor header and tip until showData decides, and gives both type labels their
     * "--" placeholder. The fetal label starts red, but refreshView later resets it to grey.
     */
    private void initView() {
        findViewById(R.id.rl_top_view).setVisibility(View.GONE);
        findViewById(R.id.doctor_tip_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_doctor_qtn).setOnClickListener(v -> jumpDocotor());

        findViewById(R.id.rl_fealth_toco);
        findViewById(R.id.ll_fetal_view).setOnClickListener(v -> jumpHeartTip());
        fetalText = findViewById(R.id.tv_fetal_type);
        fetalText.setText("--");
        int textColor = Color.parseColor("#F14054");
        fetalText.setTextColor(textColor);
        findViewById(R.id.ll_toco_view).setOnClickListener(v -> jumpTocoTip());
        tocoText = findViewById(R.id.tv_toco_type);
        tocoText.setText("--");
        textColor = Color.parseColor("#333333");
        tocoText.setTextColor(textColor);

        findViewById(R.id.doctor_video);
        findViewById(R.id.ll_doctor_view).setVisibility(View.GONE);
        findViewById(R.id.ll_meausre);
        measureText = findViewById(R.id.tv_meausre);

        findViewById(R.id.ll_doctor);
        doctorTipText = findViewById(R.id.tv_doctor);

        findViewById(R.id.ll_doctor_health);
        remarkTitle = findViewById(R.id.remark_title);
        healthText = findViewById(R.id.tv_health);
        findViewById(R.id.llv_do_doctor).setOnClickListener(v -> jumpDocotor());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Hands the record to the next screen through the Application singleton rather than the
     * intent, and pauses local playback so audio does not keep running underneath. Without mother
     * info, the age and week fall back to "未知" and the name to "患者".
     */
    private void jumpHorPlayView() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        String recordPath = fRecordPath;
        String fAudioFile = fAudioPath;
        String fFhrFile = fFhrPath;
        int checkDuration = checkTimeLong;
        String userAage = "未知";
        String realName = "患者";
        String birthDate = "未知";
        if (LoginManager.getInstance().mMotherInfo != null) {
            userAage = LoginManager.getInstance().mMotherInfo.age;
            birthDate = LoginManager.getInstance().mMotherInfo.gravidaWeek;
            realName = LoginManager.getInstance().mMotherInfo.realName;
        }

        String beginDate = mRemoteRecord.beginDate;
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
     * initPlay runs first and reads only intent extras and local files, synchronously. The record
     * id is then read and the server fetch starts with a progress HUD.
     */
    private void initData() {
        initPlay();
        id = getIntent().getStringExtra("id");
       initScoreInfo(true);
    }

    /**
     * show=true shows a progress HUD; the timer's refetch passes false to stay silent. The content
     * view becomes visible only after a successful response. When the first score has a remark,
     * the comment text and formatted time are stored and the timer is stopped, which ends polling.
     * Otherwise a waiting message is stored and mCommentTime becomes "".
     */
    private void initScoreInfo(boolean show) {
        if (show) {
            showProgressHUD(this,"");
        }
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), id, true, new Observer<RecordDetailResponse>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(RecordDetailResponse recordDetailResponse) {
                dismissProgressHUD();
                if (recordDetailResponse.isSuccess()) {
                    mRemoteRecord = recordDetailResponse.data;
                    if (mRemoteRecord != null && mRemoteRecord.recordScore.size() > 0) {
                        if (mRemoteRecord.recordScore.get(0).remark.length() > 0) {
                            mCommentContent = mRemoteRecord.recordScore.get(0).remark;
                            if (String.valueOf(mRemoteRecord.recordScore.get(0).createTm) != null) {
                                mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm),
                                            "yyyy-MM-dd HH:mm:ss");
                            }
                            remarkTitle.setText("医生曲线解读");
                            stopTimer();
                        } else {
                            remarkTitle.setText("医生判读中...");
                            mCommentTime = "";
                            mCommentContent = "医生判读中,请耐心等待3~10分钟,如果没有判读结果,请尝试返回或者退出应用,重新进入";
                        }
                    }
                    // mRecordFScoreData is set only when autoScore is present;
                    // refreshBottomStateAndTitle parses its score string.
                    if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {
                        mRecordFScoreData = mRemoteRecord.autoScore.param;
                    }
                    // initCommentView fills the counts and type labels and
                    // refreshBottomStateAndTitle sets the bar state. The reply player is then set
                    // up from the same response.
                    initCommentView();
                    refreshBottomStateAndTitle();
                    findViewById(R.id.main_content_view).setVisibility(View.VISIBLE);
                    doctorVoicePlay();
                }
            }
        });
    }

    private void showView(int show) {
        findViewById(R.id.rl_top_view).setVisibility(show);
        findViewById(R.id.doctor_tip_layout).setVisibility(show);
    }

    /**
     * true hides the doctor header and tip; false shows them and fills the avatar, name and,
     * unless showType is "3", title and hospital lines. The title joins level and department with
     * a space. Level "A" with department "B" gives "A B", and a department alone gives " B".
     */
    private void showData(boolean isShow) {
        if (isShow) {
            showView(View.GONE);
        } else {
            showView(View.VISIBLE);
            if (mRemoteRecord.recordScore != null && mCommentTime != null) {
                // The avatar URL is the media host prefix followed by doctorHeadPic; doctorVo is
                // dereferenced here before its null check below.
                String imag = "https://media.example/" + mRemoteRecord.doctorVo.doctorHeadPic;
                ImageLoaderManager.INSTANCE.loadImage(this, doctorImg, imag, 0, AppUtils.dip2px(this, 55));
                String showId = "";
                if (mRemoteRecord.doctorVo != null) {
                    if (mRemoteRecord.doctorVo.showType != null) {
                        showId = showId + mRemoteRecord.doctorVo.showType;
                    }
                }
                if (showId.equals("3")) {
                    findViewById(R.id.doctor_info_tip).setVisibility(View.GONE);
                    tvDoctorName.setText(mRemoteRecord.doctorVo.doctorName);
                } else {
                    findViewById(R.id.doctor_info_tip).setVisibility(View.VISIBLE);

                    tvDoctorName.setText(mRemoteRecord.doctorVo.doctorName);

                    String titleDesc = "";
                    if (mRemoteRecord.doctorVo.doctorLevel != null) {
                        titleDesc = titleDesc + mRemoteRecord.doctorVo.doctorLevel;
                    }
                    if (mRemoteRecord.doctorVo.departName != null) {
                        titleDesc = titleDesc + " " + mRemoteRecord.doctorVo.departName;
                    }
                    tvDoctorTitle.setText(titleDesc);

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
                showView(View.GONE);
            }
        }
    }

    /**
     * Passes the theme color, the stored comment text and an empty search list to
     * SpanUtils.matcherSearchTitle, and shows the result as the doctor remark.
     */
    private void spanText() {
        ArrayList<String> mSearchTitle = new ArrayList<>();
        SpannableString spanString = SpanUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.text_theme_color),
                        mCommentContent, mSearchTitle);
        tvDoctorRemark.setText(spanString);
    }

    /**
     * Requires mRemoteRecord to be loaded, because it is called only from a successful fetch. When
     * no doctor name is available, the remark is shown in doctor_remark without the header.
     */
    private void initCommentView() {

        if (mRemoteRecord.recordScore != null && mCommentTime != null) {
            findViewById(R.id.tv_see_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_see_time)).setText("" + mCommentTime);
            if (mRemoteRecord.doctorVo != null && mRemoteRecord.doctorVo.doctorName != null) {
                showData(false);
                initExpanseText();
            } else {
                showData(true);
                ((TextView)findViewById(R.id.doctor_remark)).setText(mCommentContent);
            }

        } else {
            showData(true);
            ((TextView)findViewById(R.id.doctor_remark)).setText("医生判读中，请耐心等待3~10分钟,如果没有判读结果，请尝试返回或者退出应用,重新进入");
        }
        // beginDate must be a numeric millisecond string. A timeLong of 1200 s adds 1,200,000 ms
        // for the end time. If parseLong throws, the counts and the date label are left unset
        // because the exception is swallowed.
        try {
            String beginStr = DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate,
                    "yyyy-MM-dd HH:mm:ss");

            long endtime = Long.parseLong(mRemoteRecord.beginDate) + mRemoteRecord.timeLong * 1000L;
            String endStr = DateTimeUtil.getFormatCurrentTime(String.valueOf(endtime), "HH:mm:ss");

            String fmCount = String.valueOf(mRemoteRecord.fmCount);
            String mergeCount = String.valueOf(mRemoteRecord.mergeFm);
            countFmText.setText(fmCount);
            mergeText.setText(mergeCount);
            String manual = String.valueOf(mRemoteRecord.hFmCount);
            manuaText.setText("手动胎动次数:" + manual);
            ((TextView) findViewById(R.id.time_info_date)).setText("监护时间: " + beginStr);
        } catch (Exception e) {
        }
        mPlaydemoView.beginDate = mRemoteRecord.beginDate;

        // Rewrites the total label as "/" plus the total, dropping the space that initPlay used.
        timeCountTV.setText("/" + toatTimeStr);

        findViewById(R.id.btn_qtn).setOnClickListener(v -> jumpFetalInfo());
        refreshView();
        initRecyclerView();
    }

    public void jumpFetalInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        intent.putExtra("webUrl", "https://media.example/common/app/yixiaozu/static/heart_fetal.html");
        startActivity(intent);
    }

    public void jumpInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        intent.putExtra("webUrl", "https://media.example/common/app/yixiaozu/static/html/heartFhr.html");
        startActivity(intent);
    }

    //加载数据
    private void initPlay() {
        // The "tmLong" extra, when present, must be a decimal integer in seconds, or
        // Integer.parseInt throws out of onCreate.
        int checkDuration = 0;
        if (getIntent().getStringExtra("tmLong") != null) {
            checkDuration = Integer.parseInt(getIntent().getStringExtra("tmLong"));
        }
        String recordPath = getIntent().getStringExtra("recordPath");
        String fAudioFile = getIntent().getStringExtra("audioPath");
        String fFhrFile = getIntent().getStringExtra("fhrPath");
        fRecordPath = recordPath;
        fAudioPath = fAudioFile;
        fFhrPath = fFhrFile;
        checkTimeLong = checkDuration;
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        try {

            // If the audio file does not exist, setDataSource is skipped and prepare() throws. The
            // catch then leaves rlv_hmBt hidden and length at 0.
            File file = new File(fRecordPath, fAudioPath);
            if (file.exists()) {
                player.setDataSource(file.toString());
            }
            player.prepare();
            length = player.getDuration();
            findViewById(R.id.rlv_hmBt).setVisibility(View.VISIBLE);

        } catch (Exception e) {

        } finally {
            // Integer division halves the expected seconds first. With checkDuration 1200 the
            // threshold is 600 * 1000 = 600,000 ms, so audio of 500,000 ms raises length to
            // 1,200,000 ms. With checkDuration 1 the threshold is 0 and nothing changes.
            if (length < checkDuration / 2 * 1000) {
                length = checkDuration * 1000;
            }
            //填充数据
            datas = DateTimeUtil.getDatas(length, fRecordPath, fFhrPath);
            // Scrolling the curve passes scrollX to setRate, which treats it as a millisecond
            // position.
            mPlaydemoView.setNotifycrolledListener(scrollX -> setRate(scrollX));
            mPlaydemoView.setDatas(datas);

            //把音乐播放控件设置到显示的View中
            mPlaydemoView.setMediaPlay(player);

            // Without a duration extra, the total comes from length. For example, 1,200,000 ms
            // gives 1200 s for formatTime.
            if (checkDuration <= 0) {
                checkDuration = length / 1000;
            }
            toatTimeStr = Listener.formatTime(checkDuration);
            if (toatTimeStr == null) {
                timeCountTV.setText("00:00");
                timingTv.setText("00:00");
            } else {
                timeCountTV.setText("/ " + toatTimeStr);//全部时长
                timingTv.setText("" + toatTimeStr);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            if (player.isPlaying()) {
                pause();
                playBtn.setBackgroundResource(R.drawable.icon_play_start);
            } else {
                if (datas != null) {
                    play();
                    playBtn.setBackgroundResource(R.drawable.icon_play_stop);
                }
            }
        }
    }

    /**
     * The first poll runs after 100 ms; playR then repeats every 500 ms.
     */
    private void play() {
        player.start();
        handler.postDelayed(playR, 100);
    }

    /**
     * Removes playR even when already paused, so no stale poll keeps moving the readouts.
     */
    private void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(playR);
    }

    //设置播放的状态
    private void setRate(int pos) {
        // Moves the curve to pos milliseconds and shows whole seconds. Then it picks sample pos /
        // 500, two samples per second. At 61,250 ms that shows formatTime(61) and sample 122.
        mPlaydemoView.setTime(pos);
        String formatTime = Listener.formatTime(pos / 1000);
        timingTv.setText(formatTime);
        setRate(pos / 500, formatTime);
    }

    //设置播放的状态
    private void setRate(int index, String formatTime) {

        // Out-of-range indexes update only the time label. Heart rates outside 50 to 210 show the
        // data_none string instead of a number, while the contraction value is shown as stored.
        timingTv.setText(formatTime);
        if (index < datas.length && index >= 0) {
            Listener.TimeData timeData = datas[index];
            if (timeData.heartRate >= 50 && timeData.heartRate <= 210) {
                rateTv.setText(String.valueOf(timeData.heartRate));
            } else {
                rateTv.setText(getString(R.string.data_none));
            }
            tocoTv.setText(String.valueOf(timeData.tocoWave));
        }
    }

    @Override
    protected void onDestroy() {
        // The recording player is paused, stopped and released, the refresh timer is cancelled,
        // and onDestroyPlayer then releases the reply player and its time updates.
        super.onDestroy();
        if (player != null) {
            pause();
            player.stop();
            player.release();
        }
        stopTimer();
        onDestroyPlayer();
    }

    private void refreshBottomStateAndTitle() {

        // Before any request, a score below 8 shows a bottom tip every time this runs, including
        // after each refetch. A usableCount of "-1" skips the remaining-count calculation. After a
        // request, the bar is dimmed while the score is 0 or no reply date exists.
        if (!mRemoteRecord.hasAsk()) {
            if (LoginManager.getInstance().mMotherInfo != null && !"-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                int remainTimes = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount) - hasAskCount;
                if (remainTimes > 0) {
                    String content = "提交医生判读(剩" + remainTimes + "次)";

                }
            }

            if (mRecordFScoreData != null) {
                // score is a numeric string from the server; Integer.parseInt throws if it is not.
                int score = Integer.parseInt(mRecordFScoreData.score);
                if (score < 8) {
                    TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

                    }, view -> {

                    }).setSureBtnText("我知道了").setContent("本次评分较低，为了胎儿健康，建议发起医生判读！").hideCancel();

                    tipDialog.show(Gravity.BOTTOM);
                }
            }
        } else {//已提交过医生判读

            int scoreValue = 0;
            if (mRemoteRecord.autoScore != null && mRemoteRecord.autoScore.param != null) {
                scoreValue = Integer.parseInt(mRecordFScoreData.score);
            }

            if (scoreValue == 0) {
                refreshBar(0.5F);
            } else {
                if (mRemoteRecord.replyDate == null) {
                    refreshBar(0.5F);
                } else {
                    refreshBar(1F);
                }
            }
        }
        int hasAsk = mRemoteRecord.hasAsk;

    }

    //底部点击
    private void authAlertOperateClick() {

        // Main bottom-bar action. If a request is pending with no reply, a dialog explains why
        // (hasReport 4 gets its own message) and its confirm refetches. With a reply and a nonzero
        // score, a report opens: ReportAct when getReportIndex is 1, YxzReportActivity otherwise.
        // Without a request, recordings under 1200 s (20 minutes) get a warning first.
        int scoreValue = 0;
        if (mRemoteRecord.autoScore != null && mRemoteRecord.autoScore.param != null) {
            scoreValue = Integer.parseInt(mRecordFScoreData.score);
        }
        float checkLength = mRemoteRecord.timeLong;

        if (mRemoteRecord.hasAsk()) {

            if (mRemoteRecord.replyDate == null) {
                String alertMst = null;
                if (mRemoteRecord.hasReport == 4) {
                    alertMst = "医生对您的监护数据无法进行判读和分析，为了胎儿健康,建议重新监护";
                } else {
                    alertMst = "医生判读中,请耐心等待,报告生成后需由医生校对后方可查看，请耐心等待3~10分钟";
                }
                new YxzContentDialog(DskAnalysisActivity.this, v -> initScoreInfo(true)).setContent(alertMst).show(Gravity.BOTTOM);
            } else {
                if (scoreValue != 0) {
                    int index = UserInfoManager.getReportIndex(this);
                    Log.e("reportIndex", "onOperateClick: " + index);
                    if (index == 1) {
                        jumpHorReport();
                    } else {
                        jumpReport();
                    }
                }
            }
        } else {
            // A timeLong of 900 is below 1200 and shows the warning. Its button labelled "取消" does
            // nothing, and the one labelled "继续提交" continues into onOperateClick.
            if (checkLength < 20 * 60) {
                new TipDialog(this, view -> {

                }, view -> onOperateClick()).setSureBtnText("取消").setCancelBtnText("继续提交").setContent("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。").show(Gravity.BOTTOM);
            } else {
                onOperateClick();
            }
        }
    }

    //更多操作
    private void onOperateClick() {

        // Chooses by the user's usableCount. A null count counts as 0. "-1" asks for confirmation
        // and then applies, 0 offers the purchase screen, and any other value applies at once.
        // Missing mother info shows the network error instead.
        if (!mRemoteRecord.hasAsk()) {
            if (LoginManager.getInstance().mMotherInfo == null) {
                showNetworkError();
                return;
            }
            int usableCount = LoginManager.getInstance().mMotherInfo.usableCount == null ? 0 : Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
            if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

                    doAskApply();
                }, view -> {

                }).setSureBtnText("确定").setCancelBtnText("取消").setContent("是否发起医生判读？").show(Gravity.BOTTOM);
            } else if (usableCount == 0) {
                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

                    goBuy();
                }, view -> {

                }).setSureBtnText("去购买").setCancelBtnText("取消").setContent("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。").show(Gravity.BOTTOM);
            } else {
                doAskApply();
            }

        } else {
            int index = UserInfoManager.getReportIndex(this);
            Log.e("reportIndex", "onOperateClick: " + index);
            if (index == 1) {
                jumpHorReport();
            } else {
                jumpReport();
            }
        }
    }

    /**
     * Puts the record on the Application singleton for ReportAct and sends the id, playback
     * length, formatted duration and begin time, local file paths and hasReport as extras.
     */
    private void jumpHorReport() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        Intent reportIntent = new Intent(this, ReportAct.class);
        reportIntent.putExtra("id", id);
        reportIntent.putExtra("length", length);
        reportIntent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        reportIntent.putExtra("beginL", (DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss")));
        reportIntent.putExtra("recordPath", fRecordPath);
        reportIntent.putExtra("fhrPath", fFhrPath);
        reportIntent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));
        startActivity(reportIntent);
    }

    /**
     * Same hand-off as jumpHorReport, but opens YxzReportActivity.
     */
    private void jumpReport() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        Intent reportIntent = new Intent(this, YxzReportActivity.class);
        reportIntent.putExtra("id", id);
        reportIntent.putExtra("length", length);
        reportIntent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        reportIntent.putExtra("beginL", (DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss")));
        reportIntent.putExtra("recordPath", fRecordPath);
        reportIntent.putExtra("fhrPath", fFhrPath);
        reportIntent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));
        startActivity(reportIntent);
    }

    //去购买
    private void goBuy() {
        Intent intent = new Intent(this, BuyServiceAct.class);
        startActivity(intent);
    }

    /**
     * On success, marks the local record as asked and counts the request, then redraws the bottom
     * bar without refetching. On failure, shows the server's message.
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
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    Toast.makeText(DskAnalysisActivity.this, "发起成功，请耐心等待判读结果", Toast.LENGTH_SHORT).show();
                    mRemoteRecord.hasAsk = 1;
                    hasAskCount++;
                    refreshBottomStateAndTitle();
                } else {
                    Toast.makeText(DskAnalysisActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Rewrites audioPath and fhrPath in place on the shared record into absolute media URLs, but
     * only when audioPath does not already start with "http". A leading slash is dropped, so
     * "/a.mp3" becomes the prefix followed by "a.mp3".
     */
    private void shareMusic() {
        if (!mRemoteRecord.audioPath.startsWith("http")) {
            if (mRemoteRecord.audioPath.startsWith("/")) {
                mRemoteRecord.audioPath = "https://media.example/" + mRemoteRecord.audioPath.substring(1);
            } else {
                mRemoteRecord.audioPath = "https://media.example/" + mRemoteRecord.audioPath;
            }

            if (mRemoteRecord.fhrPath.startsWith("/")) {
                mRemoteRecord.fhrPath = "https://media.example/" + mRemoteRecord.fhrPath.substring(1);
            } else {
                mRemoteRecord.fhrPath = "https://media.example/" + mRemoteRecord.fhrPath;
            }

        }

        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_share_mini);
        // The share title uses gestAgeText when present and otherwise the stored birth week.
        ShareUtils.sendMusicToWeiXinOs11(this, "" + (mRemoteRecord.gestAgeText != null ? mRemoteRecord.gestAgeText : UserInfoManager.getBirthWeek(this)),
                "孕安宝，宝贝的第一心跳守护者。", mRemoteRecord.audioPath, bm, SendMessageToWX.Req.WXSceneSession);

    }

    private void shareWebUrl() {
        // When ShareUtils.checkWeixinApp returns true, the curve is shared as an image; otherwise
        // a link built from shareId is shared; without mMotherInfo its title has no name.
        if (ShareUtils.checkWeixinApp(this)) {
            shareMonitorLine();
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_mini);
            String realName = LoginManager.getInstance().mMotherInfo != null ? LoginManager.getInstance().mMotherInfo.realName : "";
            String title = (mRemoteRecord.gestAgeText != null ? realName + mRemoteRecord.gestAgeText :
                    realName
                            + UserInfoManager.getBirthWeek(this));
            String description = "孕安宝，宝贝的第一心跳守护者。";
            String webUrl = "https://share.example/index.html?shareId=" + mRemoteRecord.shareId;
            ShareUtils.sendWebUrlToWeiXin(this, "" + title, description, webUrl, bm, SendMessageToWX.Req.WXSceneSession);
        }
    }

    /**
     * Redraws the curve in capture mode only while the bitmap is taken. The size argument is width
     * * height: for timeLong 1200, height is 1200 / 60 * 3 + 6 = 66. Image sharing needs Android N
     * or later and a passing app check. Otherwise the bitmap is saved to the gallery under the
     * current millisecond time.
     */
    private void shareMonitorLine() {
        mPlaydemoView.switchDrawState(true);
        int width = DensityUtil.dip2px(54);
        int height = (int) ((mRemoteRecord.timeLong / 60 * 3) + 6);
        Bitmap bitmap = SimpleUtils.shotScrollView(mPlaydemoView, width * height);
        mPlaydemoView.switchDrawState(false);
        if (ShareUtils.checkAndroidNotBelowN() && ShareUtils.checkToastWeixinApp(this, false)) {
            ShareUtils.sendImageToWeiXinOs11(this, bitmap, SendMessageToWX.Req.WXSceneSession);
        } else if (SimpleUtils.saveImageToGallery(this, bitmap, System.currentTimeMillis() + ".jpg")) {
            Toast.makeText(this, "已保存至系统相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * run() only schedules the Timer, which fires on its own background thread, so this thread
     * ends right after scheduling. Each tick posts SCOREREFRESH to the main-thread handler, so UI
     * work stays on that thread.
     */
    private class TimeThread extends Thread {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SCOREREFRESH);

            }
        };

        public TimeThread() {
        }

        public void run() {
            // Zero delay and a one-second period, so the first tick arrives immediately.
            timer.schedule(timerTask, 0, 1000);
        }

        // 停止定时刷新
        public void stopSelf() {
            // Cancels the task and the Timer and drops queued ticks. A cancelled Timer cannot be
            // scheduled again, so once a remark stops it, this screen does not poll again.
            if (timerTask != null) {
                timerTask.cancel();//将原任务从队列中移除
            }
            if (timer != null) {
                timer.cancel();
            }
            handler.removeMessages(SCOREREFRESH);
        }
    }

    /**
     * Created on the main thread during construction, so it runs there. Besides counting ticks, it
     * carries playR and updateSeekBarRunnable.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.e("handleMessage: 定时刷新" + tiC);
            switch (msg.what) {
                case SCOREREFRESH:
                    tiC = tiC + 1;
                    // 180 one-second ticks make roughly three minutes between silent refetches.
                    if (tiC >= 3 * 60) {
                        tiC = 0;
                        initScoreInfo(false);
                    }
                    break;
            }
        }
    };

    private void stopTimer() {
        if (timeThread != null)
            timeThread.stopSelf();
    }

    /**
     * When the reply finishes, it resets the icon, shows the reply time and stops the wave
     * animation.
     */
    private MediaPlayer.OnCompletionListener doctorCompleListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            doctorImage.setBackgroundResource(R.drawable.icon_play_start);
            setDoctorTime(mp);
            mVoiceWaveView.stop();
        }
    };

    private MediaPlayer.OnPreparedListener doctorPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };

    /**
     * After a seek, it refreshes the reply time and removes the once-per-second updater.
     */
    private MediaPlayer.OnSeekCompleteListener doctorSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            setDoctorTime(mp);
            handler.removeCallbacks(updateSeekBarRunnable);
        }
    };

    private void doctorVoicePlay() {
        // The reply player and its button are set up only when docrotReplyVideo is non-empty;
        // otherwise the reply block stays hidden.
        if (mRemoteRecord != null && mRemoteRecord.docrotReplyVideo != null && !StringTools.isEmptyString(mRemoteRecord.docrotReplyVideo)) {

            initDoctorPlay();
            findViewById(R.id.doctor_video).setVisibility(View.VISIBLE);
            doctorImage = findViewById(R.id.doctor_play_btn);
            doctorImage.setOnClickListener(v -> updateDoctorVoicePlay());
        } else {
            findViewById(R.id.doctor_video).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the reply URL from the media host prefix and docrotReplyVideo. Once preparation
     * completes, setDoctorTime shows its duration.
     */
    private void initDoctorPlay() {
        doctorPlay = new MediaPlayer();
        doctorPlay.setOnCompletionListener(doctorCompleListener);
        doctorPlay.setOnSeekCompleteListener(doctorSeekListener);
        String path = "https://media.example/" + mRemoteRecord.docrotReplyVideo;
        try {
            doctorPlay.setDataSource(this, Uri.parse(path));
            // The remote URL is prepared off the UI thread; an IOException leaves the reply player
            // unprepared but still assigned.
            doctorPlay.setOnPreparedListener(this::setDoctorTime);
            doctorPlay.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses or resumes the reply. Resuming first pauses the recording through onClick(playBtn) so
     * both players do not sound together, then starts the wave and the time updater.
     */
    private void updateDoctorVoicePlay() {

        if (doctorPlay.isPlaying()) {
            doctorPlay.pause();
            doctorImage.setBackgroundResource(R.drawable.dsk_icon_play);
            mVoiceWaveView.stop();
        } else {
            if (player.isPlaying()) {
                onClick(playBtn);
            }
            doctorPlay.start();
            doctorImage.setBackgroundResource(R.drawable.dsk_icon_pause);
            mVoiceWaveView.start();
            audioRunnable();
        }
    }

    /**
     * Shows the current position once playback has moved, otherwise the duration. Position 0 with
     * duration 45,000 ms shows formatTime(45), and position 12,400 ms shows formatTime(12). The
     * local length hides the field of the same name.
     */
    private void setDoctorTime(MediaPlayer doctorPlay) {
        if (doctorPlay != null) {
            int length = doctorPlay.getDuration();
            int position = doctorPlay.getCurrentPosition();
            String s1 = Listener.formatTime(position > 0 ? position / 1000 : length / 1000);
            LogUtils.e("setDoctorTime: " + toatTimeStr);
            TextView doctorTime = findViewById(R.id.doctor_audio_time);
            doctorTime.setText(s1);
        }
    }

    private void initAudioView() {
    }

    private Handler audioHandler = new Handler(Looper.getMainLooper());

    /**
     * A single Runnable instance, so removeCallbacks can find and remove exactly what
     * audioRunnable posted.
     */
    private final Runnable updateSeekBarRunnable = this::audioRunnable;

    /**
     * Updates the reply time and reposts itself every second on handler. Only doctorSeekListener
     * and onDestroyPlayer remove it, so a pause alone does not end the updates.
     */
    private void audioRunnable() {
        setDoctorTime(doctorPlay);
        handler.postDelayed(updateSeekBarRunnable, 1000);
    }

    /**
     * Removes pending reply-time updates before releasing doctorPlay.
     */
    protected void onDestroyPlayer() {
        if (doctorPlay != null) {
            handler.removeCallbacks(updateSeekBarRunnable);
            doctorPlay.release();
        }
    }

    private void playAudio() {
    }
}
