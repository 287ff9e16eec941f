package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the Parse SDK query: its constraints are evaluated over the saved rows of the
 * in-memory server, or over the pinned objects with fromLocalDatastore. Results are the live
 * objects, updated from the saved fields.
 */
public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final List<Predicate<Row>> constraints = new ArrayList<>();
    private List<ParseQuery<T>> alternatives;
    private String order;
    private boolean descending;
    private int limit = 100;
    private int skip;
    private boolean local;

    /** One object seen through the fields a query reads: saved ones, or local ones for pins. */
    private static final class Row {
        final ParseObject object;
        final Map<String, Object> fields;

        Row(ParseObject object, Map<String, Object> fields) {
            this.object = object;
            this.fields = fields;
        }

        Object value(String key) {
            switch (key) {
                case "objectId": return object.objectId;
                case "createdAt": return object.createdAt;
                case "updatedAt": return object.updatedAt;
                default: return fields.get(key);
            }
        }
    }

    ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(Class<T> type) {
        return new ParseQuery<>(ParseObject.classNameOf(type));
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    /**
     * An empty list throws IndexOutOfBoundsException here, and queries of other classes are
     * accepted but never match; the SDK throws IllegalArgumentException for both.
     */
    public static <T extends ParseObject> ParseQuery<T> or(List<ParseQuery<T>> queries) {
        ParseQuery<T> query = new ParseQuery<>(queries.get(0).className);
        query.alternatives = new ArrayList<>(queries);
        return query;
    }

    static boolean same(Object a, Object b) {
        if (b instanceof ParseObject) {
            return a instanceof ParseObject && a == b
                    || a instanceof ParseObject && ((ParseObject) b).objectId != null
                    && ((ParseObject) b).objectId.equals(((ParseObject) a).objectId)
                    && ((ParseObject) b).className.equals(((ParseObject) a).className);
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a != null && a.equals(b);
    }

    /**
     * Each call adds one more constraint, so two calls on the same key must both hold; the SDK
     * keeps one constraint per key, and the later call replaces the earlier.
     */
    public ParseQuery<T> whereEqualTo(String key, Object value) {
        constraints.add(row -> same(row.value(key), value));
        return this;
    }

    public ParseQuery<T> whereContainedIn(String key, Collection<?> values) {
        constraints.add(row -> values.stream().anyMatch(value -> same(row.value(key), value)));
        return this;
    }

    public ParseQuery<T> whereNotContainedIn(String key, Collection<?> values) {
        constraints.add(row -> values.stream().noneMatch(value -> same(row.value(key), value)));
        return this;
    }

    /** Pointers are live objects holding their fields, so an include has nothing left to fetch. */
    public ParseQuery<T> include(String key) {
        return this;
    }

    public ParseQuery<T> orderByAscending(String key) {
        order = key;
        descending = false;
        return this;
    }

    public ParseQuery<T> orderByDescending(String key) {
        order = key;
        descending = true;
        return this;
    }

    public ParseQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ParseQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * The SDK throws IllegalStateException here unless the local datastore was enabled; this stub
     * does not check.
     */
    public ParseQuery<T> fromLocalDatastore() {
        local = true;
        return this;
    }

    private boolean matches(Row row) {
        if (!row.object.className.equals(className)) return false;
        for (Predicate<Row> constraint : constraints) {
            if (!constraint.test(row)) return false;
        }
        if (alternatives == null) return true;
        for (ParseQuery<T> alternative : alternatives) {
            if (alternative.matches(row)) return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date || a instanceof String) return ((Comparable) a).compareTo(b);
        return 0;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException {
        List<Row> rows = new ArrayList<>();
        if (local) {
            for (ParseObject object : ParseObject.pinned) rows.add(new Row(object, object.data));
        } else {
            for (Map.Entry<String, Map<String, Object>> entry : ParseObject.server.entrySet()) {
                String[] key = entry.getKey().split("/", 2);
                rows.add(new Row(ParseObject.instance(key[0], key[1]), entry.getValue()));
            }
        }
        rows.removeIf(row -> !matches(row));
        if (order != null) {
            rows.sort((a, b) -> {
                Object x = a.value(order), y = b.value(order);
                if (x == null || y == null) return compare(x, y);
                return descending ? compare(y, x) : compare(x, y);
            });
        }
        List<T> result = new ArrayList<>();
        for (int i = skip; i < rows.size() && result.size() < limit; i++) {
            ParseObject object = rows.get(i).object;
            if (!local) object.refresh();
            result.add((T) object);
        }
        return result;
    }

    /**
     * The SDK runs the query off the main thread; this stub runs find on the calling thread and
     * posts only the callback.
     */
    public void findInBackground(FindCallback<T> callback) {
        List<T> result = null;
        ParseException error = null;
        try {
            result = find();
        } catch (ParseException e) {
            error = e;
        }
        List<T> found = result;
        ParseException failure = error;
        Parse.post(() -> callback.done(found, failure));
    }

    public T get(String objectId) throws ParseException {
        whereEqualTo("objectId", objectId);
        List<T> found = find();
        if (found.isEmpty()) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "No results found for query");
        return found.get(0);
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        T result = null;
        ParseException error = null;
        try {
            result = get(objectId);
        } catch (ParseException e) {
            error = e;
        }
        T found = result;
        ParseException failure = error;
        Parse.post(() -> callback.done(found, failure));
    }
}
