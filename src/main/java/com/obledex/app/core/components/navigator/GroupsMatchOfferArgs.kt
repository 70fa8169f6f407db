/*
 * Bundles a game id with a nullable content language, compared by value.
 */
package com.obledex.app.core.components.navigator

data class GroupsMatchOfferArgs(
    val gameId: String,
    val contentLanguage: String?,
)
