/*
 * Builds the store model for the two achievement entities and returns a BoxStoreBuilder with both
 * registered. builder() encodes the model through getModel, which defines each entity with its
 * property ids, uids, flags and index ids. It then adds the EntityInfo instances from
 * AchievementEntity_ and AchievementQueryEntity_. Property names, types and ids here must match
 * the Property fields in those two classes.
 */
package com.obledex.app.achievement.data.entities;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyType;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        final BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(AchievementEntity_.__INSTANCE);
        builder.entity(AchievementQueryEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // Records the last entity, index and relation ids together with their uids; no relations
        // are defined, so the relation entry is 0.
        modelBuilder.lastEntityId(3, 4363419064904825308L);
        modelBuilder.lastIndexId(5, 6869888379154801853L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityAchievementEntity(modelBuilder);
        buildEntityAchievementQueryEntity(modelBuilder);
        return modelBuilder.build();
    }
    private static void buildEntityAchievementEntity(ModelBuilder modelBuilder) { ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AchievementEntity");

        // lastPropertyId repeats the id and uid of domainId, id 6, the highest property id in this
        // entity.
        entityBuilder.id(1, 4854226916062709631L).lastPropertyId(6, 3753921408843049401L);

        entityBuilder.property("id", PropertyType.Long)
            .id(1, 3820108891658298878L)
            .flags(1)
        ;

        // domainId, name and origin get index ids 3, 1 and 2; the query entity's name takes index
        // id 4.
        entityBuilder.property("domainId", PropertyType.String)
            .id(6, 3753921408843049401L)
            .flags(2080)
            .indexId(3, 4973739289889350313L)
        ;

        entityBuilder.property("name", PropertyType.String)
            .id(2, 6732012033061533942L)
            .flags(2048)
            .indexId(1, 6745925837362360460L)
        ;

        entityBuilder.property("origin", PropertyType.String)
            .id(3, 4402153309865430939L)
            .flags(2048)
            .indexId(2, 1059227067791032031L)
        ;

        entityBuilder.property("level", PropertyType.Int)
            .id(4, 8939609765543031136L)
        ;

        entityBuilder.property("timestamp", PropertyType.Date)
            .id(5, 5048406448198433660L)
        ;

        // Closes this entity's definition before the next call to modelBuilder.entity.
        entityBuilder.entityDone();
    }
    private static void buildEntityAchievementQueryEntity(ModelBuilder modelBuilder) { ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AchievementQueryEntity");

        // lastPropertyId matches the id 6 and uid of syncId, the highest property id in this
        // entity.
        entityBuilder.id(2, 8509649373739797504L).lastPropertyId(6, 6623721283182651138L);

        entityBuilder.property("id", PropertyType.Long)
            .id(1, 4759895004245046557L)
            .flags(1)
        ;

        entityBuilder.property("name", PropertyType.String)
            .id(2, 4900047793335150026L)
            .flags(2080)
            .indexId(4, 4036249497541330864L)
        ;

        entityBuilder.property("count", PropertyType.Int)
            .id(5, 2635201703285261800L)
        ;

        entityBuilder.property("syncId", PropertyType.String)
            .id(6, 6623721283182651138L)
        ;

        // Declared Long to match long.class in AchievementQueryEntity_, whereas
        // AchievementEntity's timestamp is a Date.
        entityBuilder.property("timestamp", PropertyType.Long)
            .id(4, 1391557943971895454L)
        ;

        entityBuilder.entityDone();
    }
}
