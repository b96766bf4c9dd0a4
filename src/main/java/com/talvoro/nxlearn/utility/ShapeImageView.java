/*
 * Keeps ImageView's behaviour unchanged. Each constructor only forwards to the matching ImageView
 * constructor, so the view can be built in code or inflated from layout XML, with or without a
 * default style.
 */
package com.talvoro.nxlearn.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for avatars and video covers in layouts. The shape comes from the image loaded
 * into it (avatars are circle-cropped by AppSession.defaultImageOptions).
 */
public class ShapeImageView extends ImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
