/*
 * Suspending extension that only delegates to the DAO's evictExpiredEntries.
 */
package com.obledex.app.core.datastore

private suspend fun ObjectBoxDao.evictExpiredEntriesTask() {
  evictExpiredEntries()
}
