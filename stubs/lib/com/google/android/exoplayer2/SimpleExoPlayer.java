/*
 * Stand-in for ExoPlayer 2 (not served). prepare() reads an HLS playlist, and the keys it names,
 * through the media source's DataSource.Factory on a background thread, then reports STATE_READY
 * to its listeners on the thread that made the player, or onPlayerError when a read fails. It
 * decodes and draws nothing: while ready and playing, the position runs with the clock up to the
 * playlist's length.
 */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements ExoPlayer {
    private static final Pattern KEY_URI = Pattern.compile("#EXT-X-KEY:.*URI=\"([^\"]+)\"");
    private static final Pattern SEGMENT_LENGTH = Pattern.compile("#EXTINF:([0-9.]+)");

    public interface VideoListener {
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    private long positionMs, durationMs, playingSinceMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * This debug listener, and the two setters that follow, drop their argument in this stub, so
     * none of their callbacks runs, unlike ExoPlayer, which calls them.
     */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoListener(VideoListener listener) {
    }

    /**
     * Unlike ExoPlayer, which reports a playWhenReady change through onPlayerStateChanged, this
     * stub notifies no listener here.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        playingSinceMs = playWhenReady && state == STATE_READY ? SystemClock.elapsedRealtime() : -1;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * In this stub a seek notifies no listener and needs no buffering; the position simply jumps.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playingSinceMs >= 0) {
            position += SystemClock.elapsedRealtime() - playingSinceMs;
        }
        // The position stops at the playlist's length, but the state never becomes STATE_ENDED,
        // which ExoPlayer reaches at the end.
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /**
     * This stub accepts only an HlsMediaSource (any other source fails the cast), reads it whole
     * on a new thread instead of through ExoPlayer's loaders, and ignores resetState.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        final HlsMediaSource source = (HlsMediaSource) mediaSource;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long length = load(source);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            durationMs = length;
                            setState(STATE_READY);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setState(STATE_IDLE);
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void stop() {
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        released = true;
        listeners.clear();
    }

    /** Reads the playlist and each key it names; returns the playlist's length in ms. */
    private static long load(HlsMediaSource source) throws IOException {
        String playlist = read(source.dataSourceFactory.createDataSource(), source.uri);
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + source.uri);
        }
        long length = 0;
        for (String line : playlist.split("\n")) {
            Matcher key = KEY_URI.matcher(line);
            if (key.find()) {
                Uri keyUri = Uri.parse(java.net.URI.create(source.uri.toString()).resolve(key.group(1)).toString());
                read(source.dataSourceFactory.createDataSource(), keyUri);
            }
            Matcher segment = SEGMENT_LENGTH.matcher(line);
            if (segment.find()) {
                length += (long) (Double.parseDouble(segment.group(1)) * 1000);
            }
        }
        return length;
    }

    private static String read(DataSource dataSource, Uri uri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(uri));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return out.toString("UTF-8");
    }

    private void setState(int newState) {
        if (released || state == newState) {
            return;
        }
        positionMs = getCurrentPosition();
        state = newState;
        playingSinceMs = playWhenReady && state == STATE_READY ? SystemClock.elapsedRealtime() : -1;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
