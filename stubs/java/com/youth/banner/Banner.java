// Stand-in for the banner 1.x view library (com.youth.banner), which no registry serves: a FrameLayout
// that shows its images one at a time (one ImageView per image, filled by the app's ImageLoader), turns
// to the next one every delay while auto-play is on, reports taps with the image's position, and shows a
// row of dots (and the current title, for CIRCLE_INDICATOR_TITLE) at the chosen gravity.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Banner, which pages its images in a ViewPager that the user can swipe, this
 * one stacks every image in the same frame and only switches which one is visible, so images
 * change only by auto-play or start(), never by a swipe.
 */
public class Banner extends FrameLayout {

    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<ImageView> pages = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    private ImageLoader imageLoader;
    private ViewPager.PageTransformer transformer;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private int current;
    private TextView titleView;

    /**
     * The library's Banner stops auto-play when a touch goes down and restarts it when the touch
     * ends; here touches never pause this loop, which runs until stopAutoPlay or start.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                show((current + 1) % pages.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * The transformer is not driven by scrolling, as a ViewPager drives it in the library: show
     * calls it once per switch with each page's index minus the current one, e.g. 0, 1, 2 for
     * three pages at position 0.
     */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformerClass) {
        try {
            this.transformer = transformerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + transformerClass, e);
        }
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the pages and the indicator from the settings made so far and shows the first image.
     */
    public Banner start() {
        stopAutoPlay();
        removeAllViews();
        pages.clear();
        dots.clear();
        titleView = null;
        for (int i = 0; i < images.size(); i++) {
            ImageView page = imageLoader.createImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), images.get(i), page);
            pages.add(page);
        }
        if (bannerStyle != BannerConfig.NOT_INDICATOR && pages.size() > 0) {
            addIndicator();
        }
        show(0);
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        removeCallbacks(turn);
        postDelayed(turn, delayTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(turn);
    }

    private void addIndicator() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * density);
        bar.setPadding(padding, padding, padding, padding);
        if (bannerStyle == BannerConfig.CIRCLE_INDICATOR_TITLE) {
            titleView = new TextView(getContext());
            titleView.setTextColor(Color.WHITE);
            titleView.setShadowLayer(2 * density, 0, 0, Color.BLACK);
            titleView.setSingleLine(true);
            bar.addView(titleView);
        }
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (8 * density);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            row.addView(dot, params);
            dots.add(dot);
        }
        int horizontal;
        if (indicatorGravity == BannerConfig.LEFT) {
            horizontal = Gravity.LEFT;
        } else if (indicatorGravity == BannerConfig.RIGHT) {
            horizontal = Gravity.RIGHT;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = horizontal;
        bar.addView(row, rowParams);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            ImageView page = pages.get(i);
            page.setVisibility(i == position ? VISIBLE : INVISIBLE);
            if (transformer != null) {
                transformer.transformPage(page, i - position);
            }
        }
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The current image's dot is white, the others grey, so the current one stands out.
            circle.setColor(i == position ? Color.WHITE : Color.argb(160, 128, 128, 128));
            dots.get(i).setBackground(circle);
        }
        if (titleView != null) {
            titleView.setText(position < titles.size() ? titles.get(position) : "");
        }
    }
}
