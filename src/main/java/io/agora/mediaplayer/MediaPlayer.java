/*
 * Wraps a native media player that is reached through a long handle. The constructor creates the
 * handle, and nearly every public method passes it, with its own arguments, to a matching native
 * method and returns the native int result unchanged. When an RtcEngine is given, the player also
 * keeps that engine and its native handle, initializes RtcMediaPlayerPlugin and attaches itself as
 * report sender, and the push methods then send player audio and video through the engine. The
 * isStopped flag is shared by play, stop and destroy, so the native stop is issued at most once
 * per play. Destroy has to be the last call: it stops pushing, detaches and releases the plugin,
 * stops playback and then destroys the native player.
 */
package io.agora.mediaplayer;

import android.view.Surface;

import io.agora.mediaplayer.data.MediaStreamInfo;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtcmediaplayerplugin.RtcMediaPlayerPlugin;

public class MediaPlayer {
    static {
        // Loads the engine's native library first, then the two plugin libraries; a failure to
        // load either plugin library is caught and printed, so class loading still succeeds and
        // the failure can show up later as an UnsatisfiedLinkError on a native call.
        RtcEngineImpl.loadNativeLibrary();

        try {
            System.loadLibrary("agora_media_player_plugin");
        } catch (Throwable e) { e.printStackTrace(); }
        try {
            System.loadLibrary("agora_mpc_sdk");
        } catch (Throwable e) { e.printStackTrace(); }
    }

    private static final String TAG = MediaPlayer.class.getSimpleName();

    /**
     * Set only by the RtcEngine constructor when it gets a non-null engine; the publish-volume
     * methods return -1 while it is null.
     */
    private RtcEngine mRtcEngine;

    /**
     * 初始化
     */
    public MediaPlayer() {
        // No engine link is made here, so rtcEngineNativeHandle stays 0, the push methods do
        // nothing, and destroy skips the plugin steps.
        mediaPlayerNativeHandle = nativeCreateMediaPlayer();
    }

    public MediaPlayer(RtcEngine rtcEngine) {
        mediaPlayerNativeHandle = nativeCreateMediaPlayer();
        // A null engine leaves the player in the same state as the no-argument constructor; with
        // an engine, the plugin is initialized and this player is attached, and destroy undoes
        // both when the stored engine handle is nonzero.
        if (rtcEngine != null) {
            mRtcEngine = rtcEngine;
            rtcEngineNativeHandle = rtcEngine.getNativeHandle();
            RtcMediaPlayerPlugin.init();   //初始化插件
            RtcMediaPlayerPlugin.attachReportSender(this);
        }
    }

    /**
     * 开始推流音频
     */
    public void startPushPlayerAudio() {
        // A handle of 0 means no engine link, and the push is then skipped without an error; the
        // two start-push and two stop-push methods all share this guard.
        if (rtcEngineNativeHandle != 0) {
            RtcMediaPlayerPlugin.nativeStartPushPlayerAudio(rtcEngineNativeHandle, mediaPlayerNativeHandle);
        }
    }

    /**
     * 开始推流视频
     */
    public void startPushPlayerVideo() {
        if (rtcEngineNativeHandle != 0) {
            RtcMediaPlayerPlugin.nativeStartPushPlayerVideo(rtcEngineNativeHandle, mediaPlayerNativeHandle);
        }
    }

    /**
     * 停止推流音频
     */
    public void stopPushPlayerAudio() {
        if (rtcEngineNativeHandle != 0) {
            RtcMediaPlayerPlugin.nativeStopPushPlayerAudio(rtcEngineNativeHandle, mediaPlayerNativeHandle);
        }
    }

    /**
     * 停止推流视频
     */
    public void stopPushPlayerVideo() {
        if (rtcEngineNativeHandle != 0) {
            RtcMediaPlayerPlugin.nativeStopPushPlayerVideo(rtcEngineNativeHandle, mediaPlayerNativeHandle);
        }
    }

    /**
     * 通过媒体播放器类型打开媒体文件
     */
    public int open(String url, long startPos) {
        // Returns the native result as is, with no checks on url or startPos in Java.
        return nativeOpen(mediaPlayerNativeHandle, url, startPos);
    }

    /**
     * 通过媒体播放器类型播放媒体文件（自定义媒体播放器类型）
     */
    public int openWithCustomSource(long startPos, IMediaPlayerCustomDataProvider provider) {
        return nativeOpenWithCustomSource(mediaPlayerNativeHandle, startPos, provider);
    }

    /**
     * 播放媒体文件
     */
    public int play() {
        // Clears isStopped before the native call, even if play then fails, so the next stop()
        // reaches the native layer.
        isStopped = false;
        return nativePlay(mediaPlayerNativeHandle);
    }

    /**
     * 暂停播放媒体文件。
     */
    public int pause() {
        return nativePause(mediaPlayerNativeHandle);
    }

    /**
     * 停止播放媒体文件。
     */
    public int stop() {
        // isStopped starts as true, so stop() on a player that was never played returns 0 without
        // a native call, and a second stop after a play also returns 0; pause does not change the
        // flag.
        if (isStopped)
            return 0;
        isStopped = true;
        return nativeStop(mediaPlayerNativeHandle);
    }

    /**
     * 恢复播放媒体文件。
     */
    public int resume() {
        return nativeResume(mediaPlayerNativeHandle);
    }

    /**
     * 拖动到指定的播放位置
     */
    public int seek(long newPos) {
        return nativeSeek(mediaPlayerNativeHandle, newPos);
    }

    public int mute(boolean muted) {
        return nativeMute(mediaPlayerNativeHandle, muted);
    }

    public boolean isMuted() {
        return nativeIsMuted(mediaPlayerNativeHandle);
    }

    public long getPlayPosition() {
        return nativeGetPlayPosition(mediaPlayerNativeHandle);
    }

    public long getDuration() {
        return nativeGetDuration(mediaPlayerNativeHandle);
    }

    public Constants.MediaPlayerState getState(){
        int state = nativeGetState(mediaPlayerNativeHandle);
        // Turns the native int state into the enum through getStateByValue; how an unknown value
        // is mapped depends on that lookup.
        return Constants.MediaPlayerState.getStateByValue(state);
    }

    public int getStreamCount() {
        return nativeGetStreamCount(mediaPlayerNativeHandle);
    }

    public int setView(Surface videoView) {
        return nativeSetView(mediaPlayerNativeHandle, videoView);
    }

    public int setRenderMode(int renderMode)
    {
        return nativeSetRenderMode(mediaPlayerNativeHandle, renderMode);
    }

    public MediaStreamInfo getStreamInfo(int index) {
        return nativeGetStreamInfo(mediaPlayerNativeHandle, index);
    }

    public int setLoopCount(int loopCount) {
        return nativeSetLoopCount(mediaPlayerNativeHandle, loopCount);
    }

    public int setPlaybackSpeed(int speed){
        return nativeSetPlaybackSpeed(mediaPlayerNativeHandle, speed);
    }

    public int selectAudioTrack(int index){
        return nativeSelectAudioTrack(mediaPlayerNativeHandle, index);
    }

    public int setPlayerOption(String key, int value){
        return nativeSetPlayerOption(mediaPlayerNativeHandle, key, value);
    }

    public int setPlayerOption(String key, String value){
        return nativeSetPlayerOptionString(mediaPlayerNativeHandle, key, value);
    }

    public int takeScreenshot(String filename){
        return nativeTakeScreenshot(mediaPlayerNativeHandle, filename);
    }

    public int selectInternalSubtitle(int index){
        return nativeSelectInternalSubtitle(mediaPlayerNativeHandle, index);
    }

    public int setExternalSubtitle(String url){
        return nativeSetExternalSubtitle(mediaPlayerNativeHandle, url);
    }

   /**
    * 函数作用：调节本地播放音量
    * 入口值： volume：输入音量(0~100)，自定义音量大于100时，取值为100
    * 出口值：音量小于0时返回-1，否则返回底层调用结果
    */
    public int adjustPlayoutVolume(int volume) {
        // Worked values: -5 returns -1 with no native call, 150 is clamped to 100, and 0 or 100
        // pass through unchanged.
        if (volume < 0) return -1;
        if (volume > 100) volume = 100;
        return nativeAdjustPlayoutVolume(mediaPlayerNativeHandle, volume);
    }

    public int getPlayoutVolume() {
        return nativeGetPlayoutVolume(mediaPlayerNativeHandle);
    }

    /**
     * 函数作用：调节远端发布音量
     * 入口值：   volume：输入音量
     * 出口值：   未关联 RtcEngine 时返回-1，否则返回 RtcEngine 设置外部音源音量的结果
     */
    public int adjustPublishSignalVolume(int volume) {
        // The engine check comes first, so a player with no engine returns -1 even for a volume
        // that is out of range.
        if (mRtcEngine == null) return -1;
        // Accepts -1 through 100; for example, -2 or 101 returns -2 and leaves publishVolume
        // unchanged.
        if (volume < -1 || volume > 100) return -2;
        // The value is stored before the engine call, so getPublishSignalVolume reports it even if
        // the engine rejects it.
        publishVolume = volume;
        // Sets the volume on the engine's post-process external record source position, not
        // through the player's native handle.
        return mRtcEngine.setExternalAudioSourceVolume(io.agora.rtc.Constants.AudioExternalSourcePos.getValue(io.agora.rtc.Constants.AudioExternalSourcePos.AUDIO_EXTERNAL_RECORD_SOURCE_POST_PROCESS), publishVolume);
    }

    public int getPublishSignalVolume() {
        if (mRtcEngine == null) return -1;
        // Returns the cached value, which is 100 until a valid value is first set, rather than
        // reading it back from the engine.
        return publishVolume;
    }

    /**
     * Cached publish volume, written only by adjustPublishSignalVolume after both of its checks
     * pass.
     */
    private int publishVolume = 100;

    /**
     * 函数作用：切换播放源路径
     * 入口值： src：需要切换到的播放源路径
     *         syncPts：切换播放源时是否同步
     */
    public int switchSrc(String src, boolean syncPts) {
        return nativeSwitchSrc(mediaPlayerNativeHandle, src, syncPts);
    }

    /**
     * 函数作用：预加载媒体资源。
     * 入口值： src：资源路径
     *         startPos: 开始位置
     */
    public int preloadSrc(String src, long startPos) {
        return nativePreloadSrc(mediaPlayerNativeHandle, src, startPos);
    }

    /**
     * 函数作用：卸载预加载的媒体资源。
     * 入口值： src：资源路径
     */
    public int unloadSrc(String src) {
        return nativeUnloadSrc(mediaPlayerNativeHandle, src);
    }

    /**
     * 函数作用：播放预加载的媒体资源。
     * 入口值： src：资源路径
     */
    public int playPreloadedSrc(String src) {
        return nativePlayPreloadedSrc(mediaPlayerNativeHandle, src);
    }

    /**
     * 销毁播放器
     */
    public int destroy() {
        // Runs only for a player linked to an engine, in this order: both pushes stop while the
        // plugin is still attached, then this player is detached before the plugin is released.
        if (rtcEngineNativeHandle != 0) {
            stopPushPlayerVideo();
            stopPushPlayerAudio();
            RtcMediaPlayerPlugin.detachReportSender(this);
            RtcMediaPlayerPlugin.release();   //释放插件
        }
        // stop() runs before nativeDestroy and, through isStopped, issues a native stop only if
        // play was called and stop has not run since.
        stop();
        return nativeDestroy(mediaPlayerNativeHandle);
    }

    public int registerPlayerObserver(IMediaPlayerObserver playerObserver) {
        // Registration goes straight to the native layer; each register method has an unregister
        // counterpart that takes the same observer type.
        return nativeRegisterPlayerObserver(mediaPlayerNativeHandle, playerObserver);
    }

    public int unRegisterPlayerObserver(IMediaPlayerObserver playerObserver) {
        return nativeUnRegisterPlayerObserver(mediaPlayerNativeHandle, playerObserver);
    }

    public int registerMediaPlayerAudioFrameObserver(IMediaPlayerAudioFrameObserver observer) {
        return nativeRegisterAudioFrameObserver(mediaPlayerNativeHandle, observer);
    }

    public int registerMediaPlayerVideoFrameObserver(IMediaPlayerVideoFrameObserver observer) {
        return nativeRegisterVideoFrameObserver(mediaPlayerNativeHandle, observer);
    }

    public int unRegisterMediaPlayerAudioFrameObserver(IMediaPlayerAudioFrameObserver observer) {
        return nativeUnRegisterAudioFrameObserver(mediaPlayerNativeHandle, observer);
    }

    public int unRegisterMediaPlayerVideoFrameObserver(IMediaPlayerVideoFrameObserver observer) {
        return nativeUnRegisterVideoFrameObserver(mediaPlayerNativeHandle, observer);
    }

    /**
     * Same shape as open, with a source string and a start position; the CDN methods that follow
     * forward line count, line index switching, automatic switching, token renewal and source
     * switching to the native player.
     */
    public int openWithAgoraCDNSrc(String src, long startPos) {
        return nativeOpenWithAgoraCDNSrc(mediaPlayerNativeHandle, src, startPos);
    }

    public int getAgoraCDNLineCount() {
        return nativeGetAgoraCDNLineCount(mediaPlayerNativeHandle);
    }

    public int switchAgoraCDNLineByIndex(int index) {
        return nativeSwitchAgoraCDNLineByIndex(mediaPlayerNativeHandle, index);
    }

    public int getCurrentAgoraCDNIndex() {
        return nativeGetCurrentAgoraCDNIndex(mediaPlayerNativeHandle);
    }

    public int enableAutoSwitchAgoraCDN(boolean enable) {
        return nativeEnableAutoSwitchAgoraCDN(mediaPlayerNativeHandle, enable);
    }

    public int renewAgoraCDNSrcToken(String token, long ts) {
        return nativeRenewAgoraCDNSrcToken(mediaPlayerNativeHandle, token, ts);
    }

    public int switchAgoraCDNSrc(String src, boolean syncPts) {
        return nativeSwitchAgoraCDNSrc(mediaPlayerNativeHandle, src, syncPts);
    }

    public long getMediaPlayerPtr() {
        // Returns the raw handle stored at construction; destroy does not clear it.
        return mediaPlayerNativeHandle;
    }

    /**
     * Set once by each constructor and passed as the first argument of every native call except
     * creation.
     */
    private long mediaPlayerNativeHandle = 0;
    /**
     * Nonzero only when an RtcEngine was given; each engine-dependent step in the push methods and
     * destroy compares it with 0.
     */
    private long rtcEngineNativeHandle = 0;

    /**
     * True until play() runs, and set back by stop(); pause and changes in native state leave it
     * untouched, so it only decides whether stop calls native.
     */
    private boolean isStopped = true;

    /**
     * Creation is the only native method that does not take the handle, because it is the one that
     * returns it.
     */
    private native long nativeCreateMediaPlayer();
    private native int nativeOpen(long nativeHandle, String url, long startPos);
    private native int nativeOpenWithCustomSource(long nativeHandle, long startPos, IMediaPlayerCustomDataProvider provider);
    private native int nativePlay(long nativeHandle);
    private native int nativePause(long nativeHandle);
    private native int nativeStop(long nativeHandle);
    private native int nativeResume(long nativeHandle);
    private native int nativeSeek(long nativeHandle, long newPos);
    private native boolean nativeIsMuted(long nativeHandle);
    private native int nativeMute(long nativeHandle, boolean muted);
    /**
     * These two natives return int, and getPlayPosition and getDuration widen that result to long.
     */
    private native int nativeGetPlayPosition(long nativeHandle);
    private native int nativeGetDuration(long nativeHandle);
    private native int nativeGetState(long nativeHandle);
    private native int nativeGetStreamCount(long nativeHandle);
    private native int nativeSetView(long nativeHandle, Surface surface);
    private native int nativeSetRenderMode(long nativeHandle, int renderMode);
    private native MediaStreamInfo nativeGetStreamInfo(long nativeHandle, int streamIndex);
    private native int nativeSetLoopCount(long nativeHandle, int loopCount);
    private native int nativeSetPlaybackSpeed(long nativeHandle, int speed);
    private native int nativeSelectAudioTrack(long nativeHandle, int index);
    private native int nativeSetPlayerOption(long nativeHandle, String key, int value);
    private native int nativeSetPlayerOptionString(long nativeHandle, String key, String value);
    private native int nativeTakeScreenshot(long nativeHandle, String filename);
    private native int nativeSelectInternalSubtitle(long nativeHandle, int index);
    private native int nativeSetExternalSubtitle(long nativeHandle, String url);

    private native int nativeAdjustPlayoutVolume(long nativeHandle, int volume);
    private native int nativeGetPlayoutVolume(long nativeHandle);

    private native int nativeAdjustPublishSignalVolume(long nativeHandle, int volume);
    private native int nativeGetPublishSignalVolume(long nativeHandle);
    private native int nativeSwitchSrc(long nativeHandle, String src, boolean syncPts);
    private native int nativePreloadSrc(long nativeHandle, String src, long startPos);
    private native int nativePlayPreloadedSrc(long nativeHandle, String src);
    private native int nativeUnloadSrc(long nativeHandle, String src);
    private native int nativeDestroy(long nativeHandle);
    private native int nativeRegisterPlayerObserver(long nativeHandle, IMediaPlayerObserver playerObserver);
    private native int nativeUnRegisterPlayerObserver(long nativeHandle, IMediaPlayerObserver playerObserver);
    private native int nativeRegisterAudioFrameObserver(long nativeHandle, IMediaPlayerAudioFrameObserver observer);
    private native int nativeRegisterVideoFrameObserver(long nativeHandle, IMediaPlayerVideoFrameObserver observer);
    private native int nativeUnRegisterAudioFrameObserver(long nativeHandle, IMediaPlayerAudioFrameObserver observer);
    private native int nativeUnRegisterVideoFrameObserver(long nativeHandle, IMediaPlayerVideoFrameObserver observer);
    private native int nativeOpenWithAgoraCDNSrc(long nativeHandle, String src, long startPos);
    private native int nativeGetAgoraCDNLineCount(long nativeHandle);
    private native int nativeSwitchAgoraCDNLineByIndex(long nativeHandle, int index);
    private native int nativeGetCurrentAgoraCDNIndex(long nativeHandle);
    private native int nativeEnableAutoSwitchAgoraCDN(long nativeHandle, boolean enable);
    private native int nativeRenewAgoraCDNSrcToken(long nativeHandle, String token, long ts);
    private native int nativeSwitchAgoraCDNSrc(long nativeHandle, String src, boolean syncPts);

    /**
     * Returns 0 for every instance without reading any native state.
     */
    public int getMediaPlayerId() {
        return 0;
    }
}
