/*
 * Stand-in for Cloud Firestore's query (see FirebaseFirestore in this folder): equality filters,
 * ordering and a limit, evaluated over the documents kept in memory.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Real Firestore refuses a limit that is not positive, but here a negative limit means no limit
 * and zero returns no documents.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String collection;
    private final List<Object[]> filters = new ArrayList<>();
    private String orderField;
    private Direction direction;
    private long limit = -1;

    Query(FirebaseFirestore store, String collection) {
        this.store = store;
        this.collection = collection;
    }

    private Query copy() {
        Query q = new Query(store, collection);
        q.filters.addAll(filters);
        q.orderField = orderField;
        q.direction = direction;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, FirebaseFirestore.normalize(value)});
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderField = field;
        q.direction = direction;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        if (FirebaseFirestore.failNextRead) {
            FirebaseFirestore.failNextRead = false;
            return Tasks.forException(new java.io.IOException("Firestore unavailable"));
        }
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : store.documents(collection).entrySet()) {
            Map<String, Object> fields = doc.getValue();
            // A document whose order field holds null is dropped here, but real Firestore keeps it
            // and sorts null first.
            boolean ok = orderField == null || fields.get(orderField) != null;
            for (Object[] filter : filters) {
                Object value = fields.get((String) filter[0]);
                ok &= fields.containsKey((String) filter[0])
                        && (value == null ? filter[1] == null : value.equals(filter[1]));
            }
            if (ok) {
                result.add(new QueryDocumentSnapshot(doc.getKey(), fields));
            }
        }
        if (orderField != null) {
            Collections.sort(result, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    int c = compareValues(a.get(orderField), b.get(orderField));
                    return direction == Direction.DESCENDING ? -c : c;
                }
            });
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
