// Stand-in for the TitleBar library (com.hjq.bar): the bar's click callbacks.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    default void onLeftClick(View view) {
    }
}
