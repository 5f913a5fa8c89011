/*
 * Builds the app's message dialogs from string resources: tip dialogs that show only a confirm
 * button, confirm/cancel dialogs, and a year-month picker. Every message dialog starts in
 * message(), which puts the title and text on a new MessageDialog.Builder. The tip variants then
 * hide the cancel button by passing empty text, and they wrap an optional OnDialogListener with
 * confirmOnly. The date picker is a CommonDialog builder with a custom layout, and it reports the
 * picked year and month when confirm is pressed. Each call builds and shows its own dialog, and no
 * state is shared between calls.
 */
package com.selviro.ysframework.other;

import android.content.Context;

import com.hjq.base.BaseDialog;
import com.selviro.ysframework.ui.common.dialog.MessageDialog;

/**
 *    desc   : 常用的提示和确认对话框
 */
public final class DialogUtils {

    /**
     * Called with the dialog when the confirm button of a tip dialog is pressed.
     */
    public interface OnDialogListener {
        void onDialog(BaseDialog dialog);
    }

    /**
     * An empty title hides the title view, because CommonDialog.setTitle sets it to GONE for empty
     * text.
     */
    private static MessageDialog.Builder message(Context context, CharSequence title, CharSequence message) {
        return new MessageDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /**
     * The lambda implements only onConfirm, so cancel falls back to the interface's empty default.
     * A null listener is skipped, and confirm then just closes the dialog, because MessageDialog
     * dismisses before it calls the listener.
     */
    private static MessageDialog.OnListener confirmOnly(OnDialogListener listener) {
        return dialog -> {
            if (listener != null) {
                listener.onDialog(dialog);
            }
        };
    }

    /** 只有"确定"的提示 */
    public static void showTip(Context context, int messageId) {
        // The cast selects this overload. A bare null would be ambiguous with showTip(Context,
        // int, CharSequence).
        showTip(context, messageId, (OnDialogListener) null);
    }

    public static void showTip(Context context, int messageId, OnDialogListener listener) {
        // setCancel("") hides the cancel button, which leaves confirm as the only button.
        message(context, "", context.getString(messageId)).setCancel("").setListener(confirmOnly(listener)).show();
    }

    public static void showTip(Context context, int titleId, int messageId, OnDialogListener listener) {
        message(context, context.getString(titleId), context.getString(messageId)).setCancel("").setListener(confirmOnly(listener)).show();
    }

    /**
     * No listener is set, so confirm only closes the dialog.
     */
    public static void showTip(Context context, int titleId, CharSequence message) {
        message(context, context.getString(titleId), message).setCancel("").show();
    }

    /**
     * confirmId replaces the layout's default confirm text, and the cancel button stays hidden.
     */
    public static void showTip(Context context, int titleId, int messageId, int confirmId, OnDialogListener listener) {
        message(context, context.getString(titleId), context.getString(messageId)).setConfirm(confirmId).setCancel("")
                .setListener(confirmOnly(listener)).show();
    }

    /**
     * Month is passed as picked, from 1 to 12, and day is always 1.
     */
    public interface OnDateListener {
        void onSelected(BaseDialog dialog, int year, int month, int day);
    }

    /** 选择年月 */
    public static void showDateSelectDialog(Context context, int year, int month, OnDateListener listener) {
        new DateDialog(context, year, month, listener).show();
    }

    /**
     * Year-month picker built on CommonDialog. For a year Y, the year picker covers Y-10 through
     * Y+1, and the month picker covers 1 to 12.
     */
    private static final class DateDialog extends com.selviro.ysframework.ui.common.dialog.CommonDialog.Builder<DateDialog> {
        private final android.widget.NumberPicker mYear;
        private final android.widget.NumberPicker mMonth;
        private final OnDateListener mListener;

        DateDialog(Context context, int year, int month, OnDateListener listener) {
            super(context);
            mListener = listener;
            setCustomView(com.selviro.ysframework.R.layout.time_dialog);
            setTitle(com.selviro.ysframework.R.string.select_month);
            mYear = findViewById(com.selviro.ysframework.R.id.np_time_hour);
            mMonth = findViewById(com.selviro.ysframework.R.id.np_time_minute);
            // The third picker in the layout is hidden because only the year and month are picked.
            findViewById(com.selviro.ysframework.R.id.np_time_second).setVisibility(android.view.View.GONE);
            mYear.setMinValue(year - 10);
            mYear.setMaxValue(year + 1);
            mYear.setValue(year);
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);
            mMonth.setValue(month);
        }

        @Override
        public void onClick(android.view.View view) {
            // Closes the dialog on either button before the listener runs, so the listener gets a
            // dismissed dialog.
            autoDismiss();
            if (view.getId() == com.selviro.ysframework.R.id.tv_ui_confirm) {
                // mListener is called without a null check, so callers must pass a listener. The
                // day argument is fixed at 1.
                mListener.onSelected(getDialog(), mYear.getValue(), mMonth.getValue(), 1);
            }
        }
    }

    /**
     * Alias for the one-argument showTip: a message with only the confirm button.
     */
    public static void showOK(Context context, int messageId) {
        showTip(context, messageId);
    }

    /** 确定和取消 */
    public static void showConfirm(Context context, int messageId, MessageDialog.OnListener listener) {
        // Keeps the layout's default confirm and cancel texts. A null listener is allowed, because
        // MessageDialog.onClick checks for it.
        message(context, "", context.getString(messageId)).setListener(listener).show();
    }

    public static void showConfirm(Context context, int titleId, int messageId, MessageDialog.OnListener listener) {
        // Resolves the message resource and delegates to the CharSequence overload.
        showConfirm(context, titleId, context.getString(messageId), listener);
    }

    public static void showConfirm(Context context, int titleId, CharSequence message, MessageDialog.OnListener listener) {
        message(context, context.getString(titleId), message).setListener(listener).show();
    }

    /**
     * Replaces both button texts. An empty cancel string would hide the cancel button.
     */
    public static void showConfirm(Context context, int titleId, int messageId, int confirmId, int cancelId, MessageDialog.OnListener listener) {
        message(context, context.getString(titleId), context.getString(messageId)).setConfirm(confirmId).setCancel(cancelId)
                .setListener(listener).show();
    }
}
