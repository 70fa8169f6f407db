/*
 * Holds the match count that the active newbie matches dialog pluralises.
 */
package com.obledex.app.feature.poolmatches.ui.activenewbiematches

data class ActiveNewbieMatchesArgs(
    val count: Int,
)
