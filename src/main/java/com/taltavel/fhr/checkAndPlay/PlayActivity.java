/*
 * Plays back a saved fetal monitoring session: the audio file runs through MediaPlayer, and a
 * chart shows samples parsed from a JSON wave file, one per 500 ms. The time, heart-rate and
 * contraction readouts follow playback or chart scrolling. onCreate reads the intent extras,
 * prepares the player (which sets playLength), builds the sample array from that length, then
 * binds the views. That order matters because getDatas needs playLength and initView hands datas
 * to the chart. The submit button either uploads both files to OSS and registers a new record, or,
 * when serviceId is already set, requests scoring for that record. Both paths then fetch the
 * record, download its files if absent and open DoctorDetailActivity.
 */
package com.taltavel.fhr.checkAndPlay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.model.LoginManager;
import com.taltavel.app.utils.DateTools;
import com.taltavel.app.vc.YxzPlayActivity;
import com.taltavel.app.vc.detail.DoctorDetailActivity;
import com.taltavel.checkutils.DownloadUtil;
import com.taltavel.checkutils.FileUtils;
import com.taltavel.checkutils.SimpleUtils;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.LKWaveModel;
import com.taltavel.model.PlaydemoView;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.UploadModel;
import com.taltavel.net.MineApiProvider;
import com.taltavel.net.OssService;
import com.taltavel.util.DensityUtil;
import com.taltavel.util.Listener;
import com.taltavel.widget.InputCommonDialogFragment;
import com.taltavel.widget.InputDialogFragment;
import com.taltavel.widget.TipDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * Implements View.OnClickListener only for the play button; other views get lambda listeners.
 */
public class PlayActivity extends BaseAct implements View.OnClickListener{

    private PlaydemoView mPlaydemoView;
    /**
     * One TimeData per 500 ms of audio, so a playback position in ms maps to index position / 500;
     * it stays null until initPlay runs.
     */
    private Listener.TimeData[] datas;
    private MediaPlayer player;

    private TextView timingTv;
    private TextView rateTv;
    private TextView tocoTv;
    private TextView manualCountTV;

    private TextView totalTime;
    private TextView beatTimesTv;
    /**
     * Formatted total audio length, shown after "/ " in the header and again when playback
     * completes.
     */
    private String toatTimeStr = "00:00";
    private ImageView playBtn;
    /**
     * Counts samples whose fetal-movement flag is set; getDatas adds to it and nothing resets it.
     */
    private int beatTimes;
    /**
     * Counts samples whose beat flag is set; like beatTimes it is filled while getDatas parses the
     * file.
     */
    private int manualTimes = 0;
    private TextView manualTV;

    private String titleStr = null;
    private String fRecordPath = null;
    private String fFhrPath = null;
    private String fAudioPath = null;
    private String createTime;
    private String checkDuration;
    private String deviceModel;
    /**
     * Null means the session is not yet known to the server; doAsk sets it from the upload
     * response, and it chooses between uploading and doAskApply.
     */
    private String serviceId;
    private TextView tv_date;
    private String recordId;
    /**
     * Audio length in ms from MediaPlayer; it stays 0 if the audio could not be prepared, which
     * makes getDatas return an empty array.
     */
    private int playLength = 0;
    /**
     * Filled by initScoreInfo's response and null until then, so readers check it before use.
     */
    private RemoteRecord mRemoteRecord;
    /**
     * Set while a doAsk request is pending so a second submission returns early; onCompleted and
     * onError clear it.
     */
    private boolean isAsking = false;


    /**
     * Order is required: initData fills the paths, initPlay sets playLength and datas, initView
     * binds datas and the player to the chart, and initScoreInfo may then update the merged
     * movement count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_stop);
        ImmersionBar.with(this).statusBarColor(R.color.play_bar).init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        initData();
        initPlay();
        initView();
        // Passes false so no progress HUD is shown; the request is skipped entirely when serviceId
        // is null.
        initScoreInfo(false);


        // Returning false leaves the long press unconsumed, so default handling still runs.
        findViewById(R.id.tv_basetitle_cetener).setOnLongClickListener(view -> {
            return false;
        });

        if("1".equals(getIntent().getStringExtra("isFromMonitor"))){
        }
        findViewById(R.id.icon_share_image).setOnClickListener((view)->{
            shareAction();
        });
        tv_date = findViewById(R.id.time_info_date);
        // createTime is the raw timestamp string from the intent, formatted by
        // DateTools.stampToDate.
        tv_date.setText("监护时间:" + DateTools.stampToDate(createTime));

        findViewById(R.id.btn_image).setOnClickListener((view)->{
            jumpHorPlayView();
        });
        // A record without serviceId hides the landscape button and labels the bottom bar for
        // plain data submission; otherwise the button is shown and the label asks for an AI score.
        if(serviceId == null){
            findViewById(R.id.btn_image).setVisibility(View.GONE);
            TextView tv_bottom = (TextView) findViewById(R.id.tv_bottom_show);
            tv_bottom.setText("提交数据");
        }else{
            findViewById(R.id.btn_image).setVisibility(View.VISIBLE);
            TextView tv_bottom = (TextView) findViewById(R.id.tv_bottom_show);
            tv_bottom.setText("提交AI评分");
        }

    }

    /**
     * Publishes mRemoteRecord through the Application singleton, pauses playback and resets the
     * icon, then starts YxzPlayActivity with the file paths, counters and mother information as
     * extras.
     */
    private void jumpHorPlayView() {
        Application.getInstance().mRemoteRecord = mRemoteRecord;
        if(player.isPlaying()){
            pause();
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
        }
        String recordPath = fRecordPath;
        String fAudioFile = fAudioPath;
        String fFhrFile = fFhrPath;
        // checkDuration comes straight from the intent as a string, so a null or non-numeric value
        // throws NumberFormatException here.
        int checkDuration1 = Integer.parseInt(checkDuration);
        String userAage = "未知";
        if (LoginManager.getInstance().mMotherInfo != null) {
            userAage = LoginManager.getInstance().mMotherInfo.age;
        }
        String birthDate;
        // Gestational-age text is taken from the remote record first, then from the logged-in
        // mother's info, and otherwise falls back to a placeholder string.
        if (mRemoteRecord != null && mRemoteRecord.gestAgeText != null) {
            birthDate = mRemoteRecord.gestAgeText;
        } else if (LoginManager.getInstance().mMotherInfo != null) {
            birthDate = LoginManager.getInstance().mMotherInfo.gravidaWeek;
        } else {
            birthDate = "未知";
        }
        String beginDate = createTime;
        String fMcount = "0";
        String mergeFm = "0";
        // mergeFm stays "0" until initScoreInfo's response has set mRemoteRecord.
        if (mRemoteRecord != null) {
            mergeFm = mRemoteRecord.mergeFm + "";
        }
        String beatFm = beatTimes + "";
        String manualFm = manualTimes + "";
        Intent intent = new Intent(this, YxzPlayActivity.class);
        intent.putExtra("recordPath", recordPath);
        intent.putExtra("fAudioFile", fAudioFile);
        intent.putExtra("fFhrFile", fFhrFile);
        intent.putExtra("checkDuration", checkDuration1);
        intent.putExtra("userAage", userAage);
        intent.putExtra("birthDate", birthDate);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("fMcount", fMcount);
        intent.putExtra("mergeFm", mergeFm);
        intent.putExtra("beatFm", beatFm);
        intent.putExtra("manualFm", manualFm);
        startActivity(intent);
    }

    /**
     * Temporarily switches the chart into capture drawing, renders it to a bitmap, switches it
     * back, and saves the image to the gallery under a millisecond-timestamp name.
     */
    private void shareAction() {
        mPlaydemoView.beginDate = createTime;
        mPlaydemoView.switchDrawState(true);
        // The captured height is 54 dp times (6 plus 3 per whole minute); for checkDuration
        // "1250", 1250 / 60 = 20, so 6 + 60 = 66 units of 54 dp.
        int real_count = DensityUtil.dip2px(54);
        int real_time_count = 6;
        int duration = Integer.parseInt(checkDuration);
        int real_time_count_temp = (duration / 60) * 3;
        real_time_count = real_time_count + real_time_count_temp;
        Bitmap shareImg = SimpleUtils.shotScrollView(mPlaydemoView, real_count * real_time_count);
        mPlaydemoView.switchDrawState(false);
        boolean isSuccess = SimpleUtils.saveImageToGallery(this, shareImg, System.currentTimeMillis() + ".jpg");
        if (isSuccess) {
            Toast.makeText(this, "已保存至系统相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every extra is read as a String and may be null; checkDuration is treated as seconds
     * elsewhere (shareAction divides by 60, doAsk multiplies by 1000).
     */
    private void initData() {
        fRecordPath = getIntent().getStringExtra("recordPath");
        fAudioPath = getIntent().getStringExtra("audioPath");
        fFhrPath = getIntent().getStringExtra("fhrPath");
        titleStr = getIntent().getStringExtra("titleStr");
        deviceModel = getIntent().getStringExtra("deviceModel");
        checkDuration = getIntent().getStringExtra("checkDuration");
        createTime = getIntent().getStringExtra("createTime");
        recordId = getIntent().getStringExtra("recordId");
        serviceId = getIntent().getStringExtra("serviceId");
    }

    /**
     * After a seek the readouts are refreshed from the player's actual position, which can differ
     * from the requested one.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            int time = player.getCurrentPosition();
            setRate(time);
        }
    };

    /**
     * On completion the 500 ms polling is stopped and the last sample is shown with the total
     * time; any exception from setRate here is swallowed.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            playBtn.setBackgroundResource(R.drawable.icon_play_start);
            handler.removeCallbacks(playR);
            try {
                setRate(datas.length - 1, toatTimeStr);
            } catch (Exception e) {

            }
        }
    };

    /**
     * The audio file is the recordPath directory joined with the audio name; if it is missing, no
     * data source is set, prepare throws, and playLength stays 0.
     */
    private void initPlay() {
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        try {
            File file = new File(fRecordPath, fAudioPath);
            if (file.exists()) {
                player.setDataSource(file.toString());
            }
            player.prepare();
            playLength = player.getDuration();
        } catch (Exception e) {
        } finally {
            // the chart data and submit button are set up even when the audio could not be loaded
            Integer.parseInt(checkDuration);
            // The sample count follows the audio length, e.g. 1,250,000 ms gives 2500 samples; the
            // JSON data is cut or padded to match.
            datas = getDatas(playLength);
            toatTimeStr = Listener.formatTime(playLength / 1000);
            findViewById(R.id.doAsk).setVisibility(View.VISIBLE);
            findViewById(R.id.doAsk).setOnClickListener((view) -> {
                // Audio shorter than 1200 s (20 minutes) gets a dialog with an extra warning line;
                // in both dialogs confirm calls doUpload with empty text and cancel does nothing.
                if (((int)(player.getDuration() / 1000)) < (20 * 60)) {
                    // The dialog is attached to whatever activity MyActivityManager reports as
                    // current.
                    new TipDialog(MyActivityManager.getInstance().getCurrentActivity(),dialogView -> {
                        doUpload("");
                    },dialogView -> { }).setSureBtnText("提交")
                            .setCancelBtnText("取消")
                            .setTip("提示：本次监护时长不足20分钟，会影响AI评分判读结果，建议重新监护。")
                            .setContent("提交后，AI系统会对本次监护结果做AI评分，如需医生判读，请在AI评分结果页提交申请。").show(Gravity.BOTTOM);
                } else {
                    new TipDialog(MyActivityManager.getInstance().getCurrentActivity(),dialogView -> {
                        doUpload("");
                    },dialogView -> { }).setSureBtnText("提交")
                            .setCancelBtnText("取消")
                            .setContent("提交后，AI系统会对本次监护结果做AI评分，如需医生判读，请在AI评分结果页提交申请。").show(Gravity.BOTTOM);
                }
            });
        }
    }

    /**
     * Fetches the server record for serviceId so the merged movement count can be shown; the
     * response is ignored unless it reports success.
     */
    private void initScoreInfo(boolean isNeedLoading) {
        if (isNeedLoading) {
            showProgressHUD(this, "");
        }
        // Local-only records have nothing to fetch.
        if (serviceId == null) {
            return;
        }
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(), serviceId, true,
                new Observer<RecordDetailResponse>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressHUD();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(RecordDetailResponse response) {
                        if (response.isSuccess()) {
                            mRemoteRecord = response.data;
                            updateManualCountTV();
                        }
                    }
                });


    }

    /**
     * Only called after mRemoteRecord has been assigned, so it is non-null here.
     */
    private void updateManualCountTV() {
        manualCountTV.setText(Integer.toString(mRemoteRecord.mergeFm));
    }

    /**
     * Opens a fixed explanatory web page in YxzWebViewActivity.
     */
    public void jumpInfo() {
        Intent intent = new Intent(this, YxzWebViewActivity.class);
        intent.putExtra("webUrl", "https://media.monitor-service.example/common/app/yixiaozu/static/heart_fetal.html");
        startActivity(intent);
    }

    /**
     * Must run after initPlay: the total-time label uses toatTimeStr, the counters come from
     * getDatas, and the chart receives datas and the player.
     */
    private void initView() {
        // The time label's id is resolved through the shape library's R class, not the app's own
        // R.
        timingTv = (TextView) findViewById(com.hjq.shape.R.id.time);
        totalTime = (TextView)findViewById(R.id.time_right);
        totalTime.setText("/ "+ toatTimeStr);
        timingTv.setText("00:00");
        mPlaydemoView = (PlaydemoView)findViewById(R.id.playdemoView);
        playBtn = (ImageView)findViewById(R.id.play);
        beatTimesTv = (TextView) findViewById(R.id.fm);
        beatTimesTv.setText(Integer.toString(beatTimes));
        manualTV = (TextView) findViewById(R.id.tv_fm_manual);
        manualTV.setText("手动胎动次数:" + Integer.toString(manualTimes));
        rateTv = (TextView)findViewById(R.id.fhr);
        tocoTv = (TextView)findViewById(R.id.toco);
        manualCountTV = (TextView)findViewById(R.id.tv_fm_merge);
        findViewById(R.id.btn_qtn).setOnClickListener((view) -> jumpInfo());
        findViewById(R.id.iv_basetitle_leftimg).setOnClickListener((view)-> {
            finish();
        });
        playBtn.setOnClickListener(this);
        // Chart scrolling reports a position in ms, which drives the same readout update as
        // playback.
        mPlaydemoView.setNotifycrolledListener(i -> setRate(i));
        mPlaydemoView.setDatas(datas);
        mPlaydemoView.setMediaPlay(player);
        TextView tv_title = findViewById(R.id.tv_basetitle_cetener);
        tv_title.setText(titleStr);
    }

    /**
     * Toggles playback and swaps the icon; starting also requires datas, which initPlay's finally
     * block always assigns.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.play){
            if(player.isPlaying()){
                pause();
                playBtn.setBackgroundResource(R.drawable.icon_play_start);
            }else{
                if(null != datas){
                    play();
                    playBtn.setBackgroundResource(R.drawable.icon_play_stop);
                }
            }
        }
    }

    /**
     * Polls the player every 500 ms, the same spacing as the samples, and reposts itself until
     * pause or completion removes it.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            int time = player.getCurrentPosition();
            setRate(time);
            handler.postDelayed(playR, 500);
        }
    };

    /**
     * Handles no messages; it is used only to post playR on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        };
    };

    /**
     * The first readout update comes 100 ms after start, then every 500 ms.
     */
    private void play() {
        player.start();
        handler.postDelayed(playR, 100);
    }

    /**
     * Callbacks are removed even when the player is already stopped, so polling never outlives
     * playback.
     */
    private void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(playR);
    }

    /**
     * Moves the chart cursor and converts ms to a sample index; for 61,700 ms the label shows 61 s
     * formatted and index 123 is read.
     */
    private void setRate(int time) {
        mPlaydemoView.setTime(time);
        String oldt = Listener.formatTime(time / 1000);
        setRate(time / 500, oldt);
    }

    /**
     * The time label always updates, but sample values change only for indices inside datas, so
     * positions past the parsed data keep the previous readings.
     */
    private void setRate(int time, String oldt) {
        timingTv.setText(oldt);
        if (time < datas.length && time >= 0) {
            Listener.TimeData data = datas[time];
            // Heart rates outside 50..210 are shown as the no-data string; the contraction value
            // is shown as stored.
            if (data.heartRate >= 50 && data.heartRate <= 210) {
                rateTv.setText(String.valueOf(data.heartRate));
            } else {
                rateTv.setText(PlayActivity.this.getString(R.string.data_none));
            }
            tocoTv.setText(String.valueOf(data.tocoWave));
        }
    }

    /**
     * Parses the JSON wave file into exactly time / 500 TimeData entries and counts movement and
     * beat flags into beatTimes and manualTimes as it goes.
     */
    private Listener.TimeData[] getDatas(long time) {
        int f = (int) (time / 500);
        Listener.TimeData[] datas = new Listener.TimeData[f];
        File file = new File(fRecordPath, fFhrPath);
        String filePath = file.getAbsolutePath();
        LKWaveModel payload_temp = FileUtils.jsonFile2Object(filePath, LKWaveModel.class);
        int i = 0;
        int j = 0;
        // each sample spans 20 values; one sample per 500 ms of audio
        for (i=0, j = 0; j <= payload_temp.data.size() - 10; ++i, j = j + 20) {
            // Stops once every slot is filled, so extra data beyond the audio length is ignored.
            if (i >= f) {
                break;
            }
            int temp_rate = getDataValue(payload_temp, j);
            int afmWaveValueTemp = 0;
            int tocoWaveValueTemp = 0;
            int nextFm = 0;
            int thisFm = 0;
            int nextFmCollect = 0;
            int nextBeat = 0;
            int nextNextBeat = 0;
            afmWaveValueTemp = getDataValue(payload_temp, j + 2);
            tocoWaveValueTemp = getDataValue(payload_temp, j + 3);
            Listener.TimeData data = new Listener.TimeData();
            // Masking keeps each value in 0..255.
            data.heartRate = temp_rate & 0xff;
            data.afmWave = afmWaveValueTemp & 0xff;
            data.tocoWave = tocoWaveValueTemp & 0xff;
            nextBeat = getDataValue(payload_temp, j + 6);
            nextNextBeat = getDataValue(payload_temp, j + 6 + 10);
            int thisFmCollect_1 = getDataValue(payload_temp, j + 9);
            int thisFmCollect_1_next_nextBeat = getDataValue(payload_temp, j + 9 + 10);
            int thisFm_1 = getDataValue(payload_temp, j + 4);
            // A beat in either half of the block marks the sample and counts once toward
            // manualTimes.
            if (nextBeat != 0) {
                data.beatZd = 1;
                ++manualTimes;
            } else if (nextNextBeat != 0) {
                data.beatZd = 1;
                ++manualTimes;
            } else {
                data.beatZd = 0;
            }

            // status1 packs bits: 0–1 the movement value at offset 4, bit 2 the low bit of nextFm,
            // bit 3 the beat flag, bit 4 the collect flag; e.g. 2, 1, 1, 1 give 2 + 4 + 8 + 16 =
            // 30.
            if (thisFmCollect_1 != 0) {
                nextFmCollect = thisFmCollect_1;
                thisFm = thisFm_1;
                nextFm = getDataValue(payload_temp, j + 5);
                data.status1 = (byte)((thisFm & 0x0003) + ((nextFm << 2) & 0x00000004) + ((nextBeat << 3) & 0x00000008) + ((nextFmCollect << 4) & 0x00000010));
            } else {
                // When only the second half carries the collect flag, nextFm, beat and collect
                // come from offsets 15, 16 and 19, while bits 0–1 still come from offset 4.
                if (thisFmCollect_1_next_nextBeat != 0) {
                    nextFmCollect = thisFmCollect_1_next_nextBeat;
                    thisFm = (thisFm_1);
                    nextFm = getDataValue(payload_temp, j + 5 + 10);
                    data.status1 = (byte)((thisFm & 0x0003) + ((nextFm << 2) & 0x00000004) + ((nextNextBeat << 3) & 0x00000008) + ((nextFmCollect << 4) & 0x00000010));
                } else {
                    // With neither collect flag set, offsets 4, 5, 6 and 9 are used, so bit 4 ends
                    // up clear.
                    thisFm = getDataValue(payload_temp, j + 4);
                    nextFm = getDataValue(payload_temp, j + 5);
                    nextFmCollect = getDataValue(payload_temp, j + 9);
                    data.status1 = (byte)((thisFm & 0x0003) + ((nextFm << 2) & 0x00000004) + ((nextBeat << 3) & 0x00000008) + ((nextFmCollect << 4) & 0x00000010));
                }
            }

            // A nonzero movement value at offset 5 or 15 marks the sample as a movement and counts
            // it in beatTimes.
            int fm_1 = getDataValue(payload_temp, j + 5);
            int fm_2 = getDataValue(payload_temp, j + 5 + 10);
            if (fm_1 != 0) {
                data.beatBd = 1;
            } else if (fm_2 != 0) {
                data.beatBd = 1;
            } else {
                data.beatBd = 0;
            }
            if (data.beatBd == 1) {
                ++beatTimes;
            } else {
                data.beatBd = 0;
            }
            datas[i] = data;
        }
        // Slots not covered by the file are padded with zeroed samples, so every index below f is
        // non-null.
        for(; i < f; ++i) {
            datas[i] = new Listener.TimeData(0, 0);
        }
        return datas;
    }

    /**
     * Reads past the end of the list return 0, which lets the loop read a trailing partial block;
     * indices here are never negative because j starts at 0 and all offsets are positive.
     */
    private static int getDataValue(LKWaveModel model, int index) {
        if (index < model.data.size()) {
            return model.data.get(index);
        } else {
            return 0;
        }
    }

    /**
     * pause runs first so playR is removed before the player is released and cannot query it
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != player){
            pause();
            player.stop();
            player.release();
        }
    }

    /**
     * Shows a text-input dialog whose posted text becomes the enquiry sent by doUpload, then
     * closes it.
     */
    private void showAskDialog() {
        InputDialogFragment inputDialog = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title","咨询");
        bundle.putString("hint","对医生说点什么吧");
        bundle.putString("pushText","发送");
        bundle.putString("defaultContent","");
        inputDialog.setArguments(bundle);
        inputDialog.setCallback(new InputCommonDialogFragment.Callback() {
            @Override
            public void hide() {

            }

            @Override
            public void onPost(String text) {
                doUpload(text);
                inputDialog.dismiss();
            }

            @Override
            public void show() {

            }
        });
        inputDialog.show(getSupportFragmentManager(),"inputDialog");
    }

    /**
     * An already registered record skips the upload and only requests scoring; otherwise an OSS
     * token is obtained before uploadFile runs, and a token failure dismisses the HUD and shows a
     * toast.
     */
    private void doUpload(String pushStr) {
        if (serviceId != null) {
            doAskApply();
            return;
        } else {
            showProgressHUD(this, "");
        }

        OssService.getInstance().initOSSToken(new OssService.OSSCallback() {
            @Override
            public void onSuccess() {
                uploadFile(pushStr);
            }

            @Override
            public void onFail(String msg) {
                dismissProgressHUD();
                Toast.makeText(PlayActivity.this, "OSS初始化失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Uploads the wave file and then the audio under per-user keys named by the current time in
     * ms; doAsk runs only after both succeed, and either failure just dismisses the HUD.
     */
    private void uploadFile(String pushStr) {
        final String audioPath = "prod/taltavel/audio/" + Application.mUserId + "/" + System.currentTimeMillis() + ".mp3";
        final String fhrPath = "prod/taltavel/fhr/" + Application.mUserId + "/" + System.currentTimeMillis() + ".json";
        // Local sources are FileUtils.Record_Path joined with the file names, not the recordPath
        // extra.
        OssService.getInstance().uploadFile(fhrPath, FileUtils.Record_Path + fFhrPath, new OssService.OSSCallback() {
            @Override
            public void onSuccess() {
                OssService.getInstance().uploadFile(audioPath, FileUtils.Record_Path + fAudioPath, new OssService.OSSCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // A JSONException from building the request body is swallowed here.
                            doAsk(pushStr, audioPath, fhrPath);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissProgressHUD();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                dismissProgressHUD();
            }
        });
    }

    /**
     * Registers the uploaded files with the server and, on success, stores the new serviceId and
     * continues to the record fetch.
     */
    private void doAsk(String pushStr, String audioPath, String fhrPath) throws JSONException {
        if (isAsking) {
            return;
        }
        isAsking = true;
        final JSONObject data = new JSONObject();
        data.put("enquire", pushStr);
        try {
            // beginDate is createTime minus the duration in ms, e.g. "5000000" and "1250" give
            // 5000000 − 1250000 = 3750000; if either fails to parse, the raw createTime string is
            // sent.
            data.put("beginDate", Long.valueOf(createTime) - Long.valueOf(checkDuration) * 1000);
        } catch (Exception e) {
            data.put("beginDate", createTime);
        }
        data.put("timeLong", checkDuration);
        // The object keys are sent with a leading slash added.
        data.put("fhrpath", "/"+ fhrPath);
        data.put("audioPath", "/" + audioPath);
        data.put("phoneModel", android.os.Build.MODEL);
        data.put("deviceModel", deviceModel);
        data.put("hasAsk", "2");
        data.put("hasAiScore", "1");
        MineApiProvider.getInstance().uploadFhrFile(Application.userToken(), data, new Observer<UploadModel>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
                isAsking = false;
            }

            @Override
            public void onError(Throwable e) {
                isAsking = false;
                showNetworkError();
            }

            @Override
            public void onNext(UploadModel response) {
                // A failed response shows the server's message, and serviceId stays unchanged.
                if (response.isSuccess()) {
                    serviceId = response.data.id;
                    jumpAIInfo();
                } else {
                    Toast.makeText(PlayActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Both submission paths continue through here to fetch the record and open its detail screen.
     */
    private void jumpAIInfo() {
        queryRecord();
    }


    /**
     * Performs the same two-step OSS upload as uploadFile, but does nothing after the audio
     * succeeds and registers nothing with the server.
     */
    private void tempUpload() {
        showProgressHUD(this, "");
        final String audioPath = "prod/taltavel/audio/" + Application.mUserId + "/" + System.currentTimeMillis() + ".mp3";
        final String fhrPath = "prod/taltavel/fhr/" + Application.mUserId + "/" + System.currentTimeMillis() + ".json";
        OssService.getInstance().uploadFile(fhrPath, FileUtils.Record_Path + fFhrPath, new OssService.OSSCallback() {
            @Override
            public void onSuccess() {
                OssService.getInstance().uploadFile(audioPath, FileUtils.Record_Path + fAudioPath, new OssService.OSSCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(String msg) {
                        dismissProgressHUD();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                dismissProgressHUD();
            }
        });
    }
    /**
     * Requests scoring for the existing serviceId with empty text; success and failure responses
     * both go on to queryRecord.
     */
    private void doAskApply() {
        showProgressHUD(this, "AI判读中");
        MineApiProvider.getInstance().doAskMore(Application.userToken(), serviceId, "", "2","1",
                new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressHUD();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showNetworkError();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            isAsking = true;
                            jumpAIInfo();
                        } else {
                            jumpAIInfo();
                        }
                    }
                });
    }
    /**
     * Fetches the record without the loading flag; success downloads its files, a failed response
     * shows the server message, and errors are ignored.
     */
    private void queryRecord(){
        MineApiProvider.getInstance().fetchRecordInfo(Application.userToken(),serviceId, false,new Observer<RecordDetailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RecordDetailResponse response) {
                if(response.isSuccess()){
                    downloadFileAndSkip(response.data);
                }else {
                    Toast.makeText(PlayActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Makes relative paths absolute under the media host, stripping one leading slash so no double
     * slash appears; the wave path is rewritten only when the audio path does not already start
     * with http.
     */
    private void downloadFileAndSkip(final RemoteRecord remoteRecord) {
        if (!remoteRecord.audioPath.startsWith("http")) {
            if (remoteRecord.audioPath.startsWith("/")) {
                remoteRecord.audioPath = "https://media.monitor-service.example/" + remoteRecord.audioPath.substring(1);
            } else {
                remoteRecord.audioPath = "https://media.monitor-service.example/" + remoteRecord.audioPath;
            }
            if (remoteRecord.fhrPath.startsWith("/")) {
                remoteRecord.fhrPath = "https://media.monitor-service.example/" + remoteRecord.fhrPath.substring(1);
            } else {
                remoteRecord.fhrPath = "https://media.monitor-service.example/" + remoteRecord.fhrPath;
            }
        }
        // Query strings are removed before the file names are taken, so the local cache names are
        // stable.
        final String audioFileName = FileUtils.getFileNameFromPath(remoteRecord.audioPath.split("\\?")[0]);
        final String fhrFileName = FileUtils.getFileNameFromPath(remoteRecord.fhrPath.split("\\?")[0]);
        String fhrFilePath = FileUtils.Download_Path;
        File dir1 = new File(fhrFilePath);
        File localFile = new File(fhrFilePath, fhrFileName);
        File localAudioFile = new File(fhrFilePath, audioFileName);
        // If both files are already in the download folder, no network request is made.
        if(FileUtils.isLocalFile(localFile) && FileUtils.isLocalFile(localAudioFile)){
            dismissProgressHUD();
            doSkip(remoteRecord, fhrFileName, audioFileName);
        }else {
            // The wave file is downloaded first and the audio second; a failure at either step
            // dismisses the HUD and stops without opening the detail screen.
            DownloadUtil.get().download(remoteRecord.fhrPath, FileUtils.Download_Path, fhrFileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    DownloadUtil.get().download(remoteRecord.audioPath, FileUtils.Download_Path, audioFileName, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            doSkip(remoteRecord, fhrFileName, audioFileName);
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
                    Log.d("DownloadUtil", progress+"");
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    dismissProgressHUD();
                }
            });

        }
    }

    /**
     * Opens DoctorDetailActivity with the download folder, file names, serviceId and duration,
     * then finishes this activity so Back does not return to it.
     */
    private void doSkip(RemoteRecord remoteRecord, String fhrFileName, String audioFileName) {
        dismissProgressHUD();
        Intent intent = new Intent(PlayActivity.this, DoctorDetailActivity.class);
        intent.putExtra("recordPath", FileUtils.Download_Path);
        intent.putExtra("audioPath", audioFileName);
        intent.putExtra("fhrPath", fhrFileName);
        intent.putExtra("id", serviceId);
        intent.putExtra("tmLong", checkDuration);
        intent.putExtra("applyStatus", "1");
        startActivity(intent);
        this.finish();
    }

}
