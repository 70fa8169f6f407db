// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryCondition;
import io.objectbox.relation.ToOne;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The entities of one class in a store: put through their generated cursor, read back from their rows. */
public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final Constructor<T> constructor;
    private final Map<String, Field> fields = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private final Map<Integer, PropertyConverter> converters = new HashMap<>();

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
        for (Class<?> type = entityInfo.getEntityClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                fields.putIfAbsent(field.getName(), field);
            }
        }
        try {
            // Only a no-arg constructor is used here, so an entity that has just an all-properties
            // constructor fails when its Box is made; ObjectBox also accepts an all-properties
            // constructor.
            constructor = entityInfo.getEntityClass().getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(entityInfo.getEntityName() + " has no no-arg constructor", e);
        }
        constructor.setAccessible(true);
    }

    public BoxStore getStore() {
        return store;
    }

    public EntityInfo<T> getEntityInfo() {
        return entityInfo;
    }

    Cursor<T> cursor(Transaction tx) {
        return entityInfo.getCursorFactory().createCursor(tx, Cursor.newHandle(), store);
    }

    private long putInTx(T entity) {
        try (Cursor<T> cursor = cursor(new Transaction(store))) {
            return cursor.put(entity);
        }
    }

    /** Inserts the entity (id 0: a new id, set on it) or overwrites the row of its id; returns the id. */
    public long put(T entity) {
        long id;
        synchronized (store) {
            id = putInTx(entity);
        }
        store.internalCommit();
        return id;
    }

    public void put(Collection<T> entities) {
        synchronized (store) {
            for (T entity : entities) putInTx(entity);
        }
        store.internalCommit();
    }

    public T get(long id) {
        // Reads wait here on the same store lock as writes, while ObjectBox lets a read
        // transaction run alongside a write.
        synchronized (store) {
            Map<Integer, Object> row = store.internalRows(entityInfo).get(id);
            return row == null ? null : read(row);
        }
    }

    public List<T> getAll() {
        synchronized (store) {
            List<T> all = new ArrayList<>();
            for (Map<Integer, Object> row : store.internalRows(entityInfo).values()) all.add(read(row));
            return all;
        }
    }

    public boolean remove(long id) {
        boolean removed;
        synchronized (store) {
            removed = store.internalRows(entityInfo).remove(id) != null;
            if (removed) store.internalChanged(entityInfo);
        }
        store.internalCommit();
        return removed;
    }

    public void remove(T entity) {
        remove(entityInfo.getIdGetter().getId(entity));
    }

    public void removeByIds(Collection<Long> ids) {
        synchronized (store) {
            for (Long id : ids) store.internalRows(entityInfo).remove(id);
            store.internalChanged(entityInfo);
        }
        store.internalCommit();
    }

    public void removeAll() {
        synchronized (store) {
            store.internalRows(entityInfo).clear();
            store.internalChanged(entityInfo);
        }
        store.internalCommit();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, null);
    }

    public QueryBuilder<T> query(QueryCondition<T> condition) {
        return new QueryBuilder<>(this, condition);
    }

    /** The ids of the rows that pass [filter], in [order] (then by id). */
    public List<Long> internalQuery(Predicate<Map<Integer, Object>> filter, Comparator<Map<Integer, Object>> order) {
        synchronized (store) {
            List<Map<Integer, Object>> rows = new ArrayList<>();
            for (Map<Integer, Object> row : store.internalRows(entityInfo).values()) if (filter.test(row)) rows.add(row);
            rows.sort(order);
            List<Long> ids = new ArrayList<>();
            for (Map<Integer, Object> row : rows) ids.add((Long) row.get(entityInfo.getIdProperty().id));
            return ids;
        }
    }

    /** A new entity (its no-arg constructor) with the row's values; a relation's target id goes to its ToOne. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private T read(Map<Integer, Object> row) {
        try {
            T entity = constructor.newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = row.get(property.id);
                Field field = fields.get(property.name);
                if (field == null) {
                    for (Field candidate : fields.values()) {
                        if (candidate.getType() != ToOne.class) continue;
                        ToOne<?> toOne = (ToOne<?>) candidate.get(entity);
                        if (toOne.getRelationInfo().targetIdProperty == property) toOne.setTargetId(value == null ? 0 : (Long) value);
                    }
                    continue;
                }
                if (value != null && property.converterClass != null) {
                    PropertyConverter converter = converters.get(property.id);
                    if (converter == null) {
                        Constructor<? extends PropertyConverter> make = property.converterClass.getDeclaredConstructor();
                        make.setAccessible(true);
                        converters.put(property.id, converter = make.newInstance());
                    }
                    value = converter.convertToEntityProperty(value);
                } else {
                    value = entityValue(field.getType(), value);
                }
                if (value != null || !field.getType().isPrimitive()) field.set(entity, value);
            }
            Field boxStore = fields.get("__boxStore");
            if (boxStore != null) boxStore.set(entity, store);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't read a " + entityInfo.getEntityName(), e);
        }
    }

    private static Object entityValue(Class<?> type, Object value) {
        if (value == null) return null;
        if (type == Date.class) return new Date(((Number) value).longValue());
        if (type == boolean.class || type == Boolean.class) return ((Number) value).intValue() != 0;
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        return value;
    }
}
