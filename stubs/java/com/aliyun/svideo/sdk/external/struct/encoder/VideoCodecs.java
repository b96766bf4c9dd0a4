// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the video encoders.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
