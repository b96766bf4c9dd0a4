// Stand-in for the Aliyun short-video SDK's common utilities, which no registry serves: the app's cache
// folder, on external storage when it is there.
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
