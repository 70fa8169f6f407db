/*
 * Optional filters for a rankings destination; each field defaults to null, so callers set only
 * the ones that apply.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group

data class RankingsArgs(
    val gamePackage: GamePackage? = null,
    val userId: String? = null,
    val challengeId: String? = null,
    val groupKey: Group.Key? = null,
    val gameId: String? = null,
)
