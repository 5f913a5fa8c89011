/*
 * Base class for dialogs that slide up from the bottom of the screen at full width. Subclasses
 * supply the layout, then initView and initData, which run in that order after inflation. They
 * size the window through marginTop and getWindowHeight, which onStart applies before the dialog
 * appears. onDestroy clears any pending show, dismiss and cancel messages from the dialog's
 * internal handler.
 */
package com.taltavel.widget

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dasiku.yibeinuo.R
import com.taltavel.checkutils.AppUtils
import java.lang.reflect.Field

abstract class BaseBottomDialogFragment : DialogFragment() {
    /**
     * These must equal the message codes Dialog uses for its listener messages, or removeAllMsg
     * clears nothing.
     */
    private val DISMISS: Int = 0x43
    private val CANCEL: Int = 0x44
    private val SHOW: Int = 0x45
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_BaseDialogStyle)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }
    abstract fun getLayoutId(): Int
    abstract fun initView(view: View)
    abstract fun initData()
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removing first lets the same instance be shown again without an already-added error.
            // Any exception is printed and the dialog is not shown.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selects the height. -2 gives a fixed 250dp. A positive value gives the screen height minus
     * that many dp: 100 on a 2000px screen at density 3 gives 2000 - 300 = 1700px. Any other
     * value, including the -1 default and 0, uses getWindowHeight.
     */
    open fun marginTop(): Float {
        return -1f
    }
    open fun getWindowHeight(): Int{
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun onStart() {
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            window?.let {
                val windowParams = window.attributes
                windowParams?.let {
                    windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    if (marginTop() == -2f){
                        windowParams.height = AppUtils.dip2px(activity, 250f)
                    }else if (marginTop() > 0 ) {
                        windowParams.height = AppUtils.getScreenHeight(activity) - AppUtils.dip2px(activity, marginTop())
                    } else {
                        windowParams.height = getWindowHeight()
                    }
                    window.attributes = windowParams
                }
            }
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setWindowAnimations(R.style.DialogBottomAnim)
        super.onStart()
    }
    override fun onDestroy() {
        removeAllMsg()
        super.onDestroy()
    }
    private fun removeAllMsg() {
        //判断dialog是否为null
        if (dialog != null) {
            try {
                //反射dialog
                val handlerField: Field = Dialog::class.java.getDeclaredField("mListenersHandler")
                handlerField.isAccessible = true
                // Reads a hidden framework field by reflection. If the field is missing or access
                // is blocked, the exception is printed and no messages are removed.
                val mHandler = handlerField.get(dialog) as Handler
                mHandler.removeMessages(DISMISS)
                mHandler.removeMessages(SHOW)
                mHandler.removeMessages(CANCEL)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
