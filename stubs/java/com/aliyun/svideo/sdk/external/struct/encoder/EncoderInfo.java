// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: encoder details handed to
// EncoderInfoCallback.
package com.aliyun.svideo.sdk.external.struct.encoder;

public class EncoderInfo {
}
