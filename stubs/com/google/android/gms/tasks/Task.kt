// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a task that is already complete.
package com.google.android.gms.tasks

/** Every stand-in answers at once, so a task is complete when it is made and listeners run when they are added. */
class Task<TResult> private constructor(
    private val value: TResult?,
    val exception: Exception?,
    private val isCanceled: Boolean,
) {
    val isSuccessful: Boolean get() = exception == null && !isCanceled
    val result: TResult? get() = value

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = apply { listener.onComplete(this) }

    fun addOnCanceledListener(listener: OnCanceledListener): Task<TResult> = apply { if (isCanceled) listener.onCanceled() }

    companion object {
        fun <T> forResult(result: T?): Task<T> = Task(result, null, false)
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception, false)
        fun <T> forCanceled(): Task<T> = Task(null, null, true)
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnCanceledListener {
    fun onCanceled()
}
