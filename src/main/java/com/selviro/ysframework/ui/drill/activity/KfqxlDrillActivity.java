/*
 * Runs a countdown drill built from a KfqDrillParam. initDrillData unrolls the command list into a
 * map from remaining milliseconds to the phase that starts there, plus a map of randomly placed
 * score increments. After initData posts a click on the start/pause button, mDrillRunnable ticks
 * once per second: it calls showCurrentAction and scoreDrop, lowers mDrillTotalTime and
 * reschedules itself until the time runs out. Completion, or a confirmed stop, goes through
 * saveDrill, which builds a KfqDrillResult, uploads the record and then the score, and opens
 * KfqxlDrillResultActivity. isUpload, mDrillResult, onResume and onNewIntent handle the case where
 * that hand-off waits because the DrillWindow is showing.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.KfqDrillActionData;
import com.selviro.ysframework.bean.KfqDrillParam;
import com.selviro.ysframework.bean.KfqDrillResult;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.http.kfq.api.KfqReadDrillCountApi;
import com.selviro.ysframework.http.kfq.api.KfqReadRecordDateApi;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.SoundUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.drill.base.BaseDrillActivity;
import com.selviro.ysframework.widget.DrillWindow;

import java.util.LinkedHashMap;
import java.util.Random;

import okhttp3.Call;

public final class KfqxlDrillActivity extends BaseDrillActivity {

    /**
     * The "title" and "data" extras are read back in initData, and the param is read with
     * getSerializable, so it travels as a Serializable.
     */
    public static void start(Context context, String title, KfqDrillParam param) {
        Intent intent = new Intent(context, KfqxlDrillActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", param);
        context.startActivity(intent);
    }

    KfqDrillParam mDrillParam;

    TextView tv_drill_content; // 动作内容
    ImageView iv_drill_image;
    TextView tv_action_time_name;
    TextView tv_drill_count; // 剩余次数
    TextView tv_drill_time;
    TextView tv_score;
    TextView tv_start_pause;
    TextView tv_stop;

    /**
     * Keyed by the remaining drill time in milliseconds at which a phase begins. showCurrentAction
     * looks up the current remaining time on each tick, so keys must be whole seconds that the
     * countdown actually reaches.
     */
    LinkedHashMap<Long, KfqDrillActionData> drillActionDataMap = new LinkedHashMap<>();
    KfqDrillActionData mActionData;
    /**
     * Set to the phase length when a phase starts and lowered by one on every other tick.
     */
    int mCurrentActionTime;// 当前动作的剩余时间
    /**
     * Lets checkWalkMusicPlay restart the looping walk track after a pause or a sound toggle.
     */
    boolean isWalkMusicPlayIng; // 走路的bgm是否已播放

    /**
     * Remaining milliseconds at which a score split is added to mCurrentScore, with one random
     * whole-second tick per entry of getScoreSplit.
     */
    LinkedHashMap<Long, Integer> scoreDropTimeMap = new LinkedHashMap<>();
    int mCurrentScore;// 当前分数

    /**
     * These stage totals are updated only for drill type 1, by calculateStageDrillData, and
     * saveDrill copies them into the result; each time grows by 1000 per tick spent in its stage.
     */
    long stageWalkTime; //踩跷行走总时长(随缘期)
    int stageFastCount; //快速增长期踩跷总次数
    long stageFastTime; //快速增长期踩跷总时长
    int stageSlowCount; //缓慢增长期踩跷总次数
    long stageSlowTime; //缓慢增长期踩跷总时长

    /**
     * Non-null once saveDrill has run; the stop dialog and onNewIntent use it to tell that the
     * drill is already saved.
     */
    KfqDrillResult mDrillResult;

    /**
     * Set after the record upload succeeds, so onResume opens the result screen if opening it was
     * held back.
     */
    private boolean isUpload = false;


    @Override
    protected int getLayoutId() {
        return R.layout.kfqxl_drill_activity;
    }

    @Override
    protected void initView() {
        tv_drill_content = findViewById(R.id.tv_drill_content);
        iv_drill_image = findViewById(R.id.iv_drill_image);
        tv_action_time_name = findViewById(R.id.tv_action_time_name);
        tv_drill_count = findViewById(R.id.tv_drill_count);
        tv_drill_time = findViewById(R.id.tv_drill_time);
        tv_score = findViewById(R.id.tv_score);
        tv_start_pause = findViewById(R.id.tv_start_pause);
        tv_stop = findViewById(R.id.tv_stop);
        setOnClickListener(tv_start_pause, tv_stop);
    }

    @Override
    protected void initData() {
        super.initData();

        String title = getString("title");
        setTitle(title);
        tv_drill_content.setText(title);

        mDrillParam = (KfqDrillParam) getSerializable("data");

        initDrillData();

        // Posted so the first start happens once the view is attached; the click switches
        // isDrilling to true and starts the ticks.
        tv_start_pause.post(() -> tv_start_pause.callOnClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the case where the upload finished while DrillWindow was showing and
        // showDrillResult was skipped.
        if (isUpload) {
            showDrillResult();
        }
    }


    private void initDrillData() {

        // The start date and time are sent with the record in saveDrill.
        long[] dateTimeStamp = MyUtils.getDateTimeStamp();
        mStartDrillDate = dateTimeStamp[0];
        mStartDrillTime = dateTimeStamp[1];

        mDrillTotalTime = mDrillParam.getTotalTime();
        mDrillTotalCount = mDrillParam.getTotalCount();
        // actionTime is the cumulative end, in ms, of the current second. Each phase adds one
        // second per loop pass and only registers on its first second (k == 0), so a phase of
        // length 0 adds no entry.
        long actionTime = 0;
        KfqDrillParam.Command command;
        // Example: with a total of 10000 ms, walk 3 s and shrink 2 s, walk registers at actionTime
        // 1000 under key 10000 and shrink at actionTime 4000 under key 7000. Walk then shows for
        // remaining 10000–8000 and shrink starts at 7000.
        for (int i = 0; i < mDrillParam.getCommandList().size(); i++) {
            command = mDrillParam.getCommandList().get(i);
            // Each repetition j gives its phases the remaining repetition count getCount() - j.
            for (int j = 0; j < command.getCount(); j++) {

                // Only walk uses R.raw.training_bg_p, which showCurrentAction treats as the
                // looping walk track.
                for (int k = 0; k < command.getWalkTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        addAction(actionTime, new KfqDrillActionData(command.getWalkTime(), command.getCount() - j, StringUtils.getString(R.string.walk), false, false, R.raw.training_bg_p));
                    }
                }

                for (int k = 0; k < command.getShrinkTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        // Shrink and quick shrink use up a count when getCountConsumeType() is 1;
                        // quick-shrink relax uses one up when it is 2.
                        KfqDrillActionData data = new KfqDrillActionData(command.getShrinkTime(), command.getCount() - j, StringUtils.getString(R.string.shrink), true, command.getCountConsumeType() == 1, R.raw.frag);
                        addAction(actionTime, data);
                    }
                }

                for (int k = 0; k < command.getKeepShrinkTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        addAction(actionTime, new KfqDrillActionData(command.getKeepShrinkTime(), command.getCount() - j, StringUtils.getString(R.string.keep_shrink_k), true, false, R.raw.cough));
                    }
                }

                for (int k = 0; k < command.getRelaxTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        addAction(actionTime, new KfqDrillActionData(command.getRelaxTime(), command.getCount() - j, StringUtils.getString(R.string.relax), false, false, R.raw.relax));
                    }
                }

                for (int k = 0; k < command.getQuickShrinkTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        KfqDrillActionData data = new KfqDrillActionData(command.getQuickShrinkTime(), command.getCount() - j, StringUtils.getString(R.string.quick_shrink), true, command.getCountConsumeType() == 1, R.raw.quick_shirk);
                        addAction(actionTime, data);
                    }
                }

                for (int k = 0; k < command.getQuickShrinkRelaxTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        KfqDrillActionData data = new KfqDrillActionData(command.getQuickShrinkRelaxTime(), command.getCount() - j, StringUtils.getString(R.string.quick_shrink_relax), true, command.getCountConsumeType() == 2, R.raw.quick_shirk_relax);
                        addAction(actionTime, data);
                    }
                }

                for (int k = 0; k < command.getRestTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        addAction(actionTime, new KfqDrillActionData(command.getRestTime(), command.getCount() - j, StringUtils.getString(R.string.rest), false, false, R.raw.rest));
                    }
                }

                for (int k = 0; k < command.getMiddleRestTime(); k++) {
                    actionTime += 1000L;
                    if (k == 0) {
                        addAction(actionTime, new KfqDrillActionData(command.getMiddleRestTime(), command.getCount() - j, StringUtils.getString(R.string.middle_rest), false, false, R.raw.rest));
                    }
                }
            }
        }
        LogUtils.d("drillActionDataMap", drillActionDataMap);

        // Splits the total into equal slices, one per score entry, and picks a random moment
        // inside slice i, rounded down to a whole second. For 60000 ms and three entries, s is
        // 20000, and entry 1 lands between 20000 and 39000; for example 27500 becomes 27000 and is
        // keyed at remaining 33000. s must be positive, because Random.nextInt throws otherwise.
        for (int i = 0; i < mDrillParam.getScoreSplit().length; i++) {
            int s = (int) mDrillTotalTime / mDrillParam.getScoreSplit().length;
            int time = i * s + new Random().nextInt(s);
            time = time - time % 1000;
            scoreDropTimeMap.put(mDrillTotalTime - time, mDrillParam.getScoreSplit()[i]);
        }
        LogUtils.d("scoreDropTimeMap", mDrillTotalTime, scoreDropTimeMap);
    }

    private void addAction(long actionTime, KfqDrillActionData data) {
        // Turns the cumulative end of a phase's first second into the remaining time at which that
        // second starts, so it matches the countdown keys; actionTime 1000 maps to the full total.
        long time = mDrillTotalTime - (actionTime - 1000L == 0 ? 0 : (actionTime - 1000L));
        drillActionDataMap.put(time, data);
    }

    @Override
    protected void switchSound() {
        // After the base toggles sound, this either pauses playback or restarts the walk loop if a
        // walk phase is running.
        super.switchSound();
        if (!isPlaySound()) {
            SoundUtils.getInstance().pause();
        } else {
            checkWalkMusicPlay();
        }
    }

    @Override
    protected String getCurrentDrillTimeStr() {
        // Returns the countdown text that showCurrentAction last wrote.
        return tv_drill_time.getText().toString();
    }

    @SingleClick
    @Override

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_start_pause) {
            clickStartPause();
        } else if (id == R.id.tv_stop) {
            stopDrill(false, true);
        }
    }


    /**
     * Each tick first shows the state for the current remaining time, then applies any score
     * entry, then counts down one second. At zero, one extra tick runs a second later to show 0
     * and finish through completeDrill, which saves as passive.
     */
    Runnable mDrillRunnable = new Runnable() {
        @Override
        public void run() {
            showCurrentAction();
            scoreDrop();
            mDrillTotalTime -= 1000L;
            if (mDrillTotalTime <= 0) {
                postDelayed(() -> {
                    showCurrentAction();
                    completeDrill();
                }, 1000L);
            } else {
                postDelayed(mDrillRunnable, 1000L);
            }
        }
    };

    /**
     * A key hit starts a new phase. It resets the phase countdown, selects the image for shrink
     * phases, uses up a count where the phase consumes one, and plays the phase sound, looping
     * only for walk; other ticks lower mCurrentActionTime. The first tick needs a phase keyed at
     * the full total time, because mActionData is read below in both branches.
     */
    private void showCurrentAction() {
        LogUtils.d("mDrillTotalTime", mDrillTotalTime);
        tv_drill_time.setText(MyUtils.ms2Time(mDrillTotalTime));
        if (drillActionDataMap.containsKey(mDrillTotalTime)) {
            mActionData = drillActionDataMap.get(mDrillTotalTime);
            mCurrentActionTime = mActionData.actionTime;
            iv_drill_image.setSelected(mActionData.isShirkImg);
            if (mActionData.isConsumeCount) {
                mDrillTotalCount--;
            }

            isWalkMusicPlayIng = mActionData.soundId == R.raw.training_bg_p;
            if (isPlaySound()) SoundUtils.getInstance().play(mActionData.soundId, isWalkMusicPlayIng);

            // true marks a phase-start tick, which lets count-consuming phases raise the stage
            // counts.
            calculateStageDrillData(true);
        } else {
            mCurrentActionTime--;

            calculateStageDrillData(false);
        }

        tv_action_time_name.setText(mCurrentActionTime + "s" + mActionData.actionName);

        // A count of zero or below shows as "-".
        tv_drill_count.setText(mDrillTotalCount <= 0 ? "-" : String.valueOf(mDrillTotalCount));
        if (DrillWindow.isShow()) DrillWindow.getInstance(this).updateTime(tv_drill_time.getText().toString());
    }

    /**
     * Only drill type 1 tracks stages, and elapsed whole seconds pick the stage: slow for (slow
     * start, fast start], fast for (fast start, walk start], walk for the next getStageWalkTime()
     * seconds. Each tick in a stage adds 1000 ms to its time, and counts rise on phase-start ticks
     * that consume a count. The fast stage also counts the tick where elapsed equals the walk
     * start.
     */
    private void calculateStageDrillData(boolean isSound) {
        if (mDrillParam.getDrillType() == 1) {
            long second = (mDrillParam.getTotalTime() - mDrillTotalTime) / 1000;
            LogUtils.d("calculateStageDrillData", second, stageSlowCount, stageFastCount, isSound, mActionData.isConsumeCount,
                    mDrillParam.getStageFastStartTime(), mDrillParam.getStageWalkStartTime());
            if (second > mDrillParam.getStageSlowStartTime() && second <= mDrillParam.getStageFastStartTime()) {// 缓慢增长期
                if (isSound && mActionData.isConsumeCount) stageSlowCount++;
                stageSlowTime += 1000;
            } else if (second > mDrillParam.getStageFastStartTime() && second <= mDrillParam.getStageWalkStartTime()) {// 快速增长
                if ((isSound && mActionData.isConsumeCount) || second == mDrillParam.getStageWalkStartTime())
                    stageFastCount++;
                stageFastTime += 1000;
            } else if (second > mDrillParam.getStageWalkStartTime() && second <= mDrillParam.getStageWalkStartTime() + mDrillParam.getStageWalkTime()) {// 随缘期
                stageWalkTime += 1000;
            }
        }
    }

    /**
     * Adds the split value keyed at the current remaining time to mCurrentScore and shows the new
     * total; ticks with no entry leave the score as it is.
     */
    private void scoreDrop() {
        if (scoreDropTimeMap.containsKey(mDrillTotalTime)) {
            mCurrentScore += scoreDropTimeMap.get(mDrillTotalTime);
            tv_score.setText(String.valueOf(mCurrentScore));
        }
    }

    /**
     * Toggles the running state; the UI update pauses any sound before startDrill resumes the walk
     * loop where it applies.
     */
    private void clickStartPause() {
        setIsDrilling(!isDrilling());
        updateStartPauseUI();

        if (isDrilling()) {
            startDrill();
        } else {
            pauseDrill(false);
        }
    }

    /**
     * Resumes the looping walk track only while a walk phase is current, sound is on and the drill
     * is running.
     */
    private void checkWalkMusicPlay() {
        if (isWalkMusicPlayIng && isPlaySound() && isDrilling()) {
            SoundUtils.getInstance().play(R.raw.training_bg_p, true);
        }
    }

    private void updateStartPauseUI() {
        // Sound is paused on every toggle; startDrill restarts the walk loop when needed.
        SoundUtils.getInstance().pause();
        tv_start_pause.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtils.getDrawable(isDrilling() ? R.mipmap.ic_kfqxl_pause : R.mipmap.ic_kfqxl_start), null, null);
        tv_start_pause.setText(isDrilling() ? R.string.pause : R.string.continues);
    }

    @Override
    protected void startDrill() {
        // Runs the next tick straight away rather than after the rest of the interrupted second.
        post(mDrillRunnable);

        checkWalkMusicPlay();
    }

    @Override
    protected void pauseDrill(boolean isAuto) {
        // Removes the pending tick so the countdown keeps its current remaining time.
        removeCallbacks();
    }

    @Override
    protected void restartDrill() {
        startDrill();
    }

    @Override
    protected void stopDrill(boolean isPassive, boolean isUp) {
        // Saving happens only after the user confirms. The stop button and quit both pass
        // isPassive false, so a type-1 result loses its score and the day is not advanced.
        DialogUtils.showConfirm(getContext(), R.string.kfqxl_drill_stop_hint_no, dialog -> {
            // the drill completed while the dialog showed: it is saved already
            if (mDrillResult != null) {
                return;
            }
            pauseDrill(false);
            setIsDrilling(false);
            updateStartPauseUI();

            saveDrill(isPassive);
        });
    }

    @Override
    protected void completeDrill() {
        // Reached from the final tick; saves as passive with no dialog.
        saveDrill(true);
    }

    @Override
    protected void saveDrill(boolean isPassive) {
        mDrillResult = new KfqDrillResult();
        mDrillResult.setDrillType(mDrillParam.getDrillType());
        mDrillResult.setDrillName(getTitleBar().getTitle().toString());
        // Percent is elapsed over total: with 600000 ms total and 150000 ms left it is 450000 *
        // 100 / 600000 = 75. getTotalTime() must be non-zero.
        mDrillResult.setPercent((int) ((mDrillParam.getTotalTime() - mDrillTotalTime) * 100 / mDrillParam.getTotalTime()));
        if (mDrillParam.getDrillType() == 1) {
            if (!isPassive) { // 手动退出会清空scope
                mCurrentScore = 0;
            }
            mDrillResult.setDrillDay(mDrillParam.getCurrentDrillDay() + (isPassive ? 1 : 0));
            mDrillResult.setCount1(stageSlowCount);
            mDrillResult.setTime1(stageSlowTime);
            mDrillResult.setCount2(stageFastCount);
            mDrillResult.setTime2(stageFastTime);
            mDrillResult.setCount3(1);
            mDrillResult.setTime3(stageWalkTime);
        } else {
            // Other types report consumed counts and elapsed ms in the first slot only.
            mDrillResult.setCount1(mDrillParam.getTotalCount() - mDrillTotalCount);
            mDrillResult.setTime1(mDrillParam.getTotalTime() - mDrillTotalTime);
        }
        mDrillResult.setScore(mCurrentScore);


        playSound(R.raw.drill_end);

        long[] dateTimeStamp = MyUtils.getDateTimeStamp();
        // Times are sent in seconds, and the score upload starts only after the record upload
        // succeeds.
        KfqHttpUtils.saveDrillRecord(this,
                mDrillParam.getTotalCount() - mDrillTotalCount,
                mStartDrillDate,
                mStartDrillTime,
                mDrillParam.getProjectkind(),
                mDrillParam.getProjectcode(),
                mDrillParam.getProjectdesc(),
                mDrillParam.getTotalTime() / 1000L,//总时长
                (mDrillParam.getTotalTime() - mDrillTotalTime) / 1000L,//实际完成时长
                mDrillParam.getStageIndex(),
                mDrillParam.getBallNum(),
                dateTimeStamp[0],//结束日期
                dateTimeStamp[1],//结束时间
                isPassive,
                new HttpCallback<KfqReadDrillCountApi.Bean>(this) {
                    @Override
                    public void onSucceed(KfqReadDrillCountApi.Bean data) {
                        // Lets onResume open the result if it is skipped below while DrillWindow
                        // is showing.
                        isUpload = true;
                        KfqHttpUtils.saveDrillScore(KfqxlDrillActivity.this,
                                mDrillParam.getProjectcode(),
                                mDrillParam.getStageIndex(),
                                mCurrentScore,
                                new HttpCallback<KfqReadRecordDateApi.Bean>(this) {

                                    @Override
                                    public void onSucceed(KfqReadRecordDateApi.Bean result) {
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                    }

                                    @Override
                                    public void onEnd(Call call) {
                                        // Runs after the score upload whether it succeeded or
                                        // failed, so the result screen opens either way unless
                                        // DrillWindow is showing.
                                        super.onEnd(call);

                                        if (!DrillWindow.isShow()) showDrillResult();
                                    }
                                });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed record upload leaves isUpload false, so a held-back result is
                        // then shown only through onNewIntent.
                        if (!DrillWindow.isShow()) showDrillResult();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opens the result once the drill is saved, for example when the activity is brought back
        // after the result was held back.
        if (mDrillResult != null) showDrillResult();
    }

    private void showDrillResult() {
        KfqxlDrillResultActivity.start(getContext(), mDrillResult);
        // Finishing keeps the finished drill screen from staying behind the result screen.
        finish();
    }

    @Override
    protected int getCurrentDrillValue() {
        return 0;
    }

    @Override
    protected void quit() {
        // Leaving goes through the same confirmation as the stop button.
        stopDrill(false, true);
    }

    @Override
    protected void onMessageEvent(MessageEvent event) {

    }
}
