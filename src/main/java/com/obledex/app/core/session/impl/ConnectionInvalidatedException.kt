package com.obledex.app.core.session.impl

/**
 * A Throwable subclass that carries only a nullable message.
 */
internal class ConnectionInvalidatedException(message: String?) : Throwable(message)
