package com.obledex.app.chat.bloc

// Clears the twelfth property of the loaded state and keeps all others
private fun clearLoadedStateValue(loaded: ChatState.Loaded): ChatState =
    with(loaded) {
        copy(
            component1(),
            component2(),
            component3(),
            component4(),
            component5(),
            component6(),
            component7(),
            component8(),
            component9(),
            component10(),
            component11(),
            null,
            component13(),
            component14(),
            component15()
        )
    }
