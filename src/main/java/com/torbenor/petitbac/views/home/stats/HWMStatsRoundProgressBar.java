/*
 * Composes a circular progress indicator from two stacked arc views and a centred percentage
 * label, with an optional title below. The background view is created full and is never animated,
 * so it always draws a complete ring. The foreground view animates from zero when setProgress is
 * called. On each animation step the foreground view calls updateProgress on this object, which
 * rewrites the label so the text follows the growing arc.
 */
package com.torbenor.petitbac.views.home.stats;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;

public class HWMStatsRoundProgressBar extends LinearLayout implements HWMIStatsRoundProgressBar
{
    private HWMStatsRoundProgressBarProgressView statsRoundProgressBarProgressView;
    private HWMStatsRoundProgressBarProgressView statsRoundProgressBarBackgroundView;
    /**
     * titleTextView stays null when the constructor gets -1 as the title id.
     */
    private TextView progressTextView, titleTextView;

    public HWMStatsRoundProgressBar(Context context, int titleStringId)
    {
        super(context);

        float dp = this.getResources().getDisplayMetrics().density;

        // vertical layout: progress bar on top, title text view below
        this.setOrientation(LinearLayout.VERTICAL);

        // create the relative layout for the progress bar
        RelativeLayout progressLayout = new RelativeLayout(context);
        // Zero height with weight 1 lets the ring area fill whatever the 28dp title row leaves.
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        this.addView(progressLayout);

        // the rule specifying to center the text in its parent
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // One params object serves all three children. Each child fills the layout, so the label
        // and both rings overlap, and later-added views draw on top: label first, then background
        // ring, then progress ring.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // create the text view in the middle
        this.progressTextView = new TextView(context);
        this.progressTextView.setText("0%");
        this.progressTextView.setTextSize(16);
        this.progressTextView.setGravity(Gravity.CENTER);
        this.progressTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        this.progressTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        progressLayout.addView(this.progressTextView, params);

        // create the two custom progress views
        this.statsRoundProgressBarBackgroundView = new HWMStatsRoundProgressBarProgressView(context, 0.0f, 1.0f, R.color.HWMCellRightArrowColor, this);
        // Start progress 1.0 makes the background a full ring from the start, so its start angle
        // of 0 does not matter.
        progressLayout.addView(this.statsRoundProgressBarBackgroundView, params);

        // -π/2 puts the arc start at twelve o'clock because screen y grows downwards; progress 0
        // draws nothing until setProgress is called.
        this.statsRoundProgressBarProgressView = new HWMStatsRoundProgressBarProgressView(context, (float)(-Math.PI / 2.0), 0.0f, R.color.HWMSendAnswerBackgroundColor, this);
        progressLayout.addView(this.statsRoundProgressBarProgressView, params);

        // only add text if we have a valid text to display
        if (titleStringId != -1)
        {
            // create the title text view using the text passed in as a parameter
            this.titleTextView = new TextView(context);
            this.titleTextView.setText(titleStringId);
            this.titleTextView.setTextSize(14);
            this.titleTextView.setGravity(Gravity.CENTER);
            this.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            this.titleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoRegular.otf"));
            this.titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(28 * dp)));
            this.addView(this.titleTextView);
        }
    }

    /**
     * value is a fraction where 1 is a full circle; each call restarts the arc from zero.
     */
    public void setProgress(float value)
    {
        this.statsRoundProgressBarProgressView.startAnimation(value);
    }

    @Override
    public void updateProgress(float currentProgress)
    {
        // The cast truncates: 0.567 shows 56%, and the first animation step, 0.014, shows 1%.
        this.progressTextView.setText(((int)(currentProgress * 100)) + "%");
    }
}
