// Stand-in for the Aliyun short-video SDK's common utilities, which no registry serves: dp to pixels at
// the screen's density.
package com.aliyun.common.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
