// Stand-in for the Aliyun short-video recorder SDK, which no registry serves. It films nothing: it keeps
// the recording's parts and their lengths by the clock (SystemClock.uptimeMillis), and answers on the
// main looper as the SDK does: onInitReady once the preview first starts; onProgress(length of the part
// being recorded) every 100 ms; on stopRecording the part is added to the clip manager and onComplete
// (valid, part length) follows; when the parts reach the clip manager's maximum the part ends there with
// onMaxDuration, then onComplete. finishRecording ends a running part the same way, writes a small
// placeholder file (the parts and their lengths, as text) at the path given to setOutputPath and calls
// onFinish(path), or onError if the file cannot be written. Camera, beauty, effects and stickers have no
// effect on it.
package com.aliyun.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.EncoderInfoCallback;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPaster;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraParam;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AliyunRecorderCreator {

    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new ClockRecorder();
    }

    private static class ClipManager implements AliyunIClipManager {

        private final List<Long> parts = new ArrayList<>();
        private int maxDuration = Integer.MAX_VALUE;

        @Override
        public void setMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
        }

        /**
         * The minimum is not enforced here: the app checks the total itself when onFinish comes.
         */
        @Override
        public void setMinDuration(int minDuration) {
        }

        @Override
        public int getDuration() {
            long total = 0;
            for (long part : parts) {
                total += part;
            }
            return (int) total;
        }

        @Override
        public void deleteAllPart() {
            parts.clear();
        }
    }

    /**
     * Everything but finishRecording is called on the main thread; finishRecording only posts its work
     * there, so the state below is touched on the main thread alone.
     */
    private static class ClockRecorder implements AliyunIRecorder {

        private static final int PROGRESS_INTERVAL = 100;
        private static final int ERROR_WRITE_OUTPUT = -1;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ClipManager clipManager = new ClipManager();
        private RecordCallback recordCallback;
        private String outputPath;
        private boolean initReady;
        private boolean recording;
        private long partStart;

        private final Runnable progressTick = new Runnable() {
            @Override
            public void run() {
                if (!recording) {
                    return;
                }
                long length = SystemClock.uptimeMillis() - partStart;
                long left = clipManager.maxDuration - clipManager.getDuration();
                if (length >= left) {
                    recording = false;
                    if (recordCallback != null) {
                        recordCallback.onMaxDuration();
                    }
                    completePart(left);
                    return;
                }
                if (recordCallback != null) {
                    recordCallback.onProgress(length);
                }
                mainHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        };

        private void completePart(long length) {
            if (length > 0) {
                clipManager.parts.add(length);
            }
            if (recordCallback != null) {
                recordCallback.onComplete(length > 0, length);
            }
        }

        /**
         * Ends the running part now. The part reaches the clip manager when the posted completion runs,
         * so right after this call getDuration() still counts only the earlier parts.
         */
        private void endPart() {
            mainHandler.removeCallbacks(progressTick);
            recording = false;
            long length = SystemClock.uptimeMillis() - partStart;
            final long partLength = Math.min(length, clipManager.maxDuration - clipManager.getDuration());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    completePart(partLength);
                }
            });
        }

        @Override
        public void setDisplayView(SurfaceView surfaceView) {
        }

        @Override
        public AliyunIClipManager getClipManager() {
            return clipManager;
        }

        @Override
        public void setMediaInfo(MediaInfo mediaInfo) {
        }

        @Override
        public void setCameraParam(CameraParam cameraParam) {
        }

        @Override
        public int getCameraCount() {
            return Camera.getNumberOfCameras();
        }

        @Override
        public void setCamera(CameraType cameraType) {
        }

        @Override
        public void setBeautyLevel(int level) {
        }

        @Override
        public void needFaceTrackInternal(boolean need) {
        }

        @Override
        public void setFaceTrackInternalMaxFaceCount(int maxFaceCount) {
        }

        @Override
        public void setOnFrameCallback(OnFrameCallBack callback) {
        }

        @Override
        public void setOnTextureIdCallback(OnTextureIdCallBack callback) {
        }

        @Override
        public void setRecordCallBack(RecordCallback callback) {
            this.recordCallback = callback;
        }

        @Override
        public void setEncoderInfoCallback(EncoderInfoCallback callback) {
        }

        @Override
        public void startPreview() {
            if (initReady) {
                return;
            }
            initReady = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallback != null) {
                        recordCallback.onInitReady();
                    }
                }
            });
        }

        @Override
        public void stopPreview() {
        }

        @Override
        public void setZoom(float zoom) {
        }

        @Override
        public void setRotation(int rotation) {
        }

        @Override
        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        @Override
        public void startRecording() {
            if (recording) {
                return;
            }
            recording = true;
            partStart = SystemClock.uptimeMillis();
            mainHandler.postDelayed(progressTick, PROGRESS_INTERVAL);
        }

        @Override
        public void stopRecording() {
            if (recording) {
                endPart();
            }
        }

        /**
         * The running part is dropped: it is not added and no completion follows.
         */
        @Override
        public void cancelRecording() {
            mainHandler.removeCallbacks(progressTick);
            recording = false;
        }

        @Override
        public void finishRecording() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recording) {
                        endPart();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            writeOutput();
                        }
                    });
                }
            });
        }

        private void writeOutput() {
            final String path = outputPath;
            StringBuilder text = new StringBuilder("stand-in recording\n");
            text.append("parts=").append(clipManager.parts.size()).append('\n');
            text.append("durations=");
            for (int i = 0; i < clipManager.parts.size(); i++) {
                text.append(i == 0 ? "" : ",").append(clipManager.parts.get(i));
            }
            text.append('\n');
            FileOutputStream out = null;
            try {
                if (path == null) {
                    throw new IOException("no output path set");
                }
                out = new FileOutputStream(new File(path));
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (recordCallback != null) {
                    recordCallback.onError(ERROR_WRITE_OUTPUT);
                }
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (recordCallback != null) {
                recordCallback.onFinish(path);
            }
        }

        @Override
        public void destroy() {
            mainHandler.removeCallbacksAndMessages(null);
            recording = false;
            recordCallback = null;
        }

        @Override
        public void applyFilter(EffectFilter filter) {
        }

        @Override
        public void applyMv(EffectBean mv) {
        }

        @Override
        public void setMusic(String path, long startTime, long duration) {
        }

        @Override
        public void addPaster(EffectPaster paster) {
        }

        @Override
        public void removePaster(EffectPaster paster) {
        }
    }
}
