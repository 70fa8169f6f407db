/*
 * Describes AchievementQueryEntity to ObjectBox: its names, entity id 2, its five properties, the
 * id getter and the cursor factory. MyObjectBox registers __INSTANCE when building the store.
 * AchievementQueryEntityCursor takes its property ids from the Property fields declared here, so
 * those ids must match the model in MyObjectBox.
 */
package com.obledex.app.achievement.data.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "AchievementQueryEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AchievementQueryEntity_ implements EntityInfo<AchievementQueryEntity> {

    public static final String __DB_NAME = "AchievementQueryEntity";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "AchievementQueryEntity";

    public static final Class<AchievementQueryEntity> __ENTITY_CLASS = AchievementQueryEntity.class;

    public static final CursorFactory<AchievementQueryEntity> __CURSOR_FACTORY = new AchievementQueryEntityCursor.Factory();

    static final AchievementQueryEntityIdGetter __ID_GETTER = new AchievementQueryEntityIdGetter();

    public static final io.objectbox.Property<AchievementQueryEntity>[] __ALL_PROPERTIES;

    /**
     * Must be created before the Property fields below, because static fields initialize in the
     * order written and each Property receives __INSTANCE as its owner.
     */
    public final static AchievementQueryEntity_ __INSTANCE = new AchievementQueryEntity_();

    public final static io.objectbox.Property<AchievementQueryEntity> id
        = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        
    public final static io.objectbox.Property<AchievementQueryEntity> name
        = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "name");
        
    /**
     * Ordinal and property id differ here: count is ordinal 2 but id 5, syncId is ordinal 3 with
     * id 6, and timestamp is ordinal 4 with id 4. The cursor and model use the id; the ordinal is
     * the position in __ALL_PROPERTIES.
     */
    public final static io.objectbox.Property<AchievementQueryEntity> count
        = new io.objectbox.Property<>(__INSTANCE, 2, 5, int.class, "count");
        
    public final static io.objectbox.Property<AchievementQueryEntity> syncId
        = new io.objectbox.Property<>(__INSTANCE, 3, 6, String.class, "syncId");
        
    /**
     * Unlike AchievementEntity's Date timestamp, this one is a plain long, and MyObjectBox
     * declares it as PropertyType.Long.
     */
    public final static io.objectbox.Property<AchievementQueryEntity> timestamp
        = new io.objectbox.Property<>(__INSTANCE, 4, 4, long.class, "timestamp");
        
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<AchievementQueryEntity> __ID_PROPERTY = id;

    static {
        // Assigned after the Property fields so that none of the entries is null.
        __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        name,
        count,
        syncId,
        timestamp
        };
    }

    @Override
    public String getEntityName() {
        return "AchievementQueryEntity";
    }

    @Override
    public Class<AchievementQueryEntity> getEntityClass() {
        return AchievementQueryEntity.class;
    }

    @Override
    public String getDbName() {
        return "AchievementQueryEntity";
    }

    @Override
    public io.objectbox.Property<AchievementQueryEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<AchievementQueryEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AchievementQueryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AchievementQueryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
    /**
     * Kept equal to __ENTITY_ID and to the entity id 2 given in MyObjectBox.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    static final class AchievementQueryEntityIdGetter implements IdGetter<AchievementQueryEntity> {
        @Override
        public long getId(AchievementQueryEntity object) {
            return object.getId();
        }
    }
}
