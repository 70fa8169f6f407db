/*
 * Holds the nickname and password pair that CredentialsManager returns.
 */
package com.obledex.app.core.domain.models

data class PasswordCredentials(
    val nickname: String,
    val password: String
)
