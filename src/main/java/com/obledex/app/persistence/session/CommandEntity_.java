/*
 * Describes CommandEntity to ObjectBox: its name, its entity id, four properties with their
 * ordinals and property ids, the id property and getter, and the factory that builds
 * CommandEntityCursor. The getters return these same static objects. CommandEntityCursor reads its
 * property ids and id getter from here, so the two classes must agree on these numbers.
 */
package com.obledex.app.persistence.session;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CommandEntity_ implements EntityInfo<CommandEntity> {

    public static final String __DB_NAME = "CommandEntity";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "CommandEntity";

    public static final Class<CommandEntity> __ENTITY_CLASS = CommandEntity.class;

    public static final CursorFactory<CommandEntity> __CURSOR_FACTORY = new CommandEntityCursor.Factory();

    static final CommandEntityIdGetter __ID_GETTER = new CommandEntityIdGetter();

    /**
     * __INSTANCE is declared before the properties because each of them passes it to its
     * constructor. Static fields are set in order, so moving it lower would give them null.
     */
    public final static CommandEntity_ __INSTANCE = new CommandEntity_();
    /**
     * The arguments are the owning entity, the ordinal, the property id, the type and the name.
     * The id property also passes true and its database name.
     */
    public final static io.objectbox.Property<CommandEntity> id = new io.objectbox.Property<CommandEntity>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The ordinal and the property id differ here. timestamp sits at ordinal 1 but has property id
     * 4, and the cursor writes the value under that 4.
     */
    public final static io.objectbox.Property<CommandEntity> timestamp = new io.objectbox.Property<CommandEntity>(__INSTANCE, 1, 4, long.class, "timestamp");
    public final static io.objectbox.Property<CommandEntity> commandId = new io.objectbox.Property<CommandEntity>(__INSTANCE, 2, 2, String.class, "commandId");

    public final static io.objectbox.Property<CommandEntity> commandJson = new io.objectbox.Property<CommandEntity>(__INSTANCE, 3, 3, String.class, "commandJson");

    /**
     * Kept in ordinal order 0 to 3, so each property's position matches its ordinal.
     */
    public final static io.objectbox.Property<CommandEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            timestamp,
            commandId,
            commandJson
    };

    public final static io.objectbox.Property<CommandEntity> __ID_PROPERTY = id;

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
    public io.objectbox.Property<CommandEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<CommandEntity> getIdProperty() {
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
        return __ENTITY_ID;
    }

    /**
     * Reads the id straight from the entity. CommandEntityCursor uses it through its ID_GETTER
     * field.
     */
    static final class CommandEntityIdGetter implements IdGetter<CommandEntity> {
        @Override
        public long getId(CommandEntity object) {
            return object.getId();
        }
    }

}
