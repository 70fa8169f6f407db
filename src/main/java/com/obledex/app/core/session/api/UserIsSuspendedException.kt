/*
 * An AuthenticationException that also carries an optional date and user ID, both defaulting to
 * null.
 */
package com.obledex.app.core.session.api

import java.util.Date

class UserIsSuspendedException(code: String, name: String?, message: String, correlationId: String? = null, val date: Date? = null, val userId: String? = null): AuthenticationException(code, name, message, correlationId)
