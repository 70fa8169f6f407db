package com.obledex.app.core.mvi

import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.subscribeAt
import kotlinx.coroutines.flow.Flow

/**
 * Hands each new model to the watches of its fields. A watch's callback runs for the first model
 * after creation or [clear], and after that only when its diff tells that the field changed. A
 * model of a class in childWatchers also goes to that class's watcher, which is cleared once a
 * model of another class comes.
 */
class ModelWatcher<Model : Any> private constructor(
    private val watches: List<(Model?, Model) -> Unit>,
    private val childWatchers: Map<Class<out Model>, ModelWatcher<out Model>>,
) {

    var currentModel: Model? = null
        private set

    operator fun invoke(model: Model) {
        val oldModel = currentModel
        currentModel = model
        watches.forEach { it(oldModel, model) }
        childWatchers.forEach { (modelClass, watcher) ->
            @Suppress("UNCHECKED_CAST")
            if (modelClass.isInstance(model)) (watcher as ModelWatcher<Model>)(model) else watcher.clear()
        }
    }

    fun render(model: Model) = invoke(model)

    fun clear() {
        currentModel = null
        childWatchers.values.forEach { it.clear() }
    }

    open class Builder<Model : Any> : BuilderBase<Model> {
        private val watches = mutableListOf<(Model?, Model) -> Unit>()

        val childWatchers = mutableMapOf<Class<out Model>, ModelWatcher<out Model>>()

        // Named onChanged here; through BuilderBase it is callback.
        @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
        override fun <Field> watch(accessor: (Model) -> Field, diff: (Field, Field) -> Boolean, onChanged: (Field) -> Unit) {
            watches += { oldModel, newModel ->
                val newField = accessor(newModel)
                if (oldModel == null || diff(accessor(oldModel), newField)) onChanged(newField)
            }
        }

        /**
         * Watches models of the subclass T with the watches that block adds.
         */
        inline fun <reified T : Model> state(block: Builder<T>.() -> Unit) {
            childWatchers[T::class.java] = Builder<T>().apply(block).build()
        }

        fun build(): ModelWatcher<Model> = ModelWatcher(watches.toList(), childWatchers.toMap())
    }

    companion object {
        fun <Model : Any> build(block: Builder<Model>.() -> Unit): ModelWatcher<Model> = Builder<Model>().apply(block).build()
    }
}

fun <Model : Any> modelWatcher(block: ModelWatcher.Builder<Model>.() -> Unit): ModelWatcher<Model> = ModelWatcher.build(block)

/**
 * Hands each model of state to the watcher while owner is resumed; disposing stops it.
 */
fun <Model : Any> ModelWatcher<Model>.watch(state: Flow<Model>, owner: LifecycleOwner): Disposable =
    state.subscribeAt(owner) { this(it) }
