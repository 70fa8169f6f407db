/*
 * Koin definition that creates a RemoteHeartsDataSource, with its session manager taken from the
 * resolving scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.data.datasource.remote.RemoteHeartsDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HeartsDataSourceDefinition : (Scope, ParametersHolder) -> RemoteHeartsDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RemoteHeartsDataSource {
        // The parameters holder is not used.
        return RemoteHeartsDataSource(
            sessionManager = scope.get()
        )
    }
}
