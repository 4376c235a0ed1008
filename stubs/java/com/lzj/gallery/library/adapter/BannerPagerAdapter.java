// Stand-in for the banner library's BannerPagerAdapter: an androidx PagerAdapter whose pages are
// inflated from one layout and filled by a DataSource.
package com.lzj.gallery.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BannerPagerAdapter extends PagerAdapter {

    /** Fills one inflated page; position is always in [0, count). */
    public interface DataSource {
        void fillView(View view, int position);
    }

    /** Pages per real item when looping, so the pager can be swiped a long way either side. */
    private static final int LOOP_TIMES = 1000;

    private final int count;
    private final boolean loop;
    private final int layoutId;
    private DataSource dataSource;

    public BannerPagerAdapter(int count, boolean loop, int layoutId) {
        this.count = count;
        this.loop = loop && count > 1;
        this.layoutId = layoutId;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** The page to start on: the first item, in the middle of the virtual range when looping. */
    public int startPosition() {
        return loop ? count * (LOOP_TIMES / 2) : 0;
    }

    @Override
    public int getCount() {
        return loop ? count * LOOP_TIMES : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        if (dataSource != null) {
            dataSource.fillView(view, position % count);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
