/*
 * Shows a full-size vertical panel whose large centre letter steps through A to Z every 60 ms
 * until the user taps. Then it draws a random letter from the given alphabet, animates it, removes
 * itself and passes that letter to a listener. The cycle starts from the constructor. Two flags
 * are shared by the click listeners and the ticking method. A tap anywhere sets the stop flag,
 * which the next tick reads. The skip label picks a letter at once, skips the animation and sets
 * its own flag, which ends the ticks.
 */
package com.torbenor.petitbac.views.playSet;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;

public class HWMRandomLetterView extends LinearLayout {

    /**
     * Called once the panel has been detached, with the picked letter in upper case; both pick
     * paths set it before removal, so it is never null here.
     */
    public interface HWMIRandomLetterView {
        void randomLetterViewDidDisappearWithLetter(String letter);
    }

    /**
     * alphabet is the pool for the final draw; fullAlphabet only drives the letters shown while
     * cycling, so the letter shown at the tap is not the one returned.
     */
    private String alphabet, fullAlphabet, pickedLetter;
    private float dp;
    private TextView letterTextView;
    private boolean shouldStopTurnLetter, didSkip;
    private HWMIRandomLetterView iRandomLetterView;

    public HWMRandomLetterView(final Context context, String alphabet, HWMIRandomLetterView iRandomLetterView) {
        super(context);

        // The fallback keeps the pool non-empty, since the draw below slices one character from
        // it.
        if(alphabet == null || alphabet.length() == 0) {
            alphabet = "abcdefghijlmno";
        }
        this.dp = HWMConstants.getDp(context);
        this.alphabet = alphabet;
        this.iRandomLetterView = iRandomLetterView;
        fullAlphabet = "abcdefghijklmnopqrstuvwxyz";

        // initView must run before turnLetter, because the first tick reads and writes
        // letterTextView.
        initView();

        turnLetter();
    }

    private void initView() {

        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMRandomLetterViewBackgroundColor));
        // The tap only raises the flag; it does not pick or stop anything itself.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldStopTurnLetter = true;
            }
        });

        //region Title text view
        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(getContext());
        titleTextView.setText(R.string.kTapToPickALetter);
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        titleTextView.setTextSize(20f);
        titleTextView.setMinTextSize(8f);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // The title and skip rows are fixed at 80 dp; the letter row below uses height 0 with
        // weight 1, so it takes the remaining height.
        addView(titleTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(80 * dp)));
        //endregion

        //region Letter text view
        letterTextView = new TextView(getContext());
        letterTextView.setText("A");
        letterTextView.setTextSize(200f);
        letterTextView.setGravity(Gravity.CENTER);
        letterTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        letterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        addView(letterTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        //endregion

        //region Skip text view
        TextView skipTextView = new TextView(getContext());
        skipTextView.setText(R.string.kSkip);
        skipTextView.setTextSize(20f);
        skipTextView.setPadding((int)(0 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        skipTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        skipTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        skipTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once either path has started a pick, further skip taps are ignored, so the
                // listener is called at most once.
                if(shouldStopTurnLetter || didSkip) {
                    return;
                }
                didSkip = true;
                //region Choose a random letter
                int randomLetterIndex = Math.max(0, Math.min(alphabet.length() - 1, HWMUtility.randomIntBetween(0, alphabet.length() - 1)));
                pickedLetter = alphabet.substring(randomLetterIndex, randomLetterIndex + 1).toUpperCase();
                letterTextView.setText(pickedLetter);
                //endregion

                //region Remove random letter view
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                }, 200);
                //endregion
            }
        });
        addView(skipTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(80 * dp)));
        //endregion
    }

    private void turnLetter() {
        // The skip flag ends the chain of posted ticks: this tick returns without posting another.
        if(didSkip) {
            return;
        }
        // The flag is set by a tap anywhere on the view and is read here, so the pick happens
        // on the next tick, at most about 60 ms after the tap.
        if(shouldStopTurnLetter) {
            //region Choose a random letter
            int randomLetterIndex = Math.max(0, Math.min(alphabet.length() - 1, HWMUtility.randomIntBetween(0, alphabet.length() - 1)));
            pickedLetter = alphabet.substring(randomLetterIndex, randomLetterIndex + 1).toUpperCase();
            letterTextView.setText(pickedLetter);
            //endregion

            //region animate view, and remove the view
            animatePickedLetter();
            //endregion

        } else {
            //region Get current letter
            String currentLetter = letterTextView.getText().toString().toLowerCase();
            if(currentLetter.length() == 1) {
                int indexOfCurrentLetter = fullAlphabet.indexOf(currentLetter);
                if (indexOfCurrentLetter >= 0) {
                    int nextLetterIndex = (indexOfCurrentLetter + 1) % fullAlphabet.length();
                    letterTextView.setText(fullAlphabet.substring(nextLetterIndex, nextLetterIndex + 1).toUpperCase());
                } else {
                    letterTextView.setText("A");
                }
            } else {
                letterTextView.setText("A");
            }
            //endregion

            //region call recursively after 60ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnLetter();
                }
            }, 60);
            //endregion
        }
    }

    private void animatePickedLetter() {
        //region add animation to animate the current letter a bit.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The shrink back takes 200 ms. The removal is posted for 400 ms later, so it
                // happens about 600 ms after the pick, with the shrink finished midway through the
                // wait.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200);
                scaleAnimation.setFillAfter(true);
                letterTextView.startAnimation(scaleAnimation);

                //region Remove random letter view
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView();
                    }
                }, 400);
                //endregion
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        letterTextView.startAnimation(scaleAnimation);
        //endregion
    }

    /**
     * Detaches from the parent first, if there is one, and then notifies the listener, so the
     * callback runs once the panel is already out of the hierarchy.
     */
    private void removeView() {
        ViewGroup parent = (ViewGroup)getParent();
        if(parent != null) {
            parent.removeView(HWMRandomLetterView.this);
        }
        if(this.iRandomLetterView != null) {
            this.iRandomLetterView.randomLetterViewDidDisappearWithLetter(this.pickedLetter);
        }
    }
}
