/*
 * A VideoView whose measured size is taken only from the parent's measure specs, not from the
 * video's own dimensions or aspect ratio.
 */
package com.talvoro.nxlearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置VideoView的宽高，然后我们可以在xml中控制VideoView的长宽
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取到VideoView控件的宽高
        int width = getDefaultSize(0, widthMeasureSpec);
        // getDefaultSize with a minimum of 0 returns the spec size for EXACTLY and AT_MOST, and 0
        // for UNSPECIFIED.
        int height = getDefaultSize(0, heightMeasureSpec);
        // super.onMeasure is never called, so VideoView's own aspect-ratio sizing is skipped.
        setMeasuredDimension(width, height);
    }
}
