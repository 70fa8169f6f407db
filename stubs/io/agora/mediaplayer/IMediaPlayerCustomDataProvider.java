// Stand-in for the Agora media player's IMediaPlayerCustomDataProvider (io.agora.mediaplayer), which the project's MediaPlayer (src/main/java/io/agora) hands to the native player.
package io.agora.mediaplayer;

public interface IMediaPlayerCustomDataProvider {
}
