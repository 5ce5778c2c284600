/*
 * Drives the device tiles through the Dash helpers and checks each command at the backend through
 * a guest client. Most checks go through the private tap helper. It waits out busy times, waits
 * until the app's cached value matches the backend, clicks, waits again and returns the backend's
 * value. Because of this, one tap's result is the starting state for the next. Tests set device
 * values first, and several restore shared devices in finally so later tests start from the same
 * values. Lock and garage commands pass through the PIN pad helper.
 */
package com.att.digitallife.homewidgets;

import static com.att.digitallife.homewidgets.Dash.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.VerticalSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.concurrent.TimeUnit;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Lights, locks, thermostats, garage door, valve, plug and blinds on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWidgetsTest {

    @Test
    public void lightsSwitchDimAndAllOnAndOff() throws Exception {
        set("LT-2", "switch", "off");
        try {
            FragmentActivity a = home();
            ViewGroup group = widget(a, "Home", DeviceLightGroupContainer.class).findViewById(R.id.lightGroupLinearLayout);
            // Children are addressed by index: 0 holds the all on and all off buttons, 2 is the
            // lamp with LT-1's dimmer, and 4 is the porch light, LT-2.
            View lamp = group.getChildAt(2), porch = group.getChildAt(4).findViewById(R.id.twoWayDeviceToggleLayout);
            // A direct click rather than tap(), so the backend value is read at once.
            porch.performClick();
            assertEquals("on", server("LT-2", "switch"));
            await(() -> "On".equals(text(group.getChildAt(4), R.id.tvDeviceStatus))); // the tile's refresh runs in the background
            assertEquals("On", text(group.getChildAt(4), R.id.tvDeviceStatus));
            // Starting from "on", tap must leave the porch light "off".
            assertEquals("off", tap(porch, "LT-2", "switch"));

            VerticalSeekBar dimmer = lamp.findViewById(R.id.seekBar);
            // setProgress alone sends nothing; the ACTION_UP that follows makes the bar commit 40
            // to LT-1.
            dimmer.setProgress(40);
            dimmer.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals("40", server("LT-1", "multilevel"));

            // All off and All on switch every light: the lamp, the porch light and its tile
            group.getChildAt(0).findViewById(R.id.btnOffToggle).performClick();
            // The joined value reads lamp, porch and tile, so "off|off|Off" means both switches
            // are off at the backend and the tile says Off.
            await(() -> "off|off|Off".equals(lights(group)));
            assertEquals("off|off|Off", lights(group));
            group.getChildAt(0).findViewById(R.id.btnOnToggle).performClick();
            await(() -> "on|on|On".equals(lights(group)));
            assertEquals("on|on|On", lights(group));
        } finally {
            set("LT-2", "switch", "off");
            set("LT-1", "switch", "on", "multilevel", "80");
        }
    }

    @Test
    public void dimmerTappedNearItsTopTurnsTheLampUp() throws Exception {
        set("LT-1", "switch", "on", "multilevel", "10");
        try {
            FragmentActivity a = home();
            ViewGroup group = widget(a, "Home", DeviceLightGroupContainer.class).findViewById(R.id.lightGroupLinearLayout);
            VerticalSeekBar dimmer = group.getChildAt(2).findViewById(R.id.seekBar);
            // The bar must be laid out with a real size, because the touch point is computed from
            // its width and height.
            assertTrue(dimmer.isShown() && dimmer.isEnabled() && dimmer.getWidth() > 0 && dimmer.getHeight() > 0);
            // a tap a sixth of the way down the bar, left of its middle: 100 - 100 / 6
            float x = dimmer.getWidth() / 4f, y = dimmer.getHeight() / 6f;
            long now = SystemClock.uptimeMillis();
            // DOWN and UP land on the same point 100 ms apart, which is read as a tap, not a drag.
            dimmer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            dimmer.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            // With a height of 600, for example, y is 100, giving 100 - 16.67 = 83.33. The
            // assertion fixes the bar's conversion of that point at 84.
            assertEquals("84", server("LT-1", "multilevel"));
        } finally {
            set("LT-1", "switch", "on", "multilevel", "80");
        }
    }

    @Test
    public void lockAsksForPinToUnlock() throws Exception {
        set("DL-1", "lock", "lock");
        FragmentActivity a = home();
        DoorLockWidget lock = widget(a, "Home", DoorLockWidget.class);
        // The toggle opens the PIN pad instead of sending at once.
        lock.findViewById(R.id.twoWayDeviceToggleLayout).performClick();
        // A wrong PIN leaves the lock locked and the pad still showing.
        pin("0000");
        assertEquals("lock", server("DL-1", "lock"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The right PIN sends the unlock.
        pin("1234");
        assertEquals("unlock", server("DL-1", "lock"));
        await(() -> a.getString(R.string.unlocked).equals(text(lock, R.id.tvDeviceStatus))); // the tile's refresh runs in the background
        assertEquals(a.getString(R.string.unlocked), text(lock, R.id.tvDeviceStatus));
    }

    @Test
    public void masterLocksAllWithoutThePin() throws Exception {
        set("DL-1", "lock", "unlock");
        FragmentActivity a = home();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).setCurrentItem(1);
        // The tile is on the second page, so the pager is moved to item 1 first.
        MasterDoorLockWidget all = widget(a, "Upstairs", MasterDoorLockWidget.class);
        View lockAll = all.findViewById(R.id.btnOnToggleDoorLock);
        // the tile offers Lock all and ends the busy state that ignores taps
        await(() -> lockAll.isEnabled() && all.findViewById(R.id.rlProgressBarLayout).getVisibility() == View.GONE);
        lockAll.performClick();
        await(() -> "lock".equals(server("DL-1", "lock")));
        assertEquals("lock", server("DL-1", "lock"));
    }

    @Test
    public void thermostatsChangeSetpointsAndModes() throws Exception {
        set("TD-1", "overlay", "off");
        set("TD-2", "overlay", "off");
        FragmentActivity a = home();
        // Each row holds a tile, its device and the setpoint label that the arrows change.
        Object[][] cases = {{widget(a, "Home", ThermostatWidget.class), "TH-1", "heat-setpoint"},
            {widget(a, "Home", NestThermostatWidget.class), "NT-1", "target-setpoint"},
            {widget(a, "Upstairs", HorstmannThermostatWidget.class), "HT-1", "heat-setpoint"}};
        for (Object[] c : cases) {
            View w = (View) c[0];
            String guid = (String) c[1], label = (String) c[2], before = server(guid, label);
            String up = tap(w.findViewById(R.id.thermostatUpArrow), guid, label);
            // Up must raise the value. Values are parsed as integers, so a fractional setpoint
            // would throw here.
            assertTrue(guid + " " + before + " -> " + up, Integer.parseInt(up) > Integer.parseInt(before));
            // Down must return exactly to the first value.
            assertEquals(guid, before, tap(w.findViewById(R.id.thermostatDownArrow), guid, label));
        }
        View manual = widget(a, "Upstairs", TadoThermostatWidget.class).findViewById(R.id.customToggleTadoManualMode);
        // The manual toggle turns TD-1's overlay on, and a second tap turns it off.
        assertEquals("on", tap(manual, "TD-1", "overlay"));
        assertEquals("off", tap(manual, "TD-1", "overlay"));
        TadoHotWaterHeaterWidget water = widget(a, "Upstairs", TadoHotWaterHeaterWidget.class);
        // The manual and auto buttons of the hot-water tile set TD-2's overlay on and off.
        assertEquals("on", tap(water.findViewById(R.id.manualTadoHotWaterHeaterToggleButton), "TD-2", "overlay"));
        assertEquals("off", tap(water.findViewById(R.id.autoTadoHotWaterHeaterToggleButton), "TD-2", "overlay"));
    }

    @Test
    public void garageValvePlugAndBlindsSwitch() throws Exception {
        set("GD-1", "garage-door-control", "close");
        set("WV-1", "valve", "open");
        set("SP-1", "switch", "off");
        set("BL-1", "switch", "open");
        FragmentActivity a = home();
        View garage = widget(a, "Home", GarageDoorWidget.class).findViewById(R.id.twoWayDeviceToggleLayout);
        garage.performClick();
        // The garage asks for the PIN. Afterwards both the control value and the reported state
        // are "open".
        pin("1234");
        assertEquals("open", server("GD-1", "garage-door-control"));
        assertEquals("open", server("GD-1", "garage-door-state"));
        assertEquals("close", tap(garage, "GD-1", "garage-door-control"));
        // Each row holds a tile class, a device, a label, the value expected after the first tap
        // and the value after the second.
        Object[][] cases = {{WaterShutOffWidget.class, "WV-1", "valve", "close", "open"},
            {SmartPlugWidget.class, "SP-1", "switch", "on", "off"}, {BlindsWidget.class, "BL-1", "switch", "close", "open"}};
        for (Object[] c : cases) {
            View w = widget(a, "Home", (Class<? extends View>) c[0]);
            // The tile is looked up on Home first, then on Upstairs.
            w = w != null ? w : widget(a, "Upstairs", (Class<? extends View>) c[0]);
            // i of 3 and 4 pick the two expected values in turn.
            for (int i = 3; i < 5; i++) {
                assertEquals(c[i], tap(w.findViewById(R.id.twoWayDeviceToggleLayout), (String) c[1], (String) c[2]));
            }
        }
        VerticalSeekBar blinds = widget(a, "Upstairs", BlindsWidget.class).findViewById(R.id.seekBar);
        // The blinds level follows the same commit on ACTION_UP as the dimmer; 60 is put back
        // afterwards.
        blinds.setProgress(35);
        blinds.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("35", server("BL-1", "multilevel"));
        set("BL-1", "multilevel", "60");
    }

    @Test
    public void thermostatsBackOnlineLeaveTheOfflineFace() throws Exception {
        FragmentActivity a = home();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).setCurrentItem(1);
        // Each row holds a thermostat tile class and its device.
        Object[][] cases = {{HorstmannThermostatWidget.class, "HT-1"}, {TadoThermostatWidget.class, "TD-1"},
            {TadoHotWaterHeaterWidget.class, "TD-2"}};
        for (Object[] c : cases) {
            View w = widget(a, "Upstairs", (Class<? extends View>) c[0]);
            // Status "1" shows the offline face, and "0" must hide it again; finally sets "0"
            // whatever happens.
            View offline = w.findViewById(R.id.thermostatOffline);
            try {
                set((String) c[1], "status", "1");
                await(offline::isShown);
                assertTrue(c[1] + " offline", offline.isShown());
                set((String) c[1], "status", "0");
                await(() -> !offline.isShown());
                assertTrue(c[1] + " online", !offline.isShown());
            } finally {
                set((String) c[1], "status", "0");
            }
        }
        View horstmann = widget(a, "Upstairs", HorstmannThermostatWidget.class);
        // Once online, the tile's heat and off mode buttons are visible again.
        assertTrue(horstmann.findViewById(R.id.modeHeat).isShown() && horstmann.findViewById(R.id.modeOff).isShown());
    }

    @Test
    public void blindsBackOnlineShowTheirLevel() throws Exception {
        FragmentActivity a = home();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).setCurrentItem(1);
        // Status "2" hides the blinds level, and "0" shows it again.
        View level = widget(a, "Upstairs", BlindsWidget.class).findViewById(R.id.tvDimmerValue);
        try {
            set("BL-1", "status", "2");
            await(() -> !level.isShown());
            assertTrue(!level.isShown());
            set("BL-1", "status", "0");
            await(level::isShown);
            assertTrue(level.isShown());
        } finally {
            set("BL-1", "status", "0");
        }
    }

    /** The lamp's and the porch light's switch at the stand-in, and what the porch light's tile shows. */
    private static String lights(ViewGroup group) throws Exception {
        // The backend's switch for the lamp and the porch light, plus the porch tile's status
        // text.
        return server("LT-1", "switch") + "|" + server("LT-2", "switch") + "|" + text(group.getChildAt(4), R.id.tvDeviceStatus);
    }

    /** Taps the view past the toggles' 3 s busy time, lets the thermostats' 2.5 s pause pass, and returns what the stand-in then holds. */
    private static String tap(View v, String guid, String label) throws Exception {
        // 3500 ms covers both the 3 s busy time and the 2.5 s pause.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(AppSession.settled()); // as a user waits for the tile's own loads and sends to end
        String now = server(guid, label);
        // Clicking before the app's cached value matches the backend could start the toggle from a
        // stale state.
        await(() -> now.equals(AppSession.attr(guid, label))); // and for the tile to show what the system last reported
        v.performClick();
        // The same wait after the click lets a background send and its pause finish before the
        // value is read.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertTrue(AppSession.settled()); // some tiles send in the background
        return server(guid, label);
    }
}
