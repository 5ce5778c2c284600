package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowLooper;

/** For the system settings and my account tests: sections, tabs, taps that open screens, dialogs. */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Runs the main looper until the condition holds (eight seconds at most); returns whether it held. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 160; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Signs in and opens a drawer section (6 my account, 7 system settings) on the tab of that title. */
    public static DigitalLifeMainActivity open(String user, String password, int section, int tab) throws Exception {
        return open((DigitalLifeMainActivity) AppSession.signIn(user, password), section, tab);
    }

    /** Opens a drawer section anew on the tab of that title. */
    public static DigitalLifeMainActivity open(DigitalLifeMainActivity main, int section, int tab) {
        main.onNavigationDrawerItemSelected(section, "", section);
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(section == 7 ? R.id.viewPagerSystemSettings : R.id.viewPagerMyAccounts);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).equals(main.getString(tab))) {
                pager.setCurrentItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Signs in and opens system settings on the user profiles tab with the list loaded. */
    public static ListView profiles(String user, String password) throws Exception {
        return profiles((DigitalLifeMainActivity) AppSession.signIn(user, password));
    }

    /** Opens system settings anew on the user profiles tab with the list loaded. */
    public static ListView profiles(DigitalLifeMainActivity main) throws Exception {
        open(main, 7, R.string.systemsettings_page_subtitle_userprofiles);
        ListView list = main.findViewById(R.id.lvUserProfilesList);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps a row of the list and returns the screen it opens. */
    public static Activity row(ListView list, int position) throws Exception {
        list.setSelection(position);
        until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return AppSession.open(AppSession.nextStarted((Activity) list.getContext()));
    }

    /** Taps the view, which must be on screen, and returns the screen it opens, created and shown, or null if none. */
    public static Activity tap(Activity on, int id) throws Exception {
        assertTrue(on.findViewById(id).isShown());
        on.findViewById(id).performClick();
        Intent next = AppSession.nextStarted(on);
        return next == null ? null : AppSession.open(next);
    }

    /** A second client of the app's REST layer, signed in as this user; null if the server refuses. */
    public static RestServicesManager client(String user, String password) throws Exception {
        RestServicesManager rest = new RestServicesManager(System.getProperty("backend.host"));
        return "0".equals(rest.getUserService().authenticateUser(user, password, "DL", true, false).status) ? rest : null;
    }

    /** The value the server holds now for a device's attribute, read through the app's REST client. */
    public static String serverValue(String guid, String label) throws Exception {
        for (Device d : DLAppData.instance().getRestManager().getDeviceService().getDevicesAll(DLAppData.instance().getGatewayId()).getContent()) {
            if (d.getDeviceGuid().equals(guid)) {
                return d.getAttributeValue(label);
            }
        }
        return null;
    }

    /** Taps a button of the dialog shown last. */
    public static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
