/*
 * Lays out child views in wrapped rows and tints them from an adapter. setAdapter replaces all
 * children with the adapter's views, each coloured by how its popularity compares with the highest
 * one. onMeasure wraps the children into rows to size the view, and onLayout repeats the wrapping
 * at the final width to place each row. The two passes break rows by the same width rule, and
 * onLayout uses the child sizes measured in onMeasure. Both passes cast each child's params to
 * MarginLayoutParams, which the layout-param overrides at the end guarantee.
 */
package com.talvoro.nxlearn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.TagsAdapter;

/**
 * Shows the adapter's tag views as a cloud: rows from left to right, each row centred, the block
 * centred in the view. Each tag is coloured by its popularity, from lightColor (least popular) to
 * darkColor (most popular). Taps go to the tag views themselves.
 */
public class TagCloudView extends ViewGroup {

    /**
     * These are the ends of the colour blend: ratio 0 gives lightColor and ratio 1 gives
     * darkColor.
     */
    private int lightColor = Color.rgb(0x64, 0x95, 0xED);
    private int darkColor = Color.rgb(0x00, 0x00, 0xCD);

    public TagCloudView(Context context) {
        super(context);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagsAdapter adapter) {
        // Removing the old views first means a second call replaces the earlier tags instead of
        // appending to them.
        removeAllViews();
        // The first loop finds the highest popularity, and the second builds, colours and adds
        // each view, so child order is adapter order. Popularities 0..6 give a tag of 3 a ratio of
        // 3/6 = 0.5. When no popularity is above 0, maxPopularity stays 0 and every tag gets ratio
        // 1, which is darkColor.
        int count = adapter.getCount();
        int maxPopularity = 0;
        for (int i = 0; i < count; i++) {
            maxPopularity = Math.max(maxPopularity, adapter.getPopularity(i));
        }
        for (int i = 0; i < count; i++) {
            View tagView = adapter.getView(getContext(), i, this);
            float ratio = maxPopularity == 0 ? 1f : (float) adapter.getPopularity(i) / maxPopularity;
            adapter.bindView(tagView, blend(lightColor, darkColor, ratio));
            addView(tagView);
        }
    }

    //按比例混合两种颜色
    private static int blend(int from, int to, float ratio) {
        // Each channel is interpolated linearly and truncated by the int cast. For example,
        // lightColor's red 0x64 (100) towards darkColor's 0x00 at ratio 0.5 gives 100 + (0 - 100)
        // * 0.5 = 50.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows wrap only under EXACTLY or AT_MOST. Under UNSPECIFIED all children stay on one row,
        // whatever its width.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the whole spec with no used width subtracted, so a
            // single tag can be as wide as the view.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            //放不下则换行
            if (widthMode != MeasureSpec.UNSPECIFIED && rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The loop closes a row only when the next child does not fit, so the last row is added
        // here. In the example above this gives width 400 and two rows of height, plus padding.
        usedWidth = Math.max(usedWidth, rowWidth) + getPaddingLeft() + getPaddingRight();
        usedHeight += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the content size to the spec: under EXACTLY the spec size wins, and
        // under AT_MOST the smaller of the two wins.
        setMeasuredDimension(resolveSize(Math.max(usedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(usedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows here always wrap at the laid-out width, with no UNSPECIFIED exception. rowOf
        // records each visible child's row, and GONE children are skipped in both loops.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        //先分行，再逐行居中摆放
        int[] rowOf = new int[getChildCount()];
        // The +1 lets rowWidths[0] exist even with no children, because the row-centring step
        // reads it unconditionally.
        int[] rowWidths = new int[getChildCount() + 1];
        int[] rowHeights = new int[getChildCount() + 1];
        int row = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (rowWidths[row] > 0 && rowWidths[row] + childWidth > maxWidth) {
                row++;
            }
            rowOf[i] = row;
            rowWidths[row] += childWidth;
            rowHeights[row] = Math.max(rowHeights[row], childHeight);
        }
        int totalHeight = 0;
        for (int i = 0; i <= row; i++) {
            totalHeight += rowHeights[i];
        }
        // The block of rows is centred vertically. If it is taller than the space, Math.max pins
        // it to the top padding instead of shifting it up.
        int top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - totalHeight) / 2);
        int currentRow = 0;
        // Each row starts half its spare width in from the left padding. For the 500-wide example,
        // rows of 400 and 200 start at 50 and 150. An oversized single tag starts at the padding.
        int left = getPaddingLeft() + Math.max(0, (maxWidth - rowWidths[0]) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // On reaching a child of a later row, this adds the passed row's height to top and
            // re-centres left for the new row.
            while (currentRow < rowOf[i]) {
                top += rowHeights[currentRow];
                currentRow++;
                left = getPaddingLeft() + Math.max(0, (maxWidth - rowWidths[currentRow]) / 2);
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
    }

    /**
     * These four overrides give every child MarginLayoutParams, which the casts in onMeasure and
     * onLayout rely on. Other params are wrapped, XML attributes are read as margins, and views
     * added without params get WRAP_CONTENT both ways.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
