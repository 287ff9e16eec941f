/*
 * Signs a player in either through Facebook on top of Parse or as a device-bound guest account,
 * and reports each outcome to an HWMILogin callback as onSuccess or onError with a boolean flag.
 * The Facebook path runs from loginWithFacebook into makeMeRequest, which copies the Graph profile
 * onto the Parse current user, grants starting coins and gems to new accounts and saves. The guest
 * path logs in with credentials kept in secure preferences. When none are stored, loginGuestUser
 * keeps its callback in iGuestLogin and reports onError(true), and signUpGuestUser later creates
 * the account, stores the credentials and reports to that same field. One shared instance holds
 * this callback between the two guest calls.
 */
package com.torbenor.petitbac.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMILogin;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.util.Arrays;

import org.json.JSONObject;

public class HWMLoginManager {

    /**
     * Gems granted once to each newly created account, both in makeMeRequest for a new Facebook
     * user and in signUpGuestUser for a guest.
     */
    public static final int FIGHT_GEMS_BOTH_ACCOUNT = 30;
    /**
     * Coins granted only when the Parse user behind a Facebook login is new.
     */
    public static final int FIGHT_COINS_FACEBOOK_ACCOUNT = 1000;
    /**
     * Coins granted to each guest account right after a successful sign-up.
     */
    public static final int FIGHT_COINS_GUEST_ACCOUNT = 200;

    /**
     * Created on the first getInstance call and returned by every later call, so iGuestLogin
     * survives between loginGuestUser and signUpGuestUser.
     */
    private static HWMLoginManager instance = null;
    /**
     * Callback shared by the two guest methods: loginGuestUser stores it when no credentials
     * exist, and signUpGuestUser reports only through this field, so passing null there reuses the
     * callback saved earlier.
     */
    private HWMILogin iGuestLogin;

    public static HWMLoginManager getInstance() {
        if (instance == null) {
            instance = new HWMLoginManager();
        }
        return instance;
    }

    /**
     * Runs the Parse Facebook login with three read permissions; both new and returning users
     * continue into makeMeRequest, which syncs the profile and makes the final callback, so this
     * method itself only reports failures.
     */
    public void loginWithFacebook(final Activity activity, final HWMILogin iLogin, final boolean showProgress) {
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, Arrays.asList("public_profile", "user_friends", "email"), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                    Log.d("FightList", "The user cancelled the Facebook login." + ((err != null) ? (" Error : " + err.toString()) : ""));
                    // A null user while a Facebook token is still cached leads to a Facebook
                    // logout and a full retry, so the next attempt starts without the old token;
                    // with no token the failure goes straight to onError(false).
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        HWMLoginManager.this.loginWithFacebook(activity, iLogin, showProgress);
                    }
                    else {
                        iLogin.onError(false);
                    }
                }
                else if (user.isNew()) {
                    Log.d("FightList", "User signed up and logged in through Facebook!");
                    HWMLoginManager.this.makeMeRequest(activity, iLogin, showProgress);
                } else {
                    Log.d("FightList", "User logged in through Facebook!");
                    HWMLoginManager.this.makeMeRequest(activity, iLogin, showProgress);
                }
            }
        });
    }

    /**
     * Logs in through the Facebook SDK alone, without Parse: success maps to onSuccess(false), and
     * both cancel and error map to onError(false); the result reaches the callback through the
     * caller's CallbackManager.
     */
    public void getFacebookToken(final Activity activity, CallbackManager callbackManager, final HWMILogin iLogin) {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager != null) {
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (iLogin != null)
                        iLogin.onSuccess(false);
                }

                @Override
                public void onCancel() {
                    if (iLogin != null)
                        iLogin.onError(false);
                }

                @Override
                public void onError(FacebookException e) {
                    if (iLogin != null)
                        iLogin.onError(false);
                }
            });
            // Started only after the callback is registered, so the login result has a receiver.
            loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
        }
    }

    /**
     * Fetches the Facebook profile for the cached access token and writes it onto the Parse
     * current user before saving. When showProgress is true the loader is dismissed on every exit:
     * Graph error, no current user, no token, or after the save. The final callback carries
     * currentUser.isNew(), so a caller can tell a first sign-up from a return visit.
     */
    private void makeMeRequest(final Context context, final HWMILogin iLogin, final boolean showProgress) {
        final HWMLoader loader = new HWMLoader(context);

        if (showProgress) {
            loader.show(R.string.kLoading);
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            final GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(final JSONObject object, GraphResponse response) {
                    FacebookRequestError facebookRequestError = response.getError();

                    if (facebookRequestError != null) {
                        Log.d("FightList", "Facebook graph request error");
                        if (showProgress) {
                            loader.dismiss();
                        }
                        iLogin.onError(false);
                    }
                    else {
                        Log.d("FightList", "Facebook graph request success");

                        final HWMUser currentUser = HWMUser.getParseCurrentUser();
                        if (currentUser != null) {
                            String fbId = object.optString("id");

                            if (fbId != null) {
                                currentUser.put("facebookId", fbId);

                                // User's info received from login
                                currentUser.put("firstName", object.optString("first_name", ""));
                                currentUser.put("lastName", object.optString("last_name", ""));
                                currentUser.put("fullName", object.optString("name", ""));
                                currentUser.put("email", object.optString("email", fbId + "@fakemail.com"));
                            }

                            // Only one time per account
                            if (currentUser.isNew()) {
                                // Add Fight Coins and Gems
                                currentUser.put("x10Coins", true);
                                // Rewards are added inside the isNew branch, so they happen once,
                                // on the account's first profile sync.
                                HWMUserManager.getInstance().addCurrentUserFightCoins(FIGHT_COINS_FACEBOOK_ACCOUNT, false, false);
                                HWMUserManager.getInstance().addCurrentUserFightGems(FIGHT_GEMS_BOTH_ACCOUNT, false, false);

                                // Mark the account as a new user
                                HWMUserPreferences.getInstance().saveLong("IS_NEW_USER", 1);

                                // The mixpanelEvents flag is copied from local preferences onto
                                // the user, and homeNewDesign is set only when that first flag is
                                // also selected.
                                if (HWMUserPreferences.getInstance().getBoolean("userIsSelectedToSendMixpanelEvents", false)) {
                                    currentUser.put("mixpanelEvents", true);
                                    if (HWMUserPreferences.getInstance().getBoolean("userIsSelectedToUserNewHomeDesign", false)) {
                                        currentUser.put("homeNewDesign", true);
                                    }
                                }
                            }

                            // Save the current user
                            currentUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (showProgress) {
                                        loader.dismiss();
                                    }

                                    // Both outcomes pass isNew, so even a failed save tells the
                                    // caller whether the account was just created.
                                    if (e == null)
                                        iLogin.onSuccess(currentUser.isNew());
                                    else
                                        iLogin.onError(currentUser.isNew());
                                }
                            });
                        }
                        else {
                            if (showProgress) {
                                loader.dismiss();
                            }
                            iLogin.onError(false);
                        }
                    }
                }
            });

            // Requests more fields than the callback reads; only id, name, first_name, last_name
            // and email are copied onto the user.
            Bundle params = new Bundle();
            params.putString("fields",
                    "id,name,picture.type(large),email,birthday,first_name," +
                            "last_name,gender,locale");
            graphRequest.setParameters(params);
            graphRequest.executeAsync();
        }
        else {
            // No cached access token means no Graph request, so the flow ends here with
            // onError(false).
            if (showProgress) {
                loader.dismiss();
            }
            iLogin.onError(false);
        }
    }

    /**
     * Reuses the guest credentials stored by signUpGuestUser; a Parse login with a returned user
     * reports onSuccess(false), a failed one onError(false), and a null iLogin receives nothing.
     */
    public void loginGuestUser(final HWMILogin iLogin) {
        final String guestUsername = HWMSecureUserPreferences.getInstance().getGuestUsername();
        final String guestPassword = HWMSecureUserPreferences.getInstance().getGuestPassword();

        if (guestUsername != null && guestPassword != null) {
            HWMUser.logInInBackground(guestUsername, guestPassword, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null && user != null) {
                        if (iLogin != null) {
                            iLogin.onSuccess(false);
                        }
                    } else {
                        if (iLogin != null) {
                            Log.d("FightList", "Error : " + e.getMessage());
                            iLogin.onError(false);
                        }
                    }
                }
            });
        } else {
            if (iLogin != null) {
                // Saved so that a following signUpGuestUser call can report to this callback;
                // onError(true) marks the missing-credentials case apart from a failed login.
                iGuestLogin = iLogin;
                iLogin.onError(true);
            }
        }
    }

    /**
     * Creates a guest Parse account and, on success, stores its object id in preferences and its
     * credentials in secure preferences so that loginGuestUser can log back in later. It then
     * grants 200 coins and 30 gems and reports onSuccess(true); a sign-up error reports
     * onError(false).
     */
    public void signUpGuestUser(final Context context, String guestName, final HWMILogin iGuestLogin) {
        // Only a non-null argument replaces the stored callback, keeping the one saved by
        // loginGuestUser otherwise.
        if (iGuestLogin != null) {
            this.iGuestLogin = iGuestLogin;
        }

        // The device's ANDROID_ID prefix ties the name to the device, and the unique suffix keeps
        // repeated sign-ups on the same device distinct.
        final String username = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + HWMUtility.getUniqueString();
        final String password = HWMUtility.getUniqueString();

        final HWMUser newGuestUser = new HWMUser();
        newGuestUser.setUsername(username);
        newGuestUser.setPassword(password);
        if (guestName != null) {
            newGuestUser.put("firstName", HWMUtility.capitalize(guestName, true));
        }
        newGuestUser.put("fullName", context.getString(R.string.kGuestPlayer));
        newGuestUser.put("gender", "female");

        if (HWMUserPreferences.getInstance().getBoolean("userIsSelectedToSendMixpanelEvents", false)) {
            newGuestUser.put("mixpanelEvents", true);

            if (HWMUserPreferences.getInstance().getBoolean("userIsSelectedToUserNewHomeDesign", false)) {
                newGuestUser.put("homeNewDesign", true);
            }
        }

        newGuestUser.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(final ParseException e) {
                if (e == null) {
                    // Update local storage of guest username and password
                    String guestParseObjectId = newGuestUser.getObjectId();
                    HWMUserPreferences.getInstance().saveString("GUEST_OBJECT_ID", guestParseObjectId);
                    HWMSecureUserPreferences.getInstance().saveGuestUsername(username);
                    HWMSecureUserPreferences.getInstance().saveGuestPassword(password);

                    // Add Fight Coins and Gems
                    newGuestUser.put("x10Coins", true);
                    HWMUserManager.getInstance().addCurrentUserFightCoins(FIGHT_COINS_GUEST_ACCOUNT, false, false);
                    HWMUserManager.getInstance().addCurrentUserFightGems(FIGHT_GEMS_BOTH_ACCOUNT, false, false);

                    // Add default guest first name built from the object id
                    if (newGuestUser.getString("firstName") == null) {
                        // Without a given name, one is built from the guest label and the first
                        // six characters of the new object id, then saved with saveEventually
                        // because the sign-up has already completed.
                        String guestFirstName = context.getString(R.string.kGuestName) + "_" + guestParseObjectId.subSequence(0, 6);
                        newGuestUser.put("firstName", guestFirstName);
                        newGuestUser.saveEventually();
                    }

                    // Reports through the field, not the parameter, so the callback saved by
                    // loginGuestUser is used when none was passed.
                    if (HWMLoginManager.this.iGuestLogin != null) {
                        HWMLoginManager.this.iGuestLogin.onSuccess(true);
                    }
                } else {
                    Log.d("guestUser", "Error : " + e.getMessage());
                    if (HWMLoginManager.this.iGuestLogin != null) {
                        HWMLoginManager.this.iGuestLogin.onError(false);
                    }
                }
            }
        });
    }
}
