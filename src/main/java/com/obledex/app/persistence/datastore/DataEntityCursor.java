/*
 * Writes DataEntity objects to the store through a native cursor, mapping each field to the
 * property id that DataEntity_ assigns. DataEntity_ hands out the nested Factory to create cursors
 * per transaction. put() collects the fields, stores them, and copies the resulting id back onto
 * the object.
 */
package com.obledex.app.persistence.datastore;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DataEntityCursor extends Cursor<DataEntity> {
    private static final DataEntity_.DataEntityIdGetter ID_GETTER = DataEntity_.__ID_GETTER;

    /**
     * These are model property ids, not ordinals: namespace resolves to 7 and dataId to 5,
     * matching MyObjectBox.
     */
    private static final int __ID_namespace = DataEntity_.namespace.id;
    private static final int __ID_dataId = DataEntity_.dataId.id;
    private static final int __ID_data = DataEntity_.data.id;
    private static final int __ID_timestamp = DataEntity_.timestamp.id;

    public DataEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DataEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DataEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(DataEntity entity) {
        String namespace = entity.getNamespace();
        // A null string gets id 0, the same id passed for the unused trailing slots, so no value
        // is written for it.
        int __id1 = namespace != null ? __ID_namespace : 0;
        String dataId = entity.getDataId();
        int __id2 = dataId != null ? __ID_dataId : 0;
        String data = entity.getData();
        int __id3 = data != null ? __ID_data : 0;

        // The call has fixed slots for three strings, one byte array, three longs, three ints, a
        // float and a double. Only the three strings and one long, timestamp, are filled here.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, namespace, __id2, dataId, __id3, data, 0, null, __ID_timestamp, entity.getTimestamp(), 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
                entity.setId(__assignedId);

        return __assignedId;
    }

    static final class Factory implements CursorFactory<DataEntity> {
        @Override
        public Cursor<DataEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DataEntityCursor(tx, cursor, boxStore);
        }
    }
    }
