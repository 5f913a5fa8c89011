/*
 * Tip dialog with one text and up to two buttons, built through a Builder and chained button
 * setters. The constructor hides both buttons; setButtons shows both with an INormaiDialog, and
 * setButton shows only the right one with a CancelClick. Each callback gets the clicked view and
 * this dialog, so the caller decides whether to dismiss it.
 */
package com.selviro.ysframework.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selviro.ysframework.R;

/**
 *    desc   : 游戏的提示框：一段文字，左右两个按钮(可无)；充气时显示倒计时
 */
public class NormalTipsDialog extends Dialog {
    protected final TextView mText;
    protected final TextView mLeft;
    protected final TextView mRight;

    public interface INormaiDialog {
        void leftClick(View view, Dialog dialog);

        void rightClick(View view, Dialog dialog);
    }

    public interface CancelClick {
        void cancelCallback(View view, Dialog dialog);
    }

    protected NormalTipsDialog(Context context, String text, int background) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.game_tips_dialog);
        // Back and outside taps cannot close it, so closing is left to the button callbacks or the
        // code that showed it.
        setCancelable(false);
        mText = findViewById(R.id.tv_game_tips);
        mLeft = findViewById(R.id.tv_game_tips_left);
        mRight = findViewById(R.id.tv_game_tips_right);
        mText.setText(text);
        // 0 keeps the layout's own background.
        if (background != 0) {
            findViewById(R.id.ll_game_tips).setBackgroundResource(background);
        }
        mLeft.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);
    }

    /** 两个按钮 */
    public NormalTipsDialog setButtons(int left, int right, INormaiDialog listener) {
        mLeft.setText(left);
        mRight.setText(right);
        mLeft.setVisibility(View.VISIBLE);
        mRight.setVisibility(View.VISIBLE);
        mLeft.setOnClickListener(v -> listener.leftClick(v, this));
        mRight.setOnClickListener(v -> listener.rightClick(v, this));
        return this;
    }

    /** 一个按钮 */
    public NormalTipsDialog setButton(int text, CancelClick listener) {
        // The left button stays hidden, which gives a single-button dialog.
        mRight.setText(text);
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(v -> listener.cancelCallback(v, this));
        return this;
    }

    /**
     * 充气倒计时的文字
     *
     * @param notStarted 还没有开始游戏
     * @param seconds    剩余秒数
     * @param running    游戏进行中
     */
    public void setContent(boolean notStarted, int seconds, boolean running) {
        // The running flag picks which format string is used, and seconds fills its placeholder.
        mText.setText(getContext().getString(running ? R.string.game_inflate_running_d : R.string.game_inflate_d, seconds));
    }

    public static class Builder {
        protected final Context mContext;
        protected String mText = "";
        protected int mBg;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        /** 1: 游戏上方半透明的深色底(充气倒计时) */
        public Builder setBg(int background) {
            // Only 1 changes anything in build; any other value keeps the default background and
            // text color.
            mBg = background;
            return this;
        }

        public NormalTipsDialog build() {
            // For 1 the HUD background is applied and the text turns white; mText defaults to
            // empty, so a build without setText shows no text.
            NormalTipsDialog dialog = new NormalTipsDialog(mContext, mText, mBg == 1 ? R.drawable.bg_hud : 0);
            if (mBg == 1) {
                dialog.mText.setTextColor(Color.WHITE);
            }
            return dialog;
        }
    }
}
