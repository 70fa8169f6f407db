/*
 * Common fields of registration requests; RegisterPasswordRequest implements it, overriding all
 * four.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.RegistrationType

interface RegisterUserRequest{
    val type: RegistrationType
    val locale: String
    val client: String
    val deviceId: String?
}
