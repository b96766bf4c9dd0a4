// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: a colour filter given by the
// folder of its resources.
package com.aliyun.svideo.sdk.external.struct.effect;

public class EffectFilter extends EffectBean {

    public EffectFilter(String path) {
        setPath(path);
    }
}
