/*
 * Builds the ranking screen as a vertical stack: a title bar, a 50dp two-button toggle with a
 * sliding white underline, and a two-page ViewPager holding a friends ranking list and a general
 * ranking list, each inside a pull-to-refresh layout. The toggle buttons and the pager keep each
 * other in step: a button click selects its page and moves the underline, and a swipe calls the
 * matching button's click. The friends page is filled from the current Parse user's "friends" id
 * array, taking locally cached users first and querying Parse for the rest. The general page shows
 * the top 50 users by ranking points and also records the leader's score in user preferences. Both
 * loaders run again on pull-to-refresh, and every path through them stops the refresh spinner.
 */
package com.torbenor.petitbac.views.home.ranking;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.adapters.HWMRankingAdapter;
import com.torbenor.petitbac.adapters.HWMRankingPagerAdapter;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMRankingManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;
import com.torbenor.petitbac.utility.HWMConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HWMRankingView extends LinearLayout {
	private ViewPager rankingPager;
	private HWMRankingPagerAdapter rankingPagerAdapter;
	private ListView friendsListView;
	private SwipeRefreshLayout friendsSwipeRefreshLayout;
	private HWMRankingAdapter friendsRankingAdapter;
	/**
	 * Friends shown on the friends page; it only grows, since the loaders and addNewFriends append
	 * to it and nothing here clears it, so a refresh adds to the earlier entries instead of
	 * replacing them.
	 */
	private List<HWMUser> friends;
	private ListView generalListView;
	private SwipeRefreshLayout generalSwipeRefreshLayout;
	private HWMRankingAdapter generalRankingAdapter;
	private Button friendsButton;
	private Button generalButton;
	/**
	 * Pager pages in order of insertion by initListView; the position in this list is the page
	 * index the buttons and onPageSelected use (0 friends, 1 general).
	 */
	private List pagerViewsArray;
	private HWMIHome iHome;
	
	/**
	 * Parse column names: objectId is the built-in id column, rankingPoints orders both rankings.
	 */
	private static final String kFIELD_OBJECTID = "objectId";
	private static final String kFIELD_RANKINGPOINTS = "rankingPoints";
	
	/**
	 * The call order matters: initToggleView must create the buttons before initViewPager clicks
	 * one, and initListView must fill pagerViewsArray, friends first, and create the adapters and
	 * refresh layouts before the pager adapter is built and before either loader touches them.
	 */
	public HWMRankingView(Context context, HWMIHome ihome) {
		super(context);
		this.pagerViewsArray = new ArrayList();
		this.friends = new ArrayList<HWMUser>();
		this.iHome = ihome;
		initView();
		initTopBar();
		initToggleView();
		initListView(this.friendsListView,"friends");
		initListView(this.generalListView,"general");
		initViewPager();
		getFacebookFriendsList();
		loadGeneralUsers();
	}
	
	private void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	private void initTopBar() {
		HWMBasicTopBar topBar = new HWMBasicTopBar(getContext(), null, R.string.kRankingTitle, false);
		this.addView(topBar);
	}
	
	private void initToggleView() {
		float density = this.getResources().getDisplayMetrics().density;
        // The toggle is 50dp tall, converted to pixels by screen density; at density 2.0 that is
        // 100 px.
        LinearLayout.LayoutParams relLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50.0F * density));
        LinearLayout toggleLayout = new LinearLayout(this.getContext());
        toggleLayout.setOrientation(LinearLayout.VERTICAL);
        toggleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainColor));
        toggleLayout.setLayoutParams(relLayoutParams);
        this.addView(toggleLayout);
       
        LinearLayout buttonsLayout = new LinearLayout(this.getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setBackgroundColor(Color.TRANSPARENT);
        // Weights 0.9 and 0.1 split the toggle height between the buttons row and the underline
        // strip; at 100 px that gives 90 px and 10 px.
        LinearLayout.LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.9F);
        buttonsLayout.setLayoutParams(lineParams);

        toggleLayout.addView(buttonsLayout);

        // The strip holds two half-width children, the white slider and a transparent spacer;
        // their order decides which half is white, so the underline is moved by reordering them,
        // not by changing their positions.
        final LinearLayout sliderContainerLayout = new LinearLayout(this.getContext());
        sliderContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        sliderContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams containParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1F);
        sliderContainerLayout.setLayoutParams(containParams);
        toggleLayout.addView(sliderContainerLayout);

        final LinearLayout sliderLayout = new LinearLayout(this.getContext());
        sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
        sliderLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams sliderParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5F);
        sliderLayout.setLayoutParams(sliderParams);
        sliderContainerLayout.addView(sliderLayout);

        final LinearLayout emptySliderLayout = new LinearLayout(this.getContext());
        emptySliderLayout.setOrientation(LinearLayout.HORIZONTAL);
        emptySliderLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams emptySliderParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5F);
        emptySliderLayout.setLayoutParams(emptySliderParams);
        sliderContainerLayout.addView(emptySliderLayout);

        
        this.friendsButton = new Button(this.getContext());
        this.friendsButton.setSoundEffectsEnabled(false);
        this.friendsButton.setTransformationMethod(null);
        this.friendsButton.setText(this.getContext().getString(R.string.kFriendsRankingTitle).toUpperCase());
        this.friendsButton.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        this.friendsButton.setTextColor(Color.WHITE);
        this.friendsButton.setTextSize(17.0F);
        this.friendsButton.setBackgroundColor(Color.TRANSPARENT);
        this.friendsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rankingPager.setCurrentItem(0, true);

                // Moves the white slider under the friends button
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        sliderContainerLayout.removeAllViews();
                        sliderContainerLayout.addView(sliderLayout);
                        sliderContainerLayout.addView(emptySliderLayout);
                    }
                };
                animation.setDuration(3000L);
                sliderContainerLayout.startAnimation(animation);
            }
        });

        this.generalButton = new Button(this.getContext());
        this.generalButton.setSoundEffectsEnabled(false);
        this.generalButton.setTransformationMethod(null);
        this.generalButton.setText(this.getContext().getString(R.string.kGeneralRankingTitle).toUpperCase());
        this.generalButton.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        this.generalButton.setTextColor(Color.WHITE);
        this.generalButton.setTextSize(17.0F);
        this.generalButton.setBackgroundColor(Color.TRANSPARENT);
        this.generalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The reverse order, spacer first and then the white slider, puts the underline
                // under the right-hand general button.
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        sliderContainerLayout.removeAllViews();
                        sliderContainerLayout.addView(emptySliderLayout);
                        sliderContainerLayout.addView(sliderLayout);
                    }
                };
                rankingPager.setCurrentItem(1, true);  
                animation.setDuration(3000L);
                sliderContainerLayout.startAnimation(animation);
            }
        });
        LinearLayout.LayoutParams friendsParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5F);
        this.friendsButton.setLayoutParams(friendsParams);
        buttonsLayout.addView(this.friendsButton);

        LinearLayout.LayoutParams generalParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5F);
        this.generalButton.setLayoutParams(generalParams);
        buttonsLayout.addView(this.generalButton);
	}
	
	private void initViewPager() {
        this.rankingPager = new ViewPager(this.getContext());
        // -1 is MATCH_PARENT; height 0 with weight 1 lets the pager take whatever height is left
        // below the top bar and the toggle.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(-1, 0, 1.0F);
        this.rankingPager.setLayoutParams(layoutParams);
        // With a limit of 2 both pages stay attached, so the list not on screen keeps its rows and
        // scroll position.
        this.rankingPager.setOffscreenPageLimit(2);
        this.rankingPager.setClipToPadding(false);
        this.rankingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the toggle in step with swipes; the button handler then asks for the page that
            // is already selected.
            public void onPageSelected(int position) {
                if(position == 0) {
                    friendsButton.callOnClick();
                } else if(position == 1) {
                    generalButton.callOnClick();
                }
            }
        });
        this.rankingPagerAdapter = new HWMRankingPagerAdapter(this.getContext(), this.pagerViewsArray);
        this.rankingPager.setAdapter(this.rankingPagerAdapter);
        this.addView(this.rankingPager);
        // Clicking the general button selects page 1 and places the underline, so the screen opens
        // on the general ranking.
        this.generalButton.callOnClick();
    }
	
	/**
	 * The key alone chooses the adapter and the refresh behaviour; any key other than "friends" or
	 * "general" returns without building a page. The ListView is created here and handed to a
	 * SwipeRefreshLayout, and that layout is what goes into pagerViewsArray.
	 */
	private void initListView(final ListView listView, final String key) {
        HWMRankingAdapter adapter = null;
        if(key.equals("general")) {
            adapter =  new HWMRankingAdapter(this.getContext());
            this.generalRankingAdapter = adapter;
        } else if(key.equals("friends")) {
        	adapter = new HWMRankingAdapter(this.getContext());
            this.friendsRankingAdapter = adapter;
        }

        if(adapter == null) {
            return;
        }
        
        final ListView finalListView = new ListView(this.getContext());
        finalListView.setVerticalScrollBarEnabled(false);
        finalListView.setAdapter(adapter);
        finalListView.setDividerHeight(0);
        finalListView.setDivider(null);
        finalListView.setItemsCanFocus(false);
        finalListView.setOnItemClickListener(
        		new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        				// Only rows of the HWMRankingDefaultCell kind react to a tap: they play
        				// the menu-selection sound and open that user's stats through iHome when
        				// both iHome and the row's user are set.
        				HWMRankingAdapter.HWMRankingAdapterItem item = (HWMRankingAdapter.HWMRankingAdapterItem)finalListView.getItemAtPosition(position);
        				if(item != null && item instanceof HWMRankingAdapter.HWMRankingDefaultCell) {
        					HWMSoundManager.playSound(HWMRankingView.this.getContext(), HWMSoundType.kSoundTypeMenuSelection);
        					HWMRankingAdapter.HWMRankingDefaultCell defaultCell = (HWMRankingAdapter.HWMRankingDefaultCell)item;
        					if(defaultCell == null) {
        						return;
        					}
        					HWMUser selectedUser = defaultCell.user;
        					if(iHome != null && selectedUser != null) {
        						iHome.showOpponentUserStats(selectedUser);
        					}
        				}

        			}
        		}
        );
        if(key.equals("friends")) {
        	SwipeRefreshLayout friendLayout;
            this.friendsSwipeRefreshLayout = friendLayout = new SwipeRefreshLayout(this.getContext());
            LinearLayout.LayoutParams relParams = new LayoutParams(-1, 0, 1.0F);
            friendLayout.setLayoutParams(relParams);
            // Pulling down on the friends page reruns the whole friends load, which appends to the
            // existing list.
            this.friendsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    getFacebookFriendsList();
                }
            });
            this.friendsSwipeRefreshLayout.addView(finalListView);
            this.pagerViewsArray.add(this.friendsSwipeRefreshLayout);
        } else if(key.equals("general")) {
        	SwipeRefreshLayout generalLayout;
            this.generalSwipeRefreshLayout = generalLayout = new SwipeRefreshLayout(this.getContext());
            LinearLayout.LayoutParams relParams = new LayoutParams(-1, 0, 1.0F);
            generalLayout.setLayoutParams(relParams);
            // Pulling down on the general page reruns the top-50 query.
            this.generalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    loadGeneralUsers();
                }
            });
            this.generalSwipeRefreshLayout.addView(finalListView);
            this.pagerViewsArray.add(this.generalSwipeRefreshLayout);
        }

    }
	
	/**
	 * Returns at once if no Parse user is logged in, which leaves the friends spinner as it was.
	 * With no friends array, or an empty one, the adapter gets null and the spinner stops.
	 */
	private void getFacebookFriendsList() {
		final HWMUser currentUser = HWMUser.getParseCurrentUser();
		if(currentUser == null) return;
		
		final List friendList = (List)currentUser.get("friends");
		
        if(friendList != null && friendList.size() != 0) {
        	// The HashSet drops repeated ids, and the user's own id is added so the user ranks
        	// among their friends; ids [a, b, b] for user c become {a, b, c}.
        	Set friendSet = new HashSet(friendList);
        	friendSet.add(currentUser.getObjectId());

            List allFriendsId = new ArrayList();

            HWMUserManager userManager = HWMUserManager.getInstance();
            Iterator iterator = friendSet.iterator();

            // Users already cached locally are used directly, the rest is queried
            while(iterator.hasNext()) {
                String userId = (String)iterator.next();
                if(userManager.containsUserId(userId)) {
                    allFriendsId.add(userId);
                    HWMUser user = userManager.getUser(userId);
                    if(!this.friends.contains(user)) {
                        this.friends.add(user);
                    }
                }
            }

            // Only ids missing from the cache stay in the set; continuing the example with a
            // cached, the query asks for {b, c}.
            friendSet.removeAll(allFriendsId);

            if(friendSet.size() > 0) {
            	ParseQuery parseQuery = ParseQuery.getQuery(HWMUser.class);
                parseQuery.whereContainedIn(kFIELD_OBJECTID, friendSet);
                parseQuery.orderByDescending(kFIELD_RANKINGPOINTS);
                // The query returns at most 50 users, highest ranking points first, and only for
                // the ids that were not cached.
                parseQuery.setLimit(50);
                parseQuery.findInBackground(new FindCallback<HWMUser>() {
					public void done(List<HWMUser> users, ParseException parseException) {  
						// On an error or an empty result the list stays as it is.
						if(parseException == null && users != null && users.size() > 0) {
							 Iterator iterator = users.iterator();
			                 while(iterator.hasNext()) {
			                	 HWMUser friendUser = (HWMUser)iterator.next();
			                	 if(!HWMRankingView.this.friends.contains(friendUser)) {
			                		 HWMRankingView.this.friends.add(friendUser);
			                	 }
			                 }

			                 // Fetched users go into the shared user cache, so the next refresh
			                 // finds them there and skips the query for them.
			                 HWMUserManager.getInstance().addUsers(users);

			                 // The current user is added last if neither the cache nor the query
			                 // supplied them, and userLinearLawRanking gets their index in the
			                 // accumulated list; if the user was already in the list, the stored
			                 // value is left untouched.
			                 if(!HWMRankingView.this.friends.contains(currentUser)) {
			                	 HWMRankingView.this.friends.add(currentUser); 
			                	 // The index is taken in the accumulated friends list.
			                	 HWMRankingView.this.friendsRankingAdapter.userLinearLawRanking = HWMRankingView.this.friends.indexOf(currentUser);
			                 }

			                 HWMRankingView.this.refreshFriendsList();
			            }
						// This runs after both success and failure, so the spinner stops even when
						// the list is left unchanged.
						HWMRankingView.this.friendsSwipeRefreshLayout.setRefreshing(false);
					}
				});
            } else {
            	// Every id was cached, so no query runs, and the list is rebuilt on the spot with
            	// the same current-user handling as the query callback.
            	if(!this.friends.contains(currentUser)) {
                    this.friends.add(currentUser);
                    this.friendsRankingAdapter.userLinearLawRanking = this.friends.indexOf(currentUser);
                }

                this.refreshFriendsList();
                this.friendsSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            this.friendsRankingAdapter.populateList(null, true);
            this.friendsRankingAdapter.notifyDataSetChanged();
            this.friendsSwipeRefreshLayout.setRefreshing(false);
        }
    }
    
	
	/**
	 * Appends the given users as they are, without the contains check the loaders use, then
	 * rebuilds the rows.
	 */
	public void addNewFriends(List<HWMUser> newFriends) {
        this.friends.addAll(newFriends);
        this.refreshFriendsList();
    }

    /**
     * Hands the whole accumulated list to the adapter each time, so the rows are rebuilt from it
     * rather than updated one by one.
     */
    public void refreshFriendsList() {
        this.friendsRankingAdapter.populateList(this.friends, true);
        this.friendsRankingAdapter.notifyDataSetChanged();
    }

    private void loadGeneralUsers() {
    	HWMRankingManager rankingManager = HWMRankingManager.getInstance();
    	// The ranking range is refreshed before the query, because getUserRanking in the callback
    	// reads it to place a user who is outside the top 50.
    	rankingManager.refreshRankingRangeIfNeeded();
    	ParseQuery parseQuery = ParseQuery.getQuery(HWMUser.class);
        parseQuery.setLimit(50);
        parseQuery.orderByDescending(kFIELD_RANKINGPOINTS);
        parseQuery.findInBackground(new FindCallback<HWMUser>() {
			public void done(List<HWMUser> parseUsers, ParseException parseException) {
				if(parseException == null) {
					// The first user of a points-descending query is the leader; their points are
					// saved only when the result is not empty and the field is set.
					if(parseUsers.size() != 0 && parseUsers.get(0).get(kFIELD_RANKINGPOINTS) != null) {
						int points = ((Number)parseUsers.get(0).get(kFIELD_RANKINGPOINTS)).intValue();
						System.out.println("Did save ranking point first player : "+points);
						HWMUserPreferences.getInstance().saveInt("rankingPointsFirstPlayer", points);	
					}

					HWMUser currentUser = HWMUser.getParseCurrentUser();
                    // A current user missing from the top 50 gets a rank from their own points; a
                    // user without a rankingPoints value is ranked as if they had
                    // HWMConstants.RANKING_START_POINTS.
                    if(currentUser != null && !parseUsers.contains(currentUser)) {
                    	int rankingPoints = HWMConstants.RANKING_START_POINTS;
                        if(currentUser.has(kFIELD_RANKINGPOINTS)) {
                            rankingPoints = ((Number)currentUser.getNumber(kFIELD_RANKINGPOINTS)).intValue();
                        }
                        generalRankingAdapter.userLinearLawRanking = rankingManager.getUserRanking(rankingPoints);
                    }
					
                    // On a query error the adapter keeps its earlier rows, but the spinner below
                    // is stopped in both cases.
                    generalRankingAdapter.populateList(parseUsers, false);
                    generalRankingAdapter.notifyDataSetChanged();
				}
				generalSwipeRefreshLayout.setRefreshing(false);
			}
		});
        
    }
}
