/*
 * Query callback that binds the simple name to the type parameter and converts each surviving
 * match through dao.data using the stored KType.
 */
package com.obledex.app.core.datastore

import io.objectbox.query.Query

import kotlin.reflect.KType

private class AllEntitiesQuery internal constructor(
  private val simpleName: String,
  private val dao: ObjectBoxDao,
  private val type: KType,
): (Query<TheEntity>) -> List<Any> {
  override fun invoke(query: Query<TheEntity>): List<Any> {
    // Matches that dao.maybeEvict maps to null are dropped, so the result can be shorter than the
    // match count.
    return query
      .setParameter(TheEntity_.type, simpleName)
      .find()
      .mapNotNull { entity -> dao.maybeEvict(entity)?.let { dao.data(it, type) } }
  }
}
