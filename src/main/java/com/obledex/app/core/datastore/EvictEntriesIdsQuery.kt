/*
 * Binds the current EloClock time to the timestamp parameter and returns up to limit matching ids,
 * starting at offset zero.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.utils.EloClock

import io.objectbox.query.Query

private class EvictEntriesIdsQuery(
  private val limit: Long
) : (Query<TheEntity>) -> LongArray {
  /**
   * The clock is read on every call, so a reused instance uses a fresh cutoff each time.
   */
  override fun invoke(query: Query<TheEntity>): LongArray {
    return query
      .setParameter(TheEntity_.timestamp, EloClock.currentTimeMillis())
      .findIds(0, limit)
  }
}
