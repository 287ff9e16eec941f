/*
 * Builds a static FAQ screen: a white vertical layout with a top bar above a single scrolling
 * TextView. initView joins seven title and description string resources into one text, with each
 * title ending in one newline and each description in two. It then marks each title range with a
 * bold typeface span. The span offsets are running sums of the preceding piece lengths, so they
 * are only right while the pieces are concatenated in exactly the order used in finalText.
 */
package com.torbenor.petitbac.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMCustomTypefaceSpan;
import com.torbenor.petitbac.views.common.HWMBasicTopBar;

public class HWMFaqActivity extends HWMBaseActivity {

    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setLayoutParams(new AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        setContentView(mainLayout);

        // The top bar is added first so it sits above the text in the vertical layout.
        initTopBar();
        initView();
    }

    private void initTopBar(){
        HWMBasicTopBar topBar = new HWMBasicTopBar(mainLayout.getContext(), this, R.string.kFAQ, true);
        mainLayout.addView(topBar);
    }

    private void initView(){
        // Density converts dp to pixels; e.g. at a density of 2.0 the 10 dp padding becomes 20 px.
        float scale = this.getResources().getDisplayMetrics().density;

        TextView mainTextView = new TextView(this);
        // This text is overwritten by the spannable set at the end of initView.
        mainTextView.setText(R.string.fa_circle);
        mainTextView.setTextColor(Color.BLACK);
        // setTextSize with one argument uses scaled pixels, so the size follows the user's font
        // scale setting.
        mainTextView.setTextSize(15.0f);
        mainTextView.setTypeface(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoRegular.otf"));
        mainTextView.setGravity(Gravity.LEFT);
        // Lets the TextView scroll its own text, since it is not placed inside a ScrollView.
        mainTextView.setMovementMethod(new ScrollingMovementMethod());
        int padding10 = (int) (10 * scale);
        // Always 0, so only the left and right sides get padding.
        int padding0 = (int) (0 * scale);
        mainTextView.setPadding(padding10, padding0, padding10, padding0);

        // Only the first title has a leading newline, which adds a blank line under the top bar;
        // that newline falls inside the first bold span.
        String textRestorePurchasesTitle = "\n" + getString(R.string.kFaqTitleRestorePurchase) + "\n";
        String textRestorePurchases = getString(R.string.kFaqDescriptionRestorePurchase) + "\n\n";

        String textSyncTitle = getString(R.string.kFaqTitleSynchronisation) + "\n";
        String textSync = getString(R.string.kFaqDescriptionSynchronisation) + "\n\n";

        String textFindFriendsTitle = getString(R.string.kFaqTitleFindAFriend) + "\n";
        String textFindFriends = getString(R.string.kFaqDescriptionFindAFriend) + "\n\n";

        String textCoinsRevelationsTitle = getString(R.string.kFaqTitleCoinsAndRevelations) + "\n";
        String textCoinsRevelations = getString(R.string.kFaqDescriptionCoinsAndRevelations) + "\n\n";

        String textGiveUpTitle = getString(R.string.kFaqTitleGiveUp) + "\n";
        String textGiveUp = getString(R.string.kFaqDescriptionGiveUp) + "\n\n";

        String textSuggestAnswerTitle = getString(R.string.kFaqTitleSuggestAnswer) + "\n";
        String textSuggestAnswer = getString(R.string.kFaqDescriptionSuggestAnswer) + "\n\n";

        String textFacebookOptionnalTitle = getString(R.string.kFaqTitleFacebookPermission) + "\n";
        String textFacebookOptionnal = getString(R.string.kFaqDescriptionFacebookPermission) + "\n\n";

        // This order must match the order in which the span offsets below are summed.
        String finalText = textRestorePurchasesTitle + textRestorePurchases +
                textSyncTitle + textSync +
                textFindFriendsTitle + textFindFriends +
                textCoinsRevelationsTitle + textCoinsRevelations +
                textGiveUpTitle + textGiveUp +
                textSuggestAnswerTitle + textSuggestAnswer +
                textFacebookOptionnalTitle + textFacebookOptionnal;

        Spannable finalTextSpannable = new SpannableString(finalText);
        int startIndex = 0;
        // The first span covers the whole first title, from offset 0 to its length, including both
        // of its newlines.
        int endIndex = textRestorePurchasesTitle.length();
        CharacterStyle cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the bold range.
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each later span starts after all preceding pieces and ends after its own title; e.g.
        // with a 10-character first title and a 40-character first description, the second title
        // span starts at 50.
        startIndex = (textRestorePurchasesTitle + textRestorePurchases).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle).length();
        // A new span object is created for every range, because setting an existing span object
        // again moves it instead of adding a second range.
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle).length();
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle).length();
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations + textGiveUpTitle).length();
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations + textGiveUpTitle + textGiveUp).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations + textGiveUpTitle + textGiveUp + textSuggestAnswerTitle).length();
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations + textGiveUpTitle + textGiveUp + textSuggestAnswerTitle + textSuggestAnswer).length();
        endIndex = (textRestorePurchasesTitle + textRestorePurchases + textSyncTitle + textSync + textFindFriendsTitle + textFindFriends + textCoinsRevelationsTitle + textCoinsRevelations + textGiveUpTitle + textGiveUp + textSuggestAnswerTitle + textSuggestAnswer + textFacebookOptionnalTitle).length();
        cs = new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this,"fonts/HVD Fonts - MikadoBold.otf"));
        // Last title span; every description, including this final one, stays in the regular
        // typeface.
        finalTextSpannable.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mainTextView.setText(finalTextSpannable);

        // Fills the space under the top bar, which is the area the text scrolls within.
        mainLayout.addView(mainTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
