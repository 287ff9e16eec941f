/*
 * Turns a list of JSON row descriptors into the rows of a stats list. populateList maps each
 * descriptor, by the HWMStatsCellType object stored under "statsCellType", to a typed item.
 * getView then builds a view for each item, usually a new LinearLayout tree; only header rows
 * reuse convertView through a view holder. Stat rows read their values from a HashMap stored under
 * "statsMap", keyed "stat1", "stat2" and so on, and call addBorder, which thickens the separator
 * when the next row is a header or space row or the row is last. Callbacks go to whichever of the
 * home or stats interfaces was passed to the constructor. The density and the most recently built
 * stat views, opponent ids and names are kept in fields shared by all builders.
 */
package com.torbenor.petitbac.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMStatsCellType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.interfaces.HWMIStats;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMPlayerImage;
import com.torbenor.petitbac.views.common.HWMReliefButton;
import com.torbenor.petitbac.views.home.stats.HWMStatsRoundContentView;
import com.torbenor.petitbac.views.home.stats.HWMStatsRoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HWMStatsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each constructor sets exactly one of iHome and iStats and leaves the other null, so every
     * callback site checks both before calling.
     */
    private HWMIHome iHome = null;
    private HWMIStats iStats = null;
    /**
     * Null selects the second-person opponent labels. True selects the kSheBeatsMost/kBeatsHerMost
     * labels and false the kHeBeatsMost/kBeatsHimMost labels.
     */
    private Boolean isGirl = null;

    /**
     * Heights are in dp and are multiplied by the cached density when applied. At density 2, for
     * example, 130 dp becomes 260 px.
     */
    private static final float CELL_PROFILE_HEIGHT = 130.0f;
    private static final float CELL_DEFAULT_HEIGHT = 100.0f;
    private static final float CELL_SPACE_HEIGHT = 40.0f;
    /**
     * Extra height added to the profile row when a button shows: a 55 dp button plus its 10 dp top
     * margin, 65 dp in total. This gives a 195 dp profile row.
     */
    private static final float PLAY_BUTTON_HEIGHT = 50.0f + 15.0f;
    private static final float RANKING_PROGRESS_BAR_RADIUS = 20.0f;

    /**
     * These views are replaced each time a row of their kind is built, so they always refer to the
     * last row of that kind that was created.
     */
    private HWMStatsRoundContentView matchsWonView;
    private HWMStatsRoundProgressBar progressBarWins;
    private HWMStatsRoundContentView correctAnswersView;
    private HWMStatsRoundContentView rareAnswersView;
    private HWMStatsRoundContentView extraRareAnswersView;
    private HWMStatsRoundContentView playerYouBeatTheMost;
    /**
     * Opponent ids and first names come from stat3 to stat6 of the last bound opponents row, or
     * are empty strings when a key is missing. The touch listeners read them when the touch
     * happens, not when the row is built.
     */
    private String playerYouBeatMostObjectId;
    private String playerYouBeatMostFirstName;
    private HWMStatsRoundContentView playerWhoBeatYouTheMost;
    private String playerBeatsYouMostObjectId;
    private String playerBeatsYouMostFirstName;

    /**
     * Screen density, refreshed at the start of every getView. The builders multiply every size by
     * it, so calling a builder before any getView would give zero-sized layouts.
     */
    private float dp;
    /**
     * Item order is list order: getItem, getView and ShouldDisplayBigBorder all index into this
     * list by position.
     */
    private List<HWMStatsAdapterItem> items = new ArrayList<HWMStatsAdapterItem>();

    public HWMStatsAdapter(Context context, HWMIHome iHome, Boolean isGirl) {
        this.context = context;
        this.iHome = iHome;
        this.isGirl = isGirl;
    }

    public HWMStatsAdapter(Context context, HWMIStats iStats, Boolean isGirl) {
        this.context = context;
        this.iStats = iStats;
        this.isGirl = isGirl;
    }

    /**
     * Rebuilds the items from the descriptors. newList must not be null because size() is called
     * on it. Each descriptor must hold the enum object itself under "statsCellType": a missing key
     * makes opt return null, and switching on null throws NullPointerException. The list view is
     * not notified here.
     */
    public void populateList(List<JSONObject> newList) {
        items.clear();

        if(newList.size() > 0) {
            for (JSONObject item : newList) {
                // The cast needs the enum instance itself; a String value would throw
                // ClassCastException.
                HWMStatsCellType cellTypeKey = (HWMStatsCellType) item.opt("statsCellType");

                switch(cellTypeKey) {
                    case kTypeProfileHeader:
                        items.add(new HWMProfileCell(item));
                        break;
                    case kTypeHeaderCell:
                        // Only -1 is filtered. optInt returns 0 when the key is absent, so a
                        // missing title id still reaches HWMHeaderCell.
                        int titleRessourceId = item.optInt("statsHeaderTitleId");
                        if(-1 != titleRessourceId) {
                            items.add(new HWMHeaderCell(titleRessourceId));
                        }
                        break;
                    case kTypePerformance:
                        items.add(new HWMStatsPerformanceCell(item));
                        break;
                    case kTypeAnswers:
                        items.add(new HWMStatsAnswersCell(item));
                        break;
                    case kTypeRanking:
                        items.add(new HWMStatsRankingCell(item));
                        break;
                    case kTypeOpponents:
                        items.add(new HWMStatsOpponentsCell(item));
                        break;
                    case kTypeSpace:
                        items.add(new HWMSpaceCell());
                        break;
                    default:
                        break;
                }
            }
            // A trailing space row is added only for a non-empty list, so an empty list gives zero
            // rows. It also means the last real row is followed by a space row and gets the thick
            // border.
            items.add(new HWMSpaceCell());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions act as ids, so ids are not stable across populateList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        Resources r = parent.getResources();
        // Cached here because the builder methods have no access to the parent's resources.
        dp = r.getDisplayMetrics().density;

        // If no branch matches, null is returned. populateList only creates the seven item classes
        // tested below, so every item gets a view.
        HWMStatsAdapterItem retItem = items.get(position);

        if(retItem instanceof HWMProfileCell) {
            retView = getCellProfileView((HWMProfileCell)retItem, convertView);
        } else if(retItem instanceof HWMHeaderCell) {
            retView = getCellHeaderView((HWMHeaderCell)retItem, convertView);
        } else if(retItem instanceof HWMStatsPerformanceCell) {
            retView = getCellPerformanceView((HWMStatsPerformanceCell)retItem, convertView);
        } else if(retItem instanceof HWMStatsAnswersCell) {
            retView = getCellAnswersView((HWMStatsAnswersCell)retItem, convertView);
        } else if(retItem instanceof HWMStatsRankingCell) {
            retView = getCellRankingView((HWMStatsRankingCell)retItem, convertView);
        } else if(retItem instanceof HWMStatsOpponentsCell) {
            retView = getCellOpponentsView((HWMStatsOpponentsCell)retItem, convertView);
        }else if(retItem instanceof HWMSpaceCell) {
            retView = getCellSpaceView((HWMSpaceCell)retItem, convertView);
        }

        return retView;
    }

    /**
     * convertView is ignored; each call creates a new blank row 40 dp high.
     */
    private View getCellSpaceView(HWMSpaceCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);


        AbsListView.LayoutParams cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_SPACE_HEIGHT * dp));
        cellView.setLayoutParams(cellParams);

        return cellView;
    }

    private View getCellHeaderView(HWMHeaderCell cell, View convertView) {
        LinearLayout cellView = null;
        HWMShopHeaderViewHolder viewHolder = null;
        AbsListView.LayoutParams cellParams;
        LinearLayout.LayoutParams itemParams;
        Object oTag =  null;

        // BaseAdapter reports a single view type here, so convertView can come from any row kind.
        // The tag check makes sure only a view built by this method is reused.
        if(null != convertView) {
            oTag = convertView.getTag();
            if(null != oTag && oTag instanceof HWMShopHeaderViewHolder) {
                viewHolder = (HWMShopHeaderViewHolder) oTag;
            }
        }

        if(null == convertView || null == viewHolder) {
            cellView =  new LinearLayout(context);

            // Header rows are a fixed 50 dp and are never passed through addBorder.
            cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50.0f * dp));

            cellView.setOrientation(LinearLayout.HORIZONTAL);
            cellView.setLayoutParams(cellParams);

            //Add Title
            TextView titleView = new TextView(context);
            titleView.setTextSize(20.0f);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            titleView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));

            itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            // The 20 dp left margin and 5 dp bottom margin, with the bottom-left gravity, put the
            // title just above the next row.
            itemParams.setMargins((int)(20.0f * dp), 0, 0, (int)(5.0f * dp));
            cellView.addView(titleView, itemParams);

            viewHolder = new HWMShopHeaderViewHolder();
            viewHolder.headerTitle = titleView;

            cellView.setTag(viewHolder);

            convertView = cellView;
        }

        // The text is set on every bind, so a reused view shows this header's title and not the
        // previous one.
        viewHolder.headerTitle.setText(cell.title);

        return convertView;


    }

    /**
     * Builds a new profile row each time. The row starts at 130 dp and holds the player image and
     * two hidden buttons. With no current user, only the image is shown and it is given no user.
     * If the descriptor has a statsMap, stat1 goes to the image; the challenge button appears and
     * the row grows to 195 dp unless stat2 equals the current user's object id. If there is no
     * statsMap, the change-name button appears instead, showing the current user's first name.
     */
    public View getCellProfileView(HWMProfileCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setPadding(0, (int)(5.0f * dp), 0, 0);
        AbsListView.LayoutParams cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_PROFILE_HEIGHT * dp));
        cellView.setLayoutParams(cellParams);
        cellView.setFocusable(true);
        cellView.setFocusableInTouchMode(true);



        // The image size is 120 dp, the row height minus 10. It takes the rest of the vertical
        // space through a zero height and weight 1.
        final HWMPlayerImage playerImage = new HWMPlayerImage(context, null, (int)((CELL_PROFILE_HEIGHT - 10.0f) * dp),R.color.white, R.color.white, true, false);
        playerImage.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cellView.addView(playerImage, params);


        final HWMReliefButton playButton = new HWMReliefButton(context);
        playButton.setTitle(R.string.kChallenge, R.color.white, 20.0f);
        playButton.setImageAndTitleCentered(R.drawable.icdefierdark, (int) (30.0f * dp), (int) (5.0f * dp));
        playButton.setMainColor(R.color.HWMGameOveviewFunnyButtonBackgroundColor);
        playButton.setReliefColor(R.color.HWMGameOveviewFunnyButtonReliefBackgroundColor);
        playButton.setVisibility(View.GONE);
        // 55 dp high with 10 dp side and top margins; with the margin this matches
        // PLAY_BUTTON_HEIGHT.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55.0f * dp));
        params.setMargins((int)(10.0f * dp), (int)(10.0f * dp), (int)(10.0f * dp), 0);
        cellView.addView(playButton, params);




        //Display change name button
        final HWMReliefButton changeNameButton = new HWMReliefButton(context);
        changeNameButton.setTitle("", R.color.HWMMainColor, 20.0f);
        changeNameButton.setMainColor(R.color.white);
        changeNameButton.setReliefColor(R.color.HWMGameOveviewFunnyButtonReliefBackgroundColor);
        changeNameButton.setReliefSize(0);
        changeNameButton.setVisibility(View.GONE);
        changeNameButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // When the adapter was built with the stats callback, iHome is null and the tap
                // does nothing.
                if(null != iHome) {
                    iHome.updateGuestUsername();
                }

            }
        });
            // Same 55 dp height as the challenge button but with 30 dp side margins; both stay
            // GONE until a branch below shows one of them.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(55.0f * dp));
            params.setMargins((int)(30.0f * dp), (int)(10.0f * dp), (int)(30.0f * dp), 0);
            cellView.addView(changeNameButton, params);

        final HWMUser currUser = HWMUser.getParseCurrentUser();
        if(null != currUser) {
            if(null != cell.data && null != cell.data.opt("statsMap")) {
                HashMap newMap = (HashMap)cell.data.opt("statsMap");
                // stat1 must be present, since toString is called on it directly.
                String firstStat = newMap.get("stat1").toString();
                // When stat2 is absent, the empty string is what gets compared with the current
                // user's object id.
                String secondStat = "";
                if(newMap.containsKey("stat2")) {
                    secondStat = newMap.get("stat2").toString();
                }
                if(!secondStat.equals(currUser.getObjectId())) {
                    // 130 + 65 = 195 dp; at density 2 that is 390 px.
                    cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((CELL_PROFILE_HEIGHT + PLAY_BUTTON_HEIGHT) * dp));
                    cellView.setLayoutParams(cellParams);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setAction(new HWMIAction() {
                        @Override
                        public void onClick() {
                            // The button is disabled before the callback, and nothing here
                            // re-enables it. It is only replaced when getView builds the row
                            // again.
                            playButton.setDisabled();
                            if(null != iStats) {
                                iStats.startNewMatch();
                            }
                        }
                    });
                }
                playerImage.setUser(firstStat, null);
            } else {
                // This branch runs when the descriptor has no statsMap. It shows the current user
                // with a name button that calls iHome.updateGuestUsername.
                cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((CELL_PROFILE_HEIGHT + PLAY_BUTTON_HEIGHT) * dp));
                cellView.setLayoutParams(cellParams);
                changeNameButton.setVisibility(View.VISIBLE);
                changeNameButton.setTitle(currUser.getString("firstName"), R.color.HWMMainColor);
                playerImage.setUser(currUser);
            }

        }

        return cellView;
    }

    /**
     * Builds a row with a matches-won count and a win-rate progress bar. The 195 dp height set
     * here is replaced by addBorder with 100 dp or 104 dp.
     */
    public View getCellPerformanceView(HWMStatsPerformanceCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(195.0f * dp)));

        //Upper View (matchs won)
        LinearLayout upperCellView = new LinearLayout(context);
        upperCellView.setOrientation(LinearLayout.HORIZONTAL);
        upperCellView.setPadding((int)(0.0f * dp), (int)(2.0f * dp), (int)(5.0f * dp), (int)(2.0f * dp));
        // Height 0 with weight 1 lets the upper part take all the height the separator does not
        // use.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cellView.addView(upperCellView, params);

        //Add MatchsWon
        matchsWonView = new HWMStatsRoundContentView(context, R.string.kMatchsWon);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(matchsWonView, params);

        //Add Round Progress WinRate
        progressBarWins = new HWMStatsRoundProgressBar(context, R.string.kWins);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(progressBarWins, params);

        //Add Separator
        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        // (int)(0.5 * dp) truncates: 0 px at density 1, 1 px at densities 2 and 3. addBorder
        // resets this height anyway.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
        cellView.addView(separatorLayout, params);

        if(null != cell.data) {
            // statsMap must be present when data is set. stat1 must be an Integer and stat2 a
            // Double, or the casts and unboxing below throw.
            HashMap newMap = (HashMap)cell.data.opt("statsMap");

            //Add Number of matchs Won
            matchsWonView.setText(String.valueOf((int)(Integer)newMap.get("stat1")), (int)(60 * dp));

            //Add Round Progress win Rate
            final double percentageWin = (Double)newMap.get("stat2");

            // Animating alpha to 1 on a view already at full opacity leaves the row unchanged, so
            // this works as a 300 ms timer before the progress is set.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(cellView, "alpha", 1f);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The progress is applied only when the animation ends; a cancelled animation
                    // leaves the bar unset.
                    progressBarWins.setProgress((float)percentageWin);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

        }

        addBorder(cell, cellView, separatorLayout);

        return cellView;
    }

    /**
     * Rounds to the given number of decimals through scaling. For customRound(3.14159, 1): scale
     * 10, 31.4159 rounds to 31, and 31 / 10 gives 3.1. Math.round sends halves toward positive
     * infinity, so -0.25 gives -0.2.
     */
    private static double customRound(double value,
                                      int precision) {
        int scale = (int) Math.pow(10, precision);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Builds a row of three answer statistics. stat1, stat2 and stat2bis must be Doubles and are
     * shown rounded to one decimal.
     */
    public View getCellAnswersView(HWMStatsAnswersCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT * dp)));

        //Upper View (answers)
        LinearLayout upperCellView = new LinearLayout(context);
        upperCellView.setOrientation(LinearLayout.HORIZONTAL);
        upperCellView.setPadding((int)(0.0f * dp), (int)(2.0f * dp), (int)(5.0f * dp), (int)(2.0f * dp));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cellView.addView(upperCellView, params);

        //Add Correct Answers
        correctAnswersView = new HWMStatsRoundContentView(context, R.string.kCorrectAnswers);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(correctAnswersView, params);

        //Add Rare Answers
        rareAnswersView = new HWMStatsRoundContentView(context, R.string.kRareAnswer);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(rareAnswersView, params);

        //Add Extra Rare Answers
        extraRareAnswersView = new HWMStatsRoundContentView(context, R.string.kExtraRareAnswer);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(extraRareAnswersView, params);

        //Add Separator
        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
        cellView.addView(separatorLayout, params);

        if(null != cell.data) {
            HashMap newMap = (HashMap)cell.data.opt("statsMap");
            // String.valueOf of a whole value keeps the decimal: 3.0 is shown as "3.0".
            correctAnswersView.setText(String.valueOf(customRound((Double)newMap.get("stat1"), 1)), (int)(60 * dp));
            rareAnswersView.setText(String.valueOf(customRound((Double)newMap.get("stat2"), 1)), (int)(60 * dp));
            extraRareAnswersView.setText(String.valueOf(customRound((Double)newMap.get("stat2bis"), 1)), (int)(60 * dp));
        }

        addBorder(cell, cellView, separatorLayout);

        return cellView;
    }

    /**
     * Builds a ranking row. A 0.58-weight strip holds a rank badge placed over the end of the
     * progress, a 0.06-weight rounded bar shows the progress, and a 0.36-weight strip holds a
     * trophy icon and the rating text. stat2 is a String parsed as a float and used directly as a
     * layout weight, so the layout expects it between 0 and 1. stat1 is the rating text and stat3
     * the rank.
     */
    public View getCellRankingView(HWMStatsRankingCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT * dp)));

        //Upper View (ranking label + ranking progress bar + ranking title)
        LinearLayout upperCellView = new LinearLayout(context);
        upperCellView.setOrientation(LinearLayout.VERTICAL);
        upperCellView.setPadding((int)(20.0f * dp), (int)(0.0f * dp), (int)(20.0f * dp), (int)(0.0f * dp));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cellView.addView(upperCellView, params);


        //Upper-Upper View (ranking label)
        LinearLayout rankingProgressBarCellView = new LinearLayout(context);
        rankingProgressBarCellView.setOrientation(LinearLayout.HORIZONTAL);
        rankingProgressBarCellView.setPadding((int)(0.0f * dp), (int)(10.0f * dp), (int)(0.0f * dp), (int)(10.0f * dp));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, .58f);
        upperCellView.addView(rankingProgressBarCellView, params);

        // This empty view and rankingEndLayout only take up space on either side of the badge.
        LinearLayout rankingLayout = new LinearLayout(context);

        //Add Ranking
        HWMAutoResizeTextView rankingView = new HWMAutoResizeTextView(context);
        rankingView.setTextSize(16.0f);
        rankingView.setTextColor(ContextCompat.getColor(context, R.color.white));
        rankingView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        rankingView.setGravity(Gravity.CENTER);
        HWMUtility.setRoundedBackground(context, rankingView, R.color.HWMMainDarkColor, 10.0f);

        LinearLayout rankingEndLayout = new LinearLayout(context);

        //Add Bar
        LinearLayout barLayout = new LinearLayout(context);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The bar holds two children: the filled part with weight p and a transparent remainder
        // with weight 1 - p, so the fill covers a fraction p of the width.
        HWMUtility.setRoundedBackground(context, barLayout, R.color.HWMCellRightArrowColor, RANKING_PROGRESS_BAR_RADIUS);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.06F);
        upperCellView.addView(barLayout, params);

        //Add Bar Progress
        LinearLayout barLayoutProgress = new LinearLayout(context);
        HWMUtility.setRoundedBackground(context, barLayoutProgress, R.color.HWMSendAnswerBackgroundColor, RANKING_PROGRESS_BAR_RADIUS);

        //Add Bar remainder
        LinearLayout starBarLayoutProgress = new LinearLayout(context);
        starBarLayoutProgress.setBackgroundColor(Color.TRANSPARENT);

        //Lower-Upper cellView (ranking title)
        LinearLayout rankingTitleCellView = new LinearLayout(context);
        rankingTitleCellView.setOrientation(LinearLayout.HORIZONTAL);
        rankingTitleCellView.setPadding((int)(0.0f * dp), (int)(10.0f * dp), (int)(0.0f * dp), (int)(0.0f * dp));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, .36f);
        upperCellView.addView(rankingTitleCellView, params);

        //Add firstElement
        TextView imageProgress = new TextView(context);
        imageProgress.setTextSize(18.0F);
        imageProgress.setTextColor(ContextCompat.getColor(context, R.color.black));
        imageProgress.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        imageProgress.setText(R.string.fa_trophy);
        imageProgress.setGravity(Gravity.RIGHT);

        //Add secondElement
        TextView rankTrophyView = new TextView(context);
        rankTrophyView.setTextSize(14.0F);
        rankTrophyView.setTextColor(ContextCompat.getColor(context, R.color.black));
        rankTrophyView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoRegular.otf"));
        rankTrophyView.setGravity(Gravity.LEFT);

        //Add Separator
        LinearLayout.LayoutParams params2 = null;
        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
        cellView.addView(separatorLayout, params2);

        float percentageFirstElement;
        if(null != cell.data) {
            String rating;
            String percentage;
            String ranking;

            HashMap newMap = (HashMap)cell.data.opt("statsMap");
            // stat1 and stat2 are cast to String, so other value types throw ClassCastException.
            // stat3 can be of any type because only toString is used.
            rating = (String)newMap.get("stat1");
            percentage = (String)newMap.get("stat2");
            percentageFirstElement = Float.parseFloat(percentage);
            ranking = newMap.get("stat3").toString();

            // The spaces pad the rank text inside its rounded background.
            rankingView.setText("  " + ranking + "  ");
            // The fill is added before the remainder added later, so it sits on the left of the
            // bar.
            barLayout.addView(barLayoutProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, percentageFirstElement));
            rankTrophyView.setText("  " + rating);

            // The trophy's weight ends 0.05 before the progress point, and its text is
            // right-aligned. For p = 0.6 the icon gets 0.55 and the rating 0.45. For p = 0.95 the
            // icon is capped at 0.85 and the rating gets at least 0.15, so the total stays 1.
            float trophyWeight = Math.max(0.0f, percentageFirstElement - 0.05f);
            rankingTitleCellView.addView(imageProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Math.min(trophyWeight, 0.85f)));
            rankingTitleCellView.addView(rankTrophyView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1.0f - trophyWeight, 0.15f)));
        } else {
            // Without data, only the transparent half of the bar is added, the trophy strip stays
            // empty, and the badge is centred at 0.5.
            percentageFirstElement = 0.5f;

        }

        // The badge is 0.3 wide, and the offset keeps its centre at p whenever that fits. For p =
        // 0.6 the offset is 0.45, so the badge spans 0.45 to 0.75. Clamping keeps it inside the
        // row: p = 0.1 gives offset 0, and p = 0.95 gives offset 0.7.
        float rankingOffset = Math.min(Math.max(0.0f, percentageFirstElement - 0.15f), 0.7f);
        rankingProgressBarCellView.addView(rankingLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, rankingOffset));
        rankingProgressBarCellView.addView(rankingView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f));
        rankingProgressBarCellView.addView(rankingEndLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - (rankingOffset + 0.3f)));
        barLayout.addView(starBarLayoutProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - percentageFirstElement));

        addBorder(cell, cellView, separatorLayout);

        return cellView;
    }

    /**
     * Builds a row with two opponent images. The labels depend on isGirl. Tapping an image opens
     * that opponent's stats through whichever callback is set, using the ids and names stored in
     * fields.
     */
    public View getCellOpponentsView(HWMStatsOpponentsCell cell, View convertView) {
        LinearLayout cellView = null;

        cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(CELL_DEFAULT_HEIGHT * dp)));

        //Upper View
        LinearLayout upperCellView = new LinearLayout(context);
        upperCellView.setOrientation(LinearLayout.HORIZONTAL);
        upperCellView.setPadding((int)(0.0f * dp), (int)(2.0f * dp), (int)(5.0f * dp), (int)(2.0f * dp));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        cellView.addView(upperCellView, params);

        //Add Player you beat the Most
        int labelId = R.string.kYouBeatMost;
        // labelId keeps kYouBeatMost when isGirl is null.
        if(null != isGirl) {
            if(isGirl) {
                labelId = R.string.kSheBeatsMost;
            } else {
                labelId = R.string.kHeBeatsMost;
            }
        }

        playerYouBeatTheMost = new HWMStatsRoundContentView(context, labelId);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(playerYouBeatTheMost, params);

        if(null != isGirl) {
            if(isGirl) {
                labelId = R.string.kBeatsHerMost;
            } else {
                labelId = R.string.kBeatsHimMost;
            }
        } else {
            labelId = R.string.kBeatsYouMost;
        }

        //Add Player Beating you the Most
        playerWhoBeatYouTheMost = new HWMStatsRoundContentView(context, labelId);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        upperCellView.addView(playerWhoBeatYouTheMost, params);

        //Add Separator
        LinearLayout separatorLayout = new LinearLayout(context);
        separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
        cellView.addView(separatorLayout, params);

        if(null != cell.data) {
            HashMap newMap = (HashMap)cell.data.opt("statsMap");
            // Missing values give empty strings instead of null, both for the images and for the
            // ids and names passed on tap.
            playerYouBeatTheMost.setImage(newMap.get("stat1") != null ? newMap.get("stat1").toString() : "", (int)(60 * dp));
            playerWhoBeatYouTheMost.setImage(newMap.get("stat2") != null ? newMap.get("stat2").toString() : "", (int)(60 * dp));
            playerYouBeatMostObjectId = newMap.get("stat3") != null ? newMap.get("stat3").toString() : "";
            playerBeatsYouMostObjectId = newMap.get("stat4") != null ? newMap.get("stat4").toString() : "";
            playerYouBeatMostFirstName = newMap.get("stat5") != null ? newMap.get("stat5").toString() : "";
            playerBeatsYouMostFirstName = newMap.get("stat6") != null ? newMap.get("stat6").toString() : "";
        }

        // Returning true for every action other than ACTION_UP, including ACTION_DOWN, keeps the
        // view receiving the gesture until the finger lifts. ACTION_UP returns false only when
        // neither callback is set.
        playerYouBeatTheMost.setOnTouchListener(new  View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (null != iHome) {
                            iHome.showOpponentUserStats(playerYouBeatMostObjectId, playerYouBeatMostFirstName);
                            return true;
                        } else if (null != iStats) {
                            iStats.showOpponentUserStats(playerYouBeatMostObjectId, playerYouBeatMostFirstName);
                            return true;
                        }
                        return false;
                }
                return true;
            }
        });

        playerWhoBeatYouTheMost.setOnTouchListener(new  View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (null != iHome) {
                            iHome.showOpponentUserStats(playerBeatsYouMostObjectId, playerBeatsYouMostFirstName);
                            return true;
                        } else if (null != iStats) {
                            iStats.showOpponentUserStats(playerBeatsYouMostObjectId, playerBeatsYouMostFirstName);
                            return true;
                        }
                        return false;
                }
                return true;
            }
        });

        addBorder(cell, cellView, separatorLayout);

        return cellView;
    }

    /**
     * Sets the separator and the total row height: 4 dp and 104 dp for a thick border, or 0.5 dp
     * and 100 dp otherwise. The content area stays 100 dp either way. The casts require the row to
     * have AbsListView.LayoutParams and the separator LinearLayout.LayoutParams, which the
     * builders set before calling this.
     */
    private void addBorder(HWMStatsAdapterItem item, LinearLayout cellView, LinearLayout separatorLayout) {
        AbsListView.LayoutParams cellParams = (AbsListView.LayoutParams)cellView.getLayoutParams();
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams)separatorLayout.getLayoutParams();
        float delta;
        if(ShouldDisplayBigBorder(item)) {
            delta = 4.0f;
            separatorLayoutParams.height = (int) (delta * dp);
            cellParams.height = (int) ((CELL_DEFAULT_HEIGHT + delta) * dp);
        } else {
            delta = 0.5f;
            separatorLayoutParams.height = (int) (delta * dp);
            cellParams.height = (int) (CELL_DEFAULT_HEIGHT * dp);
        }

        // Setting the params again makes the view use the changed heights.
        cellView.setLayoutParams(cellParams);
        separatorLayout.setLayoutParams(separatorLayoutParams);
    }

    /**
     * Returns true for the last item, or when the next item is a header or space row. For items
     * [profile, header, performance, answers, header, ranking, space], performance gets false,
     * answers true (a header follows) and ranking true (a space follows). indexOf compares by
     * identity because the item classes do not override equals. An item not in the list gets
     * false.
     */
    private boolean ShouldDisplayBigBorder(HWMStatsAdapterItem item) {
        boolean retVal = false;

        int index = items.indexOf(item);
        if(-1 != index) {
            if(index == items.size() - 1) {
                retVal = true;
            } else {
                retVal = items.get(index + 1) instanceof HWMHeaderCell || items.get(index + 1) instanceof HWMSpaceCell;
            }
        }

        return retVal;
    }

    /**
     * Stored as the tag of header rows, so getCellHeaderView can tell its own views apart and
     * update the title without searching the view tree.
     */
    static class HWMShopHeaderViewHolder {
        TextView headerTitle;
    }

    /**
     * Empty base type that the list holds; getView chooses a builder by checking which subclass an
     * item is.
     */
    public class HWMStatsAdapterItem {
    }

    private class HWMHeaderCell extends HWMStatsAdapterItem {
        public String title;

        public HWMHeaderCell(int resourceId) {
            // The title is resolved and uppercased, using the default locale, when the item is
            // created, so it does not follow later locale changes.
            title = context.getString(resourceId).toUpperCase();
        }
    }

    private class HWMSpaceCell extends HWMStatsAdapterItem {

    }

    private class HWMProfileCell extends HWMStatsAdapterItem {
        /**
         * The empty default is replaced by the constructor argument, which may be null; the
         * builders check for null before reading statsMap.
         */
        JSONObject data = new JSONObject();

        public HWMProfileCell(JSONObject newData) {
            data = newData;
        }
    }

    public class HWMStatsPerformanceCell extends HWMStatsAdapterItem {
        /**
         * Replaced by the constructor argument; getCellPerformanceView reads statsMap from it.
         */
        JSONObject data = new JSONObject();

        public HWMStatsPerformanceCell(JSONObject newData) {
            data = newData;
        }
    }

    public class HWMStatsAnswersCell extends HWMStatsAdapterItem {
        /**
         * Replaced by the constructor argument; getCellAnswersView reads three Double stats from
         * its statsMap.
         */
        JSONObject data = new JSONObject();

        public HWMStatsAnswersCell(JSONObject newData) {
            data = newData;
        }
    }

    public class HWMStatsRankingCell extends HWMStatsAdapterItem {
        /**
         * Replaced by the constructor argument; getCellRankingView parses stat2 from its statsMap
         * as the bar fraction.
         */
        JSONObject data = new JSONObject();

        public HWMStatsRankingCell(JSONObject newData) {
            data = newData;
        }
    }

    public class HWMStatsOpponentsCell extends HWMStatsAdapterItem {

        /**
         * Replaced by the constructor argument; getCellOpponentsView copies its stat1 to stat6
         * into the adapter's opponent fields.
         */
        JSONObject data = new JSONObject();

        public HWMStatsOpponentsCell(JSONObject newData) {
            data = newData;
        }
    }
}
