package com.obledex.app.feature.user.ui.profile.bloc

// Keeps every property except the tenth, which is cleared, and the eighteenth, which is set to false.
internal fun copyLoaded(loaded: UserProfileState.Loaded): UserProfileState = loaded.copy(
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
    loaded.component11(),
    loaded.component12(),
    loaded.component13(),
    loaded.component14(),
    loaded.component15(),
    loaded.component16(),
    loaded.component17(),
    false,
    loaded.component19(),
)
