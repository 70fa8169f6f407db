// Stand-in for the Instabug SDK's surveys (com.instabug.survey): no survey service, so no survey can be shown.
package com.instabug.survey

import com.instabug.library.Feature

object Surveys {
    @JvmStatic
    fun setState(state: Feature.State) = Unit

    /** No survey is known here: nothing is shown. */
    @JvmStatic
    fun showSurvey(token: String): Boolean = false
}
