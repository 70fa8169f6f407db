// Stand-in for the Agora media player's constants (io.agora.mediaplayer), as the project's MediaPlayer (src/main/java/io/agora) uses them.
package io.agora.mediaplayer;

public class Constants {
    public enum MediaPlayerState {
        PLAYER_STATE_IDLE(0),
        PLAYER_STATE_OPENING(1),
        PLAYER_STATE_OPEN_COMPLETED(2),
        PLAYER_STATE_PLAYING(3),
        PLAYER_STATE_PAUSED(4),
        PLAYER_STATE_PLAYBACK_COMPLETED(5),
        PLAYER_STATE_STOPPED(6),
        PLAYER_STATE_FAILED(100),
        PLAYER_STATE_UNKNOWN(-1);

        private final int value;

        MediaPlayerState(int value) {
            this.value = value;
        }

        public static MediaPlayerState getStateByValue(int value) {
            for (MediaPlayerState state : values()) {
                if (state.value == value) return state;
            }
            return PLAYER_STATE_UNKNOWN;
        }
    }
}
