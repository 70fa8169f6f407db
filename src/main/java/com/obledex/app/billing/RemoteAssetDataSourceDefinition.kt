/*
 * Koin definition for the remote asset data source, which needs only the session manager resolved
 * from the scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.data.datasource.remote.RemoteAssetDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val RemoteAssetDataSourceDefinition: Scope.(ParametersHolder) -> RemoteAssetDataSource =
    {
        RemoteAssetDataSource(
            sessionManager = get(),
        )
    }
