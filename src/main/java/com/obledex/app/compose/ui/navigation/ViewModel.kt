package com.obledex.app.compose.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.Disposable
import java.io.Closeable
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf

@Composable
inline fun <reified T : Any> viewModel(
    parameters: Array<Any?> = arrayOf()
): T {
    val navigationModule = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localVm = LocalViewModel.current
    // Arrays compare by identity, so the lookup reruns whenever a different array instance is
    // passed, even with equal contents.
    val viewModel = remember(parameters) {
        // Prefer the locally provided view model, then fall back to the current screen's one
        requireNotNull(localVm ?: navigationModule.navigatorController.state.value.currentScreen?.viewModel) {
            "no view model associated with screen ${navigationModule.navigatorController.state.value.currentScreen?.name}"
        }.let { vm ->
            if (vm is T) vm else (vm as NavigationViewModel).getViewModel(T::class, *parameters)
        }
    }

    return viewModel
}


@Composable
inline fun <reified T : Any> scopedViewModel(
    vararg parameters: Any?
): T {
    // The lambda is remembered once, so it always builds parameters from the first composition's
    // values; the parameters are built once too, so the instance is kept while the scope stays.
    val parametersHolder = remember { { parametersOf(*parameters) } }
    val scope = currentKoinScope()
    val params = remember { parametersHolder() }
    val newInstance = remember(scope, params) {
        scope.get<T>(T::class, null) { params }
    }

    // Runs when the instance changes or leaves composition; an instance implementing both gets
    // dispose then close, and runCatching swallows failures.
    DisposableEffect(newInstance) {
        onDispose {
            runCatching {
                if(newInstance is Disposable) newInstance.dispose()
                if (newInstance is Closeable) newInstance.close()
            }
        }
    }

    return newInstance
}
