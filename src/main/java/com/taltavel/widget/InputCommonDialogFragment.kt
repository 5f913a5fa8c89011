/*
 * Base class for input dialogs that open the soft keyboard together with the dialog and close the
 * dialog when the keyboard hides. Subclasses build the Dialog in onInitDialog and must assign
 * mEditMsg there, because handleInput uses it right afterwards.
 */
package com.taltavel.widget

import android.content.DialogInterface
import android.os.Bundle
import android.app.Dialog
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.elnovo.jjs.elnovo.Application
import com.taltavel.checkutils.AppUtils

abstract class InputCommonDialogFragment : DialogFragment() {

    val heightW = AppUtils.getScreenHeight(Application.getInstance())

    interface Callback {
        /**
         * 响应输入框弹出
         */
        fun show()

        /**
         * 响应输入框关闭
         */
        fun hide()
        /**
         * 提交输入框内容
         * @param content 输入框内容
         */
        fun onPost(content: String)
    }

    var callback: Callback? = null
    var autoDismiss: Boolean = false


    lateinit var mEditMsg:EditText


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //自定义父布局
        var dialog = onInitDialog(savedInstanceState)
        handleInput()
        return dialog
    }
    abstract fun onInitDialog(savedInstanceState: Bundle?): Dialog

    private var isShowKey = false

    lateinit var keyboardObserver: KeyboardStateObserver

    private fun handleInput() {
        KeyBoardUtils.showKeyboard(context, mEditMsg)
        isShowKey = false
        // For 500 ms, keyboard-hide events are ignored while the keyboard is still opening. Only a
        // hide after that delay dismisses the dialog.
        mEditMsg.postDelayed({ isShowKey = true }, 500)

        // keyboardObserver is assigned only when an activity is present, and onDismiss requires it
        // to be set.
        activity?.let {
            val observer = KeyboardStateObserver()
            observer.getKeyboardStateObserver(it)
            observer.setKeyboardVisibilityListener(object :KeyboardStateObserver.OnKeyboardVisibilityListener{
                override fun onKeyboardHide() {
                    if (isShowKey) {
                        dismiss()
                    }
                }

                override fun onKeyboardShow() {
                }

            })
            keyboardObserver = observer
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        keyboardObserver.unRegisterObserver()
    }

}
