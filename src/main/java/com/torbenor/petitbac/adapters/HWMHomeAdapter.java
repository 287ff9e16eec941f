/*
 * Builds the home screen's match list from three lists of matches. updateMatchs flattens them into
 * a single row list of section headers, match rows and a closing spacer, then getView turns each
 * row into a view built entirely in code. Header and match views keep their child views in a
 * holder stored in the view's tag, and a recycled view is reused only when its tag has the right
 * holder type. Rows for matches still in play slide left under a finger to reveal two buttons
 * behind them, while finished matches show a colored result line. Taps go to the HWMIHome
 * callback; the touch start offset and time live in adapter fields shared by every row.
 */
package com.torbenor.petitbac.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.interfaces.HWMIHomeAdapter;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMCustomTypefaceSpan;
import com.torbenor.petitbac.views.common.HWMPlayerImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter whose rows are HWMHomeAdapterItem objects; the row's runtime class and its
 * HWMMatchHomeState decide which builder in getView makes its view.
 */
public class HWMHomeAdapter extends BaseAdapter {

    /**
     * Height in dp of spacer rows and header rows; it is multiplied by dp, so at density 2 it
     * becomes 80 pixels.
     */
    private static final float CELL_SPACE_HEIGHT = 40f;

    /**
     * Receiver of row actions: opening a match, giving up and wizz. Every use checks it for null
     * first, so with null the rows still slide but taps do nothing.
     */
    private HWMIHome iHome;
    private Context context;
    /**
     * Screen density, refreshed at the start of each getView call; every size below is a dp value
     * times this, cast to int, so it must be set before any builder runs.
     */
    private float dp;
    /**
     * Rows in display order, rebuilt by updateMatchs; getCount, getItem and shouldDisplayBigBorder
     * all read this same list.
     */
    private List<HWMHomeAdapterItem> items = new ArrayList<>();
    /**
     * Gap between the finger's raw X and the content layer's x at touch down; MOVE subtracts it so
     * the layer follows the finger without jumping. One value serves every row and is overwritten
     * on each down.
     */
    private float xDelta;
    /**
     * Time in ms of the latest touch down; on release it tells a drag (more than 100 ms) from a
     * tap.
     */
    private long startEventTime;

    /**
     * Only stores its arguments; the list stays empty until updateMatchs is called.
     */
    public HWMHomeAdapter(Context context, HWMIHome iHome) {
        this.context = context;
        this.iHome = iHome;
    }

    /**
     * Rows come in a fixed order: matches to play, then waiting, then done. For 2 to play, 0
     * waiting and 1 done the list becomes header, match, match, header, match, spacer, six rows in
     * all. The spacer is added even when all three lists are empty, so getCount is never below 1.
     */
    public void updateMatchs(List<HWMMatch> matchsWaitingOnCurrentUser, List<HWMMatch> mathsWaitingOnOtherUsers, List<HWMMatch> doneMatchs) {
        // Clearing first keeps rows from an earlier call from staying on screen and keeps the
        // indexes used by shouldDisplayBigBorder in step with this call.
        items.clear();

        updateItems(matchsWaitingOnCurrentUser, HWMMatchHomeState.HWMMatchHomeToPlay);
        updateItems(mathsWaitingOnOtherUsers, HWMMatchHomeState.HWMMatchHomeToWait);
        updateItems(doneMatchs, HWMMatchHomeState.HWMMatchHomeDone);

        // The closing spacer also makes the last match row above it get the thick separator, since
        // its next row is a space cell.
        items.add(new HWMHomeSpaceCell(null));

        // Called only after the whole list is rebuilt, so the list view reads the finished rows.
        notifyDataSetChanged();
    }

    /**
     * A header is added only when the group has at least one match, so no empty sections appear;
     * the header and its match rows carry the same state.
     */
    private void updateItems(List<HWMMatch> matchs, HWMMatchHomeState matchHomeState) {
        if (matchs.size() > 0) {
            items.add(new HWMHomeHeaderAdapterItem(matchHomeState));

            for (HWMMatch match : matchs) {
                items.add(new HWMHomeMatchAdapterItem(matchHomeState, match));
            }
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
        // The position doubles as id, so ids shift whenever updateMatchs changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read from the parent on every call, before any builder multiplies sizes by it.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMHomeAdapterItem adapterItem = items.get(position);
        // Left as convertView if the row matches none of the three classes below.
        View result = convertView;

        // The three row classes are siblings, so exactly one branch applies; the match branch
        // splits again by state in getCellView.
        if (adapterItem instanceof HWMHomeHeaderAdapterItem) {
            result = getHeaderView((HWMHomeHeaderAdapterItem) adapterItem, convertView);
        } else if (adapterItem instanceof HWMHomeMatchAdapterItem) {
            result = getCellView((HWMHomeMatchAdapterItem) adapterItem, convertView);
        } else if (adapterItem instanceof HWMHomeSpaceCell) {
            result = getCellSpaceView(convertView);
        }

        return result;
    }

    /**
     * Builds a new empty view every time and ignores convertView; the spacer has no holder tag, so
     * later tag checks never reuse it as a header or match view.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout spaceView = new LinearLayout(context);
        AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp));
        spaceView.setLayoutParams(absListViewParams);

        return spaceView;
    }

    /**
     * The list may hand over a view built for a different row kind, so convertView is reused only
     * when its tag is a header holder; otherwise a new dot-and-title row is built.
     */
    private View getHeaderView(HWMHomeHeaderAdapterItem headerItem, View convertView) {
        View headerView = null;
        HWMHeaderViewHolder holder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();

            if (tag != null && tag instanceof HWMHeaderViewHolder) {
                holder = (HWMHeaderViewHolder) tag;
            }
        }

        if (convertView == null || holder == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Headers have the same 40dp height as the spacer.
                AbsListView.LayoutParams absListViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((int) (CELL_SPACE_HEIGHT * dp)));
                linearLayout.setLayoutParams(absListViewParams);

                TextView headerDot = new TextView(context);
                {
                    headerDot.setText(R.string.fa_circle);
                    headerDot.setTextSize(15);
                    headerDot.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                    headerDot.setGravity(Gravity.CENTER);

                    // The dot takes a fixed 40dp column; the title below has width 0 and weight 1,
                    // so it fills what is left.
                    LinearLayout.LayoutParams headerDotLayoutParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
                    linearLayout.addView(headerDot, headerDotLayoutParams);
                }

                TextView headerTitle = new TextView(context);
                {
                    headerTitle.setTextSize(19);
                    headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                    headerTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    headerTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));

                    LinearLayout.LayoutParams headerTileLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    linearLayout.addView(headerTitle, headerTileLayoutParams);
                }

                holder = new HWMHeaderViewHolder();
                holder.headerDot = headerDot;
                holder.headerTitle = headerTitle;

                headerView = linearLayout;
                // The holder in the tag lets a later call reach the dot and title of this view
                // without rebuilding it.
                linearLayout.setTag(holder);
            }
        } else {
            headerView = convertView;
        }

        // Text and dot color are set on every call, new or reused, because a recycled header may
        // have shown another section.
        holder.headerTitle.setText(headerItem.title);
        holder.headerDot.setTextColor(ContextCompat.getColor(context, headerItem.dotColor));

        return headerView;
    }

    /**
     * To play and to wait share the sliding layout; finished matches use the plain clickable
     * layout.
     */
    private View getCellView(HWMHomeMatchAdapterItem matchAdapterItem, View convertView) {
        View cellView = convertView;

        switch (matchAdapterItem.matchHomeState) {
            case HWMMatchHomeToPlay:
            case HWMMatchHomeToWait:
                cellView = getCellInProgressView(matchAdapterItem, convertView);
                break;
            case HWMMatchHomeDone:
                cellView = getCellDoneView(matchAdapterItem, convertView);
                break;
        }

        return cellView;
    }

    /**
     * Builds or reuses a row of two layers in a RelativeLayout: a white content layer (avatar,
     * name, message icon, score, status, arrow) on top of a button layer with give-up and wizz
     * halves. Binding then fills the texts, resets the slide, attaches touch listeners that drag
     * the content layer left and route taps, and sets the status icons and separator height.
     */
    private View getCellInProgressView(final HWMHomeMatchAdapterItem matchAdapterItem, View convertView) {
        View cellView = null;
        final HWMMatch cellMatch = matchAdapterItem.match;
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = cellMatch.getOpponentUser();
        HWMMatchsInProgressViewHolder viewHolder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();

            if (tag != null && tag instanceof HWMMatchsInProgressViewHolder) {
                viewHolder = (HWMMatchsInProgressViewHolder) tag;
            }
        }

        // Also true when convertView was made for a header or a finished match, since its tag then
        // holds a different holder type.
        boolean createView = (convertView == null || viewHolder == null);

        if (createView) {
            LinearLayout mainLayout = new LinearLayout(context);
            {
                mainLayout.setOrientation(LinearLayout.VERTICAL);

                // 70dp covers the content and a 0.5dp separator; binding later changes both
                // heights through shouldDisplayBigBorder.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dp));
                mainLayout.setLayoutParams(layoutParams);

                // Holds the button layer and the content layer stacked in the same space; weight 1
                // gives it all height left after the separator.
                RelativeLayout cellMainRelativeLayout = new RelativeLayout(context);
                {
                    LinearLayout.LayoutParams cellMainLayoutParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                    mainLayout.addView(cellMainRelativeLayout, cellMainLayoutParams);

                    // Created ahead of the blocks that use them; the button block further down
                    // fills the two outer halves.
                    LinearLayout buttonOuterLinearLayout = new LinearLayout(context);
                    LinearLayout buttonLeftOuterLinearLayout = new LinearLayout(context);
                    LinearLayout buttonRightOuterLinearLayout = new LinearLayout(context);

                    // The white top layer; its x is the only thing the touch listeners move.
                    LinearLayout cellContentLayout = new LinearLayout(context);
                    {
                        cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        cellContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                        cellMainRelativeLayout.addView(cellContentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        // A 50dp avatar centered in a 70dp column.
                        HWMPlayerImage playerImage = new HWMPlayerImage(context, null, (int) (50 * dp), R.color.HWMMainColor, R.color.white, false, false);
                        {
                            playerImage.setGravity(Gravity.CENTER_HORIZONTAL);

                            cellContentLayout.addView(playerImage, new RelativeLayout.LayoutParams((int) (dp * 70), ViewGroup.LayoutParams.MATCH_PARENT));
                        }

                        // Middle column with weight 1, holding the name line above and the score
                        // line below, each with half its height.
                        LinearLayout centerRelativeLayout = new LinearLayout(context);
                        {
                            centerRelativeLayout.setOrientation(LinearLayout.VERTICAL);
                            centerRelativeLayout.setPadding(0, (int) (5 * dp), 0, (int) (5 * dp));
                            LinearLayout.LayoutParams namePickeRelatveLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                            cellContentLayout.addView(centerRelativeLayout, namePickeRelatveLayoutParams);
                        }

                        LinearLayout matchOpponentNameLinearLayout = new LinearLayout(context);
                        {
                            matchOpponentNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                            LinearLayout.LayoutParams matchOpponentNameRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                            centerRelativeLayout.addView(matchOpponentNameLinearLayout, matchOpponentNameRelativeLayoutParams);
                        }

                        TextView matchOpponentNameTextView = new TextView(context);
                        {
                            matchOpponentNameTextView.setTextSize(19);
                            matchOpponentNameTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
                            matchOpponentNameTextView.setGravity(Gravity.BOTTOM);
                            matchOpponentNameTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

                            matchOpponentNameLinearLayout.addView(matchOpponentNameTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }

                        TextView matchOpponentMessageTextView = new TextView(context);
                        {
                            matchOpponentMessageTextView.setText(R.string.fa_comment);
                            matchOpponentMessageTextView.setTextSize(18);
                            matchOpponentMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
                            matchOpponentMessageTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                            matchOpponentMessageTextView.setGravity(Gravity.CENTER);
                            matchOpponentNameLinearLayout.addView(matchOpponentMessageTextView, new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT));
                        }

                        // Shrinks its text from 15 down to a minimum of 6 so a long score stays on
                        // one line.
                        HWMAutoResizeTextView matchScoreTextView = new HWMAutoResizeTextView(context);
                        {
                            matchScoreTextView.setMaxLines(1);
                            matchScoreTextView.setMinTextSize(6);
                            matchScoreTextView.setSingleLine();
                            matchScoreTextView.setTextSize((int) (15));

                            matchScoreTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMHomeGamesCellTextGrayColor));
                            matchScoreTextView.setGravity(Gravity.CENTER_VERTICAL);
                            matchScoreTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

                            LinearLayout.LayoutParams matchScoreTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                            centerRelativeLayout.addView(matchScoreTextView, matchScoreTextViewParams);
                        }

                        // The progress bar and the red status icon each take a 40dp column;
                        // binding decides which, if any, is visible.
                        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
                        {
                            LinearLayout.LayoutParams progreeBarParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
                            cellContentLayout.addView(progressBar, progreeBarParams);
                        }

                        TextView statusTextView = new TextView(context);
                        {
                            statusTextView.setText(R.string.fa_exclamation_circle);
                            statusTextView.setTextSize(20);
                            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMRedColor));
                            statusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                            statusTextView.setGravity(Gravity.CENTER);

                            LinearLayout.LayoutParams statusTextViewParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
                            cellContentLayout.addView(statusTextView, statusTextViewParams);
                        }

                        TextView rightArrowTextView = new TextView(context);
                        {
                            rightArrowTextView.setText(R.string.fa_chevron_right);
                            rightArrowTextView.setTextSize(20);
                            rightArrowTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
                            rightArrowTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                            rightArrowTextView.setGravity(Gravity.CENTER);

                            LinearLayout.LayoutParams rightArrowTextViewParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
                            cellContentLayout.addView(rightArrowTextView, rightArrowTextViewParams);
                        }

                        // White like the content layer and the same size, so it shows only where
                        // the content layer has slid away.
                        LinearLayout buttonLinearLayout = new LinearLayout(context);
                        {
                            buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            buttonLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                            RelativeLayout.LayoutParams buttonLinearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            buttonLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            buttonLinearLayout.setLayoutParams(buttonLinearLayoutParams);

                            // Inserting at index 0 puts the buttons below the content layer in
                            // drawing order, hidden until the content slides left; adding it last
                            // would cover the content.
                            cellMainRelativeLayout.addView(buttonLinearLayout, 0);

                            {
                                buttonLeftOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
                                buttonLeftOuterLinearLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
                                // Both halves have weight 1; the buttons listener picks the action
                                // by comparing the touch X with half the content width, matching
                                // this left and right order.
                                buttonLinearLayout.addView(buttonLeftOuterLinearLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

                                ImageView iconView = new ImageView(context);
                                iconView.setImageResource(R.drawable.icleave);
                                buttonLeftOuterLinearLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

                                TextView buttonTitle = new TextView(context);
                                buttonTitle.setText(R.string.kGiveUp);
                                buttonTitle.setTextSize(12);
                                buttonTitle.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
                                buttonTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                buttonTitle.setPadding(0, (int) (5 * dp), 0, 0);
                                buttonTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
                                buttonLeftOuterLinearLayout.addView(buttonTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                            }

                            {
                                buttonRightOuterLinearLayout.setOrientation(LinearLayout.VERTICAL);
                                buttonRightOuterLinearLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
                                buttonLinearLayout.addView(buttonRightOuterLinearLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

                                ImageView iconView = new ImageView(context);
                                iconView.setImageResource(R.drawable.icrestart);
                                buttonRightOuterLinearLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

                                TextView buttonTitle = new TextView(context);
                                buttonTitle.setText(R.string.kWizz);
                                buttonTitle.setTextSize(12);
                                buttonTitle.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
                                buttonTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                buttonTitle.setPadding(0, (int) (5 * dp), 0, 0);
                                buttonTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
                                buttonRightOuterLinearLayout.addView(buttonTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                            }
                        }

                        LinearLayout separatorLinearLayout = new LinearLayout(context);
                        {
                            separatorLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            separatorLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

                            // At density 3 the 0.5dp separator is 1.5, cast to 1 pixel.
                            LinearLayout.LayoutParams separatorLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
                            mainLayout.addView(separatorLinearLayout, separatorLinearLayoutParams);

                            cellView = mainLayout;

                            // The holder keeps every view that binding changes, including both
                            // layers needed by the swipe.
                            viewHolder = new HWMMatchsInProgressViewHolder();
                            viewHolder.mainLayout = mainLayout;
                            viewHolder.cellContentLayout = cellContentLayout;
                            viewHolder.buttonLinearLayout = buttonLinearLayout;
                            viewHolder.playerImageView = playerImage;
                            viewHolder.matchOpponentName = matchOpponentNameTextView;
                            viewHolder.matchOpponentMessage = matchOpponentMessageTextView;
                            viewHolder.matchScore = matchScoreTextView;
                            viewHolder.progressBar = progressBar;
                            viewHolder.statusTextView = statusTextView;
                            viewHolder.separatorLayout = separatorLinearLayout;

                            cellView.setTag(viewHolder);
                        }
                    }
                }
            }
        } else {
            cellView = convertView;
        }

        // A recycled view may have been left slid open by the match it showed before, so the
        // content layer is put back at rest first.
        viewHolder.cellContentLayout.setX(0);

        if (cellMatch != null) {
            // The opponent is passed as returned, which may be null before an opponent exists.
            viewHolder.playerImageView.setUser(opponentUser);

            if (opponentUser != null) {
                // The variable first holds the field key and is then replaced by its value:
                // firstName, else lastName, else kUnknownFirstName. A null or empty field counts
                // as missing.
                String userName = "firstName";

                if (opponentUser.getString(userName) != null && opponentUser.getString(userName).length() > 0) {
                    userName = opponentUser.getString(userName);
                } else {
                    userName = "lastName";

                    if (opponentUser.getString(userName) != null && opponentUser.getString(userName).length() > 0) {
                        userName = opponentUser.getString(userName);
                    } else {
                        userName = context.getString(R.string.kUnknownFirstName);
                    }
                }

                viewHolder.matchOpponentName.setText(userName);
                int matchCurrentRound = cellMatch.getCurrentRound();

                // At round 5 the score line shows kWhoTheWinner instead of a set and score.
                if (matchCurrentRound == 5) {
                    viewHolder.matchScore.setText(R.string.kWhoTheWinner);
                } else {
                    // Called with the current round before any user1 or user2 score is read below.
                    cellMatch.calculateMatchScore(matchCurrentRound);

                    int currentUserScore = 0;

                    // The current user is matched against getUser1 with ==; when it is not that
                    // same object, the current user is taken to be user2.
                    if (cellMatch.getUser1() == currentUser) {
                        currentUserScore = cellMatch.getUser1Score();
                    } else {
                        currentUserScore = cellMatch.getUser2Score();
                    }

                    int opponentScore = 0;

                    if (cellMatch.getUser1() == currentUser) {
                        opponentScore = cellMatch.getUser2Score();
                    } else {
                        opponentScore = cellMatch.getUser1Score();
                    }

                    String scoreStr = "";

                    // The leader's score is written first. With 3 for the current user and 1 for
                    // the opponent the text is kYouLead then 3 - 1; with 1 and 3 it is the
                    // opponent's name, kOpponentLeads, then 3 - 1; equal nonzero scores give 2 -
                    // 2.
                    if (opponentScore > 0 || currentUserScore > 0) {
                        if (currentUserScore > opponentScore) {
                            scoreStr = context.getString(R.string.kYouLead) + " " + currentUserScore + " - " + opponentScore;
                        } else if (currentUserScore < opponentScore) {
                            scoreStr = userName + " " + context.getString(R.string.kOpponentLeads) + " " + opponentScore + " - " + currentUserScore;
                        } else {
                            scoreStr = currentUserScore + " - " + opponentScore;
                        }
                    } else {
                        scoreStr = "0 - 0";
                    }

                    // The round is shown plus one, so round 2 with scores 3 and 1 reads kSet, then
                    // 3 : kYouLead 3 - 1.
                    viewHolder.matchScore.setText(context.getString(R.string.kSet) + " " + (matchCurrentRound + 1) + " : " + scoreStr);
                }
            } else {
                // With no opponent yet the row shows kRandomPlayer and a fixed first set at 0 - 0.
                viewHolder.matchOpponentName.setText(R.string.kRandomPlayer);
                viewHolder.matchScore.setText(context.getString(R.string.kSet) + " 1 : 0 - 0");
            }

            // Final copy used by the anonymous listeners and callbacks below.
            final HWMMatch match = cellMatch;

            // Attached on every bind, replacing the listener of whatever match the recycled view
            // showed before, so taps open this row's match.
            viewHolder.cellContentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Raw screen X is used because the view itself moves during the drag, which
                    // would shift view-relative coordinates.
                    final int X = (int) event.getRawX();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Stores how far the finger is from the layer's left edge so MOVE can
                            // keep that gap.
                            HWMHomeAdapter.this.xDelta = X - view.getX();

                            HWMHomeAdapter.this.startEventTime = new Date().getTime();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // A drag ends here when the layer moved more than 8 pixels left and
                            // the touch lasted over 100 ms. With width 1000 and x at -150, past
                            // -100 (10 percent), it animates to -1000, fully open; at -50 it
                            // animates back to 0.
                            if (view.getX() < -8 && Math.abs((HWMHomeAdapter.this.startEventTime - (new Date()).getTime())) > 100 ) {
                                ObjectAnimator animation2 = ObjectAnimator.ofFloat(view, "x", view.getX() < -0.1f * view.getWidth() ? -view.getWidth() : 0);
                                animation2.setDuration(300);
                                animation2.start();
                            } else if (iHome != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                                view.setX(0);
                                iHome.startGameOverViewActivity(match);
                            }

                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only negative positions are applied, so the layer slides left but
                            // never right of its rest place.
                            if (X - HWMHomeAdapter.this.xDelta < 0) {
                                view.setX(X - HWMHomeAdapter.this.xDelta);
                            }

                            break;
                    }

                    // Returning true claims the whole gesture, so the MOVE and UP events after a
                    // down come back to this listener.
                    return true;
                }
            });

            // The buttons listener moves this content layer, not the button view it is attached
            // to.
            final View cellContentLayoutView = viewHolder.cellContentLayout;

            // Handles touches that land on the buttons, visible only once the content layer has
            // slid left.
            viewHolder.buttonLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int X = (int) event.getRawX();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // The gap is measured from the content layer's x, so a drag starting
                            // on the buttons carries on from where the content sits.
                            HWMHomeAdapter.this.xDelta = X - cellContentLayoutView.getX();

                            HWMHomeAdapter.this.startEventTime = new Date().getTime();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // With width 1000 the test is x above -992. At -950 (past -900) the
                            // layer animates to -1000 and stays open; at -600 it closes to 0. At
                            // exactly -1000, fully open and not dragged, the test fails and the
                            // release is a tap.
                            if (cellContentLayoutView.getX() > (8 - cellContentLayoutView.getWidth()) && Math.abs((HWMHomeAdapter.this.startEventTime - (new Date()).getTime())) > 100 ) {
                                ObjectAnimator animation2 = ObjectAnimator.ofFloat(cellContentLayoutView, "x", cellContentLayoutView.getX() < -0.9f * cellContentLayoutView.getWidth() ? -cellContentLayoutView.getWidth() : 0);
                                animation2.setDuration(300);
                                animation2.start();
                            } else if (iHome != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                                // Raw X below half the content width, such as 300 of 1000, chooses
                                // give-up; anything else chooses wizz.
                                if (X <  cellContentLayoutView.getWidth() / 2f) {
                                    // The callback slides the content back to 0 over 300 ms; when
                                    // it runs is left to the HWMIHome side.
                                    iHome.giveUp(match, new HWMIHomeAdapter() {
                                        @Override
                                        public void onCloseActionButton() {
                                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(cellContentLayoutView, "x", 0);
                                            animation2.setDuration(300);
                                            animation2.start();
                                        }
                                    });
                                } else {
                                    iHome.wizz(match, new HWMIHomeAdapter() {
                                        @Override
                                        public void onCloseActionButton() {
                                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(cellContentLayoutView, "x", 0);
                                            animation2.setDuration(300);
                                            animation2.start();
                                        }
                                    });
                                }

                            }

                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Same leftward-only rule as the content listener, applied to the
                            // content layer.
                            if (X - HWMHomeAdapter.this.xDelta < 0) {
                                cellContentLayoutView.setX(X - HWMHomeAdapter.this.xDelta);
                            }

                            break;
                    }

                    return true;
                }
            });

            // Saving takes priority: the progress bar shows and the icon hides. Needing sync alone
            // shows the red exclamation icon, and neither hides both.
            boolean isSaving = cellMatch.isSaving();
            boolean matchNeedSynchronization = cellMatch.isMatchNeedSynchronization();

            if (isSaving) {
                //update saving status
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setVisibility(View.GONE);
            } else if (matchNeedSynchronization) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusTextView.setVisibility(View.GONE);
            }

            String latestMessage = cellMatch.getLatestMessage();

            // The message icon shows only when latestMessage equals the opponent's object id; a
            // null on either side hides it.
            if (latestMessage != null && opponentUser != null && latestMessage.equals(opponentUser.getObjectId())) {
                viewHolder.matchOpponentMessage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.matchOpponentMessage.setVisibility(View.GONE);
            }

            // These casts rely on the params given at build time: AbsListView params on the row
            // and LinearLayout params on the separator.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) viewHolder.mainLayout.getLayoutParams();
            LinearLayout.LayoutParams separatorLinearLayoutParams = (LinearLayout.LayoutParams) viewHolder.separatorLayout.getLayoutParams();


            // At density 2 a thick border gives an 8 pixel separator and a 148 pixel row, against
            // 1 and 140 pixels otherwise; the part above the separator stays near 70dp either way.
            if (shouldDisplayBigBorder(matchAdapterItem)) {
                separatorLinearLayoutParams.height = (int) (4 * dp);
                layoutParams.height = (int) (74 * dp);
            } else {
                separatorLinearLayoutParams.height = (int) (0.5 * dp);
                layoutParams.height = (int) (70 * dp);
            }

            // Set again so the next layout pass uses the new heights; this runs on every bind
            // because a recycled row may carry the other height.
            viewHolder.mainLayout.setLayoutParams(layoutParams);
            viewHolder.separatorLayout.setLayoutParams(separatorLinearLayoutParams);
        }

        return cellView;
    }

    /**
     * Builds or reuses a single-layer row for a finished match: avatar, name, message icon, a
     * result line whose leading word is colored and bold, and an arrow. The whole row opens the
     * match on click, and the separator height follows the same rule as in-progress rows.
     */
    private View getCellDoneView(HWMHomeMatchAdapterItem matchAdapterItem, View convertView) {
        View cellView = null;
        final HWMMatch match = matchAdapterItem.match;
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = match.getOpponentUser();
        HWMMatchsDoneViewHolder viewHolder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();

            if (tag != null && tag instanceof HWMMatchsDoneViewHolder) {
                viewHolder = (HWMMatchsDoneViewHolder) tag;
            }
        }

        // Also true for a recycled in-progress or header view, since their tags hold other holder
        // types.
        boolean createView = (convertView == null || viewHolder == null);

        if (createView) {

            LinearLayout mainLayout = new LinearLayout(context);
            {
                mainLayout.setOrientation(LinearLayout.VERTICAL);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dp));
                mainLayout.setLayoutParams(layoutParams);

                LinearLayout contentLinearLayout = new LinearLayout(context);
                {
                    contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    contentLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                    LinearLayout.LayoutParams contentLinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                    mainLayout.addView(contentLinearLayout, contentLinearLayoutLayoutParams);

                    // Same avatar, name, message icon and score line layout as in-progress rows,
                    // without progress, status or button views.
                    HWMPlayerImage playerImage = new HWMPlayerImage(context, null, (int) (50 * dp), R.color.HWMMainColor, R.color.white, false, false);
                    {
                        playerImage.setGravity(Gravity.CENTER_HORIZONTAL);

                        contentLinearLayout.addView(playerImage, new RelativeLayout.LayoutParams((int) (dp * 70), ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    LinearLayout centerRelativeLayout = new LinearLayout(context);
                    {
                        centerRelativeLayout.setOrientation(LinearLayout.VERTICAL);
                        centerRelativeLayout.setPadding(0, (int) (5 * dp), 0, (int) (5 * dp));
                        LinearLayout.LayoutParams namePickeRelatveLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);

                        contentLinearLayout.addView(centerRelativeLayout, namePickeRelatveLayoutParams);
                    }

                    LinearLayout matchOpponentNameLinearLayout = new LinearLayout(context);
                    {
                        matchOpponentNameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                        LinearLayout.LayoutParams matchOpponentNameRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                        centerRelativeLayout.addView(matchOpponentNameLinearLayout, matchOpponentNameRelativeLayoutParams);
                    }

                    TextView matchOpponentNameTextView = new TextView(context);
                    {
                        matchOpponentNameTextView.setTextSize(19);
                        matchOpponentNameTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        matchOpponentNameTextView.setGravity(Gravity.BOTTOM);
                        matchOpponentNameTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

                        matchOpponentNameLinearLayout.addView(matchOpponentNameTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    TextView matchOpponentMessageTextView = new TextView(context);
                    {
                        matchOpponentMessageTextView.setText(R.string.fa_comment);
                        matchOpponentMessageTextView.setTextSize(18);
                        matchOpponentMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
                        matchOpponentMessageTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));

                        matchOpponentMessageTextView.setGravity(Gravity.CENTER);
                        matchOpponentNameLinearLayout.addView(matchOpponentMessageTextView, new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    HWMAutoResizeTextView matchScoreTextView = new HWMAutoResizeTextView(context);
                    {
                        matchScoreTextView.setMaxLines(1);
                        matchScoreTextView.setMinTextSize(6);
                        matchScoreTextView.setSingleLine();
                        matchScoreTextView.setTextSize((int) (15));
                        matchScoreTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMHomeGamesCellTextGrayColor));
                        matchScoreTextView.setGravity(Gravity.CENTER_VERTICAL);
                        matchScoreTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

                        LinearLayout.LayoutParams matchScoreTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                        centerRelativeLayout.addView(matchScoreTextView, matchScoreTextViewParams);
                    }

                    TextView rightArrowTextView = new TextView(context);
                    {
                        rightArrowTextView.setText(R.string.fa_chevron_right);
                        rightArrowTextView.setTextSize(20);
                        rightArrowTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
                        rightArrowTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
                        rightArrowTextView.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams rightArrowTextViewParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
                        contentLinearLayout.addView(rightArrowTextView, rightArrowTextViewParams);
                    }

                    // Separator under the content, made thicker during binding when the next row
                    // starts a section.
                    LinearLayout separatorLinearLayout = new LinearLayout(context);
                    {
                        separatorLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        separatorLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));

                        LinearLayout.LayoutParams separatorLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * dp));
                        mainLayout.addView(separatorLinearLayout, separatorLinearLayoutParams);

                        cellView = mainLayout;

                        // This holder type is what lets a later call recognise this view as a
                        // finished-match row.
                        viewHolder = new HWMMatchsDoneViewHolder();
                        viewHolder.mainLayout = mainLayout;
                        viewHolder.playerImageView = playerImage;
                        viewHolder.matchOpponentName = matchOpponentNameTextView;
                        viewHolder.matchOpponentMessage = matchOpponentMessageTextView;
                        viewHolder.matchScore = matchScoreTextView;
                        viewHolder.separatorLayout = separatorLinearLayout;

                        cellView.setTag(viewHolder);
                    }
                }
            }
        } else {
            cellView = convertView;
        }

        if (match != null) {
            viewHolder.playerImageView.setUser(opponentUser);

            // Same firstName then lastName fallback as in-progress rows, with kRandomPlayer when
            // there is no opponent.
            String userName = "";

            if (opponentUser != null) {
                userName = "firstName";

                if (opponentUser.getString(userName) != null && opponentUser.getString(userName).length() > 0) {
                    userName = opponentUser.getString(userName);
                } else {
                    userName = "lastName";

                    if (opponentUser.getString(userName) != null && opponentUser.getString(userName).length() > 0) {
                        userName = opponentUser.getString(userName);
                    } else {
                        userName = this.context.getString(R.string.kUnknownFirstName);
                    }
                }
            } else {
                userName = this.context.getString(R.string.kRandomPlayer);
            }

            viewHolder.matchOpponentName.setText(userName);

            HWMUser winner = match.getWinner();
            HWMMatchState currentUserState = match.getCurrentUserState();
            HWMMatchState opponentUserState = match.getOpponentUserState();

            int status_color_id;
            String resultString = "";
            // kGameOver stays as the leading word only in the two plain give-up branches below.
            int resultScoreStringId = R.string.kGameOver;

            // Checked in this order: opponent timed out, current user timed out, opponent gave up,
            // current user gave up, then winner. If both users have the automatic give-up state,
            // the first branch wins and the row says kYouWon.
            if (opponentUserState == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
                resultScoreStringId = R.string.kTimesUp;
                resultString = this.context.getString(R.string.kYouWon);
                status_color_id = R.color.HWMHomeGamesCellTextGrayColor;
            } else if(currentUserState == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
                resultScoreStringId = R.string.kTimesUp;
                resultString = userName + " " + this.context.getString(R.string.kHasWon);
                status_color_id = R.color.HWMHomeGamesCellTextGrayColor;
            } else if (opponentUserState == HWMMatchState.HWMMatchDoneGiveUp) {
                resultString = userName + " " + this.context.getString(R.string.kOpponentGaveUp);
                status_color_id = R.color.HWMHomeGamesCellTextGrayColor;
            } else if(currentUserState == HWMMatchState.HWMMatchDoneGiveUp) {
                resultString = this.context.getString(R.string.kYou) + " " + this.context.getString(R.string.kUserGaveUp);
                status_color_id = R.color.HWMHomeGamesCellTextGrayColor;
            } else {
                // The winner is compared with both users by ==; when it is neither object the
                // match is shown as a draw with kFinalScore.
                if (winner == currentUser) {
                    resultScoreStringId = R.string.kVictory;
                    resultString = this.context.getString(R.string.kYouWon);
                    status_color_id = R.color.HWMGreenColor;
                } else if (winner == opponentUser) {
                    resultScoreStringId = R.string.kDefeat;
                    resultString = userName + " " + this.context.getString(R.string.kHasWon);
                    status_color_id = R.color.HWMRedColor;
                } else {
                    resultScoreStringId = R.string.kDraw;
                    resultString = this.context.getString(R.string.kFinalScore);
                    status_color_id = R.color.HWMRandomColor;
                }
            }

            String resultScoreString = this.context.getString(resultScoreStringId);
            String fullString = null;

            // Only the manual give-up states drop the score; automatic give-ups (kTimesUp) still
            // reach the else branch and show a score.
            if (currentUserState == HWMMatchState.HWMMatchDoneGiveUp || opponentUserState == HWMMatchState.HWMMatchDoneGiveUp) {
                fullString = resultScoreString.toUpperCase() + " " + resultString;
            } else {
                // Scores are computed with 5 before reading, and the current user's score is
                // always written first.
                match.calculateMatchScore(5);
                int currentUserScore = match.getUser1() == currentUser ? match.getUser1Score() : match.getUser2Score();
                int opponentScore = match.getUser1() == currentUser ? match.getUser2Score() : match.getUser1Score();

                // A win with scores 4 and 2 gives kVictory in upper case, then kYouWon, then 4 -
                // 2.
                fullString = resultScoreString.toUpperCase() + " " + resultString + " " + currentUserScore + " - " + opponentScore;
            }

            SpannableString s = new SpannableString(fullString);
            // The color and the bold face cover only the first resultScoreString length
            // characters, the leading result word.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, status_color_id)), 0, resultScoreString.length(), 0);

            s.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf")), 0, resultScoreString.length(), 0); //apply bold font style to a substring

            viewHolder.matchScore.setText(s);

            // Set on every bind so a recycled row opens the match it now shows.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iHome != null) {
                        iHome.startGameOverViewActivity(match);
                    }
                }
            });

            String latestMessage = match.getLatestMessage();

            if (latestMessage != null && opponentUser != null && latestMessage.equals(opponentUser.getObjectId())) {
                viewHolder.matchOpponentMessage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.matchOpponentMessage.setVisibility(View.GONE);
            }

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) viewHolder.mainLayout.getLayoutParams();
            LinearLayout.LayoutParams separatorLinearLayoutParams = (LinearLayout.LayoutParams) viewHolder.separatorLayout.getLayoutParams();

            if (shouldDisplayBigBorder(matchAdapterItem)) {
                separatorLinearLayoutParams.height = (int) (4 * dp);
                layoutParams.height = (int) (74 * dp);
            } else {
                separatorLinearLayoutParams.height = (int) (0.5 * dp);
                layoutParams.height = (int) (70 * dp);
            }

            viewHolder.mainLayout.setLayoutParams(layoutParams);
            viewHolder.separatorLayout.setLayoutParams(separatorLinearLayoutParams);
        }

        return cellView;
    }

    /**
     * True when the row is the last one or the next row is a header or spacer, and false when the
     * row is not in the list. For header, m1, m2, header, m3, spacer: m1 is false, m2 and m3 are
     * true.
     */
    private boolean shouldDisplayBigBorder(HWMHomeAdapterItem matchAdapterItem) {
        boolean result = false;

        // The item classes here do not override equals, so this finds this exact row object,
        // scanning the list from the start on every bind.
        int currentIndex = items.indexOf(matchAdapterItem);

        if (currentIndex != -1) {
            if (currentIndex == items.size() - 1) {
                result = true;
            } else {
                HWMHomeAdapterItem nextItem = items.get(currentIndex + 1);

                if (nextItem instanceof HWMHomeHeaderAdapterItem || nextItem instanceof HWMHomeSpaceCell) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Child views of a header row, kept in its tag.
     */
    static class HWMHeaderViewHolder {
        TextView headerDot;
        TextView headerTitle;
    }

    /**
     * Views both match row kinds share, so the name, avatar, message icon, score and separator
     * binding reads the same fields.
     */
    static class HWMMatchsViewHolder {
        LinearLayout mainLayout;
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
        TextView matchOpponentMessage;
        TextView matchScore;
        LinearLayout separatorLayout;
    }

    /**
     * Adds the two sliding layers and the two status views used only by rows of matches still in
     * play.
     */
    static class HWMMatchsInProgressViewHolder extends HWMMatchsViewHolder {
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;
        ProgressBar progressBar;
        TextView statusTextView;
    }

    /**
     * Has no extra fields; its own type is what lets the tag check tell finished-match views from
     * in-progress ones.
     */
    static class HWMMatchsDoneViewHolder extends HWMMatchsViewHolder {

    }

    /**
     * Section a row belongs to; each constant's value equals its declared position, 0 to 2.
     */
    enum HWMMatchHomeState {
        HWMMatchHomeToPlay(0),
        HWMMatchHomeToWait(1),
        HWMMatchHomeDone(2);

        public int value;

        HWMMatchHomeState (int value) { this.value = value; }
    }


    /**
     * Base row; the spacer is created with a null state, so code reading matchHomeState must not
     * assume it is set.
     */
    public class HWMHomeAdapterItem {
        public HWMMatchHomeState matchHomeState;

        public HWMHomeAdapterItem (HWMMatchHomeState matchHomeState) {
            this.matchHomeState = matchHomeState;
        }
    }

    /**
     * Only its type matters: getView gives it a fixed-height empty view and shouldDisplayBigBorder
     * treats it as a section end.
     */
    private class HWMHomeSpaceCell extends HWMHomeAdapterItem {
        public HWMHomeSpaceCell(HWMMatchHomeState matchHomeState) {
            super(matchHomeState);
        }
    }

    /**
     * Turns a section state into a title string id and a dot color id, both resources read by
     * getHeaderView.
     */
    private class HWMHomeHeaderAdapterItem extends HWMHomeAdapterItem {
        public int title;
        public int dotColor;

        public HWMHomeHeaderAdapterItem (HWMMatchHomeState matchHomeState) {
            super(matchHomeState);

            switch (matchHomeState) {
                case HWMMatchHomeToPlay:
                    title = R.string.kYourTurn;
                    dotColor = R.color.HWMHomeHeaderDotColorYourTurn;
                    break;
                case HWMMatchHomeToWait:
                    title = R.string.kTheirTurn;
                    dotColor = R.color.HWMHomeHeaderDotColorTheirTurn;
                    break;
                case HWMMatchHomeDone:
                    title = R.string.kGamesDone;
                    dotColor = R.color.HWMHomeHeaderDotColorGamesDone;
                    break;
            }
        }
    }

    /**
     * Row for one match; the state chosen by updateMatchs decides which builder getCellView uses.
     */
    public class HWMHomeMatchAdapterItem extends HWMHomeAdapterItem {
        public HWMMatch match = null;

        public HWMHomeMatchAdapterItem (HWMMatchHomeState matchHomeState, HWMMatch match) {
            super(matchHomeState);
            this.match = match;
        }
    }
}
