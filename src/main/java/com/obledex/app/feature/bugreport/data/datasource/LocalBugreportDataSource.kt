/*
 * Stores bug reports on the device, keyed by their id, in an ObjectBoxDao named bugreport; put,
 * get and delete forward straight to that store.
 */
package com.obledex.app.feature.bugreport.data.datasource

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import com.obledex.app.feature.bugreport.data.entities.LocalBugreportEntity
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch

internal class LocalBugreportDataSource(
  applicationScope: ApplicationScope,
) {
  companion object {
    const val DataVersion = 3
  }

  private val dataDao = ObjectBoxDao("bugreport")

  /**
   * Initialization is launched on the application scope and not awaited, so construction returns
   * before the store has been set up.
   */
  init {
    applicationScope.launch {
      dataDao.initialize(
        version = DataVersion,
      )
    }
  }

  suspend fun put(report: LocalBugreportEntity) {
    dataDao.put(report.id, report)
  }

  suspend fun get(id: String): LocalBugreportEntity? {
    return dataDao.get(id, typeOf<LocalBugreportEntity>(), false)
  }

  suspend fun delete(id: String) {
    dataDao.remove(id)
  }
}
