/*
 * Fetches the one entity whose key matches, then passes it through dao.maybeEvict; it returns null
 * when nothing matches.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

private class EntityByKeyQuery(
  private val key: String,
  private val dao: ObjectBoxDao
) : (Query<TheEntity>) -> TheEntity? {
  override fun invoke(query: Query<TheEntity>): TheEntity? {
    // findUnique expects at most one entity per key.
    return query
      .setParameter(TheEntity_.key, key)
      .findUnique()?.let {
        dao.maybeEvict(it)
      }
  }
}
