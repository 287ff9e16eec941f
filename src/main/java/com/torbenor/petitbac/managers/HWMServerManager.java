/*
 * Fetches the server clock through the cloud function "getServerTime" and hands it to waiting
 * callbacks. While a request is pending, getServerDate queues callbacks; a successful reply
 * delivers the date to each of them and clears the queue. After that, each call is answered at
 * once with the stored date.
 */
package com.torbenor.petitbac.managers;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class HWMServerManager {
    private static HWMServerManager instance;
    private List<HWMIServerManager> completions = new ArrayList<HWMIServerManager>();
    /**
     * Starts as true, so callbacks registered before any loadServerDate call wait in the queue
     * until a load succeeds.
     */
    public boolean isRequestingServerDate = true;
    public Date serverDate;
    private Timer timer;

    public static HWMServerManager getInstance() {
        if (instance == null) {
            instance = new HWMServerManager();
        }

        return instance;
    }

    public void loadServerDate() {
        this.isRequestingServerDate = true;

        HashMap<String, String> params = new HashMap();

        ParseCloud.callFunctionInBackground("getServerTime", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Cleared even on failure, so later calls get the previous serverDate (possibly
                // null) at once, and queued callbacks wait for a later successful load.
                isRequestingServerDate = false;

                if (e == null) {
                    if (object != null) {
                        // The reply must be a Date; any other type throws ClassCastException at
                        // this cast.
                        updateServerDate((Date) object);

                        for (HWMIServerManager completion : completions) {
                            completion.didUpdateServerDate(serverDate);
                        }

                        completions.clear();
                    }
                }
            }
        });
    }

    public void updateServerDate(final Date newServerDate) {
        serverDate = newServerDate;
    }

    public void getServerDate(HWMIServerManager completion) {
        if (this.isRequestingServerDate) {
            this.completions.add(completion);
        } else {
            if (completion != null) {
                completion.didUpdateServerDate(this.serverDate);
            }
        }
    }

    public interface HWMIServerManager {
        void didUpdateServerDate(Date newServerDate);
    }
}
