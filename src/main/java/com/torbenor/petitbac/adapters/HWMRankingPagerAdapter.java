/*
 * Serves already-built views to a ViewPager: each position attaches the matching list view to the
 * container, and a destroyed page is only detached, so the same views are reused.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the ranking screen: the views HWMRankingView has already built, one per page.
 */
public class HWMRankingPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public HWMRankingPagerAdapter(Context context, List views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page key returned here is the view itself, which isViewFromObject compares by
        // identity.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
