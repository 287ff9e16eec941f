/*
 * Shows and sends chat messages for the match held in the local cache, and closes at once when no
 * match is cached. Messages come from a Parse query that runs on start, on swipe-to-refresh and
 * when a push broadcast for this match arrives. Each successful load rebuilds the chatkit adapter
 * from the full result. Sent messages enter the adapter straight away and are saved with the
 * updated match in the background. Avatars are resolved per user through a profile-picture file or
 * a Facebook id, with the local cache checked before any download.
 */
package com.torbenor.petitbac.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIPlayerImage;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMChatMessage;
import com.torbenor.petitbac.models.HWMChatUser;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMMessage;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMImageLoaderTask;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMLoader;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HWMChatActivity extends AppCompatActivity implements MessageInput.InputListener {
    protected ImageLoader imageLoader;
    private HWMLoader loader;
    private LinearLayout mainLayout;
    private HWMMatch match;
    protected MessagesListAdapter<HWMChatMessage> messagesAdapter;
    private MessagesList messagesList;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set when a push broadcast for this match starts a reload, and reset to false whenever a load
     * finishes.
     */
    private boolean comesFromNotification = false;
    /**
     * Stays false until the first query callback, so only the first load shows the blocking
     * loader; later loads skip it.
     */
    private boolean hasLoadMessagesFirstTime = false;
    /**
     * Rebuilt from scratch by showMessages on each successful load.
     */
    private List<HWMChatMessage> chatMessages = new ArrayList();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiveContext, Intent intent) {
            String action = intent.getAction();
            if (action.equals("PARSE_PUSH_NOTIFICATIONS_BROADCAST")) {
                String chatId = intent.getStringExtra("matchId");
                String notificationType = intent.getStringExtra("notificationType");
                // Only notification type "4" whose matchId equals the match on screen triggers a
                // reload. Missing extras, other types and other matches are ignored.
                if (chatId != null && notificationType != null && notificationType.equals("4") && chatId.equals(HWMChatActivity.this.match.getObjectId())) {
                    HWMChatActivity.this.comesFromNotification = true;
                    HWMChatActivity.this.loadMatchMessages();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmchat);
        this.mainLayout = (LinearLayout) findViewById(R.id.chatMainLayout);
        ((MessageInput) findViewById(R.id.input)).setInputListener(this);
        // Everything below depends on a cached match; without one the activity finishes and none
        // of the views are wired.
        HWMMatch latestMatch = HWMLocalCache.getInstance().retrieveMatch();
        if (latestMatch != null) {
            this.match = latestMatch;
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
                // The custom top bar is built only when there is an action bar to hide.
                initTopBar();
            }
            this.swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    HWMChatActivity.this.loadMatchMessages();
                }
            });
            this.messagesList = (MessagesList) findViewById(R.id.messagesList);
            this.imageLoader = new ImageLoader() {
                @Override
                public void loadImage(ImageView imageView, String url, Object payload) {
                    HWMUser user1 = HWMChatActivity.this.match.getUser1();
                    HWMUser user2 = HWMChatActivity.this.match.getUser2();
                    // The url argument is compared with user1's object id: equal picks user1,
                    // anything else picks user2.
                    HWMUser userImg = user1.getObjectId().equals(url) ? user1 : user2;
                    Object facebookId = null;
                    String facebookIdString = null;
                    // A stored profile-picture file takes precedence. Otherwise the Facebook id
                    // path is used, and it does nothing when that id is null or blank.
                    if (userImg != null && userImg.get("profilePicture") != null && userImg.getObjectId() != null) {
                        ParseFile parseFile = (ParseFile) userImg.get("profilePicture");
                        String objectId = userImg.getObjectId();
                        if (userImg.get("facebookId") != null) {
                            facebookIdString = userImg.get("facebookId").toString();
                        }
                        HWMChatActivity.this.setImage(parseFile, objectId, facebookIdString, imageView);
                        return;
                    }
                    if (userImg != null) {
                        facebookId = userImg.get("facebookId");
                    }
                    HWMChatActivity.this.setImage(facebookId, imageView);
                }
            };
            // imageLoader must already be assigned, because the adapter is constructed with it.
            initAdapter();
            return;
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen refreshes the conversation.
        loadMatchMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The match id stays stored from resume until onDestroy blanks it.
        HWMUserPreferences.getInstance().saveString("CURRENT_CHAT_MATCH_ID", this.match.getObjectId());
        IntentFilter filter = new IntentFilter();
        filter.addAction("PARSE_PUSH_NOTIFICATIONS_BROADCAST");
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        registerReceiver(this.receiver, filter);
        updateChatStatus();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(this.receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        HWMUserPreferences.getInstance().saveString("CURRENT_CHAT_MATCH_ID", "");
        System.out.println("========= Removed active chatId from NSUserDefault");
        // By this point onPause has normally unregistered the receiver already, and a second
        // unregister throws IllegalArgumentException, which the empty catch absorbs.
        try {
            unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
        updateChatStatus();
        super.onDestroy();
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        String userPicture;
        Date date = new Date();
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            if (currentUser.get("facebookId") != null) {
                userPicture = (String) currentUser.get("facebookId");
            }
            HWMChatUser user = new HWMChatUser(currentUser, true);
            HWMChatMessage message = new HWMChatMessage(HWMUtility.getUniqueString(), user, input.toString(), date);
            // Shown at once, under a locally generated unique id and local time rather than server
            // values, before anything is saved.
            this.messagesAdapter.addToStart(message, true);
            HWMMessage parseMessage = HWMMessage.getMessage(currentUser, this.match, message.getText());
            // The marker is set to the sender's id, for example "abc" for current user "abc", so
            // updateChatStatus on this side leaves it in place.
            this.match.setLatestMessage(currentUser.getObjectId());
            List<ParseObject> listObjects = new ArrayList<>();
            listObjects.add(parseMessage);
            listObjects.add(this.match);
            // The message and the match go out in one background batch with no callback; the list
            // already shows the message whatever the outcome.
            ParseObject.saveAllInBackground(listObjects);
        }
        // Returning true tells the input widget to clear its text, and this happens even when no
        // user is logged in.
        return true;
    }

    private void initTopBar() {
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        // Converts 50 dp to pixels, so at density 2.0 the bar is 100 px tall; -1 is MATCH_PARENT.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (50.0f * scale)));
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(0);
        rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        topLayout.addView(rowLayout);
        Button backButton = new Button(this);
        backButton.setSoundEffectsEnabled(false);
        backButton.setTransformationMethod(null);
        Typeface icon = HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf");
        backButton.setTypeface(icon);
        backButton.setTextColor(-1);
        backButton.setTextSize(17.0f);
        backButton.setBackgroundColor(0);
        backButton.setText(R.string.fa_chevron_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMSoundManager.playSound(HWMChatActivity.this, HWMSoundType.kSoundTypeMenuSelection);
                HWMChatActivity.this.finish();
            }
        });
        // The weights 0.15, 0.7 and 0.15 split the row between back button, title and an empty
        // menu area. The empty area balances the button so the title sits in the middle.
        backButton.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 0.15f));
        rowLayout.addView(backButton);
        TextView titleTextView = new TextView(this);
        titleTextView.setText((String) this.match.getOpponentUser().get("firstName"));
        titleTextView.setTextSize(20.0f);
        // 17 is Gravity.CENTER.
        titleTextView.setGravity(17);
        titleTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        Typeface font = HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf");
        titleTextView.setTypeface(font);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 0.7f));
        rowLayout.addView(titleTextView);
        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 0.15f));
        rowLayout.addView(menuLayout);
        // Index 0 puts the bar above the existing content of mainLayout.
        this.mainLayout.addView(topLayout, 0);
    }

    private void initAdapter() {
        MessageHolders holdersConfig = new MessageHolders();
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            // Passing the current user's id as sender id lets the adapter tell the user's own
            // messages from the opponent's. With no logged-in user no adapter is created.
            MessagesListAdapter<HWMChatMessage> messagesListAdapter = new MessagesListAdapter<>(currentUser.getObjectId(), holdersConfig, this.imageLoader);
            this.messagesAdapter = messagesListAdapter;
            this.messagesList.setAdapter(messagesListAdapter);
        }
    }

    private void updateChatStatus() {
        HWMUser parseCurrentUser = HWMUser.getParseCurrentUser();
        if (this.match != null && parseCurrentUser != null) {
            // Runs from both onResume and onDestroy. A marker holding any id other than the
            // current user's is reset to "" and saved, except on test matches. For example, marker
            // "xyz" with current user "abc" is cleared, while marker "abc" stays.
            if (!this.match.getLatestMessage().equals(parseCurrentUser.getObjectId())) {
                this.match.setLatestMessage("");
                if (!this.match.getTestingPurposeOnly()) {
                    this.match.saveInBackground();
                }
            }
        }
    }

    private void loadMatchMessages() {
        // Only the first load, before any callback has run, creates and shows the loader.
        if (!this.hasLoadMessagesFirstTime) {
            this.loader = new HWMLoader(this);
            this.loader.show(R.string.kLoaderChatLoadMessages);
        }
        ParseQuery<HWMMessage> query = ParseQuery.getQuery(HWMMessage.class);
        query.whereEqualTo("match", this.match);
        // Including sender fills in the sender's fields, such as facebookId, so showMessages can
        // read them without another fetch.
        query.include("sender");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<HWMMessage>() {
            @Override
            public void done(List<HWMMessage> messages, ParseException exception) {
                // The callback can arrive after the activity is destroyed, and returning here
                // avoids touching its views.
                if (HWMChatActivity.this.isDestroyed()) {
                    return;
                }
                HWMChatActivity.this.hasLoadMessagesFirstTime = true;
                // An error or an empty result leaves the shown list as it was, but the loader and
                // the refresh indicator are still cleared below.
                if (exception == null && messages.size() > 0) {
                    boolean hasNewMessages = HWMChatActivity.this.comesFromNotification;
                    HWMChatActivity.this.showMessages(messages);
                }
                HWMChatActivity.this.comesFromNotification = false;
                // loader is assigned only on the first load, so later loads dismiss that same
                // instance again.
                HWMChatActivity.this.loader.dismiss();
                HWMChatActivity.this.swipeContainer.setRefreshing(false);
            }
        });
    }

    private void showMessages(List<HWMMessage> messages) {
        // Clearing first makes repeated loads replace the list instead of appending to it.
        this.chatMessages.clear();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        for (int i = 0; i < messages.size(); i++) {
            HWMMessage msg = messages.get(i);
            HWMUser sender = msg.getSender();
            String senderFacebookId = "";
            if (sender.get("facebookId") != null) {
                senderFacebookId = (String) sender.get("facebookId");
            }
            HWMChatUser user = new HWMChatUser(sender, true);
            // Unlike locally sent messages, these carry the server object id and creation time.
            HWMChatMessage message = new HWMChatMessage(msg.getObjectId(), user, msg.getText(), msg.getCreatedAt());
            this.chatMessages.add(message);
        }
        this.messagesAdapter.clear();
        // The oldest-first list from the query goes in with the reverse flag set, so its order
        // lines up with addToStart, which onSubmit uses for new messages.
        this.messagesAdapter.addToEnd(this.chatMessages, true);
    }

    private void setImage(Object facebookId, ImageView imageView) {
        // A null or blank id changes nothing, and the view keeps whatever image it had.
        if (facebookId != null && facebookId.toString().trim().length() > 0) {
            try {
                // Lookup order: first a profile-file image cached under this Facebook id, then a
                // cached Facebook image, then the network.
                Bitmap parseBitmap = HWMLocalCache.getInstance().retrieveParseFileImageForFacebookId(facebookId.toString());
                if (parseBitmap != null) {
                    setImage(parseBitmap, imageView);
                    return;
                }
                Object img = HWMLocalCache.getInstance().retrieveFacebookImage(facebookId.toString());
                if (img != null && (img instanceof Bitmap)) {
                    Log.d("Load image", "From local cache");
                    setImage((Bitmap) img, imageView);
                    return;
                }
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                // The reload parameter is the current date formatted as dd/MM/yyyy, so the URL
                // changes once per day and a fetch on the next day requests a new address.
                URL profilePictureUrl = new URL(String.format("https://graph.facebook.com/%s/picture?type=%s&reload=%s", facebookId.toString(), "large", dateFormat.format(date)));
                // The downloaded bitmap comes back through setImage(Bitmap, ImageView), which
                // ignores null.
                new HWMImageLoaderTask(profilePictureUrl, new HWMIPlayerImage() {
                    @Override
                    public void setImageBitmap(Bitmap bitmap) {
                        HWMChatActivity.this.setImage(bitmap, imageView);
                    }
                }, facebookId.toString()).execute();
            } catch (Exception e) {
                // Any failure, including a malformed URL, is only logged and leaves the view
                // unchanged.
                Log.d("FightList", e.toString());
            }
        }
    }

    private void setImage(ParseFile file, String userId, String facebookId, ImageView imageView) {
        if (file != null && userId != null && userId.length() > 0 && userId.toString().trim().length() > 0) {
            try {
                String[] fileNameComponents = file.getName().split("_");
                // The part of the file name before the first underscore is compared with the
                // cached parseFileId. For example, "abc_photo.png" gives "abc", and a name without
                // an underscore is used whole.
                String fileName = fileNameComponents.length > 0 ? fileNameComponents[0] : "";
                String cachedFileName = null;
                Bitmap parseBitmap = null;
                HashMap<String, Object> userImageDictionary = (HashMap) HWMLocalCache.getInstance().retrieveParseFileImageDictionary(userId);
                if (userImageDictionary != null) {
                    parseBitmap = (Bitmap) userImageDictionary.get("image");
                    cachedFileName = userImageDictionary.get("parseFileId").toString();
                }
                // The default icon is set first, so the view shows it until a cached or downloaded
                // bitmap replaces it.
                imageView.setImageResource(R.drawable.icuser);
                if (parseBitmap != null && (parseBitmap instanceof Bitmap)) {
                    setImage(parseBitmap, imageView);
                }
                // Download the file only when the cached copy is missing or outdated
                if (cachedFileName == null || (cachedFileName != null && !cachedFileName.equals(fileName))) {
                    // Only data that converts to a bitmap is shown; a failed fetch or decode
                    // leaves the cached image or the placeholder in place.
                    file.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            Bitmap fileBitmap;
                            if (e == null && (fileBitmap = HWMUtility.convertBytesToBitmap(data)) != null) {
                                HWMChatActivity.this.setImage(fileBitmap, imageView);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("FightList", e.toString());
            }
        }
    }

    public void setImage(Bitmap imageBitmap, ImageView playerImageView) {
        // A null bitmap leaves the current image untouched.
        if (imageBitmap != null) {
            playerImageView.setImageBitmap(imageBitmap);
        }
    }
}
