// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Opens a store of the given model and entities, in the directory objectbox/NAME of the app's files. */
public class BoxStoreBuilder {
    final byte[] model;
    final List<EntityInfo<?>> entities = new ArrayList<>();
    String name = "objectbox";
    private File baseDirectory = new File("objectbox");
    File directory;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    public BoxStoreBuilder androidContext(Object context) {
        baseDirectory = new File(((Context) context).getFilesDir(), "objectbox");
        return this;
    }

    public BoxStore build() {
        directory = new File(baseDirectory, name);
        return new BoxStore(this);
    }
}
