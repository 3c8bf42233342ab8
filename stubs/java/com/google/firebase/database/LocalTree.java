// Replacement for Firebase Realtime Database: the data, listeners and transactions behind the
// database classes. The data is one JSON tree in a file (path from system property
// allcoinrus.firebase.db, default allcoinrus-firebase-db.json in java.io.tmpdir), so a run or a
// test can prepare it; the file is read at every operation and rewritten at every write. As in
// Firebase, a node is a map of keys or a leaf (Long, Double, String, Boolean); removing the last
// key of a map removes the map. Callbacks are posted to the Android main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class LocalTree {

    private static final Object LOCK = new Object();
    private static final List<Registration> registrations = new ArrayList<>();

    /** A continuous listener and the last value it was given. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object lastValue;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private LocalTree() {
    }

    // ---- reads and listeners ----

    static void listen(final Query query, ValueEventListener listener, boolean continuous) {
        Object value;
        Registration registration = null;
        synchronized (LOCK) {
            try {
                value = result(readRoot(), query);
            } catch (IOException | JSONException e) {
                // A file that cannot be read or parsed reaches onCancelled here, while Firebase
                // calls onCancelled only when the server refuses or drops the listener, as under
                // its security rules.
                postCancelled(listener, e);
                return;
            }
            if (continuous) {
                registration = new Registration(query, listener);
                registration.lastValue = value;
                registrations.add(registration);
            }
        }
        postData(registration, listener, query, value);
    }

    static void unlisten(List<String> path, ValueEventListener listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    // ---- transactions ----

    static void transaction(final DatabaseReference ref, final Transaction.Handler handler) {
        final DatabaseError error;
        final boolean committed;
        final Object value;
        synchronized (LOCK) {
            DatabaseError err = null;
            boolean done = false;
            Object v = null;
            try {
                Object root = readRoot();
                Object current = sortedCopy(get(root, ref.path));
                MutableData data = new MutableData(current);
                // The handler runs exactly once, on the calling thread, with the value just read
                // from the file. Firebase may call doTransaction several times, first on its
                // cached value, and runs it again when the server holds other data.
                Transaction.Result result = handler.doTransaction(data);
                v = current;
                if (result != null && result.success) {
                    Object newRoot = put(root, ref.path, 0, normalize(result.data.value));
                    writeRoot(newRoot);
                    // Listeners are checked again only when a transaction here commits. An edit to
                    // the file made by other means reaches no listener until the next commit,
                    // while Firebase passes on every change made on the server.
                    changed(newRoot);
                    v = sortedCopy(get(newRoot, ref.path));
                    done = true;
                }
            } catch (Exception e) {
                err = new DatabaseError(e.toString());
                v = null;
            }
            error = err;
            committed = done;
            value = v;
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(error, committed, error == null ? new DataSnapshot(ref, value) : null);
            }
        });
    }

    /** Gives every continuous listener whose data differs in the new tree its new data. */
    private static void changed(Object newRoot) {
        for (Registration r : registrations) {
            Object value = result(newRoot, r.query);
            if (!Objects.equals(value, r.lastValue)) {
                r.lastValue = value;
                postData(r, r.listener, r.query, value);
            }
        }
    }

    // ---- queries ----

    /** The data a query gives: the value at its path, with the children filtered and ordered. */
    private static Object result(Object root, Query query) {
        Object value = sortedCopy(get(root, query.path));
        if (query.orderBy == null || !(value instanceof Map)) return value;
        final List<String> childPath = new ArrayList<>();
        for (String key : query.orderBy.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> e : castMap(value).entrySet()) {
            Object v = get(e.getValue(), childPath);
            if (query.start != null && compareValues(v, query.start) < 0) continue;
            if (query.end != null && compareValues(v, query.end) > 0) continue;
            entries.add(e);
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(get(a.getValue(), childPath), get(b.getValue(), childPath));
                return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
            }
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) ordered.put(e.getKey(), e.getValue());
        return ordered;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Firebase's order of child values: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    private static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    // ---- the tree ----

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The tree with value put at path (copying the maps on the way); null values and empty maps vanish. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? new HashMap<>(castMap(node)) : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** A copy with every map in key order. */
    private static Object sortedCopy(Object node) {
        if (!(node instanceof Map)) return node;
        List<String> keys = new ArrayList<>(castMap(node).keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareKeys(a, b);
            }
        });
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String key : keys) copy.put(key, sortedCopy(castMap(node).get(key)));
        return copy;
    }

    /** The tree form of a value: Long, Double, String, Boolean, maps of these, or null. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and plain Java objects end here with an exception, while Firebase stores a list as
        // a map keyed by index and an object by its bean properties.
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    /** A tree value as the type a caller asks for. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        Object result = null;
        if (type == String.class) {
            if (value instanceof String) result = value;
        } else if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) result = value;
        } else if (value instanceof Number) {
            Number n = (Number) value;
            double d = n.doubleValue();
            if (type == Long.class || type == long.class) {
                if (value instanceof Long || (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE)) result = n.longValue();
            } else if (type == Integer.class || type == int.class) {
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) result = n.intValue();
            } else if (type == Double.class || type == double.class) {
                result = d;
            }
        }
        // Any other target type, such as Map, List or a class of the app, fails here with an
        // exception, while Firebase maps the data into those types.
        if (result == null) {
            throw new IllegalArgumentException("Failed to convert a value of type "
                    + value.getClass().getName() + " to " + type.getName());
        }
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    // ---- the file ----

    private static File file() {
        String path = System.getProperty("allcoinrus.firebase.db");
        if (path == null || path.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "allcoinrus-firebase-db.json");
        }
        return new File(path);
    }

    private static Object readRoot() throws IOException, JSONException {
        File f = file();
        if (!f.exists()) return null;
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return null;
        return normalize(fromJson(new JSONTokener(text).nextValue()));
    }

    private static void writeRoot(Object root) throws IOException, JSONException {
        File f = file().getAbsoluteFile();
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        String text = root == null ? "{}"
                : root instanceof Map ? ((JSONObject) toJson(root)).toString(2)
                : root instanceof String ? JSONObject.quote((String) root) : String.valueOf(root);
        File tmp = new File(dir, f.getName() + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** JSON objects become maps; arrays become maps keyed by index, as Firebase stores them. */
    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < a.length(); i++) map.put(Integer.toString(i), fromJson(a.get(i)));
            return map;
        }
        return json;
    }

    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) return node;
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : castMap(sortedCopy(node)).entrySet()) {
            o.put(e.getKey(), toJson(e.getValue()));
        }
        return o;
    }

    // ---- callbacks on the main thread ----

    private static void postData(final Registration registration, final ValueEventListener listener,
                                 final Query query, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (registration == null || registration.active) {
                    listener.onDataChange(new DataSnapshot(query.getRef(), value));
                }
            }
        });
    }

    private static void postCancelled(final ValueEventListener listener, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(new DatabaseError(e.toString()));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
