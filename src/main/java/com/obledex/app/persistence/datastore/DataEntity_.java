/*
 * Holds the Java-side metadata for DataEntity: one Property per field, plus the entity's name, id,
 * class, id getter and cursor factory. These are exposed both as static fields for building
 * queries and through the EntityInfo methods. The static initializer builds the properties once
 * __INSTANCE exists, and the getters return those shared objects.
 */
package com.obledex.app.persistence.datastore;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DataEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DataEntity_ implements EntityInfo<DataEntity> {

    public static final String __DB_NAME = "DataEntity";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "DataEntity";
    public static final Class<DataEntity> __ENTITY_CLASS = DataEntity.class;

    public static final Property<DataEntity> id;
    public static final Property<DataEntity> namespace;
    public static final Property<DataEntity> dataId;
    public static final Property<DataEntity> data;
    public static final Property<DataEntity> timestamp;

    public static final Property<DataEntity>[] __ALL_PROPERTIES;
    public static final Property<DataEntity> __ID_PROPERTY;
    /**
     * Declared before the static block so it is already non-null when the Property constructors
     * below receive it.
     */
    public static final DataEntity_ __INSTANCE = new DataEntity_();

    static {
        id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        namespace =
        new Property<>(__INSTANCE, 1, 7, String.class, "namespace");
        // The second and third arguments are ordinal and model id: dataId is ordinal 2 but id 5,
        // because model ids follow MyObjectBox rather than field order.
        dataId =
        new Property<>(__INSTANCE, 2, 5, String.class, "dataId");
        data =
        new Property<>(__INSTANCE, 3, 6, String.class, "data");
        timestamp =
        new Property<>(__INSTANCE, 4, 8, long.class, "timestamp");
        // Array order follows the ordinals 0 to 4, so each property's ordinal is its index in this
        // array.
        __ALL_PROPERTIES = new Property[]{
        id,
        namespace,
        dataId,
        data,
        timestamp
        };
        __ID_PROPERTY = id;
    }

    @Override
    public String getEntityName() {
        return "DataEntity";
    }

    @Override
    public Class<DataEntity> getEntityClass() {
        return DataEntity.class;
    }

    @Override
    public String getDbName() {
        return "DataEntity";
    }

    @Override
    public Property<DataEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DataEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DataEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DataEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Equals __ENTITY_ID and the id 2 given to DataEntity in MyObjectBox; all three have to
        // stay in step.
        return 2;
    }

    static final class DataEntityIdGetter implements IdGetter<DataEntity> {
        @Override
        public long getId(DataEntity entity) {
            return entity.getId();
        }
    }

/**
 * Initialized after the static block; getIdGetter() and the static ID_GETTER of DataEntityCursor
 * both read it.
 */
static final DataEntityIdGetter __ID_GETTER = new DataEntityIdGetter();

public static final CursorFactory<DataEntity> __CURSOR_FACTORY = new DataEntityCursor.Factory();
}
