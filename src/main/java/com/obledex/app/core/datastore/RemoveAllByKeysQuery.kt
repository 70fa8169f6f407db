/*
 * Binds the keys to the query's key parameter, deletes all matches and returns how many were
 * removed.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

class RemoveAllByKeysQuery(
    private val keys: Collection<String>
) : (Query<TheEntity>) -> Long {
    override fun invoke(query: Query<TheEntity>): Long {
        return query
            .setParameters(TheEntity_.key, keys.toTypedArray())
            .remove()
    }
}
