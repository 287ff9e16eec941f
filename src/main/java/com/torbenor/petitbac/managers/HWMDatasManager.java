/*
 * Caches retrieved data records in memory as a map from object id to a small string map with the
 * json and, when present, the name and language, and mirrors the whole map as JSON in user
 * preferences. The map is loaded lazily from preferences on first use by any public method, or
 * when init is called directly. Each add writes the full map back; removeUnusedDatas drops ids not
 * in the given list and saves only if something was removed.
 */
package com.torbenor.petitbac.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbenor.petitbac.models.HWMDatas;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HWMDatasManager {

    private Gson gson = new Gson();
    private static HWMDatasManager instance;

    /**
     * Null until init runs; the concurrent maps let removeUnusedDatas remove entries while
     * iterating the key set.
     */
    private ConcurrentMap<String, ConcurrentMap<String, String>> datasAlreadyRetrieved;


    public static HWMDatasManager getInstance() {

        if (instance == null) {
            instance = new HWMDatasManager();
        }

        return instance;
    }

    public void init() {

        Log.d("datasManager", "init");

        // The TypeToken keeps the nested generic type, so Gson rebuilds the inner values as string
        // maps rather than untyped objects.
        Type type = new TypeToken<ConcurrentMap<String, ConcurrentMap<String, String>>>() {}.getType();
        String jsonString = HWMUserPreferences.getInstance().getString("DATAS_ALREADY_RETRIEVED");

        // With no stored string the cache starts empty; calling init again replaces any in-memory
        // map with the stored copy.
        if (jsonString != null) {
            datasAlreadyRetrieved = gson.fromJson(jsonString, type);
        } else {
            datasAlreadyRetrieved = new ConcurrentHashMap<>();
        }
    }

    private void initIfNeeded() {

        if (datasAlreadyRetrieved == null) { init(); }
    }

    public void add(HWMDatas datas) {

        Log.d("datasManager", "add");

        initIfNeeded();

        // Records without a json value are skipped and nothing is saved; an existing entry with
        // the same object id is replaced.
        if (datas != null && datas.hasKey("json") && datas.getJson() != null) {

            datasAlreadyRetrieved.put(datas.getObjectId(), createDatasInfos(datas));
            HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
        }
    }

    public void add(List<HWMDatas> datas) {

        Log.d("datasManager", "add");

        initIfNeeded();

        // A null list throws here; items that are skipped still leave the save below to run, so
        // the map is rewritten even when nothing changed.
        for (HWMDatas item : datas) {

            if (item != null && item.hasKey("json") && item.getJson() != null) {
                datasAlreadyRetrieved.put(item.getObjectId(), createDatasInfos(item));
            }
        }

        HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
    }

    private ConcurrentMap<String, String> createDatasInfos(HWMDatas datas) {

        ConcurrentMap<String, String> datasInfos = new ConcurrentHashMap<>();

        // json is always present because callers check it first; name and datas_language are added
        // only when non-null, since ConcurrentHashMap rejects null values.
        datasInfos.put("json", datas.getJson());

        String datasName = datas.getString("name");
        if (datasName != null) {
            datasInfos.put("name", datasName);
        }

        String datasLanguage = datas.getString("datas_language");
        if (datasLanguage != null) {
            datasInfos.put("datas_language", datasLanguage);
        }

        return datasInfos;
    }

    public ConcurrentMap<String, String> getDatasInfos(String objectId) {

        Log.d("datasManager", "getDatasInfos");

        initIfNeeded();

        // Returns null for an id that was never added or has been removed.
        return datasAlreadyRetrieved.get(objectId);
    }

    public void removeUnusedDatas(List<String> currentShowingDatas) {

        Log.d("datasManager", "removeUnusedDatas");

        initIfNeeded();

        boolean didDatasChange = false;

        // Example: stored ids a, b and c with a list of just a removes b and c and saves once; an
        // empty list removes every entry.
        for (String datasAlreadyRetrievedId : datasAlreadyRetrieved.keySet()) {

            if (!currentShowingDatas.contains(datasAlreadyRetrievedId)) {

                didDatasChange = true;
                datasAlreadyRetrieved.remove(datasAlreadyRetrievedId);
            }
        }

        if (didDatasChange) {
            HWMUserPreferences.getInstance().saveString("DATAS_ALREADY_RETRIEVED", gson.toJson(datasAlreadyRetrieved));
        }
    }
}
