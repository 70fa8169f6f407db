/*
 * Caches one destination's view models by class, creating each through Koin on first request. Back
 * presses, state saving and disposal are passed to every cached instance, and saved states feed
 * later recreation.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.Disposable
import java.io.Closeable
import kotlin.reflect.KClass
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class NavigationViewModel(
	val destination: NavigationDestination,
	val lifecycle: EloLifecycle,
	private val savedStates: Map<KClass<*>, Any>? = null,
	vararg instances: Any = EmptyInstances
) : ScreenViewModel, KoinComponent, Disposable {
	private val instances = mutableMapOf<KClass<*>, Any>()

	init {
		// Identity check against the default array; preset instances are keyed by their runtime
		// class, and a later duplicate replaces an earlier one.
		if (instances !== EmptyInstances)
			instances.forEach {
				this.instances[it::class] = it
			}
	}

	val navigator: EloNavigation by inject()
	fun <T : Any> getViewModel(clazz: KClass<T>, vararg parameters: Any?): T =
		instances.getOrPut(clazz) {
			// Koin receives the caller's parameters, then this class's saved state or null, then
			// the destination and the lifecycle.
			val params = parametersOf(*parameters, savedStates?.get(clazz), destination, lifecycle)
			getKoin().get(clazz) { params }
		} as T

	fun dispose(viewModel: Any) {
		instances.remove(viewModel::class)
		// Errors are swallowed; if dispose throws, close is skipped.
		runCatching {
			if (viewModel is Disposable) viewModel.dispose()
			if (viewModel is Closeable) viewModel.close()
		}
	}

	override fun handleBack(): Boolean {
		// Goes in insertion order; the first view model that consumes the back press stops the
		// search.
		for (vm in instances.values.asSequence().filterIsInstance<ScreenViewModel>()) {
			if (vm.handleBack()) return true
		}
		return false
	}

	override fun dispose() {
		for (v in instances.values.asSequence()) {
			if (instances.any { it === v }) continue
			runCatching {
				if (v is Disposable) v.dispose()
				if (v is Closeable) v.close()
			}
		}
		instances.clear()
	}

	override fun saveState() = instances.mapNotNull {
		val vm = it.value
		if (vm is ScreenViewModel) {
			val state = vm.saveState()
			if (state != null) {
				it.key to state
			} else null
		} else null
	}.toMap()

	/**
	 * Also true before any view model has been requested.
	 */
	override val isDisposed get() = instances.isEmpty()
}
