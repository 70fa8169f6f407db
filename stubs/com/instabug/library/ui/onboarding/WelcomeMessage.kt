// Stand-in for the Instabug SDK's welcome message (com.instabug.library.ui.onboarding).
package com.instabug.library.ui.onboarding

object WelcomeMessage {
    enum class State { DISABLED }
}
