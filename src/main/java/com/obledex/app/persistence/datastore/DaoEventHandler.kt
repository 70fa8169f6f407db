package com.obledex.app.persistence.datastore

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.channels.ProducerScope

/**
 * Forwards DAO events that concern the subscribed key into the channel:
 *  - Put / PutAll: send the entity with the matching key, if any.
 *  - Removed: send null only for the exact key.
 *  - RemovedAll: always send null.
 *  - RemovedAllByType: send null if the type matches.
 *  - RemovedAllByKeys: send null if this key is in the list.
 *  - RemovedAllByIds: send null if the last-seen ID is among the ids.
 */
internal class DaoEventHandler(
    private val key: String,
    private val channel: ProducerScope<TheEntity?>,
    private val simpleName: String,
    private val lastId: AtomicLong,
) {
    /**
     * trySend never suspends; when the channel cannot accept a value, the failure result is
     * ignored and the update is dropped.
     */
    fun handle(event: DaoEvent) {
        when (event) {
            is DaoEvent.Put ->
                if (event.entity.key == key) channel.trySend(event.entity)

            is DaoEvent.PutAll ->
                event.entities.firstOrNull { it.key == key }?.let { channel.trySend(it) }

            is DaoEvent.Removed ->
                if (event.key == key) channel.trySend(null)

            is DaoEvent.RemovedAll ->
                channel.trySend(null)

            is DaoEvent.RemovedAllByType ->
                if (event.type == simpleName) channel.trySend(null)

            is DaoEvent.RemovedAllByKeys ->
                if (key in event.keys) channel.trySend(null)

            is DaoEvent.RemovedAllByIds -> {
                val lastKnownId = lastId.get()
                // -1 means no entity seen yet, so it never matches. Duplicate ids still send
                // the null: ids [3, 3] with last id 3 send null.
                if (lastKnownId != -1L && lastKnownId in event.ids) {
                    channel.trySend(null)
                }
            }
        }
    }
}
