/*
 * Query callback that binds every key to the key parameter, fetches all matches, and drops those
 * that dao.maybeEvict maps to null.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

private class EntitiesByKeysQuery(
  private val keys: Collection<String>,
  private val dao: ObjectBoxDao
) : (Query<TheEntity>) -> List<TheEntity> {
  override fun invoke(query: Query<TheEntity>): List<TheEntity> {
    return query
      .setParameters(TheEntity_.key, keys.toTypedArray())
      .find()
      .mapNotNull(dao::maybeEvict)
  }
}
