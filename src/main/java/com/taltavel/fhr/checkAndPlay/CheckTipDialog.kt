/*
 * Shows a bottom-anchored tip layout that closes from its close image. Returning 0 from marginTop
 * makes the base class use getWindowHeight for the height.
 */
package com.taltavel.fhr.checkAndPlay

import android.view.View
import android.widget.ImageView
import com.dasiku.yibeinuo.R
import com.taltavel.widget.BaseBottomDialogFragment

class CheckTipDialog: BaseBottomDialogFragment() {
    override fun marginTop(): Float {
        return 0f
    }

    override fun getLayoutId() = R.layout.dialog_checktip_layout

    override fun initData() {

    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.tv_close).setOnClickListener { dismiss() }
    }


}
