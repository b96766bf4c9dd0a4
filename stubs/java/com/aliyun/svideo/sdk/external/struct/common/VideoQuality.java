// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the video quality levels.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
