/*
 * Shows one fetal heart monitoring record and its AI score, replays the recorded audio against the
 * heart-rate and contraction trace, and lets the user share the record or submit it for a doctor's
 * interpretation. onCreate reads the file paths from the intent, binds the views, builds the
 * player, then fetches the record by id; the success callback fills mRemoteRecord and
 * mRecordFScoreData and redraws every panel. During playback playR polls the player every 500 ms,
 * and each poll picks one sample of datas, so one sample spans 500 ms. A Timer thread, armed when
 * applyStatus is "1", ticks every second into reportHandler, which shows a one-time interpretation
 * reminder on its fifth tick.
 */
package com.taltavel.app.vc.detail;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.yixiaozu.ShareUtils;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.vc.YxzPlayActivity;
import com.taltavel.app.vc.analysis.DskAnalysisActivity;
import com.taltavel.app.vc.record.YxzScoreDescActivity;
import com.taltavel.app.widet.YxzDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.checkutils.DownloadUtil;
import com.taltavel.checkutils.FileUtils;
import com.taltavel.checkutils.SimpleUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.checkAndPlay.ReportAct;
import com.taltavel.fhr.checkAndPlay.ScoreDetailAct;
import com.taltavel.fhr.debuger.BuyServiceAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.PlaydemoView;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RecordFScore;
import com.taltavel.model.RecordFScoreItem;
import com.taltavel.model.RemoteRecord;
import com.taltavel.net.AppConfig;
import com.taltavel.net.MineApiProvider;
import com.taltavel.util.DensityUtil;
import com.taltavel.util.Listener;
import com.taltavel.widget.TipDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observer;

public class DoctorDetailActivity extends BaseAct implements View.OnClickListener {
    private TextView rateTv;
    private TextView timingTv;
    /**
     * Trace samples built in initPlay from the audio length and the fhr file; null until
     * initPlay's finally block runs, and indexed as playback position in ms divided by 500.
     */
    private Listener.TimeData[] datas;
    private PlaydemoView mPlaydemoView;
    private ImageView playBtn;
    private TextView totalTime;
    //上面展示的图片
    ImageView imageView;

    private TextView manualTV;
    private TextView manualCountTV;
    private TextView tocoTv;

    /**
     * Formatted total duration; stays "00:00" until initPlay replaces it, and onCompletion shows
     * it beside the last sample.
     */
    private String toatTimeStr = "00:00";

    private ScrollView scrollView;

    //心率等初始化配置
    private String fRecordPath = null;  //记录文件目录
    /**
     * Record duration in seconds, from the "tmLong" extra or from remoteRecord.timeLong; initPlay
     * multiplies it by 1000 and uses it as a fallback length when the audio is too short or
     * missing.
     */
    private int checkTimeLong = 0;
    private String fFhrPath = null;     //心率文件路径
    private String fAudioPath = null;   //音频文件路径

    /**
     * Playback length in milliseconds, taken from the prepared player or from the checkTimeLong
     * fallback; jumpReport also passes it on.
     */
    private int length = 0;

    /**
     * Handles no message codes; it serves only as the queue that playR reposts itself on, so
     * removeCallbacks(playR) on it is what stops polling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    /**
     * When audio ends, the button goes back to its play icon, polling stops, and the readout jumps
     * to the last sample with the total time as its label; the catch swallows the failure when
     * datas is null.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
            handler.removeCallbacks(playR);
            try {
                int rate = datas.length - 1;
                setRate(rate, toatTimeStr);
            } catch (Exception e) {

            }
        }
    };
    /**
     * Refreshes the readout right after a seek so the numbers match the new position even while
     * paused.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            int where = player.getCurrentPosition();
            setRate(where);
        }
    };
    private MediaPlayer player;
    /**
     * Reposts itself every 500 ms, the same step that setRate uses to turn milliseconds into a
     * sample index; pause and onCompletion remove it, and nothing else does.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            int position = player.getCurrentPosition();
            setRate(position);
            handler.postDelayed(playR, 500);
        }
    };
    /**
     * Null until fetchRecordInfo succeeds; most click handlers below dereference it, so they
     * depend on that fetch having finished.
     */
    private RemoteRecord mRemoteRecord;
    private String id;
    private TextView beatTimesTv;

    /**
     * Auto-score parameters copied from mRemoteRecord.autoScore.param; null routes initScoreImage
     * into its "no score" branch and hides the detail rows.
     */
    private RecordFScore mRecordFScoreData;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onCreate and setContentView,
        // because the window refuses feature changes once content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);

        ImmersionBar.with(this).statusBarColor(R.color.autoScore_bar).init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        // initUI must run before initData, because initPlay inside initData uses playBtn,
        // mPlaydemoView and timingTv; tipImage is bound in initTipView after the fetch starts,
        // which works only because the fetch result arrives on a later message.
        initIntent();
        initUI();
        initData();
        initTipView();
        AppConfig.hasSkip = false;
        ActivityStack.getActivityStack().pushActivity(this);
    }

    /**
     * Tracks the shown state of the tip image for onSlideViewButtonClick; it starts false whatever
     * visibility the layout gives that image.
     */
    boolean isOpen;

    private void initDir() {
        FileUtils.makeRootDirectory(FileUtils.Download_Path);
    }

    private void init() {
        authPermission();
    }

    /**
     * Reads the local paths and options a caller may pass; applyStatus keeps its default "0" when
     * the extra is absent, and a non-numeric "tmLong" makes parseInt throw here.
     */
    private void initIntent() {
        fRecordPath = getIntent().getStringExtra("recordPath");
        fAudioPath = getIntent().getStringExtra("audioPath");
        fFhrPath = getIntent().getStringExtra("fhrPath");
        if (getIntent().getStringExtra("applyStatus") != null) {
            applyStatus = getIntent().getStringExtra("applyStatus");
        }
        if (getIntent().getStringExtra("tmLong") != null) {
            checkTimeLong = Integer.parseInt(getIntent().getStringExtra("tmLong"));
        }
    }

    private void authPermission() {
        // When lacksPermissions reports missing storage permissions the detail is fetched directly
        // without a progress dialog; otherwise storage and camera are requested through
        // XXPermissions, using methodAndroidQ on Android 11+ unless AppConfig.skipPermissions is
        // set.
        if (PermissionUtils.lacksPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            initScoreInfo(false);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (AppConfig.skipPermissions) {
                    methodAndroid();
                } else {
                    methodAndroidQ();
                }
            } else {
                methodAndroid();
            }
        }
    }

    /**
     * 动态权限申请
     */
    private void methodAndroidQ() {

        // Requests storage and camera together; only a full grant continues to
        // initScoreInfo(false), while a partial grant or a denial shows a toast and opens the
        // app's permission settings.
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some of the listed permissions were granted, so
                        // the fetch is not started and the user is sent to settings instead.
                        if (!all) {
                            Toast.makeText(DoctorDetailActivity.this, "获取部分权限成功，请手动授予权限", Toast.LENGTH_LONG).show();

                            XXPermissions.startPermissionActivity(DoctorDetailActivity.this, permissions);
                            return;
                        } else {
                            initScoreInfo(false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Both branches show the same text, so permanent and ordinary denial look
                        // the same to the user and both lead to the settings page.
                        if (never) {
                            Toast.makeText(DoctorDetailActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DoctorDetailActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        }
                        // 跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(DoctorDetailActivity.this, permissions);
                    }
                });
    }

    /**
     * Same request, callbacks and outcomes as methodAndroidQ; authPermission picks it below
     * Android 11 or when skipPermissions is set.
     */
    private void methodAndroid() {
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            Toast.makeText(DoctorDetailActivity.this, "获取部分权限成功，请手动授予权限", Toast.LENGTH_LONG).show();
                            XXPermissions.startPermissionActivity(DoctorDetailActivity.this, permissions);
                            return;
                        } else {
                            initScoreInfo(false);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Toast.makeText(DoctorDetailActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DoctorDetailActivity.this, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                        }
                        // 跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(DoctorDetailActivity.this, permissions);
                    }
                });
    }


    private void initShowData(RemoteRecord remoteRecord) {
        // Delegates fully to downloadFileAndSkip, which takes the comment and score from the
        // mRemoteRecord field rather than from this parameter.
        downloadFileAndSkip(remoteRecord);
    }

    /**
     * Doctor remark and formatted time of the first recordScore entry; they stay null when the
     * list is empty, which initCommentView then puts straight into its text views.
     */
    private String mCommentContent;
    private String mCommentTime;

    private void downloadFileAndSkip(RemoteRecord remoteRecord) {
        // 获取本地地址
        // 检测是否存在
        // 不存在  下载
        // 存在，调用控件
        showProgressHUD(this, "数据加载中...");
        // Reads the field mRemoteRecord, not the remoteRecord argument, so the comment and score
        // come from whatever record the last fetch stored.
        if (null != mRemoteRecord && mRemoteRecord.recordScore.size() > 0) {
            mCommentContent = mRemoteRecord.recordScore.get(0).remark;
            mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm), "yyyy-MM-dd HH:mm:ss");
        }
        if(null != mRemoteRecord && null != mRemoteRecord.autoScore){
            mRecordFScoreData = mRemoteRecord.autoScore.param;
        }

        // A path without "http" is treated as relative and gets the host prefix; the fhr path is
        // prefixed based only on the audio path's check, so both are assumed to be in the same
        // form.
        if (!remoteRecord.audioPath.startsWith("http")) {
            // 不是全路径的进行地址补充
            remoteRecord.audioPath = "https://md.fetalcare.example/" + remoteRecord.audioPath;
            remoteRecord.fhrPath = "https://md.fetalcare.example/" + remoteRecord.fhrPath;
        }
        // All downloads land in FileUtils.Download_Path, so fRecordPath is pointed there to make
        // new File(fRecordPath, fAudioPath) in initPlay resolve to the downloaded file.
        fRecordPath = FileUtils.Download_Path;
        // The cast drops any fraction of timeLong; initPlay later multiplies this by 1000 for its
        // fallback length.
        checkTimeLong = (int) remoteRecord.timeLong;
        if (!remoteRecord.audioPath.startsWith("http")) {
            // 不是全路径的进行地址补充
            if (remoteRecord.audioPath.startsWith("/")) {
                remoteRecord.audioPath = "https://md.fetalcare.example/" + remoteRecord.audioPath.substring(1);
            } else {
                remoteRecord.audioPath = "https://md.fetalcare.example/" + remoteRecord.audioPath;
            }
            if (remoteRecord.fhrPath.startsWith("/")) {
                remoteRecord.fhrPath = "https://md.fetalcare.example/" + remoteRecord.fhrPath.substring(1);
            } else {
                remoteRecord.fhrPath = "https://md.fetalcare.example/" + remoteRecord.fhrPath;
            }
        }
        // 下载
        String audioFileName = FileUtils.getFileNameFromPath(remoteRecord.audioPath.split("\\?")[0]);
        String fhrFileName = FileUtils.getFileNameFromPath(remoteRecord.fhrPath.split("\\?")[0]);
        String fileDir = FileUtils.Download_Path;
        File destFile = new File(fileDir);
        File fhrFile = new File(fileDir, fhrFileName);
        File audioFile = new File(fileDir, audioFileName);
        // From here both paths hold bare file names relative to Download_Path, unlike the intent
        // extras, which may carry other values.
        fAudioPath = audioFileName;
        fFhrPath = fhrFileName;
        // Reuses the cached pair only when both files are present; if either one is missing, both
        // are downloaded again, the fhr file first and then the audio.
        if (FileUtils.isLocalFile(fhrFile) && FileUtils.isLocalFile(audioFile)) {
            dismissProgressHUD();
            // 跳转
            initDataFhr();
        } else {
            // 下载
            DownloadUtil.get().download(remoteRecord.fhrPath, FileUtils.Download_Path, fhrFileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    // The audio download starts only after the fhr file succeeds, so initDataFhr
                    // never runs with just one of the two files.
                    DownloadUtil.get().download(remoteRecord.audioPath, FileUtils.Download_Path, audioFileName, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            dismissProgressHUD();
                            // 跳转
                            initDataFhrOnUiThread();
                        }

                        @Override
                        public void onDownloading(int progress) {

                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            // A failed audio download only closes the progress dialog; nothing is
                            // shown and the content stays as it was.
                            dismissProgressHUD();
                        }
                    });
                }

                @Override
                public void onDownloading(int progress) {
                    Log.d("DownloadUtil", "" + progress);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    // A failed fhr download skips the audio download too and only closes the
                    // progress dialog.
                    dismissProgressHUD();
                }
            });
        }
    }

    private void initDataFhrOnUiThread() {
        // Wraps initDataFhr in runOnUiThread so download callbacks can trigger the view updates.
        DoctorDetailActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                initDataFhr();
            }
        });
    }

    private void initDataFhr() {
        // Rebuilds the player from the downloaded files first, then runs the same rendering as a
        // successful fetch, but without the reminder logic in alertDoctorApply.
        initPlay();
        if (null != mRemoteRecord && mRemoteRecord.recordScore.size() > 0) {
            mCommentContent = mRemoteRecord.recordScore.get(0).remark;
            mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm), "yyyy-MM-dd HH:mm:ss");
        }
        initScoreView();
        initCommentView();
        refreshBottomStateAndTitle();
        findViewById(R.id.main_content_view).setVisibility(View.VISIBLE);
    }

    public void jumpQtnInfo() {
        // Opens the score explanation page in the in-app web view; YxzWebViewActivity reads it
        // from the "webUrl" extra.
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        intent.putExtra("webUrl", "https://md.fetalcare.example/common/app/mobile/static/html/heart_ai.html");
        startActivity(intent);
    }

    private void initUI() {
        // 顶部内容
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("医贝诺AI智能评分");
        //上面AI图像计算结果和建议
        timingTv = (TextView) findViewById(com.hjq.shape.R.id.time);
        mPlaydemoView = (PlaydemoView) findViewById(R.id.playdemoView);
        playBtn = (ImageView) findViewById(R.id.play);
        playBtn.setOnClickListener(this);
        rateTv = (TextView) findViewById(R.id.fhr);
        tocoTv = (TextView) findViewById(R.id.tv_toco);

        // 头部分享
        findViewById(R.id.icon_share_image).setOnClickListener((view) -> {
            shareWebUrl();
        });
        // A long press shares the audio; returning false leaves the long press unconsumed.
        findViewById(R.id.icon_share_image).setOnLongClickListener((view) -> {
            shareMusic();
            return false;
        });
        // 评分说明 跳转到链接
        findViewById(R.id.tv_score_type).setOnClickListener((v) -> {
            jumpQtnInfo();
        });
        findViewById(R.id.doView).setOnClickListener((view) -> {
            authAlertOperateClick();
        });
        findViewById(R.id.btn_score_qtn).setOnClickListener((view) -> {
            // Toggles tipImage, which initTipView binds later in onCreate; a click can only arrive
            // after onCreate returns.
            onSlideViewButtonClick(tipImage);
        });
        findViewById(R.id.btn_image).setOnClickListener((view) -> {
            jumpHorPlayView();
        });
        // 跳转
        findViewById(R.id.score_desc_view).setOnClickListener((view) -> {
            jumpScoreVC();
        });
        scrollView = (ScrollView) findViewById(R.id.main_content_view);
        // setOnScrollChangeListener exists on View only from API 23, so older devices keep the
        // default title colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollViewListener(scrollY);
                }
            });
        }
        beatTimesTv = (TextView) findViewById(R.id.fm);
        manualTV = (TextView) findViewById(R.id.tv_fm_manual);
        manualCountTV = (TextView) findViewById(R.id.tv_fm_merge); //统计中胎动

        findViewById(R.id.btn_qtn).setOnClickListener((view) -> {
            jumpInfo();
        });
    }

    public void jumpInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        intent.putExtra("webUrl", "https://md.fetalcare.example/common/app/mobile/static/heart_fetal.html");
        startActivity(intent);
    }

    private void scrollViewListener(int y) {
        // Title texts turn white once the scroll offset passes 300 px above the top of
        // play_view_time_content; with that top at 1000, y = 701 gives white and y = 700 gives the
        // default colours.
        if (y > (findViewById(R.id.play_view_time_content).getTop() - 300)) {
            ((TextView) findViewById(R.id.tv_play_title)).setTextColor(getResources().getColor(com.just.agentweb.R.color.white));
            ((TextView) findViewById(R.id.time_info_date)).setTextColor(getResources().getColor(com.just.agentweb.R.color.white));
        } else {
            ((TextView) findViewById(R.id.tv_play_title)).setTextColor(getResources().getColor(R.color.text_color));
            ((TextView) findViewById(R.id.time_info_date)).setTextColor(getResources().getColor(R.color.text_gblack_color));
        }
    }

    /**
     * 跳转评分说明
     */
    private void jumpScoreVC() {
        // Playback is paused before leaving so the audio stops while the explanation page is open;
        // player is non-null here because initData created it in onCreate.
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        startActivity(new Intent(DoctorDetailActivity.this, YxzScoreDescActivity.class));
    }

    private void jumpHorPlayView() {
        // 开始传递数据
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        String recordPath = fRecordPath;
        String fAudioFile = fAudioPath;
        String fFhrFile = fFhrPath;
        int checkDuration = checkTimeLong;
        String userAge;
        String realName;
        // Without mother info, age and name fall back to placeholder texts, so the play screen
        // always gets non-null strings.
        if (LoginManager.getInstance().mMotherInfo != null) {
            userAge = LoginManager.getInstance().mMotherInfo.age;
            realName = LoginManager.getInstance().mMotherInfo.realName;
        } else {
            userAge = "未知";
            realName = "患者";
        }
        String birthDate;
        // fMcount and fmCount both come from fmCount, so the "fMcount" and "beatFm" extras carry
        // the same value.
        String fMcount = String.valueOf(mRemoteRecord.fmCount);
        String mergeFm = String.valueOf(mRemoteRecord.mergeFm);
        String fmCount = String.valueOf(mRemoteRecord.fmCount);
        String hFmCount = String.valueOf(mRemoteRecord.hFmCount);
        // Gestational age text is chosen in order: from the record, then from the logged-in
        // mother's profile, then a placeholder.
        if ( null != mRemoteRecord.gestAgeText) {
            birthDate = mRemoteRecord.gestAgeText;
        } else if (LoginManager.getInstance().mMotherInfo != null) {
            birthDate = LoginManager.getInstance().mMotherInfo.gravidaWeek;
        } else {
            birthDate = "未知";
        }
        String beginDate = mRemoteRecord.beginDate;// 基准时间 毫秒

        Intent intent = new Intent(this, YxzPlayActivity.class);
        intent.putExtra("recordPath", recordPath);
        intent.putExtra("fAudioFile", fAudioFile);
        intent.putExtra("fFhrFile", fFhrFile);
        intent.putExtra("checkDuration", checkDuration);
        // The extra key is spelled "userAage"; the receiving screen has to read that exact key.
        intent.putExtra("userAage", userAge);
        intent.putExtra("birthDate", birthDate);
        intent.putExtra("realName", realName);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("fMcount", fMcount);
        intent.putExtra("mergeFm", mergeFm);
        intent.putExtra("beatFm", fmCount);
        intent.putExtra("manualFm", hFmCount); //手动胎动
        startActivity(intent);
    }

    private void initData() {
        // The player is built from the intent paths before the record is fetched, so it can only
        // play something when the caller passed local file paths.
        initPlay();
        id = getIntent().getStringExtra("id"); // recordId 主键id
        // 获取详情
        initScoreInfo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, when the record is not yet fetched, so refreshBottom has to
        // tolerate a null record.
        Application.initUserInfo();
        refreshBottom();
    }

    // 已登录且已获取记录时刷新底部
    private void refreshBottom() {
        // Skips the refresh until both a login profile and a fetched record exist, because
        // refreshBottomStateAndTitle dereferences mRemoteRecord.
        if (null == LoginManager.getInstance().motherInfo || null == mRemoteRecord) {
            // 未登录/未获取数据
            return;
        }
        refreshBottomStateAndTitle();
    }

    private void initScoreInfo(boolean isShowPro) {
        if (isShowPro) {
            showProgressHUD(this, "");
        }
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), id, true, new Observer<RecordDetailResponse>() {
            @Override
            public void onCompleted() {
                // The progress dialog is closed only in onCompleted, not in onError.
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(RecordDetailResponse recordListResponse) {
                // A response that is not successful leaves main_content_view in its layout
                // visibility and changes no fields.
                if (recordListResponse.isSuccess()) {
                    mRemoteRecord = recordListResponse.data;
                    Log.d("TAG", "onNext: " + String.valueOf(mRemoteRecord));
                    if (null != mRemoteRecord && mRemoteRecord.recordScore.size() > 0) {
                        mCommentContent = mRemoteRecord.recordScore.get(0).remark;
                        mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm), "yyyy-MM-dd HH:mm:ss");
                    }
                    if(null != mRemoteRecord && null != mRemoteRecord.autoScore){
                        mRecordFScoreData = mRemoteRecord.autoScore.param;
                    }
                    // The reminder decision runs before the panels are drawn, using the record and
                    // score just stored.
                    alertDoctorApply();
                    initScoreView();
                    initCommentView();
                    refreshBottomStateAndTitle();
                    findViewById(R.id.main_content_view).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 页面展现数据
     */
    private void initScoreImage() {
        Bitmap scoreB = null;
        Bitmap scorePic = null;
        Bitmap bgIcon = null;
        RelativeLayout root = (RelativeLayout) findViewById(R.id.ai_detail_root);
        scoreB = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_00);
        imageView = (ImageView) findViewById(R.id.score_info_img);
        bgIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_tip_red_y);
        // A missing score shows the neutral icon, the red tip and an error status bar colour, plus
        // a message picked by duration: under 1200 s, that is 20 minutes, the message asks for a
        // longer monitoring, otherwise it says the data is incomplete.
        if (null == mRecordFScoreData) {
            imageView.setImageBitmap(scoreB);
            tipImage.setImageBitmap(bgIcon);
            root.setBackground(getDrawable(R.drawable.bg_ai_gradient));
            ImmersionBar.with(this).statusBarColor(R.color.autoScore_err_bar).init();
            findViewById(R.id.score_msg_tip).setVisibility(View.VISIBLE);
            String msgStr = "";
            if (null != mRemoteRecord && mRemoteRecord.timeLong < 1200) {
                msgStr = "本次监护时长未到20分钟，请重做后再次提交。若自觉胎动异常或减少，请立即就医。";
            } else {
                msgStr = "本次所提交的胎心监护数据不完整，请重做后再次提交。若自觉胎动异常或减少，请立即就医。";
            }
            ((TextView) findViewById(R.id.tv_error_info)).setText(msgStr);
            return;
        }
        // parseInt throws on a non-numeric score; this scale uses 8 as the cut between the red
        // low-score style and the blue normal style.
        int score = Integer.parseInt(mRecordFScoreData.score);
        if (score < 8) {
            bgIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_tip_red_y);
            root.setBackground(getDrawable(R.drawable.bg_ai_gradient));
            ImmersionBar.with(this).statusBarColor(R.color.autoScore_err_bar).init();
            findViewById(R.id.doView).setBackgroundResource(R.drawable.btn_bg_gradient_upload);
        } else {
            bgIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_tip_blue_y);
            root.setBackground(getDrawable(R.drawable.bg_ai_gradient_blue));
            ImmersionBar.with(this).statusBarColor(R.color.autoScore_bar).init();
            findViewById(R.id.doView).setBackgroundResource(R.drawable.btn_bg_gradient_sucess);
        }

        // Scores 0 to 10 each map to their own icon, and anything else falls back to the neutral
        // icon; for example "7" gives red styling with icon_score_7, while "12" gives blue styling
        // with the neutral icon.
        switch (score) {
            case 0: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_0);
                break;
            }
            case 1: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_1);
                break;
            }
            case 2: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_2);
                break;
            }
            case 3: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_3);
                break;
            }
            case 4: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_4);
                break;
            }
            case 5: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_5);
                break;
            }
            case 6: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_6);
                break;
            }
            case 7: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_7);
                break;
            }
            case 8: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_8);
                break;
            }
            case 9: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_9);
                break;
            }
            case 10: {
                scorePic = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_score_10);
                break;
            }
            default: {
                scorePic = scoreB;
            }
        }
        imageView.setImageBitmap(scorePic);
        tipImage.setImageBitmap(bgIcon);
        // For low scores the reason box shows autoScore.errmsg_text only when autoScore reports
        // failure and the text is non-empty; otherwise, and for all scores of 8 or more, the box
        // is hidden.
        if (score < 8) {
            // 低分  需要健壮性
            if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {
                mRecordFScoreData = mRemoteRecord.autoScore.param;
                // success is a Boolean that is unboxed in the condition below.
                Boolean success = mRemoteRecord.autoScore.success; //显示低分原因
                String errorText = mRemoteRecord.autoScore.errmsg_text;
                if (!success && !TextUtils.isEmpty(errorText)) {
                    findViewById(R.id.score_msg_tip).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_error_info)).setText(mRemoteRecord.autoScore.errmsg_text);
                } else {
                    findViewById(R.id.score_msg_tip).setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.score_msg_tip).setVisibility(View.GONE);
        }
    }

    /**
     * 展示
     */
    private void initScoreView() {
        // Draws the score image first, so its null branch still runs before the detail rows are
        // hidden when there is no score.
        initScoreImage();
        if (null == mRecordFScoreData) {
            findViewById(R.id.rlv_score_detail).setVisibility(View.GONE);
            return;
        }
        // Each of the five fixed rows shows item i, passing the same i to getRemark and getResult;
        // rows past the list size are hidden and items past the fifth are not shown, so three
        // items give rows 1 to 3 visible and rows 4 to 5 gone.
        if (mRecordFScoreData.items.size() > 0) {
            findViewById(R.id.rlv_detail1).setVisibility(View.VISIBLE);
            RecordFScoreItem item = mRecordFScoreData.items.get(0);
            ((TextView) findViewById(R.id.item_remark1)).setText("[" + mRecordFScoreData.items.get(0).getRemark(0) + "]");
            ((TextView) findViewById(R.id.tv_item_score1)).setText(String.valueOf(mRecordFScoreData.items.get(0).value));
            String result = item.getResult(0);
            ((TextView) findViewById(R.id.tv_item_status1)).setText(result);
            ((TextView) findViewById(R.id.tv_item_status1)).setTextColor(mRecordFScoreData.items.get(0).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail1).setVisibility(View.GONE);
        }
        if (mRecordFScoreData.items.size() > 1) {
            findViewById(R.id.rlv_detail2).setVisibility(View.VISIBLE);
            RecordFScoreItem item = mRecordFScoreData.items.get(1);
            ((TextView) findViewById(R.id.item_remark2)).setText("[" + mRecordFScoreData.items.get(1).getRemark(1) + "]");
            ((TextView) findViewById(R.id.tv_item_score2)).setText(String.valueOf(mRecordFScoreData.items.get(1).value));
            String result = item.getResult(1);
            ((TextView) findViewById(R.id.tv_item_status2)).setText(result);
            ((TextView) findViewById(R.id.tv_item_status2)).setTextColor(mRecordFScoreData.items.get(1).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail2).setVisibility(View.GONE);
        }
        if (mRecordFScoreData.items.size() > 2) {
            findViewById(R.id.rlv_detail3).setVisibility(View.VISIBLE);
            RecordFScoreItem item = mRecordFScoreData.items.get(2);
            ((TextView) findViewById(R.id.item_remark3)).setText("[" + mRecordFScoreData.items.get(2).getRemark(2) + "]");
            ((TextView) findViewById(R.id.tv_item_score3)).setText(String.valueOf(mRecordFScoreData.items.get(2).value));
            String result = item.getResult(2);
            ((TextView) findViewById(R.id.tv_item_status3)).setText(result);
            ((TextView) findViewById(R.id.tv_item_status3)).setTextColor(mRecordFScoreData.items.get(2).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail3).setVisibility(View.GONE);
        }
        if (mRecordFScoreData.items.size() > 3) {
            findViewById(R.id.rlv_detail4).setVisibility(View.VISIBLE);
            RecordFScoreItem item = mRecordFScoreData.items.get(3);
            ((TextView) findViewById(R.id.item_remark4)).setText("[" + mRecordFScoreData.items.get(3).getRemark(3) + "]");
            ((TextView) findViewById(R.id.tv_item_score4)).setText(String.valueOf(mRecordFScoreData.items.get(3).value));
            String result = item.getResult(3);
            ((TextView) findViewById(R.id.tv_item_status4)).setText(result);
            ((TextView) findViewById(R.id.tv_item_status4)).setTextColor(mRecordFScoreData.items.get(3).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail4).setVisibility(View.GONE);
        }
        if (mRecordFScoreData.items.size() > 4) {
            findViewById(R.id.rlv_detail5).setVisibility(View.VISIBLE);
            RecordFScoreItem item = mRecordFScoreData.items.get(4);
            ((TextView) findViewById(R.id.item_remark5)).setText("[" + mRecordFScoreData.items.get(4).getRemark(4) + "]");
            ((TextView) findViewById(R.id.tv_item_score5)).setText(String.valueOf(mRecordFScoreData.items.get(4).value));
            String result = item.getResult(4);
            ((TextView) findViewById(R.id.tv_item_status5)).setText(result);
            ((TextView) findViewById(R.id.tv_item_status5)).setTextColor(mRecordFScoreData.items.get(4).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail5).setVisibility(View.GONE);
        }

    }

    /**
     * 结果数据展示
     */
    private void initCommentView() {
        ((TextView) findViewById(R.id.see_result)).setText(mCommentContent);   //判读结果
        ((TextView) findViewById(R.id.tv_see_time)).setText("判读时间：" + mCommentTime);
        // Fills the comment, date, gestational age and movement counts from the fetched record;
        // this block parses beginDate as epoch milliseconds, and any parse failure is swallowed,
        // leaving the layout's date texts in place.
        try {
            String date = DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss");
            String ET = DateTimeUtil.getFormatCurrentTime(String.valueOf(Long.parseLong(mRemoteRecord.beginDate) + mRemoteRecord.timeLong * 1000), "HH:mm:ss");
            ((TextView) findViewById(R.id.score_time)).setText(date);
            ((TextView) findViewById(R.id.time_info_date)).setText("监护时间:" + date);
        } catch (Exception IgnoredKey) {

        }

        String beginTime = "";
        // Same order as elsewhere: the record's gestational text first, then the age that
        // UserInfoManager derives for this context.
        if (null != mRemoteRecord.gestAgeText) {
            beginTime = mRemoteRecord.gestAgeText;
        } else {
            beginTime = UserInfoManager.getBirthWeek(this);
        }

        ((TextView) findViewById(R.id.score_mather_info)).setText("孕" + beginTime);
        // The trace view gets the start time so it can label its time axis.
        mPlaydemoView.beginDate = mRemoteRecord.beginDate;
        findViewById(R.id.rlv_result).setVisibility(View.GONE);
        totalTime = (TextView) findViewById(R.id.time_right);
        totalTime.setText("/ " + toatTimeStr);
        String fMcount = String.valueOf(mRemoteRecord.fmCount);
        String mergeFm = String.valueOf(mRemoteRecord.mergeFm);
        // Automatic, merged and manual movement counts come straight from the record fields as
        // strings.
        beatTimesTv.setText(fMcount);
        manualCountTV.setText(mergeFm);
        String hFmCount = String.valueOf(mRemoteRecord.hFmCount);
        manualTV.setText("手动胎动次数:" + hFmCount);

    }

    /**
     * plydemo 展示数据
     */
    private void initPlay() {
        // len is the "tmLong" extra in seconds and is used only for the total-time label, not for
        // the sample count.
        int len = 0;
        if (getIntent().getStringExtra("tmLong") != null) {
            len = Integer.parseInt(getIntent().getStringExtra("tmLong"));
        }
        // Each call makes a new MediaPlayer and wires both listeners before loading the file.
        player = new MediaPlayer();

        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        try {
            //加载音频播放文件路径
            File file = new File(fRecordPath, fAudioPath);
            // When the audio file is absent no data source is set, so prepare throws, the catch
            // swallows it, length keeps its previous value and the hm button stays hidden.
            if (file.exists()) {
                player.setDataSource(file.toString());
            }
            player.prepare();
            length = player.getDuration();
            findViewById(R.id.rlv_hmBt).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        } finally {

            // Falls back to the monitored duration when the audio covers less than half of it;
            // with checkTimeLong 1200 the cutoff is 600000 ms, so 300000 ms of audio becomes
            // length 1200000. Integer division makes the cutoff 0 when checkTimeLong is 1.
            if (length < checkTimeLong / 2 * 1000) {
                length = checkTimeLong * 1000;
            }
            // Runs in finally so datas is built and the trace view wired even when the audio
            // failed to load.
            datas = DateTimeUtil.getDatas(length, fRecordPath, fFhrPath);
            playBtn.setOnClickListener(this);
            // Dragging the trace reports a position in ms, which goes through the same setRate
            // path as playback polling.
            mPlaydemoView.setNotifycrolledListener((rate) -> {
                setRate(rate);
            });
            mPlaydemoView.setDatas(datas);
            mPlaydemoView.setMediaPlay(player);
        }

        toatTimeStr = Listener.formatTime(len);
        ((TextView) findViewById(R.id.time_right)).setText("/ " + toatTimeStr);
        timingTv.setText(toatTimeStr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            // Starting is allowed only once datas exists, so setRate has samples to index.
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

    private void play() {
        player.start();
        // The first poll runs 100 ms after start; after that playR keeps a 500 ms pace.
        handler.postDelayed(playR, 100);
    }

    private void pause() {
        // Removing playR happens even when the player was not playing, so pause also stops a
        // pending poll.
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(playR);
    }

    private void setRate(int position) {
        //更新所有
        mPlaydemoView.setTime(position);
        // Turns milliseconds into a sample index at 500 ms per sample; 61750 ms gives index 123
        // and the label formatTime(61).
        String timem = Listener.formatTime(position / 1000);
        int rate = position / 500;
        setRate(rate, timem);
    }

    private void setRate(int rate, String timem) {

        timingTv.setText(timem);
        // Indexes outside datas update only the time label and leave the last rate and contraction
        // values shown.
        if (rate < datas.length && rate >= 0) {
            Listener.TimeData timeData = datas[rate];
            //心率
            if ((timeData.heartRate >= 50) && (timeData.heartRate <= 210)) {
                rateTv.setText(String.valueOf(timeData.heartRate));
            } else {
                rateTv.setText(getString(R.string.data_none));
            }
            //宫缩
            tocoTv.setText(String.valueOf(timeData.tocoWave));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pause runs first so playR is removed before release and no queued poll reaches the
        // released player.
        if (player != null) {
            pause();
            player.stop();
            player.release();
        }
    }

    private void refreshBottomStateAndTitle() {
        // The button reads "view interpretation" once the record has been asked; otherwise it
        // shows the remaining count, where "-1" means unlimited, "3" gives "(剩3次)", and zero, any
        // other value or a missing profile gives the plain label.
        findViewById(R.id.llv_bottom_op).setVisibility(View.VISIBLE);
        String btnText;
        String titleStr;

        if (mRemoteRecord.hasAsk()) {
            btnText = "查看医生判读";
            titleStr = "-医贝诺，宝贝的第一心跳守护者。-";
        } else {
            if (null != LoginManager.getInstance().mMotherInfo) {
                if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                    btnText = "提交医生判读(不限次)";
                } else {
                    int count = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
                    if (count > 0) {
                        btnText = "提交医生判读(剩" + count + "次)";
                    } else {
                        btnText = "提交医生判读";
                    }
                }
            } else {
                btnText = "提交医生判读";
            }
            if (null != mRecordFScoreData) {
                int score = Integer.parseInt(mRecordFScoreData.score);
            }
            titleStr = "-医贝诺，宝贝的第一心跳守护者-";
        }
        ((TextView) findViewById(R.id.bottom_tip)).setText(titleStr);
        ((TextView) findViewById(R.id.tv_optitle)).setText(btnText);
    }

    // 提交判读前检查监护时长
    private void authAlertOperateClick() {
        // A record with hasReport 1 opens the result directly; under 1200 s the bottom dialog
        // warns about the short recording, and following the listener order used by the other
        // TipDialog calls here, the button labelled "继续提交" carries onOperateClick while "取消" does
        // nothing.
        float recordTime = mRemoteRecord.timeLong;
        if (mRemoteRecord.hasReport == 1) {
            jumpDoAskInfo();
        } else if (recordTime < 1200) {
            new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), (view) -> {
            }, (view) -> {
                onOperateClick();
            }).setSureBtnText("取消").setCancelBtnText("继续提交").setContent("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。").show(Gravity.BOTTOM);
            // 提示
        } else {
            onOperateClick();
        }
    }

    private void onOperateClick() {
        // Without a login profile it shows the network error and stops; the count is parsed before
        // the "-1" test, so a non-numeric count throws here.
        if (!mRemoteRecord.hasAsk()) {
            if (LoginManager.getInstance().mMotherInfo == null) {
                showNetworkError();
                return;
            }
            int count = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
            // Unlimited asks a yes/no question, a positive count shows the remaining number before
            // confirming, zero offers the purchase screen, and any other negative value submits
            // without a dialog.
            if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), (view) -> {
                    doAskApply();
                }, (view) -> {

                }).setSureBtnText("确定").setCancelBtnText("取消").setContent(("是否发起医生判读?")).show(Gravity.BOTTOM);
            } else {
                if (count > 0) {
                    String str = "剩余医生判读" + count + "次，是否继续？";
                    new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), (view) -> {
                        doAskApply();
                    }, (view) -> {

                    }).setSureBtnText("确定").setCancelBtnText("取消").setContent(str).show(Gravity.BOTTOM);
                } else if (count == 0) {
                    new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), (view) -> {
                        goBuy();
                    }, (view) -> {

                    }).setSureBtnText("去购买").setCancelBtnText("取消").setContent(("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。")).show(Gravity.BOTTOM);
                } else {
                    doAskApply();
                }
            }
        } else {
            jumpDoAskInfo();
        }

    }

    private void goBuy() {
        startActivity(new Intent(DoctorDetailActivity.this, BuyServiceAct.class));
    }

    private void doAskApply() {
        showProgressHUD(this, "处理中");
        // Submits this record id for interpretation with the fixed arguments "", "1", "1".
        MineApiProvider.getInstance().doAskMore(Application.userToken(), id, "", "1", "1", new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                // On a network error only the progress dialog is closed; nothing is shown to the
                // user.
                dismissProgressHUD();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    Toast.makeText(DoctorDetailActivity.this, "发起成功，请耐心等待判读结果", Toast.LENGTH_SHORT).show();
                    // The record is marked as asked locally with reply version "200", so
                    // jumpDoAskInfo can pick DskAnalysisActivity without a new fetch when
                    // AppConfig.isFhrVersion is set.
                    mRemoteRecord.hasAsk = 1;
                    mRemoteRecord.replyVersion = "200";
                    jumpDoAskInfo();
                } else {
                    Toast.makeText(DoctorDetailActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void shareMusic() {
        // Makes the stored paths absolute in place, trimming one leading slash so "/a/b.mp3"
        // becomes the host followed by "a/b.mp3" without a double slash; the record keeps the
        // absolute form afterwards.
        if (!mRemoteRecord.audioPath.startsWith("http")) {
            // 不是全路径的进行地址补充
            if (mRemoteRecord.audioPath.startsWith("/")) {
                mRemoteRecord.audioPath = "https://md.fetalcare.example/" + mRemoteRecord.audioPath.substring(1);
            } else {
                mRemoteRecord.audioPath = "https://md.fetalcare.example/" + mRemoteRecord.audioPath;
            }
            if (mRemoteRecord.fhrPath.startsWith("/")) {
                mRemoteRecord.fhrPath = "https://md.fetalcare.example/" + mRemoteRecord.fhrPath.substring(1);
            } else {
                mRemoteRecord.fhrPath = "https://md.fetalcare.example/" + mRemoteRecord.fhrPath;
            }
        }
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_mini);
        String weekStr = "";
        if (null != mRemoteRecord.gestAgeText) {
            weekStr = mRemoteRecord.gestAgeText;
        } else {
            weekStr = UserInfoManager.getBirthWeek(this);
        }
        // Sends the absolute audio URL as a music message to a chat session, titled with the
        // gestational age text.
        ShareUtils.sendMusicToWeiXinOs11(this, "" + weekStr, "医贝诺，宝贝的第一心跳守护者。", mRemoteRecord.audioPath, sourceBitmap, SendMessageToWX.Req.WXSceneSession);
    }

    //分享胎心网址 传递shareId
    private void shareWebUrl() {
        // When ShareUtils.checkWeixinApp returns true, an image of the trace is shared; otherwise
        // a web link built from the record's shareId is sent, titled with the mother's name and
        // gestational age.
        if (ShareUtils.checkWeixinApp(this)) {
            shareMonitorLine();
        } else {
            Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_mini);
            String titleStr = "";
            String realName = LoginManager.getInstance().mMotherInfo != null ? LoginManager.getInstance().mMotherInfo.realName : "";
            if (null != mRemoteRecord.gestAgeText) {
                titleStr = (realName + mRemoteRecord.gestAgeText);
            } else {
                titleStr = (realName + UserInfoManager.getBirthWeek(this));
            }
            ShareUtils.sendWebUrlToWeiXin(this, "" + titleStr, "医贝诺，宝贝的第一心跳守护者。", "https://m.fetalshare.example/index.html?shareId=" + mRemoteRecord.shareId, sourceBitmap, SendMessageToWX.Req.WXSceneSession);
        }
    }

    private void shareMonitorLine() {
        // 调整底部界面
        mPlaydemoView.switchDrawState(true);
        int perViewHeight = DensityUtil.dip2px(54);
        // Capture height grows with duration: three 54 dp rows per minute plus six, so a 1200 s
        // record gives 20 * 3 + 6 = 66 rows, that is 66 * dip2px(54) pixels.
        int viewCount = (int) (mRemoteRecord.timeLong / 60 * 3 + 6);
        Bitmap bitmap = SimpleUtils.shotScrollView(mPlaydemoView, viewCount * perViewHeight);
        mPlaydemoView.switchDrawState(false);
        // The image goes to the chat app only on Android N+ when the app check passes; otherwise
        // it is saved to the gallery under a millisecond-timestamp name, and the toast reports
        // whether saving worked.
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

    public void onSlideViewButtonClick(View view) {
        if (isOpen) {
            isOpen = false;
            // INVISIBLE rather than GONE keeps the tip image's space, so the layout does not jump
            // while toggling.
            view.setVisibility(View.INVISIBLE);
        } else {
            isOpen = true;
            view.setVisibility(View.VISIBLE);
        }
    }

    ImageView tipImage;

    public void initTipView() {
        tipImage = findViewById(R.id.tip_view_show);
    }

    private void jumpReport() {
        // Like jumpHorPlayView, the record goes through the Application singleton, and only sizes,
        // times, paths and the hasReport flag go as extras.
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        Intent intent = new Intent(this, ReportAct.class);
        intent.putExtra("length", length);
        intent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        intent.putExtra("beginL", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("recordPath", fRecordPath);
        intent.putExtra("fhrPath", fFhrPath);
        intent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));
        startActivity(intent);
    }

    private void jumpDoAskInfo() {
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        Intent intent;
        // DskAnalysisActivity is chosen only for reply version "200" with AppConfig.isFhrVersion
        // set; every other case opens ScoreDetailAct with the same extras.
        if (null != mRemoteRecord.replyVersion && mRemoteRecord.replyVersion.equals("200") && AppConfig.isFhrVersion) {
            intent = new Intent(this, DskAnalysisActivity.class);
        } else {
            intent = new Intent(this, ScoreDetailAct.class);
        }
        // The directory is always Download_Path, whatever fRecordPath holds, and "tmLong" is sent
        // as a string to match the parseInt in the receiver's own initIntent.
        intent.putExtra("recordPath", FileUtils.Download_Path);
        intent.putExtra("audioPath", fAudioPath);
        intent.putExtra("fhrPath", fFhrPath);
        intent.putExtra("id", id);
        intent.putExtra("checkTime", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("tmLong", "" + checkTimeLong);
        startActivity(intent);
    }

    /**
     * 提交判读定时器
     */
    private STimeThread timeThread;
    /**
     * "1", taken from the intent, arms the reminder timer once; alertDoctorApply resets it to "0"
     * when the timer starts, so a refetch does not arm it again.
     */
    private String applyStatus = "0";
    /**
     * Set once the reminder dialog has been shown; nothing in this class sets it back to false, so
     * the reminder appears at most once per screen instance.
     */
    private boolean alertApplyAlert;

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the timer and resets the tick count; because applyStatus is
        // already "0", returning does not restart it.
        timeStop();
    }

    private void startTime() {
        // Any running timer is stopped first, so two timers never feed reportHandler at once.
        timeStop();
        timeThread = new STimeThread();
        timeThread.start();
    }

    private void timeStop() {
        if (null != timeThread) {
            timeThread.stopSelf();
            timeThread = null;
        }
        // The count resets with every stop, so a restart waits a full five ticks again.
        searchTime = 0;
    }

    /**
     * Used only as the message code for the timer ticks, not as a delay; the ticks come every 1000
     * ms.
     */
    public final int AITIME = 10000;  //延时判断提交
    private int searchTime = 0;
    /** 判读提醒定时器 */
    private final Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("Error", "handleMessage: 定时刷新");
            switch (msg.what) {
                case AITIME:
                    searchTime++;
                    // The first tick is sent right away, so the fifth arrives about 4 s after
                    // startTime, and the reminder then shows once.
                    if (searchTime >= 5 && !alertApplyAlert) {  //计时满 5 次后弹出判读提醒
                        alertApply();
                        alertApplyAlert = true;
                    }
                    break;
            }
        }
    };

    /**
     * 定时器
     */
    private class STimeThread extends Thread {
        /**
         * The thread's run only schedules the Timer, which has its own worker thread, so this
         * thread ends right after scheduling; the Timer exists from construction.
         */
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                reportHandler.sendEmptyMessage(AITIME);
            }
        };

        @Override
        public void run() {
            timer.schedule(timerTask, 0, 1000);
        }

        public STimeThread() {
        }

        public void stopSelf() {
            // Cancelling both the task and the timer and then removing queued AITIME messages
            // keeps a tick that is already queued from counting after the stop.
            if (timerTask != null)
                timerTask.cancel();
            if (timer != null)
                timer.cancel();
            reportHandler.removeMessages(AITIME);
        }
    }

    // 判断弹框 分高低分 确定是否弹框
    private void alertDoctorApply() {
        // Asked records never get a reminder; a record of at least 1200 s with applyStatus "1"
        // arms the timer, and otherwise a failed auto-score with a reason text shows that reason
        // once in a bottom dialog.
        if (mRemoteRecord != null && mRemoteRecord.hasAsk()) {
            return;
        }
        Log.e("YXZTAG", "判读提醒");
        if (null != mRemoteRecord) {
            if (mRemoteRecord.timeLong >= 1200 && applyStatus.equals("1")) { //监护时间不少于20分钟
                applyStatus = "0";
                startTime();
            } else {
                if (null != mRemoteRecord && null != mRemoteRecord.autoScore && !mRemoteRecord.autoScore.success && !TextUtils.isEmpty(mRemoteRecord.autoScore.errmsg_text)) {
                    // 显示摘要简介弹框
                    new com.taltavel.fhr.checkAndPlay.TipDialog(this).setText(mRemoteRecord.autoScore.errmsg_text).show(Gravity.BOTTOM);
                }
            }
        }
    }

    // 定时到达后弹出判读提醒
    private void alertApply() {
        // An asked record stops the timer and shows nothing; otherwise the score defaults to 0, so
        // a missing autoScore or param leads to the low-score prompt.
        if (mRemoteRecord != null && mRemoteRecord.hasAsk == 1) {
            timeStop();
            return;
        }
        int score = 0;
        if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {
            if (null != mRecordFScoreData) {
                score = Integer.parseInt(mRecordFScoreData.score);
            } else {
                score = 0;
            }
        }
        // 根据分数选择提示
        if (score >= 8 && mRemoteRecord.autoScore != null) {
            startWarn();
        } else {
            startError();
        }
    }

    // 提交弹出框
    private void startWarn() {
        // The first listener, on the "去判读" button, runs onAlertOperateClick; the other button just
        // closes the dialog.
        new YxzDialog(this, view1 -> {
                    onAlertOperateClick();
                    Log.e("YXZTAG", "取消");
                },
                view -> {
                }).setTitle("温馨提示").setContent("对AI初筛结果有疑问？去发起医生判读！").setCancelBtnText("我知道了").setSureBtnText("去判读").setSureBtnBg(getDrawable(R.drawable.btn_alert_light)).show(Gravity.BOTTOM);
    }

    private void startError() {
        // Same dialog and same submit path as startWarn, with wording and button text for a low
        // score and the default button background.
        new YxzDialog(this, view1 -> {
                    onAlertOperateClick();
                    Log.e("YXZTAG", "取消");
                },
                view -> {
                }).setTitle("温馨提示").setContent("本次评分较低，为了胎儿健康，建议发起医生判读！").setCancelBtnText("暂不需要").setSureBtnText("去判读").show(Gravity.BOTTOM);
    }

    // 提交弹框跳转回调
    private void onAlertOperateClick() {
        // Unlike onOperateClick, this path submits without a confirmation dialog when the count is
        // positive or unlimited.
        if (!mRemoteRecord.hasAsk()) {
            // A missing profile shows the network error and stops; a zero count still offers the
            // purchase screen through the same dialog as onOperateClick.
            if (LoginManager.getInstance().mMotherInfo == null) {
                showNetworkError();
                return;
            }
            // parseInt runs before the "-1" test, so the count string must be numeric even when it
            // means unlimited.
            int count = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
            if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)) {
                doAskApply();
            } else {
                if (count > 0) {
                    doAskApply();
                } else if (count == 0) {
                    new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), (view) -> {
                        goBuy();
                    }, (view) -> {

                    }).setSureBtnText("去购买").setCancelBtnText("取消").setContent(("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。")).show(Gravity.BOTTOM);
                } else {
                    doAskApply();
                }
            }
        } else {
            jumpDoAskInfo();
        }
    }

}
