/*
 * Runs a press-and-inflate game on a BearSurfaceView, driven by device readings that arrive as
 * EventBus messages, and saves each finished round to the server. initData reads the saved
 * settings, sends the device a mode command and makes sure a difficulty level is stored; the pause
 * button then starts, pauses or resumes a round. Type 2 rounds need the device inflated first: a
 * two-step runnable sequence and a per-second countdown on the shared handler do this. Other types
 * run a countdown that averages early strength readings into a baseline. Ending a round sends two
 * requests: queryRecord, whose reply shows the grade dialog through the handler, and updateScore,
 * which saves the record.
 */
package com.selviro.ysframework.ui.game.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.bean.AlarmBean;
import com.selviro.ysframework.bean.BaseDrillParam;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.api.LoadGameRecordApi;
import com.selviro.ysframework.http.api.SaveRecordGameApi;
import com.selviro.ysframework.http.kfq.api.ConsumableUseApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.AppSPUtils;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.CommandUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.DrillCountDownDialog;
import com.selviro.ysframework.ui.game.bean.GameSettingBean;
import com.selviro.ysframework.ui.game.bean.SettingBean;
import com.selviro.ysframework.ui.game.dialog.bear.BearLevelDialog;
import com.selviro.ysframework.ui.game.dialog.bear.BearNormalDialog;
import com.selviro.ysframework.ui.game.help.BearDialogHelper;
import com.selviro.ysframework.ui.game.util.GameSoundUtils;
import com.selviro.ysframework.ui.game.view.BearSurfaceView;
import com.selviro.ysframework.ui.game.view.GameSurfaceView;
import com.selviro.ysframework.ui.game.view.SharkSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BearGameActivity extends AppActivity {


    /**
     * 更新积分
     */
    private static final int GET_RANK_SCORE = 1004;

    private static final String TAG = "BearFruitGameActivity";

    /**
     * Passed through showGameOver to updateScore; only this value makes the handler finish the
     * activity once the record is saved, or at once when nothing was played.
     */
    private static final int NEED_FINISH = 111;
    private static final int NOT_NEED_FINISH = 0;
    private static final int BLUETOOTH_DISCONNECT_CLOSE_MACHIE = 1004;


    /**
     * initData reads these extras back with getInt("type") and getSerializable("data"), so the
     * keys here and there must match.
     */
    public static void start(Context context, int type, BaseDrillParam param) {
        Intent intent = new Intent(context, BearGameActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", param);
        context.startActivity(intent);
    }

    TextView tvTime;

    TextView tvScoreNow;

    ImageView bearDelete;

    Button bearPause;

    ImageView bearCup;
    TextView bearLevel;

    ImageView bearSetting;
    TextView bearInflate;

    /**
     * The game view's run state and pause flag decide every branch of the button and device-event
     * handling below.
     */
    BearSurfaceView mmkGame;

    @Override
    protected int getLayoutId() {
        return R.layout.game_bear_activity;
    }

    @Override
    protected void initView() {
        tvTime = findViewById(R.id.time);
        tvScoreNow = findViewById(R.id.score_now);
        bearDelete = findViewById(R.id.bear_delete);
        bearPause = findViewById(R.id.bear_pause);
        bearCup = findViewById(R.id.iv_bear_cup);
        bearInflate = findViewById(R.id.iv_bear_inflate);
        bearLevel = findViewById(R.id.iv_bear_level);
        bearSetting = findViewById(R.id.iv_bear_setting);

        mmkGame = findViewById(R.id.mmk_game);
        // All six views report to onClick, which tells them apart by id.
        setOnClickListener(bearPause, bearDelete, bearSetting, bearInflate, bearCup, bearLevel);
    }

    BaseDrillParam mDrillParam;
    int mGameType;
    /**
     * Peak pressure or strength seen during the current round; startTraining resets it on a new
     * round and updateScore caps it at 150 when saving.
     */
    int mMaxStrength;

    @Override
    protected void initData() {
        mGameType = getInt("type");
        mDrillParam = (BaseDrillParam) getSerializable("data");
        settingBean = AppSPUtils.readGameSetting(false);
        // With no saved setting, music, sound and the third flag all start switched on.
        if (settingBean == null) {
            settingBean = new SettingBean(true, true, true);
        }
        GameSoundUtils.init(this);
        if (settingBean.getMusicOpen()) {
            GameSoundUtils.startMusic(settingBean);
        }

        /**
         * 读取游戏Setting
         */

        gameSettingBean = UserSPUtils.readUserGameSetting();
        // The inflate guide shows only on the first type 2 run; the cleared flag is written back
        // to storage in onDestroy.
        if (isStressType() && gameSettingBean.isFristBear()) {
            getDialogHelper().showInflate();
            gameSettingBean.setFristBear(false);
        }
        // Only type 2 needs air, so other types count as already inflated and hide the inflate
        // button; this lets the pause button skip the inflate prompt.
        if (!isStressType()) {
            areadyAir = true;
            bearInflate.setVisibility(View.GONE);
        }

        initMMKClick();
        if (!isStressType()) {
            CommandUtils.sendSwitchTypeProject("55555");
        } else {
            CommandUtils.sendSwitchMode("");
        }

        // With no level stored, this opens the level dialog at once.
        initLevel();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Order of checks: a level must be chosen, no inflation countdown may be running, then a
        // running round toggles pause and an idle one starts anew.
        if (id == R.id.bear_pause) {
            // 开始游戏
            if (AppSPUtils.readGameLevel(mGameType) == 0) {
                showLevelDialog();
                return;
            }
            if (!isContinue()) {
                return;
            }
            if (mmkGame.isRunState()) {
                if (mmkGame.isPause()) {
                    // A type 2 round paused by stopTraining has lost its air, so it must be
                    // inflated again before it can resume.
                    if (!areadyAir) {
                        getDialogHelper().showInflate();
                    } else {
                        startTraining(false);
                        setMyClickable(false);
                    }
                } else {
                    // Stops the round before showing the dialog; the left button resumes, the
                    // right one ends the round and shows the grade.
                    stopTraining();
                    getDialogHelper().showTrainPause(new BearNormalDialog.INormaiDialog() {
                        @Override
                        public void leftClick(View view, Dialog dialog) {
                            startTraining(false);
                            dialog.dismiss();
                        }

                        @Override
                        public void rightClick(View view, Dialog dialog) {
                            showGameOver(NOT_NEED_FINISH);
                        }
                    });
                }
            } else {
                if (!areadyAir) {
                    getDialogHelper().showInflate();
                } else {
                    // initLevel re-checks the stored level and opens the level dialog if it is
                    // still 0.
                    if (!initLevel()) {
                        return;
                    }
                    showDialog();
                    // The round starts only inside this callback, after the consumable request has
                    // been answered.
                    ConsumableUseApi.useConsumable(this, isStressType() ? "30" : "20", bean -> {
                        hideDialog();

                        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();
                        // A lease count of -1 skips the lease check; 0 blocks the start with a
                        // tip; any other value drops by one on the stored device info, for example
                        // 3 becomes 2.
                        if (deviceInfo != null && deviceInfo.getLeaseCount() != -1) {
                            if (deviceInfo.getLeaseCount() == 0) {
                                DialogUtils.showTip(getContext(), R.string.lease_remaining_number_not_enough);
                                return;
                            }
                            deviceInfo.setLeaseCount(deviceInfo.getLeaseCount() - 1);
                        }
                        setMyClickable(false);
                        // 倒计时
                        if (isStressType()) {
                            startTraining(true);
                        } else {
                            // While isCountDown is true, event 2008 adds strength readings to
                            // mJdValueList instead of feeding the game.
                            mJdValueList.clear();
                            isCountDown = true;
                            CommandUtils.sendDrillStatus(true);
                            new DrillCountDownDialog.Builder(getContext()).addOnDismissListener(dialog -> {
                                CommandUtils.sendDrillStatus(false);
                                isCountDown = false;
                                int jdSum = 0;
                                for (Integer i : mJdValueList) {
                                    jdSum += i;
                                }
                                if (!mJdValueList.isEmpty()) {
                                    // The baseline is the integer mean of the samples: readings
                                    // 10, 20 and 30 give 60 / 3 = 20. With no samples, the low
                                    // strength is left unchanged.
                                    mmkGame.setLowStrength(jdSum / mJdValueList.size());
                                }
                                startTraining(true);

                            }).setListener((dialog, count) -> {
                                if (settingBean.getSoundOpen()) {
                                    GameSoundUtils.playCountDownSound(settingBean);
                                }
                            }).show();
                        }

                    });
                }

            }

        } else if (id == R.id.bear_delete) {
            // 删除
            if (mmkGame.getTime() <= 0 || !mmkGame.isRunState()) {

            } else {
                getDialogHelper().showfinishTrain(new BearNormalDialog.INormaiDialog() {
                    @Override
                    public void leftClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rightClick(View view, Dialog dialog) {
                        // isClose is handed to the grade dialog so that it knows the user ended
                        // the round.
                        isClose = true;
                        showGameOver(BearGameActivity.NOT_NEED_FINISH);
                        dialog.dismiss();
                    }
                });
                return;
            }
            finish();

        } else if (id == R.id.iv_bear_setting) {
            // 设置
            getDialogHelper().showSetting(settingBean, mGameType);

        } else if (id == R.id.iv_bear_inflate) {
            if (AppSPUtils.readGameLevel(mGameType) == 0) {
                showLevelDialog();
                return;
            }
            if (!isContinue()) {
                return;
            }
            // Sets isNormalPress so that leak and over-pressure alarms are handled during the
            // inflation that startCommond begins.
            isNormalPress = true;
            startCommond();


        } else if (id == R.id.iv_bear_cup) {
            // 奖杯
            getDialogHelper().showRank(mGameType);
        } else if (id == R.id.iv_bear_level) {
            //游戏难度
            showLevelDialog();
        }
    }

    public boolean isDrilling() {
        return mmkGame.isRunState();
    }

    /**
     * Returns false when no level is stored, after opening the level dialog through a click on the
     * level view.
     */
    private boolean initLevel() {
        //如果还没有答题，还是显示的默认图标
        int level = AppSPUtils.readGameLevel(mGameType);
        updateLevelIcon(level);
        if (level == 0) {
            bearLevel.callOnClick();
            return false;
        }
        return true;
    }

    /**
     * 更新游戏等级图标
     *
     * @param level
     */
    private void updateLevelIcon(int level) {
        //0：默认还没进行过测试;
        //1：低水平;
        //2：高水平;
        bearLevel.setBackground(ResourceUtils.getDrawable(level == 0 ? R.drawable.ic_bear_level : level == 1 ? R.drawable.ic_bear_low_level : R.drawable.ic_bear_height_level));
    }


    SettingBean settingBean;

    private void initMMKClick() {

        // countdown, score and end switch to the UI thread before touching views, so the game view
        // may call them from another thread; air calls startTraining directly.
        mmkGame.setMmkCallBack(isStressType(), new BearSurfaceView.MmkCallBack() {
            @Override
            public void countdown(String timer) {
                runOnUiThread(() -> {
                    tvTime.setText(timer);
                });
            }

            @Override
            public void score(int score) {
                // A score of 0 is shown without a sound.
                if (score != 0 && settingBean.getSoundOpen())
                    GameSoundUtils.playSound(settingBean);
                runOnUiThread(() -> {
                    tvScoreNow.setText(String.valueOf(score));
                });
            }

            @Override
            public void end() {
                LogUtils.d("BearGame:End");
                runOnUiThread(() -> {
                    showGameOver(NOT_NEED_FINISH);
                });
            }

            @Override
            public void air() {
                startTraining(false);
            }
        });
    }

    /**
     * Does nothing when MyUtils.checkConnect reports no connection. isNew starts a fresh round;
     * false resumes a paused one.
     */
    private void startTraining(boolean isNew) {
        if (!MyUtils.checkConnect(getContext())) {
            return;
        }
        // A new round always marks the button selected; a resumed one copies the game's run state.
        bearPause.setSelected(isNew ? true : mmkGame.isRunState());
        if (isNew) {
            //新开始，已经耗尽的才需要判断
            mMaxStrength = 0;
            mStartDrillDate = TimeUtils.getNowMills();
            mStartDrillTime = TimeUtils.getNowMills();
            mmkGame.setLevel(AppSPUtils.readGameLevel(mGameType));
            mmkGame.initStart();
            mmkGame.setPause(false);
        } else {
            // Resuming a type 2 round re-inflates first; the game stays paused until mIsAirOFFRun
            // finishes its countdown.
            if (isStressType()) {
                startCommond();
            }
        }
        if (!isStressType()) {
            mmkGame.setPause(false);
            //使用项目专用 发送开始的时候的
            CommandUtils.sendDrillStatus(true);
        }

        // Re-arms alarm handling, which the alarm cases and stopClose switch off.
        isNormalPress = true;
    }

    /**
     * Counts airnumber down once a second while isAirOFF holds, refreshing the tip dialog; from 15
     * it takes about 15 seconds. At zero, or once isAirOFF is cleared, it closes the dialog and
     * marks the device inflated.
     */
    Runnable mIsAirOFFRun = new Runnable() {
        @Override
        public void run() {
            if (airnumber > 0 && isAirOFF) {
                airnumber--;
                if (normalTipsDialog != null && normalTipsDialog.isShowing())
                    normalTipsDialog.setContent(!mmkGame.isRunState(), airnumber, mmkGame.isRunState());
                LogUtils.e(airnumber + "s等待充气完成");
                handler.postDelayed(mIsAirOFFRun, 1000);
            } else {
                normalTipsDialog.dismiss();
                LogUtils.e("充气完成");
                // On the first inflation ever, the game stays paused until the start-training
                // dialog is closed; after that it resumes at once.
                if (gameSettingBean.isFristBearPress()) {
                    getDialogHelper().showStartTrain(new BearNormalDialog.CancelClick() {
                        @Override
                        public void cancelCallback(View view, Dialog alertDialog) {
                            areadyAir = true;
                            isAirOFF = false;
                            mmkGame.setPause(false);
                            handler.removeCallbacks(mIsAirOFFRun);
                            alertDialog.dismiss();
                        }
                    });
                    gameSettingBean.setFristBearPress(false);
                } else {
                    areadyAir = true;
                    isAirOFF = false;
                    mmkGame.setPause(false);
                    handler.removeCallbacks(mIsAirOFFRun);
                }

            }

        }
    };

    /**
     * Resetting the step to 0 makes the valve-close step run first. The 120 s timer is removed
     * before it is posted again, so only one is ever pending; when it fires it sets
     * mIsAirInflation, which lets low pressure trigger re-inflation.
     */
    private void startCommond() {
        startCommondrunableNum = 0;
        handler.post(startCommondrunable);
        handler.removeCallbacks(mIsAirInflationRun);
        handler.postDelayed(mIsAirInflationRun, 120 * 1000);
    }

    /**
     * stopClose runs first so that the countdown and the 120 s timer are cancelled and the
     * inflation flags are cleared before the device is told to stop.
     */
    private void stopTraining() {
        //停止放气，否则会被耗尽@
        stopClose();
        if (isStressType()) {
            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.STOPCommand);

        } else {
            CommandUtils.sendDrillStatus(false);
        }
        mmkGame.setPause(true);

    }

    /**
     * Two-step sequence on the handler: step 0 sends the valve command, then posts step 1 after
     * 300 ms; step 1 sends the inflate command, pauses the game and starts the countdown with its
     * tip dialog.
     */
    Runnable startCommondrunable = new Runnable() {
        @Override
        public void run() {
            switch (startCommondrunableNum) {
                case 0:
                    // The valve command goes out only when NetworkUtils reports a connection, but
                    // the sequence moves to step 1 either way.
                    if (NetworkUtils.isConnected()) {
                        BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.GBQFCommand);
                        LogUtils.d("关闭气阀");
                    }
                    startCommondrunableNum = 1;
                    handler.postDelayed(startCommondrunable, 300);
                    break;
                case 1:
                    BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.AIRTOFIVE);
                    isAirOFF = true;
                    // Countdown length in seconds: 10 in debug builds, 15 otherwise.
                    airnumber = AppConfig.isDebug() ? 10 : 15;
                    mmkGame.setPause(true);
                    // Posted before the dialog is built, but this runnable and that one share the
                    // handler's looper, so the countdown first runs after this step returns and
                    // the dialog is assigned by then.
                    handler.post(mIsAirOFFRun);
                    // Closes any earlier tip dialog so that only one is showing.
                    closeLoading();//多点一次 为了随时切换
                    normalTipsDialog = new BearNormalDialog.Builder(BearGameActivity.this).setText("").build();
                    normalTipsDialog.show();
                    normalTipsDialog.setContent(!mmkGame.isRunState(), 15, mmkGame.isRunState());
                    LogUtils.e("冲到50");
                    break;
            }
        }
    };

    /**
     * Refuses pause and inflate clicks while an inflation countdown is running.
     */
    private boolean isContinue() {
        if (isAirOFF) {
            LogUtils.e("请" + airnumber + "s后再操作");
            return false;
        }
        return true;
    }

    int gameScore;

    /**
     * Every dialog goes through the helper obtained for this activity; onDestroy dismisses its
     * dialog and drops it.
     */
    public BearDialogHelper getDialogHelper() {
        return BearDialogHelper.getInstance(this);
    }

    /**
     * Besides showing the grade, this re-enables the controls and clears the run state through
     * errorClose.
     */
    public void showScore(int score, int cacheScore, boolean isSaveSpore, boolean isClose) {
        getDialogHelper().showGrade(score, cacheScore, isSaveSpore, isClose);
        setMyClickable(true);
        errorClose();
    }

    /**
     * queryRecord leads to the grade dialog; updateScore saves the record. The two requests run
     * independently of each other.
     */
    public void showGameOver(int needFinish) {
        queryRecord();
        updateScore(needFinish);
    }

    public void closeLoading() {
        if (normalTipsDialog != null && normalTipsDialog.isShowing()) {
            normalTipsDialog.dismiss();
        }
    }

    /**
     * 暂停状态设置设置，打开，排行榜和难度不能进去
     */
    public void setMyClickable(boolean b) {
        // The pause and delete buttons stay usable; only these four controls are dimmed to half
        // alpha and locked while a round runs.
        View[] views = {bearSetting, bearCup, bearInflate, bearLevel};
        for (View scene : views) {
            if (scene == null) {
                continue;
            }
            if (!b) {
                scene.setClickable(false);
                scene.setAlpha(0.5f);
            } else {
                scene.setClickable(true);
                scene.setAlpha(1f);
            }
        }
    }

    /**
     * Ends the round in the game view and clears the inflation state and timers.
     */
    private void errorClose() {
        mmkGame.setRunState(false);
        LogUtils.e("runState调用了暂停状态");
        setMyClickable(true);
        stopClose();
    }

    long mStartDrillDate;
    long mStartDrillTime;
    long mEndDrillDate;
    long mEndDrillTime;

    private void queryRecord() {
        Message message = handler.obtainMessage();
        message.what = GET_RANK_SCORE;
        // Defaults to 0 so that a failed or empty query still yields a best score.
        message.obj = 0;
        EasyHttp.post(MMkSdkManager.getInstance())
                .api(new LoadGameRecordApi(mGameType, false))
                .request(new HttpCallback<HttpData<List<LoadGameRecordApi.Bean>>>(null) {
                    @Override
                    public void onEnd(Call call) {
                        // Sent once the request ends, whether or not data came back, so the grade
                        // dialog always appears.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSucceed(HttpData<List<LoadGameRecordApi.Bean>> result) {
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            // Only the first record returned is used as the best score.
                            message.obj = result.getData().get(0).getTbidocmentscoreValue();
                        }
                    }
                });
    }

    long gameTime;

    public void updateScore(int needFinish) {
        // When no time was played, nothing is saved; the activity is only finished if asked.
        if (mmkGame.getTime() <= 0) {
            if (needFinish == NEED_FINISH) {
                handler.sendEmptyMessage(NEED_FINISH);
            }
            return;
        }
        gameTime = mmkGame.getTime();
        gameScore = mmkGame.getScore();
        UserInfoBean userInfo = LoginUtils.readUserInfo();
        //获取 docmentidx
        int docmentidx = userInfo.getDocmentidx();
        // AMOUNT_TIME is in milliseconds, so the total time is sent in seconds.
        int totalTime = (int) SharkSurfaceView.AMOUNT_TIME / 1000;
        int drillTime = (int) mmkGame.getTime();

        mEndDrillDate = (TimeUtils.getNowMills());
        mEndDrillTime = (TimeUtils.getNowMills());
        // A peak of 180 is saved as 150.
        int maxStrength = Math.min(mMaxStrength, 150);
        String deviceParam = UserSPUtils.getDeviceParam();
        // An empty map gives the JSON text "{}".
        String protocolvalueList = GsonUtils.toJson(new HashMap());
        HashMap<String, String> map = new HashMap<>();
        map.put("strength", String.valueOf(maxStrength));
        // Gives JSON such as {"strength":"120"}.
        String deviceParamList = GsonUtils.toJson(map);
        HashMap<String, String> extendedparametersupMap = new HashMap<>();
        extendedparametersupMap.put("usernick", userInfo.getUsernick());
        extendedparametersupMap.put("userphone", userInfo.getPersonphone());
        extendedparametersupMap.put("docmentrecordlongtime", String.valueOf(drillTime));
        extendedparametersupMap.put("docmentrecorddatetime", String.valueOf(mEndDrillDate));
        String extendedparametersup = GsonUtils.toJson(extendedparametersupMap);
        // The project code must be numeric text, or Long.parseLong throws before the request is
        // sent. The completion flag is true when the game's remaining time has reached 0.
        SaveRecordGameApi saveRecordGameApi = new SaveRecordGameApi(docmentidx,
                mDrillParam.getProjectKind()/*projectkind*/,
                mDrillParam.getProjectTypeId()/*projecttype*/,
                Long.parseLong(mDrillParam.getProjectCode())/*projectid*/,
                mDrillParam.getDrillName()/*projectname*/, totalTime, drillTime,
                mStartDrillDate + ""/*java时间戳*/,
                mStartDrillTime + ""/*java时间戳*/,
                mEndDrillDate + ""/*java时间戳*/,
                mEndDrillTime + ""/*java时间戳*/,
                mDrillParam.getSchemeCode()/*mainschemeid*/,
                mDrillParam.getSchemeStageCode()/*schemeid*/,
                mDrillParam.getSchemeStageProjectCode()/*schemeprojectid*/,
                mDrillParam.getSchemeTcocomparitionCode()/*coachprojectorgradeoptionalid*/,
                mmkGame.getLastTime() <= 0/*isdcompleteoff*/,
                0L/*drillscoredifference*/, deviceParam, protocolvalueList,
                deviceParamList, gameScore
                , MyUtils.getGameScoreKind(mGameType)
                , extendedparametersup
        );
        EasyHttp.post(this)
                .api(saveRecordGameApi)
                .request(new HttpCallback<HttpData<SaveRecordGameApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<SaveRecordGameApi.Bean> result) {
                        // When asked to, the activity finishes only after the save succeeds.
                        if (needFinish == NEED_FINISH) {
                            handler.sendEmptyMessage(NEED_FINISH);
                        }
                    }
                });
    }

    /**
     * Runs on the thread that created the activity, and drops messages that arrive after the
     * activity is destroyed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case NEED_FINISH:
                    finish();
                    break;
                case GET_RANK_SCORE:
                    int cacheScore = 0;
                    if (msg.obj != null) {
                        cacheScore = (int) msg.obj;
                    }
                    // The stored best wins only if it is strictly higher: best 80 against 60
                    // passes false, while 90, or a tie at 80, passes true.
                    if (cacheScore > mmkGame.getScore()) {
                        showScore(mmkGame.getScore(), cacheScore, false, isClose);
                    } else {
                        showScore(mmkGame.getScore(), cacheScore, true, isClose);
                    }
                    break;
            }
        }
    };

    /**
     * Clearing areadyAir means a type 2 round has to be inflated again before its next start or
     * resume. Removing the runnables stops a running countdown and the re-inflation timer.
     */
    private void stopClose() {
        isNormalPress = false;
        if (isStressType()) {
            areadyAir = false;
            isAirOFF = false;
            airnumber = 0;
            mIsAirInflation = false;//关闭充气标志位
        }
        bearPause.setSelected(false);
        handler.removeCallbacks(mIsAirOFFRun);
        handler.removeCallbacks(mIsAirInflationRun);

    }

    /**
     * True from inflation step 1 until the countdown ends; while set, clicks are refused and low
     * pressure does not re-inflate.
     */
    public boolean isAirOFF = false;
    /**
     * Lets leak and over-pressure alarms act only once: each handled alarm clears it, and
     * startTraining or the inflate button sets it again.
     */
    private boolean isNormalPress = true;


    /**
     * Type 2 is the mode that inflates; every other type is the strength mode with the baseline
     * countdown.
     */
    private boolean isStressType() {
        return mGameType == 2;
    }


    /**
     * 充气
     */
    //puff 充气
    public int airnumber = 15;
    /**
     * Must be true before a type 2 round can start or resume; for other types initData sets it
     * once.
     */
    private boolean areadyAir = false;
    /**
     * Becomes true 120 s after startCommond; stopClose and event 1005 clear it.
     */
    boolean mIsAirInflation = false;//没有充气
    Runnable mIsAirInflationRun = new Runnable() {
        @Override
        public void run() {
            mIsAirInflation = true;
        }
    };

    //弹窗提示
    BearNormalDialog normalTipsDialog;

    GameSettingBean gameSettingBean = null;

    /**
     * The dialog helper is released before super.onDestroy; then the sound is stopped, the
     * first-run flags are saved, and every pending runnable and message is removed so that none
     * touches destroyed views.
     */
    @Override
    protected void onDestroy() {
        BearDialogHelper.getInstance(this).dismissDialog();
        getDialogHelper().dropInstance();
        super.onDestroy();
        GameSoundUtils.destroy();
        UserSPUtils.saveUserGameSetting(gameSettingBean);
        if (normalTipsDialog != null && normalTipsDialog.isShowing()) {
            normalTipsDialog.dismiss();
        }
        if (isStressType()) {
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * True only while the strength countdown dialog is showing.
     */
    private boolean isCountDown = false;
    private final List<Integer> mJdValueList = new ArrayList<>();

    /**
     * Delivered on the main thread. Alarm codes 31 and 32 stop the round and ask the user; 33 ends
     * it; events 2004 and 2008 feed the game; 1005 ends or resets the round.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            case 2002:
                AlarmBean bean = (AlarmBean) event.data;
                //31:漏气;
                //32:开始自动放气;
                //33:关闭自动放气;
                //34:正在自动放气；
                switch (bean.b) {
                    case "31":
                        ///漏气
                        LogUtils.e("漏气" + isNormalPress);
                        // Acts only while isNormalPress is set and clears it at once, so repeated
                        // leak alarms do not stack dialogs.
                        if (isNormalPress) {
                            isNormalPress = false;
                            stopTraining();
                            setMyClickable(true);
                            closeLoading();
                            getDialogHelper().showBlowing(new BearNormalDialog.INormaiDialog() {

                                @Override
                                public void leftClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    startTraining(false);
                                    // After resuming, the controls stay locked while the round
                                    // runs and are unlocked if it is not running.
                                    setMyClickable(!mmkGame.isRunState());

                                }

                                @Override
                                public void rightClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    if (mmkGame.isRunState())
                                        showGameOver(NOT_NEED_FINISH);
                                }
                            });
                        }
                        break;
                    case "32":
                        //自动放气
                        LogUtils.e("过压，自动放气" + isNormalPress);
                        if (isNormalPress) {
                            isNormalPress = false;
                            stopTraining();
                            closeLoading();
                            setMyClickable(true);
                            getDialogHelper().showPressureStrange(new BearNormalDialog.INormaiDialog() {
                                @Override
                                public void leftClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    startTraining(false);
                                    setMyClickable(false);
                                }

                                @Override
                                public void rightClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    // With no round running, nothing is saved and alarm handling
                                    // is switched back on instead.
                                    if (mmkGame.isRunState())
                                        showGameOver(NOT_NEED_FINISH);
                                    else
                                        isNormalPress = true;
                                }
                            });
                        }
                        break;
                    case "33":
                        setMyClickable(true);
                        // errorClose also unlocks the controls, so the call before it has no
                        // further effect on them.
                        errorClose();
                        break;
                }
                break;
            case 2004:
                // The event data must be an Integer, or the cast throws.
                int qiqiangStrength = (Integer) event.data;
                if (mmkGame.isRunState()) {
                    if (!mmkGame.isPause()) {
                        mmkGame.setStrength(qiqiangStrength);
                        // Re-inflation starts only when pressure drops below LOW_AIR, the 120 s window
                        // has passed and no inflation is already running. Setting the counter to 1
                        // skips the valve-closing step.
                        if (qiqiangStrength < GameSurfaceView.LOW_AIR && mIsAirInflation && !isAirOFF) {
                            startCommondrunableNum = 1;
                            mmkGame.setPause(false);
                            handler.post(startCommondrunable);
                        }
                        //记录最大值
                        if (qiqiangStrength > mMaxStrength) {
                            // The peak tracks every reading taken while the round runs unpaused,
                            // including ones that start re-inflation.
                            mMaxStrength = qiqiangStrength;
                        }
                    }
                }
                break;
            case 2008:
                //强度
                int strength = (Integer) event.data;
                // During the countdown, readings are only collected for the baseline and never
                // reach the game or the peak.
                if (isCountDown) {
                    mJdValueList.add(strength);
                } else {
                    if (mmkGame.isRunState()) {
                        if (!mmkGame.isPause()) {
                            mmkGame.setStrength(strength);
                            //记录最大值
                            if (strength > mMaxStrength) {
                                mMaxStrength = strength;
                            }
                        }
                    }
                }
                break;
            case 1005:
                // A round that is running and not paused is stopped and graded; otherwise the
                // state is reset without saving anything.
                if (mmkGame.isRunState() && !mmkGame.isPause()) {
                    stopTraining();
                    showGameOver(NOT_NEED_FINISH);
                } else {

                    mmkGame.setRunState(false);
                    setMyClickable(true);
                    isNormalPress = false;
                    if (isStressType()) {
                        isAirOFF = false;
                        airnumber = 0;
                        areadyAir = false;
                        mIsAirInflation = false;
                    }
                    bearPause.setSelected(false);
                }
                break;
        }
    }

    /**
     * 最后显示性
     */
    private boolean isClose = false;

    @Override
    protected boolean isUseEventBus() {
        // Returns true so that this activity takes part in EventBus delivery to onMessageEvent.
        return true;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.black);
    }


    private void showLevelDialog() {
        getDialogHelper().showLevel(mGameType
                , new BearLevelDialog.ILevelDialogClickListener() {
                    @Override
                    public void levelChange(int level) {
                        // A new level only changes the icon here; startTraining reads the stored
                        // level when a round begins.
                        updateLevelIcon(level);
                    }

                    @Override
                    public void start(View view, Dialog dialog) {

                    }
                });
    }

    /**
     * Next step of startCommondrunable, 0 or 1; event 2004 sets it to 1 to skip the valve step
     * when it re-inflates.
     */
    int startCommondrunableNum = 0;

    private final int PRESSURE_ANOMALY = 100235;
}
