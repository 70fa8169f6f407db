/*
 * Describes the database schema for three entities and hands it to ObjectBox. builder() turns the
 * model into bytes through getModel() and then registers the EntityInfo singleton of each entity,
 * so the store gets both the byte model and the Java-side metadata. getModel() first sets the
 * highest entity, index and relation ids. It then fills in each entity in turn, and calls build()
 * only after all three are done. Each entity helper closes its entity with entityDone() before the
 * next one opens.
 */
package com.obledex.app.persistence;

import com.obledex.app.persistence.datastore.DataEntity_;
import com.obledex.app.persistence.datastore.TheEntity_;
import com.obledex.app.persistence.session.CommandEntity_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns a new builder on each call, and registers the same three entities that getModel()
     * defines.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(CommandEntity_.__INSTANCE);
        builder.entity(DataEntity_.__INSTANCE);
        builder.entity(TheEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last ids repeat the highest ids used below, with the same uid values: entity 4 is
        // TheEntity and index 9 is its expiresAt index. No relations are defined, so the relation
        // id and uid are 0.
        modelBuilder.lastEntityId(4, 2522195160076260318L);
        modelBuilder.lastIndexId(9, 7874257292384864493L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityCommandEntity(modelBuilder);
        buildEntityDataEntity(modelBuilder);
        buildEntityTheEntity(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityCommandEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CommandEntity");
        // lastPropertyId names the highest property id of this entity, which is timestamp with id
        // 4 and the same uid, even though commandId and commandJson are declared after it with
        // lower ids.
        entityBuilder.id(1, 4571683290139662574L).lastPropertyId(4, 2051848636620388762L);
        // Type code 6 is used for every long property and 9 for every String property, as the
        // DataEntity_ and TheEntity_ field types confirm.
        entityBuilder.property("id", 6).id(1, 1073557728689016160L).flags(1);
        entityBuilder.property("timestamp", 6).id(4, 2051848636620388762L);
        entityBuilder.property("commandId", 9).id(2, 1542080189095209994L).flags(2080).indexId(1, 5996117662734774106L);
        entityBuilder.property("commandJson", 9).id(3, 6778812499457304610L);
        entityBuilder.entityDone();
    }

    private static void buildEntityDataEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DataEntity");
        entityBuilder.id(2, 2882058593524741801L).lastPropertyId(8, 5004913162183747686L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 744313021806523008L).flags(1);
        entityBuilder.property("namespace", 9).id(7, 598650157185327904L).flags(2048).indexId(4, 4597259832523199407L);
        entityBuilder.property("dataId", 9).id(5, 954536648287055168L).flags(2048).indexId(3, 7558509027940691185L);
        entityBuilder.property("data", 9).id(6, 620875433462902851L);
        entityBuilder.property("timestamp", 6).id(8, 5004913162183747686L);
        entityBuilder.entityDone();
    }

    private static void buildEntityTheEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TheEntity");
        entityBuilder.id(4, 2522195160076260318L).lastPropertyId(7, 8931909113857647560L);
        entityBuilder.property("id", 6).id(1, 6893625945425750613L).flags(1);
        entityBuilder.property("key", 9).id(2, 8552724074770575732L).flags(34848).indexId(6, 7306891848369385260L);
        entityBuilder.property("type", 9).id(6, 3329018137323721275L).flags(2048).indexId(7, 112177166346368353L);
        entityBuilder.property("data", 9).id(3, 2501651732430736909L);
        entityBuilder.property("ttl", 6).id(5, 8081835461891447457L).flags(2);
        entityBuilder.property("timestamp", 6).id(4, 3114626347498344002L);
        entityBuilder.property("expiresAt", 6).id(7, 8931909113857647560L).flags(8).indexId(9, 7874257292384864493L);
        entityBuilder.entityDone();
    }
}
