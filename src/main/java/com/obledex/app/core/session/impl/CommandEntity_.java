/*
 * Describes the stored CommandEntity type to ObjectBox: its entity and database names, its entity
 * id, a Property descriptor for each of the four fields, and how to read an object's ID and create
 * its cursor. One shared __INSTANCE answers every EntityInfo call from these static fields.
 * CommandEntityCursor reads the property ids from here when it writes an entity.
 */
package com.obledex.app.core.session.impl;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CommandEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CommandEntity_ implements EntityInfo<CommandEntity> {

    public static final String __DB_NAME = "CommandEntity";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "CommandEntity";

    public static final Class<CommandEntity> __ENTITY_CLASS = CommandEntity.class;

    public static final CursorFactory<CommandEntity> __CURSOR_FACTORY = new CommandEntityCursor.Factory();

    static final CommandEntityIdGetter __ID_GETTER = new CommandEntityIdGetter();

    /**
     * Must stay above the Property fields, because static fields are set in text order and each
     * Property takes __INSTANCE. Moved below them, they would get null.
     */
    public final static CommandEntity_ __INSTANCE = new CommandEntity_();

    public final static Property<CommandEntity> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The second number is the property id that the cursor reads through timestamp.id. It stays 4
     * even though timestamp is listed second.
     */
    public final static Property<CommandEntity> timestamp = new Property<>(__INSTANCE, 1, 4, long.class, "timestamp");

    public final static Property<CommandEntity> commandId = new Property<>(__INSTANCE, 2, 2, String.class, "commandId");

    public final static Property<CommandEntity> commandJson = new Property<>(__INSTANCE, 3, 3, String.class, "commandJson");

    @SuppressWarnings("unchecked")
    public final static Property<CommandEntity>[] __ALL_PROPERTIES = new Property[]{
            id,
            timestamp,
            commandId,
            commandJson
    };

    public final static Property<CommandEntity> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<CommandEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<CommandEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CommandEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CommandEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CommandEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 1, which has to stay equal to __ENTITY_ID.
        return 1;
    }

    static final class CommandEntityIdGetter implements IdGetter<CommandEntity> {

        @Override
        public long getId(CommandEntity object) {
            // CommandEntityCursor.getId delegates here through __ID_GETTER.
            return object.getId();
        }
    }
}
