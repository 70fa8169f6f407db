package com.obledex.app.core.components.dialog

import android.content.Context
import androidx.annotation.StringRes
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.ui.foundation.R
import java.util.concurrent.CancellationException

private fun Throwable.toMessage(
    context: Context,
    message: CharSequence? = null
): CharSequence {
    // Only these two exception types carry a code and correlation id; any other throwable gets the
    // generic message with no error line.
    val code = (this as? AuthenticationException)?.code ?:
        (this as? ErrorEventException)?.code
    val correlationId = (this as? AuthenticationException)?.correlationId ?:
        (this as? ErrorEventException)?.event?.correlationId

    // Known codes get a fixed localized text, and the caller's message is ignored for them.
    return when (code) {
        "NicknameExists" -> context.getString(R.string.authentication_error_nickname_exists)
        "AuthenticationError" -> context.getString(R.string.authentication_error_authentication_failed)
        else -> buildString {
            append(message ?: context.getString(R.string.error_operation_failed))
            appendln()
            // The correlation id, when known, is shown instead of the error code
            (correlationId ?: code)?.let { errorPart ->
                append(context.getString(R.string.error_code, errorPart))
            }
        }
    }
}

private fun Throwable.errorDialog(
    context: Context,
    title: CharSequence? = null,
    message: CharSequence? = null,
    init: (AlertDialog.() -> Unit)? = null
) = alertDialog {
    setTitle(title ?: context.getString(R.string.dialog_title_error))
    setMessage(toMessage(context, message))
    setPositiveButton(DialogButton(context.getString(R.string.button_label_ok)))
    // Runs last so callers can override the default title, message and button.
    init?.invoke(this)
}

fun DialogManager.showErrorDialog(
    error: Throwable,
    title: CharSequence? = null,
    @StringRes titleId: Int? = null
) {
    // Cancellation is not reported; coroutine cancellation uses this same exception type.
    if (error is CancellationException) return
    show(
        error.errorDialog(context) {
            // An explicit title wins, then titleId, then the generic failure text, replacing the
            // default error title.
            title?.let {
                setTitle(it)
            } ?: titleId?.let {
                setTitle(context.getString(it))
            } ?: setTitle(context.getString(R.string.error_operation_failed))
        }
    )
}

fun DialogManager.showError(
    error: Throwable,
    @StringRes messageId: Int,
    onDismiss: (() -> Unit)? = null
) {
    if (error is CancellationException) return
    show(
        error.errorDialog(context, message = context.getString(messageId)) {
            setOnDismiss(onDismiss)
        }
    )
}

fun DialogManager.showError(
    error: Throwable,
    title: CharSequence? = null,
    message: CharSequence? = null,
    onDismiss: (() -> Unit)? = null
) {
    if (error is CancellationException) return
    show(
        error.errorDialog(context, title = title, message = message) {
            setOnDismiss(onDismiss)
        }
    )
}

suspend inline fun <R> DialogManager.safeInvoke(block: suspend () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (cause: Throwable) {
        // Cancellation still ends as a failure result, just without a dialog.
        if (cause !is CancellationException) {
            showError(cause)
        }
        Result.failure(cause)
    }
}
