// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the recorded video's frame size.
package com.aliyun.svideo.sdk.external.struct.recorder;

public class MediaInfo {

    private int videoWidth;
    private int videoHeight;

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
