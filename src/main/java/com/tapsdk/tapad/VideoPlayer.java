/*
 * Declares a video player contract modeled on MediaPlayer calls for data source, preparation,
 * playback, volume and release, reusing MediaPlayer listener types for its callbacks.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface VideoPlayer {
    void reset();

    void setVolume(float leftVolume, float rightVolume);

    void pause();

    void start();

    void setDataSource(Context context, Uri uri) throws IOException;

    void prepare();

    void release();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    boolean isPlaying();

    /**
     * Prepared, error and size-change listeners are set together; completion has its own setter.
     */
    void setListeners(MediaPlayer.OnPreparedListener onPreparedListener,
                      MediaPlayer.OnErrorListener onErrorListener,
                      MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener);
}
