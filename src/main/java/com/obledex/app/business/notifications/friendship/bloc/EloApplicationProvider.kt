/*
 * Supplies an EloApplication by asking Koin on every call, so no instance is cached here and a
 * missing definition fails at call time.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.application.EloApplication
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class EloApplicationProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> EloApplication {
    public override fun invoke(): EloApplication {
        // The scope is chosen per call: the component's own scope if it is a KoinScopeComponent,
        // else the root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(EloApplication::class, qualifier, parameters)
    }
}
