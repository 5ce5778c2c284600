package com.att.digitallife.fragments.device;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** For the device, device settings, device log and alarm tests: the devices pages, rows and the PIN pad. */
public final class DeviceScreens {

    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
        R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private DeviceScreens() {
    }

    /** The value of a device attribute at the stand-in backend. */
    public static String value(String guid, String label) {
        try {
            return AppSession.backend().value(guid, label);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens Devices from the drawer and taps the room of that name; returns the list's holder. */
    public static View room(Activity main, String room) throws Exception {
        main.findViewById(R.id.devices_tab).performClick();
        assertTrue(AppSession.await(100, () -> main.findViewById(R.id.deviceListLayout) != null
                && find(main.findViewById(R.id.deviceListLayout), R.id.typeRoomName, room) != null));
        ((View) find(main.findViewById(R.id.deviceListLayout), R.id.typeRoomName, room).getParent()).performClick();
        View holder = main.findViewById(R.id.devicesRoomTypeListFragmentHolder);
        assertTrue(AppSession.await(100, () -> holder.findViewById(R.id.expList) != null && layout(holder).findViewById(R.id.deviceName) != null));
        assertTrue(AppSession.settled()); // the list's alerts load, which redraws the rows when it ends
        return holder;
    }

    /** The device's row in the list. */
    public static View row(View holder, String device) {
        View name = find(layout(holder), R.id.deviceName, device);
        while (((View) name.getParent()).findViewById(R.id.arrowBg) == null) {
            name = (View) name.getParent();
        }
        return (View) name.getParent();
    }

    /** Opens the settings of the device in the room (the row's details, then edit settings). */
    public static void settings(Activity main, String room, String device) throws Exception {
        View holder = room(main, room);
        row(holder, device).findViewById(R.id.arrowBg).performClick();
        assertTrue(AppSession.await(100, () -> layout(holder).findViewById(R.id.textViewEditSettings) != null));
        layout(holder).findViewById(R.id.textViewEditSettings).performClick();
        assertTrue(AppSession.await(100, () -> holder.findViewById(R.id.btnSaveDeviceSettings) != null));
        assertTrue(AppSession.settled()); // the settings' own loads, behind their wait dialog
    }

    /** Opens the Devices page on its device log tab, with the log loaded. */
    public static View log(Activity main) throws Exception {
        main.findViewById(R.id.devices_tab).performClick();
        assertTrue(AppSession.await(100, () -> main.findViewById(R.id.indicator) != null
                && ((ViewGroup) main.findViewById(R.id.indicator)).getChildCount() > 0
                && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildCount() > 2));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        View log = main.findViewById(R.id.framedLog);
        assertTrue(AppSession.await(100, () -> layout(log).findViewById(R.id.device_log_issue) != null));
        return log;
    }

    /** Measures and lays the view out tall enough to show every row. */
    public static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 4000);
        return v;
    }

    /** The first text view of that id and text under the view, null if none. */
    public static View find(View v, int id, String text) {
        if (v.getId() == id && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a PIN pad other than the one given, types the digits on it and returns it. */
    public static Dialog pin(Dialog shown, String digits) throws Exception {
        assertTrue(AppSession.await(100, () -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button0) != null));
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            pad.findViewById(DIGITS[c - '0']).performClick();
        }
        return pad;
    }

    /** Taps the dialog's confirming button (btnDelete of the shared warning layout). */
    public static void confirm() throws Exception {
        assertTrue(AppSession.await(100, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
    }
}
