/*
 * Writes AchievementEntity objects into an ObjectBox store. AchievementEntity_ supplies the
 * property ids and the id getter, and its Factory builds this cursor for each transaction. put
 * reads every field and pairs each value with its property id. It hands them all to one native
 * collect call, then writes the returned id back onto the object.
 */
package com.obledex.app.achievement.data.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class AchievementEntityCursor extends Cursor<AchievementEntity> {
    private static final AchievementEntity_.AchievementEntityIdGetter ID_GETTER = AchievementEntity_.__ID_GETTER;
    private static final int __ID_domainId = AchievementEntity_.domainId.id;
    private static final int __ID_name = AchievementEntity_.name.id;
    private static final int __ID_origin = AchievementEntity_.origin.id;
    private static final int __ID_level = AchievementEntity_.level.id;
    private static final int __ID_timestamp = AchievementEntity_.timestamp.id;

    public AchievementEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AchievementEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(AchievementEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(AchievementEntity entity) {
        String domainId = entity.getDomainId();
        // A property id of 0 tells the collect call to skip that slot, so a null domainId, name or
        // origin is left out rather than written; for example, a null domainId gives __id1 = 0.
        int __id1 = domainId != null ? __ID_domainId : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String origin = entity.getOrigin();
        int __id3 = origin != null ? __ID_origin : 0;
        Date timestamp = entity.getTimestamp();
        // The Date is passed as epoch milliseconds from getTime(); when it is null, both its id
        // and its value are 0.
        int __id5 = timestamp != null ? __ID_timestamp : 0;

        // Put flags 3: first and complete put in a single call
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, domainId, __id2, name, __id3, origin, 0, null, __id5, __id5 != 0 ? timestamp.getTime() : 0, __ID_level, entity.getLevel(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // The id returned by the store is set on the object, so a later put of the same object
        // updates its record instead of adding a new one.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<AchievementEntity> {
        public Cursor<AchievementEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AchievementEntityCursor(tx, cursor, boxStore);
        }
    }
}
