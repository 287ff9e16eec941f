/*
 * Handles Parse pushes for the app, acting only on pushes whose destinationUserId matches the
 * logged-in user or is empty. On receipt it posts the system notification, except for chat pushes
 * for the chat that is currently open, and it always resends the push type and match id as an
 * in-app broadcast. On open it restarts the home screen as a new task and passes the same fields
 * as extras. Both handlers parse the JSON payload through getDataFromIntent.
 */
package com.torbenor.petitbac.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMUser;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMPushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Extra key under which Parse places the push's JSON payload in the intent.
     */
    public static final String PARSE_DATA_KEY = "com.parse.Data";

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Intent i = new Intent(context, HWMHomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        JSONObject jsonObject = getDataFromIntent(intent);
        try {
            HWMUser hwmUser = HWMUser.getParseCurrentUser();
            // optString without a fallback returns "" for a missing field, so a push with no
            // destination counts as addressed to any logged-in user.
            String destinationUserId = jsonObject.optString("destinationUserId");
            if (hwmUser != null && (destinationUserId.equals(hwmUser.getObjectId()) || destinationUserId.equals(""))) {
                String notificationType = jsonObject.optString("type");
                if (notificationType != null) {
                    i.putExtra("notificationType", notificationType);
                }
                // The null fallback means an absent matchId adds no extra, rather than an empty
                // one.
                String matchId = jsonObject.optString("matchId", null);
                if (matchId != null) {
                    i.putExtra("matchId", matchId);
                }
            }
        }
        catch (Exception exception) {
            Log.d("FightList", exception.toString());
        }
        context.startActivity(i);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject jsonObject = getDataFromIntent(intent);
        boolean notificationShown = false;
        try {
            HWMUser hwmUser = HWMUser.getParseCurrentUser();
            String destinationUserId = jsonObject.optString("destinationUserId", "");
            if (hwmUser != null && (destinationUserId.equals(hwmUser.getObjectId()) || destinationUserId.equals(""))) {
                String notificationType = jsonObject.optString("type");
                String matchId = jsonObject.optString("matchId");
                String currentChatMatchId = HWMUserPreferences.getInstance().getString(HWMConstants.CURRENT_CHAT_MATCH_ID);
                if (!notificationType.equals(HWMConstants.NOTIFICATION_TYPE_CHAT) || currentChatMatchId == null || !matchId.equals(currentChatMatchId)) {
                    notificationShown = true;
                    super.onPushReceive(context, intent);
                }
                //Notification
                Intent i = new Intent();
                i.setAction(HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST);
                i.putExtra("notificationType", notificationType);
                i.putExtra("matchId", matchId);
                context.sendBroadcast(i);
            }
        }
        catch (Exception exception) {
            // If the exception happened before the notification was posted, the default Parse
            // handling still shows the push. notificationShown prevents a second notification when
            // the failure came later, for example in sendBroadcast.
            if(!notificationShown) {
                super.onPushReceive(context, intent);
            }
            Log.d("FightList", exception.toString());
        }

    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, R.mipmap.icon);
    }


    /**
     * Returns null when the payload is not valid JSON. Callers then fail on first use inside their
     * own catch blocks.
     */
    private JSONObject getDataFromIntent(Intent intent) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(intent.getExtras().getString(PARSE_DATA_KEY));
        }
        catch (JSONException e) {
            Log.d("FightList", e.toString());
        }
        return jsonObject;
    }

}
