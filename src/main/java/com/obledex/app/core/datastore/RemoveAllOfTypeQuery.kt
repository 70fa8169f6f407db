/*
 * Binds a type name to the query's type parameter, deletes all matching entities and returns the
 * removed count.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

class RemoveAllOfTypeQuery(
    private val simpleName: String
) : (Query<TheEntity>) -> Long {
    override fun invoke(query: Query<TheEntity>): Long {
        return query
            .setParameter(TheEntity_.type, simpleName)
            .remove()
    }
}
