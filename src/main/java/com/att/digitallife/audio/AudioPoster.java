package com.att.digitallife.audio;

import com.att.app2.core.codecs.Codec;
import com.att.app2.core.codecs.CodecChannels;
import com.att.app2.core.codecs.CodecFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends the talk audio of a doorbell session to the north-bound audio URL.
 *
 * Wire format (what the server at that URL must accept), over HTTP or HTTPS:
 * <pre>
 * POST &lt;path?query of the URL&gt; HTTP/1.1
 * Host: &lt;host[:port]&gt;
 * Content-Type: audio/basic
 * Transfer-Encoding: chunked
 * </pre>
 * The server answers with its status line and headers as soon as it has read the request
 * headers, while the body is still coming: 200 accepts the talk (connectionSucceeded), 503 means
 * the doorbell is already answered elsewhere (connectionBusy), anything else or no answer within
 * 10 s is connectionFailed. The body is a chunk per 20 ms block of G.711 mu-law, 8000 Hz mono,
 * encoded with the codec CodecFactory gives for VideoDoorBellNBAudio; nothing is sent while the
 * microphone is off. stopSendingAudio ends the body with the last chunk ("0") and closes the
 * connection. A connection the server drops while open is reported as connectionClosed.
 */
public class AudioPoster implements Runnable {

    private static final int TIMEOUT = 10000;

    private final AudioQueue audioQueue;
    private final String url;
    private final AudioConnectionListener audioConnectionListener;
    private final Codec codec = CodecFactory.getCodec(CodecChannels.VideoDoorBellNBAudio);
    private volatile boolean sending = true;

    public AudioPoster(AudioQueue audioQueue, String url, AudioConnectionListener audioConnectionListener) {
        this.audioQueue = audioQueue;
        this.url = url;
        this.audioConnectionListener = audioConnectionListener;
    }

    /**
     * @return the URL this poster sends to, which also names its live stream session
     */
    public String getAudioConnectionValue() {
        return url;
    }

    public void stopSendingAudio() {
        sending = false;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        boolean open = false;
        try {
            URL target = new URL(url);
            int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
            socket.connect(new InetSocketAddress(target.getHost(), port), TIMEOUT);
            if ("https".equalsIgnoreCase(target.getProtocol())) {
                SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target.getHost(), port, true);
                SSLParameters parameters = ssl.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(parameters);
                socket = ssl;
            }
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(("POST " + target.getFile() + " HTTP/1.1\r\nHost: " + target.getAuthority()
                    + "\r\nContent-Type: audio/basic\r\nTransfer-Encoding: chunked\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            int status = readStatus(socket.getInputStream());
            if (!sending) {
                return;
            }
            if (status != 200) {
                if (status == 503) {
                    audioConnectionListener.connectionBusy();
                } else {
                    audioConnectionListener.connectionFailed();
                }
                return;
            }
            open = true;
            audioConnectionListener.connectionSucceeded();
            while (sending) {
                short[] block = audioQueue.poll(200, TimeUnit.MILLISECONDS);
                if (block != null) {
                    byte[] data = codec.encode(block, AudioSampler.SAMPLE_RATE, block.length);
                    out.write((Integer.toHexString(data.length) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(data);
                    out.write('\r');
                    out.write('\n');
                    out.flush();
                }
            }
            out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (Exception e) {
            if (sending) {
                if (open) {
                    audioConnectionListener.connectionClosed();
                } else {
                    audioConnectionListener.connectionFailed();
                }
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the status line and headers of the answer and returns the status code.
     */
    private static int readStatus(InputStream in) throws IOException {
        String statusLine = readLine(in);
        for (String line = statusLine; line.length() > 0; line = readLine(in)) {
        }
        String[] parts = statusLine.split(" ");
        return parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
