// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the output video's encoding
// parameters, made with a Builder.
package com.aliyun.svideo.sdk.external.struct.common;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AliyunVideoParam {

    private int gop;
    private int bitrate;
    private int frameRate;
    private VideoQuality videoQuality;
    private VideoCodecs videoCodec;

    private AliyunVideoParam() {
    }

    public static class Builder {

        private final AliyunVideoParam param = new AliyunVideoParam();

        public Builder gop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder bitrate(int bitrate) {
            param.bitrate = bitrate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            param.frameRate = frameRate;
            return this;
        }

        public Builder videoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder videoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public AliyunVideoParam build() {
            return param;
        }
    }
}
