/*
 * Tests drive ListenerService the way a watch would, by handing it hand-made MessageEvents whose
 * path names the command and whose data carries its argument as '#'-separated text. Each test
 * first runs watchSignedIn. That helper signs in on the phone with remember me checked, builds the
 * service through Robolectric and sends it LOGIN. It then waits until DLAppData holds a new user
 * authentication and a known PIN state, and until AppSession has settled. The tests then check
 * effects by polling AppSession.attr for a device attribute, or DLAppData for a snapshot, because
 * the service's work completes after onMessageReceived returns.
 */
package com.att.digitallife.wearsupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.att.digitallife.AppSession;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.google.android.gms.wearable.MessageEvent;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's side of the watch: the messages a watch sends, handed to ListenerService as the host would. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

    /**
     * The request id and source node are fixed, and a null data argument gives null bytes, as
     * LOGIN and OPENAPP send. Text is encoded with getBytes() and so with the platform's default
     * charset.
     */
    static MessageEvent msg(String path, String data) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data == null ? null : data.getBytes(); }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    /**
     * A limit of 200 for every wait that must succeed; the wrong-PIN check passes a shorter limit
     * of 20 to AppSession.await directly, since there it waits for something that must not happen.
     */
    static boolean await(Callable<Boolean> done) {
        return AppSession.await(200, done);
    }

    /** Signs in on the phone with "remember me" on, then starts ListenerService and the watch sends it LOGIN. */
    static ListenerService watchSignedIn() throws Exception {
        Activity login = AppSession.signInScreen();
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(true);
        assertNotNull(AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024")));
        // Kept so the wait below can tell when LOGIN has put a new authentication object in place;
        // it compares references, not contents.
        Object before = DLAppData.instance().getUserAuthentication();
        ListenerService service = Robolectric.buildService(ListenerService.class).create().get();
        service.onMessageReceived(msg("LOGIN", null));
        // The wait also requires isPinSet to be non-null, because the first test unboxes that
        // Boolean in assertTrue and a null would throw instead of failing.
        assertTrue(await(() -> DLAppData.instance().getUserAuthentication() != before && DLAppData.instance().isPinSet() != null));
        // the rest of the login (the home's data, the event stream, the PIN state): an earlier test's PIN state is kept
        assertTrue(AppSession.settled());
        return service;
    }

    @Test
    public void watchSignsInWithTheRememberedTokenAndOpensTheApp() throws Exception {
        ListenerService service = watchSignedIn();
        assertTrue(DLAppData.instance().isPinSet());
        assertNotNull(AppSession.attr("SYS-1", "system-status"));
        // OPENAPP makes the service start LoginActivity, which the service's Robolectric shadow
        // records as its next started activity.
        service.onMessageReceived(msg("OPENAPP", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchArmsAndDisarmsWithThePin() throws Exception {
        ListenerService service = watchSignedIn();
        // The second '#' field is the mode the test then waits for: Home goes to Stay here, and
        // Stay goes back to Home below.
        service.onMessageReceived(msg("alarm", "Home#Stay"));
        assertTrue(await(() -> "Stay".equals(AppSession.attr("SYS-1", "system-status"))));
        // disarming asks the watch for the PIN; a wrong one leaves the system armed
        service.onMessageReceived(msg("alarm", "Stay#Home"));
        service.onMessageReceived(msg("alarmpin", "0000"));
        // The short limit of 20 only shows that the status has not changed to Home soon after
        // "0000"; the correct "1234" that follows then brings it to Home.
        assertFalse(AppSession.await(20, () -> "Home".equals(AppSession.attr("SYS-1", "system-status"))));
        service.onMessageReceived(msg("alarmpin", "1234"));
        assertTrue(await(() -> "Home".equals(AppSession.attr("SYS-1", "system-status"))));
    }

    @Test
    public void watchSwitchesADeviceAndRunsAProgram() throws Exception {
        ListenerService service = watchSignedIn();
        // The third '#' field is the value the test then waits for on LT-2's switch: on here, off
        // in the next command.
        service.onMessageReceived(msg("DCR", "LT-2#switch#on#off"));
        assertTrue(await(() -> "on".equals(AppSession.attr("LT-2", "switch"))));
        service.onMessageReceived(msg("DCR", "LT-2#switch#off#on"));
        assertTrue(await(() -> "off".equals(AppSession.attr("LT-2", "switch"))));
        // program 3 turns the porch light on
        service.onMessageReceived(msg("run", "3"));
        assertTrue(await(() -> "on".equals(AppSession.attr("LT-2", "switch"))));
        // Turns the light back off, so it ends as it was before the program ran.
        service.onMessageReceived(msg("DCR", "LT-2#switch#off#on"));
        assertTrue(await(() -> "off".equals(AppSession.attr("LT-2", "switch"))));
    }

    @Test
    public void watchAsksForACameraSnapshot() throws Exception {
        ListenerService service = watchSignedIn();
        // A fresh map, so that a snapshot of CM-1 left by an earlier test cannot satisfy the wait.
        DLAppData.instance().setSnapshotsMap(new HashMap<>());
        service.onMessageReceived(msg("SNAPSHOT", "CM-1"));
        assertTrue(await(() -> DLAppData.instance().getSnapshot("CM-1") != null));
        assertFalse(DLAppData.instance().getSnapshot("CM-1").getEncodedImage().isEmpty());
    }

    @Test
    public void watchSwitchesADeviceWhoseStateIsEmpty() throws Exception {
        ListenerService service = watchSignedIn();
        // the watch's request for a light whose switch value is empty
        service.onMessageReceived(msg("DCR", "LT-2#switch#on#"));
        assertTrue(await(() -> "on".equals(AppSession.attr("LT-2", "switch"))));
    }
}
