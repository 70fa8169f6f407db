/*
 * Function object that maps a Group to its groupId string.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.group.Group

internal data object GroupIdSelector : (Group) -> String {
  override fun invoke(it: Group): String {
    return it.groupId
  }
}
