package com.taltavel.util;

import com.elnovo.jjs.elnovo.Application;

public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * Application.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
