/*
 * Extends GLSurfaceView so that window visibility changes are ignored until a renderer has been
 * set, and logs the renderer assignment and each visibility change it forwards.
 */
package com.talvoro.nxlearn.recorder.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class AliyunSVideoGlSurfaceView extends GLSurfaceView {

    private static final String TAG = AliyunSVideoGlSurfaceView.class.getName();

    /**
     * Kept only to tell whether setRenderer has run.
     */
    private Renderer renderer;

    public AliyunSVideoGlSurfaceView(Context context) {
        super(context);
    }

    public AliyunSVideoGlSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Until a renderer exists, GLSurfaceView's own visibility handling is skipped entirely.
        if (renderer == null) {
            return;
        }
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged");
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Stored after the superclass call, so the null check above starts forwarding only once
        // the superclass has the renderer.
        this.renderer = renderer;
        Log.d(TAG, "setRender");
    }
}
