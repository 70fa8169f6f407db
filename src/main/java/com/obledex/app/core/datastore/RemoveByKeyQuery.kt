/*
 * Deletes every entity whose key matches the given key and returns the count of removed objects
 * from Query.remove.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

private class RemoveByKeyQuery(
  private val key: String
) : (Query<TheEntity>) -> Long  {
  override fun invoke(query: Query<TheEntity>): Long {
    return query.setParameter(TheEntity_.key, key).remove()
  }
}
