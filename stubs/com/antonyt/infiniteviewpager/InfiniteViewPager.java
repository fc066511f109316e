package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the InfiniteViewPager library, which no registry serves: a ViewPager that starts in
 * the middle of an InfinitePagerAdapter, on its first real page, so it can be swiped either way.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int middle = adapter.getCount() / 2;
            setCurrentItem(middle - middle % ((InfinitePagerAdapter) adapter).getRealCount(), false);
        }
    }
}
