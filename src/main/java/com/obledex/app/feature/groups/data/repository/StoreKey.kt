/*
 * Store keys: one for all groups, one per single group key.
 */
package com.obledex.app.feature.groups.data.repository

internal sealed class StoreKey {
  data object Groups : StoreKey()

  data class Group(val key: com.obledex.app.core.business.group.Group.Key) : StoreKey()
}
