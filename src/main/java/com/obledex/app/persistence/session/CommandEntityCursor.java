/*
 * Writes CommandEntity objects into an ObjectBox store. put reads the id, the two strings and the
 * timestamp, passes them with their property ids to the base Cursor's collect call, and stores the
 * returned id back on the entity. The property ids and the id getter are read once from
 * CommandEntity_, whose cursor factory creates these cursors for each transaction.
 */
package com.obledex.app.persistence.session;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CommandEntityCursor extends Cursor<CommandEntity> {
    private static final CommandEntity_.CommandEntityIdGetter ID_GETTER = CommandEntity_.__ID_GETTER;


    private static final int __ID_timestamp = CommandEntity_.timestamp.id;
    private static final int __ID_commandId = CommandEntity_.commandId.id;
    private static final int __ID_commandJson = CommandEntity_.commandJson.id;

    public CommandEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CommandEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(CommandEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(CommandEntity entity) {
        String commandId = entity.getCommandId();
        // A null string gets property id 0 instead of its real id. The other unused slots in the
        // call below are passed the same way, as id 0 with an empty value.
        int __id2 = commandId != null ? __ID_commandId : 0;
        String commandJson = entity.getCommandJson();
        int __id3 = commandJson != null ? __ID_commandJson : 0;

        long __assignedId = collect313311(this.cursor, entity.getId(), 3, __id2, commandId, __id3, commandJson, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The returned id is written back to the entity. An entity put with id 0 comes out holding
        // the id the store assigned, so a later put of the same object updates that record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<CommandEntity> {
        @Override
        public Cursor<CommandEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CommandEntityCursor(tx, cursor, boxStore);
        }
    }
}
