package com.antonyt.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the InfiniteViewPager library, which no registry serves: wraps an adapter so that
 * its pages repeat; it reports a very large count and maps each position to position % real count.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    /**
     * Large enough that nobody swipes to an end, yet small enough that ViewPager's first jump to
     * the middle, which walks every page between, stays instant (Integer.MAX_VALUE took seconds).
     */
    @Override
    public int getCount() {
        return 100000;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
