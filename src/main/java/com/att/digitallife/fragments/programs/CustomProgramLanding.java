/*
 * Runs a program wizard of four pages in a view pager: action, trigger, timing and review. The
 * child page fragments and this fragment share one draft through DLAppData's selectedProgram and
 * selectedActionIndex, and both sides read and change it. The navigation methods switch the pager
 * to a page, reach that page through ProgramFragmentAdapter.getItem, and fill it with rows built
 * from controller and REST service data: device, event, contact or linked-program rows.
 * populateReviewPanel rebuilds the review rows from selectedProgram, and its delete buttons change
 * that program and rebuild the rows again. The page-change listener and several page callbacks
 * skip the trigger page for programs that have state triggers, are of type Locatable or have a
 * vacation trigger.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.ContactsController.MessageProgramContacts;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.ExpandableLinkProgramAdapter;
import com.att.digitallife.adapters.LinkProgramAdapter;
import com.att.digitallife.adapters.NotificationAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.FetchUserProfilesTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.fragments.OtherFragments;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TabPage.TabPageIndicator;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.ActionClass;
import com.att.digitallife.views.program.EventClass;
import com.foresee.sdk.ForeSee;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Receives device-controller callbacks through IDeviceChangeListener. It is registered in onStart
 * and removed in onStop, so changes that arrive while the fragment is stopped are never delivered
 * here.
 */
public class CustomProgramLanding extends BaseNavigationFragment implements IDeviceChangeListener {
    public static final String TAG = CustomProgramLanding.class.getName();


    /**
     * Pager page indices: ACTION 0, TRIGGER 1, TIMING 2 and REVIEW 3. They must match the order of
     * the titles array and the branches of ProgramFragmentAdapter.getItem. Changing one without
     * the others sends navigation and the page callbacks to the wrong page.
     */
    private static final int TIMING = 2;
    private static final int TRIGGER = 1;
    private static final int REVIEW = 3;
    private static final int ACTION = 0;
    /**
     * Device attribute read for each action's device name when the actions of a vacation program
     * are joined into the away-mode row.
     */
    private static final String NAME = "name";
    /**
     * Device type that devicesByRoomView(EventTrigger) also places in the room whose floor id is
     * 0100 and room id is 100, in addition to the room its location names.
     */
    private static final String WEATHER = "weather";
    /**
     * Name of the private selector-wheel Paint field inside NumberPicker, read by reflection in
     * setNumberrPickcerColor. If the platform class has no such field, the lookup throws
     * NoSuchFieldException and that child keeps its colours.
     */
    private static final String MSELECTOR = "mSelectorWheelPaint";
    /**
     * Public step names. Inside this class, steps are reported by joining PROGRAMSTEP with a page
     * number instead.
     */
    public static final String PROGRAMSTEP1 = "programCreation_step1";
    public static final String PROGRAMSTEP1b = "programCreation_step1b";
    public static final String PROGRAMSTEP2a = "programCreation_step2a";
    public static final String PROGRAMSTEP2 = "programCreation_step2";
    public static final String PROGRAMSTEP2b = "programCreation_step2b";
    public static final String PROGRAMSTEP3 = "programCreation_step3";
    public static final String PROGRAMSTEP4 = "programCreation_step4";
    /**
     * Prefix for the step report. onPageSelected appends currentTab + 1, so selecting TIMING (2)
     * reports programCreation_step3 and selecting REVIEW (3) reports programCreation_step4.
     */
    private static final String PROGRAMSTEP = "programCreation_step";
    /**
     * Prefix of the tag that FragmentPagerAdapter gives each page fragment, followed by the
     * pager's view id, a colon and the position. onPageSelected and fragmentTagName rebuild
     * exactly this tag to find attached pages.
     */
    private static final String ANDROID_SWITCHER = "android:switcher:";
    private static final String REQ = "request";
    /**
     * Type strings for contacts and notifications. PUSH is compared case-insensitively with
     * notification types in the review panel and with contact types in goToNotification. The
     * suggested-program filter compares PUSH and STB case-sensitively, so a lower-case type passes
     * the first test and fails the second.
     */
    public static final String STB = "STB";
    public static final String PUSH = "PUSH";
    private static final String EMAIL = "EMAIL";
    private static final String PHONE_CELL = "PHONE_CELL";
    private static final String FAX = "FAX";
    /**
     * Opt-in status that keeps a push contact out of the notification list unless it is already
     * checked for the selected program.
     */
    private static final String OPT_OUT = "opt-out";
    /**
     * Separators used when joining day names and notification addresses into one sentence. No
     * space follows the comma itself; a space is only added where the code appends space.
     */
    private static final String comma = ",";
    private static final String space = " ";
    /**
     * Appended to an action description when another program already uses that action's device.
     * The starDisclaimer row explains the marker.
     */
    private static final String STARRED = " *";

    private CustomViewPager viewPager;
    /**
     * Page titles in page-index order. getPageTitle indexes the array by position, so it needs one
     * entry for each of the four pages.
     */
    private String[] titles;
    private TabPageIndicator indicator;
    private View root;
    private AlertDialog cancelDialog;
    /**
     * Where resetBar returns to. It stays 0 unless the arguments carry location 10, which sets it
     * to 10 and makes resetBar open the device screen instead of the programs or home screen.
     */
    private int backStack;
    /**
     * True after the user picks an option in an ActionClass row, or when the arguments carried
     * option=true. While it is set, resetBar asks before discarding the draft, and confirming
     * clears it.
     */
    private boolean optionInProcess;
    /**
     * Contact-fetch task. onActivityCreated starts it when no program contacts are cached, and
     * goToNotification starts it with an onPostExecute that opens the notification view. onStop
     * cancels it while it is running.
     */
    private FetchUserProfilesTask fupt;
    /**
     * Floor-to-room-to-device grouping, taken from DLAppData once when the fragment object is
     * created. devicesByRoomView reads only its floors and rooms, for labels, ids and order. The
     * devices placed in each room come from the device service's user device list at the time of
     * the call.
     */
    private final Map<Floor, Map<Room, ArrayList<Device>>> roomSortedDevices = DLAppData.instance().getDevicesSortedByRoom();

    /**
     * onActivityCreated reads two arguments: the int location and the boolean option. Location is
     * a page index from 0 to 9, or 10, which opens the review page and makes resetBar return to
     * the device screen. Both are applied once and then cleared.
     */
    public static CustomProgramLanding newInstance(Bundle extras) {
        CustomProgramLanding fragment = new CustomProgramLanding();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Runs the base handling, then forwards the key to the page fragment now shown. Every page the
     * adapter returns must be a BaseNavigationFragment for this cast to hold.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        ((BaseNavigationFragment) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).onBackKeyPressed();
    }

    /**
     * Always returns true. With optionInProcess set, it only shows a confirmation dialog and
     * changes nothing until the user confirms. Otherwise it resets the shared selection at once
     * and replaces the container with one of three screens: the device screen when backStack is
     * 10, the home screen when no condensed programs are loaded (null or empty list), and the
     * programs list otherwise.
     */
    @Override
    public boolean resetBar(String tag) {
        if (optionInProcess) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            View view = inflater.inflate(R.layout.dialog_delete_warning, null);


            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.cancel_program);

            TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.optionWarning);

            TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);
            tvCancel.setText(getString(R.string.generic_cancel_dialog_cancel));

            TextView tvDelete = (TextView) view.findViewById(R.id.btnDelete);
            tvDelete.setText(getString(R.string.generic_cancel_dialog_confirm));

            // The dialog object is created before the listeners so both buttons can dismiss it.
            // The custom view is attached only when the dialog is actually shown.
            final AlertDialog dialog = dialogBuilder.create();


            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Confirming discards the draft. The flag is cleared first, so a later resetBar call
            // goes straight to navigation. Then the selection is replaced and the programs list is
            // shown; the activity check covers a fragment that was detached while the dialog was
            // open.
            tvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    optionInProcess = false;
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        // A fresh empty CondensedProgram and a null action index make the next
                        // wizard session start with no actions, triggers or notifications.
                        DLAppData.instance().selectedProgram = new CondensedProgram();
                        DLAppData.instance().selectedActionIndex = null;
                        // The programs fragment replaces this wizard in the activity's container,
                        // and the main activity's bar title is set to the programs string.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
                        ((DigitalLifeMainActivity) CustomProgramLanding.this.getActivity())
                                .changeBar(getActivity().getResources().getString(R.string.programs), false, null);
                    }
                }
            });

            if (cancelDialog == null || !cancelDialog.isShowing()) {
                dialog.setView(view, 0, 0, 0, 0);
                dialog.show();
            }

            return true;
        } else {
            LLog.d("LOGFRA", tag);
            // The shared selection is cleared before navigating, so whichever screen opens next
            // sees no draft program.
            DLAppData.instance().selectedProgram = new CondensedProgram();
            DLAppData.instance().selectedActionIndex = null;
            if (backStack > 0) {
                // backStack can only be 0 or 10 here. With 10, the wizard goes back to the device
                // screen and the bar title changes to match.
                if (backStack == 10) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new DeviceFragment()).commit();
                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
                }

            } else {
                // With no programs loaded, whether the list is null or empty, the user lands on
                // the home screen instead of an empty programs list.
                if (DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms() == null
                        || DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().size() == 0) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.home), false, null);


                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
                }
            }
        }

        return true;
    }

    /**
     * Reacts only to a request whose device id is "0" and whose label is "518". The work moves to
     * the UI thread and is then posted once more, so it runs after the UI work already queued. It
     * finds the first CustomProgramOne page and, only if that page shows flipped child 3 (the
     * linked-programs view that goToLinkePrograms opens), reloads the linked-program lists for the
     * selected action.
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest request) {
        if (request.getDeviceId().equals("0") && request.getLabel().equals("518")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The loop stops at the first CustomProgramOne page whether or not it
                            // shows the linked view, so later pages are never examined.
                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                    if (((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).getDisplayedChilde() == 3) {
                                        // The selected action is passed only when all of these
                                        // hold: the program has actions, the index is set and not
                                        // negative, and that action already has a pguid. In every
                                        // other case null is passed, and the lists are built
                                        // without an action.
                                        Action a = (DLAppData.instance().selectedProgram != null
                                                && DLAppData.instance().selectedProgram.getActions() != null
                                                && DLAppData.instance().selectedProgram.getActions().size() > 0
                                                && DLAppData.instance().selectedActionIndex != null
                                                && DLAppData.instance().selectedActionIndex >= 0
                                                && DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getPguid() != null)
                                                ? DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex)
                                                : null;
                                        // refreshLinkedList classifies the programs in the
                                        // background and updates page i only when its task
                                        // finishes.
                                        refreshLinkedList(a, i);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // DLAppData.onPrograms is set on resume and cleared on pause, so it is true only while
        // this wizard is resumed.
        DLAppData.instance().onPrograms = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        DLAppData.instance().onPrograms = false;
    }

    /**
     * Builds the pager, its adapter with four titles and the tab indicator, and wires the
     * page-change rules. It also starts a background user-account load when none is cached, and
     * hides the main activity's wait indicator half a second later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.custom_program_landing_fragment, container, false);
        viewPager = (CustomViewPager) root.findViewById(R.id.viewPager);

        ForeSee.registerFragmentView(root);

        // With four pages and an offscreen limit of 3, every page stays instantiated once created.
        // ProgramFragmentAdapter.getItem switches to tag lookup after the first pages exist, so
        // any page the navigation methods ask for can be found.
        viewPager.setOffscreenPageLimit(3);

        viewPager.postInitViewPager();
        // Initial titles. onActivityCreated replaces them when the fragment has arguments,
        // choosing the first title by layout.
        this.titles = new String[]{getActivity().getResources().getString(R.string.whatRun), getActivity().getResources().getString(R.string.whatTrigger), getActivity().getResources().getString(R.string.whatTiming), getActivity().getResources().getString(R.string.whatReview)};
        // The adapter works on the child fragment manager, so the page fragments are children of
        // this fragment. The page callbacks in the adapter cast getParentFragment back to
        // CustomProgramLanding to reach the pager.
        viewPager.setAdapter(new ProgramFragmentAdapter(getChildFragmentManager(), titles));
        indicator = (TabPageIndicator) root.findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last page the listener accepted. It is -1 until the first selection, so the very
            // first selection is never redirected.
            int currentPlace = -1;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int currentTab) {
                DLAppData.instance().refreshClock(true);

                // Only the timing and review pages report a step; pages 0 and 1 send nothing.
                if (currentTab > 1) {
                    new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , PROGRAMSTEP + (currentTab + 1));
                }

                // Finds the page attached at the selected position by its FragmentPagerAdapter
                // tag. frag is null if no page is attached there.
                Fragment frag = getChildFragmentManager().findFragmentByTag(ANDROID_SWITCHER + viewPager.getId() + ":" + currentTab);


                // The pager moves one page further in the same direction when the user moves onto
                // the trigger page from another page and the program has state triggers, is of
                // type Locatable or has a vacation trigger. Example: from ACTION 0 to TRIGGER 1, 1
                // >= 0 gives page 2. From TIMING 2 back to 1, it gives page 0. currentPlace is not
                // updated in this branch.
                if (currentPlace != currentTab && currentPlace >= 0
                        && frag != null && frag instanceof CustomProgramTrigger &&
                        ((DLAppData.instance().selectedProgram.getStateTriggers() != null && DLAppData.instance().selectedProgram.getStateTriggers().size() > 0)
                                || "Locatable".equals(DLAppData.instance().selectedProgram.getProgramType()) || DLAppData.instance().selectedProgram.getVacationTrigger() != null))
                    viewPager.setCurrentItem((currentTab >= currentPlace) ? currentTab + 1 : currentTab - 1);// don't let the user scroll past state based trigger
                else {
                    // Accepted selection: the position is recorded, and the page fragment, which
                    // must be a BaseProgramFragment, is told to showNext.
                    currentPlace = currentTab;
                    ((BaseProgramFragment) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(currentTab)).showNext();
                }

            }

        });


        indicator.setViewPager(viewPager);

        // User accounts are loaded in the background only when none are cached. A
        // RestServicesException is printed and dropped, and nothing here waits for the result.
        if (DLAppData.instance().getRestManager().getUserService().getUserAccounts() == null) {

            AsyncTask<String, String, Void> userTask = new AsyncTask<String, String, Void>() {
                @Override
                protected Void doInBackground(String... arg0) {
                    try {
                        DLAppData.instance().getRestManager().getUserAccounts(DLAppData.instance().getGatewayId());
                    } catch (RestServicesException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            userTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        // Half a second after the view is built, the main activity's wait indicator is hidden. The
        // activity check covers a fragment that was detached during the delay.
        root.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (getActivity() != null && getActivity() instanceof DigitalLifeMainActivity) {
                    ((DigitalLifeMainActivity) getActivity()).showWait(false);
                }
            }

        }, 500L);

        return root;
    }

    /**
     * Turns page swiping and indicator tab scrolling on or off together. The page callbacks wired
     * in the adapter call it with !open, so the pager is locked while one of their sub-menus is
     * open.
     */
    public void canScroll(boolean canScroll) {
        viewPager.setEnabled(canScroll);
        indicator.setScroll(canScroll);
    }

    /**
     * Colours a NumberPicker: dark text when blackCode is true, colorPrimary4 otherwise. For each
     * child it sets the private wheel Paint colour, the child's text colour and then invalidates,
     * so the wheel items and the edited value match.
     */
    public void setNumberrPickcerColor(NumberPicker _numberPicker, boolean blackCode) {
        int count = _numberPicker.getChildCount();
        int color = ContextCompat.getColor(getContext(), blackCode? R.color.colorTextDark : R.color.colorPrimary4);

        for (int i = 0; i < count; i++) {

            View child = _numberPicker.getChildAt(i);
            // A reflection failure for one child skips the paint, the text colour and the
            // invalidate for that child. The exception is swallowed, and the picker keeps its
            // previous colours for it.
            try {
                // the selector wheel paint is private, so it is reached by reflection
                Field numFld2 = _numberPicker.getClass().getDeclaredField(MSELECTOR);
                numFld2.setAccessible(true);
                ((Paint) numFld2.get(_numberPicker)).setColor(color);
                ((EditText) child).setTextColor(color);
                _numberPicker.invalidate();
            } catch (NoSuchFieldException ex) {
            } catch (IllegalArgumentException ex) {
            } catch (IllegalAccessException ex) {
            }
        }
    }


    /**
     * Passes the given set of tab positions to the indicator's ignore setting.
     */
    public void ignoreTab(Set<Integer> ignoreTab) {
        indicator.setIgnoreTab(ignoreTab);
    }

    /**
     * Like canScroll, but also hides the indicator completely (GONE, taking no space) when
     * scrolling is off, and shows it again when scrolling is on.
     */
    public void showIndicator(boolean scroll) {
        viewPager.setEnabled(scroll);
        indicator.setScroll(scroll);
        indicator.setVisibility(scroll ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the one-time arguments once the view exists: titles chosen by layout, the starting
     * page, the backStack mode and the option flag. Then, if program contacts are null or empty,
     * it starts a FetchUserProfilesTask to load them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // Layouts without a tabletPortrait view get whatRn as the first title. Layouts with it
            // get whatRun, the title onCreateView already used.
            if (root.findViewById(R.id.tabletPortrait) == null) {
                this.titles = new String[]{getActivity().getResources().getString(R.string.whatRn), getActivity().getResources().getString(R.string.whatTrigger), getActivity().getResources().getString(R.string.whatTiming), getActivity().getResources().getString(R.string.whatReview)};
            } else {
                this.titles = new String[]{getActivity().getResources().getString(R.string.whatRun), getActivity().getResources().getString(R.string.whatTrigger), getActivity().getResources().getString(R.string.whatTiming), getActivity().getResources().getString(R.string.whatReview)};
            }
            ((ProgramFragmentAdapter) viewPager.getAdapter()).setTitles(titles);
            // Bundle.getInt returns 0 for a missing key, so arguments without location leave the
            // pager on page 0. Values from 1 to 9 are passed straight to setCurrentItem.
            if (getArguments().getInt("location") >= 0 && getArguments().getInt("location") < 10) {
                viewPager.setCurrentItem(getArguments().getInt("location"));
            }
            // Location 10 opens the review page and sets backStack, so that resetBar later returns
            // to the device screen.
            if (getArguments() != null && getArguments().getInt("location") == 10) {

                backStack = 10;
                viewPager.setCurrentItem(REVIEW);
            }

            // getBoolean returns false for a missing key, so optionInProcess is set only when the
            // caller asks for it.
            optionInProcess = getArguments().getBoolean("option");
            // Clearing the bundle stops these steps from repeating their effect. If this method
            // runs again for the same instance, the empty bundle reads as location 0 and option
            // false, so the pager goes to page 0 and the option flag is reset.
            getArguments().clear();
        }

        if (DLAppData.instance().getRestManager().getProgramContacts()==null || DLAppData.instance().getRestManager().getProgramContacts().size()==0) {
            fupt = new FetchUserProfilesTask();
            // The task is kept in fupt so that onStop can cancel it.
            fupt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new String[0]);
        }
    }


    @Override
    public void onStart() {
        // Registration sits in a try block. A RuntimeException from the device controller is
        // logged, and the fragment then runs without change callbacks.
        super.onStart();

        try {

            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);

        } catch (RuntimeException e) {
            LLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void onStop() {
        // A running contact fetch is cancelled with interruption. A cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so a notification view that goToNotification is
        // waiting to open stays closed.
        super.onStop();
        if (fupt != null && fupt.getStatus() == AsyncTask.Status.RUNNING) {
            fupt.cancel(true);
        }

        try {

            // Removal mirrors onStart, so the controller keeps no listener reference to a stopped
            // fragment.
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);

        } catch (RuntimeException e) {
            LLog.e(e.getMessage(), e);
        }
    }


    /**
     * Appends the first three characters of each day's name, taken from the main activity's days
     * map keyed by the day number as a string. Commas go between middle items and the or text goes
     * before the last. Example, where Dn is the three-character name: days 1, 2, 3 give " D1, D2
     * or D3", and days 1, 2 give " D1 or D2". Null entries are skipped but still count toward sz,
     * so a trailing null drops the or text.
     */
    private void addDaysString(StringBuilder actionDescription, List<Integer> days) {
        int dayCount = 0;
        int sz = days.size();
        for (Integer day : days) {
            if (day != null) {

                // A comma is written only before a middle item of a list of three or more. The
                // last item gets the or text instead.
                if (dayCount > 0 && dayCount < sz - 1 && sz > 2) {
                    actionDescription.append(comma);
                }

                if (sz > 1 && dayCount == sz - 1) {
                    actionDescription.append(space);
                    actionDescription.append(getResources().getString(R.string.or));
                }
                actionDescription.append(space);

                // append(CharSequence, 0, 3) copies exactly three characters, so every name in the
                // days map needs at least three. The lookup key is the decimal text of the day
                // number.
                actionDescription.append(((DigitalLifeMainActivity) getActivity()).days.get("" + day), 0, 3);
                dayCount++;
            }
        }
    }

    /**
     * Rebuilds the review rows from selectedProgram into the given root. The action container gets
     * action rows, the star note, the away-mode row and the notification row. The trigger
     * container gets the trigger, state triggers, the active window, days and the vacation window.
     * Delete buttons change selectedProgram and call this method again; edit buttons open the
     * matching page through the go-to methods. selectedProgram must be non-null once either
     * container exists.
     */
    public void populateReviewPanel(final View root) {
        final LinearLayout actionView = (LinearLayout) root.findViewById(R.id.programActions);
        int count = 0;
        if (actionView != null) {
            // The action container is made visible on every rebuild. count stays 0 when the root
            // has no such container, so nothing is removed.
            actionView.setVisibility(View.VISIBLE);
            count = actionView.getChildCount();
        }

        // The first two children of each container stay in place, and the rest are removed by
        // deleting index 2 repeatedly. With 5 children, 3 removals leave children 0 and 1.
        for (int i = 2; i < count; i++) {
            actionView.removeViewAt(2);
        }

        final LinearLayout trigView = (LinearLayout) root.findViewById(R.id.programTrigger);
        int j = 0;
        if (trigView != null) {
            // The trigger container starts hidden and is shown again only by the sections below
            // that add trigger rows.
            trigView.setVisibility(View.GONE);
            j = trigView.getChildCount();
        }

        for (int i = 2; i < j; i++) {
            trigView.removeViewAt(2);
        }

        // One-element arrays act as counters the loop can change while the variables stay final.
        // position counts the action rows or names handled so far.
        final Integer[] position = {0};

        final boolean[] addLockable = {false};
        // thisFrag is the page shown at the time of the call. Its bottom buttons stay visible only
        // when the program is stale or has at least one action or notification. The delete handler
        // later refreshes this same page.
        final BaseProgramFragment thisFrag = ((BaseProgramFragment) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()));
        thisFrag.getBottomButtons().setVisibility((DLAppData.instance().selectedProgram != null
                && (DLAppData.instance().selectedProgram.isStale()
                || (DLAppData.instance().selectedProgram.getActions() != null
                && DLAppData.instance().selectedProgram.getActions().size() > 0)
                || (DLAppData.instance().selectedProgram.getNotifications() != null
                && DLAppData.instance().selectedProgram.getNotifications().size() > 0))) ? View.VISIBLE : View.GONE);

        // Actions are listed only when the root has an action container and the program has an
        // action list.
        if (actionView != null && DLAppData.instance().selectedProgram.getActions() != null) {

            StringBuffer actionDescriptionNoHTML = new StringBuffer();
            for (Action action : DLAppData.instance().selectedProgram.getActions()) {
                // In a vacation program the actions get no rows of their own. Their device names
                // are joined with the and text into one description, so devices A, B and C give "A
                // and B and C", shown later in the away-mode row.
                if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                    actionDescriptionNoHTML.append(DLAppData.instance().getDeviceDataController().getDevicesById().get(action.getDguid()).getAttributeValue(NAME));
                    if (position[0] != DLAppData.instance().selectedProgram.getActions().size() - 1) {
                        actionDescriptionNoHTML.append(space);
                        actionDescriptionNoHTML.append(getString(R.string.and));
                        actionDescriptionNoHTML.append(space);
                    }
                    position[0]++;
                } else {
                    // Outside vacation programs, each action gets its own edit_action row with
                    // edit and delete buttons.
                    View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                    String actionDescription = Utilities.getInstance().getActionDescription(action,
                            getActivity(), "", false);

                    // mark devices that other programs already use
                    boolean multi = false;
                    // Every condensed program other than the one being edited is scanned, and
                    // those with a null id are skipped. The first program whose actions use this
                    // device, or failing that whose event trigger uses it, adds one STARRED marker
                    // and stops the scan. A description is therefore starred at most once.
                    for (CondensedProgram pe : DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms()) {
                        if (pe.getId() != null && !pe.getId().equals(DLAppData.instance().selectedProgram.getId())) {
                            if (pe.getActions() != null) {
                                for (Action ae : pe.getActions()) {
                                    if (ae.getDguid() != null && ae.getDguid().equals(action.getDguid())) {
                                        multi = true;
                                        addLockable[0] = true;
                                        actionDescription += STARRED;
                                        break;
                                    }
                                }
                            }
                            if (!multi && pe.getEventTrigger() != null && pe.getEventTrigger().getDguid() != null && pe.getEventTrigger().getDguid().equals(action.getDguid())) {

                                addLockable[0] = true;
                                actionDescription += STARRED;
                                break;
                            }
                        }
                        if (multi) {
                            break;
                        }
                    }
                    // The first row swaps the text before the first space for the The string, or
                    // for the all string with its first letter capitalised when the action has a
                    // device type. Later rows are prefixed with the and string. Example: a
                    // description "word rest" becomes the The text followed by " rest".
                    if (position[0] == 0) {
                        actionDescription = ((action.getDtype() == null) ? getActivity().getResources().getString(R.string.The) : StringUtils.capitalize(getActivity().getResources().getString(R.string.all)))
                                + actionDescription.substring(actionDescription.indexOf(space));
                    } else {
                        actionDescription = getActivity().getResources().getString(R.string.and) + space + actionDescription;
                    }
                    ((TextView) childView.findViewById(R.id.actionDescription)).setText(actionDescription);
                    TextView delAction = (TextView) childView.findViewById(R.id.deleteAction);

                    // The delete button is shown only when there are at least two actions, so the
                    // review page never removes a program's last action.
                    delAction.setVisibility(DLAppData.instance().selectedProgram.getActions().size() > 1 ? View.VISIBLE : View.GONE);
                    // The vacation check is the same for the whole program, so every action takes
                    // the same branch and this row count equals the action's index in getActions.
                    // The delete and edit handlers rely on that.
                    final Integer actionIndex = position[0];
                    // The index travels on the view tag and is read back in the dialog. There it
                    // is checked against the current list size before the action is named.
                    delAction.setTag(actionIndex);
                    delAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(getActivity());
                            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);
                            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                            tvTitle.setText(R.string.deleteAction);
                            // pos is the index stored when this row was built. Each rebuild
                            // creates new rows with fresh tags, so it matches the list as it was
                            // at that build.
                            final Integer pos = ((Integer) v.getTag());
                            TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
                            tvInfo.setText(getString(R.string.deleteConfirm) + space +
                                    ((DLAppData.instance().selectedProgram.getActions() != null && pos < DLAppData.instance().selectedProgram.getActions().size())
                                            ? Utilities.getInstance().getActionDescription(DLAppData.instance().selectedProgram.getActions().get(pos), getActivity(), "", false) : getString(R.string.thisAction)));

                            TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);
                            TextView tvDelete = (TextView) view.findViewById(R.id.btnDelete);
                            final AlertDialog dialog = dialogBuilder1.create();
                            tvDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // After confirming, the added rows are cleared first. The loop
                                    // then removes the action at pos, and does nothing if pos is
                                    // no longer inside the list.
                                    int count = actionView.getChildCount();

                                    for (int i = 2; i < count; i++) {
                                        actionView.removeViewAt(2);
                                    }

                                    for (int i = 0; i < DLAppData.instance().selectedProgram.getActions().size(); i++) {
                                        if (pos == i) {
                                            DLAppData.instance().selectedProgram.getActions().remove(i);
                                            break;
                                        }
                                    }
                                    // Keeps the selected index in step with the list after a
                                    // removal: only an action before it moves it down.
                                    if (DLAppData.instance().selectedActionIndex != null && pos < DLAppData.instance().selectedActionIndex) {
                                        // Example: with actions 0 to 3 and index 3 selected,
                                        // deleting action 1 lowers the index to 2, so it still
                                        // names the same action.
                                        DLAppData.instance().selectedActionIndex--;
                                    }
                                    // If the page that built these rows is the action page, its
                                    // dynamic text is refreshed. The whole panel is then rebuilt
                                    // into the same root, which also recomputes the star markers
                                    // and button visibility.
                                    if (thisFrag instanceof CustomProgramOne) {
                                        ((CustomProgramOne) thisFrag).dynamicText();
                                    }
                                    populateReviewPanel(root);


                                }
                            });
                            dialog.setView(view, 0, 0, 0, 0);
                            tvCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.show();
                        }
                    });
                    TextView editAction = (TextView) childView.findViewById(R.id.editAction);
                    editAction.setTag(action);
                    editAction.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Action t = (Action) v.getTag();
                            // The row's index becomes the selected action index before any editor
                            // opens, so the action page edits this action.
                            DLAppData.instance().selectedActionIndex = actionIndex;

                            // Actions without a pguid open the device list. It is grouped by type
                            // when the user's saved preference under program_sort plus the contact
                            // id equals program_sort_type, and grouped by room otherwise. Actions
                            // with a pguid open the linked-program view instead.
                            if (t.getPguid() == null) {
                                String sortPref = Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity());
                                if ("program_sort_type".equals(sortPref)) {
                                    goToAction(t);
                                } else {
                                    devicesByRoomView(t);
                                }
                            } else {
                                goToLinkePrograms(t);
                            }
                        }
                    });
                    // Rows are added in action order after the two kept children.
                    actionView.addView(childView);

                    position[0]++;
                }

            }
            // The star note is added only when some row was starred and this root has no trigger
            // container. Its colours are set, and its buttons are hidden but keep their space
            // (INVISIBLE).
            if (addLockable[0] && trigView == null) {

                View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                childView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appForegroundColor));
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                childView.findViewById(R.id.editAction).setVisibility(View.INVISIBLE);
                ((TextView) childView.findViewById(R.id.actionDescription)).setText(getResources().getString(R.string.starDisclaimer));
                ((TextView) childView.findViewById(R.id.actionDescription)).setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                actionView.addView(childView);
            }

            // One away-mode row carries the joined device names. Its delete button is hidden, and
            // its edit button opens the device list with no action preselected, using the same
            // sort preference as the action rows.
            if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);

                ((TextView) childView.findViewById(R.id.actionDescription)).setText(actionDescriptionNoHTML.toString()
                        + " " + getActivity().getResources().getString(R.string.awayMode));
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                childView.findViewById(R.id.editAction).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String sortPref = Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity());
                        if ("program_sort_type".equals(sortPref)) {
                            goToAction(null);
                        } else {
                            devicesByRoomView((Action) null);
                        }
                    }
                });
                actionView.addView(childView);

            }
        }

        // One row summarises all notifications: the notify text, then each address. Three
        // addresses a, b, c read "a,b and c", two read "a and b", and one reads "a".
        if (actionView != null && DLAppData.instance().selectedProgram.getNotifications() != null
                && DLAppData.instance().selectedProgram.getNotifications().size() > 0) {
            View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
            StringBuilder actionDescription = new StringBuilder();
            actionDescription.append(getActivity().getResources().getString(R.string.notify));
            actionDescription.append(space);
            int notCounter = 0;
            boolean listAll = false;
            for (Notification n : DLAppData.instance().selectedProgram.getNotifications()) {
                // For push notifications, the value shown comes from lookUpPushId on the address.
                // Other types show the address itself.
                String c = (n.getType().equalsIgnoreCase(PUSH)) ? Utilities.getInstance().lookUpPushId(n.getAddress()) : n.getAddress();

                actionDescription.append(c);

                // listAll becomes true when any shown value is empty or a push target is not
                // active. listAll, or an empty or null first address, moves the redArrow view to
                // the left of the edit button.
                if (StringUtils.isEmpty(c)
                        || (n.getType().equalsIgnoreCase(PUSH) && !Utilities.getInstance().isPushActive(n.getAddress()))) {

                    listAll = true;
                }
                if (notCounter == DLAppData.instance().selectedProgram.getNotifications().size() - 2) {
                    actionDescription.append(space);
                    actionDescription.append(getActivity().getString(R.string.and));
                    actionDescription.append(space);
                } else if (DLAppData.instance().selectedProgram.getNotifications().size() > notCounter + 1) {
                    actionDescription.append(comma);
                }
                notCounter++;
            }

            if (listAll || DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress() == null
                    || DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, R.id.editAction);
                childView.findViewById(R.id.redArrow).setLayoutParams(params);
            }

            ((TextView) childView.findViewById(R.id.actionDescription)).setText(actionDescription.toString());
            ((TextView) childView.findViewById(R.id.actionDescription)).setTextColor(getResources().getColor(R.color.color_ATT_Red));

            // The notification delete button is visible only when DLAppData reports
            // isInternational. Otherwise it is INVISIBLE, so the row keeps its layout.
            if (DLAppData.instance().isInternational()) {
                childView.findViewById(R.id.deleteAction).setVisibility(View.VISIBLE);
            } else {
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
            }
            // Edit on the notification row opens the contact list through goToNotification.
            childView.findViewById(R.id.editAction).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToNotification();
                }
            });
            ((TextView) childView.findViewById(R.id.editAction)).setTextAppearance(R.style.button_tertiary_internal_cta_style_red);
            ((TextView) childView.findViewById(R.id.editAction)).setBackgroundResource(R.drawable.selector_cta_secondary_background_red);
            ((TextView) childView.findViewById(R.id.deleteAction)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    tvTitle.setText(R.string.deleteNotificationHeader);

                    TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
                    tvInfo.setText(getString(R.string.deleteConfirm) + space +
                            getString(R.string.deleteNotification));

                    TextView tvCancel = (TextView) view.findViewById(R.id.btnCancel);
                    TextView tvDelete = (TextView) view.findViewById(R.id.btnDelete);
                    final AlertDialog dialog = dialogBuilder.create();

                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Programs that require a notification keep theirs and show a toast.
                            // Otherwise every notification is cleared at once and the panel is
                            // rebuilt, which drops the notification row.
                            if (!DLAppData.instance().selectedProgram.getRequiredNotification()) {
                                DLAppData.instance().selectedProgram.getNotifications().clear();
                                populateReviewPanel(root);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                Toast error = Toast.makeText(getContext(), getString(R.string.cannotDeleteNotifications), Toast.LENGTH_LONG);
                                error.show();
                            }
                        }
                    });
                    dialog.setView(view, 0, 0, 0, 0);
                    tvCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }
            });
            actionView.addView(childView);

        }


        // The trigger section appears when the program has a time trigger or an event trigger. The
        // time trigger wins when both exist, and it is described without its days, which get their
        // own row below.
        if (trigView != null && (DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getEventTrigger() != null)) {
            trigView.setVisibility(View.VISIBLE);
            View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
            String actionDescription = "";
            StringBuilder sb = new StringBuilder();
            if (DLAppData.instance().selectedProgram.getTimeTrigger() != null) {
                actionDescription = Utilities.getInstance().getProgramEventTimeNoDays(getActivity(), DLAppData.instance().selectedProgram);
                sb.append(actionDescription);
            } else {
                actionDescription = Utilities.getInstance().getProgramEvent(getActivity(), DLAppData.instance().selectedProgram.getEventTrigger(), false);
                sb.append(actionDescription);
            }

            ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
            childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
            View editAction = childView.findViewById(R.id.editAction);

            // Editing the main trigger is offered only when the program has no state triggers and
            // is not of type Locatable. Otherwise the button keeps its space but is invisible.
            editAction.setVisibility((DLAppData.instance().selectedProgram.getStateTriggers() == null || DLAppData.instance().selectedProgram.getStateTriggers().size() <= 0)
                    && !("Locatable".equals(DLAppData.instance().selectedProgram.getProgramType()))
                    ? View.VISIBLE
                    : View.INVISIBLE);
            editAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A time trigger opens the trigger page's time view. An event trigger opens
                    // the type-grouped event list when it has a device type or when the user sorts
                    // by type. Any other event trigger opens the room-grouped list.
                    if (DLAppData.instance().selectedProgram.getTimeTrigger() != null)
                        goToTimeTrigger(null);
                    else if (DLAppData.instance().selectedProgram.getEventTrigger().getDtype() != null
                            || "program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
                        goToEvent(DLAppData.instance().selectedProgram.getEventTrigger());
                    } else {
                        devicesByRoomView(DLAppData.instance().selectedProgram.getEventTrigger());
                    }
                }
            });
            trigView.addView(childView);

            // State triggers are listed read-only, one row each with both buttons hidden, in the
            // list's iteration order.
            if (DLAppData.instance().selectedProgram.getStateTriggers() != null) {
                Iterator<EventTrigger> itr = DLAppData.instance().selectedProgram.getStateTriggers().iterator();

                while (itr.hasNext()) {
                    EventTrigger et = itr.next();
                    childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                    sb = new StringBuilder();
                    actionDescription = Utilities.getInstance().getProgramEvent(getActivity(), et, false);
                    sb.append(actionDescription);
                    ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
                    childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                    childView.findViewById(R.id.editAction).setVisibility(View.INVISIBLE);

                    trigView.addView(childView);
                }
            }

            // An active-window row is added only when both times are set and the end time does not
            // contain the text null.
            if (DLAppData.instance().selectedProgram.getActiveStartTime() != null
                    && DLAppData.instance().selectedProgram.getActiveEndTime() != null && !DLAppData.instance().selectedProgram.getActiveEndTime().contains( "null")) {
                childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                sb = new StringBuilder();
                actionDescription = "";
                StringBuilder newTime = new StringBuilder();

                String time = DLAppData.instance().selectedProgram.getActiveStartTime();
                final TypefaceTimePicker picker = new TypefaceTimePicker(getActivity());
                // A value with a colon is read as hours and minutes; for example 07:30 gives hour
                // 7 and minute 30. It is loaded into a 24-hour picker and formatted by
                // pickerToString. A value without a colon is shown as text with only its first
                // letter upper-cased. The picker exists only for this formatting and is never
                // added to a layout.
                if (time != null && time.contains(":")) {
                    picker.setEnabled(true);
                    picker.setIs24HourView(true);
                    picker.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
                    picker.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));

                } else
                    picker.setEnabled(false);
                // The row text is the andTimeBetween string, a space, the start time, a hyphen,
                // and then the end time appended below.
                newTime.append(getResources().getString(R.string.andTimeBetween)).append(space).append((time != null) ? (picker.isEnabled() ? Utilities.getInstance().pickerToString(picker) : time.substring(0, 1).toUpperCase() + time.substring(1)) : "").append("-");


                time = DLAppData.instance().selectedProgram.getActiveEndTime();
                final TypefaceTimePicker picker2 = new TypefaceTimePicker(getActivity());
                if (time != null && time.contains(":")) {
                    picker2.setEnabled(true);
                    picker2.setIs24HourView(true);
                    picker2.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
                    picker2.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));

                } else
                    picker2.setEnabled(false);
                newTime.append((time != null) ? (picker2.isEnabled() ? Utilities.getInstance().pickerToString(picker2) : time.substring(0, 1).toUpperCase() + time.substring(1)) : "");
                sb.append(newTime.toString());

                ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                childView.findViewById(R.id.editAction).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToTimer();
                    }
                });

                trigView.addView(childView);
            }

            // An event trigger takes its days from the program's active days. A time trigger with
            // no event trigger uses the time trigger's own days instead.
            if (DLAppData.instance().selectedProgram.getEventTrigger() != null) {

                sb = new StringBuilder();
                actionDescription = "";
                StringBuilder actionDaysString = new StringBuilder();
                // One to six active days are listed by name after the andDayIs text. None, or
                // seven or more, read as the everyDay text. Example: days 2 and 4 give the
                // andDayIs text, then " D2 or D4", then a space.
                if (DLAppData.instance().selectedProgram.getActiveDays() != null
                        && DLAppData.instance().selectedProgram.getActiveDays().size() > 0 && DLAppData.instance().selectedProgram.getActiveDays().size() < 7) {
                    actionDaysString.append(getResources().getString(R.string.andDayIs));
                    addDaysString(actionDaysString, DLAppData.instance().selectedProgram.getActiveDays());
                    actionDaysString.append(space);

                } else
                    actionDaysString.append(getActivity().getString(R.string.everyDay));

                actionDescription += actionDaysString.toString();
                sb.append(actionDescription);
                childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                childView.findViewById(R.id.editAction).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToTimer();
                    }
                });
                trigView.addView(childView);

            } else if (DLAppData.instance().selectedProgram.getTimeTrigger() != null) {
                sb = new StringBuilder();
                actionDescription = "";
                StringBuilder actionDaysString = new StringBuilder();
                if (DLAppData.instance().selectedProgram.getTimeTrigger().getDays() != null
                        && DLAppData.instance().selectedProgram.getTimeTrigger().getDays().size() > 0 && DLAppData.instance().selectedProgram.getTimeTrigger().getDays().size() < 7) {
                    actionDaysString.append(getResources().getString(R.string.andDayIs));
                    addDaysString(actionDaysString, DLAppData.instance().selectedProgram.getTimeTrigger().getDays());
                    actionDaysString.append(space);

                } else
                    actionDaysString.append(getActivity().getString(R.string.everyDay));

                actionDescription += actionDaysString.toString();
                sb.append(actionDescription);
                childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
                childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                View editAction2 = childView.findViewById(R.id.editAction);
                // The days row of a time trigger can be edited only for programs without a
                // suggested name. For the others, the edit button is INVISIBLE.
                editAction2.setVisibility(StringUtils.isEmpty(DLAppData.instance().selectedProgram.getSuggestedName()) ? View.VISIBLE : View.INVISIBLE);
                editAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goToTimer();
                    }
                });
                trigView.addView(childView);
            } else if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                if (DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays().size() > 0) {
                    sb = new StringBuilder();
                    actionDescription = "";
                    StringBuilder actionDaysString = new StringBuilder();
                    if (DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays().size() < 7) {
                        actionDaysString.append(getResources().getString(R.string.andDayIs));
                        addDaysString(actionDaysString, DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays());
                        actionDaysString.append(space);

                    } else
                        actionDaysString.append(getActivity().getString(R.string.everyDay));

                    actionDescription += actionDaysString.toString();
                    sb.append(actionDescription);
                    childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
                    ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
                    childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
                    View editAction2 = childView.findViewById(R.id.editAction);
                    editAction2.setVisibility(StringUtils.isEmpty(DLAppData.instance().selectedProgram.getSuggestedName()) ? View.VISIBLE : View.INVISIBLE);
                    editAction2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            goToTimer();
                        }
                    });
                    trigView.addView(childView);
                }
            }
        }

        // A vacation program with a start time gets a window row: the timeBetween text, then start
        // and end joined by a hyphen, formatted as for the active window. After that come either
        // the onDates text with the start and end month dates, when both exist, or the vacation's
        // active days.
        if (trigView != null && DLAppData.instance().selectedProgram.getVacationTrigger() != null
                && DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime() != null) {
            trigView.setVisibility(View.VISIBLE);
            View childView = getActivity().getLayoutInflater().inflate(R.layout.edit_action, null, false);
            StringBuilder sb = new StringBuilder();
            String actionDescription = "";
            StringBuilder temp = new StringBuilder();

            String time = DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime();
            final TypefaceTimePicker picker = new TypefaceTimePicker(getActivity());
            if (time != null && time.contains(":")) {
                picker.setEnabled(true);
                picker.setIs24HourView(true);
                picker.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
                picker.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));

            } else
                picker.setEnabled(false);
            temp.append(getResources().getString(R.string.timeBetween)).append(space).append((time != null) ? (picker.isEnabled() ? Utilities.getInstance().pickerToString(picker) : time.substring(0, 1).toUpperCase() + time.substring(1)) : "").append("-");

            time = DLAppData.instance().selectedProgram.getVacationTrigger().getEndTime();
            final TypefaceTimePicker picker2 = new TypefaceTimePicker(getActivity());
            if (time != null && time.contains(":")) {
                picker2.setEnabled(true);
                picker2.setIs24HourView(true);
                picker2.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
                picker2.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));

            } else
                picker2.setEnabled(false);
            temp.append((time != null) ? (picker2.isEnabled() ? Utilities.getInstance().pickerToString(picker2) : time.substring(0, 1).toUpperCase() + time.substring(1)) : "");

            temp.append(space);

            // The month dates take precedence. Active days are listed only when the dates are
            // incomplete and the day list exists; otherwise only the time window is shown.
            if (DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() != null
                    && DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() != null) {
                trigView.setVisibility(View.VISIBLE);
                temp.append(getResources().getString(R.string.onDates));
                temp.append(space).append(DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate()).append("-").append(DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate());
            } else if (DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays() != null) {
                temp.append(getResources().getString(R.string.andDayIs));
                addDaysString(temp, DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays());
                temp.append(space);
            }
            actionDescription += temp.toString();
            sb.append(actionDescription);

            ((TextView) childView.findViewById(R.id.actionDescription)).setText(sb.toString().trim());
            childView.findViewById(R.id.deleteAction).setVisibility(View.INVISIBLE);
            childView.findViewById(R.id.editAction).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToTimer();
                }
            });

            trigView.addView(childView);
        }

    }

    /**
     * Opens the action page's type-grouped device list. Existing action rows are removed, then
     * each group of getDevicesMergeNest that holds a qualifying device becomes one ActionClass row
     * on the CustomProgramOne page. Finally the page flips to child 1 and scrolls to the group
     * matching the given action's device type. A null action leaves the list at the top.
     */
    public void goToAction(Action action) {
        viewPager.setCurrentItem(ACTION);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).removeActionClasses();
                break;
            }
        }

        // Groups and device configs are read fresh on each call, the groups from the device
        // controller and the configs from the device service.
        Map<String, ArrayList<Device>> map = DLAppData.instance().getDeviceDataController().getDevicesMergeNest();

        HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
        int optionPos = 0;
        int optionPos2 = 0;

        // In a vacation program, a device qualifies when its type contains light-control.
        // Otherwise its type's config must list at least one rule action. One qualifying device is
        // enough to add the group.
        for (int j = 0; j < map.size(); j++) {

            // ActionClass receives the whole map and the index j, so it depends on the same keySet
            // order that builds mapArray here. The map must not change while the rows are built.
            String[] mapArray = map.keySet().toArray(new String[map.size()]);
            ArrayList<Device> list = map.get(mapArray[j]);
            boolean valid = false;
            Device dHolder = null;
            Iterator<Device> cLI = list.iterator();
            // The scan stops at the first qualifying device and leaves it in dHolder. The scroll
            // match below compares that device's type.
            while (!valid && cLI.hasNext()) {
                dHolder = cLI.next();

                if ((DLAppData.instance().selectedProgram.getVacationTrigger() != null
                        && dHolder.getDeviceType().contains("light-control"))
                        || (DLAppData.instance().selectedProgram.getVacationTrigger() == null
                        && deviceConfigMap.get(dHolder.getDeviceType()) != null
                        && deviceConfigMap.get(dHolder.getDeviceType()).getRuleActions() != null && deviceConfigMap.get(dHolder.getDeviceType()).getRuleActions().size() > 0)) {
                    valid = true;
                }

            }
            if (valid) {
                ActionClass ac = new ActionClass(getActivity(), map, j, action);
                ac.setOnSelectedOption(new ActionClass.OnSelectedOption() {

                    @Override
                    public void onOptionSelected() {

                        // Picking an option marks work in progress, so resetBar will ask before it
                        // discards the draft.
                        optionInProcess = true;

                    }
                });
                ac.setOnDeviceClick(new ActionClass.OnDeviceClick() {

                    @Override
                    public void onDeviceClick(boolean allOff) {
                        // In a program without a vacation trigger, a device click only clears the
                        // row selection in every ActionClass row. In a vacation program, Next is
                        // disabled only when the action list exists and is empty, and enabled
                        // otherwise; then pagesAvailable is called on the page.
                        if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                    for (int k = 0; k < ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).getActionClassCount(); k++) {
                                        ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).deselectActionRowViews(k);
                                    }
                                    break;
                                }
                            }
                            return;
                        }

                        if (DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() == 0) {
                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).nextEnabled(false);
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).nextEnabled(true);
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).pagesAvailable();
                                break;
                            }
                        }

                    }
                });

                // The row is added only to the first CustomProgramOne page found.
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                        ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).addActionClass(ac);
                        // optionPos counts only groups that were added. Example: take groups X (no
                        // qualifying device), Y and Z, where the action's device has Z's type. Y
                        // gets optionPos2 0 and Z gets 1, so optionPos becomes 1. When several
                        // groups match, the last one wins.
                        if (action != null) {
                            Device actionDevice = DLAppData.instance().getDeviceDataController().getDevicesById().get(action.getDguid());
                            if (actionDevice != null && dHolder != null && actionDevice.getDeviceType().equals(dHolder.getDeviceType())) {
                                optionPos = optionPos2;
                            }
                        }
                        break;
                    }
                }

                optionPos2++;

            }

        }

        // Child 1 is the device list. Scrolling happens only for a position above 0, since
        // position 0 is already at the top.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(1);
                if (optionPos > 0) {

                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).scrollWindow(optionPos);

                }

                break;
            }
        }

    }

    /**
     * Only switches pages. resetTiming is the call that re-initialises the timing page.
     */
    public void goToTimer() {
        viewPager.setCurrentItem(TIMING);

    }

    /**
     * Shows the trigger page's child 2 and asks the page to fill in its fields. hold starts at
     * TRIGGER's position and is overwritten by the index where the CustomProgramTrigger page is
     * found.
     */
    public void goToTimeTrigger(View v) {
        viewPager.setCurrentItem(TRIGGER);
        int hold = 1;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(2);
                hold = i;
                break;
            }
        }

        ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(hold)).populateInfo();

    }

    /**
     * Opens the trigger page's type-grouped event list and preselects et. Old event rows are
     * removed and the page switches to its type view. Every group of getDevicesMergeNest with a
     * device whose config lists a rule event becomes one EventClass. The page then flips to child
     * 1 and scrolls to the matching group.
     */
    public void goToEvent(EventTrigger et) {
        viewPager.setCurrentItem(TRIGGER);

        int scrollCount = 0;
        int sub = 0;

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).removeEventClasses();
                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).switchToTypeView();
                break;
            }
        }


        Map<String, ArrayList<Device>> map = DLAppData.instance().getDeviceDataController().getDevicesMergeNest();

        HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();


        String[] mapArray = map.keySet().toArray(new String[map.size()]);

        for (int j = 0; j < map.size(); j++) {

            // The scroll match below compares the group's first device, not the qualifying one.
            // get(0) requires every group list to be non-empty.
            Device device = map.get(mapArray[j]).get(0);
            boolean valid = false;
            Iterator<Device> cLI = map.get(mapArray[j]).iterator();
            while (!valid && cLI.hasNext()) {
                Device candidate = cLI.next();
                if (deviceConfigMap.get(candidate.getDeviceType()) != null
                        && deviceConfigMap.get(candidate.getDeviceType()).getRuleEvents() != null
                        && deviceConfigMap.get(candidate.getDeviceType()).getRuleEvents().size() > 0) {
                    valid = true;
                }
            }
            if (valid) {
                EventClass ec = new EventClass(getActivity(), map, j, et);

                ec.setOnDeviceClick(new EventClass.OnDeviceClick() {

                    @Override
                    public void onDeviceClick(boolean allOff) {

                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                                for (int k = 0; k < ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).getEventClassCount(); k++) {
                                    ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).deselectEventRowViews(k);
                                }
                                break;
                            }
                        }

                    }
                });

                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                        ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).addEventClass(ec);
                        Device triggerDevice = null;
                        // A group matches when the trigger device's type contains the first
                        // device's type, or when the trigger's own dtype equals it. scrollCount
                        // then takes the group's index among added groups, and the last match
                        // wins. Example: with groups added as 0, 1 and 2 and a match in group 2,
                        // the list scrolls to position 2.
                        if ((et != null && et.getDguid() != null)) {
                            triggerDevice = DLAppData.instance().getDeviceDataController().getDevicesById().get(et.getDguid());

                        }
                        if ((et != null && triggerDevice != null && triggerDevice.getDeviceType().contains(device.getDeviceType()))
                                || (et != null && et.getDtype() != null && device.getDeviceType().equals(et.getDtype()))) {

                            scrollCount = sub;
                        }
                        break;
                    }
                }

                sub++;
            }

        }

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(1);

                if (scrollCount > 0) {
                    ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).scrollWindow(scrollCount);
                }
                break;
            }
        }


    }

    /**
     * Builds a room-grouped event list for the trigger page and preselects et. Groups are keyed
     * Room(Floor) by label in a TreeMap, so the final order is the string order of those keys, not
     * the sorted floor and room order used while filling it. Two rooms with the same room and
     * floor labels share one key, and the later one replaces the earlier.
     */
    public void devicesByRoomView(EventTrigger et) {
        viewPager.setCurrentItem(TRIGGER);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).removeEventClasses();
                break;
            }
        }

        int sub = 0;

        // Floors and rooms come from roomSortedDevices and are sorted by label. Null floors and
        // null rooms are skipped.
        List<Floor> floorList = new ArrayList<>(roomSortedDevices.keySet());

        Collections.sort(floorList, new Comparator<Floor>() {
            @Override
            public int compare(final Floor object1, final Floor object2) {
                return object1.getLabel().compareTo(object2.getLabel());
            }
        });
        // The TreeMap orders groups by key text. Example: Den(Main) comes before
        // Kitchen(Basement), whatever the floor order.
        Map<String, ArrayList<Device>> map = new TreeMap<>();

        for (int i = 0; i < floorList.size(); i++) {
            Floor floor = floorList.get(i);
            if (floor == null) {
                continue;
            } else {

                List<Room> roomList = new ArrayList<>(roomSortedDevices.get(floor).keySet());
                Collections.sort(roomList, new Comparator<Room>() {
                    @Override
                    public int compare(final Room object1, final Room object2) {
                        return object1.getLabel().compareTo(object2.getLabel());
                    }
                });

                for (int j = 0; j < roomList.size(); j++) {
                    Room room = roomList.get(j);
                    if (room == null) {
                        continue;
                    } else {
                        // For each room, the full user device list is scanned again. The listed
                        // types (adl, afm-controller, digital-life-controller, zos-person,
                        // alarm-keypad) and NOT_FOUND are excluded, and a device needs a config
                        // with at least one rule event.
                        HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
                        final ArrayList<Device> d = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
                        if (d != null && d.size() > 0) {

                            ArrayList<Device> newList = new ArrayList<>();

                            Iterator<Device> cLI = d.iterator();
                            Device temp;
                            while (cLI.hasNext()) {

                                temp = cLI.next();
                                if (!"adl".equals(temp.getDeviceType())
                                        && !"afm-controller".equals(temp.getDeviceType())
                                        && !"digital-life-controller".equals(temp.getDeviceType())
                                        && !"zos-person".equals(temp.getDeviceType())
                                        && !"alarm-keypad".equals(temp.getDeviceType())
                                        && !("NOT_FOUND".equals(temp.getDeviceType()))
                                        && (deviceConfigMap.get(temp.getDeviceType()) != null && deviceConfigMap.get(temp.getDeviceType()).getRuleEvents() != null && deviceConfigMap.get(temp.getDeviceType()).getRuleEvents().size() != 0)) {


                                    // A device belongs to a room when its location attribute
                                    // contains the floor id followed by the room id. For example,
                                    // floor id F2 and room id R7 match any location containing
                                    // F2R7. Devices with no location or the text null, and weather
                                    // devices, also go to the room whose floor id is 0100 and room
                                    // id is 100.
                                    String loc = temp.getAttributeValue("location");
                                    if (loc != null && loc.contains(floor.getId() + room.getId())) {
                                        newList.add(temp);
                                    } else if (floor.getId().equals("0100") && room.getId().equals("100") && ("null".equals(temp.getAttributeValue("location"))
                                            || temp.getAttributeValue("location") == null || WEATHER.equals(temp.getDeviceType()))) {
                                        newList.add(temp);
                                    }
                                }

                            }
                            // Rooms with no matching device get no group at all.
                            if (newList.size() > 0) {
                                map.put(room.getLabel() + "(" + floor.getLabel() + ")", newList);
                            }
                        }
                    }
                }
            }


        }


        // With no floors at all, every qualifying device goes into a single group keyed with the
        // Other string twice, as Other(Other).
        if (floorList.size() == 0) {

            HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
            final ArrayList<Device> d = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
            if (d != null && d.size() > 0) {

                ArrayList<Device> newList = new ArrayList<>();

                Iterator<Device> cLI = d.iterator();
                Device temp;
                while (cLI.hasNext()) {

                    temp = cLI.next();
                    if ((!"adl".equals(temp.getDeviceType()))
                            && !"afm-controller".equals(temp.getDeviceType())
                            && !"digital-life-controller".equals(temp.getDeviceType())
                            && !"zos-person".equals(temp.getDeviceType())
                            && !"alarm-keypad".equals(temp.getDeviceType())
                            && !("NOT_FOUND".equals(temp.getDeviceType())) && (deviceConfigMap.get(temp.getDeviceType()) != null && deviceConfigMap.get(temp.getDeviceType()).getRuleEvents() != null && deviceConfigMap.get(temp.getDeviceType()).getRuleEvents().size() != 0)) {


                        newList.add(temp);


                    }

                }
                if (newList.size() > 0) {
                    map.put(getActivity().getString(R.string.Other) + "(" + getActivity().getString(R.string.Other) + ")", newList);
                }
            }
        }

        // Each group whose first device has a rule event gets an EventClass. scrollCount becomes
        // the index, among the groups added, of the group holding a device whose guid equals the
        // trigger's dguid.
        int scrollCount = 0;
        HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
        String[] mapArray = map.keySet().toArray(new String[map.size()]);
        for (int j = 0; j < map.size(); j++) {

            Device device = map.get(mapArray[j]).get(0);
            if (deviceConfigMap.get(device.getDeviceType()) != null
                    && deviceConfigMap.get(device.getDeviceType()).getRuleEvents() != null && deviceConfigMap.get(device.getDeviceType()).getRuleEvents().size() != 0) {
                EventClass ec = new EventClass(getActivity(), map, j, et);
                ec.setOnDeviceClick(new EventClass.OnDeviceClick() {


                    @Override
                    public void onDeviceClick(boolean allOff) {

                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                                for (int k = 0; k < ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).getEventClassCount(); k++) {
                                    ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).deselectEventRowViews(k);
                                }
                                break;
                            }
                        }

                    }
                });

                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {
                        ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).addEventClass(ec);
                        if ((et != null)) {

                            // mapArray2 is built from the same unchanged map, so it lists the keys
                            // in the same order as mapArray.
                            String[] mapArray2 = map.keySet().toArray(new String[map.keySet().size()]);
                            ArrayList<Device> list2 = map.get(mapArray2[j]);
                            Iterator<Device> cLI2 = list2.iterator();
                            Device temp;
                            while (cLI2.hasNext()) {
                                temp = cLI2.next();
                                if (temp != null && temp.getDeviceGuid() != null && temp.getDeviceGuid().equals(et.getDguid())) {
                                    scrollCount = sub;
                                    break;
                                }

                            }
                        }
                        break;
                    }
                }

                sub++;


            }

        }

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTrigger) {

                ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(1);
                if (scrollCount > 0) {

                    ((CustomProgramTrigger) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).scrollWindow(scrollCount);

                }
                break;
            }
        }


    }

    /**
     * Builds the same room grouping for the action page, with three differences. A device needs a
     * config with rule actions. In a vacation program only types containing light-control qualify.
     * Weather devices get no special placement. Every group becomes an ActionClass, since each
     * group already holds only qualifying devices.
     */
    public void devicesByRoomView(Action action) {
        viewPager.setCurrentItem(ACTION);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).removeActionClasses();
                break;
            }
        }

        int sub = 0;

        List<Floor> floorList = new ArrayList<>(roomSortedDevices.keySet());

        Collections.sort(floorList, new Comparator<Floor>() {
            @Override
            public int compare(final Floor object1, final Floor object2) {
                return object1.getLabel().compareTo(object2.getLabel());
            }
        });
        Map<String, ArrayList<Device>> map = new TreeMap<>();

        for (int i = 0; i < floorList.size(); i++) {
            Floor floor = floorList.get(i);
            if (floor == null) {
                continue;
            } else {

                List<Room> roomList = new ArrayList<>(roomSortedDevices.get(floor).keySet());
                Collections.sort(roomList, new Comparator<Room>() {
                    @Override
                    public int compare(final Room object1, final Room object2) {
                        return object1.getLabel().compareTo(object2.getLabel());
                    }
                });

                for (int j = 0; j < roomList.size(); j++) {
                    Room room = roomList.get(j);
                    if (room == null) {
                        continue;
                    } else {

                        HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
                        final ArrayList<Device> d = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
                        if (d != null && d.size() > 0) {

                            ArrayList<Device> newList = new ArrayList<>();

                            Iterator<Device> cLI = d.iterator();
                            Device temp;
                            while (cLI.hasNext()) {

                                temp = cLI.next();
                                // The vacation test sits inside the config test, so in a vacation
                                // program a light-control device still needs a config with rule
                                // actions.
                                if (!"adl".equals(temp.getDeviceType())
                                        && !"afm-controller".equals(temp.getDeviceType())
                                        && !"digital-life-controller".equals(temp.getDeviceType())
                                        && !"zos-person".equals(temp.getDeviceType())
                                        && !"alarm-keypad".equals(temp.getDeviceType())
                                        && !("NOT_FOUND".equals(temp.getDeviceType()))
                                        && (deviceConfigMap.get(temp.getDeviceType()) != null
                                        && (DLAppData.instance().selectedProgram.getVacationTrigger() == null || temp.getDeviceType().contains("light-control"))
                                        && deviceConfigMap.get(temp.getDeviceType()).getRuleActions() != null && deviceConfigMap.get(temp.getDeviceType()).getRuleActions().size() != 0)) {


                                    String loc = temp.getAttributeValue("location");
                                    if (loc != null && loc.contains(floor.getId() + room.getId())) {
                                        newList.add(temp);
                                    } else if (floor.getId().equals("0100") && room.getId().equals("100") && ("null".equals(temp.getAttributeValue("location"))
                                            || temp.getAttributeValue("location") == null)) {
                                        newList.add(temp);
                                    }
                                }

                            }
                            if (newList.size() > 0) {
                                map.put(room.getLabel() + "(" + floor.getLabel() + ")", newList);
                            }
                        }
                    }
                }
            }


        }


        if (floorList.size() == 0) {

            HashMap<String, DeviceConfig> deviceConfigMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
            final ArrayList<Device> d = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
            if (d != null && d.size() > 0) {

                ArrayList<Device> newList = new ArrayList<>();

                Iterator<Device> cLI = d.iterator();
                Device temp;
                while (cLI.hasNext()) {

                    temp = cLI.next();
                    if ((!"adl".equals(temp.getDeviceType()))
                            && !"afm-controller".equals(temp.getDeviceType())
                            && !"digital-life-controller".equals(temp.getDeviceType())
                            && !"zos-person".equals(temp.getDeviceType())
                            && !"alarm-keypad".equals(temp.getDeviceType())
                            && !("NOT_FOUND".equals(temp.getDeviceType())) && (deviceConfigMap.get(temp.getDeviceType()) != null
                            && (DLAppData.instance().selectedProgram.getVacationTrigger() == null || temp.getDeviceType().contains("light-control"))
                            && deviceConfigMap.get(temp.getDeviceType()).getRuleActions() != null && deviceConfigMap.get(temp.getDeviceType()).getRuleActions().size() != 0)) {


                        newList.add(temp);


                    }

                }
                if (newList.size() > 0) {
                    map.put(getActivity().getString(R.string.Other) + "(" + getActivity().getString(R.string.Other) + ")", newList);
                }
            }
        }




        int scrollCount = 0;

        for (int j = 0; j < map.size(); j++) {

            ActionClass ac = new ActionClass(getActivity(), map, j, action);

            ac.setOnSelectedOption(new ActionClass.OnSelectedOption() {

                @Override
                public void onOptionSelected() {

                    // As in goToAction, choosing an option sets optionInProcess, so leaving the
                    // wizard asks for confirmation.
                    optionInProcess = true;

                }
            });
            ac.setOnDeviceClick(new ActionClass.OnDeviceClick() {

                @Override
                public void onDeviceClick(boolean allOff) {
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                for (int k = 0; k < ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).getActionClassCount(); k++) {
                                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).deselectActionRowViews(k);
                                }
                                break;
                            }
                        }
                        return;
                    }

                    if (DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() == 0) {
                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).nextEnabled(false);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).nextEnabled(true);
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                        if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                            ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).pagesAvailable();
                            break;
                        }
                    }

                }
            });
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).addActionClass(ac);
                    // scrollCount becomes the index of the group holding the action's device guid.
                    // A null action keeps the list at the top.
                    if ((action != null)) {

                        String[] mapArray2 = map.keySet().toArray(new String[map.keySet().size()]);
                        ArrayList<Device> list2 = map.get(mapArray2[j]);
                        Iterator<Device> cLI2 = list2.iterator();
                        Device temp;
                        while (cLI2.hasNext()) {
                            temp = cLI2.next();
                            if (temp != null && temp.getDeviceGuid() != null && temp.getDeviceGuid().equals(action.getDguid())) {
                                scrollCount = sub;
                                break;
                            }

                        }
                    }
                    break;
                }
            }

            sub++;
        }

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {

                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(1);
                if (scrollCount > 0) {

                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).scrollWindow(scrollCount);

                }
                break;
            }
        }


    }

    /**
     * Re-initialises the first CustomProgramTiming page found by calling its init method.
     */
    public void resetTiming() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramTiming) {
                ((CustomProgramTiming) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).init();
                break;
            }
        }
    }

    /**
     * Jumps straight to page i. Only onPageSelected's trigger-skip rule applies on the way.
     */
    public void goToStep(int i) {
        viewPager.setCurrentItem(i);
    }

    /**
     * Supplies the four wizard pages. getItem creates a new page and wires its callbacks only
     * while the child fragment manager holds no fragments. After that it returns the fragment
     * already tagged at that position, or null if there is none. The navigation methods call
     * getItem to reach live pages, so they depend on this lookup.
     */
    public class ProgramFragmentAdapter extends FragmentPagerAdapter {
        String[] titles;
        private FragmentManager fragmentManager;

        public void setTitles(String... titles) {
            this.titles = titles;
        }


        public ProgramFragmentAdapter(FragmentManager fm, String... titles) {
            super(fm);
            this.titles = titles;
            fragmentManager = fm;
        }

        /**
         * Same tag format as FragmentPagerAdapter's own. For example, pager id 42 and position 3
         * give android:switcher:42:3.
         */
        private String fragmentTagName(int i) {
            return ANDROID_SWITCHER + viewPager.getId() + ":" + i;
        }

        public Fragment findViewPagerFragmentByPosition(int position) {
            return fragmentManager.findFragmentByTag(fragmentTagName(position));
        }


        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            if (i == ACTION) {
                // The same empty-manager test is repeated for each page and decides between
                // creating a new page and looking one up.
                if (fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() == 0)) {

                    // Action page: its sub-menu callback locks pager scrolling while the sub-menu
                    // is open, and Next moves on to the next page that applies.
                    final CustomProgramOne fr = CustomProgramOne.newInstance(bundle);
                    fr.setOnSubMenu(new CustomProgramOne.OnSubMenu() {


                        @Override
                        public void onSubMenu(boolean open) {
                            ((CustomProgramLanding) fr.getParentFragment()).canScroll(!open);

                        }
                    });
                    fr.setOnNextClick(new CustomProgramOne.OnNextClick() {


                        @Override
                        public void onNextClick() {
                            // In a vacation program without notifications, Next on child 1 (the
                            // device list) flips back to child 0 instead of leaving the page.
                            // Otherwise Next goes to TRIGGER + 1 (TIMING) when the trigger page is
                            // skipped, and to ACTION + 1 (TRIGGER) when it is not.
                            boolean pastView = fr.getDisplayedChilde() == 1
                                    && DLAppData.instance().selectedProgram.getVacationTrigger() != null
                                    && (DLAppData.instance().selectedProgram.getNotifications() == null
                                    || DLAppData.instance().selectedProgram.getNotifications().size() == 0);

                            if (pastView) {
                                fr.setFlippedChild(0);
                            } else {
                                int pos = (DLAppData.instance().selectedProgram.getStateTriggers() != null && DLAppData.instance().selectedProgram.getStateTriggers().size() != 0)
                                        || ("Locatable".equals(DLAppData.instance().selectedProgram.getProgramType())
                                        || DLAppData.instance().selectedProgram.getVacationTrigger() != null)
                                        ? TRIGGER + 1 : ACTION + 1;

                                ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(pos);
                            }
                        }
                    });

                    return fr;
                } else {

                    return findViewPagerFragmentByPosition(i);
                }
            } else if (i == TRIGGER) {
                if (fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() == 0)) {
                    // Trigger page: Next goes to TIMING and Previous goes to ACTION. Its sub-menu
                    // also locks scrolling while open.
                    final CustomProgramTrigger fr = CustomProgramTrigger.newInstance(bundle);
                    fr.setOnSubMenu(new CustomProgramTrigger.OnSubMenu() {


                        @Override
                        public void onSubMenu(boolean open) {
                            ((CustomProgramLanding) fr.getParentFragment()).canScroll(!open);

                        }
                    });
                    fr.setOnNextClick(new CustomProgramTrigger.OnNextClick() {


                        @Override
                        public void onNextClick() {
                            ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(TIMING);
                        }
                    });
                    fr.setOnPreviousClick(new CustomProgramTrigger.OnPreviousClick() {

                        @Override
                        public void onPreviousClick() {
                            ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(ACTION);
                        }
                    });
                    return fr;
                } else {
                    return findViewPagerFragmentByPosition(i);
                }
            } else if (i == TIMING) {
                if (fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() == 0)) {
                    final CustomProgramTiming fr = CustomProgramTiming.newInstance(bundle);
                    fr.setOnNextClick(new CustomProgramTiming.OnNextClick() {


                        @Override
                        public void onNextClick() {
                            ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(REVIEW);
                        }
                    });
                    fr.setOnPreviousClick(new CustomProgramTiming.OnPreviousClick() {


                        @Override
                        public void onPreviousClick() {
                            // Timing page: Previous goes to ACTION for programs whose trigger page
                            // is skipped, and to TRIGGER otherwise, matching the onPageSelected
                            // rule.
                            int pos = (DLAppData.instance().selectedProgram.getStateTriggers() != null && DLAppData.instance().selectedProgram.getStateTriggers().size() != 0)
                                    || ("Locatable".equals(DLAppData.instance().selectedProgram.getProgramType())
                                    || DLAppData.instance().selectedProgram.getVacationTrigger() != null)
                                    ? ACTION : TRIGGER;

                            ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(pos);
                        }
                    });
                    return fr;
                } else {
                    return findViewPagerFragmentByPosition(i);
                }
            } else if (i == REVIEW) {
                if (fragmentManager == null || fragmentManager.getFragments() == null || (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() == 0)) {
                    final CustomProgramFinal fr = CustomProgramFinal.newInstance(bundle);
                    fr.setOnPreviousClick(new CustomProgramFinal.OnPreviousClick() {


                        @Override
                        public void onPreviousClick() {
                            if (fr.getParentFragment() instanceof CustomProgramLanding) {
                                // Review page: Previous goes to TIMING when there is an event or
                                // time trigger. Otherwise it goes to ACTION for state triggers,
                                // type Locatable, or no actions and no notifications, and to
                                // TRIGGER in all other cases. Example: a vacation program with
                                // actions lands on TRIGGER 1, and onPageSelected then moves it
                                // from 3 down to 0, ACTION.
                                int pos = (DLAppData.instance().selectedProgram.getEventTrigger() != null || DLAppData.instance().selectedProgram.getTimeTrigger() != null)
                                        ? TIMING : ((DLAppData.instance().selectedProgram.getStateTriggers() != null && DLAppData.instance().selectedProgram.getStateTriggers().size() != 0)
                                        || ("Locatable".equals(DLAppData.instance().selectedProgram.getProgramType())
                                        || ((DLAppData.instance().selectedProgram.getActions() == null || DLAppData.instance().selectedProgram.getActions().size() <= 0)
                                        && (DLAppData.instance().selectedProgram.getNotifications() == null || DLAppData.instance().selectedProgram.getNotifications().size() <= 0))
                                ) ? ACTION : TRIGGER);

                                ((CustomProgramLanding) fr.getParentFragment()).viewPager.setCurrentItem(pos);
                            }
                        }
                    });

                    return fr;
                } else {

                    return findViewPagerFragmentByPosition(i);
                }
            } else {
                // getCount returns 4, so the pager asks only for positions 0 to 3.
                return (OtherFragments.newInstance(bundle));
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the titles array directly, so the array must have an entry for each of the
            // four positions.
            return titles[position];
        }

        @Override
        public int getCount() {
            return 4;
        }

    }

    /**
     * Fills the linked-program lists on the page at position. The program list is read on the UI
     * thread in onPreExecute, split in the background, and applied to the CustomProgramOne views
     * in onPostExecute.
     */
    private void refreshLinkedList(final Action act, final int position) {

        new AsyncTask<Action, String, ArrayList<ArrayList<CondensedProgram>>>() {
            private ArrayList<CondensedProgram> alup;
            // Set from the task's argument in doInBackground and read in onPostExecute. It hides
            // the outer act, whose value reaches it only through executeOnExecutor.
            private Action act;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // doInBackground works only on this reference. A null list gives two empty result
                // lists.
                alup = DLAppData.instance().getRestManager().getCondensedPrograms();
            }

            @Override
            protected ArrayList<ArrayList<CondensedProgram>> doInBackground(Action... a) {
                if (a.length > 0) {
                    act = a[0];
                }

                ArrayList<CondensedProgram> lockable = new ArrayList<>();
                ArrayList<CondensedProgram> unlockable = new ArrayList<>();
                if (alup != null) {
                    Iterator<CondensedProgram> itrC = alup.iterator();

                    while (itrC.hasNext()) {
                        CondensedProgram pe = itrC.next();
                        if (pe == null) {
                            continue;
                        }

                        // The selected program and stale programs are left out of both lists.
                        boolean seperate = pe.isStale()
                                || (DLAppData.instance().selectedProgram != null
                                && pe.getId().equals(DLAppData.instance().selectedProgram.getId()));

                        if (seperate) {
                            continue;
                        }

                        // only programs without away mode and without linked actions can be linked
                        boolean multi = pe.getVacationTrigger() == null;

                        // Example: a program whose actions are [no pguid, pguid] becomes
                        // unlockable once the second action is reached. A program with a vacation
                        // trigger is unlockable without any scan.
                        if (multi && pe.getActions() != null) {
                            Iterator<Action> itrA = pe.getActions().iterator();

                            while (itrA.hasNext()) {
                                Action ae = itrA.next();
                                if ((ae.getPguid() != null)) {
                                    multi = false;
                                    break;
                                }

                            }
                        }

                        if (multi) {
                            lockable.add(pe);
                        } else {
                            unlockable.add(pe);
                        }
                    }

                }
                // Index 0 holds the lockable programs and index 1 holds the rest; onPostExecute
                // reads them in that order.
                ArrayList<ArrayList<CondensedProgram>> m = new ArrayList<>();
                m.add(lockable);
                m.add(unlockable);
                return m;
            }

            @Override
            protected void onPostExecute(ArrayList<ArrayList<CondensedProgram>> res) {
                super.onPostExecute(res);

                try {
                    // The expandable adapter shows the lockable programs for the given action; the
                    // plain adapter below shows the others.
                    ExpandableLinkProgramAdapter linkAd = new ExpandableLinkProgramAdapter(getActivity(), res.get(0), act);

                    linkAd.setOnActionCollapse(new ExpandableLinkProgramAdapter.OnActionCollapse() {


                        @Override
                        public void onActionCollapse(final boolean delayClicked, final int size) {

                            // Collapse waits 100 ms. It then either remeasures the linkable list
                            // from its content or, for a delayed click, subtracts size from the
                            // list's current height.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!delayClicked) {
                                        Utilities.getInstance().setListViewHeight(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms);
                                    } else {
                                        ViewGroup.LayoutParams params = ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.getLayoutParams();
                                        params.height -= size;
                                        ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.setLayoutParams(params);
                                    }
                                }
                            }, 100);

                        }
                    });
                    linkAd.setOnActionExpand(new ExpandableLinkProgramAdapter.OnActionExpand() {


                        @Override
                        public void onActionExpand(final boolean delayClicked, final int size) {

                            // Expand first collapses the other links when the click was not
                            // delayed. After 100 ms it remeasures the list, or adds size to its
                            // height for a delayed click.
                            if (!delayClicked) {
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).collapseLinks(size);


                            }

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!delayClicked) {
                                        Utilities.getInstance().setListViewHeight(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms);
                                    } else {
                                        ViewGroup.LayoutParams params = ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.getLayoutParams();
                                        params.height += size;
                                        ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.setLayoutParams(params);
                                    }
                                }
                            }, 100);

                        }
                    });

                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).programLinkedHeader.setVisibility((linkAd.getGroupCount() > 0) ? View.VISIBLE : View.GONE);
                    LinkProgramAdapter linkA = new LinkProgramAdapter(getActivity(), res.get(1));
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).unLinkablePrograms.setAdapter(linkA);
                    // The linkable list gets height 0 and weight 1.75 when there are no unlinkable
                    // programs, or 1.25 when there are, so the weight decides its share. The
                    // unavailable texts and the divider show only when unlinkable programs exist.
                    Utilities.getInstance().setListViewHeight(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).unLinkablePrograms);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (linkA.getCount() == 0) ? 1.75f : 1.25f));

                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.setAdapter(linkAd);
                    Utilities.getInstance().setListViewHeight(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).unavailableText.setVisibility((linkA.getCount() == 0) ? View.GONE : View.VISIBLE);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).unavailableText2.setVisibility((linkA.getCount() == 0) ? View.GONE : View.VISIBLE);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).dividerLine.setVisibility((linkA.getCount() == 0) ? View.GONE : View.VISIBLE);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(position)).linkablePrograms.setGroupIndicator(null);
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , act);
    }

    /**
     * Opens the action page's linked-program view (child 3) at once and hides the wait indicator.
     * The lists fill in when the background task posts its result.
     */
    public void goToLinkePrograms(Action act) {
        viewPager.setCurrentItem(ACTION);

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {

                refreshLinkedList(act, i);

                if (getActivity() != null && getActivity() instanceof DigitalLifeMainActivity) {
                    ((DigitalLifeMainActivity) getActivity()).showWait(false);
                }
                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(3);
                break;
            }
        }
    }

    /**
     * Opens the action page's notification view (child 2) with a contact list for the selected
     * program. With cached program contacts, it builds the list at once; otherwise it starts a
     * fetch and builds the same list from the fetched contacts in onPostExecute. Both paths keep
     * contacts with a usable value, check those matching a notification, add unmatched
     * notifications, and narrow the list for suggested programs.
     */
    public void goToNotification() {
        viewPager.setCurrentItem(ACTION);

        ArrayList<ContactInfo> list;
        HashSet<Integer> setCheck = new HashSet<>();
        ArrayList<ContactInfo> alc;
        ArrayList<ContactInfo> pha = DLAppData.instance().getRestManager().getProgramContacts();
        if (pha == null || pha.size() == 0) {
            // The contacts are fetched in the background and the view is opened in onPostExecute.
            // A failed fetch leaves result null, and then the notification view is not opened.
            fupt = new FetchUserProfilesTask() {
                @Override
                protected void onPostExecute(MessageProgramContacts result) {
                    // The fetch may finish after the fragment is removed; a fragment that is no
                    // longer added ignores the result.
                    if (!isAdded()) {
                        return;
                    }
                    ArrayList<ContactInfo> list;
                    ArrayList<ContactInfo> alc;
                    ArrayList<ContactInfo> contacts = null;
                    if (result != null) {
                        contacts = result.getContent();


                        list = new ArrayList<>();
                        if (contacts != null) {
                            Iterator<ContactInfo> itr = contacts.iterator();
                            ContactInfo pe = null;
                            while (itr.hasNext()) {
                                pe = itr.next();
                                // Contacts whose value is null, or the text null in any case, are
                                // dropped. A contact is checked when its value, or its id as text,
                                // equals a notification's address. Only the first matching
                                // notification is recorded for it.
                                if (pe != null && pe.getValue() != null && !"null".equalsIgnoreCase(pe.getValue())) {
                                    pe.uiElementCheckBox = false;
                                    if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getNotifications() != null) {

                                        Iterator<Notification> itrN = DLAppData.instance().selectedProgram.getNotifications().iterator();
                                        Notification not = null;
                                        while (itrN.hasNext()) {
                                            not = itrN.next();
                                            if (not != null && (pe.getValue().equals(not.getAddress()) || (pe.getId() != null && pe.getId().toString().equals(not.getAddress())))) {
                                                pe.uiElementCheckBox = true;
                                                // setCheck records the index of the matched notification.
                                                setCheck.add(DLAppData.instance().selectedProgram.getNotifications().indexOf(not));
                                                break;
                                            }
                                        }

                                    }
                                    // Push contacts that opted out are listed only when they are
                                    // already checked.
                                    if (pe.getType().equalsIgnoreCase(PUSH) && OPT_OUT.equals(pe.getOptInStatus())) {
                                        if (pe.uiElementCheckBox) {
                                            list.add(pe);
                                        }
                                    } else {
                                        list.add(pe);
                                    }
                                }
                            }


                        }

                        // Notifications that no contact matched, and that have a non-empty address, are
                        // added as checked entries.
                        if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getNotifications() != null
                                && DLAppData.instance().selectedProgram.getNotifications().size() > setCheck.size()) {
                            // Example: three notifications with contacts matching indices 0 and 2
                            // give setCheck {0, 2}. Since 3 > 2, notification 1 becomes a checked
                            // entry if its address is not empty.
                            for (int i = 0; i < DLAppData.instance().selectedProgram.getNotifications().size(); i++) {
                                if (!setCheck.contains(i) && DLAppData.instance().selectedProgram.getNotifications().get(i).getAddress().length() > 0) {
                                    ContactInfo ci = new ContactInfo();
                                    ci.setValue(DLAppData.instance().selectedProgram.getNotifications().get(i).getAddress());
                                    ci.setType(DLAppData.instance().selectedProgram.getNotifications().get(i).getType());
                                    ci.uiElementCheckBox = true;
                                    list.add(ci);
                                }
                            }
                        }

                        alc = new ArrayList<>();

                        // A nonzero determineSuggested keeps only PUSH and STB entries, compared
                        // case-sensitively. Otherwise the adapter gets a shallow copy of the full
                        // list.
                        if (DLAppData.instance().selectedProgram.determineSuggested() != 0) {
                            for (ContactInfo ci : list) {
                                if (PUSH.equals(ci.getType())
                                        || STB.equals(ci.getType())) {
                                    alc.add(ci);
                                }
                            }
                        } else {
                            alc = (ArrayList<ContactInfo>) list.clone();
                        }

                        // The first CustomProgramOne page gets a new NotificationAdapter. The push
                        // toggle is hidden when the push preference's active flag is Y, and the
                        // page flips to child 2.
                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationAdapter
                                        = new NotificationAdapter(getActivity(), alc);
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationList.setAdapter(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationAdapter);
                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).pushToggle.setVisibility("Y".equals(DLAppData.instance().getRestManager().getPushPreference().getActive()) ? View.GONE : View.VISIBLE);

                                ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(2);
                                break;
                            }
                        }
                    }
                }
            };
            fupt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            // Cached contacts: the same filtering runs directly on the list the REST manager
            // holds, so each contact's uiElementCheckBox flag is reset and set on those shared
            // objects.
            alc = pha;
            list = new ArrayList<>();

            Iterator<ContactInfo> itr = alc.iterator();
            ContactInfo pe = null;
            while (itr.hasNext()) {
                pe = itr.next();
                if (pe != null && pe.getValue() != null && !"null".equalsIgnoreCase(pe.getValue())) {
                    pe.uiElementCheckBox = false;
                    if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getNotifications() != null) {

                        Iterator<Notification> itrN = DLAppData.instance().selectedProgram.getNotifications().iterator();
                        Notification not = null;
                        while (itrN.hasNext()) {
                            not = itrN.next();
                            if (not != null && (pe.getValue().equals(not.getAddress()) || (pe.getId() != null && pe.getId().toString().equals(not.getAddress())))) {
                                pe.uiElementCheckBox = true;
                                // Records the index of the matched notification, so the loop below
                                // skips it when it adds unmatched notifications.
                                setCheck.add(DLAppData.instance().selectedProgram.getNotifications().indexOf(not));
                                break;
                            }
                        }

                    }
                    if (pe.getType().equalsIgnoreCase(PUSH) && OPT_OUT.equals(pe.getOptInStatus())) {
                        if (pe.uiElementCheckBox) {
                            list.add(pe);
                        }
                    } else {
                        list.add(pe);
                    }
                }
            }

            // Notifications that no contact matched, and that have a non-empty address, are added as
            // checked entries, as in the branch that fetches contacts.
            if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getNotifications() != null
                    && DLAppData.instance().selectedProgram.getNotifications().size() > setCheck.size()) {
                for (int i = 0; i < DLAppData.instance().selectedProgram.getNotifications().size(); i++) {
                    if (!setCheck.contains(i) && DLAppData.instance().selectedProgram.getNotifications().get(i).getAddress().length() > 0) {
                        ContactInfo ci = new ContactInfo();
                        ci.setValue(DLAppData.instance().selectedProgram.getNotifications().get(i).getAddress());
                        ci.setType(DLAppData.instance().selectedProgram.getNotifications().get(i).getType());
                        ci.uiElementCheckBox = true;
                        list.add(ci);
                    }
                }
            }

            alc = new ArrayList<>();

            // The narrowing and the adapter setup below match the fetched branch step for step.
            if (DLAppData.instance().selectedProgram.determineSuggested() != 0) {
                for (ContactInfo ci : list) {
                    if (PUSH.equals(ci.getType())
                            || STB.equals(ci.getType())) {
                        alc.add(ci);
                    }
                }
            } else {
                alc = (ArrayList<ContactInfo>) list.clone();
            }
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                if (((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i) instanceof CustomProgramOne) {
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationAdapter
                            = new NotificationAdapter(getActivity(), alc);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationList.setAdapter(((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).notificationAdapter);
                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).pushToggle.setVisibility("Y".equals(DLAppData.instance().getRestManager().getPushPreference().getActive()) ? View.GONE : View.VISIBLE);

                    ((CustomProgramOne) ((ProgramFragmentAdapter) viewPager.getAdapter()).getItem(i)).setFlippedChild(2);
                    break;
                }
            }
        }
    }

    /**
     * Pending and stopped requests need nothing here; only onDeviceChanged acts on device updates.
     */
    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceRequest) {
    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceRequest) {

    }
}
