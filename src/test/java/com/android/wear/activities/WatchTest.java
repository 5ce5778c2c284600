/*
 * Robolectric tests drive the watch screens by calling their onMessageReceived and onDataChanged
 * directly with hand-built message events and a data event buffer, standing in for what the phone
 * sends. synced() packs a "/superDuper" data item from dev() maps and one program and hands it to
 * a fresh LoginActivity, which fills the DLWearAppData instance that screens opened later read;
 * most tests therefore call synced() first. row() and tap() find list rows by their visible text,
 * and started() reads the activity a screen launched. Because DLWearAppData state is reached
 * through getInstance(), some tests reset alerts, programs or the selected device before opening a
 * screen.
 */
package com.android.wear.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.wearable.view.WearableListView;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.wearsupport.AlertDataMap;
import com.att.digitallife.wearsupport.AttributeDataMap;
import com.att.digitallife.wearsupport.ProgramsDataMap;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The watch program, handed the messages and data items that the phone's ListenerService sends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = DigitalLifeWearApplication.class, qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WatchTest {

    /**
     * Every event reports request id 1 and source node "phone". A null payload stays null rather
     * than becoming an empty array, so paths that carry no data, such as "NOAUTH" and "pinpad",
     * arrive with no bytes at all.
     */
    static MessageEvent msg(String path, String data) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data == null ? null : data.getBytes(); }
            public String getSourceNodeId() { return "phone"; }
        };
    }

    /** A device as the phone's DevicesDataMap puts it, its default controls being its attributes other than name and status. */
    static DataMap dev(String guid, String type, String group, String... labelValues) {
        // labelValues alternates label and value, so an odd count throws on labelValues[i + 1].
        // For example, "name", "Porch Light", "status", "0", "switch", "off" gives three
        // attributes and the control list ["switch"].
        ArrayList<DataMap> attrs = new ArrayList<>();
        ArrayList<String> controls = new ArrayList<>();
        for (int i = 0; i < labelValues.length; i += 2) {
            // matches() must match the whole label, so only exactly "name" and "status" are
            // skipped; "system-status" on the system device becomes a control.
            if (!labelValues[i].matches("name|status")) {
                controls.add(labelValues[i]);
            }
            attrs.add(new AttributeDataMap(labelValues[i], "", "string", labelValues[i + 1], "").getDeviceAttributeDataMap());
        }
        DataMap d = new DataMap();
        d.putString("deviceGuid", guid);
        d.putString("deviceType", type);
        d.putString("deviceGroup", group);
        d.putDataMapArrayList("attributes", attrs);
        d.putStringArrayList("defaultContol", controls);
        return d;
    }

    /** The "/superDuper" data item the phone puts after a watch login, as the host hands it over. */
    static DataEventBuffer superDuper(ArrayList<DataMap> devices, ArrayList<DataMap> programs) {
        // The map goes through asPutDataRequest() so the watch decodes serialised bytes, the same
        // form a real data item carries.
        PutDataMapRequest put = PutDataMapRequest.create("/superDuper");
        put.getDataMap().putDataMapArrayList("dataMapArrayList", devices);
        put.getDataMap().putDataMapArrayList("programsDataMapArrayList", programs);
        put.getDataMap().putString("TempPref", "F");
        PutDataRequest req = put.asPutDataRequest();
        // A minimal data item: it always hands back the request's bytes, ignores setData and has
        // no assets.
        DataItem item = new DataItem() {
            public Uri getUri() { return Uri.parse("wear://phone/superDuper"); }
            public byte[] getData() { return req.getData(); }
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return new HashMap<>(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // Reported as TYPE_CHANGED, the type a freshly put item produces.
        DataEvent event = new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // The holder underneath is empty; only iteration yields the single event, so the buffer
        // serves just code that loops over it.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override
            public Iterator<DataEvent> iterator() { return Collections.singletonList(event).iterator(); }
        };
    }

    /** The phone's sync after a watch login: the system, two lights (one dimmable), a lock, a camera, a plug, blinds, a garage door, a water valve and one program. */
    static void synced() {
        ArrayList<DataMap> devs = new ArrayList<>();
        devs.add(dev("SYS-1", "digital-life-system", "security", "name", "Security System", "system-status", "Home"));
        devs.add(dev("LT-1", "light-control", "light-control", "name", "Living Room Lamp", "status", "0", "switch", "on", "multilevel", "80"));
        devs.add(dev("LT-2", "light-control", "light-control", "name", "Porch Light", "status", "0", "switch", "off"));
        devs.add(dev("DL-1", "door-lock", "door-lock", "name", "Front Door Lock", "status", "0", "lock", "lock"));
        devs.add(dev("CM-1", "camera", "camera", "name", "Driveway Camera", "status", "0"));
        devs.add(dev("SP-1", "smart-plug", "smart-plug", "name", "Coffee Maker", "status", "0", "switch", "off"));
        devs.add(dev("BL-1", "blinds", "blinds", "name", "Living Room Blinds", "status", "0", "switch", "open"));
        devs.add(dev("GD-1", "garage-door-controller", "garage-door-controller", "name", "Garage Door", "status", "0", "garage-door-control", "close"));
        devs.add(dev("WV-1", "water-shutoff", "water-shutoff", "name", "Main Water Valve", "status", "0", "valve", "open"));
        ArrayList<DataMap> programs = new ArrayList<>();
        programs.add(new ProgramsDataMap("Porch light at dusk", "CUSTOM", 1, true).getProgramsDataMap());
        // A throwaway LoginActivity does the storing; the sign-in test confirms that this path
        // puts the devices and programs into DLWearAppData.
        Robolectric.buildActivity(LoginActivity.class).setup().get().onDataChanged(superDuper(devs, programs));
    }

    /** One alert as the phone's ListenerService encodes it. */
    static String alert(String type, String device) {
        // The same encoder the phone uses, so the watch parses a string in its real format.
        return new AlertDataMap(type, false, device).getDeviceAttributeString();
    }

    /**
     * setup() runs the activity through create, start and resume, and makes it visible, so its
     * views are laid out before any lookup.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text, scrolled into view. */
    static View row(Activity a, String shown) {
        // The list lays out only the rows on screen. Each position is therefore selected in turn
        // and the main looper idled so layout runs, and then the visible children are searched.
        // Matching uses contains() on the joined text of a row.
        WearableListView list = a.findViewById(R.id.wearable_list_view);
        for (int at = 0; list.getAdapter() != null && at < list.getAdapter().getCount(); at++) {
            list.setSelection(at);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (rowText(list.getChildAt(i)).contains(shown)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Returned when no row shows the text, or when the list has no adapter. menuOpensEachPart
        // relies on this to prove the Alerts entry is absent.
        return null;
    }

    /**
     * Texts are joined depth first, each followed by "|". An alert row therefore reads "Hallway
     * Motion|" plus the motion text and "|". Views that are neither text nor group add nothing.
     */
    static String rowText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(rowText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void tap(Activity a, String shown) {
        WearableListView list = a.findViewById(R.id.wearable_list_view);
        View row = row(a, shown);
        // The adapter position of the found row is passed both as position and as id to the list's
        // item click.
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, at);
    }

    static String started(Activity a) {
        // Robolectric removes the intent it returns, so consecutive calls read successive
        // launches; a screen that launched nothing yields null here and the call fails.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInShowsAFailureOrLoadsThePhonesHome() {
        // A new login screen starts in its signing-in state until the phone answers.
        LoginActivity login = open(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlLoggingIn).getVisibility());
        login.onMessageReceived(msg("NOAUTH", null));
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlLoginFail).getVisibility());
        assertEquals(login.getString(R.string.loginFail), text(login, R.id.header));
        // tapping the icon asks the phone to open its app; the screen closes once OPENAPP is sent,
        // not before (here no phone is connected, so the send does not end)
        login.findViewById(R.id.ivIcon).performClick();
        assertFalse(login.isFinishing());

        // A second, fresh screen; the first is left in its failure state.
        login = open(LoginActivity.class);
        ArrayList<DataMap> devs = new ArrayList<>();
        devs.add(dev("SYS-1", "digital-life-system", "security", "system-status", "Home"));
        login.onDataChanged(superDuper(devs, new ArrayList<>()));
        // A sync with one device and no programs is enough to store data and leave login for the
        // menu.
        assertEquals("SYS-1", DLWearAppData.getInstance().getDevicesArrayList().get(0).getDeviceGuid());
        assertTrue(DLWearAppData.getInstance().getProgramsArrayList().isEmpty());
        assertEquals(NavigationActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }


    @Test
    public void menuOpensEachPartAndShowsAlertsOnlyWhenThereAreSome() {
        synced();
        // Alerts are cleared because synced() does not set them and earlier tests may have.
        DLWearAppData.getInstance().setSystemAlerts(null);
        NavigationActivity menu = open(NavigationActivity.class);
        WearableListView list = menu.findViewById(R.id.wearable_list_view);
        // With no alerts the menu has four entries: devices, system, programs and settings.
        assertEquals(4, list.getAdapter().getCount());
        assertNull(row(menu, menu.getString(R.string.alerts)));
        tap(menu, menu.getString(R.string.devices));
        assertEquals(AllDevicesActivity.class.getName(), started(menu));
        tap(menu, menu.getString(R.string.system));
        assertEquals(AlarmActivity.class.getName(), started(menu));
        tap(menu, menu.getString(R.string.programs));
        assertEquals(ProgramsActivity.class.getName(), started(menu));
        tap(menu, menu.getString(R.string.settings));
        assertEquals(SettingsActivity.class.getName(), started(menu));
        assertEquals("1.0", text(open(SettingsActivity.class), R.id.tvAppVersion));

        // One alert adds a fifth entry, shown on the open menu without reopening it.
        menu.onMessageReceived(msg("alerts", alert("motion-detected", "Hallway Motion")));
        assertEquals(5, list.getAdapter().getCount());
        tap(menu, menu.getString(R.string.alerts));
        assertEquals(AlertActivity.class.getName(), started(menu));
    }

    @Test
    public void alarmArmsAndAsksForThePinToDisarm() {
        synced();
        AlarmActivity alarm = open(AlarmActivity.class);
        ViewFlipper flip = alarm.findViewById(R.id.viewflip);
        // A system status of "Home" is shown as disarmed.
        assertEquals(alarm.getString(R.string.disarmed), text(alarm, R.id.tvSystemStatus));
        alarm.findViewById(R.id.rlSystemStatus).performClick();
        assertEquals(R.id.rlArmingOptions, flip.getCurrentView().getId());
        alarm.findViewById(R.id.llArmAway).performClick();
        assertEquals(R.id.llArmingDisarming, flip.getCurrentView().getId());
        assertEquals(alarm.getString(R.string.arming), text(alarm, R.id.tvNextStatus));
        // the phone reports the new state
        alarm.onMessageReceived(msg("DCR", "SYS-1#system-status#Away#Home"));
        // DCR carries the device guid, attribute, new value and previous value, separated by '#'.
        // Here the status becomes Away.
        assertEquals(alarm.getString(R.string.armed) + " Away", text(alarm, R.id.tvSystemStatus));

        alarm.findViewById(R.id.rlSystemStatus).performClick();
        assertEquals(R.id.rlDisArmingOptions, flip.getCurrentView().getId());
        alarm.findViewById(R.id.llDisarmOption).performClick();
        // The phone asks for a PIN rather than disarming at once.
        alarm.onMessageReceived(msg("pinpad", null));
        assertEquals(PinPadActivity.class.getName(), started(alarm));
        PinPadActivity pad = open(PinPadActivity.class);
        // Clear drops only the last digit. 1, 2, clear, 2, 3, 4 leaves "1234"; if clear emptied
        // the entry, the result would be "234".
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.tvClear, R.id.button2, R.id.button3, R.id.button4}) {
            pad.findViewById(id).performClick();
        }
        // The pad closes by itself once four digits are entered, returning them under "pin".
        assertTrue(pad.isFinishing());
        assertEquals("1234", shadowOf(pad).getResultIntent().getStringExtra("pin"));
        alarm.onMessageReceived(msg("DCR", "SYS-1#system-status#Home#Away"));
        assertEquals(alarm.getString(R.string.disarmed), text(alarm, R.id.tvSystemStatus));

        // a sensor that is not ready: the phone lists it for bypass
        alarm.onMessageReceived(msg("bypasslist", "Back Door#Porch Light&CS-1,LT-2"));
        // The payload lists names joined by '#', then '&', then guids joined by ','. Two names
        // give two rows, and the flipper jumps to the bypass view.
        assertEquals(R.id.llBypassLayout, flip.getCurrentView().getId());
        assertEquals(2, ((ListView) alarm.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void devicesToggleInPlaceOrOpenTheirScreen() {
        synced();
        AllDevicesActivity all = open(AllDevicesActivity.class);
        View porch = row(all, "Porch Light");
        // Porch Light's "switch" is "off", so its row shows Off.
        assertTrue(rowText(porch).contains("Off"));
        tap(all, "Porch Light");
        // A switchable device toggles in its own row; the overlay covers the row while the request
        // is pending.
        assertEquals(View.VISIBLE, porch.findViewById(R.id.rlOverlay).getVisibility());
        all.onMessageReceived(msg("DCR", "LT-2#switch#on#off"));
        // The overlay is hidden after a delay, so the looper is advanced two seconds before
        // checking.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, porch.findViewById(R.id.rlOverlay).getVisibility());
        assertTrue(rowText(row(all, "Porch Light")).contains("On"));

        // A "multilevel" attribute sends the device to its own screen instead of toggling in
        // place.
        tap(all, "Living Room Lamp");
        assertEquals(TwoWayGenericDeviceActivity.class.getName(), started(all));
        TwoWayGenericDeviceActivity lamp = open(TwoWayGenericDeviceActivity.class);
        assertEquals("Living Room Lamp", text(lamp, R.id.tvHeaderLabel));
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.llControlIncreaseDecrease).getVisibility());
        assertTrue(text(lamp, R.id.tvDeviceControl).contains("80"));
        // The open screen takes the new level straight from the DCR message.
        lamp.onMessageReceived(msg("DCR", "LT-1#multilevel#50#80"));
        assertTrue(text(lamp, R.id.tvDeviceControl).contains("50"));

        tap(all, "Driveway Camera");
        assertEquals(CameraActivity.class.getName(), started(all));
    }

    @Test
    public void aRowBelowTheCameraShowsItsState() {
        synced();
        AllDevicesActivity all = open(AllDevicesActivity.class);
        // scrolled down, the plug's row reuses the view of the camera's row, which hides its state
        TextView state = row(all, "Coffee Maker").findViewById(R.id.tvDeviceStatus);
        // The reused view must show the plug's state again, not stay hidden as it was for the
        // camera.
        assertTrue(state.isShown());
        assertEquals("Off", state.getText().toString());
    }

    @Test
    public void cameraShowsTheSnapshotThePhoneSends() {
        synced();
        // Set directly because the camera screen reads the selected device rather than an intent
        // extra.
        DLWearAppData.getInstance().setSelectedDevice(DLWearAppData.getInstance().getDevicesById().get("CM-1"));
        CameraActivity camera = open(CameraActivity.class);
        assertEquals("Driveway Camera", text(camera, R.id.tvCameraLabel));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.overlay).getVisibility());
        // Any small valid JPEG will do; a 4x4 bitmap keeps the Base64 payload short.
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // SNAPSHOT carries guid, Base64 image, epoch milliseconds and a time zone id, joined by
        // '#'. The time is formatted in that zone into tvLoading, replacing the loading text.
        camera.onMessageReceived(msg("SNAPSHOT", "CM-1#" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "#1700000000000#America/Chicago"));
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.overlay).getVisibility());
        assertEquals("Nov 14, 2023 04:13 PM", text(camera, R.id.tvLoading));
        // a reply without an image is an error
        camera.findViewById(R.id.ivRefresh).performClick();
        // "NODATA" in place of the image ends in the error toast.
        camera.onMessageReceived(msg("SNAPSHOT", "CM-1#NODATA"));
        assertEquals(camera.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void programRunsAndTheListWaitsForTheOutcome() {
        synced();
        ProgramsActivity programs = open(ProgramsActivity.class);
        View row = row(programs, "Porch light at dusk");
        tap(programs, "Porch light at dusk");
        // Running a program covers its row with an overlay until the phone replies.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlOverlay).getVisibility());
        // The reply "0#1" clears the overlay and toasts success, while "-1#1" toasts the error
        // text.
        programs.onMessageReceived(msg("run", "0#1"));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rlOverlay).getVisibility());
        assertEquals(programs.getString(R.string.program_ran), ShadowToast.getTextOfLatestToast());
        programs.onMessageReceived(msg("run", "-1#1"));
        assertEquals(programs.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());

        // An empty program list makes a newly opened screen show its no-programs text.
        DLWearAppData.getInstance().setProgramsArrayList(new ArrayList<>());
        assertEquals(View.VISIBLE, open(ProgramsActivity.class).findViewById(R.id.noPrograms).getVisibility());
    }

    @Test
    public void alertsListTheDevicesThePhoneReports() {
        synced();
        DLWearAppData.getInstance().setSystemAlerts(null);
        AlertActivity alerts = open(AlertActivity.class);
        // The screen starts with the no-alerts text because alerts were cleared above.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.noAlerts).getVisibility());
        // Several alerts travel in one message, joined by '&'.
        alerts.onMessageReceived(msg("alerts", alert("motion-detected", "Hallway Motion") + "&" + alert("opened", "Back Door")));
        assertEquals(View.GONE, alerts.findViewById(R.id.noAlerts).getVisibility());
        assertEquals("Hallway Motion|" + alerts.getString(R.string.text_detected_motion) + "|", rowText(row(alerts, "Hallway Motion")));
        assertNotNull(row(alerts, "Back Door"));
    }

    @Test
    public void bypassTappedBeforeAnyArmTapShowsTheProgress() {
        synced();
        // A message received by any screen updates the shared device state. The alarm screen
        // opened afterwards therefore starts in the bypass view for "Home Bypass".
        open(NavigationActivity.class).onMessageReceived(msg("DCR", "SYS-1#system-status#Home Bypass#Home"));
        AlarmActivity alarm = open(AlarmActivity.class);
        ViewFlipper flip = alarm.findViewById(R.id.viewflip);
        assertEquals(R.id.llBypassLayout, flip.getCurrentView().getId());
        assertTrue(alarm.findViewById(R.id.llBypass).isShown());
        alarm.findViewById(R.id.llBypass).performClick();
        // Tapping bypass before any arm option goes straight to the arming/disarming progress
        // view.
        assertEquals(R.id.llArmingDisarming, flip.getCurrentView().getId());
    }

    @Test
    public void alertsKeepTheNoAlertsTextWhenThePhoneSendsNone() {
        synced();
        DLWearAppData.getInstance().setSystemAlerts(null);
        AlertActivity alerts = open(AlertActivity.class);
        // the phone's list once the last alert has cleared
        alerts.onMessageReceived(msg("alerts", ""));
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.noAlerts).getVisibility());
    }
}
