/*
 * Builds a stats cell whose upper area, which takes all the height left over, shows either a
 * player image or a number inside a two-tone circle. An optional fixed-height title row sits below
 * that area. The constructor creates the empty upper RelativeLayout. setImage replaces its
 * contents with a single image view, while setText adds a circled label into the same layout.
 */
package com.torbenor.petitbac.views.home.stats;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.views.common.HWMPlayerImage;

public class HWMStatsRoundContentView extends LinearLayout
{
    /**
     * Display density from HWMConstants, used to turn dp sizes into pixels.
     */
    private float dp;
    private RelativeLayout roundProgressBarLayout;

    public HWMStatsRoundContentView(Context context, int titleStringId)
    {
        super(context);

        // ViewGroups skip drawing themselves by default; this clears that flag so the layout's own
        // draw pass runs.
        setWillNotDraw(false);

        this.dp = HWMConstants.getDp(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.roundProgressBarLayout = new RelativeLayout(context);
        // Height 0 with weight 1 gives this area every pixel the 28dp title row leaves, or the
        // whole height when there is no title.
        this.roundProgressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        this.addView(this.roundProgressBarLayout);

        // add title text view
        if (titleStringId != -1)
        {
            TextView titleTextView = new TextView(context);
            titleTextView.setText(titleStringId);
            titleTextView.setTextSize(14);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            titleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoRegular.otf"));
            titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(28 * this.dp)));
            this.addView(titleTextView);
        }
    }

    public void setImage(String imageUrlString, int defaultResourceId)
    {
        // Clears earlier content so that repeated calls show one image rather than a stack.
        this.roundProgressBarLayout.removeAllViews();
        HWMPlayerImage players_choice_content_view_first = new HWMPlayerImage(this.getContext(), "", imageUrlString, defaultResourceId, R.color.HWMMainColor, R.color.white);
        RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, the value that switches on a verb rule like CENTER_IN_PARENT.
        firstParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.roundProgressBarLayout.addView(players_choice_content_view_first, firstParams);
    }

    /**
     * size is in pixels, since it goes straight into layout params. The circle is added without
     * removing what the layout already holds, and later RelativeLayout children draw on top, so a
     * label added after setImage sits over the image.
     */
    public void setText(String text, int size)
    {
        int api = Build.VERSION.SDK_INT;

        RelativeLayout container = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams params_container = new RelativeLayout.LayoutParams(size, size);
        params_container.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.roundProgressBarLayout.addView(container, params_container);

        GradientDrawable outerCircleBack = new GradientDrawable();
        outerCircleBack.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));
        // Half the side as corner radius turns the square background into a full circle.
        outerCircleBack.setCornerRadius((float)(size / 2.0));



        TextView textView = new TextView(this.getContext());

        textView.setTextSize(17);
        // Null text shows 0 instead of an empty circle.
        textView.setText((text == null) ? "0" : text);
        textView.setPadding((int)(-2 * this.dp), 0, 0, 0);
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
        textView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        textView.setGravity(Gravity.CENTER);
        // The white inner circle is 14dp narrower than the outer one, leaving a 7dp dark ring on
        // each side; with size 100 px and dp 2 it is 72 px wide.
        int textViewSize = size - (int)(14 * this.dp);
        RelativeLayout.LayoutParams params_textView = new RelativeLayout.LayoutParams(textViewSize, textViewSize);
        params_textView.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        container.addView(textView, params_textView);

        GradientDrawable textViewBack = new GradientDrawable();
        textViewBack.setColor(ContextCompat.getColor(this.getContext(), R.color.white));
        textViewBack.setCornerRadius((float)(textViewSize / 2.0));

        // setBackground exists only from API 16 (Jelly Bean); older devices need
        // setBackgroundDrawable.
        if(api < Build.VERSION_CODES.JELLY_BEAN)
        {
            container.setBackgroundDrawable(outerCircleBack);
            textView.setBackgroundDrawable(textViewBack);
        }
        else
        {
            container.setBackground(outerCircleBack);
            textView.setBackground(textViewBack);
        }
    }
}
