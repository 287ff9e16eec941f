/*
 * Builds one day tile of a daily reward strip and styles it by comparing its index with
 * dailyRewardCollected. Days before that value are faded and show a check glyph, while the current
 * day and later days show a coin icon and the amount from getCoins. getRewardImage and getCoins
 * map indexes 0 to 4 to an image and an amount, and getCoinImagePosition reports where the coin
 * icon sits on screen.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;

class HWMDailyRewardDayView extends LinearLayout
{
    private float dp;
    /**
     * Set only for days at or after dailyRewardCollected; earlier days leave it null.
     */
    private ImageView coinImageView;
    private Context context;
    private int index;
    /**
     * Index of the current day: lower indexes count as past days and higher ones as future days.
     */
    private int dailyRewardCollected;
    private TextView checkTextView;

    public HWMDailyRewardDayView(Context aContext, int aIndex, int aDailyRewardCollected)
    {
        super(aContext);
        this.index = aIndex; // index 0 => day 1
        this.context = aContext;
        this.dailyRewardCollected = aDailyRewardCollected;
        initView();
    }

    private void initView()
    {
        this.setOrientation(VERTICAL);
        // Used below as the coin image height; zero with weight 1 lets the image take whatever
        // height the text rows leave free.
        int width = 0;
        dp = getResources().getDisplayMetrics().density;

        // Check if the reward has been collected
        if (index == dailyRewardCollected) // current day
        {
            // E.g. with dailyRewardCollected at 2, index 2 gets this lighter colour, indexes 3 and
            // 4 the darker future colour, and indexes 0 and 1 the faded past style.
            HWMUtility.setRoundedBackground(context, this, R.color.HWMMainLightColor10, 10);
        }
        else if (index > dailyRewardCollected) // future
        {
            HWMUtility.setRoundedBackground(context, this, R.color.HWMMainDarkColor10, 10);
        }
        else // previous -> alpha 0.7
        {
            this.setAlpha(0.7f);
            HWMUtility.setRoundedBackground(context, this, R.color.HWMMainDarkColor30, 10);
        }

        // Texte du jour
        HWMAutoResizeTextView dayTextView = new HWMAutoResizeTextView(context);
        // Upper-cased day label followed by the one-based day number, so index 2 shows 3.
        dayTextView.setText(getResources().getString(R.string.kDay).toUpperCase() + " " + String.valueOf(index + 1));
        dayTextView.setMaxLines(1);
        // The text may shrink from 16 down to 14 to fit on a single line.
        dayTextView.setMinTextSize(14);
        dayTextView.setSingleLine();
        dayTextView.setTextSize(16);
        dayTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        dayTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        dayTextView.setGravity(Gravity.CENTER);
        dayTextView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, ViewGroup.LayoutParams.MATCH_PARENT, (int)(25f * dp), 4, 5, 4, 0));
        this.addView(dayTextView);

        // Coin image
        ImageView resultImageView = new ImageView(context);
        resultImageView.setPadding((int)(5f * dp), (int)(5f * dp), (int)(5f * dp), (int)(5f * dp));
        resultImageView.setImageResource(getRewardImage());
        // Zero height with weight 1 makes the image fill the space left between the day label and
        // the bottom row.
        this.addView(resultImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width, 1f));

        // The current day and future days show the amount still to be won; past days get a check
        // instead, so coinImageView stays null for them.
        if (index >= dailyRewardCollected)
        {
            // Coins
            LinearLayout coinsLayout = new LinearLayout(context);
            coinsLayout.setOrientation(HORIZONTAL);
            coinsLayout.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(context, ViewGroup.LayoutParams.MATCH_PARENT, (int)(25f * dp), 2, 0, 2, 5));
            this.addView(coinsLayout);

            coinImageView = new ImageView(context);
            coinImageView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            coinImageView.setPadding((int)(3f * dp), (int)(3f * dp), (int)(3f * dp), (int)(3f * dp));
            coinImageView.setImageResource(R.drawable.hwmsolocoin);
            coinsLayout.addView(coinImageView);

            HWMAutoResizeTextView coinsTextView = new HWMAutoResizeTextView(context);
            coinsTextView.setMaxLines(1);
            coinsTextView.setMinTextSize(10);
            coinsTextView.setSingleLine();
            coinsTextView.setTextSize(14);
            coinsTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            coinsTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            coinsTextView.setGravity(Gravity.CENTER);
            coinsTextView.setText(String.valueOf(getCoins(index)));
            coinsLayout.addView(coinsTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
        }
        else // Check FA
        {
            checkTextView = new TextView(context);
            checkTextView.setText(R.string.fa_check);
            checkTextView.setTextSize(24);
            checkTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // The check comes from a glyph font, so the string resource is drawn as an icon rather
            // than as text.
            checkTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            checkTextView.setGravity(Gravity.CENTER);
            checkTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(35f * dp)));
            this.addView(checkTextView);
        }
    }

    /**
     * Indexes outside 0 to 4 fall back to the first image, the same one as index 0.
     */
    private int getRewardImage()
    {
        switch (index)
        {
            case 0:
            default:
            {
                return R.drawable.hwmcoins1;
            }
            case 1:
            {
                return R.drawable.hwmcoins2;
            }
            case 2:
            {
                return R.drawable.hwmcoins3;
            }
            case 3:
            {
                return R.drawable.hwmcoins4;
            }
            case 4:
            {
                return R.drawable.hwmcoins5;
            }
        }
    }

    /**
     * Works only for tiles that created a coin icon, and the position is meaningful only once the
     * view is laid out on screen.
     */
    public Point getCoinImagePosition()
    {
        int[] location = new int[2];
        coinImageView.getLocationOnScreen(location);

        // x, y location on screen
        int x = location[0];
        int y = location[1];

        return new Point(x, y);
    }

    /**
     * Static so that amounts can be read without a tile: 10, 20, 30 and 40 for indexes 0 to 3 and
     * 100 for index 4; any other index, negative ones included, yields 10.
     */
    public static int getCoins(int aIndex)
    {
        switch (aIndex)
        {
            case 0:
            default:
            {
                return 10;
            }
            case 1:
            {
                return 20;
            }
            case 2:
            {
                return 30;
            }
            case 3:
            {
                return 40;
            }
            case 4:
            {
                return 100;
            }
        }
    }
}
