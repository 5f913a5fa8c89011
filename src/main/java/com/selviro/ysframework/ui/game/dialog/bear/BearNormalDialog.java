/*
 * Bear-styled tip dialog: the package-private constructor passes the bear background, and the
 * Builder returns this type.
 */
package com.selviro.ysframework.ui.game.dialog.bear;

import android.content.Context;

import com.selviro.ysframework.R;
import com.selviro.ysframework.ui.game.dialog.NormalTipsDialog;

/**
 *    desc   : 水果(小熊)游戏的提示框
 */
public class BearNormalDialog extends NormalTipsDialog {

    BearNormalDialog(Context context, String text) {
        super(context, text, R.drawable.bg_game_bear);
    }

    public static class Builder extends NormalTipsDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Overridden only to return the bear Builder, so chained calls keep reaching this build.
         */
        @Override
        public Builder setText(String text) {
            super.setText(text);
            return this;
        }

        @Override
        public BearNormalDialog build() {
            // setBg has no effect here; the background is always the bear one.
            return new BearNormalDialog(mContext, mText);
        }
    }
}
