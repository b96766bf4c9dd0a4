// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: camera settings.
package com.aliyun.svideo.sdk.external.struct.recorder;

public class CameraParam {

    private int focusMode;

    public void setFocusMode(int focusMode) {
        this.focusMode = focusMode;
    }
}
