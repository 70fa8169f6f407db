/*
 * Stand-in for ObjectBox's database (io.objectbox:objectbox-java, objectbox-kotlin and the native library of
 * objectbox-linux) on machines for which that native library isn't served: ObjectBox publishes it for x86-64 Linux
 * only, and the build takes this folder (stubs/io/objectbox) in its place elsewhere, e.g. on Arm (pom.xml, profile
 * objectbox-native; tools/prepare-sources.py). Only the members that the app and its generated Entity_, Cursor and
 * MyObjectBox classes call. Each entity's rows (property id to value, as the generated cursors collect them) are
 * kept in memory and written to one file of the store's directory after each write; the model's unique properties
 * hold (a duplicate replaces the old row where the model says so, else the put fails); query observers get their
 * results on a thread of the store's.
 */
package io.objectbox;

import io.objectbox.reactive.DataSubscription;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** A store of the entities of one model, in one directory. */
public class BoxStore implements Closeable {
    private static final int UNIQUE = 32;
    private static final int UNIQUE_ON_CONFLICT_REPLACE = 32768;

    private final Map<Class<?>, EntityInfo<?>> infos = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> flags;
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();
    private final File file;
    private final HashMap<Integer, Table> tables;
    private final Set<Class<?>> changed = new HashSet<>();
    private final Map<Class<?>, Set<Runnable>> observers = new ConcurrentHashMap<>();
    private final ExecutorService observerThread;

    private static final class Table implements Serializable {
        long lastId;
        final TreeMap<Long, HashMap<Integer, Object>> rows = new TreeMap<>();
    }

    @SuppressWarnings("unchecked")
    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> info : builder.entities) infos.put(info.getEntityClass(), info);
        flags = ModelBuilder.read(builder.model);
        builder.directory.mkdirs();
        file = new File(builder.directory, "data.obx");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tables = (HashMap<Integer, Table>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("can't read " + file, e);
            }
        } else {
            tables = new HashMap<>();
        }
        observerThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ObjectBox " + builder.name);
            thread.setDaemon(true);
            return thread;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.computeIfAbsent(entityClass, type -> {
            EntityInfo info = infos.get(type);
            if (info == null) throw new IllegalArgumentException(type + " is not an entity of this store");
            return new Box(this, info);
        });
    }

    public void runInReadTx(Runnable body) {
        synchronized (this) {
            body.run();
        }
    }

    private Table table(EntityInfo<?> info) {
        return tables.computeIfAbsent(info.getEntityId(), id -> new Table());
    }

    synchronized TreeMap<Long, HashMap<Integer, Object>> internalRows(EntityInfo<?> info) {
        return table(info).rows;
    }

    synchronized void internalChanged(EntityInfo<?> info) {
        changed.add(info.getEntityClass());
    }

    /** Writes a row of collected values under [key] (0: the next id) and returns its id. */
    synchronized long internalWrite(EntityInfo<?> info, long key, Map<Integer, Object> values) {
        Table table = table(info);
        long id = key != 0 ? key : table.lastId + 1;
        table.lastId = Math.max(table.lastId, id);
        for (Map.Entry<Integer, Integer> property : flags.getOrDefault(info.getEntityId(), Map.of()).entrySet()) {
            Object value = values.get(property.getKey());
            if ((property.getValue() & UNIQUE) == 0 || value == null) continue;
            for (Iterator<Map.Entry<Long, HashMap<Integer, Object>>> rows = table.rows.entrySet().iterator(); rows.hasNext(); ) {
                Map.Entry<Long, HashMap<Integer, Object>> row = rows.next();
                if (row.getKey() == id || !value.equals(row.getValue().get(property.getKey()))) continue;
                if ((property.getValue() & UNIQUE_ON_CONFLICT_REPLACE) == 0) {
                    throw new IllegalStateException("Unique constraint for " + info.getEntityName() + " would be violated");
                }
                rows.remove();
            }
        }
        HashMap<Integer, Object> row = new HashMap<>(values);
        row.put(info.getIdProperty().id, id);
        table.rows.put(id, row);
        changed.add(info.getEntityClass());
        return id;
    }

    /** After a write: saves the rows and tells the observers of each changed box. */
    void internalCommit() {
        List<Runnable> toNotify = new ArrayList<>();
        synchronized (this) {
            if (changed.isEmpty()) return;
            File temporary = new File(file.getPath() + ".new");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temporary))) {
                out.writeObject(tables);
            } catch (IOException e) {
                throw new IllegalStateException("can't write " + file, e);
            }
            if (!temporary.renameTo(file)) throw new IllegalStateException("can't write " + file);
            for (Class<?> type : changed) toNotify.addAll(observers.getOrDefault(type, Set.of()));
            changed.clear();
        }
        for (Runnable observer : toNotify) observerThread.execute(observer);
    }

    /** Runs [publish] now and after each change of the box of [entityClass], until cancelled. */
    public DataSubscription internalSubscribe(Class<?> entityClass, Runnable publish) {
        AtomicBoolean cancelled = new AtomicBoolean();
        Runnable observer = () -> {
            if (!cancelled.get()) publish.run();
        };
        Set<Runnable> set = observers.computeIfAbsent(entityClass, type -> new CopyOnWriteArraySet<>());
        set.add(observer);
        observerThread.execute(observer);
        return () -> {
            cancelled.set(true);
            set.remove(observer);
        };
    }

    /** The store that an entity was put to or read from (its __boxStore field), or null. */
    public static BoxStore internalStoreOf(Object entity) {
        try {
            Field field = entity.getClass().getDeclaredField("__boxStore");
            field.setAccessible(true);
            return (BoxStore) field.get(entity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public void close() {
        observerThread.shutdown();
    }
}
