package com.obledex.app.core.mvi

/**
 * Builds the [ModelWatcher] of a view state.
 */
object ViewStateWatcher {

    class Builder<Model : Any> : ModelWatcher.Builder<Model>() {
        /**
         * Watches a field that counts as changed only when it is another instance.
         */
        fun <Field> watchByRef(accessor: (Model) -> Field, callback: (Field) -> Unit) = watch(accessor, byRef(), callback)
    }
}
