// Stand-in for the Aliyun short-video recorder SDK (its preview texture callbacks), which no registry
// serves: lets the app process each preview texture.
package com.qu.preview.callback;

public interface OnTextureIdCallBack {

    int onTextureIdBack(int textureId, int width, int height, float[] matrix);

    int onScaledIdBack(int scaledId, int width, int height, float[] matrix);

    void onTextureDestroyed();
}
