/*
 * Static bridge from Java player and engine objects to native routines: each public wrapper
 * unwraps a MediaPlayer into its long pointer and, where needed, an RtcEngine into its native
 * handle, then passes those longs to the matching native method. Start and stop, attach and detach
 * form symmetric pairs over the same handles. getAppPrivateStorageDir stands apart, picking an
 * app-owned directory path.
 */
package io.agora.rtcmediaplayerplugin;

import android.content.Context;
import android.os.Environment;

import io.agora.mediaplayer.MediaPlayer;
import io.agora.rtc.RtcEngine;

import java.io.File;

public class RtcMediaPlayerPlugin {

    public static native void init();

    public static native void release();

    public static native void nativeSetupReportSender(long mediaPlayerPtr);

    public static native void nativeReleaseReportSender(long mediaPlayerPtr);

    public static native void nativeStartPushPlayerVideo(long rtcEngine, long mediaPlayerPtr);

    public static native void nativeStopPushPlayerVideo(long rtcEngine, long mediaPlayerPtr);

    public static native void nativeStartPushPlayerAudio(long rtcEngine, long mediaPlayerPtr);

    public static native void nativeStopPushPlayerAudio(long rtcEngine, long mediaPlayerPtr);

    /**
     * Uses the external files directory when external storage reports MEDIA_MOUNTED and
     * getExternalFilesDir returns non-null, otherwise the internal files directory, so a path is
     * returned even without external storage.
     */
    public static String getAppPrivateStorageDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static void attachReportSender(MediaPlayer mediaPlayer) {
        nativeSetupReportSender(mediaPlayer.getMediaPlayerPtr());
    }

    public static void detachReportSender(MediaPlayer mediaPlayer) {
        nativeReleaseReportSender(mediaPlayer.getMediaPlayerPtr());
    }

    /**
     * A null rtcEngine or mediaPlayer throws NullPointerException before any native call.
     */
    public static void startPushPlayerVideo(RtcEngine rtcEngine, MediaPlayer mediaPlayer) {
        nativeStartPushPlayerVideo(rtcEngine.getNativeHandle(), mediaPlayer.getMediaPlayerPtr());
    }

    public static void startPushPlayerAudio(RtcEngine rtcEngine, MediaPlayer mediaPlayer) {
        nativeStartPushPlayerAudio(rtcEngine.getNativeHandle(), mediaPlayer.getMediaPlayerPtr());
    }

    public static void stopPushPlayerVideo(RtcEngine rtcEngine, MediaPlayer mediaPlayer) {
        nativeStopPushPlayerVideo(rtcEngine.getNativeHandle(), mediaPlayer.getMediaPlayerPtr());
    }

    public static void stopPushPlayerAudio(RtcEngine rtcEngine, MediaPlayer mediaPlayer) {
        nativeStopPushPlayerAudio(rtcEngine.getNativeHandle(), mediaPlayer.getMediaPlayerPtr());
    }
}
