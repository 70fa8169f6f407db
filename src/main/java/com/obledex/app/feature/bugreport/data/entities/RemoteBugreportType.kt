/*
 * Groups three compile-time string constants, each equal to its own name.
 */
package com.obledex.app.feature.bugreport.data.entities

object RemoteBugreportType {
    const val PasswordReset = "PasswordReset"
    const val Bug = "Bug"
    const val Request = "Request"
}
