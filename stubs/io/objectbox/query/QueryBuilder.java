// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;
import java.util.ArrayList;
import java.util.List;

/** Builds a query of one box: conditions (all must hold) and the orders of its results. */
public class QueryBuilder<T> {
    public static final int DESCENDING = 1;

    public enum StringOrder { CASE_INSENSITIVE, CASE_SENSITIVE }

    private final Box<T> box;
    private QueryCondition<T> condition;
    final List<Object[]> orders = new ArrayList<>();

    public QueryBuilder(Box<T> box, QueryCondition<T> condition) {
        this.box = box;
        this.condition = condition;
    }

    private QueryBuilder<T> add(QueryCondition<T> next) {
        condition = condition == null ? next : condition.and(next);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        return add(property.equal(value, order));
    }

    public QueryBuilder<T> in(Property<T> property, String[] values, StringOrder order) {
        return add(property.oneOf(values, order));
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        return order(property, DESCENDING);
    }

    public QueryBuilder<T> order(Property<T> property, int flags) {
        orders.add(new Object[]{property, flags});
        return this;
    }

    /**
     * Unlike ObjectBox, whose build closes the builder so that later calls on it throw, this
     * stub's builder stays open and can build again.
     */
    public Query<T> build() {
        return new Query<>(box, condition == null ? null : condition.copy(), new ArrayList<>(orders));
    }
}
