package com.att.digitallife.pushnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.att.digitallife.AppSession;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A push the messaging host delivers: the receiver queues it, the service posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private static final String MAC = "02:00:00:00:00:01";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The app in the background (an earlier test in this JVM may have left a screen resumed), with
     * what it keeps once the user allowed notifications for gateway GW-7F3A-1001 and the phone got push id 7001.
     */
    @Before
    public void notificationsAllowed() throws Exception {
        Field visible = BaseFragmentActivity.class.getDeclaredField("isActivityVisible");
        visible.setAccessible(true);
        visible.set(null, false);
        Utilities.getInstance().writePreferences("dlc_guid", "GW-7F3A-1001", app);
        Utilities.getInstance().writePreferences("GW-7F3A-1001show_notifications", "yes", app);
        Utilities.setGoogleKeyFile("7001");
    }

    /** The message the push host delivers for this phone id, home and Wi-Fi address. */
    public static Intent push(String pnId, String gguid, String silent, String mac) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Front Door Lock unlocked").putExtra("pnId", pnId)
                .putExtra("gguid", gguid).putExtra("silent.notification", silent)
                .putExtra("custom", "{\"dguid\":\"DL-1\",\"issueId\":\"42\",\"macAddressID\":\"" + mac + "\",\"url\":\"digitallife://devices\"}");
    }

    /** Hands the message to the app's push service; returns the notifications shown. */
    public static Notification[] deliver(Intent push) {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onHandleWork(push);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void pushBecomesANotificationThatOpensTheDevice() {
        // the host's ordered broadcast, which the manifest routes to GcmBroadcastReceiver
        app.sendOrderedBroadcast(push("7001", "GW-7F3A-1001", null, MAC).addCategory(app.getPackageName()), null);
        ShadowLooper.idleMainLooper();
        assertEquals(GCMIntentService.class.getName(),
                ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getService().getClassName());

        Notification[] shown = deliver(push("7001", "GW-7F3A-1001", null, MAC));
        assertEquals(1, shown.length);
        assertEquals("Front Door Lock unlocked", shown[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("DL-1", open.getStringExtra("deviceGuid"));
        assertEquals("42", open.getStringExtra("issueID"));
        assertEquals("digitallife://devices", open.getDataString());
    }

    @Test
    public void twoNotificationsEachOpenTheirOwnDevice() {
        deliver(push("7001", "GW-7F3A-1001", null, MAC));
        Notification[] shown = deliver(push("7001", "GW-7F3A-1001", null, MAC).putExtra("msg", "Back Door opened")
                .putExtra("custom", "{\"dguid\":\"CS-1\",\"issueId\":\"43\",\"macAddressID\":\"" + MAC + "\",\"url\":\"digitallife://devices\"}"));
        assertEquals(2, shown.length);
        for (Notification n : shown) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(text, text.startsWith("Back Door") ? "CS-1" : "DL-1", open.getStringExtra("deviceGuid"));
            assertEquals(text, open.getStringExtra("message"));
        }
    }

    @Test
    public void silentOrOtherPhonesOrOtherHomesPushesShowNothing() {
        assertEquals(0, deliver(push("7001", "GW-7F3A-1001", "true", MAC)).length);
        assertEquals(0, deliver(push("9999", "GW-7F3A-1001", null, MAC)).length);
        assertEquals(0, deliver(push("7001", "GW-OTHER", null, MAC)).length);
    }

    @Test
    public void oldDoorbellAlertTappedWhileSignedInOpensItsArchive() throws Exception {
        ActivityController<DigitalLifeMainActivity> main = Robolectric.buildActivity(DigitalLifeMainActivity.class, AppSession.signedIn("master", "Master#2024")).setup();
        assertTrue(AppSession.settled());
        main.pause().stop(); // the user leaves the app; two minutes later the doorbell's alert is tapped
        // its link names the doorbell; the rule that sent it (6) is none of the user's programs, so no other camera is picked
        Notification[] shown = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Someone is at the Front Doorbell")
                .putExtra("pnId", "7001").putExtra("gguid", "GW-7F3A-1001").putExtra("custom", "{\"dguid\":\"VD-1\",\"ruleId\":\"6\",\"qTime\":"
                        + (System.currentTimeMillis() - 120000) + ",\"macAddressID\":\"" + MAC + "\",\"url\":\"digitallife://devices/VD-1\"}"));
        shown[0].contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent back = AppSession.nextStarted(Robolectric.buildActivity(LoginActivity.class, tapped).setup().get());
        main.newIntent(back).restart().resume(); // the running main screen, brought to the front
        DigitalLifeMainActivity a = main.get();
        assertTrue(AppSession.await(200, () -> a.findViewById(R.id.spinnerCameraList) != null));
        assertEquals("Front Doorbell", ((Spinner) a.findViewById(R.id.spinnerCameraList)).getSelectedItem());
    }
}
