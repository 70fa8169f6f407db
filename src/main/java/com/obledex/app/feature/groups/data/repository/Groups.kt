/*
 * Holds groups by key; the repository writes each entry as its own row.
 */
package com.obledex.app.feature.groups.data.repository

import com.obledex.app.core.business.group.Group

internal data class Groups(val items: Map<Group.Key, Group>)
