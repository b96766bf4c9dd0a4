// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: told about the encoder in use.
package com.aliyun.recorder.supply;

import com.aliyun.svideo.sdk.external.struct.encoder.EncoderInfo;

public interface EncoderInfoCallback {

    void onEncoderInfoBack(EncoderInfo info);
}
