/*
 * Describes the AchievementEntity type to ObjectBox: its names, entity id, properties, id getter
 * and cursor factory. MyObjectBox registers __INSTANCE with the store builder, and
 * AchievementEntityCursor reads each property's id from the Property fields here. The store
 * reaches this metadata through the EntityInfo getters. Property ids and names must agree with the
 * model built in MyObjectBox.
 */
package com.obledex.app.achievement.data.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "AchievementEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AchievementEntity_ implements EntityInfo<AchievementEntity> {

    public static final String __DB_NAME = "AchievementEntity";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "AchievementEntity";

    public static final Class<AchievementEntity> __ENTITY_CLASS = AchievementEntity.class;

    public static final CursorFactory<AchievementEntity> __CURSOR_FACTORY = new AchievementEntityCursor.Factory();

    static final AchievementEntityIdGetter __ID_GETTER = new AchievementEntityIdGetter();

    public static final io.objectbox.Property<AchievementEntity>[] __ALL_PROPERTIES;

    /**
     * Java initializes static fields in the order written, so __INSTANCE must come before the
     * Property fields that take it as their owner; if it were moved below them, they would receive
     * null.
     */
    public final static AchievementEntity_ __INSTANCE = new AchievementEntity_();

    /**
     * Arguments are owner, ordinal, property id, Java type and name, then the id flag and database
     * name. Ordinals run 0 to 5 in field order while ids follow the model, so domainId is ordinal
     * 1 but id 6, matching its id(6, ...) in MyObjectBox.
     */
    public final static io.objectbox.Property<AchievementEntity> id
        = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
        
    public final static io.objectbox.Property<AchievementEntity> domainId
        = new io.objectbox.Property<>(__INSTANCE, 1, 6, String.class, "domainId");
        
    public final static io.objectbox.Property<AchievementEntity> name
        = new io.objectbox.Property<>(__INSTANCE, 2, 2, String.class, "name");
        
    public final static io.objectbox.Property<AchievementEntity> origin
        = new io.objectbox.Property<>(__INSTANCE, 3, 3, String.class, "origin");
        
    public final static io.objectbox.Property<AchievementEntity> level
        = new io.objectbox.Property<>(__INSTANCE, 4, 4, int.class, "level");
        
    /**
     * Typed as Date here; the cursor turns it into milliseconds when writing.
     */
    public final static io.objectbox.Property<AchievementEntity> timestamp
        = new io.objectbox.Property<>(__INSTANCE, 5, 5, Date.class, "timestamp");
        
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<AchievementEntity> __ID_PROPERTY = id;

    static {
        // Filled in a static block placed after the Property fields so every entry is already set;
        // the array order follows the ordinals.
        __ALL_PROPERTIES = new io.objectbox.Property[]{
        id,
        domainId,
        name,
        origin,
        level,
        timestamp
        };
    }

    @Override
    public String getEntityName() {
        return "AchievementEntity";
    }

    @Override
    public Class<AchievementEntity> getEntityClass() {
        return AchievementEntity.class;
    }

    @Override
    public String getDbName() {
        return "AchievementEntity";
    }

    @Override
    public io.objectbox.Property<AchievementEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<AchievementEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AchievementEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AchievementEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Must stay equal to __ENTITY_ID and to the id this entity gets in MyObjectBox.
     */
    @Override
    public int getEntityId() {
        return 1;
    }

    static final class AchievementEntityIdGetter implements IdGetter<AchievementEntity> {
        @Override
        public long getId(AchievementEntity object) {
            return object.getId();
        }
    }
}
