// Stand-in for the Firebase SDK's Query: a location plus orderByChild / startAt / endAt / equalTo,
// evaluated against the in-memory tree of Repo; listeners get their events on the main looper.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.Objects;

public class Query {
    final Repo repo;
    final String[] path;
    final String orderBy;
    final boolean hasStart, hasEnd;
    final Object start, end;

    Query(Repo repo, String[] path, String orderBy, boolean hasStart, Object start, boolean hasEnd, Object end) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
    }

    public Query orderByChild(String path) {
        if (path == null) throw new NullPointerException("Key can't be null");
        if (orderBy != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        // Unlike the SDK, which rejects '.key', '$key' and paths holding '.', '#', '$', '[' or
        // ']', this only splits the path and drops the result.
        Repo.split(path);
        return new Query(repo, this.path, path, hasStart, start, hasEnd, end);
    }

    /**
     * With no orderByChild, the bound is matched against keys here, whereas the SDK's default
     * order uses priorities; only String bounds exist, with no double or boolean overloads.
     */
    public Query startAt(String value) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        return new Query(repo, path, orderBy, true, value, hasEnd, end);
    }

    public Query endAt(String value) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        return new Query(repo, path, orderBy, hasStart, start, true, value);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.register(this, Objects.requireNonNull(listener), null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.register(this, Objects.requireNonNull(listener), null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.register(this, null, Objects.requireNonNull(listener), false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unregister(this, Objects.requireNonNull(listener), null);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unregister(this, null, Objects.requireNonNull(listener));
    }

    /** Everything is in memory already: nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    boolean sameParams(Query q) {
        return Objects.equals(orderBy, q.orderBy) && hasStart == q.hasStart && hasEnd == q.hasEnd
                && Objects.equals(start, q.start) && Objects.equals(end, q.end);
    }

    static String join(String[] path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path) sb.append('/').append(s);
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static String[] parent(String[] path) {
        return Arrays.copyOf(path, path.length - 1);
    }
}
