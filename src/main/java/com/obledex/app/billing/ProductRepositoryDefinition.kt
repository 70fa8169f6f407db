/*
 * Koin definition that builds a DefaultProductRepository from remote asset and shop data sources,
 * an application scope and a local product data source.
 */
package com.obledex.app.billing

import com.obledex.app.billing.data.repository.DefaultProductRepository
import com.obledex.app.billing.domain.repository.ProductRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProductRepositoryDefinition : (Scope, ParametersHolder) -> ProductRepository {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ProductRepository {
        // Every argument is resolved by type from the invoking scope, and the parameters holder is
        // ignored.
        return DefaultProductRepository(
            remoteAssetDataSource = scope.get(),
            shopDataSource = scope.get(),
            applicationScope = scope.get(),
            localProductDataSource = scope.get(),
        )
    }
}
