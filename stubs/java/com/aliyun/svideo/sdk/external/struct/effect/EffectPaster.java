// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: a face sticker given by the
// folder of its resources; isTrack says whether it follows a tracked face.
package com.aliyun.svideo.sdk.external.struct.effect;

public class EffectPaster {

    public boolean isTrack = true;

    private final String path;

    public EffectPaster(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
