/*
 * Holds a single Group.Key; data-class equality makes instances with the same key compare equal.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

data class GroupProfileArgs(val groupKey: Group.Key)
