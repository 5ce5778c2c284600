package com.att.digitallife.fragments.systemsettings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** For the system settings and my account tests: sections, tabs, taps that open screens, dialogs. */
public final class SettingsScreens {

    static {
        // as on Android, a spinner reports a selection only when it changes (screens select in their own listener)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private SettingsScreens() {
    }

    /** Runs the main looper until the condition holds (eight seconds at most); returns whether it held. */
    public static boolean until(Callable<Boolean> done) {
        return AppSession.await(40, done);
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
        // the tab has loaded when the app's background tasks are done and their results shown
        assertTrue(AppSession.settled());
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
        assertTrue(until(() -> list.getChildCount() > 0));
        return list;
    }

    /** Taps a row of the list and returns the screen it opens. */
    public static Activity row(ListView list, int position) throws Exception {
        list.setSelection(position);
        until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return AppSession.open(AppSession.nextStarted((Activity) list.getContext()));
    }

    /** Taps the row of the profile with this user name and returns the profile screen. */
    public static Activity profile(ListView list, String userName) throws Exception {
        int row = list.getCount() - 1;
        while (row > 0 && !((UserProfile) list.getItemAtPosition(row)).getUserName().equals(userName)) {
            row--;
        }
        return row(list, row);
    }

    /** Types the text into the field. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view, which must be on screen. */
    public static void press(Activity on, int id) {
        assertTrue(on.findViewById(id).isShown());
        on.findViewById(id).performClick();
    }

    /** Taps the view, which must be on screen, and returns the screen it opens, created and shown. */
    public static Activity tap(Activity on, int id) throws Exception {
        press(on, id);
        return AppSession.open(AppSession.nextStarted(on));
    }

    /** A second client of the app's REST layer, signed in as this user; null if the server refuses. */
    public static RestServicesManager client(String user, String password) throws RestServicesException {
        RestServicesManager rest = new RestServicesManager(System.getProperty("backend.host"));
        return "0".equals(rest.getUserService().authenticateUser(user, password, "DL", true, false).status) ? rest : null;
    }

    /** The profile of this user name as the server holds it now, read through the app's REST client; null if none. */
    public static UserProfile serverProfile(String userName) throws Exception {
        for (UserProfile p : DLAppData.instance().getRestManager().getUserProfiles(DLAppData.instance().getGatewayId()).getContent()) {
            if (p.getUserName().equals(userName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The phone's storage as on Android, for a test that shows a downloaded PDF: the public folders lie
     * in external storage, and the file provider knows this test's folders (the library keeps those of
     * an earlier test of the JVM).
     */
    public static void storage() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Taps a button of the dialog shown last. */
    public static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
