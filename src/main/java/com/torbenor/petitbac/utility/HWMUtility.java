/*
 * Static helpers for text normalising and a length-relative edit distance, Parse queries and cloud
 * push functions, elapsed-time and number formatting, bitmap, colour and view styling, local
 * notifications, device identifiers and a few preference-backed counters. The class keeps no
 * fields. Shared state lives in HWMUserPreferences and in the current Parse user, which many
 * helpers read and expect to be present. Network work is asynchronous: cloud calls run in the
 * background, and findAllParseObjects pages through a query by having each page's callback request
 * the next page before the collected list reaches the caller. The rating helpers work as a pair:
 * one counts wins, and the other compares that count with a stored threshold, then raises the
 * threshold and resets the count.
 */
package com.torbenor.petitbac.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.interfaces.HWMIPerformAction;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMUtility {

    /**
     * Normalises text for comparison. Accents are stripped, hyphens deleted, backslash, slash,
     * colon, period, comma, semicolon and exclamation mark removed, and runs of spaces collapsed
     * after trimming. Example: "Élan-vital, !" becomes "Elan-vital, !", then "Elanvital, !", then
     * "Elanvital " and finally "Elanvital".
     */
    public static String cleanString(String str){
        String s = str;
        s = stripAccents(s);
        s = s.replace("-", "");
        Pattern p = Pattern.compile("[\\\\/:\\.,;!]");

        s = p.matcher(s).replaceAll("");
        String myString = s.trim().replaceAll("[ ]+", " ");
        return myString;
    }

    /**
     * Returns the edit distance divided by the length of the first argument as passed, so the
     * result stays relative to str1 even when the strings are swapped below. Example: "kitten" and
     * "sitting" need 3 edits, giving 3 / 6 = 0.5.
     */
    public static double getLevenshteinDistance(CharSequence str1, CharSequence str2) {

        if((str1 == null) || (str2 == null)){
            throw new IllegalArgumentException("Strings must not be null");
        }

        // Captured before the swap, so the divisor remains the first argument's length.
        int length = str1.length();

        int str1Length = str1.length();
        int str2Length = str2.length();

        // When either side is empty, the other side's raw length is returned without the division.
        // Past these checks both lengths are at least 1, so the final division never divides by
        // zero.
        if(str1Length == 0){
            return str2Length;
        }

        if(str2Length == 0){
            return str1Length;
        }

        // Swapping makes str1 the shorter string, so each of the two rows holds only the shorter
        // length plus one cells.
        if(str1Length > str2Length){
            CharSequence tmp = str1;
            str1 = str2;
            str2 = tmp;

            str1Length = str2Length;
            str2Length = str2.length();
        }

        // d0 holds the previous row of the dynamic-programming table and d1 the row being built.
        // Row 0 is the distance from the empty prefix, which is i insertions.
        int[] d0 = new int[str1Length + 1];
        int[] d1 = new int[str1Length + 1];

        for(int i = 0; i <= str1Length; i++){
            d0[i] = i;
        }

        for(int j = 1; j <= str2Length; j++){
            char str2j = str2.charAt(j - 1);
            d1[0] = j;

            for(int i = 1; i <= str1Length; i++){
                int cost = str1.charAt(i - 1) == str2j ? 0 : 1;

                //minimum of cell to the left+1, to the top+1, diagonally left and up +cost
                d1[i] = Math.min(Math.min(d1[i - 1] + 1, d0[i] + 1), d0[i - 1] + cost);
            }

            // Rows are swapped instead of copied, so after the last pass the finished row sits in
            // d0. That is why d0, not d1, is read below.
            int[] _d = d0;
            d0 = d1;
            d1 = _d;
        }

        double value = (double) ((double)d0[str1Length])/1.0;

        return value / (double)length;
    }

    //GET HWMUser initials
    public static String getInitials(HWMUser user)
    {
        // Falls back to "?" when there is no user or no fullName value; otherwise the stored
        // value's text goes to the string overload.
        if(user != null && user.get("fullName") != null)
        {
            return getInitials(user.get("fullName").toString());
        }

        return "?";
    }

    /**
     * Takes the first character of each of the first two space-separated words, upper-cased:
     * "marie curie dupont" gives "MC". A single word, an empty string or null gives "?". Splitting
     * is on a single space, so a leading or doubled space creates an empty word that contributes
     * nothing: " Marie" yields just "M".
     */
    public static String getInitials(String userFullName)
    {
        if(userFullName != null && userFullName.length() > 0)
        {
            String[] userFullNameArray = userFullName.split(" ");
            int userFullNameArrayLength = userFullNameArray.length;

            if(userFullNameArrayLength >= 2)
            {
                String userNameFirstInitial = "";
                String userNameLastInitial = "";

                if(userFullNameArray[0] != null && userFullNameArray[0].length() > 0)
                {
                    userNameFirstInitial = userFullNameArray[0].substring(0, 1).toUpperCase();
                }

                if(userFullNameArray[1] != null && userFullNameArray[1].length() > 0)
                {
                    userNameLastInitial = userFullNameArray[1].substring(0, 1).toUpperCase();
                }

                return userNameFirstInitial + userNameLastInitial;
            }
        }

        return  "?";
    }


    //Move the objects shared by both lists to the front of each list
    public static int orderArrayBySameObjectFirst(ArrayList<Map<String, Object>> list1, ArrayList<Map<String, Object>> list2)
    {
        // Copying the larger list and retaining the smaller one's elements makes the shared
        // elements follow the larger list's order. When both sizes are equal, list2's order is
        // used. Matching uses Map.equals, so maps with equal contents count as shared.
        ArrayList<Map<String, Object>> intersection = null;

        if(list1.size() > list2.size())
        {
            intersection = new ArrayList<Map<String, Object>>(list1);
            intersection.retainAll(list2);
        }
        else
        {
            intersection = new ArrayList<Map<String, Object>>(list2);
            intersection.retainAll(list1);
        }

        // Walking the intersection backwards and inserting each element at index 0 leaves the
        // shared elements at the front in intersection order. Example: list1 [A,B,C] and list2
        // [C,A] give intersection [A,C]; moving C and then A yields list1 [A,C,B] and list2 [A,C],
        // and 2 is returned. remove drops only the first equal element.
        for(int i = (intersection.size() - 1); i >= 0; i--)
        {
            Map<String, Object> object = intersection.get(i);

            list1.remove(object);
            list1.add(0, object);

            list2.remove(object);
            list2.add(0, object);
        }

        return intersection.size();
    }



    //PARSE PUSH NOTIFICATION
    public static void sendPushNotification(HWMUser user, String message, String type, String matchId)
    {
        // Packs the message, recipient id, type, match id and the sender's first name as
        // parameters of the sendPushNotification cloud function. No callback is attached, so
        // failures never reach the caller. Both the given user and the current Parse user must be
        // non-null, since their fields are read here.
        HashMap<String, String> params = new HashMap<>();
        params.put("notificationMessage", message);
        params.put("destinationUserId", user.getObjectId());
        params.put("notificationType", type);
        params.put("notificationMatchId", matchId);
        params.put("notificationName", (String)HWMUser.getParseCurrentUser().getString("firstName"));

        ParseCloud.callFunctionInBackground("sendPushNotification", params);
    }




    //GET ALL PARSEOBJECTS FROM A PARSEQUERY
    public static void findAllParseObjects(final ParseQuery query, final HWMIPerformAction performAction)
    {
        // Starts paging at skip 0 with pages of 1000 objects, collecting every page into one list
        // that is handed to performAction when paging ends.
        findAllParseObjectsAction(query, new ArrayList<ParseObject>(), 1000, 0, performAction);
    }

    /**
     * Fetches one page and requests the next from inside its callback, so pages run strictly one
     * after another and only one callback at a time touches allObjects. A full page means more may
     * follow, so skip advances by limit; a shorter page ends paging. With 2500 matches the pages
     * return 1000, 1000 and 500, and performAction then gets all 2500. The query's limit and skip
     * are changed in place while paging runs.
     */
    private static void findAllParseObjectsAction(final ParseQuery query, final ArrayList<? extends ParseObject> allObjects, final int limit, final int skip, final HWMIPerformAction performAction)
    {
        query.setLimit(limit);
        query.setSkip(skip);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List list, ParseException e) {
                if(e == null)
                {
                    allObjects.addAll(list);

                    if(list.size() == limit)
                    {
                        query.setSkip(skip + limit);
                        findAllParseObjectsAction(query, allObjects, limit, skip + limit, performAction);
                    }
                    else
                    {
                        performAction.perform(allObjects, null);
                    }
                }
                else
                {
                    // A failed page passes on the objects gathered so far together with the
                    // exception, so callers receive a partial list rather than nothing.
                    performAction.perform(allObjects, e);
                }
            }
        });
    }




    //GET SOME DISTINCT RANDOM OBJECTS FROM LIST
    public static List<Object> distinctRandomObjects(List list, int numberOfObjectToReturn)
    {
        // Picks elements by rejection sampling: a random index is redrawn until it gives an
        // element not already picked, with distinctness judged by equals. When the list holds
        // fewer elements than requested, the input list itself is returned, in its own order.
        int count = list.size();
        Random random = new Random();
        ArrayList<Object> FLUsersList = new ArrayList<>();

        if(count >= numberOfObjectToReturn)
        {
            for(int i = 0 ; i < numberOfObjectToReturn ; i++)
            {
                int pos = random.nextInt(count);
                while(FLUsersList.contains(list.get(pos)))
                {
                    pos = random.nextInt(count);
                }
                FLUsersList.add(list.get(pos));
            }

            return FLUsersList;
        }
        else
            return list;
    }




    //GET PARSEOBJECT ATTRIBUTE VALUE FROM LIST
    public static List<Object> valueForKey(List<? extends ParseObject> list, HWMIParseObjectGetter listener)
    {
        // Maps each Parse object through the getter in list order, keeping any null results. A
        // null getter yields an empty list rather than an exception.
        ArrayList<Object> parseObjectAttributeValueList = new ArrayList<>();

        if(listener != null)
        {
            for(int i = 0; i < list.size() ; i++)
            {
                Object someObject = listener.get(list.get(i));

                parseObjectAttributeValueList.add(someObject);
            }
        }

        return parseObjectAttributeValueList;
    }



    //GET ELAPSED TIME BETWEEN TWO DATES
    public static double getElapsedTimeBetweenDate(Date date1, Date date2)
    {
        // Returns the absolute gap in seconds with millisecond fractions kept, so argument order
        // does not matter: dates 1500 ms apart give 1.5.
        long diff = date1.getTime() - date2.getTime();

        double elapsedTime = Math.abs(diff / 1000d);

        return elapsedTime;
    }

    public static String getElapsedTimeBetweenDateString(Context context, Date date2, Date date1)
    {
        // A null context yields an empty string, since every unit label below is a string
        // resource.
        if(context == null)
            return "";

        double elapsedTime = getElapsedTimeBetweenDate(date2, date1);

        // Only the largest whole unit is reported, truncated. 90,000 s is 1.04 days and gives 1
        // day; 5,400 s has 0 days and gives 1 hour; 59.9 s falls through to 59 seconds. The
        // singular resource is used only when the count is exactly 1.
        int day = (int) (elapsedTime / ((double)(24 * 3600)));

        if(day > 0)
        {
            return String.valueOf(day) + " " + (day == 1 ? context.getString(R.string.kDay) : context.getString(R.string.kDays));
        }
        else
        {
            elapsedTime = elapsedTime - (day * 3600 * 24);
            int hour = (int) (elapsedTime / ((double)(3600)));

            if(hour > 0)
            {
                return String.valueOf(hour) + " " + (hour == 1 ? context.getString(R.string.kHour) : context.getString(R.string.kHours));
            }
            else
            {
                elapsedTime = elapsedTime - (hour * 3600);
                int min = (int)(elapsedTime / ((double)(60)));

                if(min > 0)
                {
                    return String.valueOf(min) + " " + (min == 1 ? context.getString(R.string.kMinute) : context.getString(R.string.kMinutes));
                }
                else
                {
                    elapsedTime = elapsedTime - (min * 60);
                    int sec = (int)(elapsedTime);

                    return String.valueOf(sec) + " " + (sec == 1 ? context.getString(R.string.kSecond) : context.getString(R.string.kSeconds));
                }
            }
        }
    }




    //RANDOM FUNCTION
    public static int randomIntBetween(int n1, int n2)
    {
        // Both bounds are inclusive and may come in either order: (5, 2) gives 2 + nextInt(4),
        // which is 2 to 5. Equal bounds return that value without drawing.
        int min = Math.min(n1, n2);
        int max = Math.max(n1, n2);

        Random rand = new Random();

        if(min == max)
            return min;

        return min + rand.nextInt(((max - min) + 1));
    }

    public static double randomDoubleBetween(double n1, double n2)
    {
        // nextDouble lies in [0, 1), so the result runs from min up to but excluding max; equal
        // bounds return that bound.
        double min = Math.min(n1, n2);
        double max = Math.max(n1, n2);

        Random rand = new Random();

        double value = rand.nextDouble();

        double difference = Math.abs(max - min);
        double increment = difference * value;

        return min + increment;
    }




    //HWMMatch

    public static int indexOfMatch(HWMMatch match, List<HWMMatch> playerMatchList)
    {
        // Returns the position of the first match with the same objectId, or -1 when none is
        // found. The given match's objectId must be non-null because equals is called on it.
        int index = -1;

        for(int i = 0 ; i < playerMatchList.size() ; i++)
        {
            HWMMatch matchLoop = playerMatchList.get(i);
            if(match.getObjectId().equals(matchLoop.getObjectId()))
            {
                index = i;
                break;
            }
        }

        return index;
    }




    //GET USER DEVICE NAME
    public static String getDeviceName() {
        // When the model string already begins with the manufacturer name, the model is used alone
        // so the name does not appear twice; otherwise the capitalised manufacturer precedes the
        // model. The prefix check is case-sensitive.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model, false);
        } else {
            return capitalize(manufacturer, false) + " " + model;
        }
    }

    /**
     * Upper-cases the first character and, when pLowerCaseAllFirst is set, lower-cases the rest:
     * ("sAMSUNG", true) gives "Samsung". A string whose first character is already upper case
     * comes back unchanged whatever the flag, so ("SAMSUNG", true) stays "SAMSUNG". Null or empty
     * input yields an empty string.
     */
    public static String capitalize(String s, boolean pLowerCaseAllFirst) {
        if (s == null || s.length() == 0) {
            return "";
        }
        // first is read before any lower-casing, so the original first character is the one that
        // gets capitalised.
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            if(pLowerCaseAllFirst)
                s = s.toLowerCase();

            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Resolves the message resource and passes it on to the overload that takes a title resource
     * and text.
     */
    public static void showAlert(Context context, int titleId, int messageId)
    {
        HWMUtility.showAlert(context, titleId, context.getString(messageId));
    }

    public static void showAlert(Context context, int titleId, String message)
    {
        // Resolves the title resource, reaching the overload that builds the dialog.
        HWMUtility.showAlert(context, context.getString(titleId), message);
    }

    public static void showAlert(Context context, String title, String message)
    {
        // The Ok button's listener does nothing itself; pressing it simply closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    public static String formatPlayerFightCoins(int FLCoins)
    {
        String formatted = "";

        // Values under 2000 are shown in full. Larger values are cut by integer division, not
        // rounded: 2500 gives "2K", 1,999,999 gives "1999K" and 1,000,000 gives "1M". Negative
        // values take the first branch and print as they are.
        if(FLCoins < 2000)
        {
            formatted = String.valueOf(FLCoins);
        }
        else
        {
            if(FLCoins < 1000000)
                formatted = String.valueOf(FLCoins / 1000) + "K";
            else
                formatted = String.valueOf(FLCoins / 1000000) + "M";
        }

        return  formatted;
    }

    public static String formatPlayerRanking(int ranking)
    {
        // Starts from US formatting for its grouping rules and replaces the separator with a
        // space, so 1234567 becomes "1 234 567" whatever the device locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        String formatted = formatter.format(ranking);

        return  formatted;
    }

    public static File getAlbumStorageDir(Context context, String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        // The result of mkdirs is not checked, so the returned File names the path whether or not
        // the directory could be created; an existing directory is left as it is.
        file.mkdirs();
        return file;
    }

    public static void showFacebookHash(Context context)
    {
        try
        {
            // Shows a separate dialog for each signing certificate, holding the Base64 text of its
            // SHA-1 digest. A failed package lookup or a missing algorithm is shown in a dialog
            // instead of being thrown.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                showAlert(context, "Hash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            HWMUtility.showAlert(context, "KeyHash:", e.toString());

        } catch (NoSuchAlgorithmException e) {
            HWMUtility.showAlert(context, "KeyHash:", e.toString());
        }
    }

    public static void pushNotificationNewFLUserToUsers(ArrayList<String> FLUsersFacebookId, String message, String type)
    {
        // Sends the list of recipient ids, with the current user's fullName as sender, to a second
        // cloud function. Unlike sendPushNotification this call attaches a callback, but an error
        // is only logged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("notificationMessage", message);
        params.put("destinationUsersFacebookId", FLUsersFacebookId);
        params.put("notificationType", type);
        params.put("notificationName", HWMUser.getParseCurrentUser().get("fullName"));

        ParseCloud.callFunctionInBackground("sendNewUserPushNotification", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                if(e != null)
                {
                    Log.d("Fightlist", e.toString());
                }
            }
        });
    }

    public static byte[] convertBitmapTobytes(Bitmap b)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        return bytes;
    }

    public static Bitmap convertBytesToBitmap(byte[] b)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // decodeByteArray returns null when the bytes are not a decodable image, so callers must
        // expect null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);

        return bitmap;
    }

    /**
     * Paints an opaque rounded rectangle with corner radius pixels onto a transparent canvas the
     * size of the source. The source is then drawn with SRC_IN, so its pixels survive only inside
     * the rectangle and the corners stay transparent. Only the paint colour's full alpha matters,
     * not its hue.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }





    //Notification
    public static void showLocalNotification(Context context, String matchObjectId, String ticker, String contentTitle, String contentText, int visibilityLevel)
    {
        // Tapping the notification opens the home activity in a fresh task carrying the match id
        // and the type extra "9". Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // whose extras each call replaces. The fixed id 1 passed to notify replaces any
        // notification this method showed earlier.
        Intent resultIntent = new Intent(context, HWMHomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("type", "9");
        resultIntent.putExtra("matchId", matchObjectId);

        PendingIntent pendingIntent1;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // on those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent1 = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent1 = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Channels are required from Android 8 on, and creating the same channel id again on every
        // call is accepted by the system.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(new NotificationChannel("local_notifications", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "local_notifications");
        // setDefaults is called twice and the later call wins, so only the default sound and
        // lights apply. visibilityLevel is a Notification visibility constant such as
        // VISIBILITY_PUBLIC.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setTicker(ticker)
                .setVisibility(visibilityLevel)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent1);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    public static void notifiyUserForSynchronization(Context context, HWMMatch match)
    {
        // Nothing is shown when the match has no opponent. The name shown is the opponent's first
        // name, else the last name, else empty. It is appended to the description text, which
        // serves as both ticker and body.
        HWMUser opponentUser = match.getOpponentUser();

        if(opponentUser == null)
            return;

        String opponentUserFullName = (opponentUser.getString("firstName") == null) ? ((opponentUser.getString("lastName") == null) ? "" : opponentUser.getString("lastName")) : opponentUser.getString("firstName");

        showLocalNotification(context, match.getObjectId(), context.getString(R.string.kNeedSynchronizationDescription) + " " + opponentUserFullName, context.getString(R.string.kNeedSynchronizationTitle), context.getString(R.string.kNeedSynchronizationDescription) + " " + opponentUserFullName, Notification.VISIBILITY_PUBLIC);
    }

    //UNIQUE STRING
    public static String getUniqueString()
    {
        // Returns the epoch time in milliseconds as a string of digits, so values follow the clock
        // rather than being random.
        return Long.valueOf(System.currentTimeMillis()).toString().replace(".", "");
    }

    //JSON object stored in the preferences
    public static JSONObject getJsonObject(String key) {
        // A missing key leaves jsonString empty, which the JSONObject constructor rejects. That
        // exception is caught and the empty object created first is returned. Stored text that is
        // not a JSON object ends the same way, so callers get a non-null object in every case.
        String jsonString = "";
        if(HWMUserPreferences.getInstance().getString(key) != null) {
            jsonString = HWMUserPreferences.getInstance().getString(key);
        }
        JSONObject list = new JSONObject();
        try {
            if(jsonString != null) {
                list = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }



    //Is a guest user
    public static Boolean isGuestUser()
    {
        // A guest is recognised by the GUEST_OBJECT_ID preference matching the current Parse
        // user's objectId. Without a stored id the answer is false; with one, the current user
        // must be non-null.
        if(HWMUserPreferences.getInstance().getString("GUEST_OBJECT_ID") == null)
            return false;

        return (HWMUserPreferences.getInstance().getString("GUEST_OBJECT_ID").equals(HWMUser.getParseCurrentUser().getObjectId()));
    }



    //Day name
    public static String getTodayDayName()
    {
        // The English locale keeps the name independent of the device language, so isTheWeekend
        // can compare it with fixed English names. The day follows the default time zone.
        String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
        return dayOfTheWeek;
    }




    //Is the weekend
    public static Boolean isTheWeekend()
    {
        String todayDayName = getTodayDayName();

        // Case is normalised before comparing, so only Saturday and Sunday in the device's time
        // zone count as the weekend.
        if(todayDayName.toUpperCase().equals("SATURDAY") || todayDayName.toUpperCase().equals("SUNDAY"))
        {
            return true;
        }

        return false;
    }




    //Is user subscription date less than 2 days ago
    public static Boolean userSubscribedLessThan2DaysAgo()
    {
        // Returns true when there is no current user. It returns false only once the current time
        // is strictly later than createdAt plus 2 × 86,400 × 1,000 = 172,800,000 ms, a product
        // that fits in an int. The current user's createdAt must be set.
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        Date currentDate = new Date();

        if(currentUser != null) {
            Date userSubscriptionDate = currentUser.getCreatedAt();

            Date subscription2DaysDate = new Date(userSubscriptionDate.getTime() + 2 * 86400 * 1000);

            if (currentDate.compareTo(subscription2DaysDate) > 0) {
                System.out.println("User subscribed more than 2 days ago");

                return false;
            }
        }

        return true;
    }



    //UI
    public static void setRoundedBackground(Context context, TextView textView, int colorId, float cornerRadius)
    {
        // colorId is a colour resource resolved through the context, and each call builds a fresh
        // drawable so views never share one. Below API 16 the older setBackgroundDrawable is used,
        // because setBackground does not exist there.
        GradientDrawable cardShape = new GradientDrawable();
        cardShape.setColor(ContextCompat.getColor(context, colorId));
        cardShape.setCornerRadius(cornerRadius);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(cardShape);
        } else {
            textView.setBackground(cardShape);
        }
    }

    public static void setRoundedBackground(Context context, EditText editText, int colorId, float cornerRadius)
    {
        // Same drawable construction and version check as the TextView overload, applied to an
        // EditText.
        GradientDrawable cardShape = new GradientDrawable();
        cardShape.setColor(ContextCompat.getColor(context, colorId));
        cardShape.setCornerRadius(cornerRadius);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackgroundDrawable(cardShape);
        } else {
            editText.setBackground(cardShape);
        }
    }

    public static void setRoundedBackground(Context context, ViewGroup viewGroup, int colorId, float cornerRadius)
    {
        // Same construction again, applied as the background of a whole view group.
        GradientDrawable cardShape = new GradientDrawable();
        cardShape.setColor(ContextCompat.getColor(context, colorId));
        cardShape.setCornerRadius(cornerRadius);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewGroup.setBackgroundDrawable(cardShape);
        } else {
            viewGroup.setBackground(cardShape);
        }
    }

    public static Activity getActivity(Context context)
    {
        // Unwraps the ContextWrapper chain until an Activity is found. An application or service
        // context ends the loop without one and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static int getWidthOfString(Paint paint, String str)
    {
        if(str == null)
            return 0;

        // getTextBounds measures the ink of the glyphs, so the width can be smaller than
        // Paint.measureText; for example, trailing spaces add nothing. Null input gives 0.
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);

        int width = bounds.width();

        return width;
    }




    //other
    private static String stripAccents(String s)
    {
        // NFD splits an accented letter into its base letter and combining marks, which the regex
        // then removes: "é" becomes "e" plus U+0301, leaving "e". Letters without a decomposition,
        // such as "ø", stay as they are.
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");

        return s;
    }

    public static JSONObject createJsonObject(List objectsList)
    {
        JSONObject json = new JSONObject();
        // Reads the list as alternating keys and values. count is half the size, floored, so a
        // trailing unpaired key is ignored. Pairs with a null key or value are skipped, and a
        // repeated key keeps its last value. Example: ["a", 1, "b", null, "c"] gives {"a": 1}.
        float count = objectsList.size() / 2f;

        for(int i = 0 ; i < Math.floor(count) ; i++)
        {
            Object key = objectsList.get(i * 2);
            Object value = objectsList.get(i * 2 + 1);

            if(!(key == null || value == null)) {
                try {
                    json.put(key.toString(), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }


    //RATING APP DIALOG

    public static void increaseTotalNumberMatchsWonSinceLastTime()
    {
        // Adds one win to the stored count, starting from 0 when nothing is saved yet;
        // shouldShowAppRatingView reads the count and resets it.
        int number = 1 + HWMUserPreferences.getInstance().getInt("totalMatchsWonSinceLastTime", 0);

        HWMUserPreferences.getInstance().saveInt("totalMatchsWonSinceLastTime", number);
    }

    public static Boolean shouldShowAppRatingView()
    {
        // The threshold starts at 3 and moves 3 → 10 → 50 → 100,000, and the win count resets each
        // time it is reached. The popup is therefore due after 3 wins, then after 10 more, then 50
        // more, and after that only every 100,000 wins.
        int totalMatchesWon = HWMUserPreferences.getInstance().getInt("totalMatchsWonSinceLastTime", 0);
        int matchsNumberToAppRating = HWMUserPreferences.getInstance().getInt("matchsNumberToWinBeforeAppRatingPopup", 3);

        if(totalMatchesWon >= matchsNumberToAppRating)
        {
            int nextTime = 10;
            if(matchsNumberToAppRating == 3)
                nextTime = 10;
            else if(matchsNumberToAppRating == 10)
                nextTime = 50;
            else
                nextTime = 100000;

            HWMUserPreferences.getInstance().saveInt("matchsNumberToWinBeforeAppRatingPopup", nextTime);
            HWMUserPreferences.getInstance().saveInt("totalMatchsWonSinceLastTime", 0);

            return true;
        }

        return false;
    }




    //get all combination from list
    public static List<List<HWMDatas>> getAllCombinations(List<HWMDatas> chars, int len) {
        // Builds every combination of len elements from chars, in index order: [A, B, C] with len
        // 2 gives [A, B], [A, C], [B, C]. len 0 gives one empty list, and a len larger than the
        // list gives none.
        List<List<HWMDatas>> subsets = new ArrayList<>();
        getCombinations(chars, new ArrayList<HWMDatas>(), 0, chars.size()-1, 0, len, subsets);
        return subsets;
    }

    /**
     * current is one buffer shared by the whole recursion: slot index is overwritten for each
     * choice, and a copy is stored when the buffer is full, so later choices never alter stored
     * lists. The loop stops once fewer than len - index elements remain from i to end, since no
     * full combination could be completed from there.
     */
    private static void getCombinations(List<HWMDatas> chars, List<HWMDatas> current,
                                       int start, int end, int index, int len, List<List<HWMDatas>> subsets) {

        if (index == len) {
            subsets.add(new ArrayList<>(current));
            return;
        }

        for (int i=start; i<=end && end-i+1 >= len-index; i++) {
            if (current.size()>index)
                current.set(index, chars.get(i));
            else
                current.add(chars.get(i));
            getCombinations(chars, current, i+1, end, index+1, len, subsets);
        }
    }




    //Device id

    public static String getIMEINumber(Context context)
    {
        // Starts with the ANDROID_ID setting and replaces it with the telephony device id only
        // when READ_PHONE_STATE is granted. A SecurityException from that call is logged and the
        // settings id is kept.
        String imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imei = telMgr.getImei();
                } else {
                    imei = telMgr.getDeviceId();
                }
            } catch (SecurityException e) {
                Log.d("Fightlist", e.toString());
            }
        }

        return imei;
    }

    public static LinearLayout.LayoutParams getLinearLayoutParamsWithMargins(Context context, int width, int height, int left, int top, int right, int bottom)
    {
        // Width and height are passed unchanged, as pixels or layout constants. Each margin is
        // multiplied by the factor from HWMConstants.getDp and truncated: a left margin of 8 with
        // a factor of 2.75 becomes 22.
        float dp = HWMConstants.getDp(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins((int)((float)left * dp), (int)((float)top * dp), (int)((float)right * dp), (int)((float)bottom * dp));

        return layoutParams;
    }

    public static LinearLayout.LayoutParams getLinearLayoutParamsWithMargins(Context context, int width, int height, float weight, int left, int top, int right, int bottom)
    {
        // Weighted variant: weight goes straight to LinearLayout.LayoutParams, and the margins are
        // scaled the same way.
        float dp = HWMConstants.getDp(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
        layoutParams.setMargins((int)((float)left * dp), (int)((float)top * dp), (int)((float)right * dp), (int)((float)bottom * dp));

        return layoutParams;
    }

    public static int manipulateColor(int color, float factor) {
        // Scales red, green and blue by factor and caps each at 255, leaving alpha alone; a factor
        // below 1 darkens and one above 1 lightens. Example: 0xFF804020 with 1.5 gives red 192,
        // green 96 and blue 48, which is 0xFFC06030.
        final int a = Color.alpha(color);
        final int r = Math.round(Color.red(color) * factor);
        final int g = Math.round(Color.green(color) * factor);
        final int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    public static Date addDayToDate(Date date, int numberOfDayToAdd)
    {
        // Calendar arithmetic in the default time zone rolls over month and year ends, and a
        // negative count moves the date backwards.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, numberOfDayToAdd);
        Date nextDate = c.getTime();

        return nextDate;
    }

    /**
     * Callback that valueForKey uses to pull one value out of each Parse object.
     */
    public interface HWMIParseObjectGetter {
        /** Returns the value to collect for the given parse object. */
        Object get(ParseObject o);
    }

    public static List<HWMUser> getOrderedUsers(List<HWMUser> usersList, Collection<String> orderedObjectIdOrFacebookIdList, boolean isFbIdList)
    {
        // A null or empty id collection returns the input list itself. Otherwise the result
        // follows the collection's order, taking for each id the first user whose facebookId or
        // objectId, chosen by isFbIdList, equals it. Ids without a matching user are skipped,
        // unlisted users are dropped, and an id listed twice adds its user twice. In objectId mode
        // each checked user's objectId must be non-null.
        if(orderedObjectIdOrFacebookIdList == null || orderedObjectIdOrFacebookIdList.size() == 0)
        {
            return usersList;
        }

        List<HWMUser> orderedUsersList = new ArrayList<>();

        for(String objectIdOrFacebookId : orderedObjectIdOrFacebookIdList)
        {
            for(HWMUser user : usersList)
            {
                if(isFbIdList)
                {
                    String facebookId = user.getString("facebookId");

                    if(facebookId != null && facebookId.equals(objectIdOrFacebookId))
                    {
                        orderedUsersList.add(user);
                        break;
                    }
                }
                else
                {
                    String userObjectId = user.getObjectId();

                    if(userObjectId.equals(objectIdOrFacebookId))
                    {
                        orderedUsersList.add(user);
                        break;
                    }
                }
            }
        }

        return orderedUsersList;
    }
}
