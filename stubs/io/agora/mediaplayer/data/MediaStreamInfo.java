// Stand-in for the Agora media player's stream info (io.agora.mediaplayer.data), which the project's MediaPlayer gets from the native player.
package io.agora.mediaplayer.data;

public class MediaStreamInfo {
}
