/*
 * A bottom input dialog configured from the fragment arguments title, pushText, hint and
 * defaultContent. onAttach stores the context that onInitDialog needs to build a SoftInputDialog.
 * initView then wires the views and assigns mEditMsg before the base class opens the keyboard. The
 * push button sends the trimmed text to callback.onPost and hides the keyboard, which can then
 * trigger the base class's keyboard-hide dismiss.
 */
package com.taltavel.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.dasiku.yibeinuo.R

/**
 * 底部弹出输入框
 */
class InputDialogFragment : InputCommonDialogFragment() {
    /**
     * Arguments are read lazily on first use in initView. Missing keys give null, which leaves the
     * matching TextView empty.
     */
    private val title by lazy {
        arguments?.getString("title")
    }
    private val pushText by lazy {
        arguments?.getString("pushText")
    }
    private val hint by lazy {
        arguments?.getString("hint")
    }
    private val defaultContent by lazy {
        arguments?.getString("defaultContent")
    }

    private lateinit var mContext: Context
    private lateinit var mTextPush: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onInitDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = SoftInputDialog(mContext,R.style.public_BaseDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.input_dialog_layout)
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        val window = dialog.window
        window?.apply {
            val lp = attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // 高度自适应
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setDimAmount(0.5f)
            attributes = lp
        }
        initView(dialog)
        return dialog
    }


    fun initView(view: Dialog) {
        val titleTextView = view.findViewById<TextView>(R.id.tv_input_title)
        titleTextView.text = title
        mTextPush = view.findViewById(R.id.bt_push)
        mTextPush.text = pushText
        val textCount = view.findViewById<TextView>(R.id.tv_edit_count)

        mEditMsg = view.findViewById(R.id.ed_input)
        mEditMsg.hint = hint
        mEditMsg.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length over 100, for example 12/100. This code only displays
                // the count and does not cap the input.
                textCount.text = "${s.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Set after the watcher is attached, so the counter shows the default text's length at
        // once.
        mEditMsg.setText(defaultContent?:"")
        mTextPush.setOnClickListener {
            callback?.onPost(mEditMsg.text.toString().trim())
            activity?.let { it1 -> KeyBoardUtils.hideSoftInput(it1) }
        }
    }


    /**
     * A cancel is followed by a dismiss, so hide can be reported twice for one close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        callback?.hide()
        super.onDismiss(dialog)

    }

    override fun onCancel(dialog: DialogInterface) {
        callback?.hide()
        super.onCancel(dialog)
    }
}
