/*
 * Wraps a user id, so two instances are equal exactly when their ids are.
 */
package com.obledex.app.core.components.navigator

data class ReportUserArgs(
    val userId: String,
)
