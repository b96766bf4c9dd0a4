/*
 * Adds no behaviour to NestedScrollView. The three constructors forward to the superclass so the
 * view can be made in code or inflated from XML. All scrolling and scroll-change reporting come
 * from NestedScrollView itself.
 */
package com.talvoro.nxlearn.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * Outer scroll container of the message and contact screens. The lists inside it do not scroll
 * by themselves; this view scrolls header and list together, and its callers page on reaching the
 * bottom through setOnScrollChangeListener.
 */
public class DZStickyNavLayouts extends NestedScrollView {

    public DZStickyNavLayouts(Context context) {
        super(context);
    }

    public DZStickyNavLayouts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DZStickyNavLayouts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
