/*
 * Shows one monitoring record's automatic score. It loads the record by the id from the intent and
 * downloads its heart-rate data file and audio file into the download folder, unless both are
 * already there. It then fills the score card, the comment area and a scrolling curve that plays
 * in step with the audio. Control runs onCreate, initData, authPermission, initScoreInfo,
 * initShowData, downloadFileAndSkip and then initDataFhr, which builds the player and then the
 * score and comment views. mRemoteRecord, mRecordFScoreData, the file names and checkTimeLong are
 * set during that load and read later by the click handlers, while playback reposts a runnable
 * every 500 ms to move the curve and the labels.
 */
package com.taltavel.app.doctor;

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
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.PermissionUtils;
import com.taltavel.app.vc.YxzPlayActivity;
import com.taltavel.app.vc.record.YxzScoreDescActivity;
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
import com.taltavel.model.RemoteRecord;
import com.taltavel.net.AppConfig;
import com.taltavel.net.MineApiProvider;
import com.taltavel.util.DensityUtil;
import com.taltavel.util.Listener;
import com.taltavel.widget.TipDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.List;

import rx.Observer;

/**
 * Implements View.OnClickListener only for the play button; every other view in initUI gets its
 * own lambda.
 */
public class YxzAiDetailActivity extends BaseAct implements View.OnClickListener {

    /**
     * Remark and formatted creation time of the first recordScore entry, written into the comment
     * area by initCommentView; both stay null when the record has no score entries.
     */
    private String mCommentContent;
    private String mCommentTime;

    /**
     * Created in initPlay once the files are ready and released in onDestroy; the click handlers
     * that check isPlaying rely on the load having reached initPlay.
     */
    private MediaPlayer player;
    private ImageView playBtn;
    private TextView timingTv, tocoTv, rateTv;
    /**
     * Formatted total length from Listener.formatTime(checkTimeLong); starts as "00:00" and is
     * also written to the timing label when playback completes.
     */
    private String toatTimeStr = "00:00";

    /**
     * Curve samples built by DateTimeUtil.getDatas; setRate indexes them by playback milliseconds
     * divided by 500, so each entry covers half a second and 61,000 ms maps to entry 122.
     */
    private Listener.TimeData[] datas;

    private PlaydemoView mPlaydemoView;

    private TextView totalTime;


    private RecordFScore mRecordFScoreData;

    /**
     * fRecordPath is the folder and fAudioPath and fFhrPath are bare file names inside it, joined
     * with it by initPlay and getDatas; checkTimeLong is the record length in seconds.
     */
    private String fRecordPath = null;
    private int checkTimeLong = 0;
    private String fFhrPath = null;
    private String fAudioPath = null;

    /**
     * Playback length in milliseconds: the audio duration, or checkTimeLong * 1000 when the audio
     * is missing or shorter than half the record.
     */
    private int length = 0;
    private ScrollView scrollView;
    private RemoteRecord mRemoteRecord;
    ImageView tipImage;
    /**
     * Tracks whether tipImage is currently shown; starts false, so the first tap on btn_score_qtn
     * shows it.
     */
    boolean isOpen;
    /**
     * Record id from the "id" extra, used for the fetch, for the doctor-reading request and as an
     * extra for ScoreDetailAct.
     */
    private String id;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yxz_ai_detail);
        ImmersionBar.with(this)
                .statusBarColor(R.color.autoScore_bar)
                .init();

        setUpNavigationBar(findViewById(R.id.rlv_titleC));

        // initData starts the permission check and the record fetch; initTipView only looks up
        // tipImage, which initScoreImage needs once the record has loaded.
        initUI();
        initData();
        initTipView();
        AppConfig.hasSkip = false;
        ActivityStack.getActivityStack().pushActivity(this);
    }
    private void initIntent() {
        Intent ITintent = getIntent();
        fRecordPath = ITintent.getStringExtra("recordPath");
        fAudioPath = ITintent.getStringExtra("audioPath");
        fFhrPath = ITintent.getStringExtra("fhrPath");
        checkTimeLong = ITintent.getIntExtra("tmLong", 0);

    }

    /**
     * Fetches the record at once when PermissionUtils reports no missing storage permission or
     * AppConfig.skipPermissions is set. Otherwise it asks through XXPermissions and fetches only
     * when every requested permission is granted. A partial grant or a denial opens the system
     * permission page instead, and the record is not fetched on that path.
     */
    private void authPermission() {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!PermissionUtils.lacksPermissions(this, PERMISSIONS_STORAGE)){
            initScoreInfo(false);
            return;
        }
        if (AppConfig.skipPermissions){
            initScoreInfo(false);
        }else {
            XXPermissions.with(this)
                    .permission(Permission.READ_EXTERNAL_STORAGE)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant shows a toast and opens the settings page, then
                            // returns without loading the record.
                            if (!all) {
                                Toast.makeText(YxzAiDetailActivity.this,"获取部分权限成功，请手动授予权限",Toast.LENGTH_LONG).show();
                                XXPermissions.startPermissionActivity(YxzAiDetailActivity.this,permissions);
                                return;
                            }

                            initScoreInfo(false);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                Toast.makeText(YxzAiDetailActivity.this,"被永久拒绝授权，请手动授予权限",Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(YxzAiDetailActivity.this,"被永久拒绝授权，请手动授予权限",Toast.LENGTH_LONG).show();
                            }

                            XXPermissions.startPermissionActivity(YxzAiDetailActivity.this, permissions);
                        }
                    });
        }

    }



        /**
         * Passes the loaded record straight on to downloadFileAndSkip.
         */
        private void initShowData(RemoteRecord data) {

            downloadFileAndSkip(data);

    }

    /**
     * Turns the record's two remote files into local names under FileUtils.Download_Path. It draws
     * right away when both files already exist; otherwise it downloads the fhr file first and the
     * audio file inside that success callback, so initDataFhr runs only after both are on disk. A
     * failed download only dismisses the progress HUD, and main_content_view is not made visible
     * on that path.
     */
    private void downloadFileAndSkip(RemoteRecord remoteRecord) {
        showProgressHUD(YxzAiDetailActivity.this,"数据加载中...");


        // Reads the field mRemoteRecord, which initScoreInfo sets to the same object it passes in
        // as remoteRecord.
        if (mRemoteRecord != null && mRemoteRecord.recordScore.size()>0){

            mCommentContent = mRemoteRecord.recordScore.get(0).remark;
            mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm),"yyyy-MM-dd HH:mm:ss");
        }




         // When the record has no autoScore, mRecordFScoreData stays null and initScoreImage shows
         // the error state with the red theme.
         if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {

             mRecordFScoreData = mRemoteRecord.autoScore.param;
         }

            final RemoteRecord infoData = remoteRecord;

            // Only audioPath is checked for an absolute http address, and a relative audio path
            // makes both paths get the same host prefix together.
            if (!infoData.audioPath.startsWith("http")){
                infoData.audioPath = "https://files.example/"+infoData.audioPath;
                infoData.fhrPath = "https://files.example/"+infoData.fhrPath;
            }


            fRecordPath = FileUtils.Download_Path;
            checkTimeLong = (int) infoData.timeLong;
            // Any query string after the first '?' is cut off before the file name is taken, so it
            // never becomes part of the local file name.
            final String fileNameAudio = FileUtils.getFileNameFromPath(infoData.audioPath.split("\\?")[0]);
            String fileNameFhr = FileUtils.getFileNameFromPath(infoData.fhrPath.split("\\?")[0]);

            String fileDir = FileUtils.Download_Path;
            File recordDir = new File(fileDir);
            final File fhrFile = new File(fileDir,fileNameFhr);
            final File audioFile = new File(fileDir,fileNameAudio);

            // From here on the two paths hold only file names, which initPlay and getDatas join
            // with fRecordPath.
            fAudioPath = fileNameAudio;
            fFhrPath = fileNameFhr;
            // Both files must be present to skip the network; if either one is missing, both are
            // downloaded again.
            if (FileUtils.isLocalFile(fhrFile) && FileUtils.isLocalFile(audioFile)){
                dismissProgressHUD();

                initDataFhr();
                return;
            }

            DownloadUtil.get().download(infoData.fhrPath, FileUtils.Download_Path, fileNameFhr, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {

                    // download audio file
                    DownloadUtil.get().download(infoData.audioPath, FileUtils.Download_Path, fileNameAudio, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            dismissProgressHUD();
                            // The view setup is posted to the main thread through
                            // initDataFhrOnUiThread, since views may only be changed there.
                            initDataFhrOnUiThread();
                        }

                        @Override
                        public void onDownloading(int progress) {

                        }

                        @Override
                        public void onDownloadFailed(Exception e) {

                            dismissProgressHUD();

                        }
                    });



                }

                @Override
                public void onDownloading(int progress) {
                    Log.d("DownloadUtil", progress +"");
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    dismissProgressHUD();
                }
            });


    }
    /**
     * Wraps initDataFhr in runOnUiThread for use from download callbacks.
     */
    private void initDataFhrOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDataFhr();
            }
        });
    }

    /**
     * The order matters: initPlay sets datas and toatTimeStr before initCommentView writes "/ " +
     * toatTimeStr into the total-time label, and initScoreView then picks the score image and the
     * detail rows.
     */
    private void initDataFhr() {

        initPlay();

        if (mRemoteRecord != null && mRemoteRecord.recordScore.size()>0){

            mCommentContent = mRemoteRecord.recordScore.get(0).remark;
            mCommentTime = DateTimeUtil.getFormatCurrentTime(String.valueOf(mRemoteRecord.recordScore.get(0).createTm),"yyyy-MM-dd HH:mm:ss");
        }


        initScoreView();
        initCommentView();


        // The scroll content is made visible only after the player, score and comment views are
        // filled.
        findViewById(R.id.main_content_view).setVisibility(View.VISIBLE);




    }

    /**
     * Binds the labels used during playback and wires each button; the handlers read mRemoteRecord
     * and player, which exist only once the record has loaded.
     */
    private void initUI() {
        ((TextView) findViewById(R.id.tv_basetitle_cetener)).setText("医贝诺AI智能评分");
        timingTv = findViewById(R.id.time);
        mPlaydemoView = findViewById(R.id.playdemoView);
        playBtn = findViewById(R.id.play);
        playBtn.setOnClickListener(this);
        rateTv = findViewById(R.id.fhr);
        tocoTv = findViewById(R.id.tv_toco);

        findViewById(R.id.icon_share_image).setOnClickListener(v -> {
            shareMonitorLine();
        });

        findViewById(R.id.doView).setOnClickListener(v -> {
            authAlertOperateClick();
        });
        // 显示/隐藏评分提示图
        findViewById(R.id.btn_score_qtn).setOnClickListener(v -> {

            onSlideViewButtonClick(tipImage);

        });

        findViewById(R.id.btn_image).setOnClickListener(v -> {
            jumpHorPlayView();
        });
        findViewById(R.id.score_desc_view).setOnClickListener(v -> {
            jumpScoreVC();
        });

        scrollView = (ScrollView) findViewById(R.id.main_content_view);

        // setOnScrollChangeListener exists only from API 23, so on older devices the header text
        // colours never change while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    scrollViewListener(scrollY);

                }
            });
        }
    }

    /**
     * Switches the header text to white once the scroll passes 300 px above
     * play_view_time_content; with that view's top at 1200 px, the switch happens for scrollY
     * above 900.
     */
    private void scrollViewListener(int scrollY){
        if (scrollY > findViewById(R.id.play_view_time_content).getTop() - 300){
            // 字体变白
            ((TextView)findViewById(R.id.tv_play_title)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.time_info_date)).setTextColor(getResources().getColor(R.color.white));

        }else {
            // 字体变黑
            ((TextView)findViewById(R.id.tv_play_title)).setTextColor(getResources().getColor(R.color.text_color));
            ((TextView) findViewById(R.id.time_info_date)).setTextColor(getResources().getColor(R.color.text_gblack_color));

        }
    }

    /**
     * Pauses playback and resets the button icon before leaving, so the audio does not go on under
     * the description screen.
     */
    private void jumpScoreVC() {
        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }

        Intent drawIntent = new Intent(this, YxzScoreDescActivity.class);
        startActivity(drawIntent);
    }

    /**
     * Hands the record to the next screen through the Application instance and passes the file
     * locations, the length and the patient details as extras.
     */
    private void jumpHorPlayView() {
        Application.getInstance().mRemoteRecord=mRemoteRecord;

        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }

        Intent drawIntent = new Intent(this, YxzPlayActivity.class);
        drawIntent.putExtra("recordPath", fRecordPath);
        drawIntent.putExtra("fAudioFile", fAudioPath);
        drawIntent.putExtra("fFhrFile", fFhrPath);
        drawIntent.putExtra("checkDuration", checkTimeLong);

        String userAage = "未知";
        String realName = "患者";
        // The age and name keep their "未知" and "患者" defaults when no mother info is logged in.
        if (LoginManager.getInstance().mMotherInfo != null) {
            userAage = LoginManager.getInstance().mMotherInfo.age;
            realName = LoginManager.getInstance().mMotherInfo.realName;
        }
        // The gestational age falls back to the logged-in mother's gravidaWeek when the record has
        // no gestAgeText.
        String birthDate = mRemoteRecord.gestAgeText !=null ? mRemoteRecord.gestAgeText : LoginManager.getInstance().mMotherInfo.gravidaWeek;
        String beginDate = mRemoteRecord.beginDate;
        String fMcount = String.valueOf(mRemoteRecord.fmCount);
        String mergeFm = String.valueOf(mRemoteRecord.mergeFm);
        String beatFm = String.valueOf(mRemoteRecord.fmCount);
        String manualFm=  String.valueOf(mRemoteRecord.hFmCount);

        drawIntent.putExtra("userAage", userAage);
        drawIntent.putExtra("birthDate", birthDate);
        drawIntent.putExtra("realName", realName);
        drawIntent.putExtra("beginDate", beginDate);
        drawIntent.putExtra("fMcount", fMcount);
        drawIntent.putExtra("mergeFm", mergeFm);
        drawIntent.putExtra("beatFm", beatFm);
        drawIntent.putExtra("manualFm", manualFm);
        startActivity(drawIntent);
    }

    /**
     * Reads the record id before authPermission, because every path that fetches the record uses
     * id.
     */
    private void initData() {

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        authPermission();

    }

    /**
     * Runs again on return from other screens, so the bottom bar is rebuilt whenever the record is
     * already loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Application.initUserInfo();

        refreshBottom();
    }

    /**
     * Does nothing until both the record and motherInfo exist. Runs on resume; the record's load
     * fills the bar itself.
     */
    private void refreshBottom() {
        if (LoginManager.getInstance().motherInfo != null && mRemoteRecord != null) {
            refreshBottomStateAndTitle();
        }
    }


    /**
     * bShowProgress is false in every call here, because downloadFileAndSkip shows its own HUD.
     */
    private void initScoreInfo(boolean bShowProgress) {

        if (bShowProgress) {
            showProgressHUD(this, "");
        }


        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), id, true, new Observer<RecordDetailResponse>() {
            @Override
            public void onCompleted() {

                dismissProgressHUD();

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RecordDetailResponse recordDetailResponse) {
                // Only a successful response stores the record, starts the file download and fills
                // the bottom bar; any other response leaves the screen as it was.
                if (recordDetailResponse.isSuccess()) {
                    mRemoteRecord = recordDetailResponse.data;

                    initShowData(mRemoteRecord);
                    refreshBottomStateAndTitle();

                }

            }
        });


    }

    /**
     * Large score digit image, set by initScoreImage.
     */
    ImageView imageView;

    /**
     * Picks the digit image, tip image, background gradient and status-bar colour from the score.
     * With no score data it uses icon_score_00, the red theme and an error text; a score below 8
     * uses the red theme and 8 or more the blue one. Scores outside 0 to 10 fall to the default
     * case and keep icon_score_00. For example, "6" gives the red theme and icon_score_6, and
     * shows a tip only if autoScore failed with a non-empty errmsg_text.
     */
    private void initScoreImage() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ai_detail_root);
        Bitmap bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_00);

        imageView = (ImageView) findViewById(R.id.score_info_img);
        Bitmap scoreBit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tip_red_y);
        Bitmap scoreBit1;

        if (mRecordFScoreData == null) {
            imageView.setImageBitmap(bit0);
            tipImage.setImageBitmap(scoreBit0);
            rl.setBackground(getDrawable(R.drawable.bg_ai_gradient));
            ImmersionBar.with(this)
                    .statusBarColor(R.color.autoScore_err_bar)
                    .init();

            findViewById(R.id.score_msg_tip).setVisibility(View.VISIBLE);

            String err = "本次所提交的胎心监护数据不完整,请重做后再次提交。若自觉胎动异常或减少，请立即就医。";
            // timeLong is in seconds, so 20*60 is 1200 s; a 900 s record gets the "under 20
            // minutes" text instead of the incomplete-data text.
            if (mRemoteRecord != null && mRemoteRecord.timeLong < 20*60f) {
                err = "本次监护时长未到20分钟，请重做后再次提交。若自觉胎动异常或减少，请立即就医。";
            }
            ((TextView) findViewById(R.id.tv_error_info)).setText(err);


        } else {
            // score is stored as a string and must hold an integer, since Integer.parseInt throws
            // NumberFormatException otherwise.
            int scoreNum = Integer.parseInt(mRecordFScoreData.score);
            if (scoreNum < 8) {
                scoreBit1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tip_red_y);


                rl.setBackground(getDrawable(R.drawable.bg_ai_gradient));
                ImmersionBar.with(this)
                        .statusBarColor(R.color.autoScore_err_bar)
                        .init();
                findViewById(R.id.doView).setBackgroundResource(R.drawable.btn_bg_gradient_upload);
            } else {

                scoreBit1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tip_blue_y);

                rl.setBackground(getDrawable(R.drawable.bg_ai_gradient_blue));
                ImmersionBar.with(this)
                        .statusBarColor(R.color.autoScore_bar)
                        .init();
                findViewById(R.id.doView).setBackgroundResource(R.drawable.btn_bg_gradient_sucess);
            }
            switch (scoreNum) {
                case 0:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_0);
                    break;
                case 1:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_1);
                    break;
                case 2:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_2);
                    break;
                case 3:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_3);
                    break;
                case 4:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_4);
                    break;
                case 5:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_5);
                    break;
                case 6:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_6);
                    break;
                case 7:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_7);
                    break;
                case 8:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_8);
                    break;
                case 9:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_9);
                    break;
                case 10:
                    bit0 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_score_10);
                    break;
                default:
                    break;
            }
            imageView.setImageBitmap(bit0);
            tipImage.setImageBitmap(scoreBit1);
            // For low scores the error tip shows only when autoScore reports failure and has a
            // non-empty errmsg_text; otherwise the tip is hidden.
            if (scoreNum < 8) {
                if (mRemoteRecord != null && mRemoteRecord.autoScore != null) {

                    mRecordFScoreData = mRemoteRecord.autoScore.param;

                    if (!mRemoteRecord.autoScore.success && !TextUtils.isEmpty(mRemoteRecord.autoScore.errmsg_text)){

                        findViewById(R.id.score_msg_tip).setVisibility(View.VISIBLE);

                        String err = mRemoteRecord.autoScore.errmsg_text;
                        ((TextView) findViewById(R.id.tv_error_info)).setText(err);
                    }else {

                        findViewById(R.id.score_msg_tip).setVisibility(View.GONE);
                    }
                }

            }else {
                findViewById(R.id.score_msg_tip).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fills up to five detail rows, one for each score item, and hides the rows past the item
     * count. With 3 items, rows 1 to 3 are shown and rows 4 and 5 are gone; items past the fifth
     * are not shown. The whole detail block is hidden when there is no score data.
     */
    private void initScoreView() {

        initScoreImage();



        if (mRecordFScoreData == null) {

            findViewById(R.id.rlv_score_detail).setVisibility(View.GONE);
            return;
        }

        // Each row passes its own index to getRemark and getResult, and takes its text colour from
        // getResultColor.
        if (mRecordFScoreData.items.size() > 0) {
            findViewById(R.id.rlv_detail1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_remark1)).setText("[" + mRecordFScoreData.items.get(0).getRemark(0)+ "]");
            ((TextView) findViewById(R.id.tv_item_score1)).setText(String.valueOf(mRecordFScoreData.items.get(0).value));
            ((TextView) findViewById(R.id.tv_item_status1)).setText(mRecordFScoreData.items.get(0).getResult(0));
            ((TextView) findViewById(R.id.tv_item_status1)).setTextColor(mRecordFScoreData.items.get(0).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail1).setVisibility(View.GONE);
        }

        if (mRecordFScoreData.items.size() > 1) {
            findViewById(R.id.rlv_detail2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_remark2)).setText("[" + mRecordFScoreData.items.get(1).getRemark(1) + "]");
            ((TextView) findViewById(R.id.tv_item_score2)).setText(String.valueOf(mRecordFScoreData.items.get(1).value));
            ((TextView) findViewById(R.id.tv_item_status2)).setText(mRecordFScoreData.items.get(1).getResult(1));
            ((TextView) findViewById(R.id.tv_item_status2)).setTextColor(mRecordFScoreData.items.get(1).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail2).setVisibility(View.GONE);
        }

        if (mRecordFScoreData.items.size() > 2) {
            findViewById(R.id.rlv_detail3).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_remark3)).setText("[" +mRecordFScoreData.items.get(2).getRemark(2) +"]");
            ((TextView) findViewById(R.id.tv_item_score3)).setText(String.valueOf(mRecordFScoreData.items.get(2).value));
            ((TextView) findViewById(R.id.tv_item_status3)).setText(mRecordFScoreData.items.get(2).getResult(2));
            ((TextView) findViewById(R.id.tv_item_status3)).setTextColor(mRecordFScoreData.items.get(2).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail3).setVisibility(View.GONE);
        }

        if (mRecordFScoreData.items.size() > 3) {
            findViewById(R.id.rlv_detail4).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_remark4)).setText("[" + mRecordFScoreData.items.get(3).getRemark(3) + "]");
            ((TextView) findViewById(R.id.tv_item_score4)).setText(String.valueOf(mRecordFScoreData.items.get(3).value));
            ((TextView) findViewById(R.id.tv_item_status4)).setText(mRecordFScoreData.items.get(3).getResult(3));
            ((TextView) findViewById(R.id.tv_item_status4)).setTextColor(mRecordFScoreData.items.get(3).getResultColor(this));
        } else {
            findViewById(R.id.rlv_detail4).setVisibility(View.GONE);
        }

        if (mRecordFScoreData.items.size() > 4) {
            findViewById(R.id.rlv_detail5).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.item_remark5)).setText("[" + mRecordFScoreData.items.get(4).getRemark(4) + "]");
            ((TextView) findViewById(R.id.tv_item_score5)).setText(String.valueOf(mRecordFScoreData.items.get(4).value));
            ((TextView) findViewById(R.id.tv_item_status5)).setText(mRecordFScoreData.items.get(4).getResult(4));
            ((TextView) findViewById(R.id.tv_item_status5)).setTextColor(mRecordFScoreData.items.get(4).getResultColor(this));

        } else {
            findViewById(R.id.rlv_detail5).setVisibility(View.GONE);
        }


    }

    /**
     * Writes the first reading's remark and time, the start date, the gestational age and the
     * total length into the comment area.
     */
    private void initCommentView() {
        ((TextView) findViewById(R.id.see_result)).setText(mCommentContent);
        ((TextView) findViewById(R.id.tv_see_time)).setText("判读时间："+mCommentTime);

        // beginDate must be a numeric millisecond string for Long.parseLong; any exception here is
        // swallowed and leaves score_time and time_info_date unchanged.
        try {
            String beginDate = DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate,"yyyy-MM-dd HH:mm:ss");
            String endDateStr = String.valueOf(Long.parseLong(mRemoteRecord.beginDate) + mRemoteRecord.timeLong*1000);
            String endDate = DateTimeUtil.getFormatCurrentTime(endDateStr,"HH:mm:ss");
            ((TextView) findViewById(R.id.score_time)).setText(beginDate);
            ((TextView) findViewById(R.id.time_info_date)).setText("监护时间:"+beginDate);
        }catch (Exception e){}

        // Falls back to the week stored by UserInfoManager when the record has no gestational age
        // text.
        String gestAgeText = mRemoteRecord.gestAgeText != null ? mRemoteRecord.gestAgeText : UserInfoManager.getBirthWeek(this);
        ((TextView) findViewById(R.id.score_mather_info)).setText("孕"+gestAgeText);
        mPlaydemoView.beginDate = mRemoteRecord.beginDate;

        // rlv_result is always hidden by this method.
        findViewById(R.id.rlv_result).setVisibility(View.GONE);

         totalTime = findViewById(R.id.time_right);
        totalTime.setText("/ " + toatTimeStr);
    }


    /**
     * The total-time label and the curve length use the record's length, checkTimeLong.
     */
    private void initPlay() {
        // Builds the player and the curve. When the audio file is missing, setDataSource is
        // skipped and prepare throws IllegalStateException; the catch then keeps rlv_hmBt hidden,
        // and the finally block still builds the curve from the fhr file, so the curve appears
        // without audio.
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        try {
            File file = new File(fRecordPath, fAudioPath);
            if (file.exists()) {
                player.setDataSource(file.toString());
            }

            player.prepare();
            length = player.getDuration();
            findViewById(R.id.rlv_hmBt).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // 音频不可用时仍按监护数据显示曲线
        } finally {
            // Integer division first halves the length: for checkTimeLong 1201, the limit is 600 *
            // 1000 = 600,000 ms, so audio of 500,000 ms is replaced by 1,201,000 ms.
            if (length < checkTimeLong / 2 * 1000) {
                length = checkTimeLong * 1000;
            }
            datas = DateTimeUtil.getDatas(length, fRecordPath, fFhrPath);

            playBtn.setOnClickListener(this);

            // Dragging the curve reports a position that setRate treats as milliseconds, so the
            // labels follow the drag.
            mPlaydemoView.setNotifycrolledListener(value -> setRate(value));
            mPlaydemoView.setDatas(datas);
            mPlaydemoView.setMediaPlay(player);

            toatTimeStr = Listener.formatTime(checkTimeLong);
            ((TextView) findViewById(R.id.time_right)).setText("/ " + toatTimeStr);
            timingTv.setText(toatTimeStr);
        }
    }

    /**
     * Toggles play and pause on the play button; playing is refused until datas exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                if (player.isPlaying()) {
                    pause();
                    playBtn.setBackgroundResource(R.drawable.icon_play_start);
                } else {
                    if (datas == null)
                        return;
                    play();
                    playBtn.setBackgroundResource(R.drawable.icon_play_stop);
                }
                break;

            default:
                break;
        }
    }

    /**
     * On completion the icon is reset, the updater stops and the last sample is shown with the
     * total time; any exception from that update is ignored.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
            handler.removeCallbacks(playR);
            try {
                setRate(datas.length - 1, toatTimeStr);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * After a seek, the labels move to the player's new position.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            int duration = player.getCurrentPosition();
            setRate(duration);
        }
    };

    /**
     * The first label update comes 100 ms after start; playR then reposts itself every 500 ms.
     */
    private void play() {
        player.start();
        handler.postDelayed(playR, 100);

    }

    /**
     * Removes pending updates even when the player is not playing, so no stale tick can run after
     * a pause.
     */
    private void pause() {
        if (player.isPlaying())
            player.pause();
        handler.removeCallbacks(playR);
    }

    /**
     * Handles no messages itself; it is used only to post and remove playR.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Converts milliseconds to a sample index (to / 500) and to whole seconds for the label; for
     * example, 61,250 ms shows formatTime(61) and sample 122.
     */
    private void setRate(int to) {
        mPlaydemoView.setTime(to);
        String currentTime = Listener.formatTime(to /1000);

        setRate(to /500, currentTime);
    }

    /**
     * The time label is set before the bounds check, so it still updates past the last sample; an
     * index outside datas leaves the rate and toco labels unchanged.
     */
    private void setRate(int to, String currentTime) {
        timingTv.setText(currentTime);
        if (to >= datas.length || to < 0) {
            return;
        }
        Listener.TimeData d = datas[to];
        // Heart rates outside 50 to 210 show the data_none string instead of the number; the toco
        // value is always shown.
        if (d.heartRate < 50 || d.heartRate > 210) {
            rateTv.setText(getString(R.string.data_none));
        } else {
            rateTv.setText(String.valueOf(d.heartRate));
        }
        tocoTv.setText(String.valueOf(d.tocoWave));
    }

    /**
     * Repeats every 500 ms, the same spacing as the curve samples, until pause or completion
     * removes it.
     */
    Runnable playR = new Runnable() {

        @Override
        public void run() {
            int to = player.getCurrentPosition();
            setRate(to);
            handler.postDelayed(playR, 500);
        }
    };

    /**
     * player is null when the record never reached initPlay; pause runs first so no playR tick
     * touches the player after release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            pause();
            player.stop();
            player.release();
        }
    }

    /**
     * Sets the bottom button title and tip from the request state. For an unrequested record,
     * usableCount "-1" gives the unlimited title, a positive count such as "3" gives the
     * remaining-count title, and anything else a plain title. A score below 8 also shows a bottom
     * dialog suggesting a doctor's reading; otherwise the tip drops its final full stop. Records
     * that already have a request get the "查看医生判读" title.
     */
    private void refreshBottomStateAndTitle() {

        findViewById(R.id.llv_bottom_op).setVisibility(View.VISIBLE);

         String optitle = "";
         String bottomTip = "-医贝诺，宝贝的第一心跳守护者。-";


         if (!mRemoteRecord.hasAsk()) {

             if (LoginManager.getInstance().mMotherInfo != null) {

                 if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)){
                     optitle = "提交医生判读(不限次)";
                 }else {
                     int usableCount = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
                     if (usableCount>0){
                         optitle = "提交医生判读(剩" + usableCount +"次)";
                     }else {
                         optitle = "提交医生判读";
                     }
                 }
             }else {
                 optitle = "提交医生判读";
             }

             if (mRecordFScoreData != null && Integer.parseInt(mRecordFScoreData.score) < 8){

                 new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

                 }, view -> {

                         }).setSureBtnText("我知道了")
                         .setContent("本次评分较低，为了胎儿健康，建议发起医生判读！")
                         .hideCancel()
                         .show(Gravity.BOTTOM);
             }else {
                 bottomTip = "-医贝诺，宝贝的第一心跳守护者-";
             }


        } else {
             optitle = "查看医生判读";
        }

        ((TextView) findViewById(R.id.bottom_tip)).setText(bottomTip);
        ((TextView) findViewById(R.id.tv_optitle)).setText(optitle);
    }

    /** 判断是否需要弹窗确定是否继续发起操作 */
    private void authAlertOperateClick() {

        // With hasReport equal to 1 it goes straight to ScoreDetailAct. Otherwise a record under
        // 1200 s shows a warning in which the button labelled "继续提交" (the second listener) still
        // goes on to onOperateClick, and the button labelled "取消" does nothing.
        float timeLong = mRemoteRecord.timeLong;

        if (mRemoteRecord.hasReport == 1){
            jumpDoAskInfo();
        }else {
            if (timeLong < 20*60){ // 弹窗警告

                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOperateClick();
                    }
                }).setSureBtnText("取消")
                        .setCancelBtnText("继续提交")
                        .setContent("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。")
                        .show(Gravity.BOTTOM);
                return;
            }


            onOperateClick();
        }



    }

    /**
     * 未发起判读时按剩余次数确认发起或去购买，已发起则查看判读
     **/
    private void onOperateClick() {

        // For an unrequested record, "-1" asks for a plain confirmation, a positive count asks
        // with the count in the text, and 0 offers purchase. Another negative number requests at
        // once. A null usableCount stays 0 and leads to the purchase dialog; for example, "2"
        // gives "剩余医生判读2次，是否继续？".
        if (!mRemoteRecord.hasAsk()) {

            int usableCount = 0;

            if (LoginManager.getInstance().mMotherInfo.usableCount != null) {
                usableCount = Integer.parseInt(LoginManager.getInstance().mMotherInfo.usableCount);
            }

            if ("-1".equals(LoginManager.getInstance().mMotherInfo.usableCount)){

                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        doAskApply();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setSureBtnText("确定").
                        setCancelBtnText("取消").
                        setContent("是否发起医生判读?").show(Gravity.BOTTOM);
                return;
            }


            if (usableCount > 0) {

                String content = "剩余医生判读" + usableCount + "次，是否继续？";
                // 弹窗确认

                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        doAskApply();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setSureBtnText("确定")
                        .setCancelBtnText("取消")
                        .setContent(content)
                        .show(Gravity.BOTTOM);

            } else if (usableCount == 0) {
                new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        goBuy();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setSureBtnText("去购买")
                        .setCancelBtnText("取消")
                        .setContent("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。")
                        .show(Gravity.BOTTOM);

            } else {
                doAskApply();
            }


        } else {
            jumpDoAskInfo();
        }

    }

    /**
     * Opens the purchase screen; the bottom bar is rebuilt when this screen resumes.
     */
    private void goBuy() {


        Intent intent = new Intent(YxzAiDetailActivity.this, BuyServiceAct.class);
        startActivity(intent);

    }

    /**
     * Sends the doctor-reading request with fixed extra arguments. On success it sets hasAsk to 1
     * on the local record, so the bottom bar and later clicks treat the record as requested, and
     * it opens ScoreDetailAct; a failed response shows the server's message.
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
                    Toast.makeText(YxzAiDetailActivity.this, "发起成功，请耐心等待判读结果", Toast.LENGTH_SHORT).show();
                    mRemoteRecord.hasAsk = 1;
                    jumpDoAskInfo();
                } else {
                    Toast.makeText(YxzAiDetailActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Captures the whole curve as one image, with switchDrawState(true) during the capture only.
     * The height is dip2px(54) times (minutes * 3 + 6), where minutes is timeLong / 60 as a float:
     * 1230 s gives 20.5 * 3 + 6 = 67.5, cut to 67 lines. The image goes to WeChat when the device
     * and the app checks pass; otherwise it is saved to the gallery under a millisecond-timestamp
     * name.
     */
    private void shareMonitorLine() {

        mPlaydemoView.switchDrawState(true);
        int lineHeight = DensityUtil.dip2px(54);
        int timeCount = (int) ((mRemoteRecord.timeLong /60)*3+6);
        Bitmap bitmap = SimpleUtils.shotScrollView(mPlaydemoView, lineHeight*timeCount);
        mPlaydemoView.switchDrawState(false);


            if (ShareUtils.checkAndroidNotBelowN() && ShareUtils.checkToastWeixinApp(YxzAiDetailActivity.this, false)) {
                ShareUtils.sendImageToWeiXinOs11(this, bitmap, SendMessageToWX.Req.WXSceneSession);

            }else {

                String fileName = System.currentTimeMillis() + ".jpg";
               boolean isSaveSuccess = SimpleUtils.saveImageToGallery(YxzAiDetailActivity.this, bitmap, fileName);
              if (isSaveSuccess) {
                    Toast.makeText(YxzAiDetailActivity.this, "已保存至系统相册", Toast.LENGTH_SHORT).show();
             }else {
                    Toast.makeText(YxzAiDetailActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the tip image's space, so the layout does not jump when it
     * is toggled.
     */
    public void onSlideViewButtonClick(View view) {
        if (isOpen) {
             isOpen = false;
            view.setVisibility(View.INVISIBLE);
        } else {
            isOpen = true;
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only looks up tipImage; initScoreImage sets its bitmap once the score is known.
     */
    public void initTipView(){
        tipImage = (ImageView)findViewById(R.id.tip_view_show);
    }

    /**
     * Opens ReportAct with the record shared through Application, and with the play length,
     * formatted duration, start time, folder, fhr file and report flag as extras.
     */
    private void jumpReport() {
        Application.getInstance().mRemoteRecord=mRemoteRecord;

        Intent drawIntent = new Intent(this, ReportAct.class);

        drawIntent.putExtra("length", length);
        drawIntent.putExtra("timeL", DateTimeUtil.getTime(Integer.parseInt(String.valueOf(mRemoteRecord.timeLong))));
        drawIntent.putExtra("beginL", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        drawIntent.putExtra("recordPath", fRecordPath);
        drawIntent.putExtra("fhrPath", fFhrPath);
        drawIntent.putExtra("hasReport", String.valueOf(mRemoteRecord.hasReport));

        startActivity(drawIntent);
    }

    /**
     * Pauses playback, then opens ScoreDetailAct with the download folder, both file names, the
     * record id, the formatted start time and the record length in seconds as a string.
     */
    private void jumpDoAskInfo() {

        if (player.isPlaying()) {
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }

        Intent drawIntent = new Intent(this, ScoreDetailAct.class);
        drawIntent.putExtra("recordPath", FileUtils.Download_Path);
        drawIntent.putExtra("audioPath", fAudioPath);
        drawIntent.putExtra("fhrPath", fFhrPath);
        drawIntent.putExtra("id", id);
        drawIntent.putExtra("checkTime", DateTimeUtil.getFormatCurrentTime(mRemoteRecord.beginDate, "yyyy-MM-dd HH:mm:ss"));
        drawIntent.putExtra("tmLong", String.valueOf(checkTimeLong));

        startActivity(drawIntent);
    }


}
