/*
 * Runs a squeeze and air-pressure training game: a SharkSurfaceView is driven by device readings
 * that arrive as EventBus MessageEvents, while the screen sends Bluetooth commands to control the
 * device. Game type 0 (the stress type) has to inflate before training. startCommond posts
 * startCommondrunable, which closes the valve and then inflates, and mIsAirOFFRun then counts
 * airnumber down once per second before setting areadyAir. Other types instead show a countdown
 * dialog that collects squeeze values and uses them to set the game's low strength. When a game
 * ends, showGameOver queries the remote best score into a Handler message and uploads the record
 * at the same time; the Handler then compares the scores, shows the grade and resets the flags.
 * Most shared flags (isAirOFF, areadyAir, isNormalPress, mIsAirInflation) are changed from click
 * handlers, Handler runnables and main-thread event subscriptions.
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
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.PostRequest;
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
import com.selviro.ysframework.ui.game.bean.GameRecordBean;
import com.selviro.ysframework.ui.game.bean.GameSettingBean;
import com.selviro.ysframework.ui.game.bean.SettingBean;
import com.selviro.ysframework.ui.game.dialog.AboutGameDialog;
import com.selviro.ysframework.ui.game.dialog.LevelDialog;
import com.selviro.ysframework.ui.game.dialog.NormalTipsDialog;
import com.selviro.ysframework.ui.game.dialog.SettingDialog;
import com.selviro.ysframework.ui.game.help.SharkDialogHelper;
import com.selviro.ysframework.ui.game.util.CalendarUtil;
import com.selviro.ysframework.ui.game.util.GameSoundUtils;
import com.selviro.ysframework.ui.game.view.GameSurfaceView;
import com.selviro.ysframework.ui.game.view.SharkSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SharkGameActivity extends AppActivity {

    private static final String TAG = "SharkGameActivity";

    /**
     * Passed to showGameOver and updateScore to say whether the screen should close after upload;
     * NEED_FINISH is also the Handler message code that calls finish(), so one value serves both
     * roles.
     */
    private static final int NOT_NEED_FINISH = 0;
    private static final int NEED_FINISH = 111;

    /**
     * Handler message code sent by queryRecord once the remote record request ends; msg.obj
     * carries the remote score as an Integer.
     */
    private static final int GET_RANK_SCORE = 1004;

    private static final int BLUETOOTH_DISCONNECT_CLOSE_MACHIE = 1004;
    private final int PRESSURE_ANOMALY = 100235;

    TextView tvTime;
    TextView tvScoreNow;
    ImageView sharkDelete;
    Button sharkPause;
    ImageView sharkCup;
    TextView sharkInflate;
    ImageView sharkSetting;
    TextView sharkLevel;
    SharkSurfaceView mmkGame;


    SettingBean settingBean;
    GameSettingBean gameSettingBean = null;

    /**
     * True once inflation has completed, or from the start for non-stress types; while it is
     * false, the pause button's start and resume paths open the inflate prompt instead.
     */
    private boolean areadyAir;

    //倒计时开关
    private boolean isCountDown = false;
    //关闭按钮按下
    private boolean isClose = false;

    /***
     * 状态
     */
    boolean mIsAirInflation;
    //气压通道是否打开
    public boolean isAirOFF = false;
    /**
     * Lets a leak or over-pressure alarm be handled only once: the alarm branch clears it, and it
     * stays false until a start, an inflate click or a dialog choice sets it again.
     */
    private boolean isNormalPress = true;
    /**
     * 充气命令步骤
     */
    int startCommondrunableNum;
    /**
     * 充气剩余秒数
     */
    public int airnumber = 15;

    /**
     * Squeeze values received while isCountDown is set; the countdown dialog's dismiss listener
     * averages them into the game's low strength.
     */
    private final List<Integer> mJdValueList = new ArrayList<>();

    NormalTipsDialog normalTipsDialog;

    /**
     * Read from the "type" extra; 0 selects the stress flow (see isStressType), and the value also
     * keys the stored level, the local record and the remote record query.
     */
    int mGameType;
    BaseDrillParam mDrillParam;

    /**
     * The start date and time are stamped in startTraining(true) and the end values in
     * updateScore; all four are uploaded as millisecond strings.
     */
    long mStartDrillDate;
    long mEndDrillDate;
    long mStartDrillTime;
    long mEndDrillTime;
    /**
     * Peak strength or pressure seen while the game runs; reset at each fresh start and capped at
     * 150 when uploaded.
     */
    int mMaxStrength;

    /**
     * Snapshots of the game's score and elapsed time, taken when updateScore uploads a record.
     */
    int gameScore;
    long gameTime;

    /**
     * * 充气开始bool值
     */
    Runnable mIsAirInflationRun = new Runnable() {
        @Override
        public void run() {
            mIsAirInflation = true;
        }
    };
    /**
     * Ticks once per second while inflating. Starting from airnumber 15, runs at 0..14 s bring it
     * down to 0, and the run at about 15 s takes the completion branch.
     */
    Runnable mIsAirOFFRun = new Runnable() {

        @Override
        public void run() {
            if (airnumber > 0 && isAirOFF) {
                airnumber--;
                // The dialog is only updated while the activity is alive and the dialog is on
                // screen, because the tick can outlive either one.
                if (!isDestroyed() && normalTipsDialog != null && normalTipsDialog.isShowing()) {
                    normalTipsDialog.setContent(!mmkGame.isRunState(), airnumber, mmkGame.isRunState());
                }
                LogUtils.e(airnumber + "s等待充气完成");
                handler.postDelayed(mIsAirOFFRun, 1000);
            } else {
                // Completion does not re-post itself, so the countdown stops here whichever branch
                // follows.
                normalTipsDialog.dismiss();
                LogUtils.e("充气完成");
                /***
                 * 充气完成
                 */
                if (gameSettingBean.isFristSharkPress()) {
                    getDialogHelper().startTrain(new NormalTipsDialog.CancelClick() {
                        @Override
                        public void cancelCallback(View v, Dialog dialog) {
                            areadyAir = true;
                            isAirOFF = false;
                            handler.removeCallbacks(mIsAirOFFRun);
                            dialog.dismiss();
                        }
                    });
                    // The cleared first-run flag is written to storage in onDestroy through
                    // saveUserGameSetting.
                    gameSettingBean.setFristSharkPress(false);
                } else {
                    isAirOFF = false;
                    areadyAir = true;
                    handler.removeCallbacks(mIsAirOFFRun);
                }
                // startCommondrunable paused the game when inflation began; a game already running
                // is resumed here once inflation completes.
                if (mmkGame.isRunState()) {
                    mmkGame.setPause(false);
                }
            }
        }
    };
    /**
     * Created as a field of the activity, so it is bound to the main thread's looper; messages
     * that arrive after destruction are ignored.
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
                // Compares the remote best score with the current one. For example, remote 120 and
                // local 90 shows the grade without saving, while remote 80 and local 90 (or a tie)
                // saves the local record.
                case GET_RANK_SCORE:
                    int score = 0;
                    if (msg.obj != null) {
                        score = (int) msg.obj;
                    }
                    if (score > mmkGame.getScore()) {
                        //远程给的积分比当前的高，
                        showScore(mmkGame.getScore(), score, false, isClose);
                    } else {
                        //当前的记录比远程给的积分高,保存自己的记录
                        showScore(mmkGame.getScore(), score, true, isClose);
                        int[] quarter = CalendarUtil.getQuarter();
                        // The local record is stored per game type, together with the two values
                        // returned by CalendarUtil.getQuarter.
                        AppSPUtils.saveGameRecord(mGameType, new GameRecordBean(quarter[0], quarter[1], mmkGame.getScore()));
                    }
                    break;
            }
        }
    };

    /**
     * The "type" and "data" extras are read back in initData through getInt and getSerializable.
     */
    public static void start(Context context, int type, BaseDrillParam param) {
        Intent intent = new Intent(context, SharkGameActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", param);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_shark_activity;
    }

    @Override
    protected void initView() {
        // Binds the controls; setOnClickListener then sends every one of these buttons to onClick.
        tvTime = (TextView) findViewById(R.id.time);
        tvScoreNow = (TextView) findViewById(R.id.score_now);
        sharkDelete = (ImageView) findViewById(R.id.shark_delete);
        sharkPause = (Button) findViewById(R.id.shark_pause);
        sharkCup = (ImageView) findViewById(R.id.iv_shark_cup);
        sharkInflate = (TextView) findViewById(R.id.iv_shark_inflate);
        sharkSetting = (ImageView) findViewById(R.id.iv_shark_setting);
        sharkLevel = (TextView) findViewById(R.id.iv_shark_level);
        mmkGame = (SharkSurfaceView) findViewById(R.id.mmk_game);

        setOnClickListener(sharkPause, sharkDelete, sharkSetting, sharkInflate, sharkCup, sharkLevel);
    }

    @Override
    protected void initData() {
        // Settings and sound come first, then the first-run inflate prompt, the game callbacks,
        // the mode command to the device, and finally the level check.
        mGameType = getInt("type");
        mDrillParam = (BaseDrillParam) getSerializable("data");
        settingBean = AppSPUtils.readGameSetting(true);
        // When no game settings are stored, rank, sound and music all default to on.
        if (settingBean == null) {
            settingBean = new SettingBean(true, true, true);
        }
        //声音
        GameSoundUtils.init(this);
        if (settingBean.getMusicOpen()) {
            GameSoundUtils.startMusic(settingBean);
        }
        gameSettingBean = UserSPUtils.readUserGameSetting();
        // The inflate guide is shown once for stress games; the cleared flag is persisted in
        // onDestroy.
        if (isStressType() && gameSettingBean.isFristShark()) {
            getDialogHelper().showInflate();
            gameSettingBean.setFristShark(false);
        }

        // Non-stress types never inflate, so they count as already inflated and the inflate button
        // is hidden.
        if (!isStressType()) {
            areadyAir = true;
            sharkInflate.setVisibility(View.GONE);
        }

        initMMKClick();

        if (!isStressType()) {
            // Tells the device which mode to use: non-stress types switch the project type, and
            // stress types send a mode switch.
            CommandUtils.sendSwitchTypeProject("55555");
        } else {
            CommandUtils.sendSwitchMode("");
        }

        // When no level is stored, initLevel opens the level dialog right away.
        initLevel();
    }

    @Override
    public void onClick(View v) {
        if (R.id.shark_pause == v.getId()) {
            // Level 0 means no level has been chosen yet, so the pause button opens the level
            // dialog instead of starting.
            if (AppSPUtils.readGameLevel(mGameType) == 0) {
                showLevelDialog();
            } else {
                //暂停
                if (!isContinue()) return;

                // A running game is either paused, in which case the click resumes it, or playing,
                // in which case the click stops it.
                if (mmkGame.isRunState()) {
                    if (mmkGame.isPause()) {
                        //点击继续
                        if (!areadyAir) {
                            getDialogHelper().showInflate();
                        } else {
                            // Resuming uses startTraining(false); for the stress type this
                            // re-inflates through startCommond instead of restarting the game.
                            startTraining(false);
                            setMyClickable(false);
                        }
                    } else {
                        //点击停止（流程：相当于点击暂停，然后调用XX通讯）
                        stopTraining();
                        // The game and the device are already stopped here; the left choice
                        // resumes and the right choice ends the game and uploads the result.
                        getDialogHelper().trainPause(new NormalTipsDialog.INormaiDialog() {
                            @Override
                            public void leftClick(View v, Dialog dialog) {
                                startTraining(false);
                                dialog.dismiss();
                            }

                            @Override
                            public void rightClick(View v, Dialog dialog) {
                                showGameOver(NOT_NEED_FINISH);
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    //未充气的情况，弹框提示充气
                    if (!areadyAir) {
                        getDialogHelper().showInflate();
                    } else {
                        // initLevel returning false means no level is stored, and it has already
                        // opened the level dialog.
                        if (!initLevel()) {
                            return;
                        }

                        showDialog();
                        // 开始训练需要消耗耗材 - 基础耗材
                        ConsumableUseApi.useConsumable(this, isStressType() ? "30" : "20", bean -> {
                            hideDialog();
                            // 每开始一次训练剩余次数就减一
                            DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();
                            // A lease count of -1 skips the check; 0 stops the start with a tip,
                            // and any other count is decremented on the cached device info.
                            if (deviceInfo != null && deviceInfo.getLeaseCount() != -1) {
                                if (deviceInfo.getLeaseCount() == 0) {
                                    //没有可使用的次数，提示并结束
                                    DialogUtils.showTip(getContext(), R.string.lease_remaining_number_not_enough);
                                    return;
                                } else {
                                    deviceInfo.setLeaseCount(deviceInfo.getLeaseCount() - 1);
                                }

                            }
                            setMyClickable(false);
                            if (isStressType()) {
                                startTraining(true);
                            } else {
                                // Non-stress games first run a countdown with drill status on, and
                                // clear mJdValueList so that only this countdown's squeezes are
                                // averaged.
                                mJdValueList.clear();
                                isCountDown = true;
                                CommandUtils.sendDrillStatus(true);
                                new DrillCountDownDialog.Builder(getContext())
                                        .addOnDismissListener(dialog -> {
                                            CommandUtils.sendDrillStatus(false);
                                            isCountDown = false;
                                            int jiaodu = 0;
                                            for (int i : mJdValueList) {
                                                jiaodu += i;
                                            }
                                            if (!mJdValueList.isEmpty()) {
                                                // Integer average, for example 20, 30 and 40 give 90
                                                // / 3 = 30; an empty list leaves the low strength
                                                // unchanged.
                                                mmkGame.setLowStrength(jiaodu / mJdValueList.size());
                                            }
                                            startTraining(true);
                                        })
                                        .setListener((dialog, countDown) -> {
                                            if (settingBean.getSoundOpen()) {
                                                GameSoundUtils.playCountDownSound(settingBean);
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }
            }
        } else if (R.id.shark_delete == v.getId()) {//关闭
            // If nothing has been played yet or the game is not running, the screen closes at
            // once; otherwise the user must confirm.
            if (mmkGame.getTime() <= 0 || !mmkGame.isRunState()) {
                //未开始训练，或者训练已经完成了，直接关闭界面
                finish();
                return;
            }
            getDialogHelper().isStopTrain(new NormalTipsDialog.INormaiDialog() {
                @Override
                public void leftClick(View v, Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void rightClick(View v, Dialog dialog) {
                    // isClose is read by the Handler when the remote score arrives and passed to
                    // showScore, so the grade dialog knows the screen was closed by the user.
                    isClose = true;
                    showGameOver(NOT_NEED_FINISH);
                    dialog.dismiss();
                }
            });
        } else if (R.id.iv_shark_setting == v.getId()) {
            //排行榜设置
            getDialogHelper().showSetting(mGameType, new SettingDialog.ISharkSetting() {
                @Override
                public void sharkRank(Boolean is) {
                    settingBean.setRankOpen(is);
                    AppSPUtils.saveGameSetting(true, settingBean);
                }

                @Override
                public void sharkMusicEffect(Boolean is) {
                    GameSoundUtils.setSoundSt(is);
                    settingBean.setSoundOpen(is);
                    AppSPUtils.saveGameSetting(true, settingBean);
                }

                @Override
                public void sharkMusic(Boolean is) {
                    GameSoundUtils.setMusicSt(is);
                    settingBean.setMusicOpen(is);
                    AppSPUtils.saveGameSetting(true, settingBean);
                }

                @Override
                public void aboutGame() {
                    //关于游戏
                    new AboutGameDialog(SharkGameActivity.this).show();
                }
            });
        } else if (R.id.iv_shark_inflate == v.getId()) {
            if (AppSPUtils.readGameLevel(mGameType) == 0) {
                showLevelDialog();
            } else {
                //充气
                if (!isContinue()) return;

                //取消了后，再次点击该时候，需要恢复状态
                isNormalPress = true;
                startCommond();
            }
        } else if (R.id.iv_shark_cup == v.getId()) {//排行
            getDialogHelper().showCup(mGameType);
        } else if (R.id.iv_shark_level == v.getId()) {
            showLevelDialog();
        }
    }

    public boolean isDrilling() {
        return mmkGame.isRunState();
    }

    private boolean initLevel() {
        // Returns whether a level is chosen, and refreshes the level icon either way.
        int level = AppSPUtils.readGameLevel(mGameType);
        updateLevelIcon(level);
        if (level == 0) {
            sharkLevel.callOnClick();
            return false;
        }
        return true;
    }

    private void updateLevelIcon(int level) {
        // Level 0 shows the unset icon, 1 the low icon, and any other value the high icon.
        sharkLevel.setBackground(ResourceUtils.getDrawable(level == 0 ? R.drawable.ic_shark_level : (level == 1 ? R.drawable.ic_shark_low_level : R.drawable.ic_shark_height_level)));
    }

    private void initMMKClick() {
        // Countdown and score updates from the game are moved to the UI thread; end() finishes the
        // game without closing the screen, and air() resumes training.
        mmkGame.setMmkCallBack(isStressType(), new SharkSurfaceView.MmkCallBack() {
            @Override
            public void countdown(String seconds) {
                post(() -> {
                    //1 刷新时间
                    tvTime.setText(seconds);
                });
            }

            @Override
            public void score(int score) {
                //只有一个声音，所以不拆分了
                if (score != 0 && settingBean.getSoundOpen()) {
                    GameSoundUtils.playSound(settingBean);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //3 刷新当前分数
                        tvScoreNow.setText("" + score);
                    }
                });
            }

            @Override
            public void end() {
                LogUtils.e("end:运动结束了");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //9.接口调用
                        showGameOver(NOT_NEED_FINISH);
                    }
                });
            }

            @Override
            public void air() {
                //10自动开始训练
                startTraining(false);
            }
        });
    }

    private boolean isContinue() {
        // While inflation is counting down, the pause and inflate actions are refused and only
        // logged.
        if (isAirOFF) {//正在充气
            LogUtils.e("请" + airnumber + "s后再操作");
            return false;
        }
        return true;
    }


    /**
     * 开始训练
     */
    private void startTraining(boolean isRemote) {
        //看看当前有没有连接蓝牙
        if (!MyUtils.checkConnect(getContext())) {
            return;
        }

        // The pause button shows the running look when a fresh game starts or a game is already
        // running.
        sharkPause.setSelected(isRemote || mmkGame.isRunState());

        // A fresh start resets the peak, stamps the start time, applies the stored level and
        // reinitialises the game before unpausing.
        if (isRemote) {
            mMaxStrength = 0;
            mStartDrillDate = TimeUtils.getNowMills();
            mStartDrillTime = TimeUtils.getNowMills();
            mmkGame.setLevel(AppSPUtils.readGameLevel(mGameType));
            mmkGame.initStart();
            mmkGame.setPause(false);
        } else if (isStressType()) {
            startCommond();
        }

        // Non-stress types unpause straight away and tell the device that drilling is active.
        if (!isStressType()) {
            mmkGame.setPause(false);
            CommandUtils.sendDrillStatus(true);
        }
        isNormalPress = true;
    }

    /**
     * 停止训练
     */
    private void stopTraining() {
        // Clears state first so that pending inflation runnables cannot fire after the stop
        // command; the stress type sends the device stop command, and other types switch drill
        // status off.
        stopClose();
        if (isStressType()) {
            //发送停止命令
            BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.STOPCommand);
        } else {
            CommandUtils.sendDrillStatus(false);
        }
        mmkGame.setPause(true);
    }

    /**
     * 停止,实际上只是更改一些状态
     */
    private void stopClose() {
        //还原按钮状态
        isNormalPress = false;
        if (isStressType()) {
            isAirOFF = false;
            airnumber = 0;
            areadyAir = false;
            mIsAirInflation = false;
        }
        sharkPause.setSelected(false);
        handler.removeCallbacks(mIsAirOFFRun);
        handler.removeCallbacks(mIsAirInflationRun);
    }

    /**
     * 异常停止
     */
    private void errorClose() {
        //关闭时显示
        mmkGame.setRunState(false);
        setMyClickable(true);
        LogUtils.e("runState调用了暂停状态");
        stopClose();
    }

    /**
     * 功能按钮设置是否可以点击
     */
    public void setMyClickable(boolean is) {
        // Only setting, cup, inflate and level are toggled; disabled buttons are dimmed to half
        // opacity, and the pause and close buttons always stay usable.
        for (View view : new View[]{sharkSetting, sharkCup, sharkInflate, sharkLevel}) {
            if (view != null) {
                if (!is) {
                    view.setClickable(false);
                    view.setAlpha(0.5f);
                } else {
                    view.setClickable(true);
                    view.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * 发送充气、放气命令
     */
    private void startCommond() {
        // Restarts the command sequence at step 0 (close the valve) and restarts the 120 s timer
        // that arms low-pressure re-inflation.
        startCommondrunableNum = 0;
        handler.post(startCommondrunable);
        // 充气完成
        handler.removeCallbacks(mIsAirInflationRun);
        handler.postDelayed(mIsAirInflationRun, 120 * 1000);
    }

    /**
     * Step 0 closes the valve only if connected and schedules step 1 300 ms later. Step 1 sends
     * the inflate command, sets the wait to 10 s in debug or 15 s otherwise, pauses the game,
     * starts mIsAirOFFRun and shows the wait dialog. Step 1 does not schedule anything further.
     */
    Runnable startCommondrunable = new Runnable() {
        @Override
        public void run() {
            switch (startCommondrunableNum) {
                case 0:
                    //充气前，关闭放气阀
                    if (BleUtils.getInstance().isConnected()) {
                        BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.GBQFCommand);
                        LogUtils.d("关闭气阀");
                    }
                    startCommondrunableNum = 1;
                    handler.postDelayed(startCommondrunable, 300);
                    break;
                case 1:
                    //开始充气
                    BleUtils.getInstance().sendCommand(AppConstant.Command.PDJXL.AIRTOFIVE);
                    isAirOFF = true;
                    //设置充气倒计时
                    airnumber = AppConfig.isDebug() ? 10 : 15;

                    mmkGame.setPause(true);

                    handler.post(mIsAirOFFRun);

                    //提示充气
                    closeLoading();
                    // Any wait dialog already on screen is closed first, and a new one replaces
                    // the field.
                    normalTipsDialog = new NormalTipsDialog.Builder(SharkGameActivity.this)
                            .setText("")
                            .setBg(1)
                            .build();
                    normalTipsDialog.show();
                    normalTipsDialog.setContent(!mmkGame.isRunState(), 15, mmkGame.isRunState());

                    LogUtils.e("冲气50");
                    break;
            }
        }
    };

    public void closeLoading() {
        if (normalTipsDialog != null && normalTipsDialog.isShowing()) {
            normalTipsDialog.dismiss();
        }
    }

    /**
     * a is the current score and b is the remote score; after the grade dialog the game is marked
     * stopped and the buttons are re-enabled.
     */
    public void showScore(int a, int b, boolean saveScore, boolean isClose) {
        getDialogHelper().showGrade(a, b, saveScore, isClose);
        setMyClickable(true);
        errorClose();
    }

    /**
     * 游戏结束：查询远程记录并上传成绩
     */
    public void showGameOver(int needfinish) {
        // The record query and the upload run at the same time; the grade dialog comes later, from
        // the Handler, once the query ends.
        queryRecord();
        updateScore(needfinish);
    }

    private void queryRecord() {
        Message msg = handler.obtainMessage();
        msg.what = GET_RANK_SCORE;
        // Defaults to 0, so a failed or empty query compares the local score against 0 and takes
        // the save branch.
        msg.obj = 0;

        // 查询远程历史游戏记录数据
        EasyHttp.post(MMkSdkManager.getInstance()).api(new LoadGameRecordApi(mGameType, false)).request(new HttpCallback<HttpData<List<LoadGameRecordApi.Bean>>>(null) {
            @Override
            public void onSucceed(HttpData<List<LoadGameRecordApi.Bean>> data) {
                if (data.getData() != null && !data.getData().isEmpty()) {
                    msg.obj = data.getData().get(0).getTbidocmentscoreValue();
                }
            }

            @Override
            public void onEnd(Call call) {
                // Sent in onEnd rather than onSucceed, so the Handler also gets the message when
                // the request fails.
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 上传游戏记录
     */
    public void updateScore(int needfinish) {
        // A game with no elapsed time is not uploaded; the screen closes only when NEED_FINISH was
        // requested.
        if (mmkGame.getTime() == 0) {
            //不需要记录成绩，但是需要退出界面
            if (needfinish == NEED_FINISH) {
                handler.sendEmptyMessage(NEED_FINISH);
            }
            return;
        }
        //需要记录成绩
        gameTime = mmkGame.getTime();
        gameScore = mmkGame.getScore();
        UserInfoBean userInfoBean = LoginUtils.readUserInfo();
        int docmentidx = userInfoBean.getDocmentidx();
        // The target length is AMOUNT_TIME converted from milliseconds to whole seconds.
        int docmentrecordtargetlongtime = (int) SharkSurfaceView.AMOUNT_TIME / 1000;
        int docmentrecordactuallyongtime = (int) mmkGame.getTime();
        String docmentrecordbegindate = String.valueOf(mStartDrillDate);
        String docmentrecordbegintime = String.valueOf(mStartDrillTime);
        mEndDrillDate = TimeUtils.getNowMills();
        mEndDrillTime = TimeUtils.getNowMills();
        String docmentrecordenddate = String.valueOf(mEndDrillDate);
        String docmentrecordendtime = String.valueOf(mEndDrillTime);
        int docmentrecordmaxstrenth = Math.min(mMaxStrength, 150);
        String docmentrecordexternaldata0 = UserSPUtils.getDeviceParam();
        // An empty map serialises to "{}", which fills one of the external data slots.
        String emptyExternalData = GsonUtils.toJson(new HashMap<String, String>());
        // 自定义字段 - 增加最大挤压力值
        HashMap<String, String> docmentrecordexternaldata1map = new HashMap<>();
        docmentrecordexternaldata1map.put("strength", String.valueOf(docmentrecordmaxstrenth));
        String docmentrecordexternaldata1 = GsonUtils.toJson(docmentrecordexternaldata1map);
        HashMap<String, String> docmentrecordexternaldata2map = new HashMap<>();
        docmentrecordexternaldata2map.put("usernick", userInfoBean.getUsernick());
        docmentrecordexternaldata2map.put("userphone", userInfoBean.getPersonphone());
        docmentrecordexternaldata2map.put("docmentrecordlongtime", String.valueOf(docmentrecordactuallyongtime));
        docmentrecordexternaldata2map.put("docmentrecorddatetime", String.valueOf(mEndDrillDate));
        String docmentrecordexternaldata2 = GsonUtils.toJson(docmentrecordexternaldata2map);
        // Long.parseLong throws NumberFormatException if the project code is not numeric;
        // mmkGame.getLastTime() <= 0 is passed as a flag.
        EasyHttp.post(this).api(new SaveRecordGameApi(docmentidx, mDrillParam.getProjectKind(),
                        mDrillParam.getProjectTypeId(), Long.parseLong(mDrillParam.getProjectCode()), mDrillParam.getDrillName(),
                        docmentrecordtargetlongtime, docmentrecordactuallyongtime,
                        docmentrecordbegindate, docmentrecordbegintime,
                        docmentrecordenddate, docmentrecordendtime,
                        mDrillParam.getSchemeCode(), mDrillParam.getSchemeStageCode(), mDrillParam.getSchemeStageProjectCode(),
                        mDrillParam.getSchemeTcocomparitionCode(), mmkGame.getLastTime() <= 0, 0L,
                        docmentrecordexternaldata0, emptyExternalData, docmentrecordexternaldata1,
                        gameScore, MyUtils.getGameScoreKind(mGameType), docmentrecordexternaldata2))
                .request(new HttpCallback<HttpData<SaveRecordGameApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<SaveRecordGameApi.Bean> data) {
                        // The screen closes only after a successful upload, and only when
                        // NEED_FINISH was requested.
                        if (needfinish == NEED_FINISH) {
                            handler.sendEmptyMessage(NEED_FINISH);
                        }
                    }
                });
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    public SharkDialogHelper getDialogHelper() {
        // The helper instance is tied to this activity and is dropped in onDestroy.
        return SharkDialogHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable and message, including the inflation countdown and the
        // 120 s timer.
        handler.removeCallbacksAndMessages(null);
        GameSoundUtils.destroy();
        getDialogHelper().dismissDialog();
        getDialogHelper().dropInstance();

        // Persists the first-run flags cleared during this session.
        UserSPUtils.saveUserGameSetting(gameSettingBean);

        if (normalTipsDialog != null && normalTipsDialog.isShowing()) {
            normalTipsDialog.dismiss();
        }
    }

    private boolean isStressType() {
        return mGameType == 0;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.black);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Codes 2008 and 2004 feed the game, 2002 carries alarms, and 1005 ends or resets the
        // session.
        switch (event.type) {
            case 2008:
                // 挤压力数值变化
                int strength = (int) event.data;
                // During the countdown, squeezes are collected even though the game is not running
                // yet.
                if (isCountDown) {
                    mJdValueList.add(strength);
                } else {
                    // Readings are ignored while the game is stopped or paused; otherwise they
                    // drive the game and update the peak.
                    if (!mmkGame.isRunState() || mmkGame.isPause()) {
                        break;
                    }
                    mmkGame.setStrength(strength);
                    if (strength > mMaxStrength) {
                        mMaxStrength = strength;
                    }
                }
                break;
            case 2004:
                // 气压数值波动
                int pst = (int) event.data;
                // Pressure drives the game the same way that squeeze strength does, and is ignored
                // while the game is stopped or paused.
                if (!mmkGame.isRunState() || mmkGame.isPause()) {
                    break;
                }
                mmkGame.setStrength(pst);
                // Below LOW_AIR, inflation restarts at step 1 without closing the valve first. This
                // happens only once 120 s have passed since the last start and no inflation is
                // running.
                if (pst < GameSurfaceView.LOW_AIR && mIsAirInflation && !isAirOFF) {
                    startCommondrunableNum = 1;
                    mmkGame.setPause(false);
                    handler.post(startCommondrunable);
                }
                if (pst > mMaxStrength) {
                    mMaxStrength = pst;
                }
                break;
            case 2002:
                // 设备报警
                AlarmBean alarmBean = (AlarmBean) event.data;
                switch (alarmBean.b) {
                    case "31":
                        //漏气
                        LogUtils.e("漏气" + isNormalPress);
                        // The leak branch stops training and offers a choice: left resumes
                        // (buttons stay disabled if the game is running), right ends a running
                        // game.
                        if (isNormalPress) {
                            isNormalPress = false;
                            stopTraining();
                            setMyClickable(true);
                            closeLoading();
                            getDialogHelper().blowing(new NormalTipsDialog.INormaiDialog() {
                                @Override
                                public void leftClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    startTraining(false);
                                    setMyClickable(!mmkGame.isRunState());
                                }

                                @Override
                                public void rightClick(View v, Dialog dialog) {
                                    if (mmkGame.isRunState()) {
                                        showGameOver(NOT_NEED_FINISH);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                        break;
                    case "32":
                        //过压
                        LogUtils.e("过压，自动放气" + isNormalPress);
                        // The over-pressure branch has the same flow, but when nothing is running
                        // the right choice re-arms isNormalPress directly.
                        if (isNormalPress) {
                            isNormalPress = false;
                            stopTraining();
                            closeLoading();
                            setMyClickable(true);
                            getDialogHelper().pressureError(new NormalTipsDialog.INormaiDialog() {
                                @Override
                                public void leftClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    startTraining(false);
                                    setMyClickable(false);
                                }

                                @Override
                                public void rightClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    if (mmkGame.isRunState()) {
                                        showGameOver(NOT_NEED_FINISH);
                                    } else {
                                        isNormalPress = true;
                                    }
                                }
                            });
                        }
                        break;
                    case "33":
                        //压力通道校准出错
                        LogUtils.e("压力通道校准出错" + isNormalPress);
                        // A calibration error shows no dialog and resets the game state directly.
                        setMyClickable(true);
                        errorClose();
                        break;
                    default:
                        break;
                }
                break;
            case 1005:
                // An active game is stopped and its result uploaded; otherwise the same flags as
                // stopClose are reset, without sending a stop command or cancelling pending
                // runnables.
                if (mmkGame.isRunState() && !mmkGame.isPause()) {
                    getDialogHelper().dismissDialog();
                    stopTraining();
                    showGameOver(NOT_NEED_FINISH);
                } else {
                    mmkGame.setRunState(false);
                    setMyClickable(true);
                    //还原按钮状态
                    isNormalPress = false;
                    if (isStressType()) {
                        isAirOFF = false;
                        airnumber = 0;
                        areadyAir = false;
                        mIsAirInflation = false;
                    }
                    sharkPause.setSelected(false);
                }
                break;
        }
    }

    private void showLevelDialog() {
        // A level change only refreshes the icon here; the start callback does nothing.
        getDialogHelper().showLevel(mGameType, new LevelDialog.ILevelDialogClickListener() {
            @Override
            public void levelChange(int level) {
                updateLevelIcon(level);
            }

            @Override
            public void start(View v, Dialog dialog) {

            }
        });
    }
}
