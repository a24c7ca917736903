/*
 * Converts dp to pixels by screen density, rounding by adding 0.5 before truncating: 10 dp at 1.5
 * gives 15.
 */
package com.brivitro.framework.tools;

import android.content.Context;

/**
 * 单位转换
 */
public class ConvertUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
