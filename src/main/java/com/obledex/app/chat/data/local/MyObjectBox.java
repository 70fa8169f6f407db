/*
 * Builds the ObjectBox schema for the two chat entities as binary model bytes and passes them to a
 * BoxStoreBuilder together with each entity's generated info instance. builder() calls getModel(),
 * which records the last-used entity, index and relation ids, defines each entity through its own
 * helper, and then serializes everything with ModelBuilder.build(). Every id is paired with a long
 * uid, and these pairs identify entities, properties and indexes in the store.
 */
package com.obledex.app.chat.data.local;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Registers each generated info instance so the store can bind these entity classes to the
        // entities defined in the model bytes.
        builder.entity(ChatEntity_.__INSTANCE);
        builder.entity(ChatMessageEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These values equal the highest ones defined below: entity 2 is ChatMessageEntity, and
        // index 6 belongs to the to-one relation property in ChatEntity.
        modelBuilder.lastEntityId(2, 8344390740046725795L);
        modelBuilder.lastIndexId(6, 5614998724455681589L);
        // Zero because no standalone relations are defined; the link from ChatEntity is declared
        // as a to-one property instead.
        modelBuilder.lastRelationId(0, 0L);

        buildEntityChatEntity(modelBuilder);
        buildEntityChatMessageEntity(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityChatEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder eb = modelBuilder.entity("ChatEntity");
        // lastPropertyId 15 and its uid match the relation property, which has the highest
        // property id in this entity.
        eb.id(1, 6408323987840928769L).lastPropertyId(15, 533409657058665914L);
        eb.flags(1);

        eb.property("id", 6).id(1, 1125222701050311236L).flags(1);
        eb.property("chatId", 9).id(2, 5028774749873838651L)
                .flags(2080)
                .indexId(1, 7084999278925111780L);
        // Property ids do not follow declaration order, so creationDate has id 5 even though it
        // comes right after chatId, which has id 2.
        eb.property("creationDate", 10).id(5, 1881447410664135327L);
        eb.property("fedTime", 10).id(3, 8171327648635678879L);
        eb.property("updateTime", 10).id(6, 4984167938166421472L);
        eb.property("readTime", 10).id(4, 4367554855488093824L);
        eb.property("fetchTime", 10).id(7, 8392396100968056048L);
        eb.property("currentMessageText", 9).id(8, 1498415027690132548L);
        eb.property("lastMessageId", 9).id(9, 406404412477813578L);
        eb.property("lastMessageFedTime", 10).id(13, 8519321185087152388L);
        eb.property("lastActorMessageId", 9).id(10, 8855422299851279142L);
        eb.property("lastActorMessageFedTime", 10).id(14, 2177215749970448883L);
        eb.property("firstMessageId", 9).id(11, 6834124149126739896L);
        eb.property("firstMessageFedTime", 10).id(12, 1551042546932432500L);
        
        // To-one relation to ChatMessageEntity
        eb.property("lastMessageEntityId", "ChatMessageEntity", "lastMessageEntity", 11)
          .id(15, 533409657058665914L)
          .flags(1544)
          .indexId(6, 5614998724455681589L);

        // Ends ChatEntity before getModel starts defining ChatMessageEntity.
        eb.entityDone();
    }

    private static void buildEntityChatMessageEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder eb = modelBuilder.entity("ChatMessageEntity");
        // lastPropertyId 13 and its uid match deletionDate, which has the highest property id in
        // this entity.
        eb.id(2, 8344390740046725795L).lastPropertyId(13, 3346745979244821931L);

        eb.property("id", 6).id(1, 6688201654226305448L).flags(1);
        eb.property("chatId", 9).id(2, 3462223915971946687L)
                .flags(2048)
                .indexId(2, 3093110953870804933L);
        eb.property("messageId", 9).id(3, 4837659402597741686L)
                .flags(2048)
                .indexId(3, 8839151880490265188L);
        eb.property("context", 9).id(4, 1574502985604041847L);
        eb.property("senderUserId", 9).id(5, 6436793302655303802L);
        eb.property("text", 9).id(6, 6717872320806125511L);
        eb.property("type", 9).id(7, 5721964351632922518L).flags(2);
        eb.property("sentTime", 10).id(8, 7354940050841990922L)
                .flags(8)
                .indexId(4, 540289033788697359L);
        eb.property("fedTime", 10).id(9, 6555978808497317830L);
        eb.property("updateTime", 10).id(11, 3164901545524776058L);
        eb.property("deletionDate", 10).id(13, 3346745979244821931L);
        eb.property("payload", 9).id(10, 8536376834731169289L);
        eb.property("reactions", 9).id(12, 2439816520834727473L).flags(2);

        eb.entityDone();
    }
}
