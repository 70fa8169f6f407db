/*
 * Wraps the "groups" ObjectBox table in a Store with a memory cache of at most 200 entries.
 * Reading the Groups key returns every stored group mapped by its key. Writes save either a whole
 * Groups map or one Group, each row stored under the string form of its key.
 */
package com.obledex.app.feature.groups.data.repository

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.all
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder

internal class DefaultGroupRepository {
  private val dataDao = ObjectBoxDao("groups")
  /**
   * Deletes use the same key string as writes, so a StoreKey.Group removes the row its Group was
   * saved under.
   */
  private val store = StoreBuilder.from(
    fetcher = Fetcher.of<StoreKey, Any> { key ->
      TODO()
    },
    sourceOfTruth = SourceOfTruth.of(
      nonFlowReader = { key ->
        when (key) {
          StoreKey.Groups -> dataDao.all<Group>()
            .associateBy { it.key }
          else -> throw NotImplementedError()
        }
      },
      writer = { key, data ->
        when (data) {
          is Groups -> dataDao.putAll(data.items.mapKeys { (k, _) -> k.toString() })
          is Group -> dataDao.put(data.key.toString(), data)
        }
      },
      delete = { dataDao.remove(if (it is StoreKey.Group) it.key.toString() else it.toString()) },
      deleteAll = { dataDao.removeAll() },
    ),
  )
    .cachePolicy(
      MemoryPolicy.builder<StoreKey, Any>()
        .setMaxSize(200)
        .build()
    )
    .build()
}
