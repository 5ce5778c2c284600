package p6tmp;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.audio.AudioConnectionListener;
import com.att.digitallife.audio.AudioPoster;
import com.att.digitallife.audio.AudioQueue;
import com.att.digitallife.interfaces.ICameraLiveFeedErrorListener;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.CustomDLplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P6TmpTest {

    @Test
    public void inflateAll() throws Exception {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Light);
        LayoutInflater inf = LayoutInflater.from(c);
        List<String> bad = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("/tmp/shared-notes/layout_parts.txt"))) {
            String[] f = line.split(" ");
            if (!f[0].equals("P6") || f[1].equals("simple_spinner_item")) continue;
            Field fl = R.layout.class.getField(f[1]);
            try {
                inf.inflate(fl.getInt(null), new FrameLayout(c), false);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                bad.add(f[1] + ": " + r);
            }
        }
        for (String b : bad) System.out.println("BAD " + b);
        assertTrue(bad.toString(), bad.isEmpty());
    }

    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    @Test
    public void playerReadsMjpeg() throws Exception {
        final byte[] j1 = jpeg(Color.RED), j2 = jpeg(Color.BLUE);
        final ServerSocket ss = new ServerSocket(0);
        Thread srv = new Thread(() -> {
            try (Socket s = ss.accept()) {
                InputStream in = s.getInputStream();
                int n = 0; while (n < 4) { int ch = in.read(); n = (ch == '\r' || ch == '\n') ? n + 1 : 0; }
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes());
                for (byte[] j : new byte[][]{j1, j2}) {
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n").getBytes());
                    out.write(j); out.write("\r\n".getBytes()); out.flush();
                }
                out.write(("--frame\r\nContent-Type: audio/basic\r\nContent-Length: 160\r\n\r\n").getBytes());
                out.write(new byte[160]); out.write("\r\n--frame--\r\n".getBytes()); out.flush();
                Thread.sleep(300);
            } catch (Exception e) { e.printStackTrace(); }
        });
        srv.start();
        Context c = RuntimeEnvironment.getApplication();
        CustomDLSurfaceView v = new CustomDLSurfaceView(c);
        CustomDLplayer p = new CustomDLplayer(v, c);
        p.unmute();
        final List<String> ev = new ArrayList<>();
        v.setPlayer(p);
        v.setSource("g1", "http://127.0.0.1:" + ss.getLocalPort() + "/cam", false, 0, new ICameraLiveFeedErrorListener() {
            public void onMjpegPlayerError() { ev.add("mjpegError"); }
            public void onCameraLiveFeedError(boolean r) { ev.add("error" + r); }
            public void onOpen() { ev.add("open"); }
            public void onVideoPlaying() { ev.add("playing" + v.isVideoPlaying()); }
            public void onCameraLiveFeedRestartError(boolean r) { ev.add("restart" + r); }
        });
        assertTrue(v.start(false));
        assertTrue(v.isPlaying());
        long end = System.currentTimeMillis() + 5000;
        while (!ev.contains("mjpegError") && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("EVENTS " + ev);
        assertEquals("[open, playingtrue, mjpegError]", ev.toString());
        assertFalse(v.isPlaying());
        assertEquals("http://127.0.0.1:" + ss.getLocalPort() + "/cam", v.getSourceUrl());
        ss.close();
    }

    @Test
    public void refusedStreamAndRestartWithoutSource() throws Exception {
        final ServerSocket ss = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = ss.accept()) {
                InputStream in = s.getInputStream();
                int n = 0; while (n < 4) { int ch = in.read(); n = (ch == '\r' || ch == '\n') ? n + 1 : 0; }
                s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
                s.getOutputStream().flush();
                Thread.sleep(200);
            } catch (Exception e) { }
        }).start();
        Context c = RuntimeEnvironment.getApplication();
        CustomDLSurfaceView v = new CustomDLSurfaceView(c);
        final List<String> ev = new ArrayList<>();
        ICameraLiveFeedErrorListener l = new ICameraLiveFeedErrorListener() {
            public void onMjpegPlayerError() { ev.add("mjpegError"); }
            public void onCameraLiveFeedError(boolean r) { ev.add("error" + r); }
            public void onOpen() { ev.add("open"); }
            public void onVideoPlaying() { ev.add("playing"); }
            public void onCameraLiveFeedRestartError(boolean r) { ev.add("restart" + r); }
        };
        v.setSource("g", null, null, null, l);
        v.restart(false);
        ShadowLooper.idleMainLooper();
        assertEquals("[restartfalse]", ev.toString());
        ev.clear();
        v.setPlayer(new CustomDLplayer(v, c));
        v.setSource("g", "http://127.0.0.1:" + ss.getLocalPort() + "/x", true, 5, l);
        assertTrue(v.getPrecharged());
        v.start(false);
        long end = System.currentTimeMillis() + 5000;
        while (ev.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        assertEquals("[errortrue]", ev.toString());
        ss.close();
    }

    @Test
    public void posterSendsChunkedMuLaw() throws Exception {
        final ServerSocket ss = new ServerSocket(0);
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread srv = new Thread(() -> {
            try (Socket s = ss.accept()) {
                InputStream in = s.getInputStream();
                int n = 0; while (n < 4) { int ch = in.read(); got.write(ch); n = (ch == '\r' || ch == '\n') ? n + 1 : 0; }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes()); s.getOutputStream().flush();
                int ch; while ((ch = in.read()) >= 0) got.write(ch);
            } catch (Exception e) { }
        });
        srv.start();
        AudioQueue q = new AudioQueue();
        final List<String> ev = new ArrayList<>();
        AudioPoster p = new AudioPoster(q, "http://127.0.0.1:" + ss.getLocalPort() + "/audio.cgi?x=1", new AudioConnectionListener() {
            public void connectionSucceeded() { ev.add("ok"); }
            public void connectionFailed() { ev.add("fail"); }
            public void connectionBusy() { ev.add("busy"); }
            public void connectionClosed() { ev.add("closed"); }
        });
        Thread t = new Thread(p); t.start();
        q.offer(new short[160]);
        Thread.sleep(500);
        p.stopSendingAudio();
        t.join(3000); srv.join(3000);
        String s = new String(got.toByteArray(), "ISO-8859-1");
        System.out.println("POSTED " + s.substring(0, s.indexOf("\r\n\r\n")) + " total=" + s.length());
        assertTrue(s.startsWith("POST /audio.cgi?x=1 HTTP/1.1\r\n"));
        assertTrue(s.contains("\r\na0\r\n"));
        assertTrue(s.endsWith("\r\n0\r\n\r\n"));
        assertEquals("[ok]", ev.toString());
        // busy
        final ServerSocket s2 = new ServerSocket(0);
        new Thread(() -> { try (Socket so = s2.accept()) { so.getOutputStream().write("HTTP/1.1 503 Busy\r\n\r\n".getBytes()); so.getOutputStream().flush(); Thread.sleep(200);} catch (Exception e) {} }).start();
        ev.clear();
        new AudioPoster(new AudioQueue(), "http://127.0.0.1:" + s2.getLocalPort() + "/a", new AudioConnectionListener() {
            public void connectionSucceeded() { ev.add("ok"); }
            public void connectionFailed() { ev.add("fail"); }
            public void connectionBusy() { ev.add("busy"); }
            public void connectionClosed() { ev.add("closed"); }
        }).run();
        assertEquals("[busy]", ev.toString());
        ss.close(); s2.close();
    }
}
