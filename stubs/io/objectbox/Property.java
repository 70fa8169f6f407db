// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox;

import io.objectbox.query.PropertyQueryCondition;
import io.objectbox.query.QueryBuilder.StringOrder;
import java.util.Date;

/** One property of an entity, as the generated Entity_ classes declare it, and the query conditions on it. */
public class Property<ENTITY> {
    public final EntityInfo<ENTITY> entity;
    public final int ordinal;
    public final int id;
    public final Class<?> type;
    public final String name;
    public final boolean isId;
    public final boolean isVirtual;
    public final String dbName;
    @SuppressWarnings("rawtypes")
    public final Class<? extends io.objectbox.converter.PropertyConverter> converterClass;
    public final Class<?> customType;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, false, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isVirtual) {
        this(entity, ordinal, id, type, name, false, isVirtual, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, false, dbName, null, null);
    }

    @SuppressWarnings("rawtypes")
    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName,
                    Class<? extends io.objectbox.converter.PropertyConverter> converterClass, Class<?> customType) {
        this(entity, ordinal, id, type, name, isId, false, dbName, converterClass, customType);
    }

    @SuppressWarnings("rawtypes")
    private Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId, boolean isVirtual,
                     String dbName, Class<? extends io.objectbox.converter.PropertyConverter> converterClass, Class<?> customType) {
        this.entity = entity;
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.isVirtual = isVirtual;
        this.dbName = dbName;
        this.converterClass = converterClass;
        this.customType = customType;
    }

    /**
     * The condition is checked row by row in Java by this stub's Query, where real ObjectBox hands
     * conditions to its native query engine.
     */
    public PropertyQueryCondition<ENTITY> equal(String value, StringOrder order) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Op.EQUAL, value, order);
    }

    public PropertyQueryCondition<ENTITY> oneOf(String[] values, StringOrder order) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Op.ONE_OF, values, order);
    }

    public PropertyQueryCondition<ENTITY> less(long value) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Op.LESS, value, null);
    }

    public PropertyQueryCondition<ENTITY> less(Date value) {
        return less(value.getTime());
    }

    public PropertyQueryCondition<ENTITY> lessOrEqual(long value) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Op.LESS_OR_EQUAL, value, null);
    }

    public PropertyQueryCondition<ENTITY> greater(long value) {
        return new PropertyQueryCondition<>(this, PropertyQueryCondition.Op.GREATER, value, null);
    }

    public PropertyQueryCondition<ENTITY> greater(Date value) {
        return greater(value.getTime());
    }
}
