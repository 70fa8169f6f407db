package com.obledex.app.core.session.impl;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor used to read from and write to ObjectBox.
 */
public final class CommandEntityCursor extends Cursor<CommandEntity> {
    private final static CommandEntity_.CommandEntityIdGetter ID_GETTER = CommandEntity_.__ID_GETTER;

    /**
     * The cursor addresses each value by these stored property ids, not by field order. For
     * example, timestamp has id 4 but is the second property.
     */
    private final static int __ID_timestamp = CommandEntity_.timestamp.id;
    private final static int __ID_commandId = CommandEntity_.commandId.id;
    private final static int __ID_commandJson = CommandEntity_.commandJson.id;

    public CommandEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CommandEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CommandEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in ObjectBox.
     * If it does not yet have an ID, a unique one is assigned. The ID is also set on the entity object.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(CommandEntity entity) {
        String commandId = entity.getCommandId();
        // A null string is passed with property id 0, so that slot is skipped and no value is
        // written for it.
        int __id2 = commandId != null ? __ID_commandId : 0;
        String commandJson = entity.getCommandJson();
        int __id3 = commandJson != null ? __ID_commandJson : 0;

        // Unused string and number slots are passed as id 0 with null or 0 values. Only the three
        // real properties carry nonzero ids.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id2, commandId, __id3,
                commandJson, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The id assigned by the store is written back, so the object carries the id it was stored
        // under.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * {@link CursorFactory} for instantiating {@link CommandEntityCursor} instances.
     */
    static final class Factory implements CursorFactory<CommandEntity> {
        @Override
        public Cursor<CommandEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CommandEntityCursor(tx, cursor, boxStore);
        }
    }
}
