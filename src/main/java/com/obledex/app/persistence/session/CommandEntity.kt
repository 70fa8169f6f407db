package com.obledex.app.persistence.session

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index

/**
 * The DAO's findUnique lookups expect at most one row per commandId.
 */
@Entity
public data class CommandEntity(
    /**
     * The primary key is a [Long]; the actual ID is in [commandId].
     */
    @Id public var id: Long = 0L,
    @Index public var timestamp: Long = 0L,
    @Index public var commandId: String = "",
    public var commandJson: String = "",
)
