/*
 * Builds a pop-up that fills its parent and offers a rewarded video, with title and description
 * chosen by the pop-up type (bonus answer or extra time). The constructor stores the callbacks and
 * calls initView, which builds the whole view tree and ends with hideView(false), so the overlay
 * starts transparent and the card starts scaled to zero. show() then fades the overlay in and
 * scales the card up. The close glyph calls removeExtraJokerPopUpView on the HWMIPlaySet, as does
 * the end of hideView(true); the watch button calls showRewardedVideo on it, and a null
 * HWMIPlaySet turns these taps into no-ops.
 */
package com.torbenor.petitbac.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMExtraJokerPopUpViewType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIPlaySet;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMExtraTimePopUpView
        extends LinearLayout
{
    private LinearLayout mainContainerLayout;
    private LinearLayout mainContainerReliefLayout;

    private LinearLayout titleLayout;
    private HWMAutoResizeTextView titleTextView;

    private ImageView videoImageView;

    private HWMAutoResizeTextView descriptionTextView;

    private HWMReliefButton watchVideoButton;

    private Context context;
    /**
     * Receives close and video requests; every use checks it for null first.
     */
    private HWMIPlaySet iPlaySet;

    /**
     * Pixels per dp, read once in initView; at a density of 2.0, 30 * dp gives 60 px.
     */
    private float dp;
    private HWMExtraJokerPopUpViewType extraJokerPopUpViewType;


    /**
     * The fields must be set before initView, because the text choices and the listeners built
     * there read them.
     */
    public HWMExtraTimePopUpView(Context _context, HWMIPlaySet _iPlaySet, HWMExtraJokerPopUpViewType _extraJokerPopUpViewType)
    {
        super(_context);

        context = _context;
        iPlaySet = _iPlaySet;

        extraJokerPopUpViewType = _extraJokerPopUpViewType;

        initView();
    }


    private void initView()
    {
        dp = getResources().getDisplayMetrics().density;

        this.setOrientation(LinearLayout.VERTICAL);

        // Fills the parent, with 30dp side and 50dp top padding over a translucent dark
        // background, so the card sits near the top.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setPadding((int) (30 * dp), (int) (50 * dp), (int) (30 * dp), (int) (0 * dp));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));

        // Outer, darker card with a fixed 240dp height. Its 5dp bottom padding leaves a strip of
        // the dark color under the inner card, giving it a raised edge.
        mainContainerReliefLayout = new LinearLayout(this.getContext());
        mainContainerReliefLayout.setOrientation(LinearLayout.VERTICAL);
        mainContainerReliefLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (240 * dp)));
        mainContainerReliefLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        HWMUtility.setRoundedBackground(context, mainContainerReliefLayout, R.color.HWMMainDarkColor, 10.0f);
        this.addView(mainContainerReliefLayout);


        mainContainerLayout = new LinearLayout(this.getContext());
        mainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        HWMUtility.setRoundedBackground(context, mainContainerLayout, R.color.HWMMainColor, 10.0f);
        mainContainerReliefLayout.addView(mainContainerLayout);


        // The four rows use zero height with weights 0.20, 0.20, 0.40 and 0.20. With 235dp inside
        // the padding, less the 20dp of bottom margins, that is about 43, 43, 86 and 43dp.
        titleLayout = new LinearLayout(this.getContext());
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.20f));
        mainContainerLayout.addView(titleLayout);

        // Both branches build the same shape; only the setter differs, because setBackground
        // exists from API 16. The radii are in pixels, and the first four values set only the two
        // top corners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));
            shape.setCornerRadii(new float[]{5, 5, 5, 5, 0, 0, 0, 0});

            titleLayout.setBackgroundDrawable(shape);
        }
        else
        {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));
            shape.setCornerRadii(new float[]{5, 5, 5, 5, 0, 0, 0, 0});

            titleLayout.setBackground(shape);

        }

        // Empty spacer weighted like the close button, so the 0.80 title sits centred: 0.20, 0.80
        // and 0.20 of 1.2 give 1/6, 2/3 and 1/6 of the width.
        LinearLayout tmpLinearLayout = new LinearLayout(this.getContext());
        tmpLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.20f));
        titleLayout.addView(tmpLinearLayout);

        titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setTextSize(22);
        titleTextView.setMaxLines(1);
        titleTextView.setSingleLine();
        titleTextView.setMinTextSize(10);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        titleTextView.setGravity(Gravity.CENTER);

        // Only the bonus-answer type gets the bonus texts; any other value, including null, gets
        // the extra-time texts.
        if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer)
        {
            titleTextView.setText(context.getString(R.string.kNeedBonusAnswer));
        }
        else
        {
            titleTextView.setText(context.getString(R.string.kNeedExtraTime));
        }

        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.80f));
        titleLayout.addView(titleTextView);

        // A TextView showing a glyph from the icon font acts as the close button, with its click
        // sound disabled.
        TextView button = new TextView(this.getContext());
        button.setSoundEffectsEnabled(false);
        button.setText(R.string.fa_times);
        button.setTextSize(20);
        button.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        button.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/fontawesome-webfont.ttf"));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removes the pop-up at once, without the hide animation.
                if (iPlaySet != null)
                {
                    iPlaySet.removeExtraJokerPopUpView();
                }
            }
        });

        button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.20f));
        titleLayout.addView(button);

        // Same auto-resizing style as the title, but allowed two lines.
        descriptionTextView = new HWMAutoResizeTextView(context);
        descriptionTextView.setTextSize(22);
        descriptionTextView.setMaxLines(2);
        descriptionTextView.setMinTextSize(10);
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoRegular.otf"));
        descriptionTextView.setGravity(Gravity.CENTER);

        if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer)
        {
            descriptionTextView.setText(context.getString(R.string.kNeedBonusAnswerDescription));
        }
        else
        {
            descriptionTextView.setText(context.getString(R.string.kNeedExtraTimeDescription));
        }

        LinearLayout.LayoutParams descriptionTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.20f);
        descriptionTextViewLayoutParams.setMargins((int) (10 * dp), 0, (int) (10 * dp), 0);
        descriptionTextView.setLayoutParams(descriptionTextViewLayoutParams);
        mainContainerLayout.addView(descriptionTextView);

        videoImageView = new ImageView(context);
        videoImageView.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (-15 * dp));
        videoImageView.setImageResource(R.drawable.hwmrewardviewvideo);

        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.40f);
        videoLayoutParams.setMargins(0, 0, 0, (int) (10 * dp));
        videoImageView.setLayoutParams(videoLayoutParams);
        mainContainerLayout.addView(videoImageView);

        // Row holding the watch button, inset 10dp at the sides and bottom.
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams buttonLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.20f);
        buttonLayoutLayoutParams.setMargins((int) (10 * dp), 0, (int) (10 * dp), (int) (10 * dp));
        buttonLayout.setLayoutParams(buttonLayoutLayoutParams);
        mainContainerLayout.addView(buttonLayout);

        watchVideoButton = new HWMReliefButton(context);
        watchVideoButton.setTitle(R.string.kWatch, R.color.white);
        watchVideoButton.setMainColor(R.color.HWMRandomColor);
        watchVideoButton.setReliefColor(R.color.HWMRandomReliefColor);
        watchVideoButton.setAction(new HWMIAction()
        {
            @Override
            public void onClick()
            {
                // Only requests the video; the pop-up stays until the callback removes it.
                if (iPlaySet != null)
                {
                    iPlaySet.showRewardedVideo();
                }
            }
        });
        buttonLayout.addView(watchVideoButton);


        // The hide has zero duration with no removal, so the card is at scale 0 before the first
        // frame; fillAfter keeps that scale until show() replaces the animation.
        this.setAlpha(0);
        this.hideView(false);
    }


    /**
     * Fades the overlay to full opacity over 100ms, and only when that ends scales the card from 0
     * to full size over 200ms. setListener replaces the listener left by an earlier hideView on
     * this view's animator, so a pending removal callback no longer runs.
     */
    public void show()
    {
        this.animate().alpha(1).setDuration(100).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Pivot 0.5 relative to itself is the card's centre, so it grows outward from the
                // middle.
                ScaleAnimation fadeIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                fadeIn.setDuration(200);
                fadeIn.setFillAfter(true);
                mainContainerReliefLayout.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });

    }


    /**
     * With _fullHide true, the card shrinks over 200ms while the overlay fades over 100ms; when
     * the fade ends, the pop-up is removed. With false, the card snaps to zero at once and nothing
     * is removed. The two animations start together, so the fade ends before the 200ms shrink
     * finishes.
     */
    public void hideView(final boolean _fullHide)
    {
        long time = 200;

        if (!_fullHide)
        {
            time = 0;
        }

        ScaleAnimation fadeOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeOut.setDuration(time);
        fadeOut.setFillAfter(true);
        mainContainerReliefLayout.startAnimation(fadeOut);

        this.animate().alpha(0).setDuration(100).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Removal is tied to the alpha fade's end, not to the scale animation's.
                if (iPlaySet != null && _fullHide)
                {
                    iPlaySet.removeExtraJokerPopUpView();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
    }
}
