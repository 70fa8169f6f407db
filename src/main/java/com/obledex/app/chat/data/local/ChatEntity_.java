/*
 * Describes the ChatEntity model to ObjectBox: its names, entity id, one Property per field with
 * ordinal and model id, the id property, the id getter, the cursor factory and a to-one relation
 * to ChatMessageEntity. ChatEntityCursor reads its property ids from these Property fields when it
 * writes. The EntityInfo getters return the same static values on every call.
 */
package com.obledex.app.chat.data.local;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Date;

public final class ChatEntity_ implements EntityInfo<ChatEntity> {

    public static final String __DB_NAME = "ChatEntity";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "ChatEntity";
    public static final Class<ChatEntity> __ENTITY_CLASS = ChatEntity.class;
    /**
     * Static fields are initialized in textual order, so __INSTANCE must be set before the
     * Property and RelationInfo fields below that take it. Moving it lower would hand them null.
     */
    public static final CursorFactory<ChatEntity> __CURSOR_FACTORY = new ChatEntityCursor.Factory();
    static final ChatEntityIdGetter __ID_GETTER = new ChatEntityIdGetter();
    public static final ChatEntity_ __INSTANCE = new ChatEntity_();

    /**
     * The two ints are the ordinal and the model property id, and they often differ; for example,
     * creationDate has ordinal 2 but id 5. The cursor writes by id, so changing an id here changes
     * which stored column a value lands in. The true argument on id marks it as the id property,
     * which __ID_PROPERTY also points to.
     */
    public static final Property<ChatEntity> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<ChatEntity> chatId = new Property<>(__INSTANCE, 1, 2, String.class, "chatId");
    public static final Property<ChatEntity> creationDate = new Property<>(__INSTANCE, 2, 5, Date.class, "creationDate");
    public static final Property<ChatEntity> fedTime = new Property<>(__INSTANCE, 3, 3, Date.class, "fedTime");
    public static final Property<ChatEntity> updateTime = new Property<>(__INSTANCE, 4, 6, Date.class, "updateTime");
    public static final Property<ChatEntity> readTime = new Property<>(__INSTANCE, 5, 4, Date.class, "readTime");
    public static final Property<ChatEntity> fetchTime = new Property<>(__INSTANCE, 6, 7, Date.class, "fetchTime");
    public static final Property<ChatEntity> currentMessageText = new Property<>(__INSTANCE, 7, 8, String.class, "currentMessageText");
    public static final Property<ChatEntity> lastMessageId = new Property<>(__INSTANCE, 8, 9, String.class, "lastMessageId");
    public static final Property<ChatEntity> lastMessageFedTime = new Property<>(__INSTANCE, 9, 13, Date.class, "lastMessageFedTime");
    public static final Property<ChatEntity> lastActorMessageId = new Property<>(__INSTANCE, 10, 10, String.class, "lastActorMessageId");
    public static final Property<ChatEntity> lastActorMessageFedTime = new Property<>(__INSTANCE, 11, 14, Date.class, "lastActorMessageFedTime");
    public static final Property<ChatEntity> firstMessageId = new Property<>(__INSTANCE, 12, 11, String.class, "firstMessageId");
    public static final Property<ChatEntity> firstMessageFedTime = new Property<>(__INSTANCE, 13, 12, Date.class, "firstMessageFedTime");
    /**
     * Holds the target id of the lastMessageEntity relation. The cursor fills it from the ToOne's
     * target id, not from a getter on ChatEntity.
     */
    public static final Property<ChatEntity> lastMessageEntityId = new Property<>(__INSTANCE, 14, 15, long.class, "lastMessageEntityId", true);

    /**
     * Listed in ordinal order, so each property's index here equals its ordinal, from id at 0 to
     * lastMessageEntityId at 14.
     */
    public static final Property<ChatEntity>[] __ALL_PROPERTIES = new Property[]{id, chatId, creationDate, fedTime, updateTime, readTime, fetchTime, currentMessageText, lastMessageId, lastMessageFedTime, lastActorMessageId, lastActorMessageFedTime, firstMessageId, firstMessageFedTime, lastMessageEntityId};
    public static final Property<ChatEntity> __ID_PROPERTY = id;

    /**
     * Links ChatEntity to ChatMessageEntity through lastMessageEntityId. The anonymous getter
     * returns the entity's lastMessageEntity field, the same ToOne that the cursor's put stores
     * first when needed.
     */
    public static final RelationInfo<ChatEntity, ChatMessageEntity> lastMessageEntity = new RelationInfo<>(
            __INSTANCE,
            ChatMessageEntity_.__INSTANCE,
            lastMessageEntityId,
            new ToOneGetter<ChatEntity, ChatMessageEntity>() {
                @Override
                public ToOne<ChatMessageEntity> getToOne(ChatEntity entity) {
                    return entity.lastMessageEntity;
                }
            }
    );

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<ChatEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ChatEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ChatEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ChatEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through getId; ChatEntityCursor reaches it through __ID_GETTER.
     */
    static final class ChatEntityIdGetter implements IdGetter<ChatEntity> {
        @Override
        public long getId(ChatEntity object) {
            return object.getId();
        }
    }
}
