package com.att.digitallife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.stubserver.StubServer;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * For tests and starts: the stand-in backend, one for the JVM, with the app's host setting pointed
 * at it, and a sign-in through the app's own sign-in screen.
 */
public final class AppSession {

    private static StubServer server;

    private AppSession() {
    }

    public static synchronized StubServer backend() throws Exception {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 0), System.getProperty("javax.net.ssl.trustStore"));
            System.setProperty("backend.host", "127.0.0.1:" + server.getPort());
        }
        return server;
    }

    /** Signs in on the sign-in screen and returns the screen it opens next, created and shown. */
    public static Activity signIn(String user, String password) throws Exception {
        return open(signedIn(user, password));
    }

    /** Signs in on the sign-in screen and returns the intent of the screen it opens next. */
    public static Intent signedIn(String user, String password) throws Exception {
        Activity login = signIn(signInScreen(), user, password);
        Intent next;
        do { // an earlier screen's sign-out may start the sign-in screen late: not the screen sought
            next = nextStarted(login);
        } while (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** The sign-in screen, opened as the launcher would, with the stand-in backend up. */
    public static Activity signInScreen() throws Exception {
        backend();
        // the app's state outlives a test in this JVM: a session left by an earlier test would send the sign-in screen away
        DLAppData.instance().isSessionAlive = false;
        DLAppData.instance().saveEServiceConnectedState(false); // and an event stream it listened to
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user and password into the sign-in screen and taps Sign In, then Accept on the licence if that shows instead. */
    public static Activity signIn(Activity login, String user, String password) {
        ((TextView) login.findViewById(R.id.etUserId)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        if (licence() != null) {
            licence().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return login;
    }

    /** The licence (EULA) dialog that shows, or null. */
    public static AlertDialog licence() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView accept = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
            if (d.isShowing() && accept != null && accept.getText().toString().equals(d.getContext().getString(R.string.login_eula_accept))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Runs the main looper until the activity starts another one (a minute at most); null if none. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Creates and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds, for tries rounds and tries times 200 ms at most; whether it came to hold. */
    public static boolean await(int tries, java.util.concurrent.Callable<Boolean> done) {
        try {
            long end = System.currentTimeMillis() + tries * 200L;
            for (int i = 0; i < tries || System.currentTimeMillis() < end; i++) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(done.call())) {
                    return true;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** Runs the main looper until no background task runs and no wait dialog shows, as a user waits for the screen. */
    public static boolean settled() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return await(100, () -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            ShadowLooper.idleMainLooper(); // runs what the finished tasks posted, which may start more
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                idle &= !(d instanceof ProgressDialog && d.isShowing());
            }
            return idle && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
    }

    /** A device attribute as the app's device list holds it (the event stream keeps it current). */
    public static String attr(String guid, String label) {
        Object d = DLAppData.instance().getDeviceDataController().getDevicesById().get(guid);
        return d == null ? null : ((com.att.app2.core.api.rest.data.Device.Device) d).getAttributeValue(label);
    }
}
