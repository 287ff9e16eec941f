/*
 * Builds the rows of a list for choosing who to play: a random-match button, a share-link row,
 * then either search results or the user's friends and latest opponents. updateFriends rebuilds a
 * flat list of item objects, and getView picks a builder by each item's runtime type; each builder
 * reuses a recycled row when its tag holds the matching view holder and otherwise builds the row
 * in code. Friend rows choose between add-friend, challenge and friend-badge controls by checking
 * the current user's friends list, and rows of existing friends get a swipe gesture that reveals a
 * remove panel. Taps go to the HWMINewGameAdapter callback stored in each item. updateFriends does
 * not notify the list itself, so the list redraws only after the caller notifies it.
 */
package com.torbenor.petitbac.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMPlayerImage;
import com.torbenor.petitbac.views.common.HWMReliefButton;
import com.torbenor.petitbac.views.home.home.HWMShareUserLinkView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row order is the order of items, and each row's id is its position.
 */
public class HWMNewGameAdapter extends BaseAdapter {

    /**
     * Rebuilt from scratch by each updateFriends call; shouldDisplayBigBorder reads an item's
     * neighbour in this list to size its separator.
     */
    private List<HWMNewGameAdapterItem> items = new ArrayList<>();
    /**
     * Screen density, refreshed at the start of every getView before any builder reads it;
     * builders multiply dp constants by it, so on a density of 2.0 a 40 dp header becomes 80 px.
     */
    private float dp;
    /**
     * Used to build every view and resolve strings and colours; header items also use it in their
     * constructor to resolve their titles.
     */
    private Context context;

    public HWMNewGameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Fixed order: random button, share-link row, then one section. With isSearching and
     * searchResults null the list is button, link and a spinner cell; with an empty result list it
     * is button, link, results header and a no-player-found cell. When not searching, each
     * non-empty list adds its own header followed by its users.
     */
    public void updateFriends(List<HWMUser> friends,
                              List<HWMUser> latestOpponents,
                              List<HWMUser> searchResults,
                              boolean isSearching,
                              HWMINewGameAdapter iNewGameAdapter) {

        // Clearing first makes each call replace the rows instead of appending to them.
        items.clear();

        // Random Game / User link Game
        items.add(new HWMNewGameButtonCellAdapterItem(R.string.kNewGameRandomTitle, -1, -1, 0, R.color.HWMRandomColor, R.color.HWMRandomReliefColor, iNewGameAdapter));
        // The share-link item carries no callback; the view built for it handles its own content.
        items.add(new HWMNewGameUserLinkAdapterItem());

        // Searching
        if (isSearching) {
            // Search Players
            if (searchResults != null) {
                // The results header is added even when the result list is empty.
                items.add(new HWMNewGameHeaderAdapterItem(R.string.kSearchFriendsResults));
                for (HWMUser user : searchResults) {
                    // Search results are neither latest opponents nor challengeable, so their rows
                    // show the full name and either an add-friend button or the friend badge.
                    items.add(new HWMNewGameFriendCellAdapterItem(user, false, false, iNewGameAdapter));
                }
                // An empty result list adds a cell built with isSearching false, which shows the
                // no-player-found text and hides the spinner.
                if (searchResults.isEmpty())
                    items.add(new HWMNewGameSearchingCellAdapterItem(false));
            } else {
                // A null result list means the search has not returned yet, so a spinner cell
                // stands in for the results.
                items.add(new HWMNewGameSearchingCellAdapterItem(true));
            }

        } else {
            // Friends & Latest Opponents
            if (friends != null && friends.size() > 0) {
                // Friends
                items.add(new HWMNewGameHeaderAdapterItem(R.string.kMyFriends));
                for (HWMUser user : friends) {
                    // Friend rows can challenge, so they show the challenge button, and the swipe
                    // gesture when the user is in the current user's friends list.
                    items.add(new HWMNewGameFriendCellAdapterItem(user, false, true, iNewGameAdapter));
                }
            }
            // A null or empty list adds neither header nor rows.
            if (latestOpponents != null && latestOpponents.size() > 0) {
                // Latest opponents
                items.add(new HWMNewGameHeaderAdapterItem(R.string.kLatestOpponents));
                if (latestOpponents.size() > 0) {
                    for (HWMUser user : latestOpponents) {
                        // Latest opponents set isLatestOpponent, so their rows show the add-friend
                        // button unless the user is already a friend.
                        items.add(new HWMNewGameFriendCellAdapterItem(user, true, true, iNewGameAdapter));
                    }
                }
            }
        }
    }

    /**
     * Lighter overload: no fixed rows and no headers, only friend rows built with canChallenge
     * false. A null or empty list gives a single row with the invite text and a share-link view.
     */
    public void updateFriends(List<HWMUser> friends, HWMINewGameAdapter iNewGameAdapter) {
        items.clear();
        if (friends != null && friends.size() > 0) {
            for (HWMUser user : friends) {
                items.add(new HWMNewGameFriendCellAdapterItem(user, false, false, iNewGameAdapter));
            }
        } else {
            items.add(new HWMNewGameNoFacebookFriendAdapterItem());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change whenever updateFriends reorders the rows.
        return i;
    }

    /**
     * Dispatches on the item's runtime type. The adapter keeps the default single view type, so
     * the recycled view passed in can be a row of any kind, which is why each builder checks the
     * tag before reusing it.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Resources resources = viewGroup.getResources();
        // Must run before the builders, which read dp to size every row.
        this.dp = resources.getDisplayMetrics().density;

        HWMNewGameAdapterItem item = items.get(i);
        if (item instanceof HWMNewGameHeaderAdapterItem) {
            view = getHeaderView((HWMNewGameHeaderAdapterItem) item, view);
        } else if (item instanceof HWMNewGameFriendCellAdapterItem) {
            view = getFriendCellView((HWMNewGameFriendCellAdapterItem) item, view);
        } else if (item instanceof HWMNewGameButtonCellAdapterItem) {
            // Button items are passed as their parent type because the builder reads only the
            // title and textColor declared there.
            view = getButtonCellView((HWMNewGameCustomCellAdapterItem) item, view);
        } else if (item instanceof HWMNewGameSearchingCellAdapterItem) {
            view = getSearchingCellView((HWMNewGameSearchingCellAdapterItem) item, view);
        } else if (item instanceof HWMNewGameUserLinkAdapterItem){
            view = getUserLinkCellView((HWMNewGameUserLinkAdapterItem) item, view);
        } else if (item instanceof HWMNewGameNoFacebookFriendAdapterItem){
            view = getNoFacebookFriendCellView((HWMNewGameNoFacebookFriendAdapterItem) item, view);
        }
        return view;
    }

    /**
     * Reuses the recycled row only when its tag is a header holder; a row of another kind is
     * discarded and a new 40 dp row is built.
     */
    private View getHeaderView(HWMNewGameHeaderAdapterItem item, View convertView) {

        HWMNewGameHeaderViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameHeaderViewHolder) {
                    viewHolder = (HWMNewGameHeaderViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // section parent linear layout
            LinearLayout linearLayout = new LinearLayout(context);
            convertView = linearLayout;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * dp));
            linearLayout.setLayoutParams(layoutParams);

            // section title label
            TextView textView = new TextView(context);
            textView.setTextSize(20f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
            // Zero width with weight 1 lets the title take all the row's width.
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The margin is set by changing the params object the label already holds after
            // addView, so it applies without a second setLayoutParams.
            linearLayoutParams.setMargins((int) (20 * dp), 0, 0, 0);

            // viewHolder
            viewHolder = new HWMNewGameHeaderViewHolder();
            viewHolder.headerTitle = textView;
            // The tag lets later calls skip the build and only rebind the title.
            convertView.setTag(viewHolder);
        }

        // The title was already resolved and upper-cased when the item was made.
        viewHolder.headerTitle.setText(item.title);

        return convertView;
    }

    /**
     * Row structure: a vertical root 55 dp high holding a RelativeLayout that takes the remaining
     * height and a separator under it. Inside the RelativeLayout, a red 90 dp remove panel is
     * pinned right and a white content layout fills the row above it; dragging the content left
     * uncovers the panel. Everything after the build block is rebound on every call, whether the
     * row is new or reused.
     */
    public View getFriendCellView(final HWMNewGameFriendCellAdapterItem item, View convertView) {

        HWMNewGameFriendCellViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameFriendCellViewHolder) {
                    viewHolder = (HWMNewGameFriendCellViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // root layout
            LinearLayout linearLayout0 = new LinearLayout(context);
            convertView = linearLayout0;
            linearLayout0.setOrientation(LinearLayout.VERTICAL);
            // White root and content backgrounds hide the red panel while the content sits at x 0.
            linearLayout0.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (55 * dp));
            linearLayout0.setLayoutParams(layoutParams);

            // view holder layout
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Zero height with weight 1 gives the content all the height the separator does not
            // take.
            linearLayout0.addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            // layout of the cell content (foreground objects of the cell)
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            linearLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
            relativeLayout.addView(linearLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // image view for player image
            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, null, (int) (45 * dp), R.color.white, R.color.HWMMainColor);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(playerImageView, new RelativeLayout.LayoutParams((int) (55 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

            // label for opponent name
            TextView textView = new TextView(context);
            textView.setTextSize(19f);
            textView.setPadding((int) (5 * dp), 0, 0, 0);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // All three right-side controls are created once; each bind shows one of them and
            // hides the other two.
            HWMReliefButton addFriendButton = new HWMReliefButton(context);
            addFriendButton.setTitle(R.string.kAddFriend, R.color.white, 15);
            addFriendButton.setMainColor(R.color.HWMAddFriendColor);
            addFriendButton.setReliefColor(R.color.HWMAddFriendReliefColor);
            linearLayout.addView(addFriendButton, HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (80 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 5, 5));


            // Challenge Button
            HWMReliefButton challengeFriendButton = new HWMReliefButton(context);
            challengeFriendButton.setTitle(R.string.kChallenge, R.color.white, 15);
            challengeFriendButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
            challengeFriendButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
            linearLayout.addView(challengeFriendButton, HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (100 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 5, 5));

            TextView alreadyFriendTextView = new TextView(context);
            alreadyFriendTextView.setText(R.string.kMaleFriend);
            alreadyFriendTextView.setTextSize(15f);
            alreadyFriendTextView.setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
            alreadyFriendTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            alreadyFriendTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
            alreadyFriendTextView.setGravity(Gravity.CENTER);
            HWMUtility.setRoundedBackground(context, alreadyFriendTextView, R.color.gray_light2, 10f);
            linearLayout.addView(alreadyFriendTextView, HWMUtility.getLinearLayoutParamsWithMargins(context, (int) (100 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 0, 5, 5, 5));

            // button layout for the cell content (background object of the cell, which slides under linearLayout to show remove friend button)
            final LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (90 * dp), RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            linearLayout2.setLayoutParams(relativeLayoutParams);
            // Inserting at index 0 puts the panel before the content layout in drawing order, so
            // the content covers it until it is dragged aside.
            relativeLayout.addView(linearLayout2, 0);

            // label for Remove button
            HWMAutoResizeTextView textView2 = new HWMAutoResizeTextView(context);
            textView2.setSingleLine();
            textView2.setMinTextSize(12);
            textView2.setMaxLines(1);
            textView2.setText(R.string.kRemoveFriend);
            textView2.setTextSize(15f);
            textView2.setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
            textView2.setTextColor(ContextCompat.getColor(context, R.color.white));
            textView2.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
            textView2.setGravity(Gravity.CENTER);
            linearLayout2.addView(textView2, HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));

            // linear layout for the separator
            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // Starts at 0.5 dp; the bind step below sets the final separator and row heights.
            linearLayout0.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            // viewHolder
            viewHolder = new HWMNewGameFriendCellViewHolder();
            viewHolder.parentListLayout = linearLayout0;
            viewHolder.cellContentLayout = linearLayout;
            viewHolder.buttonLinearLayout = linearLayout2;
            viewHolder.playerImageView = playerImageView;
            viewHolder.matchOpponentName = textView;
            viewHolder.separatorLayout = separatorLayout;
            viewHolder.addFriendButton = addFriendButton;
            viewHolder.challengeFriendButton = challengeFriendButton;
            viewHolder.alreadyFriendTextView = alreadyFriendTextView;
            convertView.setTag(viewHolder);
        }

        // A null user leaves the name, image, controls and listeners as they were on the reused
        // row; only the heights are updated.
        final HWMUser user = item.user;
        if (user != null) {

            // first Name
            String firstName = user.has("firstName") ? user.getString("firstName") : context.getString(R.string.kUnknownFirstName);
            // The first name, or a fallback string, is shown by default. The full name replaces it
            // only on rows that cannot challenge, and only when it differs from the guest label: a
            // search result with a full name shows it, while a friend row shows just the first
            // name.
            String name = firstName;

            // full name
            if (!item.canChallenge && user.has("fullName")
                    && !user.getString("fullName").equals(context.getString(R.string.kGuestPlayer)))
                name = user.getString("fullName");

            // name
            viewHolder.matchOpponentName.setTextSize(19f);
            // Size, colour and font are set again on every bind so a reused row always shows the
            // same style.
            viewHolder.matchOpponentName.setText(name);
            viewHolder.matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

            // picture
            viewHolder.playerImageView.setUser(user);

            // button action
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            // True only when a current user exists, has a friends list, and that list holds this
            // user's object id; in every other case it stays false.
            boolean hasFriend = false;
            if (currentUser != null) {
                List<String> friends = (List<String>) currentUser.get("friends");
                if (friends != null)
                    hasFriend = friends.contains(user.getObjectId());
            }
            // Not a friend and either a latest opponent or a search result shows add-friend.
            // Otherwise a challengeable row shows the challenge button and the rest show the
            // badge. A latest opponent who is a friend therefore gets challenge, and a search
            // result who is a friend gets the badge.
            if (!hasFriend && (item.isLatestOpponent || !item.canChallenge)) {

                // Add Friend Button
                viewHolder.addFriendButton.setVisibility(View.VISIBLE);
                viewHolder.challengeFriendButton.setVisibility(View.GONE);
                viewHolder.alreadyFriendTextView.setVisibility(View.GONE);


            } else {

                if (item.canChallenge) {
                    viewHolder.addFriendButton.setVisibility(View.GONE);
                    viewHolder.challengeFriendButton.setVisibility(View.VISIBLE);
                    viewHolder.alreadyFriendTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.addFriendButton.setVisibility(View.GONE);
                    viewHolder.challengeFriendButton.setVisibility(View.GONE);
                    viewHolder.alreadyFriendTextView.setVisibility(View.VISIBLE);
                }

            }


            // Actions are set on each bind so a reused row reports the user it now shows, captured
            // in the final local.
            viewHolder.addFriendButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapAddFriend(user);
                }
            });

            viewHolder.challengeFriendButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapChallengeFriend(user);
                }
            });

            // Existing friends get the swipe and remove gestures; all other rows get a plain
            // click.
            if (hasFriend) {

                final LinearLayout cellContentLayout = viewHolder.cellContentLayout;
                final LinearLayout buttonLinearLayout = viewHolder.buttonLinearLayout;

                // Add Spontaneous Match action
                viewHolder.cellContentLayout.setOnClickListener(null);
                // On DOWN it stores the offset between the finger and the content and the start
                // time. MOVE follows the finger only within minus the panel width up to just below
                // 0. On release, a drag past 8 px left lasting over 100 ms snaps to fully open or
                // closed by the halfway point: with a 180 px panel, release at -100 opens to -180
                // and release at -50 closes to 0. Anything else counts as a tap that challenges.
                viewHolder.cellContentLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int X = (int) event.getRawX();
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // xDelta and startEventTime are adapter fields shared by every row
                                // and by both listeners, so each DOWN overwrites them.
                                xDelta = X - v.getX();
                                startEventTime = new java.util.Date().getTime();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // The upper bound keeps the content from moving right of its
                                // resting place, the lower from passing the panel's left edge.
                                if (X - xDelta < 0f && X - xDelta >= -buttonLinearLayout.getWidth())
                                    v.setX(X - xDelta);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:

                                if (v.getX() < -8f && Math.abs(startEventTime - new java.util.Date().getTime()) > 100) {
                                    ObjectAnimator animation = ObjectAnimator.ofFloat(v, "x", v.getX() < -buttonLinearLayout.getWidth() / 2f ? -buttonLinearLayout.getWidth() : 0f);
                                    animation.setDuration(300);
                                    animation.start();
                                } else {
                                    // A cancelled gesture, such as one the list takes over to
                                    // scroll, is not treated as a tap.
                                    if (item.iNewGameAdapter != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                                        v.setX(0f);
                                        item.iNewGameAdapter.didTapChallengeFriend(user);
                                    }
                                }

                                break;
                        }

                        // Returning true claims the whole gesture, so the later MOVE and UP events
                        // come to this listener.
                        return true;
                    }
                });

                // Add Remove Friend action

                final View finalCellContentLayout = cellContentLayout;
                // The panel is reachable only after the content slides left. Its DOWN and MOVE
                // steps move the content, not the panel, using the same offset rule. A release
                // held for 100 ms or less calls remove; with a 1000 px content at x -180, a longer
                // release satisfies -180 > -992 and just snaps the content again.
                viewHolder.buttonLinearLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        final int X = (int) event.getRawX();
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                xDelta = X - finalCellContentLayout.getX();
                                startEventTime = new java.util.Date().getTime();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (X - xDelta < 0)
                                    finalCellContentLayout.setX(X - xDelta);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:

                                if (finalCellContentLayout.getX() > 8 - finalCellContentLayout.getWidth() && Math.abs(startEventTime - new java.util.Date().getTime()) > 100) {
                                    // Same snap target as the content listener: past half the
                                    // panel width opens fully, otherwise closes.
                                    ObjectAnimator animation = ObjectAnimator.ofFloat(finalCellContentLayout, "x", finalCellContentLayout.getX() < -buttonLinearLayout.getWidth() / 2f ? -buttonLinearLayout.getWidth() : 0f);
                                    animation.setDuration(300);
                                    animation.start();
                                } else {
                                    if (item.iNewGameAdapter != null) {
                                        finalCellContentLayout.setX(0f);
                                        // The content is moved back before the callback, so the
                                        // row is closed when the caller acts.
                                        item.iNewGameAdapter.didTapRemoveFriend(user);
                                    }
                                }

                                break;
                        }

                        return true;
                    }
                });
            } else {

                // Clears swipe listeners left from a reused friend row so this row cannot be
                // dragged.
                viewHolder.cellContentLayout.setOnTouchListener(null);
                viewHolder.buttonLinearLayout.setOnTouchListener(null);

                // Tapping anywhere on the content challenges, whichever right-side control is
                // showing.
                viewHolder.cellContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.iNewGameAdapter != null)
                            item.iNewGameAdapter.didTapChallengeFriend(user);
                    }
                });
            }
        }

        // parent list layout height
        AbsListView.LayoutParams parentListLayoutParams = (AbsListView.LayoutParams) viewHolder.parentListLayout.getLayoutParams();

        // separator layout height
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) viewHolder.separatorLayout.getLayoutParams();
        // A big border adds 4 dp to the root so the content area stays at 55 dp: on a density of
        // 2.0 the separator is 8 px and the row 118 px, against 1 px and 110 px for a normal row.
        if (shouldDisplayBigBorder(item)) {
            separatorLayoutParams.height = (int) (4 * dp);
            parentListLayoutParams.height = (int) (59 * dp);
        } else {
            separatorLayoutParams.height = (int) (0.5 * dp);
            parentListLayoutParams.height = (int) (55 * dp);
        }
        // Setting the params again makes the changed heights take effect on the next layout.
        viewHolder.parentListLayout.setLayoutParams(parentListLayoutParams);
        viewHolder.separatorLayout.setLayoutParams(separatorLayoutParams);

        return convertView;
    }

    /**
     * Reuses a row only when its holder has a reliefButton, because share-link and no-friend rows
     * use the same holder class without one.
     */
    private View getButtonCellView(final HWMNewGameCustomCellAdapterItem item, View convertView) {
        HWMNewGameCustomCellViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameCustomCellViewHolder && ((HWMNewGameCustomCellViewHolder) tag).reliefButton != null) {
                    viewHolder = (HWMNewGameCustomCellViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // cell root linear layout
            LinearLayout linearLayout0 = new LinearLayout(context);
            convertView = linearLayout0;
            linearLayout0.setOrientation(LinearLayout.VERTICAL);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (65 * dp));
            linearLayout0.setLayoutParams(layoutParams);

            // menu linear layout
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout0.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            // button
            HWMReliefButton reliefButton = new HWMReliefButton(context);
            // The collect label is the starting title; the bind step below replaces it whenever
            // the item has a title id.
            reliefButton.setTitle(context.getString(R.string.kCollect).toUpperCase(), R.color.white);
            reliefButton.setMainColor(R.color.HWMRandomColor);
            reliefButton.setReliefColor(R.color.HWMRandomReliefColor);
            reliefButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    if (item.iNewGameAdapter != null)
                        item.iNewGameAdapter.didTapRandomMatchButton();
                }
            });

            // Zero width with weight 1 stretches the button across the row.
            linearLayout.addView(reliefButton, HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1, 8, 4, 8, 4));

            // viewHolder
            viewHolder = new HWMNewGameCustomCellViewHolder();
            viewHolder.parentListLayout = linearLayout0;
            viewHolder.reliefButton = reliefButton;

            convertView.setTag(viewHolder);
        }

        // -1 is the no-title value, which keeps the button's current label; the random-match item
        // passes a real string id, so its title replaces the collect label.
        if (item.title != -1 && viewHolder.reliefButton != null)
            viewHolder.reliefButton.setTitle(item.title, item.textColor);

        return convertView;
    }

    /**
     * Same holder check and build pattern as the other rows; only the text and spinner visibility
     * depend on the item.
     */
    private View getSearchingCellView(HWMNewGameSearchingCellAdapterItem item, View convertView) {

        HWMNewGameSearchingCellViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameSearchingCellViewHolder) {
                    viewHolder = (HWMNewGameSearchingCellViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // root layout
            LinearLayout linearLayout0 = new LinearLayout(context);
            convertView = linearLayout0;
            linearLayout0.setOrientation(LinearLayout.VERTICAL);
            linearLayout0.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (55 * dp));
            linearLayout0.setLayoutParams(layoutParams);

            // layout of the cell content (foreground objects of the cell)
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
            linearLayout0.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            // image view for player image
            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, null, (int) (45 * dp), R.color.HWMMainColor, R.color.HWMMainColor);
            // The icon is set once when the row is built, since every searching row shows the same
            // image.
            playerImageView.setImageResource(R.drawable.icdefierdark, R.color.HWMMainColor, 0, false);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(playerImageView, new RelativeLayout.LayoutParams((int) (60 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

            // label for search status
            TextView textView = new TextView(context);
            textView.setTextSize(19f);
            textView.setPadding((int) (5 * dp), 0, 0, 0);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // progress bar
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            linearLayout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * dp), LinearLayout.LayoutParams.MATCH_PARENT));

            // linear layout for the separator
            LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            linearLayout0.addView(separatorLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dp)));

            // viewHolder
            viewHolder = new HWMNewGameSearchingCellViewHolder();
            viewHolder.parentListLayout = linearLayout0;
            viewHolder.playerImageView = playerImageView;
            viewHolder.matchOpponentName = textView;
            viewHolder.separatorLayout = separatorLayout;
            viewHolder.progressBar = progressBar;
            convertView.setTag(viewHolder);
        }

        // While searching, the text says players are being searched and the spinner shows;
        // otherwise it reports no player found and hides the spinner.
        if (item.isSearching) {
            viewHolder.matchOpponentName.setText(R.string.kSearchingPlayers);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.matchOpponentName.setText(R.string.kNoPlayerFound);
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // parent list layout height
        AbsListView.LayoutParams parentListLayoutParams = (AbsListView.LayoutParams) viewHolder.parentListLayout.getLayoutParams();

        // separator layout height
        LinearLayout.LayoutParams separatorLayoutParams = (LinearLayout.LayoutParams) viewHolder.separatorLayout.getLayoutParams();
        // updateFriends adds a searching cell only as the last item, so in this adapter it gets
        // the big border: 4 dp separator and a 59 dp row.
        if (shouldDisplayBigBorder(item)) {
            separatorLayoutParams.height = (int) (4 * dp);
            parentListLayoutParams.height = (int) (59 * dp);
        } else {
            separatorLayoutParams.height = (int) (0.5 * dp);
            parentListLayoutParams.height = (int) (55 * dp);
        }
        viewHolder.parentListLayout.setLayoutParams(parentListLayoutParams);
        viewHolder.separatorLayout.setLayoutParams(separatorLayoutParams);

        return convertView;
    }

    /**
     * Holds only a share-link view with no per-item data, so the item argument is not read and a
     * reused row is returned as it is.
     */
    private View getUserLinkCellView(HWMNewGameUserLinkAdapterItem item, View convertView) {
        HWMNewGameCustomCellViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameCustomCellViewHolder) {
                    viewHolder = (HWMNewGameCustomCellViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // cell root linear layout
            LinearLayout linearLayout0 = new LinearLayout(context);
            convertView = linearLayout0;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (75 * dp));
            linearLayout0.setLayoutParams(layoutParams);

            // The margin helper is called with width and height plus four margin values.
            linearLayout0.addView(new HWMShareUserLinkView(context), HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8, 4, 8, 4));

            // viewHolder
            viewHolder = new HWMNewGameCustomCellViewHolder();
            viewHolder.parentListLayout = linearLayout0;

            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    /**
     * A 170 dp row with a two-line invite message above a share-link view that fills the rest.
     */
    private View getNoFacebookFriendCellView(HWMNewGameNoFacebookFriendAdapterItem item, View convertView) {
        HWMNewGameCustomCellViewHolder viewHolder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag != null) {
                if (tag instanceof HWMNewGameCustomCellViewHolder) {
                    viewHolder = (HWMNewGameCustomCellViewHolder) tag;
                }
            }
        }

        // if viewHolder or convertView is null, then create a new viewHolder & set the viewHolder as tag on convertView
        if (convertView == null || viewHolder == null) {

            // cell root linear layout
            LinearLayout linearLayout0 = new LinearLayout(context);
            convertView = linearLayout0;
            linearLayout0.setOrientation(LinearLayout.VERTICAL);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (170 * dp));
            linearLayout0.setLayoutParams(layoutParams);

            HWMAutoResizeTextView textView = new HWMAutoResizeTextView(context);
            // The two strings are joined by a newline, matching the two-line limit set next.
            textView.setText(context.getString(R.string.kNoFriendsPlayingLately) + "\n" + context.getString(R.string.kInviteFriendsOneClick));
            textView.setMaxLines(2);
            textView.setMinTextSize(14);
            textView.setTextSize(18f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            textView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoRegular.otf"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout0.addView(textView, HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp), 10, 5, 10, 5));

            // Zero height with weight 1 gives the share-link view all the height the text leaves.
            linearLayout0.addView(new HWMShareUserLinkView(context), HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, 0, 1, 10, 5, 10, 5));

            // viewHolder
            viewHolder = new HWMNewGameCustomCellViewHolder();
            viewHolder.parentListLayout = linearLayout0;

            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    /**
     * Looks the item up by identity, since these item classes do not override equals, with a
     * linear search on each bind. The end-of-list check comes first so items.get is never called
     * past the end. For button, link, header, f1, f2, header, o1: f2 and o1 get big borders, f1
     * does not.
     */
    private boolean shouldDisplayBigBorder(HWMNewGameAdapterItem item) {
        int itemIndex = items.indexOf(item);
        if (itemIndex != -1) {
            // last item or next item is header => big separator for readability
            if (itemIndex == items.size() - 1 || items.get(itemIndex + 1) instanceof HWMNewGameHeaderAdapterItem)
                return true;
        }
        return false;
    }

    // region AdapterItem classes

    public class HWMNewGameAdapterItem {
        /**
         * The private constructor means only code inside this adapter can create items.
         */
        private HWMNewGameAdapterItem() {
        }
    }

    private class HWMNewGameCellAdapterItem extends HWMNewGameAdapterItem {
        /**
         * The callback rows report taps to; it can be null, and every use checks for that.
         */
        protected HWMINewGameAdapter iNewGameAdapter;

        private HWMNewGameCellAdapterItem() {
        }
    }

    private class HWMNewGameHeaderAdapterItem extends HWMNewGameAdapterItem {
        public String title;

        private HWMNewGameHeaderAdapterItem(int titleId) {
            // Resolved and upper-cased once, when updateFriends builds the item.
            title = context.getString(titleId).toUpperCase();

        }
    }

    public class HWMNewGameFriendCellAdapterItem extends HWMNewGameCellAdapterItem {
        public HWMUser user;
        /**
         * Set for latest opponents; with hasFriend false it selects the add-friend button.
         */
        private boolean isLatestOpponent;
        /**
         * True for the friends and latest-opponent sections; false for search results and the
         * lighter overload, which also switches the name to the full name.
         */
        private boolean canChallenge;

        private HWMNewGameFriendCellAdapterItem(HWMUser user, boolean isLatestOpponent, boolean canChallenge, HWMINewGameAdapter iNewGameAdapter) {
            this.user = user;
            this.isLatestOpponent = isLatestOpponent;
            this.canChallenge = canChallenge;
            this.iNewGameAdapter = iNewGameAdapter;
        }
    }

    public class HWMNewGameCustomCellAdapterItem extends HWMNewGameCellAdapterItem {
        /**
         * -1 means no title; the button builder keeps its current label in that case.
         */
        public int title = -1;
        /**
         * -1 means no image, as the random-match item passes.
         */
        private int imageId = -1;
        public int iconId = -1;
        private int imageMargin = 0;

        private int imageColor = R.color.white;
        public int textColor = R.color.white;

        public int backgroundColor = R.color.white;
        public int backgroundReliefColor = R.color.white;

        private HWMNewGameCustomCellAdapterItem() {
        }

        private HWMNewGameCustomCellAdapterItem(int title, int imageId, int imageColor, int imageMargin, HWMINewGameAdapter iNewGameAdapter) {
            this.title = title;
            this.imageId = imageId;
            this.imageColor = imageColor;
            this.imageMargin = imageMargin;
            this.iNewGameAdapter = iNewGameAdapter;
        }
    }

    /**
     * Adds the two background colours to the shared title, image and callback fields.
     */
    public class HWMNewGameButtonCellAdapterItem extends HWMNewGameCustomCellAdapterItem {
        private HWMNewGameButtonCellAdapterItem(int title, int imageId, int imageColor, int imageMargin, int backgroundColor, int backgroundReliefColor, HWMINewGameAdapter iNewGameAdapter) {
            super(title, imageId, imageColor, imageMargin, iNewGameAdapter);
            this.backgroundColor = backgroundColor;
            this.backgroundReliefColor = backgroundReliefColor;
        }
    }

    public class HWMNewGameChallengeFriendCellAdapterItem extends HWMNewGameCustomCellAdapterItem {
        /**
         * The only item type with a public constructor; it fills the parent's fields directly
         * after the parent's no-argument constructor runs.
         */
        public HWMNewGameChallengeFriendCellAdapterItem(int title, int iconId, int textColor, int backgroundColor) {
            this.title = title;
            this.iconId = iconId;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    private class HWMNewGameSearchingCellAdapterItem extends HWMNewGameCellAdapterItem {
        /**
         * True shows the spinner and searching text; false shows the no-player-found text.
         */
        private boolean isSearching = false;

        private HWMNewGameSearchingCellAdapterItem(boolean isSearching) {
            this.isSearching = isSearching;
        }
    }

    private class HWMNewGameUserLinkAdapterItem extends HWMNewGameCellAdapterItem {
        /**
         * Marker type: carries no data and selects the share-link builder.
         */
        private HWMNewGameUserLinkAdapterItem() {
        }
    }

    private class HWMNewGameNoFacebookFriendAdapterItem extends HWMNewGameCellAdapterItem {
        /**
         * Marker type: carries no data and selects the invite builder.
         */
        private HWMNewGameNoFacebookFriendAdapterItem() {
        }
    }

    // endregion

    // region ViewHolder

    static class HWMNewGameHeaderViewHolder {
        TextView headerTitle;
    }

    /**
     * One holder base with every field a row might need; each builder fills only its own. The
     * empty subclasses exist so the tag checks can tell row kinds apart.
     */
    static class HWMNewGameCellViewHolder {
        LinearLayout parentListLayout;

        HWMPlayerImage playerImageView;
        HWMReliefButton reliefButton;
        HWMReliefButton addFriendButton;
        HWMReliefButton challengeFriendButton;
        TextView matchOpponentName;
        TextView alreadyFriendTextView;
        LinearLayout separatorLayout;
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;
    }

    private static class HWMNewGameFriendCellViewHolder extends HWMNewGameCellViewHolder {
    }

    private static class HWMNewGameCustomCellViewHolder extends HWMNewGameCellViewHolder {
    }

    static class HWMNewGameSearchingCellViewHolder extends HWMNewGameCellViewHolder {
        ProgressBar progressBar;
    }

    // endregion

    // region interface

    public interface HWMINewGameAdapter {
        /**
         * Called from the add-friend button with the user the row shows.
         */
        void didTapAddFriend(HWMUser user);

        /**
         * Called on a quick release over the revealed remove panel.
         */
        void didTapRemoveFriend(HWMUser user);

        /**
         * Called from the challenge button, a tap on a friend's swipe row, or a tap on any other
         * friend-cell row.
         */
        void didTapChallengeFriend(HWMUser user);

        /**
         * Called from the random-match row's button.
         */
        void didTapRandomMatchButton();

        void didTapAddFacebookFriends();
    }

    // endregion

    // region swipe friend cell
    private long startEventTime;
    /**
     * Raw x of the finger minus the content's x at DOWN, so rawX minus this value puts the content
     * under the finger; together with startEventTime, the DOWN time in milliseconds, it is shared
     * by every swipe row.
     */
    private float xDelta;
    // endregion
}
