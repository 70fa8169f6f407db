/*
 * Keeps one AdvertisementState.Accounting under the key "state" in an ObjectBoxDao. get reads it
 * back as nullable, and put overwrites it. Initialization is launched on the given scope, and
 * nothing here waits for it before a get or put.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.reflect.typeOf

internal class ObjectBoxAdvertisementStateRepository(
  coroutineScope: CoroutineScope
) : AdvertisementStateRepository {

  private companion object {
    private const val DATA_VERSION = 4
  }

  private val dataDao = ObjectBoxDao("advertisement_state")

  init {
    coroutineScope.launch {
      dataDao.initialize(DATA_VERSION)
    }
  }

  override suspend fun get(): AdvertisementState.Accounting? {
    return dataDao.get(
      "state",
      typeOf<AdvertisementState.Accounting>(),
      false
    )
  }

  /**
   * Uses the same key that get reads, so each put replaces the previous state.
   */
  override suspend fun put(state: AdvertisementState.Accounting) {
    dataDao.put(
      key = "state",
      data = state
    )
  }
}
