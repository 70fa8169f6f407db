/*
 * Turns a throwable into a message for the user. Known codes from AuthenticationException or
 * ErrorEventException map to fixed strings. Anything else gets the given message or a generic
 * failure string, then a newline and a code line.
 */
package com.obledex.app.core.components.dialog

import android.content.Context
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.ui.foundation.R

/**
 * Analyzes the Exception, its type and general structure to provide a valid error message
 */
fun Throwable.toMessage(
    context: Context,
    message: CharSequence? = null
): CharSequence {
    var finalMessage = message

    // Other throwable types give a null code and take the fallback branch.
    val errorCode = (this as? AuthenticationException)?.code
        ?: (this as? ErrorEventException)?.code

    val errorId = (this as? AuthenticationException)?.correlationId
        ?: (this as? ErrorEventException)?.event?.correlationId

    val resultMessage = when (errorCode) {
        "NicknameExists" -> context.getString(R.string.authentication_error_nickname_exists)
        "AuthenticationError" -> context.getString(R.string.authentication_error_authentication_failed)
        else -> {
            var fallbackMessage = ""
            // Example: a plain exception with no message yields the generic failure text and a
            // trailing newline, with no code line.
            if (finalMessage == null) {
                finalMessage = context.getString(R.string.error_operation_failed)
            }
            fallbackMessage += finalMessage
            fallbackMessage += "\n"
            // Prefer the correlation id, fall back to the error code
            val displayedCode = errorId ?: errorCode
            if (displayedCode != null) {
                fallbackMessage += context.getString(R.string.error_code, displayedCode)
            }
            fallbackMessage
        }
    }
    return resultMessage
}
