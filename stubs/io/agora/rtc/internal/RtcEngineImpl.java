// Stand-in for Agora RTC 3.x's engine implementation (io.agora.rtc.internal): there is no native engine library to load.
package io.agora.rtc.internal;

public class RtcEngineImpl {
    /** The engine's native library isn't shipped here; nothing is loaded. */
    public static boolean loadNativeLibrary() {
        return false;
    }
}
