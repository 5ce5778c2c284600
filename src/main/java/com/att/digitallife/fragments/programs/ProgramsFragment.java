/*
 * Shows the user's programs in two expandable lists, one for active programs and one for programs
 * on hold, and lets the user pause, activate or delete them, drag them between the lists, start
 * creating a new program, or open a page of suggested programs. The lists are built from the
 * condensed-program list cached by the program service; PopulateList, refreshPrograms and
 * PopulateListAPI each rebuild the actives and holds lists and create new adapters. Any pause,
 * activate or delete is sent by a Manipulate task. Before that, the program's waitMode flag is set
 * both on the adapter item and on the matching entry in the shared cache. The selection flags and
 * editMode are shared fields; changeButtonText turns them into the label of the action button, and
 * the button's click handler decides what to do by comparing that label. onCreateView wires the
 * views, onStart fills the lists, registers for device-change callbacks and applies the edit mode,
 * and onStop cancels running tasks and unregisters.
 */
package com.att.digitallife.fragments.programs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.DashboardController.MessageDashboardController;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.api.rest.message.ProgramController.MessageCondensedProgram;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.SmsToPushSteps;
import com.att.digitallife.adapters.ExpandableListActiveAdapter;
import com.att.digitallife.adapters.ExpandableListHoldAdapter;
import com.att.digitallife.adapters.SuggestedListAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.AsynTaskGetPhysicalAddressAndProceedToDeviceCreation;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.geofence.CreateEditGeofenceLocationActivity;
import com.att.digitallife.interfaces.DragNDropListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.DragDropExpandableListView;
import com.foresee.sdk.ForeSee;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment for the program screen. It listens for device-change requests so it can rebuild its
 * lists, and it takes permission results for the location permission that some suggested programs
 * need.
 */
public class ProgramsFragment extends BaseNavigationFragment implements IDeviceChangeListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code used when the geofence location activity is started for a first location-based
     * program. onActivityResult matches it and treats only RESULT_FIRST_USER as success.
     */
    public final int CHANGE_LOCATION_ACTIVITY_CODE = 1660;
    private ExpandableListActiveAdapter activeAdapter;
    private ExpandableListHoldAdapter holdAdapter;
    /**
     * Tasks kept in fields so that onStop can cancel them while they are running. scrollTask is
     * also cancelled and replaced by the drag listeners each time auto-scrolling starts or stops.
     */
    private PopulateListAPI loadAPITask;
    private Manipulate manipulateTask;
    private ScollTask scrollTask;
    private ViewFlipper suggFlipper;
    private ExpandableListView suggestedList;
    /**
     * Action strings passed to Manipulate as its second argument and handed on unchanged to
     * manipulateProgram.
     */
    private final String activate = "activate";
    private final String deactivate = "deactivate";
    private final String delete = "delete";
    /**
     * Name of the reporting event sent when the user starts creating a program from the action
     * button.
     */
    private final String PROGRAMCREATION = "programCreationStart";
    private ScrollView programScroller;
    private final int mSpeed = 2;
    private DragDropExpandableListView activeListView;
    private DragDropExpandableListView holdListView;
    /**
     * Set by the two list touch listeners to the result of the list's own onTouchEvent. The
     * scroller's touch listener consumes the event whenever this is false, which keeps the outer
     * ScrollView from scrolling.
     */
    private boolean canScroll;
    private Button cancelButton;
    private Button deleteButton;
    private Button actionButton;
    private Button editButton;
    private LinearLayout programsSaveDoneButtons;
    /**
     * All condensed programs currently shown. PopulateList points this at the cached list itself,
     * while refreshPrograms and PopulateListAPI store a shallow clone, so the program objects are
     * shared with the cache either way.
     */
    private ArrayList<CondensedProgram> condensed = new ArrayList<>();
    /**
     * These list objects are handed to the adapters and are cleared and refilled on every rebuild.
     * isActive() decides which of the two lists a program goes into.
     */
    private ArrayList<CondensedProgram> actives = new ArrayList<>();
    private ArrayList<CondensedProgram> holds = new ArrayList<>();
    /**
     * Source list passed to sortSuggestions. exitEditMode reads its size to decide whether the
     * suggested button is shown.
     */
    private ArrayList<CondensedProgram> suggests = new ArrayList<>();
    private Button suggestedButton;
    protected boolean editMode = false;
    /**
     * Set from the adapters' check callbacks and recomputed by changeMode and refreshPrograms from
     * each program's checked and waitMode flags. Together with the two stale flags they choose the
     * action button's label.
     */
    private boolean activeSelected;
    private boolean pausedSelected;
    private boolean activeStale;
    private boolean holdStale;
    private Button bgnUpdate;
    /**
     * Index of the group currently expanded in each list, or -1 if none is. The collapse listeners
     * leave edit mode only when the group being collapsed is the tracked one, so collapsing other
     * groups during the accordion step has no effect here.
     */
    private int holdExpanded = -1;
    private int activeExpanded = -1;
    private View rootView;
    private View noProgramView;
    /**
     * Set in onStart when the arguments contain BACK_TO_DASHBOARD, but only if the suggested list
     * has entries. When it is set, the back key goes straight to HomeFragment.
     */
    private boolean bBackToDashboard;
    /**
     * Read from the "location" argument. onBackKeyPressed goes to DeviceFragment for 10 and to
     * HomeFragment for 0; any other positive value leaves the screen as it is.
     */
    private int backStack;

    private View programTop;
    private View noActiveLayout;
    private View noHoldLayout;
    private View stpLayout;
    private View programList;

    /**
     * Reporting event names. The toggle events get "/" and the program's suggested name appended,
     * and they are sent only when that name is not empty.
     */
    private static final String SUGGESTION_PROGRAM = "ProgramSuggestions-SuggestProgramButton";
    private static final String SUGGESTION_ACTIVATE = "ProgramSuggestions-ToggleOn";
    private static final String SUGGESTION_PAUSE = "ProgramSuggestions-ToggleOff";

    /**
     * Copy of the suggested program saved before the location-settings resolution dialog is shown.
     * onActivityResult reads it after that dialog returns, under request code 1.
     */
    private CondensedProgram permissionProgram;

    public ProgramsFragment() {
    }

    /**
     * Creates the fragment with the given arguments. The keys read elsewhere are "location",
     * "SHOW_SUGGESTIONS" and "BACK_TO_DASHBOARD".
     */
    public static ProgramsFragment newInstance(Bundle args) {
        ProgramsFragment fragment = new ProgramsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInt returns 0 when "location" is missing, and 0 makes the back key go to the home
        // screen.
        if (getArguments() != null) {
            backStack = getArguments().getInt("location");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DigitalLifeMainActivity) getActivity()).restoreActionBar();
        // The visibility is recomputed on every resume because the app-wide data it depends on can
        // change while another screen is shown. It is visible only when there are STP-compliant
        // programs, a domain config exists with the SMS tool flag "Y" (any case), and push devices
        // can be edited. Short-circuit evaluation means the SMS tool flag is read only once the
        // domain config has been found non-null.
        stpLayout.setVisibility(DLAppData.instance().stpCompliantPrograms.size() > 0 &&
                DLAppData.instance().getDomainConfig() != null &&
                "Y".equalsIgnoreCase(DLAppData.instance().getDomainConfig().getEnableSmsTool()) &&
                DLAppData.instance().canEditPushDevices() ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles the back key in order of priority. The dashboard flag comes first, then leaving the
     * suggestions page, then leaving edit mode, and last the navigation chosen by backStack.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();

        if (bBackToDashboard) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()
            ).commit();
            ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.home), false,
                    null);
            return;
        }
        else if (suggFlipper.getDisplayedChild() == 1) { // came from suggestions view and now press back
            // Gives the top area back its wrap-content height, which was collapsed to 0 when the
            // suggestions page was shown.
            programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            suggFlipper.setDisplayedChild(0);

            // This if has no braces, so the whole dual-pane if/else inside it runs only when the
            // cached program list is null or empty. With programs present, the code just returns
            // to the list page.
            ArrayList<CondensedProgram> pgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
            if (pgms == null || pgms.size() == 0)
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    // Dual pane with no programs: a blank program is set as the selected program
                    // and creation starts straight away instead of showing an empty list.
                    DLAppData.instance().selectedProgram = new CondensedProgram();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SelectCannedCategory()
                    ).commit();
                } else {
                    programList.setVisibility(View.GONE);
                    // Single pane with no programs: the list is hidden, the top area is collapsed
                    // to height 0 and the empty view is shown if the layout has one.
                    programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));
                    if (noProgramView != null)
                        noProgramView.setVisibility(View.VISIBLE);
                }
            return;
        }
        // In edit mode the back key only leaves edit mode and does not leave the screen.
        if (editMode) {
            editMode = false;
            exitEditMode();
        } else {
            if (backStack > 0) {
                if (backStack == 10) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DeviceFragment()
                    ).commit();
                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false,
                            null);
                }
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()
                ).commit();
                ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.home), false,
                        null);
            }
        }
    }

    /**
     * Works out the action button's label and visibility from the selection flags. For example,
     * with nothing selected and two non-stale active programs, the label is pauseAll. With only
     * held programs checked and neither list stale, it is activateSelected. With items checked in
     * both lists, or either list stale, the button is hidden. Outside edit mode the last block
     * always replaces the label with the create-program text and enables the button, so the pause
     * and activate labels last only while in edit mode.
     */
    private void changeButtonText(boolean waitMode) {
        actionButton.setVisibility(View.VISIBLE);
        // Returns once the fragment is detached, because the resource lookups below need the
        // activity. Note that the button has already been made visible at that point.
        if (getActivity() == null)
            return; // we are being destroyed
        // Delete and cancel are shown only while something is checked. INVISIBLE keeps their space
        // in the layout.
        deleteButton.setVisibility(activeSelected || pausedSelected ? View.VISIBLE : View.INVISIBLE);
        cancelButton.setVisibility(activeSelected || pausedSelected ? View.VISIBLE : View.INVISIBLE);
        if (!activeSelected && !pausedSelected) {
            if (activeAdapter != null && activeAdapter.getNonStaleCount() > 0) {
                actionButton.setText(getActivity().getResources().getString(R.string.pauseAll));
            } else if (holdAdapter != null && holdAdapter.getNonStaleCount() > 0) {
                actionButton.setText(getActivity().getResources().getString(R.string.activateAll));
            } else {
                // Nothing is checked and no program can be acted on. In edit mode the button is
                // removed; outside it the button stays visible for creating a program.
                actionButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
            }
        } else if (!(activeSelected && pausedSelected) && !activeStale && !holdStale) {
            if (activeSelected) {
                actionButton.setText(getActivity().getResources().getString(R.string.pauseSelected));
            } else if (pausedSelected) {
                actionButton.setText(getActivity().getResources().getString(R.string.activateSelected));
            }
        } else actionButton.setVisibility(View.GONE);
        // While any program waits for a server change the button is disabled. Outside edit mode
        // the last block enables it again.
        actionButton.setEnabled(!waitMode);
        editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        if (!editMode) {
            actionButton.setText(getResources().getBoolean(R.bool.is_dual_pane) ?
                    getActivity().getResources().getString(R.string.createProgram_) : getString(R.string.createProg));
            actionButton.setEnabled(true);
        }
    }

    /**
     * Callback from the active adapter when a check changes. It stores the checked and stale flags
     * the adapter reports, then disables the action button if any active program is in waitMode.
     * Only the active list is scanned here.
     */
    private final ExpandableListActiveAdapter.OnCheckClick activeCheckChange = new ExpandableListActiveAdapter.OnCheckClick() {

        @Override
        public void onCheckClick(boolean checked, boolean stale) {

            activeSelected = checked;
            activeStale = stale;

            // check to see full state of active programs and present different selections base on
            // current program status, ie current programs running or paused
            boolean waiting = false;
            for (CondensedProgram program : activeAdapter.getSource()) {
                if (program.waitMode) {
                    waiting = true;
                    break;
                }
            }
            changeButtonText(waiting);
        }
    };
    /**
     * Same as activeCheckChange but for the held list. It stores the held flags and scans only the
     * held programs for waitMode.
     */
    private final ExpandableListHoldAdapter.OnCheckClick holdCheckChange = new ExpandableListHoldAdapter.OnCheckClick() {

        @Override
        public void onCheckClick(boolean checked, boolean stale) {

            pausedSelected = checked;
            holdStale = stale;

            boolean waiting = false;
            for (CondensedProgram program : holdAdapter.getSource()) {
                if (program.waitMode) {
                    waiting = true;
                    break;
                }
            }
            changeButtonText(waiting);
        }
    };

    /**
     * Inflates the layout, finds the views and attaches every listener. After the help buttons are
     * shown or hidden it registers the view again. It returns early, skipping the help button
     * setup, when no gateway can be read from the user details.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LLog.d("Programs", "oncreate" + savedInstanceState);
        rootView = inflater.inflate(
                R.layout.programs_fragment, container, false);
        // Registers the root view with the ForeSee SDK. This also happens again just before the
        // last return.
        ForeSee.registerFragmentView(rootView);
        programScroller = rootView.findViewById(R.id.programScroller);
        suggFlipper = rootView.findViewById(R.id.suggFlip);
        suggestedList = rootView.findViewById(R.id.suggestedList);
        programTop = rootView.findViewById(R.id.programTop);
        noProgramView = rootView.findViewById(R.id.programEmpty);

        programList = rootView.findViewById(R.id.programList);
        noActiveLayout = rootView.findViewById(R.id.noActivePrograms);
        stpLayout = rootView.findViewById(R.id.stpLayout);
        // Same visibility rule as in onResume, applied here so the first layout is already right.
        stpLayout.setVisibility(DLAppData.instance().stpCompliantPrograms.size() > 0 &&
                DLAppData.instance().getDomainConfig() != null &&
                "Y".equalsIgnoreCase(DLAppData.instance().getDomainConfig().getEnableSmsTool()) &&
                DLAppData.instance().canEditPushDevices() ? View.VISIBLE : View.GONE);
        noHoldLayout = rootView.findViewById(R.id.noHoldPrograms);
        bgnUpdate = rootView.findViewById(R.id.btnBeginUpdate);
        // Opens the SMS-to-push steps activity from this fragment's context.
        bgnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), SmsToPushSteps.class));
            }
        });

        // Returning true consumes the touch so the ScrollView does not scroll. This happens
        // whenever the last list touch left canScroll false.
        programScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !canScroll;
            }
        });

        programsSaveDoneButtons = rootView.findViewById(R.id.programsSaveDoneButtons);
        activeListView = rootView.findViewById(R.id.activeExpand);
        // This empty collapse listener is replaced further down, because an ExpandableListView
        // keeps only the last listener set.
        activeListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        activeListView.setDivider(null);
        // Drag-and-drop callbacks for the active list. Dragging toward the bottom button bar
        // auto-scrolls the outer scroller with a ScollTask, and dropping low enough moves the
        // program into the held list.
        activeListView.setListeners(new DragNDropListener() {

            @Override
            public void onPick(int[] picked) {
            }

            @Override
            public boolean onDrag(float rawY, float currentY, float previousY)
            {
                // Auto-scroll starts when the pointer moves down (currentY exceeds previousY) and
                // its raw y is at or below the top of the button bar.
                if (currentY > previousY
                        && rawY >= programsSaveDoneButtons.getY())
                {
                    // AsyncTask parameters are varargs, so the list is wrapped in a one-element
                    // array.
                    DragDropExpandableListView[] editor = {activeListView};
                    // A scroll that is already running is left to continue rather than restarted,
                    // so continued dragging keeps one steady scroll.
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return true;
                    }
                    // An AsyncTask instance can be executed only once, so a finished task is
                    // replaced by a new instance before each start.
                    if (scrollTask == null)
                        scrollTask = new ScollTask();
                    else {
                        scrollTask = null;
                        scrollTask = new ScollTask();
                    }
                    // Runs on the thread pool so the scroll loop does not wait behind other tasks
                    // on the default serial executor.
                    scrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editor);
                    return true;
                } else {
                    // Both flags are set: cancel(true) marks the task cancelled and interrupts its
                    // sleep, and cancelTask sets the flag its loop also checks.
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
                return false;
            }

            @Override
            public void onPick(boolean picked) {

                // While an item is picked, the parent is asked not to intercept touches, so the
                // drag is not taken over as a scroll. On release, any running auto-scroll is
                // stopped.
                activeListView.getParent().requestDisallowInterceptTouchEvent(picked);
                if (!picked) {
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
            }

            // Position-based variant. Unlike the float variant, it cancels a running scroll and
            // starts a new one each time the position is at or below the button bar's y.
            @Override
            public boolean onDrag(int position) {
                if (position >= programsSaveDoneButtons.getY())
                {
                    DragDropExpandableListView[] editor = {activeListView};

                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                    if (scrollTask == null)
                        scrollTask = new ScollTask();
                    else {
                        scrollTask = null;
                        scrollTask = new ScollTask();
                    }
                    scrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editor);
                    return true;
                } else {
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
                return false;
            }

            // Stops auto-scrolling, moves the dropped program into the held list if it was
            // released low enough, then rebuilds the edit-mode state with the current waiting
            // flag.
            @Override
            public void onDrop(int[] to, int[] from) {
                if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                    scrollTask.cancel(true);
                    scrollTask.cancelTask(true);
                    scrollTask = null;
                }
                //active list expand list view
                if ((activeListView.getHeight() + from[1] - ((RelativeLayout) (activeListView.getParent().getParent())).getY()) >= ((LinearLayout) holdListView.getParent()).getY()) {
                    // Example: list height 600, from[1] 200 and grandparent y 100 give 600 + 200 -
                    // 100 = 700; with the held list's parent at y 650 the program moves. onRemove
                    // may return null, and then nothing is added.
                    CondensedProgram pgm = activeAdapter.onRemove(to, from);
                    if (pgm != null) {
                        holdAdapter.add(pgm);
                        noHoldLayout.setVisibility(View.GONE);
                    }
                }
                // Edit mode is left and entered again so both adapters, the list heights and the
                // buttons are rebuilt after the move. enterEditMode skips the height recompute
                // while any program is waiting.
                exitEditMode();
                boolean waiting = false;
                for (CondensedProgram p : holdAdapter.getSource()) {
                    if (!waiting && p.waitMode) {
                        waiting = true;
                    }
                    if (waiting) break;
                }
                for (CondensedProgram p : activeAdapter.getSource()) {
                    if (!waiting && p.waitMode) {
                        waiting = true;
                        break;
                    }
                }
                enterEditMode(waiting);
            }
        });
        // Expanding a group works as an accordion across both lists: every other group in this
        // list and every group in the held list is collapsed. In edit mode an expansion is undone
        // at once.
        activeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                if (activeAdapter.editMode) {
                    activeListView.collapseGroup(groupPosition);
                    return;
                }
                int count = activeAdapter.getGroupCount();
                activeExpanded = groupPosition;
                for (int ind = 0; ind < count; ind++) {
                    if (ind != groupPosition) {
                        activeListView.collapseGroup(ind);
                    }
                }
                count = holdAdapter.getGroupCount();
                for (int ind = 0; ind < count; ind++) {
                    holdListView.collapseGroup(ind);
                }
                // Runs 25 ms later on the handler of the current thread's looper. It leaves edit
                // mode and, when the active list has exactly one group, sets its scroll offset to
                // 20.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitEditMode();
                        if (activeAdapter.getGroupCount() == 1) {
                            activeListView.setScrollY(20);
                        }
                    }
                }, 25);
            }
        });
        // Leaves edit mode only when the group collapsed is the one recorded as expanded, then
        // clears that record.
        activeListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupPosition == activeExpanded) {
                    exitEditMode();
                    activeExpanded = -1;
                }
            }
        });
        holdListView = rootView.findViewById(R.id.onHoldExpand);
        holdListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        holdListView.setDivider(null);
        // Drag-and-drop callbacks for the held list. They mirror the active list's callbacks, but
        // auto-scrolling goes upward and a drop high enough moves the program into the active
        // list.
        holdListView.setListeners(new DragNDropListener() {

            @Override
            public void onPick(int[] picked) {

            }

            @Override
            public boolean onDrag(float rawY, float currentY, float previousY)
            {
                LLog.d(" hold pos Speed", rawY + "," + (getActivity().getActionBar().getHeight()) + (programScroller.getY()));
                // Here the pointer must move up (previousY exceeds currentY), the reverse of the
                // active list's rule. Its raw y must be at or above the action bar height plus the
                // scroller's y.
                if (currentY < previousY && rawY <= (getActivity().getActionBar().getHeight()) + (programScroller.getY()))
                {

                    // One-element array for the AsyncTask varargs. As in the active list, a
                    // running scroll is kept and a finished one is replaced by a new instance.
                    DragDropExpandableListView[] editor = {holdListView};

                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return true;
                    }
                    if (scrollTask == null)
                        scrollTask = new ScollTask();
                    else {
                        scrollTask = null;
                        scrollTask = new ScollTask();
                    }
                    scrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editor);
                    return true;
                } else {
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
                return false;
            }

            @Override
            public void onPick(boolean picked) {
                holdListView.getParent().requestDisallowInterceptTouchEvent(picked);

                if (!picked) {
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
            }

            @Override
            public boolean onDrag(int position) {
                // Example: an action bar 56 high and a scroller at y 120 give a limit of 176, so
                // any position up to 176 starts upward scrolling.
                if (position <= (getActivity().getActionBar().getHeight()) + (programScroller.getY()))
                {

                    DragDropExpandableListView[] editor = {holdListView};

                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                    if (scrollTask == null)
                        scrollTask = new ScollTask();
                    else {
                        scrollTask = null;
                        scrollTask = new ScollTask();
                    }
                    scrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editor);
                    return true;
                } else {
                    if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                        scrollTask.cancel(true);
                        scrollTask.cancelTask(true);
                        scrollTask = null;
                    }
                }
                return false;
            }

            @Override
            public void onDrop(int[] to, int[] from) {
                if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                    scrollTask.cancel(true);
                    scrollTask.cancelTask(true);
                    scrollTask = null;
                }
                //held list expand list view
                if (((LinearLayout) holdListView.getParent()).getY() + from[1] <= (activeListView.getHeight() + ((LinearLayout) activeListView.getParent()).getY() + ((RelativeLayout) (activeListView.getParent().getParent())) .getY())) {
                    activeAdapter.add(holdAdapter.onRemove(to, from));
                    noActiveLayout.setVisibility(View.GONE);
                }
                // As in the active list's drop, edit mode is rebuilt with a waiting flag that is
                // true if either list has a program in waitMode.
                exitEditMode();
                boolean waiting = false;
                for (CondensedProgram p : holdAdapter.getSource()) {
                    if (waiting) break;
                    if (!waiting && p.waitMode) {
                        waiting = true;
                    }
                }
                for (CondensedProgram p : activeAdapter.getSource()) {
                    if (waiting) break;
                    if (!waiting && p.waitMode) {
                        waiting = true;
                    }
                }
                enterEditMode(waiting);
            }

        });
        // Accordion rule for the held list: it collapses the other held groups and all active
        // groups, and does not allow expansion in edit mode. The delayed step here only leaves
        // edit mode.
        holdListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (holdAdapter.editMode) {
                    holdListView.collapseGroup(groupPosition);
                    return;
                }
                int count = holdAdapter.getGroupCount();
                holdExpanded = groupPosition;
                for (int ind = 0; ind < count; ind++) {
                    if (ind != groupPosition) {
                        holdListView.collapseGroup(ind);
                    }
                }
                count = activeAdapter.getGroupCount();
                for (int ind = 0; ind < count; ind++) {
                    activeListView.collapseGroup(ind);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitEditMode();
                    }
                }, 25);
            }
        });
        // Same rule as the active collapse listener, using holdExpanded.
        holdListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupPosition == holdExpanded) {
                    exitEditMode();
                    holdExpanded = -1;
                }
            }
        });

        actionButton = rootView.findViewById(R.id.programAction);
        suggestedButton = rootView.findViewById(R.id.suggestedAction);

        deleteButton = rootView.findViewById(R.id.deleteProgram);
        cancelButton = rootView.findViewById(R.id.buttonCancelSetting);
        // Unchecks every program in both lists and clears the four selection flags, but stays in
        // edit mode. Heights are recomputed so the lists redraw with their checkboxes cleared.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
                    scrollTask.cancel(true);
                    scrollTask.cancelTask(true);
                    scrollTask = null;
                }

                // The waiting flag found while unchecking is passed on so the action button stays
                // disabled while any program awaits a server change.
                boolean waiting = false;

                for (CondensedProgram p : activeAdapter.getSource()) {
                    p.checked = false;
                    if (!waiting && p.waitMode)
                        waiting = true;
                }
                for (CondensedProgram p : holdAdapter.getSource()) {
                    p.checked = false;
                    if (!waiting && p.waitMode)
                        waiting = true;
                }
                activeSelected = pausedSelected = activeStale = holdStale = false;
                holdAdapter.notifyDataSetChanged();
                activeAdapter.notifyDataSetChanged();
                Utilities.getInstance().setExpandableListHeight(activeListView);
                Utilities.getInstance().setExpandableListHeight(holdListView);
                programList.invalidate();
                changeButtonText(waiting);
            }
        });
        Button saveButton = rootView.findViewById(R.id.buttonSaveSetting);
        // The save button only leaves edit mode; no request is sent from this handler.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditMode();
            }
        });

        // Asks for confirmation, then deletes every checked program in both lists and removes any
        // dashboard items that point to them.
        deleteButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With nothing checked, the button does nothing.
                        if (!(activeSelected || pausedSelected))
                            return;

                        DLAppData.instance().refreshClock(true);
                        // The count only chooses between the singular and plural dialog title.
                        int selectedCount = 0;
                        if (activeSelected) {
                            for (CondensedProgram program : activeAdapter.getSource()) {
                                if (program.checked) {
                                    selectedCount += 1;
                                }
                            }
                        }

                        if (pausedSelected) {
                            for (CondensedProgram p : holdAdapter.getSource()) {
                                if (p.checked) {
                                    selectedCount += 1;
                                }
                            }
                        }

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
                        // Inflated with a null parent, since the view is attached later by setView
                        // on the dialog.
                        View dialogLayout = dialogLayoutInflater.inflate(R.layout.dialog_delete_warning, null);
                        ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText(
                                selectedCount == 1 ? R.string.deleteProgram : R.string.deletePrograms);
                        ((TextView) dialogLayout.findViewById(R.id.tvInfo)).setText(getString(R.string.deleteConfirmation));
                        final TextView cancel, delete;
                        cancel = dialogLayout.findViewById(R.id.btnCancel);
                        delete = dialogLayout.findViewById(R.id.btnDelete);
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        // For each of the user's dashboards, the checked programs are taken off
                        // that dashboard's item list. Each program is marked as waiting in both
                        // the adapter and the shared cache, and the dashboard is saved if anything
                        // was removed.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                                // The dashboard list is read again on each pass, and the order
                                // matters: setDashboardToEdit is called before
                                // getClonedCustomizedDashboardItemList for the same pass.
                                for (int i = 0; i < DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().size(); i++) {

                                    DLAppData.instance().setDashboardToEdit(DLAppData.instance().getRestManager().getDashboardService().getUserDashboards().get(i));
                                    boolean needUpdateDashboard = false;
                                    ArrayList<Item> clonedCustomizedDashboardItemList = DLAppData.instance().getClonedCustomizedDashboardItemList();

                                    if (activeSelected) {

                                        for (CondensedProgram program : activeAdapter.getSource()) {
                                            if (program.checked) {
                                                //make sure this program is not in selected customized dashboard program
                                                //before delete, it needs to be removed from dDashboards first.
                                                Item itemToRemove = null;
                                                for (Item item : clonedCustomizedDashboardItemList) {
                                                    Object data = item.getData();
                                                    if (data instanceof ProgramId) {
                                                        // Ids are compared through toString, so the
                                                        // dashboard item's id and the program's id match by
                                                        // text, whatever their types.
                                                        if (((ProgramId) data).getProgramId().toString().equals(program.getId().toString())) {
                                                            itemToRemove = item;
                                                            break;
                                                        }
                                                    }

                                                }
                                                if (itemToRemove != null) {
                                                    // Only the first matching item is removed because of
                                                    // the break above. needUpdateDashboard then makes
                                                    // the save task run for this dashboard.
                                                    clonedCustomizedDashboardItemList.remove(itemToRemove);
                                                    needUpdateDashboard = true;
                                                }
                                                program.waitMode = true;
                                                //update DataModel pgm in waitMode.
                                                ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                                // The lock is the shared cached list itself, which
                                                // refreshPrograms also locks while it reads and
                                                // replaces the lists.
                                                synchronized (updatePgms) {
                                                    for (CondensedProgram pgm : updatePgms) {
                                                        if (pgm.getId().compareTo(program.getId()) == 0) {
                                                            pgm.waitMode = program.waitMode;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // The delete request is sent only on the first
                                                // dashboard pass, so each program gets one request.
                                                // For example, three dashboards and two checked
                                                // programs give two requests, while item removal
                                                // runs three times.
                                                String[] args = {program.getId() + "", ProgramsFragment.this.delete};
                                                if (i == 0)
                                                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                            }
                                        }
                                        // The adapter is refreshed so the waitMode state shows,
                                        // and the list height is recomputed because it is set by
                                        // hand.
                                        activeAdapter.notifyDataSetChanged();
                                        Utilities.getInstance().setExpandableListHeight(activeListView);
                                        programList.invalidate();
                                    }

                                    if (pausedSelected) {
                                        for (CondensedProgram program : holdAdapter.getSource()) {
                                            if (program.checked) {
                                                Item itemToRemove = null;
                                                for (Item item : clonedCustomizedDashboardItemList) {
                                                    Object data = item.getData();
                                                    if (data instanceof ProgramId) {
                                                        if (((ProgramId) data).getProgramId().toString().equals(program.getId().toString())) {
                                                            itemToRemove = item;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (itemToRemove != null) {
                                                    clonedCustomizedDashboardItemList.remove(itemToRemove);
                                                    needUpdateDashboard = true;
                                                }

                                                program.waitMode = true;
                                                //update DataModel pgm in waitMode.
                                                ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                                synchronized (updatePgms) {
                                                    for (CondensedProgram pgm : updatePgms) {
                                                        if (pgm.getId().compareTo(program.getId()) == 0) {
                                                            pgm.waitMode = program.waitMode;
                                                            break;
                                                        }
                                                    }
                                                }

                                                String[] args = {program.getId() + "", ProgramsFragment.this.delete};
                                                if (i == 0)
                                                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                            }
                                        }
                                        // Same refresh for the held list after its checked
                                        // programs are marked waiting.
                                        holdAdapter.notifyDataSetChanged();
                                        Utilities.getInstance().setExpandableListHeight(holdListView);
                                        programList.invalidate();
                                    }
                                    //now update dashboard
                                    final Dashboard editedDashboard = DLAppData.instance().getDashboardToEdit();
                                    // Builds a new Dashboard from the trimmed item list plus the
                                    // service and care flags of the edited dashboard. It swaps it
                                    // into a copy of the user's dashboards where an equal one is
                                    // found, saves the whole list for the gateway and, on status
                                    // "0", requests the dashboards again. Every path returns null,
                                    // and no UI follows.
                                    AsyncTask<ArrayList<Item>, Void, Void> saveDashboardTask = new AsyncTask<ArrayList<Item>, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(ArrayList<Item>... lists) {

                                            Dashboard dashboard = new Dashboard();
                                            dashboard.setItems(lists[0]);
                                            Dashboard origin = editedDashboard;
                                            dashboard.setService(origin.getService());
                                            dashboard.setCare(origin.isCare());
                                            ArrayList<Dashboard> dbs = new ArrayList<>();
                                            dbs.addAll(DLAppData.instance().getRestManager().getDashboardService().getUserDashboards());
                                            // contains and indexOf rely on Dashboard's equals. If
                                            // no equal dashboard is found, the copied list is
                                            // saved unchanged.
                                            if (dbs.contains(dashboard)) {
                                                dbs.set(dbs.indexOf(dashboard), dashboard);
                                            }
                                            DataManager dataManager = DLAppData.instance().getRestManager();

                                            try {
                                                MessageGenericReturn messageGenericReturn = dataManager.getDashboardService().saveUserDashboard(DLAppData.instance().getGatewayId(), dbs);
                                                if (messageGenericReturn != null && messageGenericReturn.status != null && messageGenericReturn.status.equals("0")) {
                                                    MessageDashboardController dashboardController = dataManager.getDashboardService().requestUserDashboard(DLAppData.instance().getGatewayId());
                                                    if (dashboardController != null && "0".equals(dashboardController.status)) {
                                                        return null;
                                                    }
                                                } else {
                                                    LLog.d("Program Frag", "save deleted dashboard program error");
                                                }
                                            } catch (RestServicesException e) {
                                                LLog.e(" Rest Service Exception : ", e);
                                                return null;
                                            }
                                            return null;
                                        }

                                    };
                                    if (needUpdateDashboard) {
                                        // The list is wrapped in a raw array to fit the task's
                                        // varargs parameter.
                                        saveDashboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{clonedCustomizedDashboardItemList});
                                    }

                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        // The custom layout is set with zero padding around it.
                        alertDialog.setView(dialogLayout, 0, 0, 0, 0);
                        alertDialog.show();

                    }
                });
        // Shows the suggestions page: the top area is collapsed to height 0, an event is reported
        // and the flipper shows child 1. onBackKeyPressed reverses this.
        suggestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DLAppData.instance().refreshClock(true);
                programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_PROGRAM);
                suggFlipper.setDisplayedChild(1);
            }
        });
        // Chooses the action by comparing the button's current text with the string resources that
        // changeButtonText sets. A label that matches none of them does nothing, and a change to
        // those strings changes what the click does.
        actionButton
                .setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        DLAppData.instance().refreshClock(true);
                        final Button btn = (Button) v;
                        // Pause all: the delete warning layout is reused with a Confirm button.
                        // Once confirmed, every non-stale active program is sent a deactivate
                        // request.
                        if (btn.getText().toString().equals(getActivity().getResources().getString(R.string.pauseAll))) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
                            View dialogLayout = dialogLayoutInflater.inflate(R.layout.dialog_delete_warning, null);
                            ((TextView) dialogLayout.findViewById(R.id.tvTitle)).
                                    setText(R.string.pauseAll);
                            ((TextView) dialogLayout.findViewById(R.id.tvInfo)).setText(getString(R.string.pauseConfirmation));
                            final TextView cancel, delete;
                            cancel = (TextView) dialogLayout.findViewById(R.id.btnCancel);
                            delete = dialogLayout.findViewById(R.id.btnDelete);
                            delete.setText(getActivity().getResources().getString(R.string.Confirm));
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    // Stale programs are skipped. For each other program the
                                    // action button is disabled, waitMode is set on the item and
                                    // on its cached copy, a toggle-off event is reported for
                                    // suggested programs, and a deactivate Manipulate task is
                                    // started.
                                    for (CondensedProgram program : activeAdapter.getSource()) {
                                        if (!program.isStale()) {
                                            if (actionButton.isEnabled()) {
                                                actionButton.setEnabled(false);
                                            }
                                            String args[] = {program.getId().toString(), deactivate};
                                            program.waitMode = true;
                                            // updating DataModel pgm
                                            ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                            synchronized (updatePgms) {
                                                for (CondensedProgram pgm : updatePgms) {
                                                    if (pgm.getId().compareTo(program.getId()) == 0) {
                                                        pgm.waitMode = program.waitMode;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!StringUtils.isEmpty(program.getSuggestedName())) {
                                                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_PAUSE + "/" + program.getSuggestedName());
                                            }
                                            new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                        }
                                    }
                                    // Held selections are cleared too, so no held program stays
                                    // checked after a pause all.
                                    for (CondensedProgram p : holdAdapter.getSource()) {
                                        p.checked = false;
                                    }
                                    activeAdapter.notifyDataSetChanged();
                                    Utilities.getInstance().setExpandableListHeight(activeListView);
                                    programList.invalidate();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setView(dialogLayout, 0, 0, 0, 0);
                            alertDialog.show();

                        } else if (btn.getText().toString().equals(getActivity().getResources().getString(R.string.activateAll))) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            LayoutInflater dialogLayoutInflater = getActivity().getLayoutInflater();
                            View dialogLayout = dialogLayoutInflater.inflate(R.layout.dialog_delete_warning, null);
                            ((TextView) dialogLayout.findViewById(R.id.tvTitle)).
                                    setText(R.string.activateAll);
                            ((TextView) dialogLayout.findViewById(R.id.tvInfo)).setText(getString(R.string.activateConfirmation));
                            final TextView cancel, delete;
                            cancel = dialogLayout.findViewById(R.id.btnCancel);
                            delete = dialogLayout.findViewById(R.id.btnDelete);
                            delete.setText(getActivity().getResources().getString(R.string.Confirm));
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    for (CondensedProgram program : holdAdapter.getSource()) {
                                        if (!program.isStale()) {
                                            if (actionButton.isEnabled()) {
                                                actionButton.setEnabled(false);
                                            }
                                            String args[] = {program.getId().toString(), activate};
                                            program.waitMode = true;
                                            ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                            synchronized (updatePgms) {
                                                for (CondensedProgram pgm : updatePgms) {
                                                    if (pgm.getId().compareTo(program.getId()) == 0) {
                                                        pgm.waitMode = program.waitMode;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (!StringUtils.isEmpty(program.getSuggestedName())) {
                                                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_ACTIVATE + "/" + program.getSuggestedName());
                                            }
                                            new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                        }
                                    }
                                    holdAdapter.notifyDataSetChanged();
                                    Utilities.getInstance().setExpandableListHeight(holdListView);
                                    programList.invalidate();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setView(dialogLayout, 0, 0, 0, 0);
                            alertDialog.show();
                        } else if (btn.getText().toString().equals(getActivity().getResources().getString(R.string.pauseSelected))) {
                            actionButton.setEnabled(false);
                            for (CondensedProgram program : activeAdapter.getSource()) {
                                if (program.checked && !program.isStale()) {
                                    LLog.d("Program Checked to pause", program.getName() + "   ");
                                    String args[] = {program.getId().toString(), deactivate};
                                    program.waitMode = true;
                                    ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                    synchronized (updatePgms) {
                                        for (CondensedProgram pgm : updatePgms) {
                                            if (pgm.getId().compareTo(program.getId()) == 0) {
                                                pgm.waitMode = program.waitMode;
                                                break;
                                            }
                                        }
                                    }
                                    if (!StringUtils.isEmpty(program.getSuggestedName())) {
                                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_PAUSE + "/" + program.getSuggestedName());
                                    }
                                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                }
                            }
                            activeAdapter.notifyDataSetChanged();
                            Utilities.getInstance().setExpandableListHeight(activeListView);
                            programList.invalidate();
                        } else if (btn.getText().toString().equals(getActivity().getResources().getString(R.string.activateSelected))) {
                            ArrayList<String> selectedPrograms = new ArrayList<>();
                            actionButton.setEnabled(false);
                            for (CondensedProgram program : holdAdapter.getSource()) {
                                if (program.checked && !program.isStale()) {
                                    selectedPrograms.add(program.getId().toString());
                                    LLog.d("Program Checked on hold to activate", program.getName() + "   ");
                                    String args[] = {program.getId().toString(), activate};
                                    program.waitMode = true;
                                    ArrayList<CondensedProgram> updatePgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                                    synchronized (updatePgms) {
                                        for (CondensedProgram pgm : updatePgms) {
                                            if (pgm.getId().compareTo(program.getId()) == 0) {
                                                pgm.waitMode = program.waitMode;
                                                break;
                                            }
                                        }
                                    }
                                    if (!StringUtils.isEmpty(program.getSuggestedName())) {
                                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_ACTIVATE + "/" + program.getSuggestedName());
                                    }
                                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                }
                            }
                            holdAdapter.notifyDataSetChanged();
                            Utilities.getInstance().setExpandableListHeight(holdListView);
                            programList.invalidate();

                        } else if (btn.getText().toString().equals(getActivity().getResources().getString(R.string.createProgram_)) || btn.getText().toString().equals(getActivity().getResources().getString(R.string.createProg))) {
                            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMCREATION);
                            ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
                            DLAppData.instance().selectedProgram = new CondensedProgram();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SelectCannedCategory()
                            ).commit();
                        }
                    }
                });
        editButton = rootView.findViewById(R.id.editButton);
        // Enters edit mode, passing whether any program in either list is in waitMode; the loops
        // stop as soon as one is found.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean waiting = false;
                for (CondensedProgram p : holdAdapter.getSource()) {
                    if (waiting) break;
                    if (!waiting && p.waitMode) {
                        waiting = true;
                    }
                }
                for (CondensedProgram p : activeAdapter.getSource()) {
                    if (waiting) break;
                    if (!waiting && p.waitMode) {
                        waiting = true;
                    }
                }
                enterEditMode(waiting);
            }
        });
        holdListView.setGroupIndicator(null);
        activeListView.setGroupIndicator(null);
        // The list handles the touch itself and its result is stored in canScroll. Returning true
        // consumes the event so the list's own touch handling is not run twice.
        holdListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                canScroll = view.onTouchEvent(event);
                return true;
            }
        });
        activeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                canScroll = view.onTouchEvent(event);
                return true;
            }
        });
        // A restored edit mode is applied later in onStart through changeMode, after the lists
        // exist.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("editMode");
        }
        // The create button exists only in some layouts, so it is null-checked. It opens creation
        // without the reporting event sent by the action button.
        Button createProg = rootView.findViewById(R.id.createProgram1);
        if (createProg != null)
            createProg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
                    DLAppData.instance().selectedProgram = new CondensedProgram();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SelectCannedCategory()
                    ).commit();
                }
            });
        Button createSug = rootView.findViewById(R.id.createSuggested);
        if (createSug != null) {
            // sortSuggestions is given a new empty list and three nulls. The button is shown only
            // if that call fills the list with at least one entry.
            ArrayList<CondensedProgram> sug = new ArrayList<>();
            Utilities.getInstance().sortSuggestions(sug, null, null, null);
            createSug.setVisibility(sug.size() > 0 ? View.VISIBLE : View.GONE);
            createSug.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the empty view, shows the suggestions page and rebuilds the
                    // suggestions adapter.
                    if (noProgramView != null)
                        noProgramView.setVisibility(View.GONE);
                    suggFlipper.setDisplayedChild(1);
                    updateSuggestions();

                }
            });
        }
        Button bottomButton2 = rootView.findViewById(R.id.bottomButton2);
        Button viewInSolutionCenterButton = (Button) rootView.findViewById(R.id.buttonViewInSolutionCenter);
        Gateway gateway = null;
        // The whole chain to the first gateway is inside the try, so a null anywhere along it
        // leaves gateway null. A list with no first element would throw an exception that is not
        // caught here.
        try {
            gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        } catch (NullPointerException npe) {
            LLog.d("caught tear down", npe.getMessage());
        }
        // With no gateway the view is returned early, and the help buttons keep their layout
        // visibility and have no click handlers.
        if (gateway == null) {
            return rootView;
        }
        if (DLAppData.instance().isSolutionCenterSupported()) {
            // The help buttons are shown only when solution-center support is on and the gateway
            // capability reads exactly "true".
            viewInSolutionCenterButton.setVisibility("true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.GONE);
            if (bottomButton2 != null)
                bottomButton2.setVisibility("true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.GONE);
        } else {
            viewInSolutionCenterButton.setVisibility(View.GONE);
            if (bottomButton2 != null)
                bottomButton2.setVisibility(View.GONE);
        }

        if (viewInSolutionCenterButton != null) {
            viewInSolutionCenterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both help buttons start the same token task with the programs help URL.
                    new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getPrograms()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        if (bottomButton2 != null) {
            bottomButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getPrograms()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    /**
     * Turns on edit mode for both adapters, shows the save/done bar at the bottom with
     * wrap-content height and hides the suggested button. List heights are not recomputed while
     * waitMode is true; the action button state comes from changeButtonText.
     */
    private void enterEditMode(boolean waitMode) {
        editMode = true;
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        // The action bar changes to the cancel form only in single pane.
        if (!getResources().getBoolean(R.bool.is_dual_pane))
            ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
        programsSaveDoneButtons.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        programsSaveDoneButtons.setLayoutParams(lp);
        holdAdapter.editMode = activeAdapter.editMode = true;
        holdAdapter.notifyDataSetChanged();
        activeAdapter.notifyDataSetChanged();
        if (!waitMode) {
            Utilities.getInstance().setExpandableListHeight(activeListView);
            Utilities.getInstance().setExpandableListHeight(holdListView);
        }
        programList.invalidate();
        suggestedButton.setVisibility(View.GONE);
        changeButtonText(waitMode);
    }

    /**
     * Applies a given edit mode, as onStart does with the restored one. Adapters are null-checked
     * because no list may have been built yet. When entering edit mode, checked programs that are
     * not waiting keep their selection. When leaving, those are unchecked, so only checks on
     * waiting programs remain.
     */
    private void changeMode(boolean edit) {
        editButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (edit && !getResources().getBoolean(R.bool.is_dual_pane))
            ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
        else if (!edit && !getResources().getBoolean(R.bool.is_dual_pane))
            ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
        // Outside edit mode the bar is made INVISIBLE and given height 0, so it takes no room at
        // the bottom.
        programsSaveDoneButtons.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams lp;
        if (edit)
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        else
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        programsSaveDoneButtons.setLayoutParams(lp);
        if (activeAdapter != null) {
            activeAdapter.editMode = edit;
            activeAdapter.notifyDataSetChanged();
            Utilities.getInstance().setExpandableListHeight(activeListView);
            programList.invalidate();
        }
        if (holdAdapter != null) {
            holdAdapter.editMode = edit;
            holdAdapter.notifyDataSetChanged();
            Utilities.getInstance().setExpandableListHeight(holdListView);
            programList.invalidate();
        }

        // The flags are reset before the rescan so only the selections found below set them again.
        holdStale = activeStale = pausedSelected = activeSelected = false;
        boolean waitMode = false;
        if (holdAdapter != null) {
            for (CondensedProgram p : holdAdapter.getSource()) {
                if (p.checked && !p.waitMode) {
                    if (edit) {
                        pausedSelected = true;
                    } else p.checked = false;
                }
                // waitMode ends up true if any program in either list is waiting, whether or not
                // it is checked.
                if (p.waitMode) waitMode = p.waitMode;
            }
        }
        if (activeAdapter != null) {
            for (CondensedProgram p : activeAdapter.getSource()) {
                if (p.checked && !p.waitMode) {
                    if (edit) {
                        activeSelected = true;
                    } else p.checked = false;
                }
                if (p.waitMode) waitMode = p.waitMode;
            }
        }
        changeButtonText(waitMode);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LLog.d("Programs", "saveState " + savedInstanceState);
        // Stores edit mode so onCreateView can read it back from the saved state.
        savedInstanceState.putBoolean("editMode", editMode);
    }

    /**
     * Leaves edit mode: stops auto-scrolling, restores the buttons and action bar, collapses the
     * save bar, unchecks every program, clears the selection flags and recomputes heights. The
     * suggested button is then shown only when there are suggestions and the first gateway's PE
     * capability is not 0.
     */
    private void exitEditMode() {
        if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
            scrollTask.cancel(true);
            scrollTask.cancelTask(true);
            scrollTask = null;
        }
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        if (!getResources().getBoolean(R.bool.is_dual_pane))
            ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
        editMode = false;
        programsSaveDoneButtons.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        programsSaveDoneButtons.setLayoutParams(lp);
        programsSaveDoneButtons.setLayoutParams(lp);
        boolean waitMode = false;
        holdAdapter.editMode = activeAdapter.editMode = false;
        // ArrayList.remove(Object) removes only the first null, so a list holding two null entries
        // keeps one.
        actives.remove(null);
        holds.remove(null);
        activeAdapter.notifyDataSetChanged();
        holdAdapter.notifyDataSetChanged();
        // The active list is null-checked item by item before unchecking; the held list is not.
        for (CondensedProgram p : activeAdapter.getSource()) {
            if (p != null) {
                p.checked = false;
                if (!waitMode && p.waitMode)
                    waitMode = true;
            }
        }

        for (CondensedProgram p : holdAdapter.getSource()) {
            p.checked = false;
            if (!waitMode && p.waitMode)
                waitMode = true;
        }
        holdStale = activeStale = pausedSelected = activeSelected = false;
        holdAdapter.notifyDataSetChanged();
        activeAdapter.notifyDataSetChanged();
        Utilities.getInstance().setExpandableListHeight(activeListView);
        Utilities.getInstance().setExpandableListHeight(holdListView);
        programList.invalidate();
        suggestedButton.setVisibility(suggests.size() == 0 ||
                DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE() == 0 ? View.GONE : View.VISIBLE);
        changeButtonText(waitMode);
    }

    @Override
    public boolean resetBar(String initialName) {
        // Used when the action bar is reset; it always leaves edit mode and reports that the reset
        // was handled.
        exitEditMode();
        return true;
    }

    /**
     * Starts a background load of the canned rules and program categories, fills the lists from
     * the cache, handles the suggestion arguments, registers for device changes and applies the
     * current edit mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        LLog.d("Programs", "o1nstart");

        new AsyncTask<String, String, LinkedHashMap<String, Object>>() {

            @Override
            protected LinkedHashMap<String, Object> doInBackground(String... strings) {
                MessageCondensedProgram r;
                try {
                    // The canned rules are fetched only once, while the shared field is null, and
                    // stored only on status "0".
                    if (DLAppData.instance().cannedRules == null) {
                        r = DLAppData.instance().getRestManager().getCannedPrograms(DLAppData.instance().getGatewayId());
                        if (r.status.equals("0")) {
                            DLAppData.instance().cannedRules = r.getContent();
                        }
                    }
                    // Categories are requested from the server only while the shared map is empty.
                    // Otherwise the cached map is returned and reordered again in onPostExecute.
                    if (DLAppData.instance().cannedOne.size() == 0) {
                        return DLAppData.instance().getRestManager().getProgramCategories(DLAppData.instance().getGatewayId()).getContent();
                    } else
                        return DLAppData.instance().cannedOne;
                } catch (RestServicesException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(LinkedHashMap<String, Object> s) {
                if (s != null) {
                    LinkedHashMap<String, Object> reorder = new LinkedHashMap<>();
                    // Example: the keys Family, Other and Notification become Notification,
                    // Family, Other, because the fixed order comes first and the leftover keys
                    // follow in their original order.
                    for (String currentCat : Arrays.asList("Notification", "Devices", "Comfort_And_Control", "Energy_And_Efficiency",
                            "Family", "Health_And_Wellness", "Safety_And_HomeSecurity","Vacation_Mode")) {
                        if (s.containsKey(currentCat)) {
                            reorder.put(currentCat, s.get(currentCat));
                            // Found keys are removed from the source so putAll adds only the
                            // categories not in the fixed order. With the cached map, this empties
                            // that map before it is replaced.
                            s.remove(currentCat);
                        }
                    }
                    if (s.size() > 0) {
                        reorder.putAll(s);
                    }
                    DLAppData.instance().cannedOne = reorder;
                    // Once the reordered categories are stored, a device change request is passed
                    // to the device data controller.
                    DeviceChangeRequest dcr2 = new DeviceChangeRequest("0", "5518", "", "");
                    DLAppData.instance().getDeviceDataController().updateDeviceData(dcr2, false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        // The lists are filled before the suggested list is checked, because PopulateList sets the
        // suggestions adapter.
        PopulateList();
        // The arguments are read only when the suggested list has entries, so SHOW_SUGGESTIONS and
        // BACK_TO_DASHBOARD have no effect without suggestions.
        if (suggestedList.getCount() == 0) {
            suggestedButton.setVisibility(View.GONE);
        } else {
            if (getArguments() != null) {
                if (getArguments().containsKey("SHOW_SUGGESTIONS")) {
                    suggestedButton.performClick();
                }
                if (getArguments().containsKey("BACK_TO_DASHBOARD")) {
                    bBackToDashboard = true;
                }
            }
        }
        loadAPITask = new PopulateListAPI();
        try {
            // Paired with the removal in onStop, so callbacks arrive only while the fragment is
            // started. A runtime failure is logged and not rethrown.
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException e) {
            LLog.e(e.getMessage(), e);
        }
        // Applies the current or restored edit mode to the newly built adapters and recomputes the
        // selection flags.
        changeMode(editMode);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadAPITask != null && loadAPITask.getStatus() == AsyncTask.Status.RUNNING) {
            loadAPITask.cancel(true);
        }
        if (manipulateTask != null && manipulateTask.getStatus() == AsyncTask.Status.RUNNING) {
            manipulateTask.cancel(true);
        }
        if (scrollTask != null && scrollTask.getStatus() == AsyncTask.Status.RUNNING) {
            scrollTask.cancel(true);
            scrollTask.cancelTask(true);
            scrollTask = null;
        }
        try {
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException e) {
            LLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void onDeviceChanged(final DeviceChangeRequest dcr) {
        if (dcr.getDeviceId().equals("0") && dcr.getLabel().equals("518")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LLog.d("ProgramsFragment", dcr.toString());
                            refreshPrograms();
                        }
                    }, 1);
                }
            });
        }
    }

    /**
     * Rebuilds both lists from the cached program list. If the cache is empty, this fragment is
     * replaced by a new ProgramsFragment, which shows the empty view or opens creation. Selection
     * and wait state are taken from the program objects, which keep their checked and waitMode
     * flags across the rebuild.
     */
    private void refreshPrograms() {
        ArrayList<CondensedProgram> pgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();

        if (pgms == null)
            return;
        // Locks the same list object that the delete, pause and activate paths lock when they set
        // waitMode on cached entries.
        synchronized (pgms) {
            if (pgms == null || getActivity() == null)
                return;
            if (pgms.size() == 0) { // no programs left, empty condition
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()
                ).commit();
                return;
            }
            LLog.d("APi ProgramCall", pgms.toString());
            programList.setVisibility(View.VISIBLE);
            programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            if (noProgramView != null)
                noProgramView.setVisibility(View.GONE);

            DLAppData.instance().getRestManager().getProgramService().setCondensedPrograms(pgms);
            condensed.clear();
            // ArrayList.clone is shallow, so the program objects are shared with the cache and
            // waitMode changes on adapter items show in both.
            condensed = (ArrayList) pgms.clone();

            actives.clear();
            holds.clear();
            for (CondensedProgram p : condensed) {
                if (p.isActive()) actives.add(p);
                else holds.add(p);
            }
            noActiveLayout.setVisibility(actives.size() == 0 ? View.VISIBLE : View.GONE);
            activeAdapter = new ExpandableListActiveAdapter(getActivity(), actives);
            activeAdapter.setOnCheckChanged(activeCheckChange);
            // The new adapters take the current edit mode straight away, before enterEditMode or
            // exitEditMode runs below.
            activeAdapter.editMode = editMode;
            activeListView.setAdapter(activeAdapter);
            noHoldLayout.setVisibility(holds.size() == 0 ? View.VISIBLE : View.GONE);
            holdAdapter = new ExpandableListHoldAdapter(getActivity(), holds);
            holdAdapter.setOnCheckClick(holdCheckChange);
            holdAdapter.editMode = editMode;
            holdListView.setAdapter(holdAdapter);
            activeSelected = pausedSelected = activeStale = holdStale = false;
            activeListView.setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);
            holdListView.setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);
            boolean waitMode = false;
            for (CondensedProgram ch : holdAdapter.getSource()) {
                if (ch.checked && !ch.waitMode)
                    pausedSelected = true;
                if (ch.waitMode)
                    waitMode = true;
                // The scan stops early once both a selection and a waiting program are found.
                if (pausedSelected && waitMode) break;
            }

            for (CondensedProgram ch : activeAdapter.getSource()) {
                if (ch.checked && !ch.waitMode)
                    activeSelected = true;
                if (ch.waitMode)
                    waitMode = true;
                if (activeSelected && waitMode) break;
            }
            // changeButtonText may change this afterwards; outside edit mode it enables the button
            // again.
            actionButton.setEnabled(!waitMode);
            changeButtonText(waitMode);
            updateSuggestions();
            // In edit mode the state is rebuilt while keeping checks. Otherwise exitEditMode runs,
            // which unchecks every program and clears the selections worked out above.
            if (editMode)
                enterEditMode(waitMode);
            else exitEditMode();

        }
    }


    /**
     * Splits the suggestions into three lists through sortSuggestions and builds a new adapter
     * from them. It also attaches the handler that prepares location-based suggestions, and
     * returns to the list page when there are no suggestions.
     */
    public void updateSuggestions() {
        ArrayList<CondensedProgram> exist = new ArrayList<>();
        ArrayList<CondensedProgram> bad = new ArrayList<>();
        ArrayList<CondensedProgram> newProg = new ArrayList<>();
        Utilities.getInstance().sortSuggestions(suggests, exist, bad, newProg);
        SuggestedListAdapter suggestedListAdapter = new SuggestedListAdapter(getActivity(), exist, newProg, bad);
        suggestedListAdapter.setLocationPermissionRequest(new SuggestedListAdapter.OnLocationPermissionRequest() {
            @Override
            public void onLocationPermission(final CondensedProgram prog) {
                boolean bPlace = false;
                HashMap<String, ArrayList<Device>> mPlace = (HashMap) DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-place");
                if (mPlace != null && mPlace.get("zos-place") != null && mPlace.get("zos-place").size() > 0) {
                    for (Device d : mPlace.get("zos-place")) {
                        if ("home".equalsIgnoreCase(d.getAttribute("name").getValue())) {
                            prog.getEventTrigger().setCompanionValue(d.getDeviceGuid());
                            bPlace = true;
                            break;
                        }
                    }
                }
                HashMap<String, ArrayList<Device>> mPerson = (HashMap) DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-person");
                Utilities.getInstance();
                // The key is used only when it is not empty and not "-1".
                String googleKey = Utilities.readGoogleKey();
                boolean bPerson = false;
                if (!StringUtils.isEmpty(googleKey) && !"-1".equals(googleKey) && mPerson != null && mPerson.get("zos-person") != null && mPerson.get("zos-person").size() > 0) {
                    for (Device d : mPerson.get("zos-person")) {
                        if (d.getAttribute("deviceuid") != null && googleKey.equalsIgnoreCase(d.getAttribute("deviceuid").getValue())) {
                            prog.getEventTrigger().setDguid(d.getDeviceGuid());
                            prog.getEventTrigger().setDtype(null);
                            bPerson = true;
                            break;
                        }
                    }
                }

                // The waits below poll every 100 ms in the background, and their outcome is handled
                // in onPostExecute. The place wait ends only once a place named home appears.
                if (!bPlace) {
                    // no home place yet: create it and wait until it shows up
                    new AsynTaskGetPhysicalAddressAndProceedToDeviceCreation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Copied to final locals so the anonymous task can read the results of the lookups
                // above.
                final boolean homeFound = bPlace, personFound = bPerson;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean bPlace = homeFound;
                        HashMap<String, ArrayList<Device>> mPlace;
                        if (!bPlace) {
                            // Sleeps 100 ms between checks of the device data controller.
                            do {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mPlace = (HashMap) DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-place");
                                if (mPlace != null && mPlace.get("zos-place") != null) {
                                    for (Device d : mPlace.get("zos-place")) {
                                        if ("home".equalsIgnoreCase(d.getAttribute("name").getValue())) {
                                            prog.getEventTrigger().setCompanionValue(d.getDeviceGuid());
                                            bPlace = true;
                                            break;
                                        }
                                    }
                                }
                            } while (!bPlace || mPlace == null || mPlace.get("zos-place") == null
                                    || mPlace.get("zos-place").size() == 0);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void nothing) {
                        // The fragment may have been detached while waiting, so nothing further
                        // runs if it is no longer added.
                        if (!isAdded()) {
                            return;
                        }
                        if (!personFound) {
                            // Registers a location device, then polls for the matching person
                            // device before finishing the registration.
                            Utilities.getInstance().registerLocationDeviceInBackground(new IPostExecuteListener() {
                                @Override
                                public void OnPostExecute(final String result) {
                                    new AsyncTask<Void, Void, Boolean>() {
                                        // Starts at "0" so the polling loop below stops after one
                                        // pass unless a positive key has been read.
                                        private String googleKey1 = "0";

                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            boolean bPersonFound = false;
                                            do {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                HashMap<String, ArrayList<Device>> mPerson1 = (HashMap) DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-person");
                                                // The person list is read when the registration
                                                // result is not "0" or the person map already
                                                // exists. The key is read again each pass, since
                                                // registration may have just stored it.
                                                if (!"0".equals(result) || mPerson1 != null && mPerson1.get("zos-person") != null) {
                                                    Utilities.getInstance();
                                                    googleKey1 = Utilities.readGoogleKey();
                                                    if (mPerson1 != null && mPerson1.get("zos-person") != null) {
                                                        for (Device d : mPerson1.get("zos-person")) {
                                                            if (d.getAttribute("deviceuid") != null && googleKey1.equalsIgnoreCase(d.getAttribute("deviceuid").getValue())) {
                                                                prog.getEventTrigger().setDguid(d.getDeviceGuid());
                                                                prog.getEventTrigger().setDtype(null);
                                                                bPersonFound = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } while (Integer.parseInt(googleKey1) > 0 && !bPersonFound);
                                            return bPersonFound;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean bPersonFound) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            // A key of 0 or less with no person found means the
                                            // trigger cannot be set, so a toast is shown and
                                            // registration stops.
                                            if (Integer.parseInt(googleKey1) <= 0 && !bPersonFound) {
                                                LLog.i("", "PNID for person device not found, can not set trigger.");
                                                Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.suggestion_errorLocationIDProgram), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            completeGeoReg(prog);
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        } else {
                            completeGeoReg(prog);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        suggestedList.setAdapter(suggestedListAdapter);
        suggestedList.setGroupIndicator(null);
        if (suggests.size() == 0 && suggFlipper.getDisplayedChild() == 1)
            suggFlipper.setDisplayedChild(0);
        if (suggFlipper.getDisplayedChild() == 1) {
            programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));
        }
    }


    /**
     * Finishes setting up a location-based suggestion. It is treated as the first geo program when
     * no cached program has type "Locatable". Depending on whether location is on, the API level,
     * the permission and the "geo" preference, it asks for location settings, asks for the
     * permission, opens the geofence location screen or enables geofencing.
     */
    private void completeGeoReg(final CondensedProgram prog) {
        boolean bIsFirstGeoProgram = true;
        if (DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0) {
            for (CondensedProgram condensedProgram : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                if ("Locatable".equals(condensedProgram.getProgramType())) {
                    bIsFirstGeoProgram = false;
                    break;
                }
            }
        }

        final boolean finalBIsFirstGeoProgram = bIsFirstGeoProgram;
        if (!Utilities.isLocationEnabled(getContext())) {
            // Location is off, so a settings request is shown and the result decides the next
            // step.
            Utilities.getInstance().displayLocationSettingsRequest(getActivity(), new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            LLog.i("", "All location settings are satisfied.");
                            // Below API 23 there is no runtime permission to check, so "geo" is
                            // set to "Yes" and geofencing is enabled unless a registration is
                            // already in progress.
                            if (Build.VERSION.SDK_INT < 23) {
                                Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                                if (!DLAppData.instance().locationRegistrationProcess) {
                                    DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                                        @Override
                                        public void OnPostExecute(String result) {
                                            // Status "0" from enabling geofencing marks the
                                            // suggestion as waiting in the suggestions adapter.
                                            if ("0".equals(result)) {
                                                ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(prog);
                                            }
                                        }
                                    });
                                }
                            } else if (ContextCompat.checkSelfPermission(DigitalLifeApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // A copy of the program is stored app-wide before the permission
                                // request. The result comes back to onRequestPermissionsResult
                                // with request code 0.
                                DLAppData.instance().selectedProgram = prog.clone();
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            } else if (finalBIsFirstGeoProgram && "No".equals(Utilities.getInstance().readPreferences("geo", getContext()))) {
                                // A first geo program with the "geo" preference at "No" goes to
                                // the geofence location screen first, and its result is matched
                                // against CHANGE_LOCATION_ACTIVITY_CODE.
                                DLAppData.instance().selectedProgram = prog.clone();
                                getActivity().startActivityForResult(new Intent(getContext(), CreateEditGeofenceLocationActivity.class), CHANGE_LOCATION_ACTIVITY_CODE);
                            } else {
                                Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                                if (!DLAppData.instance().locationRegistrationProcess) {
                                    DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                                        @Override
                                        public void OnPostExecute(String result) {
                                            if ("0".equals(result)) {
                                                ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(prog);
                                            }
                                        }
                                    });
                                }
                            }
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                            try {
                                // The copy is kept in permissionProgram because onActivityResult
                                // under request code 1 reads it after the resolution dialog
                                // returns.
                                permissionProgram = prog.clone();
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().
                                status.startResolutionForResult(getActivity(), 1);
                            } catch (IntentSender.SendIntentException e) {
                                Log.i("", "PendingIntent unable to execute request.");
                            }
                            break;
                        // The settings cannot be changed from here, so nothing more happens for
                        // this suggestion.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
            });
        } else {
            // Location is already on. No permission check is made on this path; the choice depends
            // only on being the first geo program and on the "geo" preference.
            if (bIsFirstGeoProgram && "No".equals(Utilities.getInstance().readPreferences("geo", getContext()))) {
                DLAppData.instance().selectedProgram = prog.clone();
                getActivity().startActivityForResult(new Intent(getContext(), CreateEditGeofenceLocationActivity.class), CHANGE_LOCATION_ACTIVITY_CODE);
            } else {
                Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                if (!DLAppData.instance().locationRegistrationProcess) {
                    DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                        @Override
                        public void OnPostExecute(String result) {
                            if ("0".equals(result)) {
                                ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(prog);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the lists from the cache synchronously. Programs in the cache, or a true
     * SHOW_SUGGESTIONS argument, fill both lists. Otherwise a layout with an empty view shows it,
     * and a layout without one replaces the fragment with the category picker.
     */
    private void PopulateList() {
        ArrayList<CondensedProgram> pgms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
        if (getArguments() != null && getArguments().getBoolean("SHOW_SUGGESTIONS", false) || noProgramView != null
                || pgms != null && pgms.size() != 0) {
            if (getArguments() != null && getArguments().getBoolean("SHOW_SUGGESTIONS", false)
                    || pgms != null && pgms.size() != 0) {
                programList.setVisibility(View.VISIBLE);
                programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                if (noProgramView != null)
                    noProgramView.setVisibility(View.GONE);
                // Uses the cached list object itself, not a clone as refreshPrograms does.
                condensed = pgms;
                actives.clear();
                holds.clear();
                for (CondensedProgram p : condensed) {
                    if (p.isActive()) actives.add(p);
                    else holds.add(p);
                }
                noActiveLayout.setVisibility(actives.size() == 0 ? View.VISIBLE : View.GONE);
                noHoldLayout.setVisibility(holds.size() == 0 ? View.VISIBLE : View.GONE);
                activeListView.setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);
                holdListView.setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);
                // The adapters are created without the edit mode; onStart applies it right after
                // this through changeMode.
                activeAdapter = new ExpandableListActiveAdapter(getActivity(), actives);
                activeAdapter.setOnCheckChanged(activeCheckChange);
                activeListView.setAdapter(activeAdapter);
                holdAdapter = new ExpandableListHoldAdapter(getActivity(), holds);
                holdAdapter.setOnCheckClick(holdCheckChange);
                holdListView.setAdapter(holdAdapter);
                updateSuggestions();
                return;
            }
            // No programs but an empty view exists: the list is hidden, the top area is collapsed
            // and the empty view is shown.
            programList.setVisibility(View.GONE);
            programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));
            if (noProgramView != null)
                noProgramView.setVisibility(View.VISIBLE);
            return;
        }
        // no programs and no empty view: go straight to program creation
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SelectCannedCategory()
        ).commit();
    }


    /**
     * Auto-scrolls the outer ScrollView while an item is dragged near the edge. Each tick sleeps,
     * scrolls by the current step, grows the step by one in its direction and shortens the sleep
     * by 5 ms down to 100 ms. For example, the first ticks are 5, 6, 7 pixels after 250, 245, 240
     * ms. It stops on either cancel flag or when a scroll limit is reached.
     */
    private class ScollTask extends AsyncTask<DragDropExpandableListView, String, Object> {
        boolean cancel;
        Integer scrollStep;
        DragDropExpandableListView lv;

        /**
         * Sets the loop's own stop flag. Callers set it together with cancel(true) so the loop
         * stops on its next check.
         */
        public void cancelTask(boolean cancel) {
            this.cancel = cancel;
        }

        @Override
        protected Long doInBackground(DragDropExpandableListView... params) {
            // The direction comes from the first child of group 0: scrolling goes down for an
            // active program and up for a held one. This needs the list's adapter to have that
            // child.
            scrollStep = ((CondensedProgram) params[0].getExpandableListAdapter().getChild(0, 0)).isActive() ? 5 : -5;
            lv = params[0];
            int time = 250;
            while (!cancel && !isCancelled()) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                programScroller.smoothScrollBy(0, scrollStep);
                if (scrollStep > 0) {
                    scrollStep++;
                    // Example: an active list 600 high and a held list 400 high stop the downward
                    // scroll once scrollY passes 600 + 200 = 800.
                    if (programScroller.getScrollY() > activeListView.getHeight() + (holdListView.getHeight() / 2))
                        return 0l;
                }
                if (scrollStep < 0) {
                    scrollStep--;
                    // The upward scroll stops once the scroller reaches the top.
                    if (programScroller.getScrollY() == 0)
                        return 0l;
                }
                // The sleep drops from 250 ms by 5 ms each tick until it reaches 100, after 30
                // ticks, and stays there.
                if (time > 100)
                    time -= 5;
            }
            return 0l;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Sends one request for several programs. Every argument except the last is parsed as an
     * integer id, and the last is the action string. Any exception gives a null result.
     */
    private class ManipulateMany extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                ArrayList<Integer> programIds = new ArrayList<>();
                for (int i = 0; i < params.length - 1; i++) {
                    programIds.add(Integer.parseInt(params[i]));
                }
                return DLAppData.instance().getRestManager().manipulateProgram(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), programIds, params[params.length - 1]).status;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends one program change. Argument 0 is the program id and argument 1 is the action string,
     * sent for the first gateway of the user's authentication.
     */
    private class Manipulate extends AsyncTask<String, String, Object> {
        String id;

        @Override
        protected Long doInBackground(String... params) {
            BaseMessageLong r;
            id = params[0];
            Long nothing = new Long(0);
            try {
                // Any failure, including a missing gateway, makes the task return null without a
                // request being tracked.
                r = DLAppData.instance().getRestManager().manipulateProgram(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), params[0], params[1]);
            } catch (Exception e) {
                return null;
            }
            // On status "0" with a non-zero Long content, that value is stored as a cqid mapped to
            // a change request that carries the program id, and the content is returned. Any other
            // outcome returns 0.
            if (r != null && "0".equals(r.status)) {
                if (r.content instanceof Long && r.content.longValue() != 0l) {
                    DLAppData.instance().addCqidToMap(r.content + "", new DeviceChangeRequest("", id, ""));
                }
                return r.content;
            }
            return nothing;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Loads the condensed programs for the first gateway from the server and rebuilds the lists
     * from the result, in the same way as refreshPrograms but without restoring edit or selection
     * state.
     */
    private class PopulateListAPI extends AsyncTask<Integer, String, ArrayList<CondensedProgram>> {


        @Override
        protected ArrayList<CondensedProgram> doInBackground(Integer... strings) {
            MessageCondensedProgram r;
            ArrayList<CondensedProgram> apiProgram = null;
            try {
                r = DLAppData.instance().getRestManager().getCondensedPrograms(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId());


                // Only status "0" gives a list. Any exception is swallowed and leaves the result
                // null, which later shows the empty view.
                if (r.status != null && r.status.equals("0")) {
                    apiProgram = r.getContent();
                }
            } catch (Exception e) {
            }
            return apiProgram;
        }

        @Override
        protected void onPostExecute(ArrayList<CondensedProgram> result) {
            super.onPostExecute(result);
            // A task cancelled in onStop does not touch the views.
            if (isCancelled()) return;
            if (result != null && result.size() != 0) {
                LLog.d("APi ProgramCall", result.toString());
                programList.setVisibility(View.VISIBLE);
                programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                if (noProgramView != null)
                    noProgramView.setVisibility(View.GONE);

                // The server result replaces the cache, and a shallow clone becomes the displayed
                // list.
                DLAppData.instance().getRestManager().getProgramService().setCondensedPrograms(result);
                condensed.clear();
                condensed = (ArrayList) result.clone();
                actives.clear();
                holds.clear();
                for (CondensedProgram p : condensed) {
                    if (p.isActive()) actives.add(p);
                    else holds.add(p);
                }
                noActiveLayout.setVisibility(actives.size() == 0 ? View.VISIBLE : View.GONE);
                activeListView.setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);
                holdListView.setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);
                noHoldLayout.setVisibility(holds.size() == 0 ? View.VISIBLE : View.GONE);
                activeListView.setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);
                holdListView.setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);
                activeAdapter = new ExpandableListActiveAdapter(getActivity(), actives);
                activeAdapter.setOnCheckChanged(activeCheckChange);
                activeListView.setAdapter(activeAdapter);
                holdAdapter = new ExpandableListHoldAdapter(getActivity(), holds);
                holdAdapter.setOnCheckClick(holdCheckChange);
                holdListView.setAdapter(holdAdapter);
                ((BaseFragmentActivity) getActivity()).progressBar.hide();
                updateSuggestions();
            } else {  // empty condition
                programList.setVisibility(View.GONE);
                programTop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));
                if (noProgramView != null)
                    noProgramView.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The permission was requested with code 0, and PERMISSION_GRANTED is also 0, so for that
        // request this comparison is true exactly when the first result is a grant. The "geo"
        // preference is set to "Yes" or "No" to match.
        Utilities.getInstance().writePreferences("geo", grantResults.length > 0 && requestCode == grantResults[0] ? "Yes" : "No", DigitalLifeApplication.getAppContext());

        // On a grant the suggestions adapter's wait state is set with null. On a denial where no
        // rationale is to be shown, a long toast about the location permission appears.
        if (grantResults.length > 0)
            if (requestCode == grantResults[0]) {
                ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(null);
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Android version is lesser than 6.0 or the user selected Never Ask Again option
                Toast.makeText(getActivity(), getActivity().getString(R.string.location_permission), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Handles the results of the location-settings resolution (request code 1) and of the geofence
     * location screen. Both can end in geofencing being enabled for the saved program.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same first-geo-program test as in completeGeoReg, worked out again from the current
        // cache.
        boolean bIsFirstGeoProgram = true;
        if (DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0) {
            for (CondensedProgram condensedProgram : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                if ("Locatable".equals(condensedProgram.getProgramType())) {
                    bIsFirstGeoProgram = false;
                    break;
                }
            }
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Below API 23 no permission is needed, so the flow goes straight to the geofence
                // location screen or to enabling geofencing, then returns.
                if (Build.VERSION.SDK_INT < 23) {
                    if (bIsFirstGeoProgram && "No".equals(Utilities.getInstance().readPreferences("geo", getContext()))) {
                        DLAppData.instance().selectedProgram = permissionProgram.clone();
                        ((DigitalLifeMainActivity) getContext()).startActivityForResult(new Intent(getContext(), CreateEditGeofenceLocationActivity.class), CHANGE_LOCATION_ACTIVITY_CODE);
                    } else {
                        Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                        if (!DLAppData.instance().locationRegistrationProcess) {
                            DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                                @Override
                                public void OnPostExecute(String result) {
                                    if ("0".equals(result)) {
                                        ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(permissionProgram);
                                    }
                                }
                            });
                        }
                    }
                    return;
                }
                // Settings are now on but the permission is missing, so it is requested with code
                // 0 after the program is stored app-wide.
                if (ContextCompat.checkSelfPermission(DigitalLifeApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    DLAppData.instance().selectedProgram = permissionProgram.clone();
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                } else {

                    if (bIsFirstGeoProgram && "No".equals(Utilities.getInstance().readPreferences("geo", getContext()))) {
                        DLAppData.instance().selectedProgram = permissionProgram.clone();
                        ((DigitalLifeMainActivity) getContext()).startActivityForResult(new Intent(getContext(), CreateEditGeofenceLocationActivity.class), CHANGE_LOCATION_ACTIVITY_CODE);
                    } else {
                        Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                        if (!DLAppData.instance().locationRegistrationProcess) {
                            DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                                @Override
                                public void OnPostExecute(String result) {
                                    if ("0".equals(result)) {
                                        ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(permissionProgram);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled settings dialog sets the "geo" preference to "No".
                Utilities.getInstance().writePreferences("geo", "No", DigitalLifeApplication.getAppContext());
            }
        } else if (requestCode == CHANGE_LOCATION_ACTIVITY_CODE) {
            // The geofence location screen reports success with RESULT_FIRST_USER,
            // not RESULT_OK. Only then is "geo" set and geofencing enabled.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
                if (!DLAppData.instance().locationRegistrationProcess) {
                    DLAppData.instance().EnableGeofence(new IPostExecuteListener() {
                        @Override
                        public void OnPostExecute(String result) {
                            if ("0".equals(result)) {
                                ((SuggestedListAdapter) suggestedList.getExpandableListAdapter()).setWait(permissionProgram);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Required by IDeviceChangeListener; pending requests need no action on this screen.
     */
    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {
        // Do nothing
    }

    /**
     * Required by IDeviceChangeListener; stopped requests need no action either, and updates
     * arrive through onDeviceChanged.
     */
    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {
        // Do nothing
    }
}
