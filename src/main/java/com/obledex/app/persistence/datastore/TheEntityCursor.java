/*
 * Writes TheEntity objects through a native cursor, mapping fields to the property ids taken from
 * TheEntity_. put() gathers three strings and three longs into one collect call and writes the
 * assigned id back onto the object. The nested Factory is what TheEntity_ returns to create
 * cursors per transaction.
 */
package com.obledex.app.persistence.datastore;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class TheEntityCursor extends Cursor<TheEntity> {
    private static final TheEntity_.TheEntityIdGetter ID_GETTER = TheEntity_.__ID_GETTER;

    private static final int __ID_key = TheEntity_.key.id;
    private static final int __ID_type = TheEntity_.type.id;
    private static final int __ID_data = TheEntity_.data.id;
    private static final int __ID_ttl = TheEntity_.ttl.id;
    private static final int __ID_timestamp = TheEntity_.timestamp.id;
    private static final int __ID_expiresAt = TheEntity_.expiresAt.id;

    public TheEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TheEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(TheEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(TheEntity entity) {
        String key = entity.getKey();
        int __id1 = key != null ? __ID_key : 0;
        String type = entity.getType();
        int __id6 = type != null ? __ID_type : 0;
        String data = entity.getData();
        int __id3 = data != null ? __ID_data : 0;
        Long ttl = entity.getTtl();
        // ttl is a nullable Long. When it is null, its slot id is 0 and the value passed is 0L,
        // which also avoids unboxing null. For example, ttl 60 sends id 5 with value 60.
        int __id5 = ttl != null ? __ID_ttl : 0;

        // All three long slots are used here, for ttl, timestamp and expiresAt, while the int,
        // float and double slots stay at 0.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, key, __id6, type, __id3, data, 0, null, __id5, __id5 != 0 ? ttl.longValue() : 0L, __ID_timestamp, entity.getTimestamp(), __ID_expiresAt, entity.getExpiresAt(), 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
                entity.setId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<TheEntity> {
        @Override
        public Cursor<TheEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TheEntityCursor(tx, cursor, boxStore);
        }
    }
    }
