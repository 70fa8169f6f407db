/*
 * Resolves JsonUtils from Koin on every invocation, acting as a () -> JsonUtils factory; the
 * optional qualifier and parameters are handed to the lookup.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.json.JsonUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class JsonUtilsProvider(
    private val component: KoinComponent,
    val qualifier: Qualifier? = null,
    val parameters: (() -> ParametersHolder)? = null
) : () -> JsonUtils {
    override fun invoke(): JsonUtils {
        // Scoped components resolve from their own scope, others from the root scope
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        // Nothing is cached, so each call repeats the lookup and returns whatever that scope's
        // binding yields.
        return scope.get<JsonUtils>(qualifier, parameters)
    }
}
