// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.query;

import io.objectbox.Property;
import java.util.Map;

/** A condition on an entity's stored values (a row: property id to value); conditions combine with and. */
public abstract class QueryCondition<T> {
    public QueryCondition<T> and(QueryCondition<T> other) {
        return new And<>(this, other);
    }

    abstract boolean matches(Map<Integer, Object> row);

    /** A copy that a query owns, so that its parameters change only that query. */
    abstract QueryCondition<T> copy();

    abstract void setParameter(Property<?> property, Object value);

    private static final class And<T> extends QueryCondition<T> {
        private final QueryCondition<T> left;
        private final QueryCondition<T> right;

        And(QueryCondition<T> left, QueryCondition<T> right) {
            this.left = left;
            this.right = right;
        }

        @Override
        boolean matches(Map<Integer, Object> row) {
            return left.matches(row) && right.matches(row);
        }

        @Override
        QueryCondition<T> copy() {
            return new And<>(left.copy(), right.copy());
        }

        @Override
        void setParameter(Property<?> property, Object value) {
            left.setParameter(property, value);
            right.setParameter(property, value);
        }
    }
}
