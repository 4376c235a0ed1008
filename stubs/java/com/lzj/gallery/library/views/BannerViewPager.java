// Stand-in for the banner library's BannerViewPager, built on androidx ViewPager.
package com.lzj.gallery.library.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.lzj.gallery.library.adapter.BannerPagerAdapter;

/**
 * Configured in a chain: initBanner(count, loop, pageLayout).addPageMargin(..).finishConfig()
 * .addDataSource(source). The pages appear once the data source is added.
 */
public class BannerViewPager extends ViewPager {

    private int count;
    private boolean loop;
    private int layoutId;
    private BannerPagerAdapter bannerAdapter;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** count real pages, each inflated from layoutId; loop makes the pages wrap around. */
    public BannerViewPager initBanner(int count, boolean loop, int layoutId) {
        this.count = count;
        this.loop = loop;
        this.layoutId = layoutId;
        return this;
    }

    /** sideMargin: padding left and right (neighbours peek in); pageMargin: gap between pages. */
    public BannerViewPager addPageMargin(int sideMargin, int pageMargin) {
        setPadding(sideMargin, getPaddingTop(), sideMargin, getPaddingBottom());
        setClipToPadding(sideMargin == 0);
        setPageMargin(pageMargin);
        return this;
    }

    public BannerViewPager finishConfig() {
        bannerAdapter = new BannerPagerAdapter(count, loop, layoutId);
        return this;
    }

    public BannerViewPager addDataSource(BannerPagerAdapter.DataSource dataSource) {
        if (bannerAdapter == null) {
            finishConfig();
        }
        bannerAdapter.setDataSource(dataSource);
        setAdapter(bannerAdapter);
        setCurrentItem(bannerAdapter.startPosition(), false);
        return this;
    }
}
