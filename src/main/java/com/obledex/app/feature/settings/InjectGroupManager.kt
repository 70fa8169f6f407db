/*
 * Obtains a GroupManager from the held Koin scope each time it is called, using the stored
 * qualifier.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.business.group.GroupManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectGroupManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<GroupManager> {
    override fun invoke(): GroupManager {
        // Parameters stay optional, and null passes none.
        return scope.get<GroupManager>(qualifier, parameters)
    }
}
