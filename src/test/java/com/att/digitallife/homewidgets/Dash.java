package com.att.digitallife.homewidgets;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.fragments.UserDashboardFragment;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** For the dashboard tests: the signed-in home screen, its widgets and the stand-in's device state. */
public final class Dash {

    public static final String GW = "GW-7F3A-1001";

    private Dash() {
    }

    /** Signs in as master and returns the main screen once Home has settled. */
    public static FragmentActivity home() throws Exception {
        FragmentActivity a = (FragmentActivity) AppSession.signIn("master", "Master#2024");
        assertTrue(AppSession.settled()); // the dashboard's loads
        idle(1100); // and past the home screen's re-pin, a second after it starts, of a camera pinned before
        return a;
    }

    /** Lets about ms milliseconds pass, on the clock and for the app's threads, running the main looper. */
    public static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds (forty seconds at most, for a busy machine). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            idle(50);
        }
    }

    /** The screen shown in the main screen's container. */
    public static Fragment shown(FragmentActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dashboard page named name. */
    public static UserDashboardFragment page(FragmentActivity a, String name) {
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (name.equals(((UserDashboardFragment) f).getDashboard().getName())) {
                return (UserDashboardFragment) f;
            }
        }
        return null;
    }

    public static GridLayout grid(UserDashboardFragment page) {
        return page.getView().findViewById(R.id.dashboardGridLayout);
    }

    /** The first widget of the type on the named dashboard. */
    public static <T extends View> T widget(FragmentActivity a, String dashboard, Class<T> type) {
        GridLayout g = grid(page(a, dashboard));
        for (int i = 0; i < g.getChildCount(); i++) {
            if (type.isInstance(g.getChildAt(i))) {
                return type.cast(g.getChildAt(i));
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown in the view, joined by "|". */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The value the stand-in holds now, read by a second client of its own (signed in as guest). */
    public static String server(String guid, String label) throws Exception {
        RestServicesManager o = observer();
        o.getDeviceService().getDevicesAll(GW);
        return o.getDeviceService().getDeviceMap().get(guid).getAttributeValue(label);
    }

    /** A client of the stand-in apart from the app's session, signed in as guest. */
    public static RestServicesManager observer() throws Exception {
        RestServicesManager o = new RestServicesManager("127.0.0.1:" + AppSession.backend().getPort());
        o.getUserService().authenticateUser("guest", "Guest#2024", "DL", true, false);
        return o;
    }

    /** Sets device values on the stand-in before or after a test, as the guest with the guest's PIN. */
    public static void set(String guid, String... labelsAndValues) throws Exception {
        RestServicesManager o = observer();
        o.getUserService().authenticatePin(GW, "5678");
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            o.getDeviceService().changeDeviceValue(GW, guid, labelsAndValues[i], labelsAndValues[i + 1]);
        }
    }

    /** Types the PIN on the PIN pad once it shows, and waits for the app's check of it and the change it lets through. */
    public static void pin(String pin) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof DigitalLifePinPadDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog pad = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
            R.id.button7, R.id.button8, R.id.button9};
        for (char c : pin.toCharArray()) {
            pad.findViewById(keys[c - '0']).performClick();
        }
        assertTrue(AppSession.settled()); // the check runs in the background, behind its wait dialog
    }
}
