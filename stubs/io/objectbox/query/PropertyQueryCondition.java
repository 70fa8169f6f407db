// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.query;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder.StringOrder;
import java.util.Map;

/** A condition that compares one property's stored value; dates are stored and compared as epoch milliseconds. */
public class PropertyQueryCondition<T> extends QueryCondition<T> {
    public enum Op { EQUAL, ONE_OF, LESS, LESS_OR_EQUAL, GREATER }

    private final Property<T> property;
    private final Op op;
    private final StringOrder order;
    private Object value;

    public PropertyQueryCondition(Property<T> property, Op op, Object value, StringOrder order) {
        this.property = property;
        this.op = op;
        this.value = value;
        this.order = order;
    }

    /**
     * This is evaluated in Java against a stored row map, unlike the real library, which matches
     * conditions in native code.
     */
    @Override
    boolean matches(Map<Integer, Object> row) {
        Object stored = row.get(property.id);
        if (stored == null) return false;
        switch (op) {
            case EQUAL:
                return sameString(stored, (String) value);
            case ONE_OF:
                for (String candidate : (String[]) value) if (sameString(stored, candidate)) return true;
                return false;
            case LESS:
                return ((Number) stored).longValue() < (Long) value;
            case LESS_OR_EQUAL:
                return ((Number) stored).longValue() <= (Long) value;
            default:
                return ((Number) stored).longValue() > (Long) value;
        }
    }

    private boolean sameString(Object stored, String expected) {
        return order == StringOrder.CASE_INSENSITIVE ? ((String) stored).equalsIgnoreCase(expected) : stored.equals(expected);
    }

    @Override
    QueryCondition<T> copy() {
        return new PropertyQueryCondition<>(property, op, value, order);
    }

    @Override
    void setParameter(Property<?> property, Object value) {
        if (property == this.property) this.value = value;
    }
}
