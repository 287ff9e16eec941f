/*
 * Builds a full-screen overlay panel that shows, for the set's chosen letter, sample answers drawn
 * from up to five data categories of an HWMSet. The constructor creates the view tree in a fixed
 * order: background, title row with a close button, then a relief panel holding a scrolling list.
 * For each category it parses the JSON answers, keeps those starting with the letter, and buckets
 * them by point value (1, 2 or 3). It then picks at most one random answer per display slot. The
 * overlay starts invisible and collapsed; show() fades and scales it in, and hide() scales it out
 * before calling the completion callback.
 */
package com.torbenor.petitbac.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAnimationCompletion;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.models.HWMAnswer;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMReliefAnswersView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWMGameOverviewWandsView extends LinearLayout
{
    /**
     * Pixels-per-dp factor from HWMConstants.getDp, multiplied into every size and margin below;
     * with a factor of 2, the 150 dp title row becomes 300 px.
     */
    private float dp;

    /**
     * Receiver of the close request; it may be null, so the close click checks it first.
     */
    private HWMIGameOverview iGameOverview;

    /**
     * Outer container that holds the background image and the content stack; all scale animations
     * in show, hide and hideElements run on it, not on this view.
     */
    private RelativeLayout relativeContainerLayout;
    /**
     * Vertical stack of the 150 dp title row followed by the relief answers panel, which takes the
     * remaining height.
     */
    private LinearLayout linearContainerLayout;

    /**
     * Source of the chosen letter and of the per-category data read in initWandsView.
     */
    private HWMSet set;

    private TextView titleBorderTextView;
    private TextView titleTextView;

    public HWMGameOverviewWandsView(Context context, HWMSet set, HWMIGameOverview iGameOverview)
    {
        super(context);

        // Starts fully transparent; show() fades alpha to 1 before the content scales in.
        this.setAlpha(0.0f);

        this.set = set;
        this.iGameOverview = iGameOverview;

        dp = HWMConstants.getDp(context);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These params are used for this view and again for the outer container; centering only
        // takes effect when the parent is a RelativeLayout.
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Makes the overlay fill its parent.
        this.setLayoutParams(relativeParams);

        // Intercept Touch
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so views underneath never
                // receive it while the panel is shown.
                return true;
            }
        });

        relativeContainerLayout = new RelativeLayout(context);
        // The outer container must exist before initBackground, which inserts into it.
        this.addView(relativeContainerLayout, relativeParams);

        // Background
        initBackground();

        linearContainerLayout = new LinearLayout(context);
        linearContainerLayout.setOrientation(VERTICAL);
        // Must be added before initTitle and initWandsView, which both append to this stack.
        relativeContainerLayout.addView(linearContainerLayout, relativeParams);

        // Title
        initTitle();

        // Wands
        initWandsView();

        // Collapses the container to scale 0 right away, so the content only appears through
        // showElements.
        hideElements();
    }

    private void initBackground()
    {
        // Solid color behind the image, which only covers the top part of the screen when it is
        // shorter than the view.
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMGameOveviewResultGameBackgroundColor));

        ImageView background = new ImageView(getContext());
        background.setAdjustViewBounds(true);
        background.setScaleType(ImageView.ScaleType.FIT_START);
        // FIT_START with adjusted bounds pins the image to the top at full width and keeps its
        // aspect ratio.
        background.setImageResource(R.drawable.bgrevelation);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        background.setLayoutParams(params);
        // Index 0 puts the image at the bottom of the drawing order, beneath the content stack
        // added later.
        relativeContainerLayout.addView(background, 0);
    }

    private void initTitle()
    {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // Fixed 150 dp row that holds the two overlaid title labels and the close button.
        linearContainerLayout.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(150.0f * dp)));

        // Drawn first, so it sits behind the white label with the same text; its top padding is 10
        // dp instead of 5, which shifts it 5 dp lower and leaves a colored relief edge under the
        // white text.
        titleBorderTextView = new TextView(getContext());
        titleBorderTextView.setText(getContext().getString(R.string.kWandsViewTitle).toUpperCase());
        titleBorderTextView.setTextSize(35.0f);
        titleBorderTextView.setGravity(Gravity.CENTER);
        titleBorderTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.HWMGameOveviewResultGameTitleReliefColor));
        titleBorderTextView.setPadding((int)(8.0f * dp), (int)(10.0f * dp), (int)(8.0f * dp), (int)(5.0f * dp));
        titleBorderTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoUltra.otf"));

        relativeLayout.addView(titleBorderTextView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Front label; apart from color and top padding, its settings must match the border label
        // or the relief offset will not line up.
        titleTextView = new TextView(getContext());
        titleTextView.setText(getContext().getString(R.string.kWandsViewTitle).toUpperCase());
        titleTextView.setTextSize(35.0f);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleTextView.setPadding((int)(8.0f * dp), (int)(5.0f * dp), (int)(8.0f * dp), (int)(5.0f * dp));
        titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoUltra.otf"));

        relativeLayout.addView(titleTextView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Close button drawn as an icon glyph from the Font Awesome typeface. The default click
        // sound is turned off for it.
        TextView closeTextView = new TextView(getContext());
        closeTextView.setSoundEffectsEnabled(false);
        closeTextView.setText(R.string.fa_times);
        closeTextView.setTextSize(30.0f);
        closeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        closeTextView.setTypeface(HWMFontManager.getTypeface(getContext(),"fonts/fontawesome-webfont.ttf"));
        closeTextView.setGravity(Gravity.CENTER);

        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (iGameOverview != null)
                {
                    iGameOverview.closeWandView();
                }
            }
        });

        // 40 dp square anchored to the top right corner with 10 dp margins, above the title labels
        // because it is added last.
        RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams((int)(40.0f * dp), (int)(40.0f * dp));
        paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsClose.topMargin = (int)(10.0f * dp);
        paramsClose.rightMargin = (int)(10.0f * dp);

        relativeLayout.addView(closeTextView, paramsClose);
    }

    /**
     * Fills the relief panel with the answer list for the set's chosen letter. When the letter is
     * null, the panel shows only the title "Letter -" with no list. Otherwise each of the five
     * categories with data gets a name label, followed by up to three answer rows picked from its
     * JSON answers.
     */
    private void initWandsView()
    {
        String chosenLetter = this.set.getChosenLetter();

        HWMReliefAnswersView reliefResultView = new HWMReliefAnswersView(getContext());
        // Panel title is the localized word plus the uppercased letter, or a dash when no letter
        // is chosen.
        reliefResultView.setTitle(getContext().getString(R.string.kLetter) + " " + (chosenLetter != null ? chosenLetter.toUpperCase() : "-"), null);
        reliefResultView.hideTotalBar();

        // Zero height with weight 1 makes the panel take all height left under the title row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        params.setMargins((int)(20.0f * dp), 0, (int)(20.0f * dp), (int)(20.0f * dp));
        linearContainerLayout.addView(reliefResultView, params);

        // The header is built before this check, so a set with no letter still shows an empty
        // titled panel.
        if (chosenLetter == null)
        {
            return;
        }

        // Scroll container for the category list, placed inside the relief panel's custom content
        // area.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reliefResultView.addCustomView(scrollView);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(VERTICAL);
        scrollView.addView(linearLayout);

        // Categories are read at indices 0 to 4; a null entry is skipped without leaving a gap.
        for (int i = 0 ; i < 5 ; i++)
        {
            HWMDatas datas = this.set.getDatas(i);

            if (datas != null)
            {
                HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(getContext());
                titleTextView.setText(datas.getName());
                titleTextView.setTextSize(19.0f);
                titleTextView.setMaxLines(1);
                titleTextView.setMinTextSize(15.0f);
                titleTextView.setSingleLine();
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMWandsViewDatasTitleColor));
                titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

                if (i > 0)
                {
                    // Later category titles get 10 dp of top spacing; the row height rises from 40
                    // to 50 dp below so the text area stays at 40 dp.
                    titleTextView.setPadding(0, (int)(10.0f * dp), 0, 0);
                }

                linearLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((i > 0 ? 50 : 40) * dp)));

                JSONArray jsonAnswers = datas.getAnswers();

                if (jsonAnswers != null)
                {
                    // Réponses possibilité.

                    List<HWMAnswer> arrayFiftyPoint = new ArrayList<>();
                    // Buckets keyed by point value: the fifty list holds 3-point answers, the
                    // twenty-five list 2-point answers and the ten list 1-point answers.
                    List<HWMAnswer> arrayTwentyFivePoint = new ArrayList<>();
                    List<HWMAnswer> arrayTenPoint = new ArrayList<>();

                    for (int j = 0 ; j < jsonAnswers.length(); j++)
                    {
                        try {
                            // optJSONObject gives null for entries that are not objects, and those
                            // entries are skipped.
                            JSONObject object = jsonAnswers.optJSONObject(j);

                            if (object != null)
                            {
                                HWMAnswer singleAnswer = new HWMAnswer(object);

                                // A 0-point answer is counted as a 1-point answer. Values other
                                // than 1, 2 or 3 fall into no bucket and are dropped.
                                if (singleAnswer.point == 0)
                                {
                                    singleAnswer.point = 1;
                                }

                                singleAnswer.displayedAnswer = HWMUtility.capitalize(singleAnswer.answer, false);
                                // The answer text is replaced by its capitalized display form. The
                                // letter test below lowercases it again, so capitalizing does not
                                // change the match.
                                singleAnswer.answer = singleAnswer.displayedAnswer;

                                if (singleAnswer.otherAnswers != null)
                                {
                                    // Deal with otherAnswers

                                    // Indexes in descending order so that removals don't shift the remaining ones
                                    Set<Integer> setIndexRemove = new TreeSet<>(Collections.reverseOrder());

                                    for (int k = 0 ; k < singleAnswer.otherAnswers.size(); k++)
                                    {
                                        // Each alternate spelling is cleaned, lowercased and
                                        // written back in place. Entries that do not start with
                                        // the chosen letter are marked by index for removal.
                                        String cleanedString = HWMUtility.cleanString(singleAnswer.otherAnswers.get(k)).toLowerCase();

                                        if (! cleanedString.startsWith(chosenLetter))
                                        {
                                            setIndexRemove.add(k);
                                        }

                                        singleAnswer.otherAnswers.set(k, cleanedString);
                                    }

                                    for (Integer integerIndex : setIndexRemove)
                                    {
                                        // intValue() forces List.remove(int) rather than
                                        // remove(Object). Going in descending order matters: with
                                        // three entries where indices 0 and 2 fail, removing 2
                                        // then 0 works, while removing 0 first would leave index 2
                                        // out of range.
                                        singleAnswer.otherAnswers.remove(integerIndex.intValue());
                                    }
                                }

                                String tempAnswer = singleAnswer.answer.toLowerCase();

                                // The chosen letter is compared as given against the lowercased
                                // answer.
                                if (tempAnswer.startsWith(chosenLetter))
                                {
                                    if (singleAnswer.point == 1)
                                    {
                                        arrayTenPoint.add(singleAnswer);
                                    }
                                    else if (singleAnswer.point == 2)
                                    {
                                        arrayTwentyFivePoint.add(singleAnswer);
                                    }
                                    else if (singleAnswer.point == 3)
                                    {
                                        arrayFiftyPoint.add(singleAnswer);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure on one entry is logged and skips only that entry; the loop
                            // continues with the next one.
                            Log.d("FightList", e.toString());
                        }
                    }

                    // Display slots: 0 holds a 1-point answer, 1 a 2-point answer or a second
                    // 1-point answer, and 2 a 3-point answer or a third 1-point answer.
                    HWMAnswer arrayResultAnswers[] = {null, null, null};

                    // Tri des réponses afin d'afficher une réponse de chaque valeur de points.
                    if (arrayTenPoint.size() > 0)
                    {
                        // Random index from 0 to size minus 1. The chosen answer is removed so
                        // that later fallbacks cannot pick it again.
                        int randomIndex = HWMUtility.randomIntBetween(0, arrayTenPoint.size() - 1);
                        HWMAnswer answer = arrayTenPoint.get(randomIndex);

                        // Position 0 : 1 point.
                        arrayResultAnswers[0] = answer;
                        arrayTenPoint.remove(answer);
                    }

                    if (arrayTwentyFivePoint.size() > 0)
                    {
                        // Not removed, since no later slot draws from the twenty-five list.
                        int randomIndex = HWMUtility.randomIntBetween(0, arrayTwentyFivePoint.size() - 1);
                        HWMAnswer answer = arrayTwentyFivePoint.get(randomIndex);

                        // Position 1 : 2 points.
                        arrayResultAnswers[1] = answer;
                    }
                    else if (arrayTenPoint.size() > 0)
                    {
                        // Fallback when no 2-point answer exists. It is removed from the one-point
                        // list so slot 2's fallback cannot repeat it.
                        int randomIndex = HWMUtility.randomIntBetween(0, arrayTenPoint.size() - 1);
                        HWMAnswer answer = arrayTenPoint.get(randomIndex);

                        // Position 1 : 1 point.
                        arrayResultAnswers[1] = answer;
                        arrayTenPoint.remove(answer);
                    }

                    if (arrayFiftyPoint.size() > 0)
                    {
                        int randomIndex = HWMUtility.randomIntBetween(0, arrayFiftyPoint.size() - 1);
                        HWMAnswer answer = arrayFiftyPoint.get(randomIndex);

                        // Position 2 : 3 points.
                        arrayResultAnswers[2] = answer;
                    }
                    else if (arrayTenPoint.size() > 0)
                    {
                        // Last fallback; nothing draws afterwards, so it is not removed. Example:
                        // with one-point answers a, b, c and no others, slot 0 might take b, slot
                        // 1 c, and slot 2 a, giving three distinct answers.
                        int randomIndex = HWMUtility.randomIntBetween(0, arrayTenPoint.size() - 1);
                        HWMAnswer answer = arrayTenPoint.get(randomIndex);

                        // Position 2 : 1 point.
                        arrayResultAnswers[2] = answer;
                    }

                    // Render order: slot 0, then a one-point slot 2, then slot 1, then a
                    // three-point slot 2. In the all-one-point example, rows show b, a, c.
                    for (int j = 0 ; j < 3 ; j++)
                    {
                        if (arrayResultAnswers[j] != null)
                        {
                            // A one-point answer at position 2 is shown right after position 0 instead
                            if (j == 2 && arrayResultAnswers[j].point != 3)
                            {
                                continue;
                            }

                            // Build Layout
                            addAnswerLayout(linearLayout, arrayResultAnswers[j]);

                            // Check position
                            if (j == 0 && arrayResultAnswers[j].point == 1)
                            {
                                // A one-point slot 2 can only exist when the one-point list was
                                // non-empty, which also filled slot 0. So it is always shown here,
                                // right after slot 0.
                                if (arrayResultAnswers[2] != null && arrayResultAnswers[2].point == 1)
                                {
                                    addAnswerLayout(linearLayout, arrayResultAnswers[2]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one 30 dp row with the answer centered. Weights 30, 40 and 30 give empty spacers on
     * both sides and leave the middle 40% of the width to the layout built by
     * HWMReliefAnswersView.getAnswerLayout.
     */
    private void addAnswerLayout(LinearLayout parentLayout, HWMAnswer singleAnswer)
    {
        LinearLayout testLinearLayout = new LinearLayout(getContext());
        testLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.addView(testLinearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30.0f * dp)));

        LinearLayout linearLayout = new LinearLayout(getContext());
        testLinearLayout.addView(linearLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 30.0f));

        LinearLayout answerLayout = HWMReliefAnswersView.getAnswerLayout(getContext(), true, singleAnswer, dp, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 40.0f), Gravity.START);
        testLinearLayout.addView(answerLayout);

        linearLayout = new LinearLayout(getContext());
        testLinearLayout.addView(linearLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 30.0f));
    }

    /**
     * Plays the reveal sound, fades this view in over 300 ms, then starts the content's scale-in
     * once the fade ends.
     */
    public void show()
    {
        // - SOUND -
        HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeJokerRevelation);

        this.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The scale-in is chained to the fade's end so the content does not grow while the
                // backdrop is still transparent.
                showElements();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void showElements()
    {
        // Grows the content container from 0 to full size over 200 ms around its center.
        // Fill-after keeps the final scale once the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        relativeContainerLayout.startAnimation(scaleAnimation);
    }

    private void hideElements()
    {
        // Zero-duration scale to 0 with fill-after; it holds the container collapsed until
        // showElements replaces the animation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(0);
        scaleAnimation.setFillAfter(true);
        relativeContainerLayout.startAnimation(scaleAnimation);
    }

    /**
     * Two-stage exit: the content swells to 1.2 over 150 ms, then shrinks from 1.2 to 0 over 250
     * ms, and only then calls the completion callback if one was given. This view's alpha and
     * touch blocking are left unchanged, so the caller is responsible for removing the view in the
     * callback.
     */
    public void hide(final HWMIAnimationCompletion iAnimationCompletion)
    {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setFillAfter(true);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts at 1.2 to continue from the first stage's filled end state without a
                // jump.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 0.0f, 1.2f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(250);
                scaleAnimation.setFillAfter(true);

                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (iAnimationCompletion != null)
                        {
                            iAnimationCompletion.onAnimationComplete();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                relativeContainerLayout.startAnimation(scaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        relativeContainerLayout.startAnimation(scaleAnimation);

    }

}
