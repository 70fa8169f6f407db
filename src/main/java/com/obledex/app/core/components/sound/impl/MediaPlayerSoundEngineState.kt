/*
 * Engine states form a sealed hierarchy whose only member is Loading.
 */
package com.obledex.app.core.components.sound.impl

sealed class MediaPlayerSoundEngineState {
    object Loading : MediaPlayerSoundEngineState()
}
