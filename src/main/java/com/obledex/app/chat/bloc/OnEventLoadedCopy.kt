package com.obledex.app.chat.bloc

/**
 * Arguments are positional, so reordering Loaded's constructor parameters changes which fields get
 * reset.
 */
class OnEventLoadedCopy : suspend (ChatState.Loaded) -> ChatState {

    // Keeps the first nine properties and resets the tenth to null and the eleventh to false.
    override suspend fun invoke(loaded: ChatState.Loaded): ChatState = loaded.copy(
        loaded.component1(),
        loaded.component2(),
        loaded.component3(),
        loaded.component4(),
        loaded.component5(),
        loaded.component6(),
        loaded.component7(),
        loaded.component8(),
        loaded.component9(),
        null,
        false
    )

}
