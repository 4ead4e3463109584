// Stand-in for the Firebase SDK's DatabaseReference: a path in the in-memory tree of Repo; writes
// (setValue, removeValue, updateChildren) apply at once and complete on the main looper after the
// events they cause. Equal by path.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, String[] path) {
        super(repo, path, null, false, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(repo, Repo.concat(path, Repo.split(pathString)));
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.<String[]>singletonList(path), Collections.singletonList(value), null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes every entry (a path relative to this one, '/' allowed) together, as one change. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        List<String[]> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(Repo.concat(path, Repo.split(e.getKey())));
            values.add(e.getValue());
        }
        write(paths, values, listener);
    }

    private Task<Void> write(List<String[]> paths, List<Object> values, final CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        repo.write(paths, values, new Runnable() {
            public void run() {
                source.setResult(null);
                if (listener != null) listener.onComplete(null, DatabaseReference.this);
            }
        });
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).repo == repo
                && Arrays.equals(((DatabaseReference) o).path, path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

}
