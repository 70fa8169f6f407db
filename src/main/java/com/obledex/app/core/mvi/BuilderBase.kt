/*
 * Declares watching one model field with a diff test and callback.
 */
package com.obledex.app.core.mvi

interface BuilderBase<Model> {
    fun <Field> watch(accessor: (Model) -> Field, diff: (Field, Field) -> Boolean = byValue(), callback: (Field) -> Unit)
}
