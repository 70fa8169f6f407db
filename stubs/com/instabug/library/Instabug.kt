// Stand-in for the Instabug SDK (com.instabug.library): no bug-report service, so nothing is shown, recorded or sent.
package com.instabug.library

import android.app.Application
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.model.Report
import com.instabug.library.ui.onboarding.WelcomeMessage

class Instabug private constructor() {

    class Builder(private val application: Application, private val token: String) {
        fun setInvocationEvents(vararg events: InstabugInvocationEvent) = this

        fun setInAppMessagingState(state: Feature.State) = this

        fun build() = Unit
    }

    companion object {
        @JvmStatic
        fun setWelcomeMessageState(state: WelcomeMessage.State) = Unit

        /** No report is ever made here, so the handler is never called. */
        @JvmStatic
        fun onReportSubmitHandler(handler: Report.OnReportCreatedListener) = Unit
    }
}

object Feature {
    enum class State { ENABLED, DISABLED }
}
