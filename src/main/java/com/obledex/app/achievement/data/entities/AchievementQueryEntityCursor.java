/*
 * Writes AchievementQueryEntity objects into the store with one native collect call per put. The
 * call uses property ids taken from AchievementQueryEntity_ and returns the id assigned to the
 * object. AchievementQueryEntity_ hands the Factory to ObjectBox to create this cursor for a
 * transaction.
 */
package com.obledex.app.achievement.data.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class AchievementQueryEntityCursor extends Cursor<AchievementQueryEntity> {
    private static final AchievementQueryEntity_.AchievementQueryEntityIdGetter ID_GETTER =
        AchievementQueryEntity_.__ID_GETTER;
    private static final int __ID_name = AchievementQueryEntity_.name.id;
    private static final int __ID_count = AchievementQueryEntity_.count.id;
    private static final int __ID_syncId = AchievementQueryEntity_.syncId.id;
    private static final int __ID_timestamp = AchievementQueryEntity_.timestamp.id;

    public AchievementQueryEntityCursor(io.objectbox.Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AchievementQueryEntity_.__INSTANCE, boxStore);
    }

    @Override
    @SuppressWarnings("unchecked")
    public long getId(AchievementQueryEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(AchievementQueryEntity entity) {
        String name = entity.getName();
        // Only the two string properties are null-checked: a null name or syncId gets id 0, so its
        // slot is skipped. The third string slot and the byte-array slot are passed as unused.
        int __id1 = name != null ? __ID_name : 0;
        String syncId = entity.getSyncId();
        int __id3 = syncId != null ? __ID_syncId : 0;

        // Put flags 3: first and complete put in a single call
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, name, __id3, syncId, 0, null, 0, null,
        __ID_timestamp, entity.getTimestamp(), __ID_count, entity.getCount(), 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // timestamp and count are primitives and are always sent with their ids, so a 0 is stored
        // as a value rather than skipped. The returned id is then set on the object so later puts
        // update the same record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<AchievementQueryEntity> {
        @Override
        @SuppressWarnings("unchecked")
        public Cursor<AchievementQueryEntity> createCursor(io.objectbox.Transaction tx,long cursor, BoxStore boxStore) {
            return new AchievementQueryEntityCursor(tx, cursor, boxStore);
        }
    }
}
