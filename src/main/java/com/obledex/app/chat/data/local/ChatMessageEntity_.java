/*
 * Describes ChatMessageEntity to ObjectBox: names, entity id, one Property per field with ordinal
 * and model id, the id property, the id getter and the cursor factory. ChatMessageEntityCursor
 * takes its property ids from here. ChatEntity_ uses __INSTANCE as the target of its
 * lastMessageEntity relation.
 */
package com.obledex.app.chat.data.local;

import com.obledex.app.core.business.chat.MessageType;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;
import java.util.List;

public final class ChatMessageEntity_ implements EntityInfo<ChatMessageEntity> {

    public static final String __DB_NAME = "ChatMessageEntity";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "ChatMessageEntity";
    public static final Class<ChatMessageEntity> __ENTITY_CLASS = ChatMessageEntity.class;
    /**
     * Static fields are initialized in textual order, so __INSTANCE has to be set before the
     * Property fields that take it, or they would receive null.
     */
    public static final CursorFactory<ChatMessageEntity> __CURSOR_FACTORY = new ChatMessageEntityCursor.Factory();
    static final ChatMessageEntityIdGetter __ID_GETTER = new ChatMessageEntityIdGetter();
    public static final ChatMessageEntity_ __INSTANCE = new ChatMessageEntity_();

    /**
     * First int is the ordinal, second the model property id, and the two are not in step; for
     * example, payload has ordinal 11 but id 10. The cursor writes by id, so that is the number
     * that must stay stable.
     */
    public static final Property<ChatMessageEntity> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<ChatMessageEntity> chatId = new Property<>(__INSTANCE, 1, 2, String.class, "chatId");
    public static final Property<ChatMessageEntity> messageId = new Property<>(__INSTANCE, 2, 3, String.class, "messageId");
    public static final Property<ChatMessageEntity> context = new Property<>(__INSTANCE, 3, 4, String.class, "context");
    public static final Property<ChatMessageEntity> senderUserId = new Property<>(__INSTANCE, 4, 5, String.class, "senderUserId");
    public static final Property<ChatMessageEntity> text = new Property<>(__INSTANCE, 5, 6, String.class, "text");
    /**
     * Stored as a String column but exposed as MessageType through MessageTypeConverter. The
     * cursor calls the same converter when writing.
     */
    public static final Property<ChatMessageEntity> type = new Property<>(__INSTANCE, 6, 7, String.class, "type", false, "type", MessageTypeConverter.class, MessageType.class);
    public static final Property<ChatMessageEntity> sentTime = new Property<>(__INSTANCE, 7, 8, Date.class, "sentTime");
    public static final Property<ChatMessageEntity> fedTime = new Property<>(__INSTANCE, 8, 9, Date.class, "fedTime");
    public static final Property<ChatMessageEntity> updateTime = new Property<>(__INSTANCE, 9, 11, Date.class, "updateTime");
    public static final Property<ChatMessageEntity> deletionDate = new Property<>(__INSTANCE, 10, 13, Date.class, "deletionDate");
    public static final Property<ChatMessageEntity> payload = new Property<>(__INSTANCE, 11, 10, String.class, "payload");
    /**
     * Stored as one String and exposed as a List through MessageReactionsConverter.
     */
    public static final Property<ChatMessageEntity> reactions = new Property<>(__INSTANCE, 12, 12, String.class, "reactions", false, "reactions", MessageReactionsConverter.class, List.class);

    /**
     * Ordinal order: each property's index equals its ordinal, from id at 0 to reactions at 12.
     */
    public static final Property<ChatMessageEntity>[] __ALL_PROPERTIES = new Property[]{id, chatId, messageId, context, senderUserId, text, type, sentTime, fedTime, updateTime, deletionDate, payload, reactions};
    public static final Property<ChatMessageEntity> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<ChatMessageEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ChatMessageEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatMessageEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ChatMessageEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ChatMessageEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id through getId for the cursor's getId and for ObjectBox.
     */
    static final class ChatMessageEntityIdGetter implements IdGetter<ChatMessageEntity> {
        @Override
        public long getId(ChatMessageEntity object) {
            return object.getId();
        }
    }
}
