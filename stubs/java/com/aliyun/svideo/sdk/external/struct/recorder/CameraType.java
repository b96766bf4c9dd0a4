// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the camera to record with.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum CameraType {
    BACK, FRONT
}
