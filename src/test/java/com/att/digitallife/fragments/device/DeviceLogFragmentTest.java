/*
 * Drives the device log through DeviceScreens and AppSession. It opens the filter dialog with
 * customize, finds it with filter, and reads the server's saved device-log filter with saved. The
 * filter test saves a filter that keeps Back Door and drops Motion detected, then clears it,
 * checking both the log and the saved filter. The clear step leaves no saved filter behind for
 * later tests. Other tests cover the delete confirmation text and the two ways into the log from
 * the home screen's log widget.
 */
package com.att.digitallife.fragments.device;

import static com.att.digitallife.fragments.device.DeviceScreens.find;
import static com.att.digitallife.fragments.device.DeviceScreens.layout;
import static com.att.digitallife.fragments.device.DeviceScreens.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.homewidgets.Dash;
import com.att.digitallife.homewidgets.DeviceLogsWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device log shows the home's events; a device filter narrows it and clearing it shows them all again; deleting entries asks first. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogFragmentTest {

    /**
     * Taps the customize button and returns the open filter dialog, or null if none is showing.
     */
    static Dialog customize(Activity main) throws Exception {
        main.findViewById(R.id.buttonCustomizeView).performClick();
        return filter();
    }

    /** The device filter once the screen has settled, null if it is not open. */
    static Dialog filter() {
        // The screen must settle first. Then the first shown dialog that is still showing and
        // contains the filter's list view is returned.
        assertTrue(AppSession.settled());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.listView1) != null) {
                return d;
            }
        }
        return null;
    }

    /** The filter the server keeps for the device log, null if none. */
    static Object saved() {
        // A failed read fails the test with an unchecked exception, rather than being taken to
        // mean there is no filter.
        try {
            return DLAppData.instance().getRestManager().getCustomFilter(DLAppData.instance().getGatewayId(), "DEVICES").getContent();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void filtersTheLogByDevice() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        View log = log(main);
        // Both entries must show before filtering.
        assertNotNull(find(log, R.id.device_log_issue, "Motion detected"));
        assertNotNull(find(log, R.id.device_log_issue, "Back Door opened"));

        Dialog filter = customize(main);
        ListView rows = filter.findViewById(R.id.listView1);
        // Chooses row 3 of the filter's list, passing a row view built by the adapter.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        // Taps the select-all row before Back Door is chosen in the device list below.
        filter.findViewById(R.id.rlselectall).performClick();
        ExpandableListView devices = filter.findViewById(R.id.deviceLogDeviceFilterList);
        ExpandableListAdapter adapter = devices.getExpandableListAdapter();
        // Builds and checks every child of every group. Only a child named Back Door is clicked,
        // through the adapter acting as its own child click listener.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, devices);
                if (find(child, R.id.deviceName, "Back Door") != null) {
                    ((ExpandableListView.OnChildClickListener) adapter).onChildClick(devices, child, g, c, 0);
                }
            }
        }
        // Done closes the device choice, and Save stores the filter.
        filter.findViewById(R.id.buttonDoneCustomFilter).performClick();
        filter.findViewById(R.id.btnSave).performClick();
        // The filter has applied once Motion detected leaves the log, and Back Door opened must
        // remain.
        assertTrue(AppSession.await(100, () -> find(layout(log), R.id.device_log_issue, "Motion detected") == null));
        assertNotNull(find(log, R.id.device_log_issue, "Back Door opened"));
        assertTrue(AppSession.settled());
        // The server must now keep a filter for the device log.
        assertNotNull(saved());

        filter = customize(main);
        // Clearing and saving must show every entry again and leave no filter saved on the server.
        filter.findViewById(R.id.buttonClearCustomFilter).performClick();
        filter.findViewById(R.id.btnSave).performClick();
        assertTrue(AppSession.await(100, () -> find(layout(log), R.id.device_log_issue, "Motion detected") != null && saved() == null));
    }

    @Test
    public void deletingTheSelectedEntriesAsksAboutEntries() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        log(main);
        // Edit mode, select all, then delete opens a confirmation dialog.
        main.findViewById(R.id.buttonEditData).performClick();
        main.findViewById(R.id.selectAllLogsHeader).performClick();
        main.findViewById(R.id.buttonDeleteLog).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete Entries", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Are you sure you want to delete the selected entries?", ((TextView) ask.findViewById(R.id.tvInfo)).getText().toString());
        // Cancel deletes nothing, and Done leaves edit mode.
        ask.findViewById(R.id.btnCancel).performClick();
        main.findViewById(R.id.buttonDoneLog).performClick();
    }

    @Test
    public void customizeOpenedFromHomeEndsWhenGoingHome() throws Exception {
        FragmentActivity main = Dash.home();
        // Customize on the home screen's log widget opens the same filter dialog.
        Dash.widget(main, "Home", DeviceLogsWidget.class).findViewById(R.id.tvCustomizeLayout).performClick();
        assertNotNull(filter());
        // Going home must close the filter and leave the home screen shown with the Home title.
        main.findViewById(R.id.home_tab).performClick();
        assertNull(filter());
        assertTrue(Dash.shown(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.home), ((DigitalLifeMainActivity) main).getmTitle());
    }

    @Test
    public void viewAllOnHomesLogTileShowsTheLog() throws Exception {
        FragmentActivity main = Dash.home();
        View viewAll = Dash.widget(main, "Home", DeviceLogsWidget.class).findViewById(R.id.llViewAllDeviceLogsRootLayout);
        // The link must be shown, enabled and laid out with a size, so the tap stands for one a
        // user could make.
        assertTrue(viewAll.isShown() && viewAll.isEnabled() && viewAll.getWidth() > 0 && viewAll.getHeight() > 0);
        viewAll.performClick();
        // The log opens in framedLog and must show Motion detected.
        assertTrue(AppSession.await(100, () -> main.findViewById(R.id.framedLog) != null
                && find(layout(main.findViewById(R.id.framedLog)), R.id.device_log_issue, "Motion detected") != null));
    }
}
