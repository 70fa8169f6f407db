// Stand-in for Agora RTC's engine (io.agora.rtc2): no voice server and no audio device; a joined channel stays empty and silent.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** Joins alone: no other user ever appears. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        // The join is reported at once, on the caller's thread, before joinChannel returns; Agora
        // reports it later, from its own thread.
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public int setChannelProfile(int profile) { return 0; }

    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int muteLocalAudioStream(boolean muted) { return 0; }

    public int adjustPlaybackSignalVolume(int volume) { return 0; }

    public int adjustRecordingSignalVolume(int volume) { return 0; }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) { return 0; }

    public int setEnableSpeakerphone(boolean enabled) { return 0; }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }
}
