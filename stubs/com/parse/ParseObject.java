package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.CloudFunctions;

/**
 * Stand-in for the Parse SDK ParseObject, with the server and the local datastore in memory.
 * There is one live object per class and id: queries, fetches and cloud results return it,
 * updated from the saved fields but keeping its unsaved changes.
 */
public class ParseObject {
    static final Map<String, Class<? extends ParseObject>> subclasses = new HashMap<>();
    static final Map<String, ParseObject> live = new HashMap<>();
    static final Map<String, Map<String, Object>> server = new LinkedHashMap<>();
    static final Set<ParseObject> pinned = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<>();
    final Set<String> dirty = new HashSet<>();
    private ParseACL acl;

    public ParseObject() {
        this(null);
    }

    public ParseObject(String className) {
        this.className = className != null ? className : getClass().getAnnotation(ParseClassName.class).value();
    }

    static void reset() {
        live.clear();
        server.clear();
        pinned.clear();
    }

    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        subclasses.put(subclass.getAnnotation(ParseClassName.class).value(), subclass);
    }

    static String classNameOf(Class<?> type) {
        ParseClassName name = type.getAnnotation(ParseClassName.class);
        return name != null ? name.value() : type == ParseUser.class ? "_User" : "_Installation";
    }

    public static ParseObject create(String className) {
        try {
            Class<? extends ParseObject> type = subclasses.get(className);
            if (type != null) return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return className.equals("_User") ? new ParseUser() : new ParseObject(className);
    }

    /** The live object for a saved row, made on first use. */
    static ParseObject instance(String className, String objectId) {
        String key = className + "/" + objectId;
        ParseObject object = live.get(key);
        if (object == null) {
            object = create(className);
            object.objectId = objectId;
            live.put(key, object);
        }
        return object;
    }

    String key() {
        return className + "/" + objectId;
    }

    // Fields

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    private <T> T typed(String key, Class<T> type) {
        Object value = data.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public String getString(String key) {
        return typed(key, String.class);
    }

    public Number getNumber(String key) {
        return typed(key, Number.class);
    }

    public int getInt(String key) {
        Number number = getNumber(key);
        return number == null ? 0 : number.intValue();
    }

    public double getDouble(String key) {
        Number number = getNumber(key);
        return number == null ? 0 : number.doubleValue();
    }

    public boolean getBoolean(String key) {
        Boolean value = typed(key, Boolean.class);
        return value != null && value;
    }

    public Date getDate(String key) {
        return typed(key, Date.class);
    }

    public ParseObject getParseObject(String key) {
        return typed(key, ParseObject.class);
    }

    public ParseUser getParseUser(String key) {
        return typed(key, ParseUser.class);
    }

    public ParseFile getParseFile(String key) {
        return typed(key, ParseFile.class);
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        Number current = getNumber(key);
        if (current == null) current = 0;
        boolean whole = !(current instanceof Double || current instanceof Float || amount instanceof Double || amount instanceof Float);
        // The sum is stored as a plain value here, while the SDK sends an increment the server
        // applies to its own count.
        put(key, whole ? (Object) (current.intValue() + amount.intValue()) : (Object) (current.doubleValue() + amount.doubleValue()));
    }

    public void setACL(ParseACL acl) {
        this.acl = acl;
    }

    // Saving

    /** Saves this object and every new or changed object and file it points to. */
    public void save() throws ParseException {
        Parse.checkConnection();
        List<ParseObject> reachable = new ArrayList<>();
        collect(this, reachable, java.util.Collections.newSetFromMap(new IdentityHashMap<>()));
        for (ParseObject object : reachable) {
            if (object == this || object.objectId == null || !object.dirty.isEmpty()) {
                object.saveOne();
            }
        }
    }

    private static void collect(Object value, List<ParseObject> out, Set<Object> seen) throws ParseException {
        if (value instanceof ParseObject) {
            ParseObject object = (ParseObject) value;
            if (!seen.add(object)) return;
            for (Object child : object.data.values()) collect(child, out, seen);
            out.add(object);
        } else if (value instanceof Collection) {
            for (Object child : (Collection<?>) value) collect(child, out, seen);
        } else if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) collect(child, out, seen);
        } else if (value instanceof ParseFile) {
            ((ParseFile) value).save();
        }
    }

    void saveOne() {
        Date now = new Date();
        boolean created = objectId == null;
        if (created) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            createdAt = now;
            live.put(key(), this);
            dirty.addAll(data.keySet());
        }
        updatedAt = now;
        Map<String, Object> saved = server.computeIfAbsent(key(), k -> new HashMap<>());
        for (String key : dirty) {
            if (data.containsKey(key)) saved.put(key, copy(data.get(key)));
            else saved.remove(key);
        }
        dirty.clear();
        // afterSave runs only on creation here, while Parse Cloud Code runs afterSave after
        // updates as well.
        if (created) CloudFunctions.afterSave(className, this);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(copy(item));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) map.put(entry.getKey(), copy(entry.getValue()));
            return map;
        }
        return value;
    }

    /** Takes the saved fields into this live object, keeping its unsaved changes. */
    void refresh() {
        Map<String, Object> saved = server.get(key());
        if (saved == null) return;
        for (Map.Entry<String, Object> entry : saved.entrySet()) {
            if (!dirty.contains(entry.getKey())) data.put(entry.getKey(), copy(entry.getValue()));
        }
    }

    private void saveAndCall(SaveCallback callback) {
        ParseException error = null;
        try {
            // Saving runs on the calling thread, unlike the SDK's background save; only the
            // callback is posted.
            save();
        } catch (ParseException e) {
            error = e;
        }
        ParseException result = error;
        if (callback != null) Parse.post(() -> callback.done(result));
    }

    public void saveInBackground() {
        saveAndCall(null);
    }

    public void saveInBackground(SaveCallback callback) {
        saveAndCall(callback);
    }

    /** Saves now when the network allows; otherwise the changes stay, unsaved, for the next save. */
    public void saveEventually() {
        // Unlike the SDK, nothing is queued or retried once the network returns.
        saveAndCall(null);
    }

    public static <T extends ParseObject> void saveAllInBackground(List<T> objects) {
        saveAllInBackground(objects, null);
    }

    public static <T extends ParseObject> void saveAllInBackground(List<T> objects, SaveCallback callback) {
        ParseException error = null;
        for (T object : objects) {
            try {
                object.save();
            } catch (ParseException e) {
                error = e;
            }
        }
        ParseException result = error;
        if (callback != null) Parse.post(() -> callback.done(result));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> void fetchInBackground(GetCallback<T> callback) {
        ParseException error = objectId == null || !server.containsKey(key())
                ? new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.") : null;
        if (error == null) refresh();
        Parse.post(() -> callback.done(error == null ? (T) this : null, error));
    }

    // Local datastore

    /** Pins this object and all it points to, as the SDK pins whole object graphs. */
    public void pinInBackground() {
        List<ParseObject> reachable = new ArrayList<>();
        walk(this, reachable, java.util.Collections.newSetFromMap(new IdentityHashMap<>()));
        pinned.addAll(reachable);
    }

    private static void walk(Object value, List<ParseObject> out, Set<Object> seen) {
        if (value instanceof ParseObject) {
            ParseObject object = (ParseObject) value;
            if (!seen.add(object)) return;
            out.add(object);
            for (Object child : object.data.values()) walk(child, out, seen);
        } else if (value instanceof Collection) {
            for (Object child : (Collection<?>) value) walk(child, out, seen);
        } else if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) walk(child, out, seen);
        }
    }

    public static <T extends ParseObject> void pinAllInBackground(List<T> objects) {
        for (T object : objects) object.pinInBackground();
    }

    public static <T extends ParseObject> void unpinAllInBackground(List<T> objects, DeleteCallback callback) {
        for (T object : objects) pinned.remove(object);
        if (callback != null) Parse.post(() -> callback.done(null));
    }

    public static void unpinAllInBackground(DeleteCallback callback) {
        pinned.clear();
        if (callback != null) Parse.post(() -> callback.done(null));
    }
}
