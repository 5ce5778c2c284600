/*
 * Shows the camera photo archive as a grid or a list, lets the user filter it by device and by
 * date range, and lets them open, lock, export or delete items. The device spinner and the date
 * controls set selectedDeviceType, selectedCameraGuid, startDate and endDate, and each change
 * starts GetPhotoArchiveDataAsyncTask. Its background getMediaInboxList replaces inboxList on
 * success, and onSuccessOfFetchingMediaList then rebuilds the adapter for the current view. In
 * edit mode the Inbox checked flags decide which footer actions are enabled and which ids the
 * lock, delete and export tasks act on. The four tasks share one progressDialog field, and
 * onDestroyView cancels any that are unfinished.
 */
package com.att.digitallife.fragments.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxController;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxItem;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.cameragallery.CameraGalleryImageSliderActivity;
import com.att.digitallife.adapters.CameraGalleryGridAdapter;
import com.att.digitallife.adapters.CameraGalleryListAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.ICameraGalleryItemClickListener;
import com.att.digitallife.interfaces.IUpdateDataUsageDetailsListener;
import com.att.digitallife.uicontrols.customtogglebutton.ToggleButton;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * <b>Description</b>: CameraPhotoGalleryFragment class display the Camera photo gallery list of photo of Camera Archive images,
 * User can display images in two mode Grid mode and list mode, User can select single photo to view or delete multiple photos.
 * </p>
 */
public class CameraPhotoGalleryFragment extends BaseNavigationFragment implements View.OnClickListener {


    /**
     * Format of startDate and endDate as sent to the inbox service; setDatePickerValues and the
     * "itemFilterDate" argument parse back with the same pattern.
     */
    private static final String SERVICES_API_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * A wildcard image type on the share intent, so the chooser offers targets for the exported
     * files.
     */
    private static final String EXPORT_MIME_TYPE = "image/*";

    /**
     * Spinner positions: 0 is always the all-cameras entry, and 1 is the all-doorbells entry only
     * when isVdbDeviceAvailable is true; device entries start after these.
     */
    private final int DEFAULT_CAMERA_LIST_ITEM = 0; // All cameras item index
    private final int DEFAULT_VDB_LIST_ITEM = 1; // VDB Device Index 1
    /**
     * Action tags for getCheckedInboxItems; only LOCK_ITEMS changes its result, by leaving out
     * items that are already locked.
     */
    private final String LOCK_ITEMS = "LOCK";
    private final String DELETE_ITEMS = "DELETE";
    private ProgressDialog progressDialog;
    private View rootView;
    private ToggleButton btnGrid;
    private ToggleButton btnList;
    private View rCameraGalleryContainer;
    private Button tvDateRange;
    private TypefaceDatePicker datePickerStart;
    private TypefaceDatePicker datePickerEnd;
    private TextView tvStartingTimePicker;
    private TextView tvEndingTimePicker;
    private TextView tvTimePickerErrorMessage;
    private RelativeLayout rlDateInformationLayout;
    private TextView tvDateRangeDetails;
    private ListView lvCameraGalleryList;
    private GridView gvCameraGalleryGrid;
    private TextView tvNoGalleryItems;
    private RelativeLayout rlDatePickerLayout;
    private RelativeLayout rlBodyHeaderLayout;
    private TextView tvListHeaderDate;
    private Button buttonListHeaderSelect;
    private LinearLayout llFooterEditOptions;
    private View rlHeaderLayout;
    private View dividerLnDateAndList;
    private DefaultFontIconTypefaceLinearLayout tvGalleryLockOption;
    private DefaultFontIconTypefaceLinearLayout tvGalleryExportOption;
    private DefaultFontIconTypefaceLinearLayout tvGalleryDeleteOption;
    private DefaultFontIconTypefaceLinearLayout tvGallerySelectAllOption;


    private CameraGalleryGridAdapter cameraGalleryGridAdapter;
    private CameraGalleryListAdapter cameraGalleryListAdapter;

    private ArrayList<Inbox> inboxList;
    private ArrayList<Device> deviceCameraList;
    private ImageLoader imageLoader;
    /**
     * 1 means grid and 2 means list; onGridButtonClick and onListButtonClick set it, and every
     * adapter branch tests for 2, so any other value is treated as grid.
     */
    private int currentSelectedView;
    /**
     * True while checkboxes are shown; item taps then only select, and onStart skips its refetch
     * so the selection is not reset.
     */
    private boolean editListItems = false;

    /**
     * Null means no single device is chosen, so the fetch is filtered by selectedDeviceType alone;
     * both are passed straight to getInboxForMedia.
     */
    private String selectedCameraGuid = null;
    private String selectedDeviceType = null;
    /**
     * Both hold yyyy-MM-dd strings or null; null means no date filter. They are set together by
     * saveDateRangeValues, by the "itemFilterDate" argument, and cleared by
     * clearTheSelectedDateRange.
     */
    private String startDate;
    private String endDate;
    /**
     * Used only to compare the picked start and end days; set(year, month, day) changes only the
     * date fields and keeps the time of day these instances were created with.
     */
    private Calendar startDateCalender = Calendar.getInstance();
    private Calendar endDateCalender = Calendar.getInstance();
    private GetPhotoArchiveDataAsyncTask getPhotoArchiveDataAsyncTask;
    private LockArchiveDataAsyncTask lockArchiveDataAsyncTask;
    private DeleteArchiveDataAsyncTask deleteArchiveDataAsyncTask;
    private ExportArchiveDataAsyncTask exportArchiveDataAsyncTask;
    /**
     * Display pattern for picker labels and the range text; onActivityCreated replaces it with the
     * domain config's long date format when one is available.
     */
    private String UI_DATE_FORMAT = "MMMM dd, yyyy";


    /**
     * <b>Description</b>: Reference for the start date picker change listener
     */
    private final TypefaceDatePicker.OnDateChangedListener onStartDateChangedListener = new TypefaceDatePicker.OnDateChangedListener() {
        // Updates the start label, announces it for accessibility, and shows the inline error
        // while the start day falls after the end picker's day.
        @Override
        public void onDateChanged(final TypefaceDatePicker datePicker, final int year, final int month, final int dayOfMonth) {
            // Month is zero-based as in Calendar, so (year, 0, 5) is the fifth of January.
            String formateDatString = getFormattedDatString(year, month, dayOfMonth, UI_DATE_FORMAT);
            tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), formateDatString));
            tvStartingTimePicker.setContentDescription(formateDatString);
            tvStartingTimePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            startDateCalender.set(year, month, dayOfMonth);
            // Reads the other picker at each change so the check uses both current values, not
            // whatever was saved earlier.
            endDateCalender.set(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
            // A positive difference means start is later than end; equal days give zero and are
            // accepted.
            if ((startDateCalender.getTimeInMillis() - endDateCalender.getTimeInMillis()) > 0) {
                tvTimePickerErrorMessage.setVisibility(View.VISIBLE);
            } else {
                tvTimePickerErrorMessage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirror of the start listener: updates the end label and runs the same start-after-end check,
     * this time reading the start picker.
     */
    private final TypefaceDatePicker.OnDateChangedListener onEndDateChangedListener = new TypefaceDatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(final TypefaceDatePicker datePicker, final int year, final int month, final int dayOfMonth) {
            String formateDatString = getFormattedDatString(year, month, dayOfMonth, UI_DATE_FORMAT);
            tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), formateDatString));
            tvEndingTimePicker.setContentDescription(formateDatString);
            tvEndingTimePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            endDateCalender.set(year, month, dayOfMonth);
            startDateCalender.set(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth());
            if ((startDateCalender.getTimeInMillis() - endDateCalender.getTimeInMillis()) > 0) {
                tvTimePickerErrorMessage.setVisibility(View.VISIBLE);
            } else {
                tvTimePickerErrorMessage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Keeps the header text in step with the scroll position by showing the month range of the
     * items now on screen.
     */
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One listener serves both views, so the type of the scrolled view picks which widget
            // supplies the visible positions.
            if (view instanceof ListView) {
                tvListHeaderDate.setText(getVisibleMonthRange(lvCameraGalleryList.getFirstVisiblePosition(), lvCameraGalleryList.getLastVisiblePosition()));
            } else if (view instanceof GridView) {
                tvListHeaderDate.setText(getVisibleMonthRange(gvCameraGalleryGrid.getFirstVisiblePosition(), gvCameraGalleryGrid.getLastVisiblePosition()));
            }
        }
    };

    /**
     * Called by the adapters when a checkbox changes, and by this class after bulk changes, to set
     * which footer actions are enabled.
     */
    private final ICameraGalleryItemClickListener cameraGalleryItemClickListener = new ICameraGalleryItemClickListener() {
        @Override
        public void onCameraGalleryItemClick() {
            int selectedListItems = 0;
            // Counting stops at 2, since only none, one or more than one matter; for five checked
            // items the count ends at 2.
            if (inboxList != null && inboxList.size() > 0) {
                for (Inbox inbox : inboxList) {
                    if (inbox.isChecked() && selectedListItems <= 1) {
                        selectedListItems++;
                    }
                }
            }
            if (selectedListItems == 0) {
                tvGalleryDeleteOption.setEnabled(false);
                tvGalleryExportOption.setEnabled(false);
                tvGalleryLockOption.setEnabled(false);
            } else if (selectedListItems == 1) {
                tvGalleryDeleteOption.setEnabled(true);
                tvGalleryExportOption.setEnabled(true);
                tvGalleryLockOption.setEnabled(true);
            } else if (selectedListItems > 1) {
                tvGalleryDeleteOption.setEnabled(true);
                tvGalleryExportOption.setEnabled(false);
                tvGalleryLockOption.setEnabled(true);
            }

        }
    };
    /**
     * Set when the device map has doorbells; it shifts device positions in the spinner by one.
     */
    private boolean isVdbDeviceAvailable = false;
    /**
     * Stays true until the first spinner callback so that callback does not run the delayed
     * accessibility refocus.
     */
    private boolean initialSpinnerSelection = true;
    /**
     * Position of the last item opened in the slider; onResume scrolls back to it.
     */
    private int lastSelectedArchiveVideo;

    /**
     * Arguments may carry "deviceName" to preselect a spinner entry and "itemFilterDate", a
     * yyyy-MM-dd end date, to start with a 30-day range.
     */
    public static CameraPhotoGalleryFragment newInstance(Bundle bundle) {
        CameraPhotoGalleryFragment fragment = new CameraPhotoGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public CameraPhotoGalleryFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment host adds the view itself; the root is kept
        // because onActivityCreated looks up every widget through it.
        rootView = inflater.inflate(R.layout.camera_archive_view, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The domain config may be null, in which case the default long format stays in use.
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if(configProperties!=null){
            UI_DATE_FORMAT = configProperties.getLongDateFormat();
        }
        imageLoader = ImageLoader.getInstance();
        btnGrid = (ToggleButton) rootView.findViewById(R.id.btnGrid);
        btnGrid.setOnClickListener(this);
        btnList = (ToggleButton) rootView.findViewById(R.id.btnList);
        btnList.setOnClickListener(this);
        tvDateRange = (Button) rootView.findViewById(R.id.tvDateRange);
        tvDateRange.setOnClickListener(this);
        final Button tvSaveTimePicker = (Button) rootView.findViewById(R.id.tvSaveTimePicker);
        tvSaveTimePicker.setOnClickListener(this);
        final Button tvCancelTimePicker = (Button) rootView.findViewById(R.id.tvCancelTimePicker);
        tvCancelTimePicker.setOnClickListener(this);
        rlDatePickerLayout = (RelativeLayout) rootView.findViewById(R.id.rlDatePickerLayout);

        datePickerStart = (TypefaceDatePicker) rootView.findViewById(R.id.datePickerStart);
        datePickerEnd = (TypefaceDatePicker) rootView.findViewById(R.id.datePickerEnd);
        // Both pickers are set up with the display pattern before any date is set in them.
        datePickerStart.init(UI_DATE_FORMAT);
        datePickerEnd.init(UI_DATE_FORMAT);
        // Days after now cannot be picked in either picker.
        datePickerStart.setMaxDate(System.currentTimeMillis());
        datePickerEnd.setMaxDate(System.currentTimeMillis());
        tvStartingTimePicker = (TextView) rootView.findViewById(R.id.tvStartingTimePicker);
        tvEndingTimePicker = (TextView) rootView.findViewById(R.id.tvEndingTimePicker);
        tvTimePickerErrorMessage = (TextView) rootView.findViewById(R.id.tvTimePickerErrorMessage);
        // Hidden until a date change finds the start after the end.
        tvTimePickerErrorMessage.setVisibility(View.GONE);

        tvDateRangeDetails = (TextView) rootView.findViewById(R.id.tvDateRangeDetails);
        rlDateInformationLayout = (RelativeLayout) rootView.findViewById(R.id.rlDateInformationLayout);
        final Button tvDateRangeClear = (Button) rootView.findViewById(R.id.tvDateRangeClear);
        tvDateRangeClear.setOnClickListener(this);

        rCameraGalleryContainer = rootView.findViewById(R.id.rlBodyLayout);
        lvCameraGalleryList = (ListView) rootView.findViewById(R.id.lvCameraGalleryList);
        gvCameraGalleryGrid = (GridView) rootView.findViewById(R.id.gvCameraGalleryGrid);
        tvNoGalleryItems = (TextView) rootView.findViewById(R.id.tvNoGalleryItems);

        rlBodyHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.rlBodyHeaderLayout);
        tvListHeaderDate = (TextView) rootView.findViewById(R.id.tvListHeaderDate);
        buttonListHeaderSelect = (Button) rootView.findViewById(R.id.buttonListHeaderSelect);
        buttonListHeaderSelect.setOnClickListener(this);
        llFooterEditOptions = (LinearLayout) rootView.findViewById(R.id.llFooterEditOptions);
        rlHeaderLayout = rootView.findViewById(R.id.rlHeaderLayout);
        dividerLnDateAndList = rootView.findViewById(R.id.dividerLnDateAndList);

        tvGallerySelectAllOption = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvGallerySelectAllOption);
        // Accessibility text is the option's own label followed by the localized "button" suffix;
        // the lock, export and delete options repeat this.
        tvGallerySelectAllOption.setContentDescription(tvGallerySelectAllOption.getText() + getString(R.string.accessibility_Button));
        tvGallerySelectAllOption.setOnClickListener(this);
        tvGalleryLockOption = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvGalleryLockOption);

        tvGalleryLockOption.setContentDescription(tvGalleryLockOption.getText() + getString(R.string.accessibility_Button));
        tvGalleryLockOption.setOnClickListener(this);
        // Actions start disabled because nothing is checked yet; cameraGalleryItemClickListener
        // enables them later.
        tvGalleryLockOption.setEnabled(false);
        tvGalleryExportOption = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvGalleryExportOption);
        tvGalleryExportOption.setContentDescription(tvGalleryExportOption.getText() + getString(R.string.accessibility_Button));
        tvGalleryExportOption.setOnClickListener(this);
        tvGalleryExportOption.setEnabled(false);
        tvGalleryDeleteOption = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvGalleryDeleteOption);
        tvGalleryDeleteOption.setContentDescription(tvGalleryDeleteOption.getText() + getString(R.string.accessibility_Button));


        DefaultFontIconTypefaceLinearLayout tvGalleryHelp = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvGalleryHelpOption);
        tvGalleryHelp.setContentDescription(getString(R.string.accessibility_helpButton));

        // Only a master user gets a visible, clickable delete option; for others it is hidden and
        // never gets a click listener.
        if (DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().isMaster()) {
            tvGalleryDeleteOption.setVisibility(View.VISIBLE);
            tvGalleryDeleteOption.setOnClickListener(this);
            tvGalleryDeleteOption.setEnabled(false);
        } else {
            tvGalleryDeleteOption.setVisibility(View.GONE);
        }

        tvGalleryHelp.setOnClickListener(this);
        // Makes grid the starting view; with inboxList still null this shows the empty-gallery
        // state until the first fetch returns.
        onGridButtonClick();

        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinnerCameraList);
        // The map is keyed by device kind; cameras, doorbells and photo detectors are merged in
        // that order into one list that backs the spinner entries.
        final Map<String, ArrayList<Device>> map = DLAppData.instance().getDeviceDataController().getDevicesWithCamera(false);

        if (map != null && map.containsKey("camera")) {
            deviceCameraList = map.get("camera");
        }
        if (map != null && map.containsKey("video-doorbell")) {
            if (deviceCameraList == null) {
                deviceCameraList = new ArrayList<>();
            }
            isVdbDeviceAvailable = true;
            // Doorbells are appended after cameras, so they keep the positions that follow them in
            // the spinner.
            deviceCameraList.addAll(map.get("video-doorbell"));

        }
        if (map != null && map.containsKey("photo-detector")) {
            if (deviceCameraList == null) {
                deviceCameraList = new ArrayList<>();
            }
            deviceCameraList.addAll(map.get("photo-detector"));

        }
        // Display names for the spinner; the leading "all" entries have no matching device, which
        // is why positions are offset when mapping back to deviceCameraList.
        final ArrayList<String> stringList = new ArrayList<>();
        stringList.add(getResources().getString(R.string.camera_all_cameras));
        if (map != null && map.containsKey("video-doorbell")) {
            stringList.add(getResources().getString(R.string.camera_all_VDB));
        }
        if (deviceCameraList != null) {
            for (int index = 0; index < deviceCameraList.size(); index++) {
                // Nest cameras are not listed
                if ("nestcam".equals(deviceCameraList.get(index).getDeviceType())) {
                    // The post-decrement removes the entry and steps back, so the loop's increment
                    // revisits the same index, which now holds the next device.
                    deviceCameraList.remove(index--);
                    continue;
                }
                // Each remaining device adds its name, keeping stringList and deviceCameraList in
                // the same order after the fixed entries.
                stringList.add(deviceCameraList.get(index).getAttributeValue("name"));
            }
        }
        final ArrayAdapter<String> deviceListArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, stringList);
        deviceListArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spinner.setAdapter(deviceListArrayAdapter);
        // Preselect the device passed in the arguments, if any
        int selectionIndex = -1;
        // The device is matched by its displayed name; if no entry matches, selectionIndex stays
        // -1 and the all-cameras entry is chosen.
        if (getArguments() != null && getArguments().containsKey("deviceName")) {
            String deviceName = getArguments().getString("deviceName");
            int size = stringList.size();
            for (int i = 0; i < size; i++) {
                if (deviceName.equals(stringList.get(i))) {
                    selectionIndex = i;
                    break;
                }
            }
        }

        // The argument becomes the end date and the start is 30 days earlier, in the same
        // yyyy-MM-dd form.
        if (getArguments() != null && getArguments().containsKey("itemFilterDate")) {
            endDate = getArguments().getString("itemFilterDate");
            SimpleDateFormat sdf = new SimpleDateFormat(SERVICES_API_DATE_FORMAT);
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sdf.parse(endDate));
                cal.add(Calendar.DATE, -30);
                Date prevDate = cal.getTime();
                startDate = sdf.format(prevDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        initialSpinnerSelection = true;
        // The selection is set before the listener is attached; the fetch happens in
        // onItemSelected, which is where the first listing comes from.
        spinner.setSelection(selectionIndex != -1 ? selectionIndex : DEFAULT_CAMERA_LIST_ITEM); // Index for Default Selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // With doorbells present, devices begin at position 2, so position 3 maps to
                // deviceCameraList index 1.
                if (position != 0 && position != DEFAULT_VDB_LIST_ITEM && isVdbDeviceAvailable) {
                    selectedCameraGuid = deviceCameraList.get(position - 2).getDeviceGuid();
                } else if (position != 0 && !isVdbDeviceAvailable) {
                    selectedCameraGuid = deviceCameraList.get(position - 1).getDeviceGuid();
                } else {
                    selectedCameraGuid = null;
                }
                // Position 0 filters by the camera type and position 1, when doorbells exist, by
                // the doorbell type; a single device clears the type and relies on the guid.
                if (position == 0) {
                    selectedDeviceType = "camera";
                } else if (position == DEFAULT_VDB_LIST_ITEM && isVdbDeviceAvailable) {
                    selectedDeviceType = "video-doorbell";
                } else {
                    selectedDeviceType = null;
                }
                getPhotoArchiveDataAsyncTask = new GetPhotoArchiveDataAsyncTask();
                // The filters are also read back from the fields by getMediaInboxList when the
                // task runs.
                getPhotoArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDeviceType, selectedCameraGuid, startDate, endDate);
                // In accessibility mode, later user choices move focus back to the spinner after
                // two seconds; the first callback only clears the flag.
                if (Utilities.isInAccessibilityMode(getContext()) && !initialSpinnerSelection) {
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Spinner) view.getParent()).setFocusable(true);
                                ((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        }, 2000);
                    } catch (Exception e) {
                    }
                } else {
                    initialSpinnerSelection = false;
                }
            }


            @Override
            public void onNothingSelected(final AdapterView<?> parent) { }
        });

        // One click and one scroll listener serve both views, because each view is bound to the
        // same inboxList and only one is visible at a time.
        lvCameraGalleryList.setOnItemClickListener(onPhotoGalleryItemClickListener);
        gvCameraGalleryGrid.setOnItemClickListener(onPhotoGalleryItemClickListener);
        lvCameraGalleryList.setOnScrollListener(onScrollListener);
        gvCameraGalleryGrid.setOnScrollListener(onScrollListener);
    }


    /**
     * Convert Date into formated String
     * @param year
     * @param month
     * @param day
     * @param dateFormat
     * @return
     */
    String getFormattedDatString( final int year, final int month, final int day, String dateFormat) {
        // Uses US month names regardless of the device locale, and builds the date at midnight
        // from the given fields.
        SimpleDateFormat simpleOutDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        return simpleOutDateFormat.format(new Date(new GregorianCalendar(year, month, day).getTimeInMillis()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null cached list means an item was opened in the slider before, so returning
        // refetches; in edit mode the refetch is skipped because its post step would leave edit
        // mode.
        if(DLAppData.instance().getCameraGalleryInboxList() != null && !editListItems) {
            getPhotoArchiveDataAsyncTask = new GetPhotoArchiveDataAsyncTask();
            getPhotoArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDeviceType, selectedCameraGuid, startDate, endDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // After a one-second delay the visible view scrolls back to the last opened item;
            // btnGrid's checked state tells which view is showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btnGrid.isChecked()) {
                        gvCameraGalleryGrid.setSelection(lastSelectedArchiveVideo);
                    } else {
                        lvCameraGalleryList.setSelection(lastSelectedArchiveVideo);
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * <b>Description</b>: Reference for Photo Item Click Listener
     */
    private final AdapterView.OnItemClickListener onPhotoGalleryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // In edit mode taps are left to the checkboxes, so nothing opens.
            if (editListItems) {
                return;
            }
            // The slider reads the image loader and the list from the shared DLAppData, so only
            // the position travels in the intent.
            DLAppData.instance().setCameraGalleryImageLoader(imageLoader);
            DLAppData.instance().setCameraGalleryInboxList(inboxList);
            final Intent intent = new Intent(getActivity(), CameraGalleryImageSliderActivity.class);
            final Bundle args = new Bundle();
            // The position sits inside a bundle that is itself stored under the "position" extra.
            args.putInt("position", position);
            intent.putExtra("position", args);
            startActivity(intent);
            lastSelectedArchiveVideo = position;
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "camera-gallery-page-archive");
            return;
        }
    };

    /**
     * Lets the host handle Back in edit mode: it leaves edit mode, clears all checks and returns
     * true; otherwise it returns false so normal Back handling applies.
     */
    public boolean isSelectModeBackPressedCustom() {
        if (llFooterEditOptions.getVisibility() == View.VISIBLE) {
            buttonListHeaderSelect.setText(R.string.select);
            llFooterEditOptions.setVisibility(View.GONE);
            editListItems = false;
            updateGalleryList(editListItems);
            selectGalleryListItems(false);
            // The top header is shown again only on single-pane layouts.
            if (!getResources().getBoolean(R.bool.is_dual_pane)) {
                rlHeaderLayout.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnGrid) {
            onGridButtonClick();
        } else if (v.getId() == R.id.btnList) {
            onListButtonClick();
        } else if (v.getId() == R.id.tvDateRange) {
            selectDateRange();
            // In accessibility mode, focus moves to the date range title half a second after the
            // pickers open.
            if (Utilities.isInAccessibilityMode(getContext())) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.tvSetDateRange).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }, 500);
                } catch (Exception e) {
                }
            }
        } else if (v.getId() == R.id.tvSaveTimePicker) {
            saveDateRangeValues();
        } else if (v.getId() == R.id.tvCancelTimePicker) {
            cancelDateRangeValues();
        } else if (v.getId() == R.id.tvDateRangeClear) {
            clearTheSelectedDateRange();
        } else if (v.getId() == R.id.buttonListHeaderSelect) {
            editGalleryList();
        } else if (v.getId() == R.id.tvGallerySelectAllOption) {
            selectAndUnselectAllListItems();
        } else if (v.getId() == R.id.tvGalleryLockOption) {
            lockSelectedListItems();
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_lock");
        } else if (v.getId() == R.id.tvGalleryExportOption) {
            // Without write permission the request is made through the main activity with request
            // code 0 and nothing is exported on this click; the report below runs either way.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DigitalLifeMainActivity.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                exportSelectedListItems();
            }
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cameraActivity_export");
        } else if (v.getId() == R.id.tvGalleryHelpOption) {
            onHelpClick();
        } else if (v.getId() == R.id.tvGalleryDeleteOption) {
            deleteSelectedListItems();
        }
    }

    /**
     * Uses the first device's support URL; with no devices nothing happens.
     */
    void onHelpClick(){
        Device element = null;

        if(deviceCameraList !=null && deviceCameraList.size() >0){
            element = deviceCameraList.get(0);
        }

        if (element != null) {
            String supportUrl = element.getSupportUrl();

            String helpUrl = Utilities.getInstance().getCompleteSupportUrl(supportUrl);

            boolean inExternalHelp = false;
            // External help needs a non-null URL and the first gateway's capability string equal
            // to "true".
            if(helpUrl!=null&& "true".equals(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative())){
                 inExternalHelp = true;
            }

            // Even then the web token task runs only for non-international users.
            if(inExternalHelp && !DLAppData.instance().isInternational()) {
                new GetATSWebTokenTask(getActivity(), helpUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Each call starts a new task over the items checked at that moment.
     */
    private void exportSelectedListItems() {
        exportArchiveDataAsyncTask = new ExportArchiveDataAsyncTask();
        exportArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void lockSelectedListItems() {
        lockArchiveDataAsyncTask = new LockArchiveDataAsyncTask();
        lockArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deleteSelectedListItems() {
        showDeleteConfirmationAlert();
    }

    /**
     * The option's current text is its state: "select all" checks every item and flips to
     * "unselect all", and the reverse.
     */
    private void selectAndUnselectAllListItems() {
        if (tvGallerySelectAllOption.getText().equals(getResources().getString(R.string.select_all))) {
            tvGallerySelectAllOption.setText(R.string.unselect_all);
            selectGalleryListItems(true);
            tvGallerySelectAllOption.announceForAccessibility(tvGallerySelectAllOption.getText() + getString(R.string.accessibility_Button));
        } else if (tvGallerySelectAllOption.getText().equals(getResources().getString(R.string.unselect_all))) {
            tvGallerySelectAllOption.setText(R.string.select_all);
            selectGalleryListItems(false);
            tvGallerySelectAllOption.announceForAccessibility(tvGallerySelectAllOption.getText() + getString(R.string.accessibility_Button));
        }
        // The adapter redraws the new checks, then the footer actions are recomputed from them.
        updateDataSetChanged();
        cameraGalleryItemClickListener.onCameraGalleryItemClick();
    }

    private void updateDataSetChanged() {
        if (currentSelectedView == 2) {
            if(cameraGalleryListAdapter!=null) {
                cameraGalleryListAdapter.notifyDataSetChanged();
            }
        } else {
            if(cameraGalleryGridAdapter!=null) {
                cameraGalleryGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets every loaded item's checked flag; with a null or empty list nothing changes.
     */
    private void selectGalleryListItems(boolean flag) {
        if (inboxList != null && inboxList.size() > 0) {
            for (int i = 0; i < inboxList.size(); i++) {
                inboxList.get(i).setChecked(flag);
            }
        }
    }

    /**
     * The header button's text is its state: "select" enters edit mode and shows the footer,
     * "done" leaves it and clears every check.
     */
    private void editGalleryList() {
        if (buttonListHeaderSelect.getText().equals(getResources().getString(R.string.select))) {
            buttonListHeaderSelect.setText(R.string.btn_done);
            llFooterEditOptions.setVisibility(View.VISIBLE);
            editListItems = true;
            updateGalleryList(editListItems);
            // Entering edit mode starts with nothing checked, so all actions are disabled and the
            // select-all option reads "select all".
            tvGalleryLockOption.setEnabled(false);
            tvGalleryExportOption.setEnabled(false);
            tvGalleryDeleteOption.setEnabled(false);
            tvGallerySelectAllOption.setText(R.string.select_all);
        } else if (buttonListHeaderSelect.getText().equals(getResources().getString(R.string.btn_done))) {
            buttonListHeaderSelect.setText(R.string.select);
            llFooterEditOptions.setVisibility(View.GONE);
            editListItems = false;
            updateGalleryList(editListItems);
            selectGalleryListItems(false);
        }
    }

    /**
     * Shows or hides checkboxes only in the adapter for the current view; the other view's adapter
     * is set again when it is rebuilt.
     */
    private void updateGalleryList(final boolean flag) {
        if (currentSelectedView == 2) {
            if (cameraGalleryListAdapter != null) {
                cameraGalleryListAdapter.setDisplayListCheckBox(flag);
            }
        } else {
            if (cameraGalleryGridAdapter != null) {
                cameraGalleryGridAdapter.setDisplayListCheckBox(flag);
            }
        }
    }

    /**
     * Leaves edit mode without touching the adapters, since the fetch that calls it rebuilds them
     * next.
     */
    private void setDefaultHeaderToSelect() {
        buttonListHeaderSelect.setText(R.string.select);
        llFooterEditOptions.setVisibility(View.GONE);
        editListItems = false;
    }

    private void onGridButtonClick() {
        btnGrid.setChecked(true);
        btnList.setChecked(false);
        dividerLnDateAndList.setVisibility(View.GONE);
        currentSelectedView = 1;
        // Rebinding rebuilds the adapter for the new view from the list already loaded; no fetch
        // is made.
        onSuccessOfFetchingMediaList();
    }

    private void onListButtonClick() {
        btnList.setChecked(true);
        btnGrid.setChecked(false);
        dividerLnDateAndList.setVisibility(View.VISIBLE);
        currentSelectedView = 2;
        onSuccessOfFetchingMediaList();
    }

    /**
     * Swaps the gallery for the pickers and fills them from the current range, or today.
     */
    private void selectDateRange() {
        rlDatePickerLayout.setVisibility(View.VISIBLE);
        tvDateRange.setVisibility(View.GONE);
        rCameraGalleryContainer.setVisibility(View.GONE);
        setDatePickerValues();
    }

    private void saveDateRangeValues() {
        startDateCalender.set(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth());
        endDateCalender.set(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
        // A start after the end shows the error dialog and leaves the pickers open with nothing
        // saved.
        if ((startDateCalender.getTimeInMillis() - endDateCalender.getTimeInMillis()) > 0) {
            showErrorValidationAlert();
            return;
        }
        rlDatePickerLayout.setVisibility(View.GONE);
        tvDateRange.setVisibility(View.VISIBLE);
        rlDateInformationLayout.setVisibility(View.VISIBLE);
        rCameraGalleryContainer.setVisibility(View.VISIBLE);
        // The same picker values are stored in the service format for the query and shown in the
        // display format, joined by "-".
        startDate = getFormattedDatString(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth(), SERVICES_API_DATE_FORMAT);
        endDate = getFormattedDatString(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth(), SERVICES_API_DATE_FORMAT);
        tvDateRangeDetails.setText(getFormattedDatString(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth(),UI_DATE_FORMAT) + "-" + getFormattedDatString(datePickerEnd.getYear(),
                datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth(),UI_DATE_FORMAT));

        getPhotoArchiveDataAsyncTask = new GetPhotoArchiveDataAsyncTask();
        getPhotoArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDeviceType, selectedCameraGuid, startDate, endDate);
    }

    private void cancelDateRangeValues() {
        rlDatePickerLayout.setVisibility(View.GONE);
        tvDateRange.setVisibility(View.VISIBLE);
        rCameraGalleryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With both dates null the next fetch has no date filter.
     */
    private void clearTheSelectedDateRange() {
        rlDatePickerLayout.setVisibility(View.GONE);
        tvDateRange.setVisibility(View.VISIBLE);
        rlDateInformationLayout.setVisibility(View.GONE);
        rCameraGalleryContainer.setVisibility(View.VISIBLE);
        startDate = null;
        endDate = null;

        getPhotoArchiveDataAsyncTask = new GetPhotoArchiveDataAsyncTask();
        getPhotoArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedDeviceType, selectedCameraGuid, startDate, endDate);
    }

    private void setDatePickerValues() {
        // Once a range is set, the pickers show that range. They are set to today only while no
        // range is set.
        final Calendar c = Calendar.getInstance();
        final Calendar e = Calendar.getInstance();
        // If either date is null, or parsing fails, the pickers show today.
        if (startDate != null && endDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(SERVICES_API_DATE_FORMAT);
            try {
                c.setTime(sdf.parse(startDate));
                e.setTime(sdf.parse(endDate));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int eYear = e.get(Calendar.YEAR);
        int eMonth = e.get(Calendar.MONTH);
        int eDay = e.get(Calendar.DAY_OF_MONTH);
        // init also attaches the change listeners, so the labels and the error check follow later
        // picker changes.
        datePickerStart.init(mYear, mMonth, mDay, onStartDateChangedListener);
        datePickerEnd.init(eYear, eMonth, eDay, onEndDateChangedListener);
        // The labels are set here because the listeners run only on later changes.
        tvStartingTimePicker.setText(String.format(getString(R.string.camera_time_starting_at), getFormattedDatString(mYear, mMonth, mDay,UI_DATE_FORMAT)));
        tvEndingTimePicker.setText(String.format(getString(R.string.camera_time_ending_at), getFormattedDatString(eYear, eMonth, eDay,UI_DATE_FORMAT)));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here, and cancelling the tasks below, means no task shows or hides UI once
        // the view is gone; each post step returns early when cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(getPhotoArchiveDataAsyncTask!=null && getPhotoArchiveDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            getPhotoArchiveDataAsyncTask.cancel(true);
        }
        if(lockArchiveDataAsyncTask!=null && lockArchiveDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            lockArchiveDataAsyncTask.cancel(true);
        }
        if(deleteArchiveDataAsyncTask!=null && deleteArchiveDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteArchiveDataAsyncTask.cancel(true);
        }
        if(exportArchiveDataAsyncTask!=null && exportArchiveDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            exportArchiveDataAsyncTask.cancel(true);
        }
        imageLoader = null;
    }

    /**
     * <b>Description</b>: GetPhotoArchiveDataAsyncTask get camera archive data and populate into UI.
     */
    class GetPhotoArchiveDataAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog already showing from another task is reused; whichever task finishes first
            // dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString title = new SpannableString(getActivity().getString(R.string.please_wait));
                title.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(title);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(final String... params) {
            // The params are not read; getMediaInboxList takes the filters from the fields.
            if (isCancelled()) {
                return null;
            }
            return getMediaInboxList();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (isCancelled()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Success resets edit mode before rebinding, so checkboxes and the footer are hidden
            // in the new list.
            if ("0".equals(result)) {
                setDefaultHeaderToSelect();
                onSuccessOfFetchingMediaList();
            }
        }
    }

    /**
     * <b>Description</b>: DeleteArchiveDataAsyncTask delete Camera data from server and fetch uploaded list up to date and get data populate into UI.
     */
    class DeleteArchiveDataAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString title = new SpannableString(getActivity().getString(R.string.please_wait));
                title.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(title);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            if (isCancelled()) {
                return null;
            }
            BaseMessageString baseMessageString = null;
            // Collects the ids on the background thread from the current inboxList; the
            // DELETE_ITEMS param passed in is not read here.
            final ArrayList<Long> selectedInboxes = getCheckedInboxItems(DELETE_ITEMS);
            try {
                baseMessageString = DLAppData.instance().getRestManager().getInboxService().deleteInboxes(DLAppData.instance().getGatewayId(), selectedInboxes);
            } catch (final RestServicesException e) {
            }
            if (baseMessageString != null) {
                // After a successful delete the result is the refetch status, so "0" means both
                // the delete and the refetch worked.
                if ("0".equals(baseMessageString.status)) {
                    return getMediaInboxList();
                } else {
                    return baseMessageString.status;
                }
            } else {
                // The request threw or gave no response.
                return "-10"; //Unknown error
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (isCancelled()) {
                return;
            }
            if ("0".equals(result)) {
                // A parent fragment that implements the usage listener is told to update its usage
                // details after the deletion.
                if (getParentFragment() instanceof IUpdateDataUsageDetailsListener) {
                    ((IUpdateDataUsageDetailsListener) getParentFragment()).updateDataUsageDetails();
                }
                onSuccessOfFetchingMediaList();
            } else {
                Toast.makeText(getActivity(), R.string.camera_photo_archive_delete_error_message, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * <b>Description</b>: LockArchiveDataAsyncTask lock Camera data from server and fetch media list and get data populate into UI.
     */
    class LockArchiveDataAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString title = new SpannableString(getActivity().getString(R.string.please_wait));
                title.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(title);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            if (isCancelled()) {
                return null;
            }
            BaseMessageString baseMessageString = null;
            // Already locked items are left out, so the request may carry an empty id list.
            final ArrayList<Long> selectedInboxes = getCheckedInboxItems(LOCK_ITEMS);
            try {
                baseMessageString = DLAppData.instance().getRestManager().getInboxService().lockInboxes(DLAppData.instance().getGatewayId(), selectedInboxes);
            } catch (final RestServicesException e) {
            }
            if (baseMessageString != null) {
                if ("0".equals(baseMessageString.status)) {
                    return getMediaInboxList();
                } else {
                    return baseMessageString.status;
                }
            } else {
                return "-10"; //Unknown error
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (isCancelled()) {
                return;
            }
            if ("0".equals(result)) {
                onSuccessOfFetchingMediaList();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * <b>Description</b>: ExportArchiveDataAsyncTask export Camera data and get data populate into UI.
     */
    class ExportArchiveDataAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in the background and read by onPostExecute to build the share intent.
         */
        private ArrayList<Uri> uriList = null;

        public ExportArchiveDataAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                SpannableString title = new SpannableString(getActivity().getString(R.string.please_wait));
                title.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressDialog.setMessage(title);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            if (isCancelled()) {
                return null;
            }
            uriList = new ArrayList<Uri>();
            for (Inbox inbox : inboxList) {
                // Checked between items, so a cancel stops the export at the next item.
                if (isCancelled()) {
                    return null;
                }
                if (inbox.isChecked()) {

                    String inboxItemId = inbox.getInboxId();
                    String mediaType = inbox.getItemType();
                    int errorCode = -1;
                    final String filePath = Utilities.getInstance().getDownloadFileLocation(mediaType, inboxItemId);
                    final File writeTo = new File(filePath);
                    // A file already at the download location is reused without any request.
                    if (writeTo.exists()) {
                        uriList.add(FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", writeTo));
                    } else {
                        if ("image/jpeg".equals(mediaType)) {
                            // A photo not on disk is taken from the memory cache first, and
                            // fetched by id only on a cache miss.
                            Bitmap bitmap = imageLoader.getBitmapCacheMemory().getBitmap(inboxItemId);
                            if (bitmap == null) {
                                MessageInboxItem messageInboxItem = null;
                                try {
                                    messageInboxItem = DLAppData.instance().getRestManager().getInboxService().getSelectedInbox(DLAppData.instance().getGatewayId(), inboxItemId);
                                } catch (final RestServicesException e) {
                                    e.printStackTrace();
                                }
                                if (messageInboxItem != null && "0".equals(messageInboxItem.status)) {
                                    // The image data comes from the fetched item, as list
                                    // entries need not carry it.
                                    final Inbox fetched = messageInboxItem.getContent();
                                    if (fetched != null && fetched.getData() != null) {
                                        // The fetched item carries the image as Base64 text, which
                                        // is decoded to bytes before decoding the bitmap.
                                        final byte[] image = Base64.decode(fetched.getData(), Base64.DEFAULT);
                                        try {
                                            // On OutOfMemoryError a collection is requested and
                                            // the decode is tried once more; if both fail the
                                            // bitmap stays null.
                                            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                                        } catch (OutOfMemoryError e) {
                                            System.gc();
                                        }
                                        if (bitmap == null) {
                                            try {
                                                bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                                            } catch (OutOfMemoryError e) {
                                            }
                                        }
                                        // Cache the decoded bitmap
                                        imageLoader.getBitmapCacheMemory().putBitmap(inboxItemId, bitmap);
                                    }
                                }
                            }
                            // The file is shared only if the bitmap was written; a URI is added
                            // only for files that exist.
                            if (Utilities.getInstance().writeBitmapToExternal(bitmap, writeTo)) {
                                uriList.add(FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", writeTo));
                            }
                        } else if ("video/mp4".equals(mediaType)) {
                            // Videos are downloaded straight to filePath; a return code of 0 means
                            // the file is there to share.
                            try {
                                errorCode = DLAppData.instance().getRestManager().getInboxService().
                                        getArchiveVideoFile(DLAppData.instance().getGatewayId(),
                                                inboxItemId, filePath);
                            } catch (final RestServicesException e) {
                                LLog.e("Exception downloading Video ", e);
                            }
                            if (errorCode == 0)
                                uriList.add(FileProvider.getUriForFile(getContext(), "com.att.digitallife.android.phone22.provider", writeTo));
                        }
                    }
                }
            }
            // At least one URI gives "0"; an empty result gives "-10" and no chooser.
            if (uriList != null && uriList.size() > 0) {
                return "0";
            }
            return "-10";
        }

        @Override
        protected void onPostExecute(final String result) {
            if (isCancelled()) {
                return;
            }
            if ("0".equals(result)) {
                // Uses the multiple-send action so any number of files can be shared at once.
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(EXPORT_MIME_TYPE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                startActivity(Intent.createChooser(shareIntent, DigitalLifeApplication.getAppContext().getString(R.string.export)));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Extract all the selected items based on type
     *
     * @param actionType
     * @return
     */
    private ArrayList<Long> getCheckedInboxItems(final String actionType) {
        // Ids are parsed as long values; an id that is not a number is logged and left out, so the
        // list may be shorter than the checked count.
        final ArrayList<Long> checkedInboxes = new ArrayList<Long>();

        for (final Inbox inbox : inboxList) {
            if (inbox.isChecked()) {
                try {
                    if (LOCK_ITEMS.equals(actionType) && inbox.isLocked()) {
                        // Already locked items are skipped
                    } else {
                        checkedInboxes.add(Long.parseLong(inbox.getInboxId()));
                    }
                } catch (NumberFormatException nfe) {
                    LLog.e("Number format Exception ", nfe);
                }
            }
        }
        return checkedInboxes;
    }

    /**
     * Runs on a background thread and on success replaces inboxList; the result is "0", the
     * server's status, or "-10" when the call threw or returned nothing.
     */
    private String getMediaInboxList() {
        MessageInboxController messageInboxController = null;
        try {
            // The filter fields are read at the moment of the call, so they reflect the latest
            // spinner and date choices.
            messageInboxController = DLAppData.instance().getRestManager().getInboxService().getInboxForMedia(DLAppData.instance().getGatewayId(), null, null, selectedDeviceType, selectedCameraGuid, startDate, endDate);
        } catch (final RestServicesException e) {
        }
        if (messageInboxController != null) {
            if ("0".equals(messageInboxController.status)) {
                inboxList = messageInboxController.getContent();
                return "0";
            } else {
                return messageInboxController.status;
            }
        } else {
            return "-10";
        }
    }

    /**
     * Binds inboxList to the current view, or shows the empty state when it is null or empty.
     */
    private void onSuccessOfFetchingMediaList() {
        if (inboxList != null && inboxList.size() > 0) {

            // A new adapter is built on every call, so it always holds the latest list and no
            // state from earlier adapters.
            if (currentSelectedView == 2) {
                cameraGalleryListAdapter = new CameraGalleryListAdapter(getActivity(), inboxList, imageLoader, cameraGalleryItemClickListener);
                lvCameraGalleryList.setAdapter(cameraGalleryListAdapter);
                cameraGalleryListAdapter.notifyDataSetChanged();
                lvCameraGalleryList.setVisibility(View.VISIBLE);
                gvCameraGalleryGrid.setVisibility(View.GONE);
                dividerLnDateAndList.setVisibility(View.VISIBLE);
                tvListHeaderDate.setText(getVisibleMonthRange(lvCameraGalleryList.getFirstVisiblePosition(), lvCameraGalleryList.getLastVisiblePosition()));
            } else {
                cameraGalleryGridAdapter = new CameraGalleryGridAdapter(getActivity(), inboxList, imageLoader, cameraGalleryItemClickListener);
                gvCameraGalleryGrid.setAdapter(cameraGalleryGridAdapter);
                cameraGalleryGridAdapter.notifyDataSetChanged();
                lvCameraGalleryList.setVisibility(View.GONE);
                gvCameraGalleryGrid.setVisibility(View.VISIBLE);
                dividerLnDateAndList.setVisibility(View.GONE);
                tvListHeaderDate.setText(getVisibleMonthRange(gvCameraGalleryGrid.getFirstVisiblePosition(), gvCameraGalleryGrid.getLastVisiblePosition()));
            }
            tvNoGalleryItems.setVisibility(View.GONE);
            rlBodyHeaderLayout.setVisibility(View.VISIBLE);
            // Re-applies checkbox visibility to the new adapter.
            updateGalleryList(editListItems);
            // When the footer is showing, the enabled actions are recounted from the new list's
            // checks.
            if (llFooterEditOptions.getVisibility() == View.VISIBLE) {
                cameraGalleryItemClickListener.onCameraGalleryItemClick();
            }


        } else {
            // Both adapters are cleared because either may still hold items from an earlier fetch.
            if (cameraGalleryListAdapter != null) {
                cameraGalleryListAdapter.clear();
            }
            if (cameraGalleryGridAdapter != null) {
                cameraGalleryGridAdapter.clear();
            }
            rlBodyHeaderLayout.setVisibility(View.GONE);
            dividerLnDateAndList.setVisibility(View.GONE);
            tvNoGalleryItems.setVisibility(View.VISIBLE);
            lvCameraGalleryList.setVisibility(View.GONE);
            gvCameraGalleryGrid.setVisibility(View.GONE);
            // With nothing to select, the footer is hidden and the top header shown again.
            llFooterEditOptions.setVisibility(View.GONE);
            if (rlHeaderLayout.getVisibility() == View.GONE) {
                rlHeaderLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation with a custom view; only its delete button starts
     * DeleteArchiveDataAsyncTask, and cancel just dismisses.
     */
    private void showDeleteConfirmationAlert() {
        final AlertDialog.Builder alerBuilder = new AlertDialog.Builder(getActivity());
        final View dialogview = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_warning, null);
        ((TextView) dialogview.findViewById(R.id.tvTitle)).setText(R.string.camera_archive_delete_confirmation_title);
        ((TextView) dialogview.findViewById(R.id.tvInfo)).setText(R.string.camera_archive_delete_confirmation_message);
        final TextView cancelButton = (TextView) dialogview.findViewById(R.id.btnCancel);
        cancelButton.setText(R.string.cancel);
        final TextView deleteButton = (TextView) dialogview.findViewById(R.id.btnDelete);
        deleteButton.setText(R.string.delete);
        final AlertDialog mAlertDialog = alerBuilder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mAlertDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                deleteArchiveDataAsyncTask = new DeleteArchiveDataAsyncTask();
                deleteArchiveDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DELETE_ITEMS);
                mAlertDialog.dismiss();
            }
        });
        // The custom view fills the dialog with no padding.
        mAlertDialog.setView(dialogview, 0, 0, 0, 0);
        mAlertDialog.show();
        // Moves accessibility focus to the dialog title.
        Utilities.getInstance().focusAlertDialog((TextView)dialogview.findViewById(R.id.tvTitle), getContext());
    }

    /**
     * Tells the user the start date is after the end date; OK only dismisses, so the pickers stay
     * open for correction.
     */
    private void showErrorValidationAlert() {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = inflater.inflate(R.layout.dialog_general_confirmation, null);
        final TextView tvConfirmationDialogTitle = (TextView) view.findViewById(R.id.tvConfirmationDialogTitle);
        tvConfirmationDialogTitle.setText(R.string.camera_daterange_error_title);
        final TextView tvConfirmationDialogInfo = (TextView) view.findViewById(R.id.tvConfirmationDialogInfo);
        tvConfirmationDialogInfo.setText(R.string.camera_daterange_error_message);
        final TextView okButton = (TextView) view.findViewById(R.id.btnConfirmationDialogOK);

        final AlertDialog mAlertDialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.setView(view, 0, 0, 0, 0);
        mAlertDialog.show();
        Utilities.getInstance().focusAlertDialog((TextView)view.findViewById(R.id.tvConfirmationDialogTitle), getContext());
    }

    /**
     * Builds the header text from the first and last visible items' timestamps as "MMMM yyyy"; if
     * they differ the two are joined with " - ", and if they match only one is shown.
     */
    private String getVisibleMonthRange(final int startIndex, final int endIndex) {
        String monthYear = "";
        if (inboxList != null && inboxList.size()!=0) {
            int size = inboxList.size();

            // Positions outside the list are skipped; with no list the result is an empty string.
            if (startIndex >= 0 && size > startIndex) {
                Long startTimeStamp = inboxList.get(startIndex).getTimestamp();
                 monthYear = Utilities.getInstance().convertEpochToString(startTimeStamp,"MMMM yyyy");
            }


            if (endIndex >= 0 && size > endIndex) {
                Long endTimeStamp = inboxList.get(endIndex).getTimestamp();
                String lastDate = Utilities.getInstance().convertEpochToString(endTimeStamp,"MMMM yyyy");
                if(monthYear!=null){
                    // For items from March through May the result is "March yyyy - May yyyy", with
                    // the years filled in.
                    if(!monthYear.equals(lastDate)){
                        monthYear = monthYear + " - "+ lastDate;
                    }
                }

            }
        }

        return monthYear;
    }
}
