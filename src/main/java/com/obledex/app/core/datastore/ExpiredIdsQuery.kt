/*
 * Binds the current EloClock time to the expiresAt parameter and returns at most 100 matching ids
 * from offset zero.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.utils.EloClock

import io.objectbox.query.Query

private object ExpiredIdsQuery : (Query<TheEntity>) -> LongArray {
  override fun invoke(query: Query<TheEntity>): LongArray {
    return query
      .setParameter(TheEntity_.expiresAt, EloClock.currentTimeMillis())
      .findIds(0, 100)
  }
}
