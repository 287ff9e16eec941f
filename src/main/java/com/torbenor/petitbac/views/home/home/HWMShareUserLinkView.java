/*
 * Card that shows the current user's share link with their avatar and a copy button. Tapping the
 * card opens the system share chooser with the link as plain text, and the button puts the link on
 * the clipboard and shows a toast. Both actions log a GameAnalytics design event and read the link
 * from HWMUserManager at tap time, while the text on screen is the link read once when the view is
 * built.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gameanalytics.sdk.GameAnalytics;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMPlayerImage;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMShareUserLinkView extends LinearLayout {

  private Context context;
  private float dp;

  public HWMShareUserLinkView(Context context) {
    super(context);

    this.context = context;
    initView();

    setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            GameAnalytics.addDesignEvent("DidTapShareFriendIdButton:android");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // Link is fetched when tapped, not taken from the text view.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, HWMUserManager.getInstance().getUserShareLink());
            // Starts the chooser from the given context without FLAG_ACTIVITY_NEW_TASK, so that
            // context must be able to start activities directly, such as an Activity.
            context.startActivity(Intent.createChooser(sharingIntent, "User friend link"));
          }
        }
    );
  }

  private void initView() {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    this.dp = metrics.density;

    // Darker rounded background of the outer view; the inner card's bottom margin of 5 leaves a
    // strip of it visible below the card.
    HWMUtility.setRoundedBackground(this.context, this, R.color.HWMGameSuperRareAnswerColorDark, 10.f);

    LinearLayout mainLayout = new LinearLayout(this.context);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    HWMUtility.setRoundedBackground(this.context, mainLayout, R.color.HWMGameSuperRareAnswerColor, 10.f);
    addView(mainLayout, HWMUtility.getLinearLayoutParamsWithMargins(this.context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 5));

    float offset = 20.f;
    HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(this.context);
    titleTextView.setMaxLines(1);
    titleTextView.setMinTextSize(12.f);
    titleTextView.setSingleLine();
    titleTextView.setTextSize(16);
    titleTextView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
    titleTextView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/HVD Fonts - MikadoMedium.otf"));
    titleTextView.setGravity(android.view.Gravity.CENTER_VERTICAL);
    titleTextView.setText(R.string.kShareFightListId);
    // Title row is 20dp tall (offset times density); its margins go to the helper as raw numbers.
    titleTextView.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(this.context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(offset * dp), 10, 5, 10, 0));
    mainLayout.addView(titleTextView);

    LinearLayout controlLayout = new LinearLayout(this.context);
    controlLayout.setOrientation(LinearLayout.HORIZONTAL);
    // Height 0 with weight 1 makes the control row take the card's remaining height under the
    // title.
    controlLayout.setLayoutParams(HWMUtility.getLinearLayoutParamsWithMargins(this.context, LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.f, 0, 0, 0, 0));
    mainLayout.addView(controlLayout);

    // 30dp avatar of the current user.
    HWMPlayerImage playerImage = new HWMPlayerImage(getContext(), HWMUser.getParseCurrentUser(), (int)(30 * dp), R.color.white, R.color.HWMMainColor, false, false);
    controlLayout.addView(playerImage, HWMUtility.getLinearLayoutParamsWithMargins(this.context, (int)(30 * dp), LinearLayout.LayoutParams.MATCH_PARENT, 8, 0, 5, 3));

    HWMAutoResizeTextView userLinkTextView = new HWMAutoResizeTextView(this.context);
    userLinkTextView.setMaxLines(1);
    userLinkTextView.setMinTextSize(10.f);
    userLinkTextView.setSingleLine();
    userLinkTextView.setTextSize(14);
    userLinkTextView.setText(HWMUserManager.getInstance().getUserShareLink());
    userLinkTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    userLinkTextView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
    userLinkTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoRegular.otf"));
    // Zero width with weight 1 lets the link text fill the space between the avatar and the 60dp
    // button, shrinking from 14 down to 10 to fit on one line.
    controlLayout.addView(userLinkTextView, HWMUtility.getLinearLayoutParamsWithMargins(this.context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f, 5, 0, 8, 0));

    HWMReliefButton shareButton = new HWMReliefButton(this.context);
    shareButton.setTitle(R.string.kCopyLink, R.color.HWMMainColor, 15.f);
    shareButton.setMainColor(R.color.white);
    shareButton.setReliefColor(R.color.HWMWhiteDark);
    shareButton.setAction(
        new HWMIAction() {
          @Override
          public void onClick() {

            GameAnalytics.addDesignEvent("DidTapCopyFriendId:android");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("user-link", HWMUserManager.getInstance().getUserShareLink());
            // Replaces whatever was on the clipboard with the plain-text link.
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, context.getString(R.string.kLinkCopied), Toast.LENGTH_LONG).show();
          }
        }
    );
    controlLayout.addView(shareButton, HWMUtility.getLinearLayoutParamsWithMargins(this.context, (int)(60 * this.dp), LinearLayout.LayoutParams.MATCH_PARENT, 5, 4, 5, 5));
  }
}
