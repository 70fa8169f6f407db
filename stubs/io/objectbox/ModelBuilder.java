// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The model that the generated MyObjectBox classes declare. This stand-in keeps of it what the store uses: each
 * entity's property flags (unique, replace on conflict), written as entity id, property count, then property id
 * and flags pairs.
 */
public class ModelBuilder {
    private final Map<Integer, Map<Integer, Integer>> entities = new LinkedHashMap<>();

    /**
     * The id and uid are ignored here, as in lastIndexId and lastRelationId, whereas the real
     * ModelBuilder records them in the model it builds.
     */
    public ModelBuilder lastEntityId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        return this;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder();
    }

    /**
     * This writes only entity ids and property flags, in a format of its own, where the real
     * ModelBuilder builds a FlatBuffers model with names, types, ids and uids.
     */
    public byte[] build() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(entities.size());
            for (Map.Entry<Integer, Map<Integer, Integer>> entity : entities.entrySet()) {
                out.writeInt(entity.getKey());
                out.writeInt(entity.getValue().size());
                for (Map.Entry<Integer, Integer> property : entity.getValue().entrySet()) {
                    out.writeInt(property.getKey());
                    out.writeInt(property.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Entity id to property id to flags, from what build wrote. */
    static Map<Integer, Map<Integer, Integer>> read(byte[] model) {
        Map<Integer, Map<Integer, Integer>> entities = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(model))) {
            for (int count = in.readInt(); count > 0; count--) {
                Map<Integer, Integer> properties = new HashMap<>();
                entities.put(in.readInt(), properties);
                for (int n = in.readInt(); n > 0; n--) properties.put(in.readInt(), in.readInt());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return entities;
    }

    public class EntityBuilder {
        private int id;
        private final List<PropertyBuilder> properties = new ArrayList<>();

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public EntityBuilder flags(int flags) {
            return this;
        }

        /**
         * The name and type are dropped here; only the id and flags set on the returned builder
         * reach the model.
         */
        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder();
            properties.add(property);
            return property;
        }

        public PropertyBuilder property(String name, String targetEntityName, String virtualTarget, int type) {
            return property(name, type);
        }

        public ModelBuilder entityDone() {
            Map<Integer, Integer> flags = new LinkedHashMap<>();
            for (PropertyBuilder property : properties) flags.put(property.id, property.flags);
            entities.put(id, flags);
            return ModelBuilder.this;
        }
    }

    public static class PropertyBuilder {
        private int id;
        private int flags;

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            return this;
        }
    }
}
