// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** What the generated Entity_ classes tell of their entity. */
public interface EntityInfo<T> {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
