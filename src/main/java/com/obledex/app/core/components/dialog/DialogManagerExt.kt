/*
 * Extension functions that build an error AlertDialog from a Throwable and pass it to
 * DialogManager.show, returning early for CancellationException. Each public entry point goes
 * through the private errorDialog builder, which sets default title, message and OK button before
 * running a caller lambda that may override them. safeInvoke wraps a suspend block in Result.
 */
package com.obledex.app.core.components.dialog

import android.content.Context
import androidx.annotation.StringRes
import com.obledex.app.ui.foundation.R
import java.util.concurrent.CancellationException

private fun Throwable.errorDialog(
    context: Context,
    title: CharSequence? = null,
    message: CharSequence? = null,
    init: (AlertDialog.() -> Unit)? = null
) = alertDialog {
    this.title = title ?: context.getString(R.string.dialog_title_error)
    this.message = toMessage(context, message)
    positiveButton = DialogButton(context.getString(R.string.button_label_ok))
    init?.invoke(this)
}

fun DialogManager.showErrorDialog(
    error: Throwable,
    title: CharSequence? = null,
    @StringRes titleId: Int? = null
) {
    // Coroutine cancellation arrives as this exception type, so no dialog is shown for it.
    if (error is CancellationException) return
    show(
        error.errorDialog(context) {
            // Precedence: explicit title, then titleId resolved through context, then the generic
            // operation-failed string, overriding errorDialog's default.
            this.title = title ?: titleId?.let {
                context.getString(it)
            } ?: context.getString(R.string.error_operation_failed)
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
            this.onDismiss = onDismiss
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
            this.onDismiss = onDismiss
        }
    )
}

suspend inline fun <R> DialogManager.safeInvoke(block: suspend () -> R): Result<R> {
    return try {
        Result.success(block())
    } catch (cause: Throwable) {
        if (cause !is CancellationException) {
            // Resolves to the showError overload with all defaults, so errorDialog's default title
            // applies.
            showError(cause)
        }
        // Cancellation is still returned as a failure, not rethrown.
        Result.failure(cause)
    }
}
