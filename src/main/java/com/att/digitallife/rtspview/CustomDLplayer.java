package com.att.digitallife.rtspview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.att.app2.core.codecs.Codec;
import com.att.app2.core.codecs.CodecChannels;
import com.att.app2.core.codecs.CodecFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a camera live feed and draws its frames into a {@link CustomDLSurfaceView}; the view
 * tells its listener what happens.
 *
 * Stream format (what the server behind a URL from getCameraUrls must send):
 * <ul>
 * <li>the URL is http:// or https:// (a certificate the device trusts); a plain GET, no extra
 * headers;</li>
 * <li>the answer is 200 with {@code Content-Type: multipart/x-mixed-replace; boundary=B}; 403
 * means the camera refuses to stream (for example privacy mode); any other answer, or no answer
 * within 12 s, is a failure;</li>
 * <li>the body is a run of parts: a line {@code --B}, header lines, an empty line, exactly
 * Content-Length bytes, then a line break. A part with {@code Content-Type: image/jpeg} is one
 * video frame; {@code audio/basic} is G.711 mu-law, 8000 Hz mono, decoded with the codec
 * CodecFactory gives and played while the player is unmuted (it starts muted); other parts are
 * skipped;</li>
 * <li>{@code --B--}, a closed connection or 12 s without data ends the feed, which the view
 * reports as an error.</li>
 * </ul>
 */
public class CustomDLplayer {

    private static final int SAMPLE_RATE = 8000;
    private static final int TIMEOUT = 12000;

    private final Codec codec = CodecFactory.getCodec(CodecChannels.VideoDoorBellNBAudio);
    private volatile CustomDLSurfaceView view;
    private volatile boolean muted = true;
    private volatile boolean paused;
    private String url;
    private Thread reader;
    private HttpURLConnection connection;
    private int session;

    public CustomDLplayer(CustomDLSurfaceView view, Context context) {
        this.view = view;
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    /**
     * Closes the connection. The player keeps its URL and can be started again.
     */
    public synchronized void closeStream() {
        reader = null;
        paused = false;
        disconnect(connection);
        connection = null;
    }

    void setView(CustomDLSurfaceView view) {
        this.view = view;
    }

    synchronized String getUrl() {
        return url;
    }

    /**
     * @return true while a feed is being read and shown (started, not paused, closed or ended)
     */
    synchronized boolean isActive() {
        return reader != null && !paused;
    }

    /**
     * @return true if play() has not been called again since the given session started
     */
    synchronized boolean isSession(int session) {
        return this.session == session;
    }

    /**
     * Plays url. A connection kept open by pause() for the same URL is resumed, unless reconnect
     * is set; errors of a restart are reported as restart errors.
     */
    synchronized void play(String url, boolean reconnect, final boolean restart) {
        LifeVideo.keep(this);
        boolean resume = reader != null && !reconnect && url.equals(this.url);
        paused = false;
        if (resume) {
            return;
        }
        closeStream();
        this.url = url;
        final String source = url;
        final int current = ++session;
        reader = new Thread("CustomDLplayer") {
            @Override
            public void run() {
                read(this, current, source, restart);
            }
        };
        reader.start();
    }

    /**
     * Stops drawing and playing but keeps reading, so the connection stays open for play().
     */
    synchronized void pause() {
        paused = true;
    }

    private void read(Thread self, int current, String source, boolean restart) {
        HttpURLConnection c = null;
        AudioTrack track = null;
        boolean shown = false;
        try {
            c = (HttpURLConnection) new URL(source).openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            synchronized (this) {
                if (reader != self) {
                    return;
                }
                connection = c;
            }
            int code = c.getResponseCode();
            String type = c.getContentType();
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (code != HttpURLConnection.HTTP_OK || at < 0) {
                failed(self, current, restart, false, code == HttpURLConnection.HTTP_FORBIDDEN);
                return;
            }
            String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            view.opened(this, current);
            String line = readLine(in);
            while (line != null && !line.startsWith(boundary)) {
                line = readLine(in);
            }
            while (line != null && !line.equals(boundary + "--")) {
                String partType = "";
                int length = -1;
                while ((line = readLine(in)) != null && line.length() > 0) {
                    int colon = line.indexOf(':');
                    String name = colon < 0 ? line : line.substring(0, colon).trim();
                    if ("Content-Type".equalsIgnoreCase(name)) {
                        partType = line.substring(colon + 1).trim();
                    } else if ("Content-Length".equalsIgnoreCase(name)) {
                        length = Integer.parseInt(line.substring(colon + 1).trim());
                    }
                }
                if (line == null || length < 0) {
                    break;
                }
                byte[] data = new byte[length];
                in.readFully(data);
                if (reader != self) {
                    return;
                }
                if (!paused && partType.startsWith("image/jpeg")) {
                    Bitmap frame = BitmapFactory.decodeByteArray(data, 0, length);
                    if (frame != null) {
                        shown = true;
                        view.frame(this, current, frame);
                    }
                } else if (!paused && !muted && partType.startsWith("audio/basic")) {
                    if (track == null) {
                        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE),
                                AudioTrack.MODE_STREAM);
                        track.play();
                    }
                    short[] pcm = codec.decode(data, SAMPLE_RATE, length);
                    track.write(pcm, 0, pcm.length);
                }
                do {
                    line = readLine(in);
                } while (line != null && !line.startsWith(boundary));
            }
            failed(self, current, restart, shown, false);
        } catch (IOException e) {
            failed(self, current, restart, shown, false);
        } catch (RuntimeException e) {
            failed(self, current, restart, shown, false);
        } finally {
            if (track != null) {
                track.release();
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Reports the end of this reader's feed, unless the feed was closed or replaced meanwhile, or
     * paused.
     */
    private void failed(Thread self, int current, boolean restart, boolean shown, boolean refused) {
        synchronized (this) {
            if (reader != self) {
                return;
            }
            reader = null;
            connection = null;
            if (paused) {
                return;
            }
        }
        view.failed(this, current, restart, shown, refused);
    }

    private static void disconnect(final HttpURLConnection c) {
        if (c != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    c.disconnect();
                }
            }).start();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.length() > 0 ? line.toString() : null;
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
