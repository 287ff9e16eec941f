/*
 * Combines a text field and a fixed-width send button in one horizontal row. The field is drawn as
 * two nested layouts: an outer one in the border colour and an inner white one. The inner one sits
 * lower by a smaller top margin, so a strip of border colour shows along the top, and both have
 * only their left corners rounded. The constructor builds both children through initView. Later
 * setter calls change the hint, the button title or action, the text and the enabled state, and
 * setFocus requests focus and the soft keyboard.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMConstants;

//
//<b>Dependencies :
//
//    HWMConstants, HWMReliefButton, HWMFontManager</b>
//
//<h3>Description :</h3>
//
//Custom Edit Text Layout with an action button
//
public class HWMEditText extends LinearLayout {

    //Views
    private EditText editText;
    private HWMReliefButton actionButton;

    //Attributes
    private float dp = HWMConstants.getDp(this.getContext());

    /* Constructor */
    public HWMEditText(Context context) {
        // Field initialisers such as dp run after super(context) returns, so getContext() already
        // holds the context when dp is computed.
        super(context);

        //init View
        initView();
    }

    /* Init view */
    public void initView() {
        // Public but already run by the constructor; each further call appends another field and
        // button to this row.
        setOrientation(HORIZONTAL);

        //init EditText
        initEditText();

        //init Button
        initActionButton();
    }

    //Init edit text
    private void initEditText() {

        //Outside LinearLayout
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the field all the space left over after the 70dp button.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // At dp = 3 this is (int) 7.5 = 7 px.
        params.topMargin = (int) (2.5 * dp);
        GradientDrawable gdOutside = new GradientDrawable();
        gdOutside.setColor(ContextCompat.getColor(getContext(), R.color.HWMEditTextBorderColor));
        // Pairs of x/y radii for top-left, top-right, bottom-right and bottom-left. The left
        // corners are rounded by 5 raw pixels, not scaled by dp, and the right corners stay square
        // where the field meets the button.
        float[] radii = {5, 5, 0, 0, 0, 0, 5, 5};
        gdOutside.setCornerRadii(radii);

        // set background
        int sdk = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16 (Jelly Bean), so older versions need the
        // deprecated setBackgroundDrawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            ll.setBackgroundDrawable(gdOutside);
        } else {
            ll.setBackground(gdOutside);
        }

        addView(ll, params);

        //Inside LinearLayout
        LinearLayout ll2 = new LinearLayout(getContext());
        ll2.setOrientation(HORIZONTAL);
        // Indents the typed text 10dp from the inner layout's left edge.
        ll2.setPadding((int) (10 * dp), 0, 0, 0);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params2 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // At dp = 3 this is 5 px, so the top 5 px of the outer layout keep the border colour above
        // the white inner layout.
        params2.topMargin = (int) (dp * (5.0 / 3));
        GradientDrawable gdInside = new GradientDrawable();
        gdInside.setColor(ContextCompat.getColor(getContext(), R.color.white));
        float[] radii2 = {5, 5, 0, 0, 0, 0, 5, 5};
        gdInside.setCornerRadii(radii2);
        // set background
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            ll2.setBackgroundDrawable(gdInside);
        } else {
            ll2.setBackground(gdInside);
        }
        ll.addView(ll2, params2);

        //Create EditText
        editText = new EditText(getContext());
        // Plain text with sentence capitalisation and no keyboard suggestions. No editor action
        // listener is set, so sending happens only through the button.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Default hint until setHint replaces it.
        editText.setHint(R.string.kLoginUsernameHint);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.HWMEditTextHintTextColor));
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll2.addView(editText, params4);

    }

    //Init button
    private void initActionButton() {

        //Create Button
        actionButton = new HWMReliefButton(getContext(), 2.5f);
        actionButton.setTitle(R.string.kSend, R.color.white);
        actionButton.setMainColor(R.color.HWMSendButtonColor, true, false);
        actionButton.setReliefColor(R.color.HWMSendButtonReliefColor, true, false);

        // Fixed 70dp width; the field takes the rest of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (70 * dp), LayoutParams.MATCH_PARENT);
        addView(actionButton, params);
    }

    /* Actions */
    //Set hint
    public void setHint(int hintResourceId) {
        editText.setHint(hintResourceId);
    }

    //Set Button Title
    public void setActionTitle(int titleResourceId) {
        actionButton.setTitle(titleResourceId, R.color.white);
    }

    //Set Action
    public void setAction(HWMIAction action) {
        // Hands the action straight to the relief button, which runs it on click.
        actionButton.setAction(action);
    }

    //Get text
    public String getText() {
        // Trimmed, so "  abc " returns "abc" and input of only spaces returns an empty string.
        return editText.getText().toString().trim();
    }

    //Set text
    public void setText(String text) {
        editText.setText(text);
    }

    //Set EditText enable
    public void setEditTextEnabled(boolean enabled) {
        // Affects only the text field; the send button keeps its own state.
        editText.setEnabled(enabled);
    }

    //set Focus
    public void setFocus() {

        //Get Focus
        editText.setFocusableInTouchMode(true);
        // The field is made focusable in touch mode first, because in touch mode requestFocus
        // fails for a view that is not focusable there.
        editText.requestFocus();

        //Show keyboard
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Show Keyboard
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs 200 ms after requestFocus, posted to the view's queue; flag 0 asks for the
                // keyboard without forcing it.
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

}
