// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import io.objectbox.reactive.SubscriptionBuilder;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** A built query of one box; its parameters can be set anew before each run. */
public class Query<T> implements Closeable {
    private final Box<T> box;
    private final QueryCondition<T> condition;
    private final Comparator<Map<Integer, Object>> comparator;

    Query(Box<T> box, QueryCondition<T> condition, List<Object[]> orders) {
        this.box = box;
        this.condition = condition;
        Comparator<Map<Integer, Object>> comparator = (a, b) -> 0;
        for (Object[] order : orders) {
            int id = ((Property<?>) order[0]).id;
            Comparator<Map<Integer, Object>> byValue = Comparator.comparing(row -> (Comparable) row.get(id),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            comparator = comparator.thenComparing(((Integer) order[1] & QueryBuilder.DESCENDING) != 0 ? byValue.reversed() : byValue);
        }
        this.comparator = comparator;
    }

    private List<Long> ids() {
        return box.internalQuery(row -> condition == null || condition.matches(row), comparator);
    }

    public List<T> find() {
        return find(0, 0);
    }

    /** The results from [offset], at most [limit] of them (0: all). */
    public List<T> find(long offset, long limit) {
        synchronized (box.getStore()) {
            List<Long> ids = ids();
            List<T> found = new ArrayList<>();
            for (int i = (int) offset; i < ids.size() && (limit == 0 || found.size() < limit); i++) found.add(box.get(ids.get(i)));
            return found;
        }
    }

    public T findFirst() {
        List<T> found = find(0, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The one result, or null; more than one is an error. */
    public T findUnique() {
        synchronized (box.getStore()) {
            List<Long> ids = ids();
            if (ids.size() > 1) throw new IllegalStateException("Query does not have a unique result (" + ids.size() + " results)");
            return ids.isEmpty() ? null : box.get(ids.get(0));
        }
    }

    public long[] findIds() {
        return ids().stream().mapToLong(Long::longValue).toArray();
    }

    /** Removes the results; returns how many. */
    public long remove() {
        synchronized (box.getStore()) {
            List<Long> ids = ids();
            box.removeByIds(ids);
            return ids.size();
        }
    }

    public Query<T> setParameter(Property<?> property, String value) {
        if (condition != null) condition.setParameter(property, value);
        return this;
    }

    public Query<T> setParameter(Property<?> property, String[] values) {
        if (condition != null) condition.setParameter(property, values);
        return this;
    }

    public SubscriptionBuilder<List<T>> subscribe() {
        return new SubscriptionBuilder<>(box.getStore(), box.getEntityInfo().getEntityClass(), this::find);
    }

    /**
     * This does nothing, while the real Query releases its native query here.
     */
    @Override
    public void close() {
    }
}
