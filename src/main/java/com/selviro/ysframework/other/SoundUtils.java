/*
 * Plays short fixed audio cues through one SoundPool kept in a singleton. The constructor builds a
 * pool limited to one stream and lists the known raw resources. init loads them in list order, and
 * play turns a resource id into a sound id from that same order. The id of the last started stream
 * is kept for stop and pause, and the last resource id is kept for callers.
 */
package com.selviro.ysframework.other;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.selviro.ysframework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定播放损耗少
 */
public class SoundUtils {

    private static SoundUtils instance;
    private SoundPool mSoundPool;
    private List<Integer> mRawIdList;
    private int mRawId;
    private int mSoundId;
    private int mPlayId;

    public static SoundUtils getInstance() {
        if (instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }

    private SoundUtils() {

        // Builder API on Lollipop and later, the older constructor otherwise; both allow one
        // stream at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 10);
        }
        // Order matters: init loads in this order and getRawId derives sound ids from the same
        // positions.
        mRawIdList = new ArrayList<>();
        mRawIdList.add(R.raw.ble_connect_success);
        mRawIdList.add(R.raw.ble_disconnect);
        mRawIdList.add(R.raw.drill_start);
        mRawIdList.add(R.raw.drill_end);
        mRawIdList.add(R.raw.cure_start);
        mRawIdList.add(R.raw.cure_end);
        mRawIdList.add(R.raw.leak);
        mRawIdList.add(R.raw.electrode_drop);
        mRawIdList.add(R.raw.countdown);
        mRawIdList.add(R.raw.frag);
        mRawIdList.add(R.raw.relax);
        mRawIdList.add(R.raw.quick_shirk);
        mRawIdList.add(R.raw.evaluate_start);
        mRawIdList.add(R.raw.evaluate_end);
        mRawIdList.add(R.raw.cough);
        mRawIdList.add(R.raw.rest);
        mRawIdList.add(R.raw.training_bg_p);
        mRawIdList.add(R.raw.quick_shirk_relax);
        mRawIdList.add(R.raw.stress_error);
        mRawIdList.add(R.raw.drill_agaiin);
        mRawIdList.add(R.raw.drill_pause);
    }

    /**
     * 初始化，加载所有音频
     */
    public void init() {
        // Must run before play, and the returned sound ids are not stored because getRawId
        // recomputes them from position.
        for (Integer rawId : mRawIdList) {
            mSoundPool.load(Utils.getApp(), rawId, 1);
        }
    }

    public void play(int rawId) {
        play(rawId, false);
    }

    /**
     * 播放
     *
     * @param rawId 要播放的音频
     * @param loop  是否循环
     */
    public void play(int rawId, boolean loop) {
        mRawId = rawId;
        // The sample was loaded in init().
        mSoundId = getRawId(rawId);
        // A loop of -1 repeats until stopped and 0 plays once; the returned stream id replaces the
        // previous one, so stop and pause reach only the most recent sound.
        mPlayId = mSoundPool.play(mSoundId, 1, 1, 0, loop ? -1 : 0, 1);
        mSoundPool.setLoop(mPlayId, loop ? -1 : 0);
    }

    /**
     * 停止播放
     */
    public void stop() {
        try {
            if (mSoundPool != null) {
                mSoundPool.stop(mPlayId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        try {
            if (mSoundPool != null) {
                mSoundPool.pause(mPlayId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频id
     *
     * @return 音频id
     */
    private int getRawId(int rawId) {
        // Position plus one: drill_start, at index 2, maps to 3, and a resource not in the list
        // gives 0.
        int id = mRawIdList.indexOf(rawId) + 1;
        LogUtils.d("Sound getRawId", rawId, id);
        return id;
    }

    /**
     * 获取上一个音频
     *
     * @return rawId
     */
    public int getLastRawId() {
        return mRawId;
    }
}
