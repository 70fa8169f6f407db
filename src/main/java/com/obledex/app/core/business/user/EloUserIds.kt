/*
 * Holds a fixed, shared set of four user id strings.
 */
package com.obledex.app.core.business.user

object EloUserIds {
    val userIds: Set<String> = setOf("PWYAePtInf", "dWQhDdQGb4", "TcqSUILDD4", "jznWYx39mT")
}
