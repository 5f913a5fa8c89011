/*
 * Floating overlay window that shows a running drill's name, elapsed time and a value reading
 * above other screens, and can collapse to a small icon. One shared instance comes from
 * getInstance. show adds the inflated view to the WindowManager once, and updateTime and
 * updateValue change text only while it is added. The close and return buttons remove the window,
 * then either post event 2003 or restart the top activity's class. Touch handling drags the window
 * by shifting its layout params and detects quick taps and double taps; mIsAddWindow keeps addView
 * and removeView paired.
 */
package com.selviro.ysframework.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.base.action.HandlerAction;
import com.selviro.ysframework.R;
import com.selviro.ysframework.other.event.EventUtils;

/**
 * 训练悬浮窗
 */

@SuppressLint("ClickableViewAccessibility")
public class DrillWindow implements HandlerAction, View.OnClickListener, View.OnTouchListener {

    private String TAG = "DrillWindow";

    private Context mContext;

    /**
     * Created by the first getInstance call with that call's context; later calls return it
     * whatever context they pass, and nothing in this class resets it.
     */
    private static DrillWindow instance = null;

    private WindowManager mWindowManager;
    /**
     * One params object serves addView and every drag update, so a window shown again reappears
     * where it was last dragged.
     */
    private WindowManager.LayoutParams mContentWindowLayoutParams;

    private View mViewContent;
    private TextView tv_drill_name;

    private View layout_window_content;
    private ImageView iv_window_close;
    private ImageView iv_return_drill;

    private View ll_window_minimize;
    private View iv_min_logo;

    private TextView tv_time;
    private TextView tv_value;

    private View iv_window_maximum;

    /**
     * Raw screen coordinates from the previous touch event, the reference for each drag delta.
     */
    private int x;
    private int y;

    /**
     * True from addView in show until removeView in close; text updates and isShow depend on it.
     */
    private boolean mIsAddWindow;

    /**
     * Counts taps for double-tap detection in onTouch, with lastClickTime holding the first tap's
     * time.
     */
    private int clickCount;
    private long lastClickTime;

    /**
     * 0 picks the strength label, 2 window_jd, -1 shows no value text, and any other value uses
     * stress.
     */
    private int mDrillValueType;

    /**
     * Sets up params and views but does not add the window; that waits for show.
     */
    public DrillWindow(Context context) {
        this.mContext = context;
        initWindow();
        initView();
    }

    public static DrillWindow getInstance(Context context) {
        if (instance == null) {
            instance = new DrillWindow(context);
        }
        return instance;
    }

    public static boolean isShow() {
        return instance != null && instance.mIsAddWindow;
    }

    private void initView() {
        mViewContent = LayoutInflater.from(mContext).
                inflate(R.layout.drill_window, null);
        tv_drill_name = mViewContent.findViewById(R.id.tv_drill_name);
        iv_window_close = mViewContent.findViewById(R.id.iv_window_close);
        iv_return_drill = mViewContent.findViewById(R.id.iv_return_drill);

        ll_window_minimize = mViewContent.findViewById(R.id.ll_window_minimize);
        iv_min_logo = mViewContent.findViewById(R.id.iv_min_logo);

        tv_time = mViewContent.findViewById(R.id.tv_time);
        tv_value = mViewContent.findViewById(R.id.tv_value);

        layout_window_content = mViewContent.findViewById(R.id.layout_window_content);

        iv_window_maximum = mViewContent.findViewById(R.id.iv_window_maximum);

        iv_window_close.setOnClickListener(this);
        iv_return_drill.setOnClickListener(this);
        ll_window_minimize.setOnClickListener(this);
        iv_min_logo.setOnClickListener(this);
        iv_window_maximum.setOnClickListener(this);

        // onTouch returns true for every event, so taps on these two views are resolved in
        // onTouch, not through onClick.
        layout_window_content.setOnTouchListener(this);
        iv_window_maximum.setOnTouchListener(this);
    }

    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mContentWindowLayoutParams = new WindowManager.LayoutParams();
        // From Android O the overlay type must be TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContentWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mContentWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mContentWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mContentWindowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 靠上居中
        // 忽略按键限制:按下时不消失 | 不获取焦点:点窗口上的字段和文本区域就无法输入文本 | 保持亮屏、锁屏时显示
        mContentWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        // Wrapping content lets the window shrink when the panel collapses to the icon.
        mContentWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mContentWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mContentWindowLayoutParams.x = 0;
        // x of 0 under CENTER_HORIZONTAL keeps it centered, and y under TOP gravity places it 100
        // dp below the top edge.
        mContentWindowLayoutParams.y = SizeUtils.dp2px(100);
    }

    /**
     * Ignored while the window is not added, so callers may call it at any time.
     */
    public void updateTime(String time) {
        if (mIsAddWindow && tv_time != null) {
            tv_time.setText(StringUtils.getString(R.string.time) + " " + time);
        }
    }

    public void updateValue(int value) {
        if (mIsAddWindow && tv_value != null) {
            tv_value.setText(getValueText(value));
        }
    }

    /**
     * A call while already shown does nothing, dropping that call's name, type and values.
     */
    public void show(String drillName, int drillValueType, String time, int value) {
        if (mIsAddWindow) {
            LogUtils.d("窗口已添加");
        } else {
            LogUtils.d("窗口添加");
            // The flag and value type are set before updateTime and updateValue, so those calls
            // pass their guard and use the new label.
            mIsAddWindow = true;
            mDrillValueType = drillValueType;

            tv_drill_name.setText(drillName);
            updateTime(time);
            updateValue(value);

            mWindowManager.addView(mViewContent, mContentWindowLayoutParams);
            // Each show starts expanded, even if the window was collapsed when last closed.
            maximize();
        }
    }

    public void dismiss() {
        close(false, false);
    }

    /**
     * dismiss passes isReturn false and only removes the window. With isReturn, isRestart
     * relaunches the top activity's class and otherwise event 2003 is posted. The return step runs
     * even when the window was not added.
     */
    private void close(boolean isReturn, boolean isRestart) {
        if (mIsAddWindow) {
            mIsAddWindow = false;
            mWindowManager.removeView(mViewContent);
        } else {
            LogUtils.d(TAG, "window is no add!");
        }

        if (isReturn) {
            if (isRestart) {
                Activity topActivity = ActivityUtils.getTopActivity();
                if (topActivity != null) {
                    ActivityUtils.startActivity(topActivity.getClass());
                }
            } else {
                EventUtils.post(2003);
            }
        }
    }

    private void maximize() {
        try {
            layout_window_content.setVisibility(View.VISIBLE);
            iv_window_maximum.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void minimize() {
        try {
            layout_window_content.setVisibility(View.GONE);
            iv_window_maximum.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, type 0 with value 80 gives the strength text, a space and 80; type -1 returns
     * an empty string although a label id is still chosen.
     */
    private String getValueText(int value) {
        int valueText;
        if (mDrillValueType == 0) {
            valueText = R.string.strength;
        } else if (mDrillValueType == 2) {
            valueText = R.string.window_jd;
        } else {
            valueText = R.string.stress;
        }
        return mDrillValueType == -1 ? "" :
                StringUtils.getString(valueText) + " " + value;
    }

    /**
     * Both the minimize area and the small logo collapse the panel, and the maximum icon expands
     * it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_window_close) {
            close(true, false);
        } else if (id == R.id.iv_return_drill) {
            close(true, true);
        } else if (id == R.id.ll_window_minimize) {
            minimize();
        } else if (id == R.id.iv_min_logo) {
            minimize();
        } else if (id == R.id.iv_window_maximum) {
            maximize();
        }
    }

    /**
     * Time of the last ACTION_DOWN, used to tell a quick tap from a drag.
     */
    private long touchDownTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = TimeUtils.getNowMills();

                x = (int) event.getRawX();
                y = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();
                // Each move shifts the window by the change since the previous event; going from
                // raw (300, 500) to (310, 495) moves it by +10 and -5.
                int movedX = nowX - x;
                int movedY = nowY - y;
                x = nowX;
                y = nowY;
                mContentWindowLayoutParams.x = mContentWindowLayoutParams.x + movedX;
                mContentWindowLayoutParams.y = mContentWindowLayoutParams.y + movedY;
                mWindowManager.updateViewLayout(mViewContent, mContentWindowLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
                nowX = (int) event.getRawX();
                nowY = (int) event.getRawY();
                if (v.getId() == R.id.iv_window_maximum) {
                    // A touch counts as a tap only if the finger was down for at most 100 ms.
                    if (TimeUtils.getNowMills() - touchDownTime <= 100
                            && (nowX - x <= 50 || x - nowX <= 50)
                            && (nowY - y <= 50 || y - nowY <= 50)) {
                        // A first tap on the collapsed icon schedules an expand after 300 ms. A
                        // second tap within 300 ms cancels it with removeCallbacks and triggers
                        // the return button instead.
                        switch (clickCount) {
                            case 0:
                                lastClickTime = TimeUtils.getNowMills();
                                clickCount++;
                                postDelayed(() -> {
                                    clickCount = 0;
                                    maximize();
                                }, 300);
                                break;
                            case 1:
                                if (TimeUtils.getNowMills() - lastClickTime <= 300) {
                                    removeCallbacks();
                                    // callOnClick goes through onClick, so close(true, true)
                                    // removes the window and relaunches the top activity's class.
                                    iv_return_drill.callOnClick();
                                }
                                clickCount = 0;
                                break;
                        }
                        return true;
                    }
                }
                // On the expanded panel a single tap only resets the counter after 300 ms; only a
                // double tap within 300 ms acts, triggering the return button.
                if (v.getId() == R.id.layout_window_content) {
                    if (TimeUtils.getNowMills() - touchDownTime <= 100
                            && (nowX - x <= 50 || x - nowX <= 50)
                            && (nowY - y <= 50 || y - nowY <= 50)) {
                        switch (clickCount) {
                            case 0:
                                lastClickTime = TimeUtils.getNowMills();
                                clickCount++;
                                postDelayed(() -> {
                                    clickCount = 0;
                                }, 300);
                                break;
                            case 1:
                                if (TimeUtils.getNowMills() - lastClickTime <= 300) {
                                    iv_return_drill.callOnClick();
                                }
                                clickCount = 0;
                                break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
