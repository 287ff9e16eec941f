/*
 * Shows the sign-in screen, or skips it and opens HWMHomeActivity when a Parse user already exists
 * together with a Facebook access token or a guest session. Otherwise the screen is built in code
 * inside the layout's main linear layout: a weighted logo area sits above a fixed-height container
 * that holds the Facebook button, its feature panel and a guest link. Either button goes through
 * HWMLoginManager. On success the user id goes to GameAnalytics, a tutorial flag is saved, and the
 * home screen replaces this one. A guest failure that asks for input swaps the guest link for a
 * name form, and a layout listener compacts the screen while the soft keyboard is up.
 */
package com.torbenor.petitbac.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.gameanalytics.sdk.GameAnalytics;
import com.parse.ParseFacebookUtils;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMILogin;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMLoginManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMEditText;
import com.torbenor.petitbac.views.common.HWMLoader;
import com.torbenor.petitbac.views.common.HWMReliefButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMLoginActivity extends HWMBaseActivity {

    /**
     * These sizes are in dp. Each use multiplies them by the dp field to get pixels, so 55 dp at a
     * density of 2.0 gives 110 px.
     */
    private static final int FACEBOOK_LOGIN_BUTTON_HEIGHT = 55;
    private static final int FACEBOOK_DESCRIPTION_HEIGHT = 142;
    private static final int LOGIN_BUTTON_MARGIN_Y = 16;
    private static final int GUEST_LOGIN_BUTTON_HEIGHT = 20;
    private static final int GUEST_LOGIN_TEXTFIELD_HEIGHT = 50;
    private static final int GUEST_LOGIN_RANDOM_NAME_BUTTON_HEIGHT = 30;

    /**
     * Screen density, read in initActivity. Every hard-coded size in this class is multiplied by
     * it and truncated to int; for example, 27.5 dp at a density of 3.0 gives 82.5, stored as 82
     * px.
     */
    private float dp;
    private HWMLoader loader;

    private LinearLayout mainLayout;
    private RelativeLayout mainRelativeLayout;
    private LinearLayout loginTextImageViewLayout;
    private RelativeLayout loginLogoImageViewLayout;
    private ImageView loginLogoImageView;
    private LinearLayout loginContainerLinearLayout;
    private RelativeLayout facebookLoginLayout;
    private LinearLayout facebookDescriptionLayout;
    private TextView guestLoginButton;
    private HWMReliefButton facebookLoginButton;
    private HWMEditText editText;

    /**
     * Set at the end of initActivity. initActivity appends new children to mainLayout on every
     * call, so this flag keeps onResume from building the views a second time.
     */
    private boolean hasBeenInitialized = false;
    /**
     * Cleared when a login or sign-up request starts and set again by the login callbacks, so taps
     * made while a request is pending are ignored. The Facebook, guest and sign-up paths share
     * this one flag, so one pending request blocks the others.
     */
    private boolean canPerformLogin = true;

    private final Point screenSize = new Point();

    // MARK: Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmlogin);

        // Both parts are needed: a cached Parse user alone does not skip the screen unless a
        // Facebook token is present or HWMUtility reports a guest account.
        if (HWMUser.getParseCurrentUser() != null && (AccessToken.getCurrentAccessToken() != null || HWMUtility.isGuestUser())) {

            // The views are not built on this path, because loadMainActivity finishes this
            // activity right away.
            loadMainActivity();
        } else {

            initActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps initActivity to at most one run per instance. Once onCreate has built the views, a
        // second call would add another copy of the logo column and the button container to
        // mainLayout.
        if (!hasBeenInitialized) {

            initActivity();
        }
    }

    @Override
    public void onBackPressed() { // Allow back button to leave application

        // Starting the launcher's home intent sends the app to the background instead of finishing
        // this activity or returning to an earlier screen, so the login screen is still as it was
        // when the user comes back.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private void loadMainActivity() {

        Intent intent = new Intent(this, HWMHomeActivity.class);
        // A shared user link that opened the app is handed on to the home screen.
        intent.setData(getIntent().getData());
        startActivity(intent);

        // Finishing removes the login screen from the back stack, so pressing back on the home
        // screen does not return here.
        this.finish();
    }

    // MARK: Facebook SDK

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ParseFacebookUtils receives every activity result first, so a Facebook sign-in it
        // started from this activity can finish. Results of other requests still reach the
        // superclass.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // MARK: Initialisation

    private void initActivity() {

        // dp converts the dp sizes used by every init method below, so it must be set before they
        // run.
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);
        dp = getResources().getDisplayMetrics().density;

        // One loader per built screen. The guest and sign-up paths show it, and the guest
        // callbacks dismiss it.
        loader = new HWMLoader(this);

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLoginLayout);
        mainLayout = (LinearLayout) findViewById(R.id.mainLoginLayout);
        mainLayout.setClipChildren(false);
        // The listener uses views that initLoginLogos and initLoginButtonContainer create further
        // down. It only runs on a layout pass after this method returns, so those fields are set
        // by then. It fires on every layout pass, not only when the keyboard changes.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: a root view 1920 px high with a visible frame ending at 1100 gives 820
                // px, which is more than 288 (15% of 1920), so the keyboard counts as open. With
                // no keyboard the gap is only a navigation bar of about 120 px, and the else
                // branch runs.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened

                    loginTextImageViewLayout.setVisibility(View.GONE);

                    // Checking the panel's visibility makes the resize and the 25 dp logo shift
                    // happen once per keyboard change; without it, every later layout pass would
                    // move the logo another 25 dp. Both heights drop by the same 114.5 dp, from
                    // 207 to 92.5 and from 309 to 194.5, so the container shrinks by exactly what
                    // the Facebook area loses.
                    if (facebookDescriptionLayout.getVisibility() == View.VISIBLE) {

                        loginLogoImageViewLayout.setPadding(0, 0, 0, 0);
                        loginLogoImageView.setY(loginLogoImageView.getY() + ((int) (25 * dp)));

                        facebookLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (92.5 * dp)));
                        loginContainerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (194.5 * dp)));
                    }

                    // Hiding the panel here marks the compact state that the next layout pass
                    // checks.
                    facebookDescriptionLayout.setVisibility(View.GONE);
                } else {
                    // keyboard is closed

                    loginTextImageViewLayout.setVisibility(View.VISIBLE);

                    // Undoes the open-keyboard branch only if it ran: padding goes back to 20 dp
                    // top and 5 dp bottom, the logo moves back up 25 dp, and the heights return to
                    // 207 and 309 dp. Before the keyboard first opens the panel is visible, so the
                    // container keeps the 257 dp it got in initLoginButtonContainer.
                    if (facebookDescriptionLayout.getVisibility() == View.GONE) {

                        loginLogoImageViewLayout.setPadding(0, (int) (20 * dp), 0, (int) (5 * dp));
                        loginLogoImageView.setY(loginLogoImageView.getY() - ((int) (25 * dp)));
                    
                        facebookLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (207 * dp)));
                        loginContainerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (309 * dp)));
                    }

                    facebookDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        initLoginLogos();
        initLoginButtonContainer();

        hasBeenInitialized = true;
    }

    private void initLoginLogos() {

        // Weight 1 with zero height lets this column take whatever height mainLayout has left
        // after the fixed-height login container. Clipping is turned off down this chain so the
        // logo can still be drawn after setY moves it outside its box.
        LinearLayout loginLogosLayout = new LinearLayout(this);
        loginLogosLayout.setOrientation(LinearLayout.VERTICAL);
        loginLogosLayout.setClipChildren(false);
        mainLayout.addView(loginLogosLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float)1));

        loginLogoImageViewLayout = new RelativeLayout(this);
        loginLogoImageViewLayout.setClipChildren(false);
        loginLogoImageViewLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        loginLogoImageViewLayout.setPadding(0, (int) (20 * dp), 0, (int) (5 * dp));
        // The logo box takes the space left over above the 60 dp text strip added next, and its
        // gravity keeps the logo at its bottom centre.
        loginLogosLayout.addView(loginLogoImageViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float)1));

        loginLogoImageView = new ImageView(this);
        loginLogoImageView.setAdjustViewBounds(true);
        loginLogoImageView.setImageResource(R.drawable.icloginlogo3);
        loginLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loginLogoImageViewLayout.addView(loginLogoImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // This strip is the view the keyboard listener hides while the keyboard is open.
        loginTextImageViewLayout = new LinearLayout(this);
        loginTextImageViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loginTextImageViewLayout.setPadding((int) (20 * dp), 0, (int) (20 * dp), (int) (5 * dp));
        loginLogosLayout.addView(loginTextImageViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * dp)));

        ImageView loginTextImageView = new ImageView(this);
        loginTextImageView.setImageResource(R.drawable.iclogintext3);
        loginTextImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loginTextImageViewLayout.addView(loginTextImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * init the both FB and public view
     */
    private void initLoginButtonContainer() {

        loginContainerLinearLayout = new LinearLayout(this);
        loginContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        loginContainerLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loginContainerLinearLayout.setClipChildren(false);
        mainLayout.addView(loginContainerLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(257 * dp)));

        // The call order sets the vertical order in this column: the Facebook area comes first,
        // then the guest link. The 207 dp area plus the link's 4 + 20 + 20 dp comes to 251 dp,
        // which fits inside the 257 dp. showUsernameView later puts its name form in the guest
        // link's place at the end.
        initFacebookLoginLayout();
        initGuestLoginButton();
    }

    private void initFacebookLoginLayout() {

        facebookLoginLayout = new RelativeLayout(this);
        facebookLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loginContainerLinearLayout.addView(facebookLoginLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (207 * dp)));

        // The button must exist before the description, because the description's layout rule
        // reads the button's id.
        initFacebookLoginButton();
        initFacebookDescription();
    }

    private void initFacebookLoginButton() {

        facebookLoginButton = new HWMReliefButton(this);
        facebookLoginButton.setTitle(R.string.kLoginFacebook, R.color.white, 19);
        facebookLoginButton.setTitleMargin(40, 0, 40, 0);
        facebookLoginButton.setImageAtLeft(R.drawable.icfacebooklogin, 30, 20, 15);
        facebookLoginButton.setMainColor(R.color.HWMFacebookColor);
        facebookLoginButton.setReliefColor(R.color.HWMFacebookReliefColor);
        // A tap reaches didTapFacebookLoginButton through the HWMIAction callback.
        facebookLoginButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                didTapFacebookLoginButton();
            }
        });

        RelativeLayout.LayoutParams facebookLoginButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (FACEBOOK_LOGIN_BUTTON_HEIGHT * dp));
        facebookLoginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The button sits 35 dp in from each side and spans 27.5 to 82.5 dp from the top of the
        // 207 dp area.
        facebookLoginButtonParams.setMargins((int) (35 * dp), (int) (27.5 * dp), (int) (35 * dp), (int) (LOGIN_BUTTON_MARGIN_Y * dp));
        facebookLoginLayout.addView(facebookLoginButton, facebookLoginButtonParams);

        ImageView publicOfferImage = new ImageView(this);
        publicOfferImage.setImageResource(R.drawable.pastilleofferloginscreen);
        publicOfferImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams publicOfferImageParams = new RelativeLayout.LayoutParams((int) (55 * dp), (int) (55 * dp));
        publicOfferImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        publicOfferImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        publicOfferImageParams.setMargins(0, 0, (int) (20 * dp), 0);
        // Added after the button, so where the two overlap, the 55 dp badge in the top-right
        // corner is drawn over the button.
        facebookLoginLayout.addView(publicOfferImage, publicOfferImageParams);
    }

    /**
     * add the content to describe each action of the button
     */
    private void initFacebookDescription() {

        facebookDescriptionLayout = new LinearLayout(this);
        facebookDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
        facebookDescriptionLayout.setGravity(Gravity.CENTER);
        facebookDescriptionLayout.setPadding(0, (int) (20 * dp), 0, 0);
        // A 55 dp top margin plus this 142 dp height ends at 197 dp, inside the 207 dp area. When
        // the keyboard listener cuts the area to 92.5 dp, it also hides this panel.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (142 * dp));
        rl.addRule(RelativeLayout.ALIGN_TOP, facebookLoginButton.getId());
        rl.setMargins((int) (15 * dp), (int) (55 * dp), (int) (15 * dp), 0);
        facebookDescriptionLayout.setLayoutParams(rl);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(this, R.color.HWMLoginDescriptionBackgroundColor));
        // The corner radius is in pixels and is not multiplied by dp.
        gd.setCornerRadius(10);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            facebookDescriptionLayout.setBackgroundDrawable(gd);
        } else {
            facebookDescriptionLayout.setBackground(gd);
        }

        // Index 0 makes the panel the first child, so it is drawn beneath the button and badge,
        // which overlap its top edge.
        facebookLoginLayout.addView(facebookDescriptionLayout, 0);

        // Each entry needs a "title" string resource plus either an "icon" string resource, drawn
        // as a Font Awesome glyph, or an "image" drawable, tinted white. The values are boxed ints
        // that the loop unboxes, so a missing "title" would throw a NullPointerException.
        List<Map<String, Object>> itemsContent = new ArrayList<>();
        Map<String, Object> member;

        member = new HashMap<>();
        member.put("icon", R.string.fa_comment);
        member.put("title", R.string.kFacebookDescription1);
        itemsContent.add(member);

        member = new HashMap<>();
        member.put("image", R.drawable.ictabbarstatsdark);
        member.put("title", R.string.kFacebookDescription2);
        itemsContent.add(member);

        member = new HashMap<>();
        member.put("icon", R.string.fa_camera);
        member.put("title", R.string.kFacebookDescription3);
        itemsContent.add(member);

        member = new HashMap<>();
        member.put("image", R.drawable.speoffer);
        member.put("title", R.string.kFacebookDescription4);
        itemsContent.add(member);

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(0, (int) (15 * dp), 0, (int) (5 * dp));
        facebookDescriptionLayout.addView(textLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < itemsContent.size(); i++) {

            Map<String, Object> itemContent = itemsContent.get(i);
            if (itemContent != null) {

                LinearLayout itemLine = new LinearLayout(this);
                itemLine.setOrientation(LinearLayout.HORIZONTAL);
                itemLine.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
                // Zero height with weight 1 gives the four rows equal shares of the panel's height
                // after padding.
                textLayout.addView(itemLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1));

                // A row with both keys would get both views, icon first; a row with neither starts
                // with its title.
                if (itemContent.containsKey("icon")) {

                    TextView icon = new TextView(this);
                    icon.setTextSize(18);
                    // The int cast unboxes the Integer, so setText(int) looks up the string
                    // resource instead of showing the number.
                    icon.setText((int) itemContent.get("icon"));
                    icon.setGravity(Gravity.CENTER);
                    icon.setTextColor(ContextCompat.getColor(this, R.color.white));
                    icon.setTypeface(HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
                    itemLine.addView(icon, new LinearLayout.LayoutParams((int) (35 * dp), LinearLayout.LayoutParams.MATCH_PARENT));
                }

                if (itemContent.containsKey("image")) {

                    ImageView img = new ImageView(this);
                    img.setImageResource((int) itemContent.get("image"));
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // SRC_IN keeps the drawable's shape but paints it white, to match the glyph
                    // rows.
                    img.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
                    itemLine.addView(img, new RelativeLayout.LayoutParams((int) (35 * dp), RelativeLayout.LayoutParams.MATCH_PARENT));
                }

                TextView title = new TextView(this);
                title.setText((int) itemContent.get("title"));
                title.setTextColor(ContextCompat.getColor(this, R.color.white));
                title.setTextSize(16);
                // A single line keeps long titles from wrapping beyond the row's share of the
                // height.
                title.setSingleLine();
                title.setMaxLines(1);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf"));
                itemLine.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void didTapFacebookLoginButton() {
        // Unlike the guest path, this path shows no loader while the request runs.
        if (canPerformLogin) {

            canPerformLogin = false;

            HWMLoginManager.getInstance().loginWithFacebook(this, new HWMILogin() {
                @Override
                public void onSuccess(boolean isNewUser) {

                    canPerformLogin = true;

                    // The analytics user id and the tutorial flag are written only when a Parse
                    // user is present, but the home screen opens after any success.
                    HWMUser currentUser = HWMUser.getParseCurrentUser();
                    if (currentUser != null) {

                        GameAnalytics.configureUserId(currentUser.getObjectId());

                        if (isNewUser) {

                            // The flag is written on every success and is true only for a new
                            // account, so a value left by an earlier sign-up is overwritten.
                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                            GameAnalytics.addDesignEvent("AccountCreated:Facebook:android");
                        } else {

                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                        }
                    }

                    loadMainActivity();

                }

                @Override
                public void onError(boolean needsToShowUIInput) {

                    // On failure only the flag is reset; the user stays on this screen and can tap
                    // again.
                    canPerformLogin = true;
                }
            }, true);
        }
    }

    private void initGuestLoginButton() {

        guestLoginButton = new TextView(this);
        // A plain TextView serves as the button, with its click sound turned off.
        guestLoginButton.setSoundEffectsEnabled(false);
        guestLoginButton.setText(R.string.kLoginGuest);
        guestLoginButton.setTextSize(17);
        guestLoginButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        guestLoginButton.setGravity(Gravity.CENTER);
        guestLoginButton.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf"));

        LinearLayout.LayoutParams guestLoginButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GUEST_LOGIN_BUTTON_HEIGHT * dp));
        guestLoginButtonParams.setMargins((int) (20 * dp), (int) (4 * dp), (int) (20 * dp), (int) (20 * dp));
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didTapGuestLoginButton();
            }
        });
        loginContainerLinearLayout.addView(guestLoginButton, guestLoginButtonParams);
    }

    // MARK: Actions

    private void didTapGuestLoginButton() {
        if (canPerformLogin) {
            canPerformLogin = false;
            // The loader stays up until one of the callbacks below dismisses it.
            loader.show(R.string.kLoaderConnectionTitle);

            HWMLoginManager.getInstance().loginGuestUser(new HWMILogin() {
                @Override
                public void onSuccess(boolean isNewUser) {
                    canPerformLogin = true;
                    loader.dismiss();

                    HWMUser currentUser = HWMUser.getParseCurrentUser();
                    if (currentUser != null) {

                        GameAnalytics.configureUserId(currentUser.getObjectId());

                        if (isNewUser) {

                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                            GameAnalytics.addDesignEvent("AccountCreated:Guest:android");
                        } else {

                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                        }
                    }

                    loadMainActivity();
                }

                @Override
                public void onError(boolean needsToShowUIInput) {

                    canPerformLogin = true;
                    loader.dismiss();

                    // changes presentation
                    if (needsToShowUIInput) {
                        // When the manager asks for input, the guest link is replaced by a name
                        // form. Otherwise the screen stays as it was, and the link can be tapped
                        // again.
                        showUsernameView();
                    }
                }
            });

        }
    }

    private void showUsernameView() {

        // The Facebook button's bottom margin shrinks from 16 to 8 dp to make room for the form.
        RelativeLayout.LayoutParams facebookLoginParams = (RelativeLayout.LayoutParams) facebookLoginButton.getLayoutParams();
        facebookLoginParams.bottomMargin = (int) (8 * dp);
        facebookLoginButton.setLayoutParams(facebookLoginParams);

        // Removing the guest link means didTapGuestLoginButton cannot run again, so this form is
        // added only once per screen.
        loginContainerLinearLayout.removeView(guestLoginButton);

        LinearLayout usernameLinearLayout = new LinearLayout(this);
        usernameLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // The 88 dp column holds the 50 dp text field and the 20 dp link with 8 dp above and below
        // it: 50 + 8 + 20 + 8 = 86 dp.
        LinearLayout.LayoutParams usernameLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (88 * dp));
        usernameLinearLayoutParams.setMargins((int) (20 * dp), (int) (8 * dp), (int) (20 * dp), (int) (16 * dp));
        loginContainerLinearLayout.addView(usernameLinearLayout, usernameLinearLayoutParams);

        LinearLayout editTextLayout = new LinearLayout(this);
        editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        editTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GUEST_LOGIN_TEXTFIELD_HEIGHT * dp)));
        usernameLinearLayout.addView(editTextLayout);

        editText = new HWMEditText(this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editText.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                String usernameString = editText.getText();
                // Submitting an empty field does nothing; only a non-empty name reaches
                // signUpUser.
                if (usernameString != null && usernameString.length() > 0) {
                    signUpUser(usernameString);
                }
            }
        });
        editText.setFocus();
        editTextLayout.addView(editText);

        final TextView randomNameButton = new TextView(this);
        randomNameButton.setSoundEffectsEnabled(false);
        randomNameButton.setText(R.string.kLoginRandomName);
        randomNameButton.setTextSize(17);
        randomNameButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        randomNameButton.setGravity(Gravity.CENTER);
        randomNameButton.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf"));

        LinearLayout.LayoutParams randomNameButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * dp));
        randomNameButtonParams.setMargins((int) (20 * dp), (int) (8 * dp), (int) (20 * dp), (int) (8 * dp));
        randomNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same call as a typed name, but passes null as the name and skips the
                // empty check.
                signUpUser(null);
            }
        });
        usernameLinearLayout.addView(randomNameButton, randomNameButtonParams);
    }

    private void signUpUser(String username) {
        // Shares canPerformLogin with the other login paths, so a second submit while one is
        // pending is ignored.
        if (canPerformLogin) {

            canPerformLogin = false;
            // The field is disabled so the name cannot change while the request runs.
            editText.setEnabled(false);
            loader.show(R.string.kLoaderConnectionTitle);

            // The activity and the name, or null, go to HWMLoginManager; no HWMILogin listener is
            // passed here.
            HWMLoginManager.getInstance().signUpGuestUser(this, username, null);
        }
    }
}
