// Stand-in for the Firebase SDK's database core (Repo/SyncTree): one data tree in memory, writes,
// query evaluation, push keys, and listener events posted to the main looper after each write,
// raised only when what a listener watches has changed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * No write is ever refused and nothing here calls onCancelled, whereas the SDK cancels listeners
 * when the server denies access.
 */
final class Repo {
    /** Firebase key order: keys that are 32-bit integers first (numerically), then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a.equals(b)) return 0;
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };
    private static final Pattern INT_KEY = Pattern.compile("0|-?[1-9][0-9]{0,9}");
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    static final class Json {
        static final ObjectMapper MAPPER = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** One listener on one query. */
    static final class Registration {
        final Query query;
        final ValueEventListener value; // exactly one of value and child is set
        final ChildEventListener child;
        final boolean once;
        volatile boolean live = true;
        Object lastValue;
        List<Map.Entry<String, Object>> lastChildren = Collections.emptyList();

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    /** null, String, Long, Double, Boolean or a TreeMap (KEY_ORDER) of non-null children; never mutated once stored. */
    private Object root;

    // ---- paths and values -------------------------------------------------------------------

    static Integer asInt(String key) {
        if (!INT_KEY.matcher(key).matches()) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /**
     * Splits on '/' and drops empty segments only; unlike the SDK, keys containing '.', '#', '$',
     * '[' or ']' are accepted.
     */
    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            parts.add(s);
        }
        return parts.toArray(new String[0]);
    }

    static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static Object get(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a new tree with value at path (null removes it, and parents left empty go too). */
    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = set(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Converts a written value to the stored form; ServerValue.TIMESTAMP becomes now. */
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) ? (Object) (long) d : (Object) d;
        }
        // Any other type, such as a List or a bean, is cast to Map here and throws
        // ClassCastException, while the SDK stores a list by index and a bean by its properties.
        Map<?, ?> m = (Map<?, ?>) v;
        // The time comes from the device clock at the write, not from the server as in the SDK.
        if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            Object child = normalize(e.getValue(), now);
            if (child != null) out.put(String.valueOf(e.getKey()), child);
        }
        return out.isEmpty() ? null : out;
    }

    /** A mutable copy of a stored value, as DataSnapshot.getValue() hands it out. */
    static Object toPlain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Order of values under orderByChild: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Children order for a snapshot or query: by key, or by the value at orderBy then by key. */
    static Comparator<Map.Entry<String, Object>> childOrder(final String orderBy) {
        final String[] by = orderBy == null ? null : split(orderBy);
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (by != null) {
                    int c = compareValues(get(a.getValue(), by), get(b.getValue(), by));
                    if (c != 0) return c;
                }
                return KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        };
    }

    @SuppressWarnings("unchecked")
    static List<Map.Entry<String, Object>> sortedChildren(Object node, String orderBy) {
        if (!(node instanceof Map)) return new ArrayList<>();
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) Collections.sort(list, childOrder(orderBy));
        return list;
    }

    /** The ordered, filtered children a query selects. */
    private static List<Map.Entry<String, Object>> children(Query q, Object root) {
        List<Map.Entry<String, Object>> list = sortedChildren(get(root, q.path), q.orderBy);
        if (!q.hasStart && !q.hasEnd) return list;
        String[] by = q.orderBy == null ? null : split(q.orderBy);
        for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            Object index = by == null ? e.getKey() : get(e.getValue(), by);
            if ((q.hasStart && compareValues(index, q.start) < 0) || (q.hasEnd && compareValues(index, q.end) > 0)) {
                it.remove();
            }
        }
        return list;
    }

    /** The data a value listener on q sees: the node, or for a filtered query the selected children. */
    private static Object valueOf(Query q, Object root) {
        if (!q.hasStart && !q.hasEnd) return get(root, q.path);
        TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children(q, root)) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    // ---- operations -------------------------------------------------------------------------

    synchronized String pushKey() {
        // The time part uses the device clock alone, while the SDK adjusts it by its estimated
        // server time offset.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    /** Writes every (path, value) pair as one change, raises the events it causes, then runs onDone. */
    void write(List<String[]> paths, List<Object> values, Runnable onDone) {
        long now = System.currentTimeMillis();
        List<Object> stored = new ArrayList<>();
        for (Object v : values) stored.add(normalize(v, now));
        synchronized (this) {
            Object newRoot = root;
            for (int i = 0; i < paths.size(); i++) newRoot = set(newRoot, paths.get(i), 0, stored.get(i));
            root = newRoot;
            for (Registration r : new ArrayList<>(registrations)) {
                if (r.live && !r.once) raise(r, false);
            }
            // Completion follows the local events at once; the SDK completes only when the server
            // confirms the write.
            main.post(onDone);
        }
    }

    synchronized void register(Query q, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(q, value, child, once);
        registrations.add(r);
        raise(r, true);
    }

    synchronized void unregister(Query q, ValueEventListener value, ChildEventListener child) {
        boolean anyQuery = q.orderBy == null && !q.hasStart && !q.hasEnd;
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.value == value && r.child == child && java.util.Arrays.equals(r.query.path, q.path)
                    && (anyQuery || r.query.sameParams(q))) {
                r.live = false;
                it.remove();
            }
        }
    }

    /** Computes r's new result from the current tree and posts the events that differ from its last one. */
    private void raise(final Registration r, boolean initial) {
        final DatabaseReference ref = r.query.getRef();
        if (r.value != null) {
            Object value = valueOf(r.query, root);
            if (!initial && Objects.equals(value, r.lastValue)) return;
            r.lastValue = value;
            final DataSnapshot snap = new DataSnapshot(ref, value, r.query.orderBy);
            final ValueEventListener l = r.value;
            post(r, new Runnable() {
                public void run() {
                    l.onDataChange(snap);
                }
            });
            return;
        }
        final ChildEventListener l = r.child;
        List<Map.Entry<String, Object>> old = r.lastChildren, now = children(r.query, root);
        r.lastChildren = now;
        Map<String, Object> oldMap = new HashMap<>(), newMap = new HashMap<>();
        for (Map.Entry<String, Object> e : old) oldMap.put(e.getKey(), e.getValue());
        for (Map.Entry<String, Object> e : now) newMap.put(e.getKey(), e.getValue());
        // The client's list as it will be after each event: removals first, then walk the new order.
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : old) {
            if (newMap.containsKey(e.getKey())) {
                list.add(e.getKey());
                continue;
            }
            final DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
            post(r, new Runnable() {
                public void run() {
                    l.onChildRemoved(snap);
                }
            });
        }
        String prev = null;
        // Each child's added, moved or changed events are posted together in the new order,
        // whereas the SDK raises all removals, then all additions, then moves, then changes.
        for (int i = 0; i < now.size(); i++) {
            Map.Entry<String, Object> e = now.get(i);
            final String key = e.getKey(), previous = prev;
            final DataSnapshot snap = new DataSnapshot(ref.child(key), e.getValue(), null);
            if (!oldMap.containsKey(key)) {
                list.add(i, key);
                post(r, new Runnable() {
                    public void run() {
                        l.onChildAdded(snap, previous);
                    }
                });
            } else {
                int at = list.indexOf(key);
                if (at != i) {
                    list.remove(at);
                    list.add(i, key);
                    post(r, new Runnable() {
                        public void run() {
                            l.onChildMoved(snap, previous);
                        }
                    });
                }
                if (!Objects.equals(oldMap.get(key), e.getValue())) {
                    post(r, new Runnable() {
                        public void run() {
                            l.onChildChanged(snap, previous);
                        }
                    });
                }
            }
            prev = key;
        }
    }

    /** Posts one event; it is dropped if the listener was removed before it runs. */
    private void post(final Registration r, final Runnable event) {
        main.post(new Runnable() {
            public void run() {
                if (!r.live) return;
                if (r.once) {
                    synchronized (Repo.this) {
                        r.live = false;
                        registrations.remove(r);
                    }
                }
                event.run();
            }
        });
    }
}
