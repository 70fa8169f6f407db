package com.obledex.app.application.initialization

import android.content.Context
import androidx.startup.Initializer
import io.branch.referral.Branch

/**
 * Sets up the Branch SDK, whose sessions MainActivity starts.
 */
class BranchInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Branch.getAutoInstance(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()
}
