// Stand-in for the Firebase SDK's DataSnapshot: an immutable view of a value from the in-memory
// tree; getValue(Class) maps it onto a bean by property name through Jackson, ignoring unknown keys.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, Repo.get(value, Repo.split(path)), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in order: by key, or for a query's snapshot in the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Repo.sortedChildren(value, orderBy)) {
            list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        }
        return list;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** String, Long, Double, Boolean, Map<String, Object> for a node, or null. */
    public Object getValue() {
        return Repo.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        try {
            return Repo.Json.MAPPER.convertValue(Repo.toPlain(value), valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert value to " + valueType.getName() + ": " + e.getMessage(), e);
        }
    }

}
