/*
 * Holds the Java-side metadata for TheEntity: a Property for each of its seven fields, plus the
 * entity's name, id, class, id getter and cursor factory. These are exposed as static fields for
 * queries and through the EntityInfo methods. The static initializer builds the properties after
 * __INSTANCE is set, and TheEntityCursor reads their ids and the shared id getter.
 */
package com.obledex.app.persistence.datastore;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TheEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TheEntity_ implements EntityInfo<TheEntity> {

    public static final String __DB_NAME = "TheEntity";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "TheEntity";
    public static final Class<TheEntity> __ENTITY_CLASS = TheEntity.class;

    public static final Property<TheEntity> id;
    public static final Property<TheEntity> key;
    public static final Property<TheEntity> type;
    public static final Property<TheEntity> data;
    public static final Property<TheEntity> ttl;
    public static final Property<TheEntity> timestamp;
    public static final Property<TheEntity> expiresAt;

    public static final Property<TheEntity>[] __ALL_PROPERTIES;
    public static final Property<TheEntity> __ID_PROPERTY;
    /**
     * Declared before the static block so the Property constructors below receive a non-null
     * instance.
     */
    public static final TheEntity_ __INSTANCE = new TheEntity_();

    static {
        id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        key =
        new Property<>(__INSTANCE, 1, 2, String.class, "key");
        type =
        new Property<>(__INSTANCE, 2, 6, String.class, "type");
        data =
        new Property<>(__INSTANCE, 3, 3, String.class, "data");
        // ttl is the only boxed type here, Long, which is why the cursor checks it for null before
        // writing.
        ttl =
        new Property<>(__INSTANCE, 4, 5, Long.class, "ttl");
        // timestamp has ordinal 5 but model id 4, and expiresAt has ordinal 6 but id 7. The cursor
        // reads .id, while __ALL_PROPERTIES is ordered by ordinal.
        timestamp =
        new Property<>(__INSTANCE, 5, 4, long.class, "timestamp");
        expiresAt =
        new Property<>(__INSTANCE, 6, 7, long.class, "expiresAt");
        __ALL_PROPERTIES = new Property[]{
        id,
        key,
        type,
        data,
        ttl,
        timestamp,
        expiresAt
        };
        __ID_PROPERTY = id;
    }

    @Override
    public String getEntityName() {
        return "TheEntity";
    }

    @Override
    public Class<TheEntity> getEntityClass() {
        return TheEntity.class;
    }

    @Override
    public String getDbName() {
        return "TheEntity";
    }

    @Override
    public Property<TheEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TheEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TheEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TheEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Equals __ENTITY_ID and the id 4 in MyObjectBox, which is also the model's last entity
        // id.
        return 4;
    }

    static final class TheEntityIdGetter implements IdGetter<TheEntity> {
        @Override
        public long getId(TheEntity entity) {
            return entity.getId();
        }
    }

/**
 * Set after the static block runs; TheEntityCursor copies it into its own static ID_GETTER.
 */
static final TheEntityIdGetter __ID_GETTER = new TheEntityIdGetter();

public static final CursorFactory<TheEntity> __CURSOR_FACTORY = new TheEntityCursor.Factory();
}
