/*
 * Builds one answer card for a category: a rounded backdrop in the border colour with a white
 * rounded face on top, inset 3 dp at the bottom. The face holds a top row with the category name
 * and an idea (bonus) button, and a bottom row with an optional points badge and the answer field.
 * The two rows share height by weight: 65/35 normally and 50/50 after setFullScreenLayout.
 * setCurrentContainer and setNextContainer restyle the card for the active or upcoming question.
 * Both read the badge's visibility to pick the answer field's left padding, so calls to
 * updateAnswerPoints and hideAnswerPoints change their results. Taps on the idea button go to the
 * delegate.
 */
package com.torbenor.petitbac.views.playSet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMQuestionContainerView extends RelativeLayout {

    // PRIVATE FIELDS DECLARATION
    /// TopLayout ***/
    private LinearLayout topLayout;
    /// BottomLayout ***/
    private LinearLayout bottomLayout;
    /// EditText ***/
    public EditText editText;
    /// Points Container Layout ***/
    private LinearLayout pointContainerLayout;
    /// Point Layout ***/
    private LinearLayout pointLayout;
    /// Point TextView ***/
    private TextView pointTextView;
    /// Bonus Button ***/
    private HWMReliefButton bonusButton;
    /// Screen density ***/
    private float dp;

    // HWMIQuestionContainerView DECLARATION
    // ************************************************

    public interface HWMIQuestionContainerView {
        /**
         * Called on each tap of the idea button, but only when a non-null delegate was passed.
         */
        void didTapAnswerBonusButton();
    }

    // CONSTRUCTOR
    // ************************************************

    public HWMQuestionContainerView(Context context) {
        // Builds no children, so fields such as editText and bonusButton stay null on an instance
        // made this way.
        super(context);
    }

    /**
     * catergory must not be null, since getName is called on it; delegate may be null.
     */
    public HWMQuestionContainerView(Context context, HWMDatas catergory, final HWMIQuestionContainerView delegate) {
        super(context);
        dp = HWMConstants.getDp(context);

        // Initialize General Layout
        setClipChildren(false);

        // Border Layout
        GradientDrawable borderQuestionContainerGradient = new GradientDrawable();
        borderQuestionContainerGradient.setColor(ContextCompat.getColor(context, R.color.HWMGameAnswersBackgroundBorderColor));
        borderQuestionContainerGradient.setCornerRadius(10);

        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(borderQuestionContainerGradient);
        } else {
            setBackground(borderQuestionContainerGradient);
        }

        // Main Layout
        RelativeLayout mainQuestionContainerView = new RelativeLayout(getContext());
        GradientDrawable mainQuestionContainerGradient = new GradientDrawable();
        mainQuestionContainerGradient.setColor(ContextCompat.getColor(context, R.color.white));
        mainQuestionContainerGradient.setCornerRadius(10);

        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mainQuestionContainerView.setBackgroundDrawable(mainQuestionContainerGradient);
        } else {
            mainQuestionContainerView.setBackground(mainQuestionContainerGradient);
        }

        LayoutParams mainQuestionContainerViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 3 dp bottom inset leaves a strip of the border colour below the white face.
        mainQuestionContainerViewLayoutParams.setMargins(0, 0, 0, (int) (3 * dp));
        addView(mainQuestionContainerView, mainQuestionContainerViewLayoutParams);

        // Container Layout
        LinearLayout container = new LinearLayout(context);
        // With clipping off, children pushed outside by negative margins (the answer field's -15
        // dp, the badge's -5 dp) are still drawn.
        container.setClipChildren(false);
        container.setOrientation(LinearLayout.VERTICAL);

        LayoutParams containerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        mainQuestionContainerView.addView(container, containerLayoutParams);

        // Top Layout
        topLayout = new LinearLayout(context);
        topLayout.setClipChildren(false);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setPadding((int) (10 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
        // Height 0 with weight 65, against the bottom row's 35, splits the card's height 65/35.
        container.addView(topLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 65));
        // Category Text View
        HWMAutoResizeTextView nameTextView = new HWMAutoResizeTextView(getContext());
        nameTextView.setText(catergory.getName());
        nameTextView.setSingleLine(true);
        nameTextView.setMaxLines(1);
        nameTextView.setTextSize(18f);
        nameTextView.setMinTextSize(8f);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        nameTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        nameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMQuestionContainerTitleColor));
        // Zero width with weight 1 gives the name all the row width left after the 30 dp bonus
        // slot and its 15 dp of margins.
        topLayout.addView(nameTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Bonus Button Container
        RelativeLayout bonusButtonContainer = new RelativeLayout(context);
        bonusButtonContainer.setClipChildren(false);
        LinearLayout.LayoutParams bonusButtonContainerLayoutParams = new LinearLayout.LayoutParams((int) (30 * dp), (int) (30 * dp));
        bonusButtonContainerLayoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (5 * dp), (int) (0 * dp));
        topLayout.addView(bonusButtonContainer, bonusButtonContainerLayoutParams);

        // Bonus Button
        bonusButton = new HWMReliefButton(getContext());
        bonusButton.setReliefSize(3);
        bonusButton.setImageWithoutTitle(R.drawable.icidea, (int) (5 * dp), true);
        bonusButton.setMainColor(R.color.HWMQuestionContainerBonusButtonBackgroundColor, 10);
        bonusButton.setReliefColor(R.color.HWMQuestionContainerBonusButtonBackgroundReliefColor, 10);
        bonusButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (delegate != null) {
                    delegate.didTapAnswerBonusButton();
                }
            }
        });

        bonusButtonContainer.addView(bonusButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Bottom Layout
        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setClipChildren(false);
        LinearLayout.LayoutParams bottomLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 35);
        container.addView(bottomLayout, bottomLayoutLayoutParams);

        // Point Container Layout
        pointContainerLayout = new LinearLayout(context);
        // Hidden until updateAnswerPoints shows it; GONE frees its 30 dp of width for the answer
        // field.
        pointContainerLayout.setVisibility(GONE);
        bottomLayout.addView(pointContainerLayout, new LinearLayout.LayoutParams((int) (30 * dp), ViewGroup.LayoutParams.MATCH_PARENT));

        // Point Layout
        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams pointLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (20 * dp));
        // The -5 dp top margin lifts the badge slightly above its row.
        pointLayoutLayoutParams.setMargins((int) (10 * dp), (int) (-5 * dp), (int) (0 * dp), (int) (0 * dp));
        pointLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        pointContainerLayout.addView(pointLayout, pointLayoutLayoutParams);

        // Point TextView
        pointTextView = new TextView(context);
        pointTextView.setTextSize(14);
        pointTextView.setIncludeFontPadding(false);
        pointTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        pointTextView.setGravity(Gravity.CENTER);
        pointTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        pointLayout.addView(pointTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // EditText
        editText = new EditText(context);
        // The visible-password variation together with the no-suggestions flag keeps the keyboard
        // from offering suggestions; cap-sentences capitalises the first letter.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editText.setInputType(inputType);
        editText.setHint(R.string.kAnswerHint);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.HWMEditTextHintTextColor));
        // Shows a Next action key on the keyboard.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        // 20 dp is the same left padding setCurrentContainer uses while the badge is hidden.
        editText.setPadding((int) (20 * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));
        editText.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        bottomLayout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        updateAnswerBonusButtonStatus();
    }

    // MAIN FUNCTIONS
    // ************************************************

    public void setCurrentContainer() {
        // Update General Layout
        LinearLayout.LayoutParams questionContainerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        // The cast expects the parent to be a LinearLayout. For example, weight 1.3 against one
        // next card at weight 1 gives this card 1.3 / 2.3, about 57% of the space.
        questionContainerLayoutParams.weight = 1.3f;
        setLayoutParams(questionContainerLayoutParams);

        // Only the current card shows the idea button; setNextContainer hides it.
        bonusButton.setVisibility(VISIBLE);

        // Update TextView
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The -15 dp top margin pulls the answer field up toward the category row.
        editTextLayoutParams.setMargins((int) (0 * dp), (int) (-15 * dp), (int) (0 * dp), (int) (0 * dp));
        editText.setLayoutParams(editTextLayoutParams);
        // Picks 20 dp when the badge is hidden and 12 dp when it is shown, because the visible
        // badge already takes 30 dp on the left.
        editText.setPadding((int) ((pointContainerLayout.getVisibility() == GONE ? 20 : 12) * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));

        editText.setTextSize(17);

        // Update Point Layout
        LinearLayout.LayoutParams pointLayoutLayoutParams = new LinearLayout.LayoutParams((int) (22 * dp), (int) (22 * dp));
        pointLayoutLayoutParams.setMargins((int) (10 * dp), (int) (-5 * dp), (int) (0 * dp), (int) (0 * dp));
        pointLayout.setLayoutParams(pointLayoutLayoutParams);
        pointLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Update Point TextView
        pointTextView.setTextSize(14);
    }

    public void setNextContainer() {
        // Update General Layout
        LinearLayout.LayoutParams questionContainerLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        questionContainerLayoutParams.weight = 1;
        setLayoutParams(questionContainerLayoutParams);

        // INVISIBLE keeps the button's space, so the category name's width does not change.
        bonusButton.setVisibility(INVISIBLE);

        // Update TextView
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editTextLayoutParams.setMargins((int) (0 * dp), (int) (-12 * dp), (int) (0 * dp), (int) (0 * dp));
        editText.setLayoutParams(editTextLayoutParams);
        // Smaller counterparts of setCurrentContainer's values: 15 dp without the badge, 9 dp with
        // it.
        editText.setPadding((int) ((pointContainerLayout.getVisibility() == GONE ? 15 : 9) * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));

        editText.setTextSize(14);

        // Update Point Layout
        LinearLayout.LayoutParams pointLayoutLayoutParams = new LinearLayout.LayoutParams((int) (18 * dp), (int) (18 * dp));
        pointLayoutLayoutParams.setMargins((int) (10 * dp), (int) (-4 * dp), (int) (0 * dp), (int) (0 * dp));
        pointLayoutLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        pointLayout.setLayoutParams(pointLayoutLayoutParams);

        // Update Point TextView
        pointTextView.setTextSize(11);
    }

    public void setFullScreenLayout() {
        // Gives both rows an equal share of the card's height.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 50));
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 50));
    }

    public void setLayoutForKeyboard() {
        // Restores the 65/35 split set in the constructor.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 65));
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 35));
    }

    public void updateAnswerPoints(int points) {
        pointContainerLayout.setVisibility(VISIBLE);
        // Always uses 12 dp here, whichever of setCurrentContainer or setNextContainer was applied
        // last.
        editText.setPadding((int) (12 * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));
        GradientDrawable pointLayoutGradient = new GradientDrawable();
        // 0 maps to the wrong colour, 1 to regular and 2 to rare. Any other value, including 3 or
        // a negative number, maps to super rare.
        pointLayoutGradient.setColor(ContextCompat.getColor(getContext(), (points == 0 ? R.color.HWMGameWrongAnswerColor : (points == 1 ? R.color.HWMGameRegularAnswerColor : (points == 2 ? R.color.HWMGameRareAnswerColor : R.color.HWMGameSuperRareAnswerColor)))));
        pointLayoutGradient.setCornerRadius(10);

        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            pointLayout.setBackgroundDrawable(pointLayoutGradient);
        } else {
            pointLayout.setBackground(pointLayoutGradient);
        }

        // The plus sign is added only for positive values: 2 shows "+2", 0 shows "0", and -1 shows
        // "-1".
        pointTextView.setText((points > 0 ? "+" : "") + String.valueOf(points));
    }

    public void hideAnswerPoints() {
        pointContainerLayout.setVisibility(GONE);
        // 20 dp while the idea button is visible (current card) and 15 dp otherwise. These are the
        // badge-hidden values of setCurrentContainer and setNextContainer.
        editText.setPadding((int) ((bonusButton.getVisibility() == VISIBLE ? 20 : 15) * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));
    }

    public void disableBonusButton() {
        bonusButton.setDisabled();
    }

    public void updateAnswerBonusButtonStatus() {
        // No-op
    }
}
