/*
 * Shows a dialog with a title, a scrollable message, an optional cancel button and a confirm area
 * whose label later moves through the downloading, install and retry states. Callers chain the
 * setters, call show(), and then drive the confirm area with setDownloading, setDownloaded and
 * setReDownload while the download runs. Clicks go to the OnUpdateListener. Cancel closes the
 * dialog itself, but confirm leaves it open so the caller can show progress.
 */
package com.elnovo.jjs.elnovo.update

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.elnovo.jjs.elnovo.utils.StringUtil
import com.elnovo.jjs.elnovo.widget.ZLoadingView
import com.elnovo.jjs.elnovo.widget.Z_TYPE
import com.dasiku.yibeinuo.R

/**
 * Texts are stored in fields so the setters work before the view exists. Once initView has run,
 * the setters also update the live views through the nullable references, so either call order
 * works. Android re-creates a showing dialog (rotation, restore) with no arguments: without its
 * texts and listener it closes itself.
 */
class UpdateDialog(
    private val mActivity: FragmentActivity? = null,
    private val onUpdateListener: OnUpdateListener? = null
) : CommonDialogFragment(),
    View.OnClickListener {
    private var mConfirmLayout: RelativeLayout? = null
    private var mCancelView: TextView? = null
    private var mConfirmView: TextView? = null
    private var mLoadingView: ZLoadingView? = null
    private var mTitleView: TextView? = null
    private var mMessageView: TextView? = null
    /**
     * Written only by onClick: 0 after cancel, 2 after confirm.
     */
    private var nextShowType = 0
    private var titleText: CharSequence = ""
    private var messageText: CharSequence = ""
    private var cancelText: CharSequence = ""
    private var confirmText: CharSequence = ""
    interface OnUpdateListener {
        fun onConfirm(dialog: Dialog?)
        fun onCancel(dialog: Dialog?)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The AllowingStateLoss form does not throw if the fragment manager has already saved its
        // state, which can happen while the fragment is being restored.
        if (mActivity == null) dismissAllowingStateLoss()
    }
    override fun getContentLayoutResId(): Int {
        // Besides returning the layout, this sets the animation style and dismissType as side
        // effects, so both are in place whenever the layout is requested.
        animationStyle = R.style.DialogIOSAnim
        dismissType = TYPE_DISMISS_NOONE
        return R.layout.dialog_commen_force_update
    }
    override fun initView(rootView: View) {
        val title = rootView.findViewById<TextView>(R.id.tv_dialog_message_title)
        title.text = titleText
        mTitleView = title
        val message: TextView = rootView.findViewById(R.id.tv_dialog_message_message)
        // Lets a long message scroll inside the TextView instead of making the dialog taller.
        message.movementMethod = ScrollingMovementMethod.getInstance()
        message.text = messageText
        mMessageView = message
        val cancel = rootView.findViewById<TextView>(R.id.tv_dialog_message_cancel)
        cancel.setOnClickListener(this)
        cancel.text = cancelText
        // Empty cancel text hides the button, so a dialog without setCancel offers only the
        // confirm action.
        cancel.visibility = if (StringUtil.isEmptyWithNull(cancelText.toString())) View.GONE else View.VISIBLE
        mCancelView = cancel
        val confirm = rootView.findViewById<TextView>(R.id.tv_dialog_message_confirm)
        confirm.text = confirmText
        mConfirmView = confirm
        val confirmLayout = rootView.findViewById<RelativeLayout>(R.id.rlv_dialog_message_confirm)
        // The listener is on the surrounding layout, not on the confirm text, so onClick must
        // compare against mConfirmLayout.
        confirmLayout.setOnClickListener(this)
        mConfirmLayout = confirmLayout
        val mLoadingView = rootView.findViewById<ZLoadingView>(R.id.login_loadingview)
        mLoadingView.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
        mLoadingView.setColorFilter(Color.WHITE)
        this.mLoadingView = mLoadingView
    }
    /**
     * getString needs the fragment attached to a context, so the resource overloads throw if
     * called before the dialog is attached.
     */
    fun setTitle(@StringRes resId: Int): UpdateDialog {
        return setTitle(getString(resId))
    }
    fun setTitle(text: CharSequence?): UpdateDialog {
        titleText = text ?: ""
        // The view gets the raw argument, so null shows an empty text while the field stores "".
        mTitleView?.setText(text)
        return this
    }
    fun setMessage(@StringRes resId: Int): UpdateDialog {
        return setMessage(getString(resId))
    }
    fun setMessage(text: CharSequence?): UpdateDialog {
        messageText = text ?: ""
        mMessageView?.setText(text)
        return this
    }
    fun setCancel(@StringRes resId: Int): UpdateDialog {
        return setCancel(getString(resId))
    }
    fun setCancel(text: CharSequence?): UpdateDialog {
        cancelText = text ?: ""
        mCancelView?.text = text
        // Uses the same rule as initView: null or empty text hides the cancel button, and any
        // other text shows it.
        mCancelView?.visibility = if (text != null && text.toString() != "") View.VISIBLE else View.GONE
        return this
    }
    fun setConfirm(@StringRes resId: Int): UpdateDialog {
        return setConfirm(getString(resId))
    }
    fun setConfirm(text: CharSequence?): UpdateDialog {
        confirmText = text ?: ""
        mConfirmView?.text = text
        return this
    }
    /**
     * Shared by the three download states: it replaces both the cached and the live confirm label,
     * so a later initView still shows the current state.
     */
    private fun setDownloading(text: CharSequence): UpdateDialog {
        confirmText = text
        mConfirmView?.text = text
        return this
    }
    fun setDownloading(): UpdateDialog {
        // The spinner's visibility is not cached, so before initView only the label change takes
        // effect.
        mLoadingView?.visibility = View.VISIBLE
        return setDownloading("下载中")
    }
    fun setDownloaded(): UpdateDialog {
        mLoadingView?.visibility = View.GONE
        return setDownloading("点击安装")
    }
    fun setReDownload(): UpdateDialog {
        mLoadingView?.visibility = View.GONE
        return setDownloading("重新下载")
    }
    override fun onClick(v: View) {
        // Cancel notifies the listener with the underlying Dialog and then closes it. Confirm only
        // notifies, so the caller can switch to setDownloading.
        if (v == mCancelView) {
            nextShowType = 0
            onUpdateListener?.onCancel(dialog)
            dismiss()
        } else if (v == mConfirmLayout) {
            nextShowType = 2
            onUpdateListener?.onConfirm(dialog)
        }
    }
    fun show() {
        // Requires the activity passed to the constructor; the !! throws NullPointerException if
        // it was left out.
        val supportFragmentManager = mActivity!!.supportFragmentManager
        show(supportFragmentManager)
    }
    override fun dismiss() {
        // Only dismissals routed through this method, such as the cancel click, reach
        // handleOpenShow. The dismissAllowingStateLoss call in onCreate does not.
        super.dismiss()
        DialogTaskManager.handleOpenShow(true)
    }
}
