/*
 * Fixed one-button warning built on TipDialog. The constructor sets the title, text and button
 * label, hides cancel, and gives the sure button an empty listener.
 */
package com.taltavel.fhr.checkAndPlay;

import android.app.Activity;

import com.taltavel.widget.TipDialog;

/**
 * 宫缩探头提示：开始的一段宫缩值一动不动时提醒检查宫缩探头
 */
public class GSTIp extends TipDialog {

    public GSTIp(Activity activity) {
        super(activity, v -> {
        }, null);
        setTitle("宫缩探头提示");
        setContent("宫缩数值一直没有变化，请检查宫缩探头是否绑好，并在两次宫缩之间点击\"宫缩复位\"。");
        setSureBtnText("知道了");
        hideCancel();
    }
}
