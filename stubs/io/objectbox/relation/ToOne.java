// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.relation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;

/** An entity's reference to one target entity, kept as the target's id and read from the source's store. */
public class ToOne<TARGET> {
    private final Object entity;
    private final RelationInfo<?, TARGET> relationInfo;
    private long targetId;
    private TARGET target;

    public ToOne(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    public RelationInfo<?, TARGET> getRelationInfo() {
        return relationInfo;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        if (this.targetId != targetId) target = null;
        this.targetId = targetId;
    }

    /** The target, read from the store that the source entity was put to or read from; null without one. */
    public TARGET getTarget() {
        if (target == null && targetId != 0) {
            BoxStore store = BoxStore.internalStoreOf(entity);
            if (store != null) target = store.boxFor(relationInfo.targetInfo.getEntityClass()).get(targetId);
        }
        return target;
    }

    public boolean internalRequiresPutTarget() {
        return target != null && relationInfo.targetInfo.getIdGetter().getId(target) == 0;
    }

    public void internalPutTarget(Cursor<TARGET> targetCursor) {
        targetId = targetCursor.put(target);
    }
}
