/*
 * Wraps a ViewPager and a row of indicators in one FrameLayout. setAdapter turns a SliderAdapter
 * into pages and builds one indicator per slide. A page-change listener keeps the checked
 * indicator on the current page. The next runnable moves one page forward and reposts itself while
 * interval is positive.
 */
package com.bramerel.vault.video.hider.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.vault.video.hider.bannerslider.adapters.SliderAdapter;
import com.bramerel.vault.video.hider.bannerslider.indicators.RoundSquareIndicator;
import com.bramerel.vault.video.hider.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * A banner of image slides with a row of indicators; with an interval set, it moves on to the next
 * slide by itself. Images are loaded through the service given to init.
 */
public class Slider extends FrameLayout {
    /**
     * This is static, so every slider shares one loader. init must run before slides are bound,
     * because ImageSlideViewHolder reads it from here.
     */
    private static ImageLoadingService imageLoadingService;
    private final ViewPager pager;
    private final LinearLayout indicators;
    private int interval;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter slides = pager.getAdapter();
            // The index wraps around. For example, with 3 slides at index 2, (2+1)%3 gives 0, back
            // to the first. With 0 or 1 slides nothing moves.
            if (slides != null && slides.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.getCount());
            }
            // The interval is read at run time, so a change through setInterval takes effect on
            // the next tick.
            if (interval > 0) {
                postDelayed(this, interval);
            }
        }
    };

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // A generated id gives the pager a unique id, which its saved state depends on.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        addView(indicators, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the checked indicator on the current page, whether the change came from a
                // swipe or from next.
                checkIndicator(position);
            }
        });
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        return imageLoadingService;
    }

    /** Milliseconds between slides; 0 or less stops the sliding. */
    public void setInterval(int interval) {
        this.interval = interval;
        // Removing any pending run first keeps two repost chains from ever running at once.
        removeCallbacks(next);
        if (interval > 0) {
            postDelayed(next, interval);
        }
    }

    public void setAdapter(final SliderAdapter adapter) {
        // Each page is a new center-cropped ImageView. The SliderAdapter binds it through an
        // ImageSlideViewHolder, and the view itself is the page's key.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adapter.onBindImageSlide(position, new ImageSlideViewHolder(image));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        indicators.removeAllViews();
        // Indicator size is 8 density-independent pixels in pixels. For example, at density 2.0
        // that is 16 px.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            indicators.addView(new RoundSquareIndicator(getContext(), size, true));
        }
        // The pager starts at page 0, so the first indicator is checked to match.
        checkIndicator(0);
    }

    /**
     * Exactly one child, the one at position, is checked, and the rest are cleared. A position
     * past the end clears them all.
     */
    private void checkIndicator(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ((RoundSquareIndicator) indicators.getChildAt(i)).onCheckedChange(i == position);
        }
    }
}
