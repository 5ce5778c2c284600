/*
 * Displays one user dashboard as a grid of home widgets and lets the user rearrange, remove, save
 * or delete it. addDashBoardItems takes the Dashboard at index dashboardID from the dashboard
 * service and copies its items, possibly adding programSuggestion and stpWidget items.
 * rearrangeDashBoardItems then sorts the items by layout position and asks getHomeWidgetLayout for
 * one widget per item, skipping items whose device or program is gone. Edit mode works on a copy
 * held in DLAppData: escapeEditMode discards it and rebuilds, while SaveDashboardAsyncTask writes
 * the grid's order back and uploads every dashboard. Much shared state lives in the DLAppData
 * singleton, and the code casts its activity to DigitalLifeMainActivity and its parent to
 * HomeFragment.
 */
package com.att.digitallife.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Dashboard.AlarmData;
import com.att.app2.core.api.rest.data.Dashboard.CareData;
import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.Layout;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.message.DashboardController.MessageDashboardController;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.AlarmBypassHandler;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.homewidgets.BaseHomeWidgetLayout;
import com.att.digitallife.homewidgets.BlindsWidget;
import com.att.digitallife.homewidgets.CameraWidget;
import com.att.digitallife.homewidgets.CareAlertsWidget;
import com.att.digitallife.homewidgets.DeviceDoorLockGroupContainer;
import com.att.digitallife.homewidgets.DeviceLightGroupContainer;
import com.att.digitallife.homewidgets.DeviceLogsWidget;
import com.att.digitallife.homewidgets.DoorLockWidget;
import com.att.digitallife.homewidgets.GarageDoorWidget;
import com.att.digitallife.homewidgets.HorstmannThermostatWidget;
import com.att.digitallife.homewidgets.LightDeviceWidget;
import com.att.digitallife.homewidgets.MasterDoorLockWidget;
import com.att.digitallife.homewidgets.MasterLightDeviceWidget;
import com.att.digitallife.homewidgets.NavigationShortcutWidget;
import com.att.digitallife.homewidgets.NestCamWidget;
import com.att.digitallife.homewidgets.NestThermostatWidget;
import com.att.digitallife.homewidgets.NewAlarmWidget;
import com.att.digitallife.homewidgets.OneWayGenericWidget;
import com.att.digitallife.homewidgets.ProgramSuggestionWidget;
import com.att.digitallife.homewidgets.ProgramWidget;
import com.att.digitallife.homewidgets.SmartPlugWidget;
import com.att.digitallife.homewidgets.SmsToPushConversionWidget;
import com.att.digitallife.homewidgets.TadoHotWaterHeaterWidget;
import com.att.digitallife.homewidgets.TadoThermostatWidget;
import com.att.digitallife.homewidgets.ThermostatWidget;
import com.att.digitallife.homewidgets.VideoDoorBellWidget;
import com.att.digitallife.homewidgets.WaterShutOffWidget;
import com.att.digitallife.homewidgets.WeatherWidget;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IDeviceLogAvailable;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.interfaces.IOnCancelDashboardCreationListener;
import com.att.digitallife.interfaces.IOnDashboardDeleteSelectedListener;
import com.att.digitallife.interfaces.IPlayCameraLiveFeedOnReturnListener;
import com.att.digitallife.interfaces.IWeatherUpdateListener;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.uicontrols.CustomScrollView.CustomScrollView;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Is hosted as a child of a HomeFragment and inside a DigitalLifeMainActivity; both are cast
 * without checks in several methods, so any other host throws ClassCastException. Listens for its
 * own button clicks, pull-to-refresh, returns from the full-screen camera view, and permission
 * results that it forwards to the program suggestion widget.
 */
public class UserDashboardFragment extends BaseNavigationFragment implements View.OnClickListener,
                                                                             IPlayCameraLiveFeedOnReturnListener,
                                                                             SwipeRefreshLayout.OnRefreshListener,
                                                                             ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used both as the fragment tag and as the back-stack entry name when openEditShortcutsPage
     * pushes the shortcut editor.
     */
    private static final String DASHBOARD_EDIT_SHORTCUTS_TAG = "EDIT_SHORTCUTS";
    /**
     * Compared with the "status" entry of the fragment arguments in onActivityCreated; when they
     * match, the fragment opens directly in customize mode. onClick clears the arguments after a
     * save so the next view creation opens normally.
     */
    private static final String CUSTOMIZED_DASHBOARD_STATE = "1";
    /**
     * Pixel step passed to smoothScrollBy for each drag-location event over a scroll anchor: the
     * top options bar scrolls by -25 (up) and the bottom anchor by +25 (down). SCROLL_VALUE_BY_X
     * keeps horizontal scroll at 0.
     */
    private static final int SCROLL_VALUE_BY_Y = 25;
    private static final int SCROLL_VALUE_BY_X = 0;
    public static final String CAPTURE_ATTRIBUTE_NAME = "capture";
    /**
     * The three size strings are matched by getWidgetWidth, getWidgetHeight and getLayoutParams;
     * any other value gives width 0, height 0 and a 1x1 span.
     */
    private static final String SMALL_SIZE = "small";
    private static final String MEDIUM_SIZE = "medium";
    private static final String LARGE_SIZE = "large";
    /**
     * Working list of items behind the grid. addDashBoardItems sets it to a fresh copy of the
     * dashboard's items plus any extra items. Customize mode replaces it with the list held in
     * DLAppData, and escapeEditMode sets it to null before rebuilding. The delete dialog removes
     * entries from it.
     */
    private ArrayList<Item> dashBoardItems;
    private DefaultFontIconTypefaceLinearLayout customizeDashBoard;
    private LinearLayout llCustomizeOptions;
    private Button removeButton;
    private Button saveButton;
    private Button cancelButton;
    private GridLayout gridLayout;
    private CustomScrollView homeScroll;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    /**
     * Loaded lazily by addDashBoardItems and kept afterwards because the instance is retained;
     * later calls reuse it instead of reading the service list again.
     */
    private Dashboard dashboard;
    /**
     * When true, SaveDashboardAsyncTask appends the dashboard to the service list instead of
     * replacing the entry at dashboardID, then clears the flag. Set by the factory or by
     * addDashBoardItems when dashboardID is past the end of the list.
     */
    private boolean bIsNewDashboard = false;
    /**
     * Snapshot of the global flag taken when the fragment is constructed; onResume rebuilds the
     * grid when the global value has changed since the snapshot and then updates it.
     */
    private boolean bHideStpWidget = DLAppData.instance().forceHideStpWidget;

    /**
     * Drop zone below the grid; dragging a widget over it scrolls the page down. It is shown only
     * in customize mode.
     */
    private View bottomAnchorView;

    public Button getRemoveButton() {
        return removeButton;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    /**
     * dashboardID is an index into the dashboard service's getUserDashboards list; index 0 is
     * marked as the default dashboard when it is loaded. The bundle is set as arguments only when
     * it is non-null.
     */
    public static UserDashboardFragment getFragment(Bundle bundle, int dashboardID) {
        UserDashboardFragment fragment = new UserDashboardFragment();
        fragment.dashboardID = dashboardID;
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Same as the other factory, but also sets bIsNewDashboard so the first save adds the
     * dashboard to the list instead of overwriting an existing entry.
     */
    public static UserDashboardFragment getFragment(Bundle bundle, int dashboardID, boolean bIsNewDashboard) {
        UserDashboardFragment fragment = new UserDashboardFragment();
        fragment.dashboardID = dashboardID;
        fragment.bIsNewDashboard = bIsNewDashboard;
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setDashboardID(int dashboardID) {
        this.dashboardID = dashboardID;
    }

    /**
     * Attached to the top options bar and the bottom anchor. While a dashboard widget is dragged
     * over either one, each location event scrolls the page a step toward that edge, so a widget
     * can be carried past the visible area.
     */
    private final View.OnDragListener onScrollDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            View widget = (View) event.getLocalState();
            switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (widget instanceof BaseHomeWidgetLayout) {
                        // Assumes the dragged widget sits exactly three parents below a
                        // ScrollView; a different nesting makes this cast throw.
                        final ScrollView mParent = (ScrollView) widget.getParent().getParent().getParent();
                        if (view.getId() == R.id.llCustomizeOptions) {
                            mParent.smoothScrollBy(SCROLL_VALUE_BY_X, -SCROLL_VALUE_BY_Y);
                        } else if (view.getId() == R.id.bottomAnchorView) {
                            mParent.smoothScrollBy(SCROLL_VALUE_BY_X, SCROLL_VALUE_BY_Y);
                        }
                    }
                    break;
                default:
                    break;
                // Makes the dragged widget visible again when any drag ends, whether or not it was
                // dropped on a target.
                case DragEvent.ACTION_DRAG_ENDED:
                    widget.setVisibility(View.VISIBLE);
                    break;

            }
            return true;
        }
    };
    /**
     * Orders items by ascending layout position; getPosition must return a Comparable, and a null
     * position would throw.
     */
    private final Comparator<Item> itemComparator = new Comparator<Item>() {
        @Override
        public int compare(Item item1, Item item2) {
            return (item1.getLayout().getPosition()).compareTo(item2.getLayout().getPosition());
        }
    };
    /**
     * Set by rearrangeDashBoardItems when a programSuggestion item gets a widget; onActivityResult
     * and onRequestPermissionsResult forward to it only while it is non-null.
     */
    private ProgramSuggestionWidget programSuggestionWidgetLayout;
    /**
     * Drop target behaviour of the remove button. It highlights and announces while a widget
     * hovers over it, and asks for confirmation on drop instead of removing the widget
     * immediately. The button is hidden again when the drag ends.
     */
    private final View.OnDragListener onRemoveDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            View widget = (View) event.getLocalState();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (view instanceof Button) {
                        // Highlight color while the dragged widget is over the button; DRAG_EXITED
                        // and DROP restore the normal drag color.
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWidgetOnDragEnteredBackground));
                        view.announceForAccessibility(getResources().getString(R.string.Remove));
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (view instanceof Button) {
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWidgetOnDragBackground));
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Removal happens only if the user confirms in the dialog. The widget is made
                    // visible again here, so it stays in place if the user cancels.
                    showDeleteConfirmationAlert(widget);
                    if (view instanceof Button) {
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWidgetOnDragBackground));
                    }
                    widget.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every drag end hides the remove button, so it is visible only while a drag
                    // is in progress.
                    removeButton.setVisibility(View.GONE);
                    break;
            }

            return true;
        }
    };
    /**
     * Camera device remembered by onReturnFromFullScreen. The end-of-scroll listener restarts
     * playback for it once, then clears it.
     */
    private Device playingDevice;
    private int dashboardID = 0;
    /**
     * Kept as a Boolean object because onRefresh synchronizes on it; true between entering
     * customize or direct edit mode and escapeEditMode.
     */
    private Boolean isInDashboardEditMode = false;
    /**
     * Set when the shortcut editor is opened. On the next onActivityCreated in edit mode it causes
     * an immediate save and is then cleared. The delete and cancel callbacks clear it without
     * saving.
     */
    private Boolean isDirectDeviceSelectionMode = false;
    /**
     * Set in onActivityCreated so the onResume that directly follows skips the refresh; widgets
     * were just built at that point.
     */
    private boolean initialView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        gridLayout = (GridLayout) rootView.findViewById(R.id.dashboardGridLayout);
        // ALIGN_BOUNDS aligns the widgets' outer edges rather than their margins, so tiles of
        // different spans line up in the grid.
        gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        customizeDashBoard = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.customizeButton);
        llCustomizeOptions = (LinearLayout) rootView.findViewById(R.id.llCustomizeOptions);
        removeButton = (Button) rootView.findViewById(R.id.removeButton);

        bottomAnchorView = rootView.findViewById(R.id.bottomAnchorView);

        saveButton = (Button) rootView.findViewById(R.id.saveButton);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        homeScroll = (CustomScrollView) rootView.findViewById(R.id.customScroll);
        LLog.d("Time check end   super:", new GregorianCalendar().getTimeInMillis() + " :" + "small");
        AppReportingAsyncTask  appReportingAsyncTask = new AppReportingAsyncTask();
        // Sends a reporting event tagged with the current time in milliseconds, on the thread
        // pool, marking when the dashboard view started building.
        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "dashboard_timeStart_" + System.currentTimeMillis());

        ForeSee.registerFragmentView(rootView);
        // Runs 500 ms later, after the grid has been filled. If any child is a video doorbell or
        // alarm widget, the page scrolls back to the top. Any exception from posting is ignored.
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        if ((gridLayout.getChildAt(i) instanceof VideoDoorBellWidget) || (gridLayout.getChildAt(i) instanceof NewAlarmWidget)) {
                            homeScroll.scrollTo(0, 0);
                        }
                    }
                }
            }, 500);
        } catch (Exception e) {

        }
        return rootView;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the fragment instance across configuration changes, so dashboardID, dashboard
        // and the mode flags survive; only the views are created again.
        setRetainInstance(true);
        LLog.d("onCreate UserDashboardFragment");

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialView = true;
        // Drag listeners and click listeners are wired here instead of in onCreateView, after the
        // activity exists, because the handlers cast getActivity().
        removeButton.setOnDragListener(onRemoveDragListener);
        llCustomizeOptions.setOnDragListener(onScrollDragListener);

        bottomAnchorView.setOnDragListener(onScrollDragListener);

        customizeDashBoard.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        homeScroll.setOnNotifyForesee(new CustomScrollView.OnScrollForeseeNotify() {
            @Override
            public void onForeSeeNotifyScroll() {
            }
        });
        // On a move, passes the scroll to the first video doorbell widget whose onScroll returns
        // true and stops there. On a press, refreshes the shared clock. Returning false lets the
        // ScrollView still handle the touch.
        homeScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        if ((gridLayout.getChildAt(i) instanceof VideoDoorBellWidget) && ((VideoDoorBellWidget) gridLayout.getChildAt(i)).onScroll()) {
                            break;
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DLAppData.instance().refreshClock(true);
                }
                return false;
            }
        });
        // playingDevice is set only by onReturnFromFullScreen, so this restarts playback at most
        // once per return, after scrolling settles, then clears it.
        homeScroll.setOnEndScrollListener(new CustomScrollView.OnEndScrollListener() {
            @Override
            public void onEndScroll() {
                if (playingDevice != null) {
                    DLAppData.instance().setCurrentScrollLiveCameraSelectedDevice(playingDevice);
                    onResumeScrollStartPlayBack();
                    playingDevice = null;
                }

            }
        });
        // Opens in customize mode when already editing (the retained flag) or when the arguments
        // carry status "1"; otherwise builds the normal grid.
        if (isInDashboardEditMode || (getArguments() != null && CUSTOMIZED_DASHBOARD_STATE.equals(getArguments().get("status")))) {
            removeAllViewsInGridLayout();
            dashboardCustomizeMode();
            // True when returning from the shortcut editor; the edited list is saved at once and
            // the flag cleared, so a second recreation does not save again.
            if (isDirectDeviceSelectionMode) {
                saveDashBoard();
                isDirectDeviceSelectionMode = false;
            }
        } else {
            addDashBoardItems();
        }

    }

    @Override
    public void onResume() {
        LLog.i("onResume UserDashboardFragment");
        super.onResume();
        if (getActivity() instanceof DigitalLifeMainActivity) {
            ((DigitalLifeMainActivity) getActivity()).onMovedAwayFromHome(false);
            ((DigitalLifeMainActivity) getActivity()).setIsHomeVisible(true);
        }

        ((DigitalLifeMainActivity) getActivity()).showWait(false);

        // On later resumes this runs a full refresh (cameras, weather, logs through onRefresh),
        // then asks every dashboard widget to redraw. The first resume after onActivityCreated
        // only clears the flag.
        if (false == initialView) {
            int count = gridLayout.getChildCount();
            onRefresh();
            for (int i = 0; i < count; i++) {
                if (gridLayout.getChildAt(i) instanceof BaseHomeWidgetLayout) {
                    ((BaseHomeWidgetLayout) gridLayout.getChildAt(i)).refreshUI();
                }
            }
        } else {
            initialView = false;
        }
        // A value other than -1 means the user is coming back from the full-screen camera view;
        // registering as listener lets playCameraLiveFeed call onReturnFromFullScreen.
        if (DLAppData.instance().getJumpFromCameraFullScreenTo() != -1) {
            DLAppData.instance().setPlayCameraLiveFeedOnReturnListener(this);
        }
        if (isInDashboardEditMode) {
            ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.edit) + " " + dashboard.getName(),
                                                                true, R.string.close_unicode);
        }
        // Rebuilds the grid when the global stpWidget flag changed since the last check, so
        // addDashBoardItems can add or drop that item.
        if (bHideStpWidget != DLAppData.instance().forceHideStpWidget) {
            removeAllViewsInGridLayout();
            addDashBoardItems();
            bHideStpWidget = DLAppData.instance().forceHideStpWidget;
        }
    }

    /**
     * Reads the full-screen exit code and the camera that was playing, then acts on it. Code 1
     * resumes playback in the matching grid tile. The other handled codes navigate away and close
     * the live stream, which needs playingDevice non-null. Unknown codes do nothing.
     */
    void onReturnFromFullScreen() {

        int jumpTO = DLAppData.instance().getJumpFromCameraFullScreenTo();
        playingDevice = DLAppData.instance().getCurrentLiveCameraSelectedDevice();

        switch (jumpTO) {
        case 1:
            onResumeStartPlayBack();
            break;

        // Archive
        case 3:

            onCameraFullScreenArchiveClick();
            closeLiveFeedStream();
            break;

        // Device Settings
        case 2:

            onCameraFullScreenSettingsClick();
            closeLiveFeedStream();
            break;

        // Help
        case 4:
            onCameraFullScreenHelpClick();
            closeLiveFeedStream();
            break;
        }

        // Stores the same code back, so the value stays set after it has been handled here.
        DLAppData.instance().setJumpFromCameraFullScreenTo(jumpTO);
    }

    /**
     * Reads the player and stream URL before clearing them from DLAppData, because
     * closeLiveStreamSession needs both and they are gone after the clear calls. playingDevice
     * must be non-null.
     */
    void closeLiveFeedStream() {
        CustomDLplayer player = DLAppData.instance().getCameraLiveFeedPlayerInstance();
        String url = DLAppData.instance().getCameraLiveFeedUrl(playingDevice.getDeviceGuid());
        DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
        DLAppData.instance().clearCameraLiveFeedUrl(playingDevice.getDeviceGuid());
        DLAppData.instance().clearCurrentSelectedCameraDevice();
        DLAppData.instance().closeLiveStreamSession(player, url);
        DLAppData.instance().setCurrentLiveCameraSelectedDevice(null);

    }

    /**
     * Finds the camera tile whose name equals the device's "name" attribute and resumes playback
     * there. Matching is by display name, so with two cameras of the same name only the first in
     * grid order plays.
     */
    private void onResumeStartPlayBack() {
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
            Device device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
            if (device != null) {
                int count = gridLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (gridLayout.getChildAt(i) instanceof CameraWidget) {
                        CameraWidget widget = (CameraWidget) gridLayout.getChildAt(i);
                        String deviceName = device.getAttributeValue("name");
                        String widgetName = widget.getCameraName();
                        if (deviceName.equals(widgetName)) {
                            widget.startPlayBackOnResume();
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Same name lookup as onResumeStartPlayBack, but reads the scroll-selected device and hides
     * the tile's progress indicator before resuming.
     */
    private void onResumeScrollStartPlayBack() {
        if (DLAppData.instance().getCurrentScrollLiveCameraSelectedDevice() != null) {
            Device device = DLAppData.instance().getCurrentScrollLiveCameraSelectedDevice();
            if (device != null) {
                int count = gridLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (gridLayout.getChildAt(i) instanceof CameraWidget) {
                        CameraWidget widget = (CameraWidget) gridLayout.getChildAt(i);
                        String deviceName = device.getAttributeValue("name");
                        String widgetName = widget.getCameraName();
                        if (deviceName.equals(widgetName)) {
                            widget.showFlagProgress(false);
                            widget.startPlayBackOnResume();
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void playCameraLiveFeed() {
        onReturnFromFullScreen();
    }



    /**
     * Opens the device's support page only when a URL can be built, the first gateway's capability
     * getHelpExternalToNative is "true", and DLAppData.isInternational returns false. The page is
     * opened by a token task on the thread pool.
     */
    void onCameraFullScreenHelpClick() {
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
            Device device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
            String url = device.getSupportUrl();
            url = Utilities.getInstance().getCompleteSupportUrl(url);
            if (url != null && "true".equals(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative())) {
                boolean isInternational = false;
                isInternational = DLAppData.instance().isInternational();
                if (isInternational == false) {
                    (new GetATSWebTokenTask(getActivity(), url)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Does nothing without a selected camera; otherwise asks the activity to jump, if it
     * implements IJumpToLocation.
     */
    private void onCameraFullScreenArchiveClick() {
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() == null) {
            return;
        }
        if (getActivity() instanceof IJumpToLocation) {
            ((IJumpToLocation) getActivity()).jumpTo(9, 1);
        }
    }

    private void onCameraFullScreenSettingsClick() {
        if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() == null) {
            return;
        }
        if (getActivity() instanceof IJumpToLocation) {
            ((IJumpToLocation) getActivity()).jumpTo(8, 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((DigitalLifeMainActivity) getActivity()).setIsHomeVisible(true);
    }

    /**
     * Detaches the alarm widget from the alarm manager and drops the camera-return listener, so
     * neither is called back while the fragment is paused.
     */
    @Override
    public void onPause() {
        LLog.i("onPause UserDashboardFragment");
        super.onPause();
        if (alarmWidget != null) {
            DLAppData.instance().getAlarmManager().removeListener(alarmWidget);
        }
        DLAppData.instance().setPlayCameraLiveFeedOnReturnListener(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.customizeButton) {
            dashboardCustomizeMode();
            // Customize mode disables the swipe layout, but a refresh already in progress still
            // shows its spinner, so the spinner is turned off here.
            swipeRefreshLayout.setRefreshing(false);
        } else if (view.getId() == R.id.saveButton) {
            saveDashBoard();

            if (getArguments() != null) {
                // Clears the arguments after a save so a recreated view does not find status "1"
                // and open in customize mode again.
                getArguments().clear();
            }
        } else if (view.getId() == R.id.cancelButton) {
            escapeEditMode();
            Utilities.getInstance().hideKeyboard(getActivity());
        }
    }

    /**
     * Turns dragging and customize styling on or off for every dashboard widget; does nothing when
     * the grid is missing or empty.
     */
    private void updateDragAndDropListeners(boolean setDragListeners) {
        if (gridLayout == null || gridLayout.getChildCount() == 0) {
            return;
        }
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (gridLayout.getChildAt(i) instanceof BaseHomeWidgetLayout) {
                ((BaseHomeWidgetLayout) gridLayout.getChildAt(i)).updateDragAndDropListeners(setDragListeners);
                ((BaseHomeWidgetLayout) gridLayout.getChildAt(i)).setWidgetInCustomizeMode(setDragListeners);
            }
        }
    }

    /**
     * Enters edit mode like dashboardCustomizeMode but leaves the customize button visible, keeps
     * the options bar and bottom anchor hidden, and does not enable dragging. Because of this,
     * isCustomizeMode still returns false.
     */
    void dashboardDirectEditMode() {
        isInDashboardEditMode = true;
        swipeRefreshLayout.setEnabled(false);
        cloneCustomizeDashBoardItems();
        ((DigitalLifeMainActivity) getActivity()).getmNavigationDrawerFragment().getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getActivity() instanceof DigitalLifeMainActivity) {
            ((DigitalLifeMainActivity) getActivity()).onMovedAwayFromHome(true);
        }
        ((HomeFragment) (getParentFragment())).setPagerSwipeEnabled(false);

        AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "dashboard_rearrange");
        ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.edit) + " " + dashboard.getName(), true, R.string.close_unicode);
    }

    /**
     * Enters edit mode. Locks the navigation drawer and the parent pager, swaps in the DLAppData
     * copy of the items, rebuilds the grid from it, and turns on dragging for the new widgets. The
     * drag listeners are set after cloneCustomizeDashBoardItems because that call replaces every
     * widget.
     */
    void dashboardCustomizeMode() {
        isInDashboardEditMode = true;
        swipeRefreshLayout.setEnabled(false);
        llCustomizeOptions.setVisibility(View.VISIBLE);
        customizeDashBoard.setVisibility(View.GONE);
        bottomAnchorView.setVisibility(View.VISIBLE);
        cloneCustomizeDashBoardItems();
        updateDragAndDropListeners(true);
        ((DigitalLifeMainActivity) getActivity()).getmNavigationDrawerFragment().getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getActivity() instanceof DigitalLifeMainActivity) {
            ((DigitalLifeMainActivity) getActivity()).onMovedAwayFromHome(true);
        }
        ((HomeFragment) (getParentFragment())).setPagerSwipeEnabled(false);

        AppReportingAsyncTask  appReportingAsyncTask = new AppReportingAsyncTask();
        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "dashboard_rearrange");
        ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.edit) + " " + dashboard.getName(), true, R.string.close_unicode);
    }

    public void saveDashBoard() {
        (new SaveDashboardAsyncTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteDashboard() {
        (new DeleteDashboardAsyncTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        if (isInDashboardEditMode) {
            escapeEditMode();
        }
    }

    /**
     * Leaves edit mode and unlocks the drawer and pager. Drops the DLAppData edit copy and nulls
     * dashBoardItems, then rebuilds from the dashboard object, so unsaved rearrangements and
     * removals are lost. After a successful save the dashboard already holds the new items.
     */
    private void escapeEditMode() {
        isInDashboardEditMode = false;
        swipeRefreshLayout.setEnabled(true);
        llCustomizeOptions.setVisibility(View.GONE);
        customizeDashBoard.setVisibility(View.VISIBLE);
        ((DigitalLifeMainActivity) getActivity()).getmNavigationDrawerFragment().getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (getActivity() instanceof DigitalLifeMainActivity) {
            ((DigitalLifeMainActivity) getActivity()).onMovedAwayFromHome(false);
        }
        ((HomeFragment) (getParentFragment())).setPagerSwipeEnabled(true);
        removeButton.setVisibility(View.GONE);
        bottomAnchorView.setVisibility(View.GONE);
        updateDragAndDropListeners(false);
        DLAppData.instance().clearCustomizedDashboardList();
        dashBoardItems = null;
        addDashBoardItems();
        ((DigitalLifeMainActivity) getActivity()).changeBar(dashboard.getName(), false, null);
    }

    /**
     * Pushes the shortcut editor onto the back stack. Its delete callback deletes this dashboard.
     * Its cancel callback leaves edit mode and, for a dashboard not saved yet, tells the parent to
     * cancel the creation.
     */
    void openEditShortcutsPage() {

        isDirectDeviceSelectionMode = true;
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.container,
                        new DashboardEditShortcutsFragment(bIsNewDashboard,
                                dashboard.isDefaultDashboard(),
                                new IOnDashboardDeleteSelectedListener() {
                                    @Override
                                    public void onDasboardDeleteSelected() {
                                        isDirectDeviceSelectionMode = false;
                                        deleteDashboard();
                                    }
                                },
                                new IOnCancelDashboardCreationListener() {
                                    @Override
                                    public void onDashboardCreationCancelled() {
                                        isInDashboardEditMode = false;
                                        isDirectDeviceSelectionMode = false;
                                        escapeEditMode();
                                        if (bIsNewDashboard) {
                                            ((HomeFragment) getParentFragment()).cancelDashboardCreation();
                                        }
                                    }
                                }), DASHBOARD_EDIT_SHORTCUTS_TAG).addToBackStack(DASHBOARD_EDIT_SHORTCUTS_TAG).commit();
    }

    public void notifyOnDeviceChanged(DeviceChangeRequest request) {
        // Device changes are ignored while customizing, so a device update cannot redraw tiles
        // that are being dragged.
        if (!isCustomizeMode() && (gridLayout != null)) {
            LLog.d("UserDashboardFragment", request.toString());
            int count = gridLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (gridLayout.getChildAt(i) instanceof BaseHomeWidgetLayout) {
                    BaseHomeWidgetLayout widget = (BaseHomeWidgetLayout) gridLayout.getChildAt(i);

                    widget.refreshUI(request);
                }
            }
        }

    }

    @Override
    public boolean resetBar(String title) {
        // escapeEditMode, called next, sets the bar title again to the dashboard name, replacing
        // this greeting.
        String greeting = getActivity().getResources().getString(R.string.greeting);
        ((DigitalLifeMainActivity) getActivity()).changeBar(greeting, false, null);
        escapeEditMode();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlarmBypassHandler alarmByPassHandler;
        // Dismisses any open PIN pad dialog and ignores failures from an already closed window. It
        // also resets the alarm bypass handler and closes its dialog, since both outlive this
        // view.
        if (DLAppData.instance().getPinPadDialog() != null) {
            try {
                DLAppData.instance().getPinPadDialog().dismiss();
            } catch (Exception e) {

            }
        }
        alarmByPassHandler = DLAppData.instance().getAlarmManager().getAlarmBypassHandler();
        alarmByPassHandler.reset();
        alarmByPassHandler.forceCloseBypassDialog(getActivity());
    }

    /**
     * Releases each widget's resources before removing the views, so players and listeners are not
     * left running on detached views.
     */
    void removeAllViewsInGridLayout() {
        clearWidgetResources();
        gridLayout.removeAllViews();
    }

    /**
     * Calls clearResources on each dashboard widget; an exception from any widget stops the loop
     * and is ignored.
     */
    public void clearWidgetResources() {
        try {
            int count = gridLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (gridLayout.getChildAt(i) instanceof BaseHomeWidgetLayout) {
                    ((BaseHomeWidgetLayout) gridLayout.getChildAt(i)).clearResources();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Stops live streaming in every camera and video doorbell tile; safe to call before the view
     * exists because a null grid returns early.
     */
    public void stopCameraWidgetsIfPlaying() {
        if (gridLayout == null) {
            return;
        }
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (gridLayout.getChildAt(i) instanceof CameraWidget) {
                ((CameraWidget) gridLayout.getChildAt(i)).stopLiveStreaming();
            } else if (gridLayout.getChildAt(i) instanceof VideoDoorBellWidget) {
                ((VideoDoorBellWidget) gridLayout.getChildAt(i)).stopLiveStreaming();
            }
        }
    }

    /**
     * total is the screen width minus 5 dp for each of noOfColumns + 2 gaps. For example, with 4
     * columns, a 1080 px screen and 5 dp = 15 px, total = 1080 - 90 = 990. Small gives 990 / 4 =
     * 247; medium and large give 990 / 2 + 15 = 510. noOfColumns / 2 is integer division, so
     * medium and large need at least 2 columns.
     */
    int getWidgetWidth(String size) {
        int noOfColumns = getResources().getInteger(R.integer.dashBoard_noOfColumns);
        int total = Utilities.getInstance().getScreenWidth() - ((noOfColumns + 2) * Utilities.getInstance().getPixelFromDp(5)); // Margins
        int width = 0;
        if (SMALL_SIZE.equals(size)) {
            width = total / noOfColumns;
        } else if (MEDIUM_SIZE.equals(size) || LARGE_SIZE.equals(size)) {
            width = total / (noOfColumns / 2) + Utilities.getInstance().getPixelFromDp(5);
        }
        return width;
    }

    /**
     * Small and medium are 60 dp tall; large adds 5 dp more, each converted separately. Unknown
     * sizes give 0.
     */
    public int getWidgetHeight(String size) {
        int height = 0;
        int baseHeight = 60;
        if (SMALL_SIZE.equals(size) || MEDIUM_SIZE.equals(size)) {
            height = Utilities.getInstance().getPixelFromDp(baseHeight);
        } else if (LARGE_SIZE.equals(size)) {
            height = Utilities.getInstance().getPixelFromDp(baseHeight) + Utilities.getInstance().getPixelFromDp(5);
        }
        return height;
    }

    /**
     * Judged from the customize button being hidden, not from isInDashboardEditMode, so direct
     * edit mode does not count as customize mode here.
     */
    boolean isCustomizeMode() {
        return customizeDashBoard != null && customizeDashBoard.getVisibility() == View.GONE;
    }


    /**
     * Rebuilds the grid from dashBoardItems sorted in place by layout position; Collections.sort
     * is stable, so on a tie the earlier item stays first. Items without a widget are skipped.
     */
    private void rearrangeDashBoardItems() {
        removeAllViewsInGridLayout();

        Collections.sort(dashBoardItems, new Comparator<Item>() {
            @Override
            public int compare(Item item, Item t1) {
                return (item.getLayout().getPosition()).compareTo(t1.getLayout().getPosition());
            }
        });
        for (Item dashboardItem : dashBoardItems) {
            BaseHomeWidgetLayout widget = getHomeWidgetLayout(dashboardItem);
            if (widget != null) {
                // Remembers the suggestion widget so activity and permission results can reach it.
                if(dashboardItem.getIdentifier().equals("programSuggestion")){
                    programSuggestionWidgetLayout = (ProgramSuggestionWidget)widget;
                }
                gridLayout.addView(widget);
            }

        }
    }

    /**
     * Builds the normal grid. The dashboard is loaded once from the service list. An extra
     * programSuggestion item (position 1) and an stpWidget item (position 0) are added to the
     * working copy only, never to the dashboard itself, so a save keeps them only if they are
     * still in the grid.
     */
    private void addDashBoardItems() {
        if (dashboard == null) {
            // An index past the end makes a new empty dashboard; for example, with 2 dashboards
            // and dashboardID 2, the fragment starts an unsaved one marked bIsNewDashboard.
            if (DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().size() > dashboardID) {
                dashboard = DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().get(dashboardID);
                if (dashboardID == 0) {
                    dashboard.setDefaultDashboard(true);
                }
            } else {
                bIsNewDashboard = true;
                dashboard = new Dashboard();
                dashboard.initializeEmpty("");
            }
        }

        if ((dashboard != null) && (dashboard.getItems() != null)) {
            dashBoardItems = new ArrayList<Item>(dashboard.getItems());
            // Suggestions apply only to the default dashboard and only when the programs menu is
            // enabled.
            if (DLAppData.instance().showProgramsMenu() && dashboard.isDefaultDashboard()) {
                long millis = Utilities.getInstance().readLongPreferences("programSuggestionLastDate", getContext());
                Date currentDate = new Date(millis);
                boolean updateStatus = Utilities.getInstance().isApplicationUpdateStatus(getContext());
                boolean neverShowPreference = Utilities.getInstance().readPreferences("NEVER_SHOW_PROGRAM_SUGGESTIONS", getContext()).equals("true");
                // Shown unless the user chose never to show them, and only when the app was
                // updated, no date was stored (millis 0), or at least 7 whole days passed since
                // the stored date.
                if (!neverShowPreference && (updateStatus || millis == 0 || getDateDifference(currentDate, new Date(System.currentTimeMillis())) >= 7)) {
                    // The never-show option is offered once suggestions were shown before, or
                    // after an update when suggestions are not a new feature.
                    if (millis != 0 || (updateStatus && !Utilities.getInstance().isSuggestionNewFeature(getContext()))) {
                        DLAppData.bShowNeverShowSuggestion = true;
                    }
                    ArrayList<CondensedProgram> suggestionTempList = new ArrayList<CondensedProgram>();
                    Utilities.getInstance().sortSuggestions(suggestionTempList);
                    HashSet<String> programDeleteList = (HashSet<String>) Utilities.getInstance().readStringSetPreferences("flaggedPrograms", getContext());
                    Iterator<CondensedProgram> iterator = suggestionTempList.iterator();
                    while (iterator.hasNext()) {
                        CondensedProgram program = iterator.next();
                        String programName = program.getName();
                        String[] programNameSplit = programName.split("__");
                        // Candidates are dropped when flagged. A name such as "a__b__c" splits on
                        // "__" into a, b, c, and is flagged when the set contains "__b__". A name
                        // is also flagged when it matches an entry exactly.
                        if (programDeleteList != null && programDeleteList.size() > 0 && programNameSplit.length > 1 && programDeleteList.contains("__" + programNameSplit[1] + "__")) {
                            iterator.remove();
                        } else if (programDeleteList != null && programDeleteList.size() > 0 && programDeleteList.contains(program.getName())) {
                            iterator.remove();
                        } else if (program.getId() != null && program.getId() != 0 && !program.getRequiredNotification()) {
                            iterator.remove();
                        } else if (program.getId() != null && program.getId() != 0 && program.getRequiredNotification()) {
                            ArrayList<Notification> notificationList = program.getNotifications();
                            if (notificationList != null) {
                                String defaultNotification = Utilities.readGoogleKey();
                                for (int i = 0; i < notificationList.size(); i++) {
                                    if (defaultNotification.equals(notificationList.get(i).getAddress())) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The tile is added only when at least one candidate survives the filters.
                    if (!suggestionTempList.isEmpty()) {
                        Item item = new Item();
                        Layout layout = new Layout();
                        layout.setPosition(1);
                        item.setLayout(layout);
                        item.setIdentifier("programSuggestion");
                        dashBoardItems.add(item);
                    }
                }
            }
            // The stpWidget tile needs all of these: the global hide flag off, the default
            // dashboard, at least one stp-compliant program, a loaded domain config with
            // getEnableSmsTool "Y" (any case), and permission to edit push devices.
            if ((DLAppData.instance().forceHideStpWidget == false) &&
                    dashboard.isDefaultDashboard() &&
                    DLAppData.instance().stpCompliantPrograms.size() > 0 &&
                    DLAppData.instance().getDomainConfig() != null &&
                    "Y".equalsIgnoreCase(DLAppData.instance().getDomainConfig().getEnableSmsTool()) &&
                    DLAppData.instance().canEditPushDevices())
            {
                Item item = new Item();
                Layout layout = new Layout();
                layout.setPosition(0);
                item.setLayout(layout);
                item.setIdentifier("stpWidget");
                dashBoardItems.add(item);
            }
            rearrangeDashBoardItems();
        }
    }

    /**
     * Hands the dashboard to DLAppData as the one being edited and rebuilds the grid from the item
     * list DLAppData returns, so edits change that list and not the dashboard.
     */
    private void cloneCustomizeDashBoardItems() {
        DLAppData.instance().setDashboardToEdit(dashboard);
        dashBoardItems = DLAppData.instance().getCustomizedDashboardItemList();
        rearrangeDashBoardItems();
    }

    /**
     * Maps an Item to a widget and its layout params; null means the item is skipped. Device tiles
     * for one device need the first device id in the device map. Group and master tiles are built
     * without that check. A light-control or door-lock item with no ids and no master falls to the
     * final else, whose check fails on the empty list, so it yields null.
     */
    private BaseHomeWidgetLayout getHomeWidgetLayout(Item item) {
        BaseHomeWidgetLayout view = null;
        if ("deviceType".equals(item.getIdentifier())) {
            DeviceData deviceData = (DeviceData) item.getData();
            // Light-control branches are chosen by device count and master flag: more than one
            // device gives a group container, one device without master a single tile, one device
            // with master a group container in master mode, and none with master a master-only
            // tile.
            if ("light-control".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() > 1)) {
                view = new DeviceLightGroupContainer(getActivity());
                view.setItem(item);
                ((DeviceLightGroupContainer) view).setMaster(deviceData.isMasterPresent());
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(12));
            } else if ("light-control".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 1) &&
                       (!deviceData.isMasterPresent())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new LightDeviceWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            } else if ("light-control".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 1) &&
                       (deviceData.isMasterPresent())) {
                view = new DeviceLightGroupContainer(getActivity());
                view.setItem(item);
                ((DeviceLightGroupContainer) view).setMaster(true);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(12));
            } else if ("blinds".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 1) &&
                (!deviceData.isMasterPresent())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new BlindsWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            } else if ("camera".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new CameraWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(2));
            } else if ("video-doorbell".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new VideoDoorBellWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(15));
            } else if ("light-control".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 0) &&
                       (deviceData.isMasterPresent())) {
                    view = new MasterLightDeviceWidget(getActivity());
                    view.setItem(item);
                    view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            } else if ("thermostat".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new ThermostatWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(11));
            } else if ("nest-thermostat".equals(deviceData.getType()) || "nest-thermostat-uk".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new NestThermostatWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(11));
            } else if ("horstmann-thermostat".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new HorstmannThermostatWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(11));
            } else if ("tado-thermostat".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new TadoThermostatWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(10));
            } else if ("tado-hot-water-heater".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new TadoHotWaterHeaterWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(10));
            } else if ("door-lock".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 0) &&
                       deviceData.isMasterPresent()) {
                    view = new MasterDoorLockWidget(getActivity());
                    view.setItem(item);
                    view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));

            } else if ("door-lock".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() > 1)) {
                view = new DeviceDoorLockGroupContainer(getActivity());
                view.setItem(item);
                ((DeviceDoorLockGroupContainer) view).setMaster(deviceData.isMasterPresent());
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(12));
            } else if ("door-lock".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 1) &&
                       (!deviceData.isMasterPresent())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new DoorLockWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            } else if ("door-lock".equals(deviceData.getType()) && (deviceData.getDeviceIds().size() == 1) &&
                       (deviceData.isMasterPresent())) {
                view = new DeviceDoorLockGroupContainer(getActivity());
                view.setItem(item);
                ((DeviceDoorLockGroupContainer) view).setMaster(true);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(12));
            } else if ("water-shutoff".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new WaterShutOffWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));

            } else if ("smart-plug".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new SmartPlugWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            } else if ("garage-door-controller".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new GarageDoorWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));

            } else if ("nestcam".equals(deviceData.getType())) {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }
                view = new NestCamWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(12));

            } else {
                if (!doesThisDeviceExists(deviceData.getDeviceIds())) {
                    return null;
                }

                view = new OneWayGenericWidget(getActivity());
                view.setItem(item);
                view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
            }
        } else if ("deviceLog".equalsIgnoreCase(item.getIdentifier())) {
            view = new DeviceLogsWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(4));
        } else if ("program".equalsIgnoreCase(item.getIdentifier())) {
            if (!doesThisProgramExists((ProgramId) item.getData())) {
                return null;
            }
            view = new ProgramWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));

        } else if ("weather".equals(item.getIdentifier())) {
            view = new WeatherWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(1));
        } else if ("navigation".equals(item.getIdentifier())) {
            view = new NavigationShortcutWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(2));
        } else if ("programSuggestion".equals(item.getIdentifier())) {
            view = new ProgramSuggestionWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(20));
        } else if ("stpWidget".equals(item.getIdentifier())) {
            view = new SmsToPushConversionWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(20));
        } else if (item.getData() instanceof AlarmData) {
            view = alarmWidget = new NewAlarmWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(20));
        } else if (item.getData() instanceof CareData) {
            view = new CareAlertsWidget(getActivity());
            view.setItem(item);
            view.setLayoutParams(Utilities.getInstance().getLayoutParams(8));
        }


        return view;
    }

    /**
     * True only when some program in the condensed list has an equal id and is not stale; a null
     * or empty list gives false.
     */
    private boolean doesThisProgramExists(ProgramId programId) {
        ArrayList<CondensedProgram> condensedPrograms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
        if (null != condensedPrograms && condensedPrograms.size() > 0) {
            for (CondensedProgram program : condensedPrograms) {
                if (program.getId().equals(programId.getProgramId())) {
                    if (!program.isStale()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only the first id; true when the list is non-empty and the device map holds that id.
     */
    private boolean doesThisDeviceExists(ArrayList<String> deviceIds) {
        return (null != deviceIds && deviceIds.size() > 0 && null !=
                DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceIds.get(0)));
    }


    /**
     * Spans come as (rows, columns): large covers 2x2 cells, medium 1 row by 2 columns, and
     * anything else 1x1. The width comes from getWidgetWidth.
     */
    private GridLayout.LayoutParams getLayoutParams(String size) {
        GridLayout.LayoutParams layoutParams;
        if (LARGE_SIZE.equals(size)) {
            layoutParams =
                    new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 2),
                            GridLayout.spec(GridLayout.UNDEFINED, 2));
        } else if (MEDIUM_SIZE.equals(size)) {
            layoutParams =
                    new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1),
                            GridLayout.spec(GridLayout.UNDEFINED, 2));
        } else {
            layoutParams =
                    new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1),
                            GridLayout.spec(GridLayout.UNDEFINED, 1));
        }
        layoutParams.width = getWidgetWidth(size);
        return layoutParams;
    }

    /**
     * Deletes the dashboard at dashboardID by uploading the list without it. The shared list is
     * replaced only after the server accepts it, and then the parent is told to drop the page.
     */
    private class DeleteDashboardAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private ArrayList<Dashboard> customDashboards = new ArrayList<Dashboard>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            Spannable centeredText = new SpannableString(getActivity().getString(R.string.please_wait));
            centeredText.setSpan(new TypefaceSpan(getActivity(),
                    getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, centeredText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setMessage(centeredText);

            progressDialog.setCancelable(false);
            progressDialog.show();

            customDashboards.addAll(DLAppData.instance().getRestManager().getDashboardService().getUserDashboards());
            // dashboardID is an int, so this removes by index, not by object; the copy is made on
            // the UI thread before the request.
            customDashboards.remove(dashboardID);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            DataManager dataManager = DLAppData.instance().getRestManager();
            try {
                MessageGenericReturn messageSaveDashBoard = dataManager.getDashboardService().saveUserDashboard(DLAppData.instance().getGatewayId(), customDashboards);
                // Success needs both the save status "0" and a follow-up dashboard request with
                // status "0"; a RestServicesException is logged and counts as failure.
                if ((messageSaveDashBoard != null) && (messageSaveDashBoard.status != null) && (messageSaveDashBoard.status.equals("0"))) {
                    MessageDashboardController getDashboard = dataManager.getDashboardService().requestUserDashboard(DLAppData.instance().getGatewayId());
                    if (getDashboard != null) {
                        if ("0".equals(getDashboard.status)) {
                            success = true;
                        }
                    }
                } else {
                    LLog.d("UserDashboardFragment", "set dashboard error");
                }
            } catch (RestServicesException e) {
                LLog.e(" Rest Service Exception : ", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                DLAppData.instance().getRestManager().getDashboardService().setUserDashBoards(customDashboards);
                ((HomeFragment) getParentFragment()).finishDeletion(dashboardID);
            } else {
                Toast.makeText(getActivity(), R.string.save_dashboard_error_string, Toast.LENGTH_LONG).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Saves the grid as it is now. On the UI thread, each child's tag is read as an Item (each
     * child must carry one) and renumbered by grid index. Then the full dashboard list, with this
     * one inserted or replaced, is uploaded off the thread.
     */
    private class SaveDashboardAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private ArrayList<Dashboard> customDashboards = new ArrayList<Dashboard>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            Spannable centeredText = new SpannableString(getActivity().getString(R.string.please_wait));
            centeredText.setSpan(new TypefaceSpan(getActivity(),
                    getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, centeredText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setMessage(centeredText);

            progressDialog.setCancelable(false);
            progressDialog.show();

            int count = gridLayout.getChildCount();
            ArrayList<Item> dashBoardItems = new ArrayList<Item>();
            for (int i = 0; i < count; i++) {
                View child = gridLayout.getChildAt(i);
                Item item = (Item) child.getTag();

                // Heavy view data is stripped before upload: the device log data when it is an
                // ArrayList, and the snapshot of camera items.
                if (item.getData() instanceof ArrayList) {
                    if ("deviceLog".equals(item.getIdentifier())) {
                        item.setData(null);
                    }
                } else if (item.getData() instanceof DeviceData) {
                    DeviceData deviceData = (DeviceData) item.getData();
                    if ("camera".equals(deviceData.getType())) {
                        deviceData.setSnapShot(null);
                    }
                }
                Layout layout = item.getLayout();
                if (layout == null) {
                    layout = new Layout();
                }
                // Position becomes the child index. For example, after the third tile is dragged
                // to the top, the grid order gives positions 0, 1, 2 in that new order.
                layout.setPosition(i);
                item.setLayout(layout);
                dashBoardItems.add(item);
            }
            dashboard.setItems(dashBoardItems);
            dashboard.setName(dashboard.getName());
            dashboard.setService(dashboard.getService());
            dashboard.setCare(dashboard.isCare());
            customDashboards.addAll(DLAppData.instance().getRestManager().getDashboardService().getUserDashboards());
            // A new dashboard is appended to the shared service list right away, before the upload
            // result is known, and the flag is cleared.
            if (bIsNewDashboard) {
                customDashboards.add(dashboard);
                DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().add(dashboard);
                bIsNewDashboard = false;
            } else {
                // An existing dashboard replaces the entry at its index in the copy sent to the
                // server.
                customDashboards.set(dashboardID, dashboard);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            DataManager dataManager = DLAppData.instance().getRestManager();
            try {
                MessageGenericReturn messageSaveDashBoard = dataManager.getDashboardService().saveUserDashboard(DLAppData.instance().getGatewayId(), customDashboards);
                if ((messageSaveDashBoard != null) && (messageSaveDashBoard.status != null) && (messageSaveDashBoard.status.equals("0"))) {
                    MessageDashboardController getDashboard = dataManager.getDashboardService().requestUserDashboard(DLAppData.instance().getGatewayId());
                    if (getDashboard != null) {
                        if ("0".equals(getDashboard.status)) {
                            success = true;
                        }
                    }
                } else {
                                                       LLog.d("UserDashboardFragment", "set dashboard error");
                }
            } catch (RestServicesException e) {
                LLog.e(" Rest Service Exception : ", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On success, edit mode ends and the grid is rebuilt from the saved items. On failure
            // a toast appears and edit mode stays. Either way the parent refreshes its pager.
            if (success) {
                escapeEditMode();
            } else {
                Toast.makeText(getActivity(), R.string.save_dashboard_error_string, Toast.LENGTH_LONG).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ((HomeFragment) getParentFragment()).refreshViewPager();
        }
    }


    // Returns the number of whole days between the two dates
    public static long getDateDifference(Date fromDate, Date toDate) {
        // TimeUnit.convert truncates toward zero: 6 days 23 hours gives 6, and a fromDate after
        // toDate gives a negative count.
        long diff = toDate.getTime() - fromDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }


    /**
     * Pull-to-refresh. refreshWaiting counts requests still out, and a new refresh is ignored
     * while any are pending. Each camera, weather or log tile started adds one, and its callback
     * subtracts one. The spinner stops when the count reaches zero. For example, one camera and
     * one weather tile give 2, then 1, then 0.
     */
    @Override
    public void onRefresh() {



        synchronized (refreshWaiting) {
            if (refreshWaiting > 0) {
                return;
            }
        }
        synchronized (isInDashboardEditMode) {
            // Refresh is refused in edit mode, and the spinner the swipe layout may have started
            // is stopped.
            if (isInDashboardEditMode) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }
        DLAppData.instance().refreshClock(true);

        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (gridLayout.getChildAt(i) instanceof CameraWidget) {
                CameraWidget widget = (CameraWidget) gridLayout.getChildAt(i);
                // Cameras that are streaming live or offline are skipped, so they add nothing to
                // the count.
                if (!widget.isCameraLiveFeedPlaying() && widget.isOnline()) {
                    synchronized (refreshWaiting) {
                        refreshWaiting++;
                    }
                    widget.requestImage(new ICameraSnapshotResultListener() {
                        @Override
                        public void onCameraSnapshotAvailable(SnapShot snapShot) {
                            synchronized (refreshWaiting) {
                                refreshWaiting--;
                                if (refreshWaiting <= 0) {
                                    refreshWaiting = 0;
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    });
                }
            } else if (gridLayout.getChildAt(i) instanceof WeatherWidget) {
                WeatherWidget widget = (WeatherWidget) gridLayout.getChildAt(i);

                synchronized (refreshWaiting) {
                    refreshWaiting++;
                }
                widget.refreshWeather(new IWeatherUpdateListener() {
                    @Override
                    public void onWeatherAvailable() {
                        synchronized (refreshWaiting) {
                            refreshWaiting--;
                            if (refreshWaiting <= 0) {
                                refreshWaiting = 0;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            } else if (gridLayout.getChildAt(i) instanceof DeviceLogsWidget) {
                DeviceLogsWidget deviceLogsWidget = (DeviceLogsWidget) gridLayout.getChildAt(i);

                synchronized (refreshWaiting) {
                    refreshWaiting++;
                }
                deviceLogsWidget.refreshLogs(new IDeviceLogAvailable() {
                    @Override
                    public void onLogAvailable() {
                        synchronized (refreshWaiting) {
                            refreshWaiting--;
                            if (refreshWaiting <= 0) {
                                refreshWaiting = 0;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }
        }
        // Covers the case where no tile started a request, or all callbacks already arrived, so
        // the spinner does not keep spinning.
        synchronized (refreshWaiting) {
            if (refreshWaiting <= 0) {
                refreshWaiting = 0;
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Number of refresh callbacks still outstanding; reset to 0 whenever it would go below zero.
     */
    private Integer refreshWaiting = 0;
    /**
     * The most recently built alarm widget; onPause detaches it from the alarm manager.
     */
    private NewAlarmWidget alarmWidget;

    /**
     * Confirms removal of a dragged tile. Delete takes the view out of the grid and its tagged
     * Item out of dashBoardItems; cancel leaves both. A save reads the grid's children, so the
     * grid removal decides what is saved.
     */
    private void showDeleteConfirmationAlert(final View widgetView) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View alertDialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
        TextView title = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        title.setText(R.string.delete_tile_title);
        TextView info = (TextView) alertDialogView.findViewById(R.id.tvInfo);
        info.setText(R.string.delete_tile_message);
        TextView cancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);
        cancel.setText(R.string.cancel);
        TextView delete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
        delete.setText(R.string.delete);
        final AlertDialog alertDialog = builder.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridLayout.removeView(widgetView);
                dashBoardItems.remove(widgetView.getTag());
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
        AccessibilityManager am =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);


        // With accessibility on, focus moves to the dialog title 500 ms after showing, once the
        // dialog window exists; its content description is then replaced.
        if (am.isEnabled()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView view = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                    if (view != null) {
                        view.setFocusable(true);
                        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        view.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }

    /**
     * Forwards activity results to the suggestion widget, if the grid has one.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(programSuggestionWidgetLayout != null) {
            programSuggestionWidgetLayout.OnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each grant result goes to the suggestion widget. For request 1992, a denial opens this
        // app's system settings page. An empty result array, as when the request is interrupted,
        // does nothing.
        if(requestCode == 1991) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if(programSuggestionWidgetLayout != null) {
                    programSuggestionWidgetLayout.PermissionUpdated();
                }
            }
        }
        else if(requestCode == 1992)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            }
            else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if(programSuggestionWidgetLayout != null) {
                    programSuggestionWidgetLayout.PermissionUpdated();
                }
            }
        }

    }
}
