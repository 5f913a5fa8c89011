/*
 * Hosts a subclass's content layout inside a shared container and sets up the dialog window from
 * protected fields. onCreateView inflates the container and the content layout, then runs init on
 * the dialog: style, title, size, gravity, animation, background, cancel rules and key listener.
 * It then applies the root padding and passes the view to initView, so init reads the fields only
 * when onCreateView runs. show(manager) uses isShow to block a second display of the same
 * instance, and onDismiss clears isShow before notifying the optional listener.
 */
package com.elnovo.jjs.elnovo.update

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.elnovo.jjs.elnovo.utils.DialogUtils
import com.dasiku.yibeinuo.R

/**
 * 通用DiaLogFragment
 */
abstract class CommonDialogFragment : DialogFragment() ,DialogInterface.OnKeyListener{

    /** 根布局内边距 */
    protected var paddingLeft: Int = 0
    protected var paddingTop: Int = 0
    protected var paddingRight: Int = 0
    protected var paddingBottom: Int = 0
    /** 自定义宽 */
    protected var layoutWidth: Int = 0
    /** 自定义高 */
    protected var layoutHeight: Int = 0
    /** 是否全屏 */
    protected var fullScreen: Boolean = false
    /** 是否显示标题栏 */
    protected var showTitle: Boolean = false
    /** 弹出位置 */
    protected var gravity = Gravity.CENTER
    /** 是否隐藏底部虚拟导航栏 */
    protected var isHideBottomNav: Boolean = false
    /** 是否处于显示 */
    protected var isShow: Boolean = false
    /** 设置点击返回按钮和对话框外部是否隐藏对话框 */
    var dismissType: Int = 0

    @SuppressLint("InflateParams")
    protected lateinit var rootView : View

    /**
     * handleAnimation falls back to LEFT, TOP, BOTTOM, RIGHT or SCALE by exact gravity when
     * animationStyle is -1; TOAST, RIGHT_SCALE, IOS and DEFAULT are used only when assigned to
     * animationStyle.
     */
    object AnimStyle {
        // 底部弹出
        @JvmField
        val BOTTOM = R.style.DialogBottomAnim
        // 右侧弹出
        @JvmField
        val RIGHT = R.style.DialogRightAnim
        // 左侧弹出
        @JvmField
        val LEFT = R.style.DialogLeftAnim
        // 顶部弹出
        @JvmField
        val TOP = R.style.DialogTopAnim
        // 缩放
        @JvmField
        val SCALE = R.style.DialogScaleAnim
        // 右侧放大
        @JvmField
        val RIGHT_SCALE = R.style.DialogRightScaleAnim
        // 从底部往正上方
        @JvmField
        val IOS = R.style.DialogIOSAnim
        // toast 样式
        @JvmField
        val TOAST = android.R.style.Animation_Toast
        // 默认
        @JvmField
        val DEFAULT = SCALE
    }

    /**
     * null means no colour is set, and the window gets the empty (transparent) ColorDrawable.
     */
    protected var mBgColor: Int? = null

    /**
     * dismissType is read by setDismissCancel and onKey; any other value leaves the cancel
     * settings untouched and is treated like TYPE_DISMISS_NO in onKey.
     */
    companion object{
        const val TYPE_DISMISS_NO = 0//点击返回按钮和对话框外部都可以隐藏对话框

        const val TYPE_DISMISS_NOONE = 1//点击返回按钮和对话框外部都不可以隐藏对话框

        /**
         * setDismissCancel treats this like TYPE_DISMISS_NOONE, but onKey still passes a back
         * press on to isBackHandled instead of always consuming it.
         */
        const val TYPE_DISMISS_NO_OUTSIDE = 2//点击对话框外部不能隐藏对话框
    }
    /** 显示动画 */
    protected var animationStyle: Int = -1

    /** 弹层显隐监听 */
    protected var mOnDismissListener: OnDismissListener? = null

    /**
     * Only full-screen mode swaps the style; otherwise the DialogFragment default stays.
     */
    protected fun handleStyle() {
        if (fullScreen) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.public_BaseDialogStyle)
        }
    }
    //子类必须实现相关方法------------------------------
    /**
     * 内容布局资源id
     */
    protected abstract fun getContentLayoutResId(): Int

    protected abstract fun initView(rootView: View)

    //子类可以高选择实现相关方法------------------------------
    /**
     * 按返回键事件
     */
    protected open fun onBackPressed(): Boolean {
        // With the default false, isBackHandled is false, so the back key is never consumed here
        // for dismiss types other than TYPE_DISMISS_NOONE.
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the container root's XML layout params are not applied; the size
        // comes from the window settings in init instead.
        rootView = inflater.inflate(R.layout.base_dialogfragment_common_container, null)
        val container = rootView.findViewById<FrameLayout>(R.id.fl_common_container)
        ///解析内容区域
        View.inflate(context, getContentLayoutResId(), container)

        // dialog is null when the fragment is not shown as a dialog; window setup is then skipped
        // but padding and initView still run.
        val dialog = dialog
        if (dialog != null) {
            init(dialog)
        }
        rootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        //初始化视图
        initView(rootView)

        return rootView
    }



    fun init(dialog: Dialog) {

        ///全屏时设置样式
        handleStyle()

        ///是否显示标题
        if (!showTitle) {
            // requestWindowFeature throws once the dialog's content has been set, so it must run
            // here before the view is returned.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        if (isHideBottomNav) {
            DialogUtils.hideBottomNav(dialog)
        }

        //设置窗口大小和背景等
        val window = dialog.window
        if (window != null) {
            //去头去尾，显示自己设置的内容
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            //设置弹层大小
            if (fullScreen) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
            } else {
                var lWidth = layoutWidth
                var lHeight = layoutHeight
                // Both 0 gives full width and wrapped height. With 600 and 0, setLayout(600,
                // WRAP_CONTENT) runs and layoutHeight is rewritten to WRAP_CONTENT (-2), so later
                // reads of the field no longer see 0.
                if (lWidth == 0 && lHeight == 0) {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    lWidth = if (lWidth != 0) lWidth else ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutWidth = lWidth
                    lHeight = if (lHeight != 0) lHeight else ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutHeight = lHeight
                    window.setLayout(lWidth, lHeight)
                }
            }

            lp.gravity = gravity
            handleAnimation(lp, gravity)
            window.attributes = lp
            if (mBgColor != null) {
                window.setBackgroundDrawable(ColorDrawable(mBgColor!!))
            } else {
                window.setBackgroundDrawable(ColorDrawable())
            }

            // The cancel rules and key listener are installed only when the window exists.
            setDismissCancel(dialog)

            dialog.setOnKeyListener(this)
        }
    }

    /**
     * 处理动画样式，未自定义时按弹出位置选择
     */
    private fun handleAnimation(lp: WindowManager.LayoutParams, gravity: Int) {
        // The local copy shadows the field, so the field stays -1 and the choice is redone on each
        // call. Gravity.BOTTOM gives AnimStyle.BOTTOM, but a combined value such as BOTTOM or
        // CENTER_HORIZONTAL matches no branch and gets SCALE.
        var animationStyle = animationStyle
        when (gravity) {
            Gravity.LEFT -> animationStyle = if (animationStyle != -1) animationStyle else AnimStyle.LEFT
            Gravity.TOP -> animationStyle = if (animationStyle != -1) animationStyle else AnimStyle.TOP
            Gravity.BOTTOM -> animationStyle = if (animationStyle != -1) animationStyle else AnimStyle.BOTTOM
            Gravity.RIGHT -> animationStyle = if (animationStyle != -1) animationStyle else AnimStyle.RIGHT
            else -> animationStyle = if (animationStyle != -1) animationStyle else AnimStyle.SCALE
        }
        lp.windowAnimations = animationStyle
    }

    /**
     * If the normal commit throws IllegalStateException, the fragment is added again under the
     * same tag with a commit that allows state loss, so the dialog still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // 状态已保存时改用允许状态丢失的提交
            e.printStackTrace()
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }

    }


    //用于防止同一个实例调用多次Show出现多个弹窗
    open fun show(manager: FragmentManager) {
        // isShow is reset only in onDismiss; calling the two-argument show directly bypasses this
        // guard. The tag is the subclass's simple name.
        if (isShow) return
        isShow = true
        show(manager, javaClass.simpleName)
    }

    /**
     * Resetting isShow lets the same instance be shown again; the listener then receives this
     * fragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShow = false
        if (mOnDismissListener != null) {
            mOnDismissListener!!.onDismiss(this@CommonDialogFragment)
        }
    }

    private fun setDismissCancel(dialog: Dialog) {
        when (dismissType) {
            // Marking the fragment cancelable lets both the back key and outside touches dismiss
            // it.
            TYPE_DISMISS_NO -> setCancelable(true)

            TYPE_DISMISS_NOONE, TYPE_DISMISS_NO_OUTSIDE -> {
                // 点击返回按钮和对话框外部都不可以隐藏对话框
                setCancelable(false)
                // The dialog is also made non-cancelable, so neither back nor an outside touch can
                // close it.
                dialog.setCancelable(false)

                // 点击外部不可隐藏对话框
                dialog.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * fragment是否处理返回按钮事件
     */
    open fun isBackHandled(): Boolean {
        // All three must hold; the short-circuit keeps onBackPressed from being called while the
        // fragment is hidden.
        return this.isVisible && userVisibleHint && onBackPressed()
    }

    /**
     * 处理对话框点击返回按钮事件
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // onKey receives both ACTION_DOWN and ACTION_UP; a press is handled once, on ACTION_UP.
        var flag = false
        // Returning true consumes the key so the dialog does not act on it; TYPE_DISMISS_NOONE
        // always consumes back, and other types let the subclass decide.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            // 拦截返回按钮处理事件
            if (dismissType == TYPE_DISMISS_NOONE) {
                // 拦截
                flag = true
            } else {
                if (isBackHandled()) {//由子类处理，拦截
                    flag = true
                } else {//回退
                    flag = false
                }
            }
        }

        return flag
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        this.mOnDismissListener = listener
    }

    interface OnDismissListener {
        /**
         * 隐藏DiaLog回调函数
         */
        fun onDismiss(dialogFragment: CommonDialogFragment)
    }
}
