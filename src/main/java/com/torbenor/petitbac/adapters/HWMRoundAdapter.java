/*
 * Pages through the rounds of a match, one page per round reached so far, capped at five pages.
 * Each page is a new HWMGameOverviewRoundView built from match.getSet(position). updateMatch
 * stores the new match, recomputes the count and notifies the pager. Because getItemPosition
 * answers POSITION_NONE, every existing page is dropped and rebuilt from the new match.
 */
package com.torbenor.petitbac.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.views.gameOverview.HWMGameOverviewRoundView;

public class HWMRoundAdapter extends PagerAdapter {
    private int nPages;

    private HWMMatch match;

    private Context context;
    private HWMIGameOverview iGameOverview;

    private Activity parentActivity;


    public HWMRoundAdapter(Context context, HWMMatch match, HWMIGameOverview iGameOverview, Activity parentActivity) {
        //Get current number of pages
        updateNumberOfPages(match);

        this.context = context;
        this.parentActivity = parentActivity;
        this.iGameOverview = iGameOverview;
    }

    private void updateNumberOfPages(HWMMatch match) {
        this.match = match;
        // For example, a current round of -1 or 0 gives 1 page, round 2 gives 3 pages, and round 7
        // is capped at 5 pages.
        nPages = Math.min(4, Math.max(0, match.getCurrentRound()))+1;
    }


    public void updateMatch(HWMMatch match) {
        updateNumberOfPages(match);

        //Notify datas
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The page index is passed directly as the set index, so getSet receives 0 through nPages
        // - 1.
        HWMGameOverviewRoundView gameOverviewRoundView = new HWMGameOverviewRoundView(context, match.getSet(position), iGameOverview, parentActivity);

        collection.addView(gameOverviewRoundView);

        return gameOverviewRoundView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return nPages;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated on notifyDataSetChanged
        return POSITION_NONE;
    }
}
