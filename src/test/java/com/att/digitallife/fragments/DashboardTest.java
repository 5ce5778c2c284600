/*
 * Tests the home dashboards against the dashboard service reached through an observer
 * RestServicesManager. Paging, titles and widget texts must follow the stored dashboards and
 * device state, and tiles must fit the screen. Widgets must be dragged, removed and saved, and a
 * dashboard must be added, renamed and deleted with its name checked. The add menu must refuse an
 * eighth dashboard. Each test that changes the stored dashboards reads the list first and saves it
 * back in a finally block, so the next test starts from the same set.
 */
package com.att.digitallife.fragments;

import static com.att.digitallife.homewidgets.Dash.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.homewidgets.DeviceLightGroupContainer;
import com.att.digitallife.homewidgets.DoorLockWidget;
import com.att.digitallife.homewidgets.SmartPlugWidget;
import com.att.digitallife.homewidgets.ThermostatWidget;
import com.att.digitallife.views.EditShortcutsOptionsMenu;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboards after sign-in, rearranging and removing widgets, and adding, renaming, deleting a dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** The dashboards the stand-in holds now. */
    private static ArrayList<Dashboard> stored(RestServicesManager o) throws Exception {
        // Each call runs initSuperController and then asks the dashboard service, so a test can
        // call stored again after the screen saves and compare the new list.
        o.initSuperController();
        return o.getDashboardService().getUserDashboards();
    }

    private static String names(ArrayList<Dashboard> list) {
        // A comma follows every name, so three dashboards give "Home,Upstairs,Garage," and an
        // empty list gives an empty string; the expected strings keep that trailing comma.
        StringBuilder b = new StringBuilder();
        for (Dashboard d : list) {
            b.append(d.getName()).append(',');
        }
        return b.toString();
    }

    @Test
    public void dashboardsShowTheServersWidgetsAndChanges() throws Exception {
        set("SP-1", "switch", "off");
        RestServicesManager o = observer();
        FragmentActivity a = home();
        ViewPager pager = a.findViewById(R.id.viewPagerCustomDashboard);
        assertEquals(stored(o).size(), pager.getAdapter().getCount());
        assertEquals("Home", a.getActionBar().getTitle().toString());
        // All texts of the Home grid are joined into one string, so each expected label, including
        // the weather and program text, is checked by containment, and a failure message shows
        // what was there.
        String shown = texts(grid(page(a, "Home")));
        for (String s : new String[] {"Living Room Lamp", "Front Door Lock", "Hallway Thermostat", "Front Doorbell", "Driveway Camera",
            "Garage Door", "Main Water Valve", "Coffee Maker", "Nest Thermostat", "Dallas, TX", "78°", "Porch light at dusk"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        final SmartPlugWidget plug = widget(a, "Home", SmartPlugWidget.class);
        set("SP-1", "switch", "on");
        // A backend change reaches the widget only later, so the status is awaited before it is
        // asserted; the final switch back to off restores the starting state.
        await(() -> "On".equals(text(plug, R.id.tvDeviceStatus)));
        assertEquals("On", text(plug, R.id.tvDeviceStatus));
        set("SP-1", "switch", "off");
        await(() -> "Off".equals(text(plug, R.id.tvDeviceStatus)));
        // Page index 1 is the second stored dashboard, and the action bar title must follow the
        // page shown.
        pager.setCurrentItem(1);
        assertEquals("Upstairs", a.getActionBar().getTitle().toString());
    }

    @Test
    public void homeTilesHaveASizeAndLieWithinTheScreen() throws Exception {
        FragmentActivity a = home();
        GridLayout g = grid(page(a, "Home"));
        for (int i = 0; i < g.getChildCount(); i++) {
            View tile = g.getChildAt(i);
            int[] at = new int[2];
            tile.getLocationOnScreen(at);
            // With a tile 300 wide at x 40 on a 360 wide root, 40 + 300 = 340 passes, while at x
            // 80 the sum of 380 would fail.
            assertTrue(tile + " at " + at[0], tile.getWidth() > 0 && tile.getHeight() > 0 && at[0] >= 0 && at[0] + tile.getWidth() <= g.getRootView().getWidth());
            int blank = tile.getHeight() - ((ViewGroup) tile).getChildAt(0).getHeight(); // below what the tile shows
            // The limit is 150 dp in pixels: at density 2.0 it is 300 px, so a 400 px tile whose
            // content is 120 px high (280 px blank) passes.
            assertTrue(tile + " has " + blank + " px blank", blank < 150 * tile.getResources().getDisplayMetrics().density);
        }
        ViewGroup lamps = widget(a, "Home", DeviceLightGroupContainer.class).findViewById(R.id.lightGroupLinearLayout);
        // Every lamp row in the light group container must have been laid out with a height above
        // zero.
        for (int i = 0; i < lamps.getChildCount(); i++) {
            assertTrue(lamps.getChildAt(i) + " is " + lamps.getChildAt(i).getHeight() + " high", lamps.getChildAt(i).getHeight() > 0);
        }
    }

    private static DragEventBuilder drag(int action, View dragged) {
        // Builds a drag event of the given action that carries the dragged view as its local
        // state.
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged);
    }

    @Test
    public void widgetsAreRearrangedRemovedAndSaved() throws Exception {
        RestServicesManager o = observer();
        // The list is read before any change so the finally block can save it back.
        ArrayList<Dashboard> before = stored(o);
        try {
            FragmentActivity a = home();
            UserDashboardFragment home = page(a, "Home");
            GridLayout grid = grid(home);
            widget(a, "Home", DoorLockWidget.class).performLongClick();
            assertEquals(View.VISIBLE, home.getView().findViewById(R.id.llCustomizeOptions).getVisibility());
            View plug = widget(a, "Home", SmartPlugWidget.class);
            // Dropping the plug on the remove button asks for confirmation; the plug leaves the
            // grid on confirm, and Cancel then brings it back, so nothing is kept until Save.
            home.getRemoveButton().dispatchDragEvent(drag(DragEvent.ACTION_DROP, plug).build());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            assertEquals(null, widget(a, "Home", SmartPlugWidget.class));
            home.getView().findViewById(R.id.cancelButton).performClick();
            assertTrue(widget(a, "Home", SmartPlugWidget.class) != null);
            idle(200);

            widget(a, "Home", DoorLockWidget.class).performLongClick();
            idle(200);
            // The lock is fetched again after the idle, long-clicked, and then the grid receives
            // DRAG_STARTED before the drop lands on the thermostat.
            View lock = widget(a, "Home", DoorLockWidget.class);
            lock.performLongClick();
            grid.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, lock).build());
            widget(a, "Home", ThermostatWidget.class).dispatchDragEvent(drag(DragEvent.ACTION_DROP, lock).build());
            // The lock must land right after the thermostat: with the thermostat at index 1, the
            // lock ends up at index 2.
            assertEquals(grid.indexOfChild(widget(a, "Home", ThermostatWidget.class)) + 1, grid.indexOfChild(lock));
            plug = widget(a, "Home", SmartPlugWidget.class);
            home.getRemoveButton().dispatchDragEvent(drag(DragEvent.ACTION_DROP, plug).build());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            home.getView().findViewById(R.id.saveButton).performClick();
            // The options bar hiding marks the end of the save, so it is awaited before the stored
            // list is read.
            await(() -> home.getView().findViewById(R.id.llCustomizeOptions).getVisibility() == View.GONE);

            StringBuilder types = new StringBuilder();
            for (Item i : stored(o).get(0).getItems()) {
                // Device items are listed by device type and other items by identifier, so the
                // saved first dashboard must start with light control, thermostat and door lock in
                // that order and hold no smart plug.
                types.append(i.getData() instanceof DeviceData ? ((DeviceData) i.getData()).getType() : i.getIdentifier()).append(',');
            }
            assertTrue(types.toString(), types.toString().startsWith("light-control,thermostat,door-lock,"));
            assertTrue(types.toString(), !types.toString().contains("smart-plug"));
        } finally {
            // Saving the earlier list back undoes the changes even when an assertion above failed.
            o.getDashboardService().saveUserDashboard(GW, before);
        }
    }

    /** Ticks the first device of the type on the edit screen's device list. */
    private static void pick(FragmentActivity a, String type) {
        EditShortcutsOptionsMenu menu = (EditShortcutsOptionsMenu) ((ViewGroup) a.findViewById(R.id.devicesView)).getChildAt(0);
        ExpandableListView list = menu.findViewById(R.id.shortcutsOptionsList);
        // The group is the index of the type among the adapter's headers, and it is expanded first
        // so its first child has a flat list position to click.
        int group = menu.getEditShortcutsAdapter().listDataHeader.indexOf(type);
        menu.expandGroup(group);
        View row = menu.getEditShortcutsAdapter().getChildView(group, 0, false, null, list);
        // The row view comes straight from the adapter and is passed with the flat position of the
        // group's first child, as a real tap on that row would be.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
    }

    /** Types the name and taps Save. */
    private static void save(FragmentActivity a, String name) {
        ((TextView) a.findViewById(R.id.etDashboardName)).setText(name);
        a.findViewById(R.id.saveButton1).performClick();
    }

    /** Taps OK on the saved message, which goes back to Home, and waits for Home to have saved. */
    private static void saved(FragmentActivity a, String title) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick();
        // The action bar title reaching the given name is how the helper knows the saved dashboard
        // is showing.
        await(() -> title.equals(a.getActionBar().getTitle().toString()));
    }

    /** Shows the third dashboard and opens its edit screen from the menu. */
    private static void editThird(FragmentActivity a) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).setCurrentItem(2);
        // Menu item 2 opens the edit screen for the page shown, so the pager is moved to index 2
        // before it.
        Shadows.shadowOf(a).clickMenuItem(2);
        shown(a);
    }

    @Test
    public void dashboardIsAddedRenamedAndDeleted() throws Exception {
        RestServicesManager o = observer();
        ArrayList<Dashboard> before = stored(o);
        try {
            FragmentActivity a = home();
            // Menu item 1 starts a new dashboard.
            Shadows.shadowOf(a).clickMenuItem(1);
            shown(a);
            pick(a, "smart-plug");
            save(a, "");
            // An empty name is refused with a toast, and the second save, with a name, goes
            // through.
            assertEquals(a.getString(R.string.dashboardNameEmptyToast), ShadowToast.getTextOfLatestToast());
            save(a, "Garage");
            saved(a, "Garage");
            ArrayList<Dashboard> now = stored(o);
            // The new dashboard is appended third; its first item is the ticked plug, and its page
            // shows that plug as Coffee Maker.
            assertEquals("Home,Upstairs,Garage,", names(now));
            assertEquals("smart-plug", ((DeviceData) now.get(2).getItems().get(0).getData()).getType());
            assertTrue(texts(grid(page(a, "Garage"))).contains("Coffee Maker"));

            editThird(a);
            save(a, "home");
            // "home" clashes with the existing Home despite the different case, so name checks
            // must ignore case.
            assertEquals(a.getString(R.string.dashboardNameDuplicateToast), ShadowToast.getTextOfLatestToast());
            save(a, "Workshop");
            saved(a, "Workshop");
            assertEquals("Home,Upstairs,Workshop,", names(stored(o)));

            editThird(a);
            View delete = a.findViewById(R.id.deleteDashboard);
            await(() -> delete.isShown() && delete.isEnabled() && delete.getWidth() > 0 && delete.getHeight() > 0);
            // The button is asserted again after the wait, so a timeout fails on this line with
            // the same condition.
            assertTrue(delete.isShown() && delete.isEnabled() && delete.getWidth() > 0 && delete.getHeight() > 0);
            delete.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            // After the confirmation the screen must return to Home with two pages, and only the
            // third dashboard may leave the stored list.
            await(() -> shown(a) instanceof HomeFragment && ((ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).getAdapter().getCount() == 2);
            assertEquals("Home,Upstairs,", names(stored(o)));
            assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).getAdapter().getCount());
        } finally {
            o.getDashboardService().saveUserDashboard(GW, before);
        }
    }

    @Test
    public void noEighthDashboard() throws Exception {
        RestServicesManager o = observer();
        ArrayList<Dashboard> before = stored(o), seven = new ArrayList<>(before);
        // The copy is padded with empty dashboards named by their index; with two stored, Room 2
        // to Room 6 are added.
        while (seven.size() < 7) {
            Dashboard room = new Dashboard();
            room.initializeEmpty("Room " + seven.size());
            seven.add(room);
        }
        // The seven dashboards are saved before the screen opens, so the pager loads all of them.
        o.getDashboardService().saveUserDashboard(GW, seven);
        try {
            FragmentActivity a = home();
            assertEquals(7, ((ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).getAdapter().getCount());
            Shadows.shadowOf(a).clickMenuItem(1);
            // At seven dashboards, the add menu item must show the limit toast and leave Home
            // showing.
            assertEquals(a.getString(R.string.dashboardLimitToast), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(a) instanceof HomeFragment);
        } finally {
            o.getDashboardService().saveUserDashboard(GW, before);
        }
    }
}
