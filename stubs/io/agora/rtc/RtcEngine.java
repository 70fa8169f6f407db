// Stand-in for Agora RTC 3.x's engine (io.agora.rtc), as the project's media player plugin (src/main/java/io/agora) uses it: no native engine.
package io.agora.rtc;

public abstract class RtcEngine {
    public abstract long getNativeHandle();

    public abstract int setExternalAudioSourceVolume(int sourcePos, int volume);
}
