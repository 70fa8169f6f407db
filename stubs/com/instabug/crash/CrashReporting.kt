// Stand-in for the Instabug SDK's crash reporting (com.instabug.crash): nothing is reported.
package com.instabug.crash

import com.instabug.library.Feature

object CrashReporting {
    @JvmStatic
    fun setAnrState(state: Feature.State) = Unit
}
