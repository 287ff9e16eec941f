/*
 * Builds a rounded answers card that shows one set's category answers for the current user and an
 * opponent side by side, under a title strip and above a score total bar. Both constructors run
 * initView, which stacks the title, a weighted answers container and the total bar inside
 * mainLayout, and paints the outer view in a border color that shows through mainLayout's 5dp
 * bottom margin as a raised edge. addAnswers(HWMSet) looks up each player's answers by user object
 * id, adds up to five category rows and a bonus row to the container, then calls updateTotal.
 * getAnswerLayout is static and needs only a context and dp, so it builds the same answer cell
 * without an instance. addCustomView appends other content to the same container.
 */
package com.torbenor.petitbac.views.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMAnswer;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.models.HWMUserAnswers;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMCustomTypefaceSpan;
import com.torbenor.petitbac.utility.HWMSuperscriptSpanAjuster;

import java.util.Map;

/**
 * A RelativeLayout wrapper whose only direct child is mainLayout, so the wrapper's own background
 * acts as the card's border color.
 */
public class HWMReliefAnswersView extends RelativeLayout {
    private Activity parentActivity = null;

    private LinearLayout mainLayout;
    private LinearLayout titleLayout;
    public TextView titleTextView;
    public TextView detailedTitleTextView;
    private LinearLayout customLinearLayout;
    private LinearLayout totalBarLayout;
    private TextView totalTextView;
    private ListView answersListView;

    /**
     * Field initializers run after super(context) returns and before the constructor body, so
     * getContext() already holds the passed context here. Every size in this class is a dp count
     * multiplied by this factor; with dp = 2.0, the 45dp title height becomes 90 pixels.
     */
    private float dp = HWMConstants.getDp(getContext());

    /**
     * This constructor leaves parentActivity and iReliefAnswersView null.
     */
    public HWMReliefAnswersView(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Order matters: mainLayout must exist before setMainColor gives it a background, and the
     * three init calls add children in top-to-bottom order (title, answers container, total bar).
     */
    private void initView() {
        this.mainLayout = new LinearLayout(this.getContext());
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only the bottom margin is set, so the border color from setReliefColor shows as a 5dp
        // strip under the card and nowhere else.
        mainLayoutParams.setMargins(0, 0, 0, (int)(5 * dp));

        this.addView(this.mainLayout, mainLayoutParams);

        this.setMainColor(R.color.HWMGameAnswersBackgroundColor);
        this.setReliefColor();

        this.initTitle();
        this.initAnswersContainer();

        this.initTotalBar();
    }

    private void initTitle() {
        this.titleLayout = new LinearLayout(this.getContext());

        this.titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.titleLayout.setOrientation(LinearLayout.VERTICAL);

        // The title strip has a fixed 45dp height, and the answers container below gets whatever
        // height is left.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(45 * dp));
        this.mainLayout.addView(this.titleLayout, layoutParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersTitleBackgroundColor));

        // The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the top corners are rounded, so the strip's bottom edge is square where it
        // meets the content. These values are raw pixels and are not scaled by dp.
        gradientDrawable.setCornerRadii(new float[] { 5, 5, 5, 5, 0, 0, 0, 0 });

        // setBackground only exists from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable. Every background in this class uses the same branch.
        if (Build.VERSION.SDK_INT < 16) {
            this.titleLayout.setBackgroundDrawable(gradientDrawable);
        } else {
            this.titleLayout.setBackground(gradientDrawable);
        }

        this.titleTextView = new TextView(this.getContext());

        this.titleTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersTitleColor));
        this.titleTextView.setGravity(Gravity.CENTER);

        this.titleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        this.titleTextView.setSingleLine(true);
        this.titleTextView.setMaxLines(1);
        this.titleTextView.setTextSize(19);
        this.titleTextView.setPadding(0, (int)(1 * this.dp), 0, 0);

        // Height 0 with weight 1 splits the 45dp strip evenly among visible children. When the
        // detailed title is GONE, the main title takes the full height; when it is shown, each
        // line gets half. The same LayoutParams instance is also passed to detailedTitleTextView,
        // so changing it changes both views.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams1.setMargins((int)(10 * dp), 0, (int)(10 * dp), 0);

        this.titleLayout.addView(this.titleTextView, layoutParams1);

        this.detailedTitleTextView = new HWMAutoResizeTextView(this.getContext());

        this.detailedTitleTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersTitleColor));
        this.detailedTitleTextView.setGravity(Gravity.CENTER);

        this.detailedTitleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        this.detailedTitleTextView.setSingleLine(true);
        this.detailedTitleTextView.setMaxLines(1);
        this.detailedTitleTextView.setTextSize(15);
        // The negative top padding pulls the smaller second line up toward the main title inside
        // its half of the strip.
        this.detailedTitleTextView.setPadding(0, (int)(-3 * this.dp), 0, 0);

        this.titleLayout.addView(this.detailedTitleTextView, layoutParams1);
    }

    private void initAnswersContainer() {
        this.customLinearLayout = new LinearLayout(this.getContext());
        this.customLinearLayout.setOrientation(LinearLayout.VERTICAL);
        this.customLinearLayout.setPadding((int)(0 * this.dp), (int)(4 * this.dp), (int)(0 * this.dp), (int)(4 * this.dp));

        // Height 0 with weight 1 makes the container take all height left after the 45dp title and
        // 30dp total bar, or after the title alone once hideTotalBar has run.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        this.mainLayout.addView(this.customLinearLayout, layoutParams);
    }

    private void initTotalBar(){
        this.totalBarLayout = new LinearLayout(this.getContext());
        totalBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        totalBarLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersTotalBackgroundColor));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(30 * dp));
        this.mainLayout.addView(this.totalBarLayout, layoutParams);

        this.totalTextView = new TextView(this.getContext());
        this.totalTextView.setTextSize(14.0f);
        this.totalTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
        this.totalTextView.setGravity(Gravity.CENTER);

        this.totalTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layoutParams1.setMargins((int)(15 * dp), 0, (int)(15 * dp), 0);

        this.totalBarLayout.addView(this.totalTextView, layoutParams1);
    }

    /**
     * A null detailedTitle hides the second line with GONE, so the title can take the whole strip
     * through the shared weight. An empty string still leaves the line visible.
     */
    public void setTitle(String title, String detailedTitle) {
        this.titleTextView.setText(title);

        if (detailedTitle != null) {
            this.detailedTitleTextView.setText(detailedTitle);
            this.detailedTitleTextView.setVisibility(View.VISIBLE);
        } else {
            this.detailedTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value. The 10 pixel
     * radius matches the one in setReliefColor, so the card and its border line up at the corners.
     */
    private void setMainColor(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this.getContext(), color));
        gradientDrawable.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            this.mainLayout.setBackgroundDrawable(gradientDrawable);
        } else {
            this.mainLayout.setBackground(gradientDrawable);
        }
    }

    /**
     * This paints the outer view itself. Since mainLayout covers it except for the bottom margin,
     * only a rounded strip of this color is visible below the card.
     */
    private void setReliefColor() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameAnswersBackgroundBorderColor));
        gradientDrawable.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            this.setBackgroundDrawable(gradientDrawable);
        } else {
            this.setBackground(gradientDrawable);
        }
    }

    /**
     * After the bar is removed, the weighted answers container grows into the freed 30dp.
     * updateTotal can still run afterwards; it sets text on the detached view, and nothing
     * appears.
     */
    public void hideTotalBar(){
        this.mainLayout.removeView(this.totalBarLayout);
    }

    /**
     * A negative score means no score is available: it is shown as "-" in the not-validated color.
     * Any value of zero or more is printed in the validated color.
     */
    public void updateTotal(int userPoint, int opponentPoint) {
        String up = "-", op = "-";

        if (userPoint >= 0) {
            up = String.valueOf(userPoint);
        }

        if (opponentPoint >= 0) {
            op = String.valueOf(opponentPoint);
        }

        // The label between the scores is four spaces, "TOTAL" and four spaces, which is exactly
        // 13 characters. The span offsets below depend on this: the opponent score starts at
        // up.length() + 13. With userPoint 12 and opponentPoint -1 the text is "12    TOTAL    -";
        // the user spans cover 0–2, the label 2–15, and the opponent 15–16. Changing the label
        // requires changing every 13.
        String text = up + "    TOTAL    " + op;

        SpannableString spannableString = new SpannableString(text);

        Typeface typeface = HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf");

        final CharacterStyle typefaceSpan = new HWMCustomTypefaceSpan(typeface);

        // Flag 0 is used here and on the color spans, while the size spans use
        // SPAN_EXCLUSIVE_EXCLUSIVE. The string is never edited after this, so the difference has
        // no visible effect.
        spannableString.setSpan(typefaceSpan, 0, up.length(), 0);

        spannableString.setSpan(new RelativeSizeSpan(1.3f), 0, up.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), userPoint >= 0 ? R.color.HWMGameAnswersTotalValidatedColor : R.color.HWMGameAnswersTotalNotValidatedColor)), 0, up.length(), 0);

        final CharacterStyle typefaceSpan2 = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));

        spannableString.setSpan(typefaceSpan2, up.length()+13, up.length()+13+op.length(), 0);

        spannableString.setSpan(new RelativeSizeSpan(1.3f), up.length()+13, up.length()+13+op.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), opponentPoint < 0 ? R.color.HWMGameAnswersTotalNotValidatedColor : R.color.HWMGameAnswersTotalValidatedColor)), up.length()+13, up.length()+13+op.length(), 0);

        // This span covers only the 13-character middle label and leaves both scores untouched.
        spannableString.setSpan(new HWMSuperscriptSpanAjuster(0.2f), up.length(), up.length()+13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.totalTextView.setText(spannableString);
    }

    /**
     * Nothing is drawn unless the set has a match and a current user exists. Rows and totals are
     * added only when the current user has answers or their match state is done. A missing answer
     * object turns into -1 for the total, which updateTotal shows as "-".
     */
    public void addAnswers(HWMSet set) {
        if(set.getMatch()!=null){
            HWMUser currentUser = HWMUser.getParseCurrentUser();

            if(currentUser!=null){
                HWMUser opponentUser = set.getMatch().getOpponentUser();

                boolean isMatchFinished = set.getMatch().isCurrentUserStateDone();

                Map<String, HWMUserAnswers> userAnswersMap = set.getSetAnswers();

                // Answers are keyed by user object id. The current user's entry may be missing,
                // for example before they have played, and that is treated the same as null below.
                HWMUserAnswers currentUserAnswers = userAnswersMap.get(currentUser.getObjectId());

                HWMUserAnswers opponentUserAnswers = null;

                // The opponent may be absent, in which case the opponent's answers stay null and
                // their total is shown as "-".
                if (opponentUser != null) {
                    opponentUserAnswers = userAnswersMap.get(opponentUser.getObjectId());
                }

                if(currentUserAnswers!=null || isMatchFinished){
                    this.addAnswers(currentUserAnswers, opponentUserAnswers, set);

                    int userP = -1;

                    if (currentUserAnswers != null){
                        userP = currentUserAnswers.getPoints();
                    }

                    int opponentP = -1;

                    if (opponentUserAnswers != null){
                        opponentP = opponentUserAnswers.getPoints();
                    }

                    this.updateTotal(userP, opponentP);
                }
            }
        }
    }

    /**
     * Index i runs over five category slots, and slots where getDatas returns null are skipped.
     * Each drawn row has weight 1, so the rows share the container height equally. This method
     * calls set.getMatch() without a null check and depends on the public addAnswers having
     * checked it.
     */
    private void addAnswers(HWMUserAnswers currentUserAnswers, HWMUserAnswers opponentUserAnswers, HWMSet set) {
        for( int i = 0 ; i < 5 ; i++ ){
            HWMDatas datas = set.getDatas(i);

            if(datas!=null){
                RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
                GradientDrawable rounded = new GradientDrawable();

                // The background alternates by slot index, not by how many rows have been drawn.
                // If slot 1 is null, the rows for slots 0 and 2 both get the first color.
                int color = i%2==0? R.color.HWMMatchQuestionContainerBackgroundColor1 : R.color.HWMMatchQuestionContainerBackgroundColor2;

                rounded.setColor(ContextCompat.getColor(this.getContext(), color));
                rounded.setCornerRadius(10);

                if (Build.VERSION.SDK_INT < 16) {
                    relativeLayout.setBackgroundDrawable(rounded);
                } else {
                    relativeLayout.setBackground(rounded);
                }

                LinearLayout.LayoutParams parametre3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
                parametre3.setMargins((int)(10 * this.dp), (int)(3 * this.dp), (int)(10 * this.dp), (int)(3 * this.dp));

                this.customLinearLayout.addView(relativeLayout, parametre3);

                HWMAutoResizeTextView hwmTextView2 = new HWMAutoResizeTextView(this.getContext());
                hwmTextView2.setText(datas.getName());
                hwmTextView2.setSingleLine(true);
                hwmTextView2.setMaxLines(1);
                hwmTextView2.setTextSize(16);
                hwmTextView2.setMinTextSize(8);
                hwmTextView2.setEllipsize(TextUtils.TruncateAt.END);
                hwmTextView2.setGravity(Gravity.CENTER);

                hwmTextView2.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

                hwmTextView2.setTextColor(ContextCompat.getColor(this.getContext(), R.color.HWMQuestionContainerTitleColor));

                // The category name sits in a 25dp band pinned to the top of the row. The 35dp
                // side margins keep it clear of the point badges in the answer cells below.
                RelativeLayout.LayoutParams parametre33 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(25 * this.dp));

                parametre33.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                parametre33.setMargins((int)(35 * this.dp), (int)(0 * this.dp), (int)(35 * this.dp), (int)(0 * this.dp));

                relativeLayout.addView(hwmTextView2, parametre33);

                LinearLayout answerLayout = new LinearLayout(this.getContext());
                answerLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The answer cells fill a 30dp band pinned to the bottom of the row. A row shorter
                // than 55dp makes the name and answer bands overlap.
                RelativeLayout.LayoutParams parametre312 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(30 * this.dp));

                parametre312.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                relativeLayout.addView(answerLayout, parametre312);

                // The current user's cell is added first, so it sits on the left. If their state
                // is done but they have no answers, a blank HWMAnswer is drawn and its text shows
                // as "-". The cells have weight 1, so a lone cell takes the full width.
                if (currentUserAnswers != null || set.getMatch().isCurrentUserStateDone()) {
                    HWMAnswer answer = null;

                    if (currentUserAnswers != null) {
                        // getAnswer may return null for a category; getAnswerLayout replaces null
                        // with a blank HWMAnswer.
                        answer = currentUserAnswers.getAnswer(datas.getObjectId());
                    } else {
                        answer = new HWMAnswer();
                    }

                    answerLayout.addView(HWMReliefAnswersView.getAnswerLayout(this.getContext(), false, answer, this.dp, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)));
                }

                // The opponent cell works the same way but depends on the opponent's own done
                // state, so each side can appear independently.
                if(opponentUserAnswers!=null || set.getMatch().isOpponentUserStateDone() ){
                    HWMAnswer answer = null;

                    if (opponentUserAnswers != null){
                        answer = opponentUserAnswers.getAnswer(datas.getObjectId());
                    }else{
                        answer = new HWMAnswer();
                    }

                    answerLayout.addView(HWMReliefAnswersView.getAnswerLayout(this.getContext(), true, answer, this.dp, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)));
                }
            }
        }

        // A bonus row follows the category rows. It has a fixed 32dp height with no weight and
        // shows +1 or 0 for each player around a centered label.
        LinearLayout responseeLayout = new LinearLayout(this.getContext());
        responseeLayout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainColor));
        gd.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            responseeLayout.setBackgroundDrawable(gd);
        } else {
            responseeLayout.setBackground(gd);
        }

        LinearLayout.LayoutParams parametre =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(32 * this.dp));
        parametre.setMargins((int)(10 * this.dp), (int)(4 * this.dp), (int)(10 * this.dp), (int)(4 * this.dp));

        this.customLinearLayout.addView(responseeLayout, parametre);

        // A player with null answers gets no bonus, so their badge shows "0" in the wrong-answer
        // color.
        boolean isUser = currentUserAnswers != null && currentUserAnswers.hasOneRightAnswerForEachQuestion();
        boolean isOpponent = opponentUserAnswers != null && opponentUserAnswers.hasOneRightAnswerForEachQuestion();

        TextView answer1TextView = new TextView(this.getContext());
        answer1TextView.setTextSize(14.0f);
        answer1TextView.setText(isUser ? "+1" : "0");
        answer1TextView.setIncludeFontPadding(false);
        answer1TextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        answer1TextView.setGravity(Gravity.CENTER);
        answer1TextView.setPadding(0, (int)(-1 * this.dp), 0, 0);

        answer1TextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        // The badges are fixed 24dp squares. The user badge has the larger margin (8dp) toward the
        // label, mirrored for the opponent below, so the row is symmetric.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(24 * this.dp), (int)(24 * this.dp));
        params.setMargins((int)(5 * this.dp), (int)(0 * this.dp), (int)(8 * this.dp), (int)(2 * this.dp));

        responseeLayout.addView(answer1TextView, params);

        GradientDrawable gg = new GradientDrawable();
        gg.setColor(ContextCompat.getColor(this.getContext(), isUser ? R.color.HWMGameRegularAnswerColor : R.color.HWMGameWrongAnswerColor));
        gg.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            answer1TextView.setBackgroundDrawable(gg);
        } else {
            answer1TextView.setBackground(gg);
        }

        HWMAutoResizeTextView answer2TextView = new HWMAutoResizeTextView(this.getContext());
        answer2TextView.setGravity(Gravity.CENTER);

        answer2TextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        answer2TextView.setSingleLine(true);
        answer2TextView.setMaxLines(1);
        answer2TextView.setTextSize(15);
        answer2TextView.setMinTextSize(6);
        answer2TextView.setText(R.string.kAllCategoriesFound);
        answer2TextView.setEllipsize(TextUtils.TruncateAt.END);
        answer2TextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));

        responseeLayout.addView(answer2TextView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        TextView answer3TextView = new TextView(this.getContext());
        answer3TextView.setTextSize(14.0f);
        answer3TextView.setText(isOpponent ? "+1" : "0");
        answer3TextView.setIncludeFontPadding(false);
        answer3TextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        answer3TextView.setGravity(Gravity.CENTER);
        answer3TextView.setPadding(0, (int)(-1 * this.dp), 0, 0);

        answer3TextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((int)(24 * this.dp), (int)(24 * this.dp));
        params3.setMargins((int)(8 * this.dp), (int)(0 * this.dp), (int)(5 * this.dp), (int)(2 * this.dp));

        responseeLayout.addView(answer3TextView, params3);

        GradientDrawable gd31 = new GradientDrawable();
        gd31.setColor(ContextCompat.getColor(this.getContext(), isOpponent?R.color.HWMGameRegularAnswerColor:R.color.HWMGameWrongAnswerColor));
        gd31.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            answer3TextView.setBackgroundDrawable(gd31);
        } else {
            answer3TextView.setBackground(gd31);
        }
    }

    /**
     * The default text gravity pushes opponent text to the end and user text to the start, so each
     * player's answer sits against their own side of the row.
     */
    public static LinearLayout getAnswerLayout(Context context, boolean isOpponent, HWMAnswer answer, float dp, LinearLayout.LayoutParams params1) {
        return HWMReliefAnswersView.getAnswerLayout(context, isOpponent, answer, dp, params1, isOpponent ? Gravity.END : Gravity.START);
    }

    /**
     * Builds one answer cell: a text view and a 33dp badge column holding a 24dp colored point
     * badge. A null answer becomes a blank HWMAnswer, and a null answer text is shown as "-".
     * params1 sizes the cell in its parent, and gravity sets the horizontal alignment of the text.
     */
    public static LinearLayout getAnswerLayout(Context context, boolean isOpponent, HWMAnswer answer, float dp, LinearLayout.LayoutParams params1, int gravity) {
        LinearLayout answerLayout = new LinearLayout(context);
        answerLayout.setLayoutParams(params1);

        if (answer == null) {
            answer = new HWMAnswer();
        }

        HWMAutoResizeTextView hwmTextView2 = new HWMAutoResizeTextView(context);
        hwmTextView2.setGravity(gravity | Gravity.CENTER_VERTICAL);

        hwmTextView2.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));

        // The answer may wrap to two lines. The 0.8 line spacing and the -4dp top padding keep two
        // lines inside the 30dp band used by the row layout.
        hwmTextView2.setSingleLine(false);
        hwmTextView2.setMaxLines(2);
        hwmTextView2.setTextSize(14);
        hwmTextView2.setMinTextSize(6);
        hwmTextView2.setLineSpacing(0, 0.8f);
        hwmTextView2.setText(answer.answer != null ? answer.answer : "-");
        hwmTextView2.setPadding(0, (int) (-4 * dp), 0, 0);
        hwmTextView2.setEllipsize(TextUtils.TruncateAt.END);
        hwmTextView2.setTextColor(ContextCompat.getColor(context, R.color.black));

        LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // The text's 5dp margin goes on the side facing the badge: on the left for the user, on
        // the right for the opponent.
        paramss.setMargins((int)((!isOpponent?5:0) * dp), 0, (int)((isOpponent?5:0) * dp), 0);

        answerLayout.addView(hwmTextView2, paramss);

        LinearLayout lll3 = new LinearLayout(context);
        lll3.setLayoutParams(new LinearLayout.LayoutParams((int)(33 * dp), LayoutParams.MATCH_PARENT));

        // Inserting the badge column at index 0 puts it left of the text for the user. Index 1
        // puts it after the text, on the right, for the opponent. This mirrors the two cells
        // across the row.
        answerLayout.addView(lll3, isOpponent ? 1 : 0);

        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins((int) ((isOpponent?3:5) * dp), (int) (0 * dp), (int) (0 * dp), (int) (2 * dp));

        lll3.addView(ll2, params);

        GradientDrawable gd31 = new GradientDrawable();
        // The default color covers every value not matched below. Point 0 is wrong, 1 is regular,
        // 2 is rare, and any other value, such as 3 or a negative, falls to super rare.
        int color = R.color.HWMGameSuperRareAnswerColor;

        if(answer.point==0){
            color = R.color.HWMGameWrongAnswerColor;
        }else if(answer.point==1){
            color = R.color.HWMGameRegularAnswerColor;
        }else if(answer.point==2){
            color = R.color.HWMGameRareAnswerColor;
        }

        gd31.setColor(ContextCompat.getColor(context, color));
        gd31.setCornerRadius(10);

        if (Build.VERSION.SDK_INT < 16) {
            ll2.setBackgroundDrawable(gd31);
        } else {
            ll2.setBackground(gd31);
        }

        TextView answer1TextView = new TextView(context);
        answer1TextView.setTextSize(14.0f);
        // Only positive points get a "+" prefix: 2 shows as "+2", 0 as "0", and a negative value
        // keeps its own minus sign.
        answer1TextView.setText(((answer.point>0?"+":"") + String.valueOf(answer.point)));
        answer1TextView.setIncludeFontPadding(false);
        answer1TextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        answer1TextView.setGravity(Gravity.CENTER);
        answer1TextView.setPadding(0, (int) (-1 * dp), 0, 0);

        answer1TextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));

        answer1TextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ll2.addView(answer1TextView);

        return answerLayout;
    }

    /**
     * A null view is ignored. answersListView is removed and cleared, and the new view is appended
     * after any children already in the container. Rows drawn by addAnswers are not removed. If
     * the view has no layout params, LinearLayout's defaults apply (full width, wrapped height).
     */
    public void addCustomView(View view){
        if(view!=null){
            this.customLinearLayout.removeView(this.answersListView);
            this.answersListView = null;
            this.customLinearLayout.addView(view);
        }
    }

    public void initMrectBanner(){

    }

    /**
     * This constructor stores the host activity and the callback before initView runs, so both are
     * set before any child view exists.
     */
    public HWMReliefAnswersView(Context context, Activity parentActivity, HWMIReliefAnswersView iReliefAnswersView) {
        super(context);

        this.parentActivity = parentActivity;
        this.iReliefAnswersView = iReliefAnswersView;

        this.initView();
    }



    private HWMIReliefAnswersView iReliefAnswersView;

    /**
     * The contract the host passes to the three-argument constructor. It is kept in
     * iReliefAnswersView.
     */
    public interface HWMIReliefAnswersView {
        boolean hasAlreadyBuyRevelationWand();

        void submitWrongAnswer(String message);

        void didTapWandButton();
    }

}
