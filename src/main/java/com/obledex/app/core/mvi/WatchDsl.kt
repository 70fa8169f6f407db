package com.obledex.app.core.mvi

interface WatchDsl<Model : Any> : BuilderBase<Model> {

    /**
     * Pairs a custom change test with a callback so that `using` can apply both to one selected
     * field.
     */
    operator fun <Field> ((Field, Field) -> Boolean).invoke(callback: (Field) -> Unit): Pair<(Field, Field) -> Boolean, (Field) -> Unit> {
        return this to callback
    }

    operator fun <Field> ((Model) -> Field).invoke(callback: (Field) -> Unit) {
        watch(this, callback = callback)
    }

    // Watches the whole model, using the receiver to decide whether it changed
    operator fun ((Model, Model) -> Boolean).invoke(callback: (Model) -> Unit) {
        watch({ it }, this, callback)
    }

    // Changed only when both selected fields differ
    infix fun <Field1 : Any?, Field2 : Any?> ((Model) -> Field1).and(f: (Model) -> Field2) =
        { old: Model, new: Model ->
            this(old) != this(new) && f(old) != f(new)
        }

    // Changed when either selected field differs
    infix fun <Field1 : Any?, Field2 : Any?> ((Model) -> Field1).or(f: (Model) -> Field2) =
        { old: Model, new: Model ->
            this(old) != this(new) || f(old) != f(new)
        }

    /**
     * The pair's first value decides whether the field changed, and its second receives the new
     * value.
     */
    infix fun <Field> ((Model) -> Field).using(pair: Pair<(Field, Field) -> Boolean, (Field) -> Unit>) {
        watch(this, pair.first, pair.second)
    }
}
