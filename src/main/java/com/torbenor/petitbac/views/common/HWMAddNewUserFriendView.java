/*
 * Builds a full-screen dimmed overlay that shows one player's card, with a close glyph and one
 * action button. The button first adds that player as a friend, and once they are a friend it
 * starts a match against them. The constructor creates only the touch-blocking backdrop. setUserId
 * resolves the user from the user manager's cache or from a background Parse query, then calls
 * initView, setUser and show in that order, because setUser and the animations use views that
 * initView creates. show fades the overlay in and then slides the card up; hideView slides the
 * card down, fades the overlay out and asks the HWMIHome to remove it.
 */
package com.torbenor.petitbac.views.common;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.List;

public class HWMAddNewUserFriendView extends LinearLayout {

    // Animation duration variables
    private static final int ANIMATION_TRANSLATION_DURATION = 400;
    private static final int ANIMATION_ALPHA_DURATION = 200;

    // Context variables
    private Context context;
    /**
     * May be null; every use is guarded, and when it is null nothing in this class ever removes
     * the overlay.
     */
    private HWMIHome iHome;

    // Interface variables
    private LinearLayout outsideContainerLayout;
    /**
     * The card that slides in and out; it stays null until initView runs, so show can only work
     * after setUserId has built the content.
     */
    private HWMPlayerImage playerImage;
    private HWMReliefButton actionButton;

    // Data variables
    private float dp;
    /**
     * Stays false unless setUser finds the user in the current user's "friends" list; the action
     * button's click sets it to true after adding the friend, so a second click challenges.
     */
    private boolean isAlreadyFriend;
    /**
     * Set by setUser before its early return, so the action button has a user even on the current
     * user's own card.
     */
    private HWMUser friendUser;

    public HWMAddNewUserFriendView(Context pContext, HWMIHome pIHome) {
        super(pContext);

        // Initialize context variables
        context = pContext;
        iHome = pIHome;

        // Initizalize data variables
        dp = getResources().getDisplayMetrics().density;

        // Initialize interface variables
        setOrientation(LinearLayout.VERTICAL);
        // Fills the parent so the translucent backdrop covers everything behind the card.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPadding((int)(0*dp), (int) (0*dp), (int)(0*dp), (int) (0*dp));
        setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
        // Consuming every touch keeps taps from reaching the views under the overlay; only the
        // close glyph and the action button react.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds the card hierarchy inside this overlay; it runs once per successful setUserId call,
     * after the user is known.
     */
    private void initView() {

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes this column take the whole height of the overlay.
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mainLayout.setPadding((int)(10*dp), (int) (0*dp), (int)(10*dp), (int) (0*dp));
        addView(mainLayout);

        // Spacer 1
        LinearLayout spacerLayout1 = new LinearLayout(context);
        // Spacer weights 0.4 and 0.6 split the height left over by the 255 dp card, so the card
        // sits above centre; with 545 dp spare, about 218 dp falls above and 327 dp below.
        spacerLayout1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));
        mainLayout.addView(spacerLayout1);

        // Outside container with shadow
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        outsideContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(255*dp)));
        // The 5 dp bottom padding leaves a strip of the darker rounded background visible under
        // the inner container, as a relief edge.
        outsideContainerLayout.setPadding((int) (0*dp), (int) (0*dp), (int)(0*dp), (int) (5*dp));
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);
        mainLayout.addView(outsideContainerLayout);

        // Spacer 2
        LinearLayout spacerLayout2 = new LinearLayout(context);
        spacerLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
        mainLayout.addView(spacerLayout2);

        // Inside container
        LinearLayout insideContainerLayout = new LinearLayout(context);
        insideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        HWMUtility.setRoundedBackground(context, insideContainerLayout, R.color.HWMMainColor, 10);
        outsideContainerLayout.addView(insideContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Header
        LinearLayout headerLinearLayout = new LinearLayout(context);
        headerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded, in raw pixels rather than dp.
        gd.setCornerRadii(new float[]{10f, 10f,10f, 10f,0f, 0f, 0f, 0f});
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            headerLinearLayout.setBackgroundDrawable(gd);
        } else {
            headerLinearLayout.setBackground(gd);
        }insideContainerLayout.addView(headerLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (dp * 55)));

        TextView leftButton = new TextView(getContext());
        leftButton.setSoundEffectsEnabled(false);
        // The string is drawn as an icon glyph because of the icon-font typeface set below.
        leftButton.setText(R.string.fa_times);
        leftButton.setTextSize(25);
        leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        leftButton.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only runs the hide animation and the home's removal; it leaves the
                // friendship state unchanged.
                hideView();
            }
        });
        headerLinearLayout.addView(leftButton, HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(dp * 50), LayoutParams.MATCH_PARENT, 0, 0, 0, 0));

        HWMAutoResizeTextView centerTextView = new HWMAutoResizeTextView(context);
        centerTextView.setMaxLines(1);
        centerTextView.setMinTextSize(18);
        centerTextView.setSingleLine();
        centerTextView.setTextSize(24);
        centerTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        centerTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        centerTextView.setGravity(Gravity.CENTER);
        centerTextView.setText(R.string.kAddNewFriend);
        centerTextView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LayoutParams.MATCH_PARENT, 1, 0, 0, 40, 0));
        headerLinearLayout.addView(centerTextView);

        // Player image container
        LinearLayout separator1 = new LinearLayout(context);
        separator1.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 gives the player image all the inner height left after the 55 dp header and the
        // bottom button with its margins.
        insideContainerLayout.addView(separator1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Player and avatar layout
        playerImage = new HWMPlayerImage(getContext(), null, (int) (65*dp), R.color.white, R.color.HWMMainColor, true, true);
        separator1.addView(playerImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Bottom buttons
        actionButton = new HWMReliefButton(getContext());
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Already a friend: hand the user to the home to set up a match, then remove the
                // overlay at once, without the hide animation.
                if (isAlreadyFriend) {
                    if (iHome != null) {
                        iHome.prepareNewMatchAgainst(friendUser);
                        iHome.removeAddNewUserFriendView();
                    }
                } else {
                    // Not yet a friend: request the friendship through the user manager, then
                    // restyle the button in place as a challenge button, so the next tap takes the
                    // branch above while the overlay stays open.
                    HWMUserManager.getInstance().addNewFriend(friendUser.getObjectId());
                    isAlreadyFriend = true;
                    actionButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
                    actionButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
                    actionButton.setTitle(R.string.kChallenge, R.color.white);
                }
            }
        });
        insideContainerLayout.addView(actionButton, HWMUtility.getLinearLayoutParamsWithMargins(context, LayoutParams.MATCH_PARENT, (int) (dp * 55), 10, 5, 10, 10));

        // Prehide view
        setAlpha(0);
        // Zero duration moves the card off at once; fillAfter keeps it there until showElements
        // replaces the animation.
        preHideElements(false);
    }

    /**
     * Must be called after construction: nothing but the backdrop exists until this method builds
     * the card for the given id.
     */
    public void setUserId(String pUserId) {

        // A null or empty id returns before anything is built, leaving only the dimmed,
        // touch-blocking backdrop.
        if(pUserId == null || pUserId.length() == 0) {
            return;
        }

        // A cached user is shown at once, with no network round trip.
        HWMUser user = HWMUserManager.getInstance().getUser(pUserId);
        if (user == null) {
            // Init and show loader view
            final HWMLoader loader = new HWMLoader(context);
            loader.show(R.string.kLoading);

            // Look for the user
            ParseQuery<HWMUser> query = ParseQuery.getQuery(HWMUser.class);
            // Fetches by object id in the background; the callback runs later, and the card is
            // built only then.
            query.getInBackground(pUserId, new GetCallback<HWMUser>() {
                public void done(HWMUser rankingUser, ParseException parseException) {
                    // Dismiss loader
                    loader.dismiss();
                    if (parseException == null && rankingUser != null) {
                        // Add the user in manager
                        HWMUserManager.getInstance().addUser(rankingUser);

                        initView();
                        setUser(rankingUser);
                        show();
                    } else if (iHome != null) {
                        iHome.removeAddNewUserFriendView();
                    }
                }
            });
        } else {
            initView();
            setUser(user);
            show();
        }
    }

    /**
     * Fills the card for pUser and styles the action button from the current user's "friends"
     * list; it needs initView to have run, because it uses playerImage and actionButton.
     */
    private void setUser(HWMUser pUser) {

        friendUser = pUser;

        // Display main user infos
        playerImage.setUser(pUser);

        // Init actionButton
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        // With no logged-in user, or with no "friends" list, the button keeps its default look and
        // isAlreadyFriend stays false.
        if (currentUser != null) {
            // On the current user's own card the method returns here, leaving the button unstyled.
            if (currentUser.getObjectId().equals(pUser.getObjectId())) {
                return;
            }

            // "friends" is read as a list of user object ids and checked with contains; e.g. the
            // list ["a","b"] and user "b" give a challenge button.
            List<String> friendsIdList = (List<String>)currentUser.get("friends");
            if (friendsIdList != null) {
                isAlreadyFriend = friendsIdList.contains(pUser.getObjectId());
                if (isAlreadyFriend) {
                    actionButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
                    actionButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);
                    actionButton.setTitle(R.string.kChallenge, R.color.white);
                } else {
                    actionButton.setMainColor(R.color.HWMAddFriendColor);
                    actionButton.setReliefColor(R.color.HWMAddFriendReliefColor);
                    actionButton.setTitle(R.string.kAddFriend, R.color.white);
                }
            }
        }
    }

    /**
     * Fades the overlay to full opacity over 200 ms; only when the fade ends does the listener
     * slide the card up, so the two steps run one after the other.
     */
    public void show() {
        this.animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showElements(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showElements(Boolean pIsAnimated) {
        // False places the card instantly; true animates over 400 ms.
        int duration = pIsAnimated ? ANIMATION_TRANSLATION_DURATION: 0;
        // Y moves from 2.0 times the card's own height below its laid-out position back to 0; e.g.
        // a 510 px card starts 1020 px lower.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        outsideContainerLayout.startAnimation(translateAnimation);
    }

    private void preHideElements(Boolean isAnimated){
        int duration = isAnimated ? ANIMATION_TRANSLATION_DURATION: 0;
        // The reverse of showElements: the card moves from its laid-out position to two of its
        // heights below.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        outsideContainerLayout.startAnimation(translateAnimation);
    }

    /**
     * Slides the card down by the overlay's height over 400 ms, then fades the whole overlay over
     * 200 ms, and only when the fade ends asks the home to remove it.
     */
    private void hideView() {
        outsideContainerLayout.animate().translationY(this.getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HWMAddNewUserFriendView.this.animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (iHome != null) {
                            iHome.removeAddNewUserFriendView();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
