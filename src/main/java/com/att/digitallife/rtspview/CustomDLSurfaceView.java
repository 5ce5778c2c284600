package com.att.digitallife.rtspview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;

/**
 * The view a live feed is drawn into. setPlayer and setSource prepare it, start or restart plays
 * the source with the player, pausePlayback or stopPlayback ends it. The listener given with the
 * source hears, on the main thread: onOpen when the stream answers, onVideoPlaying at the first
 * frame, onCameraLiveFeedError(refused) when a start ends before any frame (refused: the camera
 * declined, e.g. privacy mode), onCameraLiveFeedRestartError(refused) the same after restart, and
 * onMjpegPlayerError when a feed that showed frames breaks.
 */
public class CustomDLSurfaceView extends SurfaceView {

    /** The frame at its own size, scaled down only when larger than the view. */
    public static final int SIZE_STANDARD = 1;
    /** The frame scaled to fit inside the view, keeping its shape. */
    public static final int SIZE_BEST_FIT = 4;
    /** The frame stretched over the whole view. */
    public static final int SIZE_FULLSCREEN = 8;
    /** The frame scaled to cover the whole view, keeping its shape; what overflows is cut off. */
    public static final int SIZE_FILL = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Rect target = new Rect();
    private int displayMode = SIZE_STANDARD;
    private CustomDLplayer player;
    private ICameraLiveFeedErrorListener listener;
    private String deviceGuid;
    private String sourceUrl;
    private boolean precharged;
    private boolean playing;
    private boolean videoPlaying;
    private Bitmap frame;

    public CustomDLSurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public CustomDLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CustomDLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setPlayer(CustomDLplayer player) {
        this.player = player;
        if (player != null) {
            player.setView(this);
        }
    }

    /**
     * A null url keeps the URL set before for the same device (or, failing that, the player's
     * last URL is played); a null precharge keeps the flag set before.
     */
    public void setSource(String guid, String url, Boolean precharge, Integer chargeTimeout, ICameraLiveFeedErrorListener listener) {
        if (url != null || guid == null || !guid.equals(deviceGuid)) {
            sourceUrl = url;
        }
        deviceGuid = guid;
        if (precharge != null) {
            precharged = precharge;
        }
        this.listener = listener;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * @return true once a source was set as precharged
     */
    public boolean getPrecharged() {
        return precharged;
    }

    /**
     * Plays the source. With reconnect false a connection the player kept open on pause is
     * resumed.
     *
     * @return false when there is no player or no URL to play
     */
    public boolean start(boolean reconnect) {
        return play(reconnect, false);
    }

    /**
     * As start, for a source set before (for example a precharged one); with nothing to play
     * the listener hears onCameraLiveFeedRestartError.
     */
    public void restart(boolean reconnect) {
        if (!play(reconnect, true) && listener != null) {
            final ICameraLiveFeedErrorListener l = listener;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onCameraLiveFeedRestartError(false);
                }
            });
        }
    }

    private boolean play(boolean reconnect, boolean restart) {
        String url = sourceUrl != null ? sourceUrl : player != null ? player.getUrl() : null;
        if (player == null || url == null) {
            return false;
        }
        sourceUrl = url;
        playing = true;
        videoPlaying = false;
        player.setView(this);
        player.play(url, reconnect, restart);
        return true;
    }

    /**
     * Stops showing the feed but lets the player keep its connection.
     */
    public void pausePlayback() {
        playing = false;
        videoPlaying = false;
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlayback() {
        playing = false;
        videoPlaying = false;
        if (player != null) {
            player.closeStream();
        }
    }

    /**
     * @return true from start until the feed is stopped, paused, closed or ends
     */
    public boolean isPlaying() {
        return playing && player != null && player.isActive();
    }

    /**
     * @return true once frames of the running feed are shown
     */
    public boolean isVideoPlaying() {
        return videoPlaying && isPlaying();
    }

    /**
     * Stops the feed and forgets the listener and the last frame.
     */
    public void clearResources() {
        stopPlayback();
        listener = null;
        frame = null;
        invalidate();
    }

    void opened(final CustomDLplayer from, final int session) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (isFrom(from, session) && playing && listener != null) {
                    listener.onOpen();
                }
            }
        });
    }

    void frame(final CustomDLplayer from, final int session, final Bitmap bitmap) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isFrom(from, session) || !playing) {
                    return;
                }
                frame = bitmap;
                invalidate();
                if (!videoPlaying) {
                    videoPlaying = true;
                    if (listener != null) {
                        listener.onVideoPlaying();
                    }
                }
            }
        });
    }

    void failed(final CustomDLplayer from, final int session, final boolean restart, final boolean shown, final boolean refused) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isFrom(from, session) || !playing) {
                    return;
                }
                playing = false;
                videoPlaying = false;
                if (listener == null) {
                    return;
                }
                if (shown) {
                    listener.onMjpegPlayerError();
                } else if (restart) {
                    listener.onCameraLiveFeedRestartError(refused);
                } else {
                    listener.onCameraLiveFeedError(refused);
                }
            }
        });
    }

    private boolean isFrom(CustomDLplayer from, int session) {
        return from == player && from.isSession(session);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = frame;
        if (shown == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (displayMode == SIZE_FULLSCREEN) {
            target.set(0, 0, width, height);
        } else {
            float fit = Math.min(width / (float) shown.getWidth(), height / (float) shown.getHeight());
            float scale = displayMode == SIZE_FILL ? Math.max(width / (float) shown.getWidth(), height / (float) shown.getHeight())
                    : displayMode == SIZE_BEST_FIT ? fit : Math.min(1f, fit);
            int w = Math.round(shown.getWidth() * scale);
            int h = Math.round(shown.getHeight() * scale);
            target.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        canvas.drawBitmap(shown, null, target, null);
    }
}
