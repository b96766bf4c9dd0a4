// Stand-in for the Aliyun short-video recorder SDK, which no registry serves: the recorder the app drives.
package com.aliyun.recorder.supply;

import android.view.SurfaceView;

import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

public interface AliyunIRecorder {

    void setDisplayView(SurfaceView surfaceView);

    AliyunIClipManager getClipManager();

    void setMediaInfo(MediaInfo mediaInfo);

    void setCameraParam(CameraParam cameraParam);

    int getCameraCount();

    void setCamera(CameraType cameraType);

    void setBeautyLevel(int level);

    void needFaceTrackInternal(boolean need);

    void setFaceTrackInternalMaxFaceCount(int maxFaceCount);

    void setOnFrameCallback(OnFrameCallBack callback);

    void setOnTextureIdCallback(OnTextureIdCallBack callback);

    void setRecordCallBack(RecordCallback callback);

    void setEncoderInfoCallback(EncoderInfoCallback callback);

    void startPreview();

    void stopPreview();

    void setZoom(float zoom);

    void setRotation(int rotation);

    void setOutputPath(String outputPath);

    void startRecording();

    void stopRecording();

    void cancelRecording();

    void finishRecording();

    void destroy();

    void applyFilter(EffectFilter filter);

    void applyMv(EffectBean mv);

    void setMusic(String path, long startTime, long duration);

    void addPaster(EffectPaster paster);

    void removePaster(EffectPaster paster);
}
