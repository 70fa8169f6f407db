// Stand-in for Agora RTC 3.x's constants (io.agora.rtc), as the project's media player plugin uses them.
package io.agora.rtc;

public class Constants {
    public enum AudioExternalSourcePos {
        AUDIO_EXTERNAL_PLAYOUT_SOURCE(0),
        AUDIO_EXTERNAL_RECORD_SOURCE_PRE_PROCESS(1),
        AUDIO_EXTERNAL_RECORD_SOURCE_POST_PROCESS(2);

        private final int value;

        AudioExternalSourcePos(int value) {
            this.value = value;
        }

        public static int getValue(AudioExternalSourcePos pos) {
            return pos.value;
        }
    }
}
