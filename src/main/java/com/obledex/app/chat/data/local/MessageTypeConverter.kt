/*
 * Stores a MessageType as its enum constant name and restores it with valueOf, so renaming a
 * constant stops rows saved under the old name from being read.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.MessageType
import io.objectbox.converter.PropertyConverter

private class MessageTypeConverter : PropertyConverter<MessageType?, String?> {

    override fun convertToDatabaseValue(entityProperty: MessageType?): String? {
        return entityProperty?.name ?: ""
    }

    override fun convertToEntityProperty(databaseValue: String?): MessageType? {
        return MessageType.valueOf(databaseValue ?: "")
    }
}
