/*
 * Builds a vertical header view that uses AbsListView layout params, as a list child. It holds a
 * row with a rewarded-video button and an assiduity bonus button, and below it a row with the new
 * game button. The design flag is read once from HWMUserManager in the constructor. It fixes the
 * header height and the new game button's height, relief, text and icon sizes, and in the new
 * design it drops the bonus row entirely. Taps are forwarded to the HWMIHome passed in, which may
 * be null, in which case they reach nothing beyond local bookkeeping. addBonusButtons can be
 * called again later to rebuild the bonus row.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMAssiduityManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMHomeHeaderView extends LinearLayout {
        private HWMIHome iHome;
        private float dp;
        /**
         * Read once in the constructor; every size and whether the bonus row exists depend on it,
         * so a design change needs a new view.
         */
        private final boolean useNewHomeDesign;
        private LinearLayout bonusButtonLayout;
        private HWMRewardVideoButton rewardVideoButton;
        private HWMAssiduityBonusButton assiduityButton;
        /**
         * Height in dp of the new game button: 67 in the new design, 56 otherwise; in the new
         * design it also sets the header height.
         */
        private final int NEW_GAME_BUTTON_HEIGHT;

        public HWMHomeHeaderView(Context context, HWMIHome i) {
                super(context);

                useNewHomeDesign = HWMUserManager.getInstance().useNewHomeDesign();
                NEW_GAME_BUTTON_HEIGHT = useNewHomeDesign ? 67 : 56;

                iHome = i;
                initView();
        }

        //================================================================================
        // INIT VIEW
        //================================================================================

        private void initView() {
                // Must be set before any init method runs, since they all multiply their dp
                // numbers by it.
                dp = getResources().getDisplayMetrics().density;

                setOrientation(VERTICAL);

                // Header height in dp. In the old design it is 140, which the two weight-1 rows
                // below split into 70 each. In the new design it is 67 + 20 = 87, which exactly
                // fits the single row: a 67 button plus 10 top and 10 bottom margin.
                int height = 140;
                if(useNewHomeDesign) {
                        height = NEW_GAME_BUTTON_HEIGHT + 20;
                }

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) (height * dp));
                setLayoutParams(params);

                // Rows stack in the order they are added, so the bonus row must come before the
                // new game row.
                if(!useNewHomeDesign) {
                        initBonusButtons();
                }
                initNewGameButton();
        }

        //================================================================================
        // BONUS BUTTONS
        //================================================================================

        private void initBonusButtons() {
                bonusButtonLayout = new LinearLayout(getContext());
                bonusButtonLayout.setOrientation(HORIZONTAL);
                // Zero height with weight 1 makes this row share the header height equally with
                // the new game row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
                bonusButtonLayout.setLayoutParams(params);
                addView(bonusButtonLayout);
                addBonusButtons();
        }

        /**
         * Only acts once initBonusButtons has created the row, so in the new design it does
         * nothing. Clearing the row first makes repeated calls replace both buttons with fresh
         * instances instead of adding more.
         */
        public void addBonusButtons() {
                System.out.println("=============== Did add bonus button");
                if(bonusButtonLayout != null) {
                        bonusButtonLayout.removeAllViews();

                        rewardVideoButton = new HWMRewardVideoButton(getContext(), iHome);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                        // Outer edges get 10dp and the inner edge 5dp, so together with the other
                        // button's 5dp the gap between them is also 10dp.
                        params.setMargins((int) (10 * dp), (int) (10 * dp), (int) (5 * dp), (int) (5 * dp));
                        bonusButtonLayout.addView(rewardVideoButton, params);
                        rewardVideoButton.setAction(new HWMIAction() {
                                @Override
                                public void onClick() {
                                        if(iHome != null) {
                                                iHome.showRewardedVideoAd(false);
                                        }
                                }
                        });

                        assiduityButton = new HWMAssiduityBonusButton(getContext(), iHome);
                        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                        params.setMargins((int) (5 * dp), (int) (10 * dp), (int) (10 * dp), (int) (5 * dp));
                        bonusButtonLayout.addView(assiduityButton, params);
                        assiduityButton.setAction(new HWMIAction() {
                                @Override
                                public void onClick() {
                                        // The collection is recorded with HWMAssiduityManager
                                        // before the gift view is shown, and it is recorded even
                                        // when iHome is null.
                                        didClickAssiduityBonusButton();
                                        if(iHome != null) {
                                                iHome.showRewardViewGift();
                                        }
                                }
                        });
                }
        }

        private void didClickAssiduityBonusButton() {
                HWMAssiduityManager.getInstance().didCollectAssiduityBonus();
        }

        //================================================================================
        // NEW GAME BUTTON
        //================================================================================

        private void initNewGameButton() {
                LinearLayout localLayout = new LinearLayout(getContext());
                localLayout.setOrientation(HORIZONTAL);
                // -1 is MATCH_PARENT; zero height with weight 1 takes the header height left by
                // the other row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
                localLayout.setLayoutParams(params);
                addView(localLayout);

                float relief = 5;
                if(useNewHomeDesign) {
                        relief = 7;
                }
                HWMReliefButton newGameButton = new HWMReliefButton(getContext(), relief);
                float textSize = 18;
                if(useNewHomeDesign) {
                        textSize = 23;
                }
                newGameButton.setTitle(R.string.kNewGameTitle, R.color.white, textSize);
                newGameButton.setMainColor(R.color.HWMGamePlayButtonBackgroundColor);
                newGameButton.setReliefColor(R.color.HWMGamePlayButtonReliefBackgroundColor);

                int imageResource = R.drawable.icbtnstartnewmatch;
                if(!useNewHomeDesign) {
                        imageResource = R.drawable.icbtnstartnewmatchold;
                }
                // The icon is 25x25dp in the new design and 20x20dp in the old one.
                newGameButton.setImageAndTitleCentered(imageResource, (int) ((useNewHomeDesign ? 25 : 20) * dp),
                        (int) ((useNewHomeDesign ? 25 : 20) * dp));

                newGameButton.setAction(new HWMIAction() {
                        @Override
                        public void onClick() {
                                HWMHomeHeaderView.this.didTapNewGameButton();
                        }
                });

                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (NEW_GAME_BUTTON_HEIGHT * dp));
                // The top margin is 10dp in the new design and 5dp in the old one, where the bonus
                // row above already leaves a 5dp bottom margin.
                params.setMargins((int) (10 * dp), (int) ((useNewHomeDesign ? 10 : 5) * dp), (int) (10 * dp), (int) (10 * dp));
                localLayout.addView(newGameButton, params);
        }

        private void didTapNewGameButton() {
                if(iHome != null) {
                        iHome.startNewGameActivity();
                }
        }
}
