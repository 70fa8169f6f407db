/*
 * Declares EventsViewModel, which adds nothing to ScreenViewModel.
 */
package com.obledex.app.events

import com.obledex.app.core.components.screen.ScreenViewModel

/**
 * ScreenViewModel has no constructor call, so it is an interface.
 */
class EventsViewModel : ScreenViewModel
