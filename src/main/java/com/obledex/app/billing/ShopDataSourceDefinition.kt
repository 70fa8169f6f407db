package com.obledex.app.billing

import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.datasource.adapty.AdaptyShopDataSource
import com.obledex.app.billing.data.datasource.dev.DevShopDataSource
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Definition of the `ShopDataSource` dependency.
 *
 * @property buildConfig Project build configuration.
 * @constructor Creates a new `ShopDataSourceDefinition` with the given parameters.
 */
internal class ShopDataSourceDefinition(private val buildConfig: EloBuildConfig) :
    Function2<Scope, ParametersHolder, ShopDataSource> {

    /**
     * Initializes the `ShopDataSourceDefinition` implementation.
     *
     * Depending on the build configuration the Adapty implementation or the developer one will be used.
     *
     * @param scope The current Koin scope.
     * @param params Custom parameters.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ShopDataSource =
        when (buildConfig.flavor) {
            // The Dev flavor also gets the Adapty source, so DevShopDataSource is used only for
            // flavors other than Live and Dev, including any flavor added later, through the else
            // branch. The Adapty branch resolves an activity from the scope, so it fails when none
            // is registered there.
            BuildFlavor.Live, BuildFlavor.Dev -> AdaptyShopDataSource(
                applicationScope = scope.get(),
                buildConfig = scope.get(),
                eloActivity = scope.get()
            )
            else -> DevShopDataSource(
                settings = scope.get(),
                applicationScope = scope.get(),
                actorManager = scope.get(),
                buildConfig = scope.get()
            )
        }
}
