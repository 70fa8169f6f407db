package com.obledex.app.billing

import com.obledex.app.billing.data.datasource.local.LocalProductDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `LocalProductDataSource` dependency.
 */
internal object LocalProductDataSourceDefinition :
    Function2<Scope, ParametersHolder, LocalProductDataSource> {

    /**
     * Initializes the `LocalProductDataSource` implementation.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): LocalProductDataSource = LocalProductDataSource(
        applicationScope = scope.get()
    )
}
