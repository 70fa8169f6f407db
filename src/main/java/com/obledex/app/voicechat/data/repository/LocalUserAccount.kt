/*
 * Immutable value pairing a string userId with an integer uid.
 */
package com.obledex.app.voicechat.data.repository

internal data class LocalUserAccount(
    val userId: String,
    val uid: Int,
)
