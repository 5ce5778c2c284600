/*
 * Shows a device event log: Inbox entries are fetched from the REST manager in pages of scrollBy
 * (300) and grouped into per-day sections of one scrolling list that asks for the next page near
 * its end. A customize dialog edits a filter of time range, days of week, date range and devices.
 * The four parts are held as one-element lists in listDataHeader and edited through
 * HeaderListAdapter and SecondLevelListAdapter. Save copies them into customFilter, which
 * isInFilter applies locally to every loaded item, while the load tasks send the date range to the
 * server and the filter is stored remotely under the DEVICES key. An edit mode shows row
 * checkboxes for deleting entries, and onStart must wire the views before any handler or load task
 * callback runs.
 */
package com.att.digitallife.fragments.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Filter.Category;
import com.att.app2.core.api.rest.data.Inbox.Filter.DateRange;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Filter.TimeRange;
import com.att.app2.core.api.rest.data.Inbox.Filter.WeekDays;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.InboxController.MessageCustomFilter;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.ViewMediaDeviceLogActivity;
import com.att.digitallife.adapters.DeviceLogDeviceFilterAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.BaseListAdapater;
import com.att.digitallife.customlistview.EndlessListView;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EndlessListView.EndlessListener so the list calls loadData for further pages, and
 * IViewPagerChangeListener so selecting this tab can trigger the first load.
 */
public class DeviceLogFragment extends BaseNavigationFragment implements EndlessListView.EndlessListener, IViewPagerChangeListener{
	private LinearLayout llSelectableItems;
	private SecondLevelListAdapter secondLevelListAdapter;
	private HeaderListAdapter listAdapter;
	private DeviceLogDeviceFilterAdapter deviceadapter;
	/**
	 * Always four entries once prepareListData has run, each a one-element list: index 0
	 * TimeRange, 1 WeekDays, 2 DateRange, 3 Category. The adapters, Save, Done and the dialog's
	 * item click all address the parts by these fixed indexes.
	 */
	private ArrayList<ArrayList<Object>> listDataHeader;
	private Map<String, Integer> iconMap;
	/**
	 * Start and end days last applied to the date pickers; Done replaces them with the calendars
	 * built from the picker values.
	 */
	private Calendar calendar, calendar2;
	private TypefaceDatePicker startDatePicker, endDatePicker;
	private Button customFilterDone, customFilterClear;
	/**
	 * Page size for every getInbox call; a page that returns fewer items than this sets
	 * stopScroll, so paging ends at the server's last entry.
	 */
	private final int scrollBy = 300;
	private Dialog mdialog;
	private ListView listView1, listView2;
	/**
	 * Filter applied by isInFilter and sent to the server; null means no filtering, and the load
	 * tasks try to fill it from app data or the server when it is null.
	 */
	private InboxFilter customFilter;
	/**
	 * stopScroll blocks loadData after a short page; showProgress follows the visibility hint so
	 * the progress dialog only appears while this page is visible; dateRangeChange and
	 * timeRangeChange are set by picker listeners and read by Done and Save.
	 */
	private boolean editMode, stopScroll, mDualPane, showProgress, clearButtonClicked, dateRangeChange, timeRangeChange;
	OnSubMenu callBack;
	ExpandableListView deviceLogDeviceFilterList;
	CheckBox selectAllLogs;
	RelativeLayout rlselectall;
	DateRange dR;
	Animation animationRotate;
	RelativeLayout selectAllLogsHeader;
	TextView tvRefreshDeviceLog, listViewEmptyText;
	LinearLayout customizeLogEntry, customizeLogEdit;
	Button customizeView;
	ProgressBar progressBarFramedLog;
	private View rootView;
	private View customizeViewHeader;
	private static final String INPUT_HOUR_FORMAT = "HH:mm";
    private static final String GMT = "GMT";
	/**
	 * When true, the next loadData call does nothing except reset the flag; Save sets it before
	 * starting a task that loads page 0 itself, so a scroll callback does not fetch from a stale
	 * offset at the same time.
	 */
	private boolean dontCallLoad;

	/**
	 * showProgress starts true so the first load shows its dialog before any visibility hint
	 * arrives; both change flags start cleared.
	 */
	public DeviceLogFragment() {
		showProgress = true;
		itms = new ArrayList<Inbox>();
		dateRangeChange = false;
		timeRangeChange = false;
	}

	/**
	 * Standard factory that attaches the arguments bundle; onResume reads its NavToChildlocation
	 * key.
	 */
	public static DeviceLogFragment newInstance(Bundle bundle) {
		DeviceLogFragment fragment = new DeviceLogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The view pager calls this as pages change; tying showProgress to it keeps hidden pages from
	 * popping up the blocking progress dialog.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		showProgress = isVisibleToUser;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout that holds the framedLog container into which populateAdapter
		// inserts the list.
		rootView = inflater.inflate(R.layout.devicelog_fragment, container, false);
		// In dual pane the filter dialog is anchored to the top end of the window instead of
		// centered.
		mDualPane = getResources().getBoolean(R.bool.is_dual_pane);
		iconMap = DLAppData.instance().getDeviceToBlackIconMap();
		ConfigProperties dlDVRDomainConfig = DLAppData.instance().getDomainConfig();
		// Without a domain config the default formats declared as fields stay in use.
		if(dlDVRDomainConfig != null) {
			String dateFormat = dlDVRDomainConfig.getTimeShortFormat();
			// DATE_FORMAT must have its time after the date, with a colon in it, because
			// populateAdapter cuts each formatted timestamp two characters before the first colon
			// to get the day header.
			DATE_FORMAT = "EEEE, "+dlDVRDomainConfig.getLongMobileDateFormat()+" "+ dlDVRDomainConfig.getTimeLongFormat();
			SHORT_DATE_FORMAT =  dlDVRDomainConfig.getShortDateFormat() ;
			dateFormat = dlDVRDomainConfig.getShortDateFormat() + " " + dlDVRDomainConfig.getTimeShortFormat();
			LONG_DATE_FORMAT = dlDVRDomainConfig.getLongDateFormat();
		}
		LLog.d("DeviceLog", "create");
		// Registers the root view with the ForeSee SDK.
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	/**
	 * Only acts when an accessibility service is enabled; after 250 ms it sends a focus event from
	 * the customize button so the screen reader starts there when the tab is selected.
	 */
	public void resetFocusForAccessibility() {
		boolean isScreenReaderActive = ((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();

		if (isScreenReaderActive) {
			new Handler().postDelayed(new Runnable() {
									  @Override
									  public void run() {
			rootView.findViewById(R.id.buttonCustomizeView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
									  }
								  }
					, 250);
		}
	}

	/**
	 * Dismissing here fires the dialog's dismiss listener, which returns early once the fragment
	 * is no longer added.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(mdialog != null && mdialog.isShowing())
			mdialog.dismiss();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LLog.d("DeviceLog", "saveState " + outState);
	}

	/**
	 * The callback is told the new editMode each time edit mode is entered or left, by the dialog,
	 * the edit button, Done, delete and resetBar.
	 */
	public void setOnSubMenu(OnSubMenu callBack) {
		this.callBack = callBack;
	}

	/**
	 * Implemented by the host to react to edit mode changes, such as swapping its menu.
	 */
	public interface OnSubMenu {
		public void onSubMenu(boolean editMode);
	}

	/**
	 * Decides whether a loaded entry is shown, checking days of week, devices, date range and time
	 * range in that order; the first failing test returns false. With no filter every entry
	 * passes, and a null entry never does when a filter is set.
	 */
	private boolean isInFilter(Inbox item) {
		if (customFilter == null) {
			return true;
		}
		if (item == null) {
			return false;
		}

		// The timestamp is rendered in the gateway time zone, so its weekday name follows the
		// gateway's calendar, not the phone's.
		String date = Utilities.getInstance().convertEpochToString(item.getTimestamp(), DeviceLogFragment.this.DATE_FORMAT, dlcTimeZone);
		// An empty or null day list imposes no day restriction.
		if (customFilter.getDaysOfWeek() != null && customFilter.getDaysOfWeek().size() > 0) {

			boolean found = false;
			// With checkAllDays set every day matches, and the per-day loop is skipped.
			if (!checkAllDays) {
				for (String dayName : customFilter.getDaysOfWeek()) {
					// The "every day" label is skipped; other entries are day keys, turned into
					// names through the activity's days map, and the entry matches when any such
					// name appears in the formatted date.
					if (!getActivity().getString(R.string.everyDay).equalsIgnoreCase(dayName)) {
						if (date != null || getActivity() == null || ((DigitalLifeMainActivity) getActivity()).days == null) {
							if (date != null && date.contains(((DigitalLifeMainActivity) getActivity()).days.get(dayName))) {
								found = true;
							}
						}
					}
				}
			} else {
				found = true;
			}
			if (!found) {
				return false;
			}

		}

		// An empty or null category set imposes no device restriction; otherwise the entry's
		// device id must be in the set.
		if(customFilter.getCategory() != null && customFilter.getCategory().size() > 0) {
			if(!customFilter.getCategory().contains(item.getDeviceId())) {
				return false;
			}
		}
		// Date bounds are compared at day granularity: each calendar is formatted and parsed back
		// through SHORT_DATE_FORMAT, which drops the time of day.
		if(customFilter.getDateRange() != null) {
			Calendar itemCal = Calendar.getInstance();
			Calendar calFrom = Calendar.getInstance();
			Calendar calTo = Calendar.getInstance();
			itemCal.setTimeInMillis(item.getTimestamp());
			if(customFilter.getDateRange().getDateFrom() != null){
				calFrom.setTime(customFilter.getDateRange().getDateFrom().getTime());
			}
			if(customFilter.getDateRange().getDateTo() != null){
				calTo.setTime(customFilter.getDateRange().getDateTo().getTime());
			}
			SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE_FORMAT);
			try {
				// After this block calTo holds the start day and calFrom the end day; an exception
				// anywhere in it, for example from a missing bound, is swallowed and leaves the
				// calendars as set above.
				itemCal.setTime(sdf.parse(sdf.format(itemCal.getTimeInMillis())));
				calTo.setTime(sdf.parse(sdf.format(customFilter.getDateRange().getDateFrom().getTime())));
				calFrom.setTime(sdf.parse(sdf.format(customFilter.getDateRange().getDateTo().getTime())));
			} catch (Exception e) {
			}
			// Rejects an entry whose day is before the start day; an entry on the start day itself
			// compares equal and is kept.
			if(customFilter.getDateRange().getDateFrom() != null && calTo != null && calTo.after(itemCal)) {
				return false;
			}

			// Rejects an entry whose day is after the end day; both bounds are inclusive.
			if(customFilter.getDateRange().getDateTo() != null && calFrom != null && calFrom.before(itemCal)) {
				return false;
			}
		}
		if(customFilter.getTimeRange() != null) {
			// itemCalendar keeps the entry's date but takes hour and minute from the gateway time
			// zone, so the time range is judged in gateway local time.
			Calendar itemCal = Utilities.getInstance().convertEpochToCal(item.getTimestamp(), dlcTimeZone);
			Calendar itemCalendar = Calendar.getInstance();
			itemCalendar.setTimeInMillis(item.getTimestamp());
			itemCalendar.set(Calendar.HOUR_OF_DAY, itemCal.get(Calendar.HOUR_OF_DAY));
			itemCalendar.set(Calendar.MINUTE, itemCal.get(Calendar.MINUTE));

			Calendar itemCalTime = Calendar.getInstance();
			// Built from the same timestamp, itemCalTime and itemCalendar share seconds and
			// milliseconds, so after the hour and minute are set the comparison is effectively by
			// minute.
			itemCalTime.setTimeInMillis(item.getTimestamp());
			if(customFilter.getTimeRange().getFrom() != null){
				// Bounds are "HH:mm" strings; characters 0-2 give the hour and 3-5 the minute.
				// With from "08:30" an entry at 07:15 gateway time compares below 08:30 and is
				// dropped.
				itemCalTime.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(customFilter.getTimeRange().getFrom().substring(0, 2)));
				itemCalTime.set(Calendar.MINUTE,  Integer.parseInt(customFilter.getTimeRange().getFrom().substring(3, 5)));
				if(itemCalTime.compareTo(itemCalendar)>0) {
					return false;
				}
			}
			if(customFilter.getTimeRange().getTo() != null){
				itemCalTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(customFilter.getTimeRange().getTo().substring(0, 2)));
				itemCalTime.set(Calendar.MINUTE,  Integer.parseInt(customFilter.getTimeRange().getTo().substring(3, 5)));
				// With to "17:00", an entry at exactly 17:00 compares equal and is kept, so the
				// end minute is inclusive.
				if(itemCalTime.compareTo(itemCalendar) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * In accessibility mode, waits 250 ms so the dialog is laid out, then moves accessibility
	 * focus to its header; failures are ignored.
	 */
	private void focusCustomizeViewHeader(final View customizeViewHeader) {
		if (Utilities.isInAccessibilityMode(getContext())) {
			try {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						customizeViewHeader.setFocusable(true);
						customizeViewHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

					}
				},250);
			} catch (Exception e) {}
		}
	}

	// Groups the filtered items into one section per day header and rebuilds the list view.
	private void populateAdapter()
	{
		// Every call builds a fresh adapter from the whole of itms, so after each page, filter
		// change or delete the visible list is rebuilt from scratch.
		adapter = new SeparatedListAdapter(rootView.getContext());
		// Collects consecutive matching entries that share one day header; each group is flushed
		// into a section when the header changes or the last entry is reached.
		List<Inbox> tempItms = new ArrayList<Inbox>(100);
		String currentHeader = null;

		for (int i = 0; i < itms.size(); i++) {
			if (isInFilter(itms.get(i))) {
				String current = Utilities.getInstance().convertEpochToString(itms.get(i).getTimestamp(), DATE_FORMAT, dlcTimeZone);
				LLog.d("device log", currentHeader + "   other " + current + "  timestamp " + itms.get(i).getTimestamp());

				// For text shaped like "<weekday>, <month> <dd>, <yyyy> 14:30:00" the first colon
				// follows "14", so cutting two characters before it leaves the date part with a
				// trailing space, which becomes the section header.
				String newHeaderDetected = current.substring(0, current.indexOf(":") - 2);

				// The first matching entry opens the first group.
				if (currentHeader == null) {
					tempItms.add(itms.get(i));
					// When the entry is the last one in itms its group is flushed at once and
					// cleared, so the check after the loop does not add it a second time.
					if (itms.size() == i + 1) {
						adapter.addSection(newHeaderDetected, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
						tempItms.clear();
					}
					currentHeader = newHeaderDetected;
				}
				else if (newHeaderDetected.equals(currentHeader)) {
					tempItms.add(itms.get(i));
					if (itms.size() == i + 1) {
						adapter.addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
						tempItms.clear();
					}
				}
				else if (newHeaderDetected.equals(currentHeader)) {
					if (itms.size() == i + 1) {
						adapter.addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
						tempItms.clear();
					}
				} else {
					adapter.addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					tempItms.clear();
					tempItms.add(itms.get(i));
					if (itms.size() == i + 1) {
						adapter.addSection(newHeaderDetected, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
						tempItms.clear();
					}
					currentHeader = newHeaderDetected;
				}
			}
		}
		// Flushes the last group when the final element of itms failed the filter, so the in-loop
		// last-entry checks never ran for it.
		if(tempItms.size() > 0) {
			adapter.addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
			tempItms.clear();
		}
		deviceLogListView = null;
		// Index 0 of the framedLog frame is taken as the previous list when the frame holds more
		// than one child; it is removed so only one list is present after the new one is inserted.
		if(((FrameLayout) rootView.findViewById(R.id.framedLog)).getChildCount()>1){
			((FrameLayout) rootView.findViewById(R.id.framedLog)).removeViewAt(0);
		}
		// A new EndlessListView per rebuild; the scroll position is restored afterwards by the
		// load tasks through lastItem.
		deviceLogListView = new EndlessListView(rootView.getContext());
		deviceLogListView.setBackgroundColor(Color.WHITE);
		((FrameLayout) rootView.findViewById(R.id.framedLog)).addView(deviceLogListView, 0);
		// Registers this fragment so reaching the end of the list calls loadData for the next
		// page.
		deviceLogListView.setListener(this);
		deviceLogListView.setAdapter(adapter);
		// The count includes header rows, so it is zero only when no section exists, that is when
		// no loaded entry passed the filter.
		if(adapter.getCount()>0){
			listViewEmptyText.setVisibility(View.GONE);
		}else{
			listViewEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Offset of the next page to request; reset to 0 on refresh or delete and set to the requested
	 * offset plus the page size when a page arrives.
	 */
	private Integer start;
	private SeparatedListAdapter adapter;
	private EndlessListView deviceLogListView;
	private ProgressDialog progressBar;
	/**
	 * True when the days-of-week filter means every day; set by the weekday editor and read by
	 * isInFilter, Save and the header summary.
	 */
	private Boolean checkAllDays = false;
	/**
	 * Key under which the filter is read, saved and reloaded on the server.
	 */
	private final static String DEVICE_CUSTOM_FILTER = "DEVICES";
	/**
	 * Event types compared in ListAdapter to pick warning or urgent colors for a row.
	 */
	private static final String ALERT = "ALERT";
	private static final String ALARM = "ALARM";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LLog.d("onCreate DeviceLog" + savedInstanceState);
		start = 0;

		// One progress dialog for the fragment, shared by all load tasks and by ResetFilters.
		progressBar = new ProgressDialog(getActivity());
	}

	/**
	 * Clears a pending date edit so a later Save does not treat it as changed, then handles back
	 * like the bar's close action.
	 */
	@Override
	public void onBackKeyPressed() {
		dateRangeChange = false;
		resetBar(getActivity().getResources().getString(R.string.devices));
	}

	/**
	 * In edit mode, back only leaves edit mode: the callback is told, the filter dialog is closed
	 * and the log view restored. Otherwise it replaces the container with DeviceFragment. Both
	 * branches return true, marking the event as handled.
	 */
	@Override
	public boolean resetBar(final String title) {
		LLog.d("DeviceLogFragment resetBar", title + editMode);
		String titleString = title != null ? title : getActivity().getResources().getString(R.string.devices);
		if (editMode) {
			editMode = false;
			if (callBack != null) {
				callBack.onSubMenu(editMode);
			}
			if(mdialog != null){
				mdialog.dismiss();
			}
			customizeLogEntry.setVisibility(View.VISIBLE);
			customizeLogEdit.setVisibility(View.GONE);
			rootView.findViewById(R.id.framedLog).setVisibility(View.VISIBLE);
			deviceLogListView.refreshDrawableState();
			((DigitalLifeMainActivity) getActivity()).changeBar(titleString, false, null);
		} else {
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, new DeviceFragment())
			.commit();
			((DigitalLifeMainActivity) getActivity()).changeBar(titleString, false, null);
		}
		return true;
	}



	/**
	 * Cancels only a page load that is still running and closes the progress dialog it may have
	 * shown; tasks already finished are left alone.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (loadDataTask != null && loadDataTask.getStatus() ==AsyncTask.Status.RUNNING ) {
			loadDataTask.cancel(true);
			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A one-shot navigation request: 13 opens the customize dialog by clicking its button and
		// 19 refreshes the log. The key is removed so returning to the fragment does not repeat
		// it, and customizeView is already bound because onStart runs before onResume.
		if(getArguments() !=null && getArguments().containsKey("NavToChildlocation")){
			if( getArguments().getInt("NavToChildlocation") == 13){
				if(customizeView != null){
					customizeView.performClick();
				}
				getArguments().remove("NavToChildlocation");
			}else if(getArguments().getInt("NavToChildlocation") == 19){
				getArguments().remove("NavToChildlocation");
				refreshLogs();
			}
		}
	}


	/**
	 * Like focusCustomizeViewHeader but waits 500 ms and tolerates a null view; used for
	 * confirmation dialog titles and the editor's Done button.
	 */
	private void focusDialogHeader(final TextView dialogHeader) {
		if (Utilities.isInAccessibilityMode(getContext())) {
			try {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(dialogHeader!=null) {
							dialogHeader.setFocusable(true);
							dialogHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
						}
					}
				},500);
			} catch (Exception e) {}
		}
	}

	/**
	 * Gateway time zone used for every timestamp shown or filtered; read once in onStart so it
	 * stays stable for the fragment's life.
	 */
	private String dlcTimeZone = null;
	/**
	 * Every entry loaded so far across pages, in server order; filtering happens only when the
	 * list is rebuilt, so clearing a filter needs no reload.
	 */
	private ArrayList<Inbox> itms = new ArrayList<Inbox>();

	@Override
	public void onStart() {
		super.onStart();
		// Without a live session nothing is bound or wired, and handlers and tasks that use these
		// views must not run.
		if(!DLAppData.instance().isSessionAlive) {
			return;
		}
		LLog.d("onStart DeviceLogFragment");
		// Views are looked up through the activity, not rootView, so they must be attached to the
		// activity's hierarchy by this point.
		progressBarFramedLog = (ProgressBar)getActivity().findViewById(R.id.progressBarFramedLog);
		listViewEmptyText = (TextView)getActivity().findViewById(R.id.listViewEmptyText);
		customizeLogEntry =(LinearLayout) getActivity().findViewById(R.id.add_customize_log);
		customizeLogEdit =(LinearLayout) getActivity().findViewById(R.id.customize_logs_buttons);
		customizeView = (Button) getActivity().findViewById(R.id.buttonCustomizeView);
		Button editDeviceLogs = (Button) getActivity().findViewById(R.id.buttonEditData);
		tvRefreshDeviceLog = (TextView)getActivity().findViewById(R.id.tvRefreshLog);
		animationRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
		selectAllLogs = (CheckBox) getActivity().findViewById(R.id.selectAllLogs);

		selectAllLogsHeader = (RelativeLayout) getActivity().findViewById(R.id.selectAllLogsHeader);

		// Lets the whole header row toggle select-all, then announces and stores the new state for
		// screen readers.
		selectAllLogsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllLogs.performClick();

				selectAllLogs.announceForAccessibility(getString(R.string.select_all) + " " +
						((selectAllLogs.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
				selectAllLogs.setContentDescription(getString(R.string.select_all) + " " +
						((selectAllLogs.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

				selectAllLogsHeader.setContentDescription(getString(R.string.select_all) + " " +
						((selectAllLogs.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
			}
		});


		// Sets the checked state of every loaded entry in every section to the select-all state,
		// then redraws so the row checkboxes follow.
		selectAllLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for(int x=0;x<adapter.headers.getCount();x++){
					Object header = adapter.headers.getItem(x);
					for(int y=0;y<adapter.sections.get(header).getCount();y++){
						((Inbox) adapter.sections.get(header).getItem(y)).setChecked(selectAllLogs.isChecked());
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		Button delete = (Button) getActivity().findViewById(R.id.buttonDeleteLog);
		Button buttonDoneLog = (Button) getActivity().findViewById(R.id.buttonDoneLog);

		// Fetched only when still null, so returning to the fragment keeps the zone in use.
		if(dlcTimeZone == null){
			dlcTimeZone = DLAppData.instance().getCurrentGatewayTimeZone();
		}

		// Opens the filter dialog in edit mode and wires all its buttons; each click builds a new
		// dialog and a fresh listDataHeader.
		customizeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMode = true;
				if (callBack != null)
					callBack.onSubMenu(editMode);
				clearButtonClicked = false;

				mdialog = new Dialog(getActivity());
				mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mdialog.setContentView(R.layout.devicelog_filter_popup);
				customizeViewHeader = mdialog.findViewById(R.id.devLogPopUpHeader);
				customizeViewHeader.setVisibility(View.VISIBLE);
				focusCustomizeViewHeader(customizeViewHeader);
				mdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Width and height come from dimension resources; in dual pane the window is
				// pinned to the top end at fixed offsets, otherwise centered.
				WindowManager.LayoutParams parms = mdialog.getWindow().getAttributes();
				parms.width = (int) getResources().getDimension(R.dimen.devicelog_dialog_width);
				parms.height = (int) getResources().getDimension(R.dimen.devicelog_dialog_height);
				if (mDualPane) {
					parms.gravity = Gravity.TOP | Gravity.END;
					parms.x = (int) getResources().getDimension(R.dimen.devicelog_dialog_x_position);
					parms.y = (int) getResources().getDimension(R.dimen.devicelog_dialog_y_position);
				} else {
					parms.gravity = Gravity.CENTER;

				}
				mdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						// onPause dismisses the dialog as a new section replaces this screen, and
						// the listener runs after the removal: there is no screen left to restore.
						if (!isAdded()) {
							return;
						}
						// Leaving the dialog by any path leaves edit mode and restores the devices
						// title.
						editMode = false;
						if (callBack != null)
							callBack.onSubMenu(editMode);
						deviceLogListView.refreshDrawableState();
						((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
						// Position 2 is the date range entry; closing the dialog while it was the
						// last opened editor discards the pending date change.
						if (secondLevelListAdapter != null && (secondLevelListAdapter.getPosition() == 2)) {
							dateRangeChange = false;
						}
					}
				});
				// Builds the lists from the filter as it stands; customFilter is then set to null
				// below and ResetFilters reloads the saved filter and rebuilds these lists.
				prepareListData();
				final LinearLayout saveCancel = (LinearLayout) mdialog.findViewById(R.id.saveCancel);
				Button buttonCancel = (Button) mdialog.findViewById(R.id.btnCancel);
				Button buttonSave = (Button) mdialog.findViewById(R.id.btnSave);

				// Cancel asks for confirmation; confirming leaves edit mode and reloads the log
				// from offset 0, dropping unsaved edits.
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder deleteConfirmationDialogBuilder = new AlertDialog.Builder((getActivity()));
						LayoutInflater li = getActivity().getLayoutInflater();
						View dialogView = li.inflate(R.layout.dialog_delete_warning, null);
						TextView tvTitle = (TextView) dialogView
								.findViewById(R.id.tvTitle);
						tvTitle.setText(R.string.generic_cancel_dialog_header);
						TextView tvInfo = (TextView) dialogView
								.findViewById(R.id.tvInfo);
						tvInfo.setText(R.string.generic_cancel_dialog_message);

						TextView btnCancel = (TextView) dialogView
								.findViewById(R.id.btnCancel);
						btnCancel.setText(R.string.cancelUpperCase);
						btnCancel.setText(R.string.generic_cancel_dialog_cancel);

						TextView btnDelete = (TextView) dialogView
								.findViewById(R.id.btnDelete);
						btnDelete.setText(R.string.generic_cancel_dialog_confirm);
						final AlertDialog deleteConfirmationDialog = deleteConfirmationDialogBuilder.create();
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteConfirmationDialog.dismiss();
							}
						});

						btnDelete.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								resetBar(getActivity().getResources().getString(R.string.devices));
								deleteConfirmationDialog.dismiss();
								refreshLogs();
							}
						});

						deleteConfirmationDialog.setView(dialogView, 0, 0, 0, 0);
						deleteConfirmationDialog.show();
						focusDialogHeader(tvTitle);
						tvTitle.setContentDescription(getString(R.string.accessibility_label_blank_for_cato));
					}
				});

				// Save applies the edited filter locally, then either stores it on the server and
				// refreshes, or runs the task for a date range change or a clear.
				buttonSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (customFilter == null) {
							customFilter = new InboxFilter();
						}

						// After Clear the time range is removed and the other three parts are
						// taken from the defaults prepareListData built: every day, an empty date
						// range and every device.
						if (clearButtonClicked) {
							stopScroll = false;
							customFilter.setTimeRange(null);
							customFilter.setDaysOfWeek((WeekDays) listDataHeader.get(1).get(0));
							customFilter.setDateRange((DateRange) listDataHeader.get(2).get(0));
							customFilter.setCategory((Category) listDataHeader.get(3).get(0));
							populateAdapter();
						} else {
							// With every day selected the day list is rewritten as all keys "0" to
							// n-1, matching the days map keys; otherwise the chosen keys are
							// sorted into key order.
							if (checkAllDays) {
								ArrayList<Object> daysHeader = listAdapter._listDataHeader.get(1);
								((WeekDays) daysHeader.get(0)).clear();
								for (int k = 0; k < ((DigitalLifeMainActivity) getActivity()).days.size(); k++) {
									((WeekDays) daysHeader.get(0)).add("" + k);
								}
							} else {
								Collections.sort((WeekDays) listAdapter._listDataHeader.get(1).get(0));
							}
							if(secondLevelListAdapter != null) {
								// Takes time, days and date range from the header lists the
								// second-level adapter edited in place; if no entry was opened,
								// those parts keep their previous values.
								customFilter.setTimeRange((TimeRange) secondLevelListAdapter._listDataHeader.get(0).get(0));
								customFilter.setDaysOfWeek((WeekDays) secondLevelListAdapter._listDataHeader.get(1).get(0));
								customFilter.setDateRange((DateRange) secondLevelListAdapter._listDataHeader.get(2).get(0));
							}
							if(deviceadapter != null)	{
								// The device picker's selection becomes the category set that
								// isInFilter checks against device ids.
								customFilter.setCategory( (Category)deviceadapter.selectedItems);
							}
							// Shows the filtered result at once from the entries already loaded,
							// before any network work.
							populateAdapter();
						}

						resetBar(getActivity().getResources().getString(R.string.devices));

						// Zero makes the rebuilt list scroll to the top once a load task restores
						// the position.
						lastItem = 0;

						// A plain save stores the filter in app data and on the server on a worker
						// thread, then reloads from offset 0; a date range change or a clear needs
						// a new server query instead.
						if (!dateRangeChange && !clearButtonClicked) {

							new AsyncTask<InboxFilter, Void, Void>() {
								@Override
								protected Void doInBackground(InboxFilter... filters) {
									try {
										DLAppData.instance().setDeviceLogCustomFilter(customFilter);
										DLAppData.instance().getRestManager().setCustomFilter(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), customFilter, DEVICE_CUSTOM_FILTER);
									} catch (RestServicesException e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									refreshLogs();
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customFilter);
						} else {
							// The next loadData call is skipped and paging re-enabled while the
							// dedicated task below loads page 0.
							dontCallLoad = true;
							stopScroll = false;
							if (dateRangeChange) {
								loadDataTaskWhenDateChange = new PopulateListWhenUserChangeDateRange();
								try {
									// The task receives the date range strings as its two
									// parameters; any failure to start it is only logged.
									loadDataTaskWhenDateChange.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customFilter.getDateRange().getFromDate(), customFilter.getDateRange().getToDate());
								} catch (Exception e) {
									LLog.d("DeviceLogFragment", "loaddatatTask   ERROR");
								}
							} else {
								loadDataTaskWhenClearAll = new PopulateListWhenClearAllClicked();
								try {
									loadDataTaskWhenClearAll.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} catch (Exception e) {
									LLog.d("DeviceLogFragment", "loaddatatTask   ERROR");
								}
							}
							// Both flags are cleared so the next Save takes the plain path unless
							// the user edits again.
							clearButtonClicked = false;
							dateRangeChange = false;
						}
					}
				});

				// Done closes a second-level editor after validating it and returns the dialog to
				// the list of four filter entries.
				customFilterDone = (Button) mdialog.findViewById(R.id.buttonDoneCustomFilter);
				customFilterDone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (dateRangeChange) {
							clearButtonClicked = false;
							ArrayList<Object> dateRangeHeader = secondLevelListAdapter._listDataHeader.get(2);
							// Both calendars keep the current time of day, so the check compares
							// days; a start day after the end day shows the date error and keeps
							// the editor open.
							Calendar calFrom = Calendar.getInstance();
							calFrom.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());

							Calendar calTo = Calendar.getInstance();
							calTo.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
							if (calFrom.getTimeInMillis() - calTo.getTimeInMillis() > 0) {
								showErrorValidationAlert(false);
								return;
							}

							((DateRange) secondLevelListAdapter._listDataHeader.get(2).get(0)).setFromDate(startDatePicker.getYear() + "-" + (startDatePicker.getMonth() + 1 < 10 ? "0" + (startDatePicker.getMonth() + 1) : (startDatePicker.getMonth() + 1)) + "-" + (startDatePicker.getDayOfMonth() < 10 ? "0" + startDatePicker.getDayOfMonth() : startDatePicker.getDayOfMonth()));
							dR.setFromDate(startDatePicker.getYear() + "-" + (startDatePicker.getMonth() + 1 < 10 ? "0" + (startDatePicker.getMonth() + 1) : (startDatePicker.getMonth() + 1)) + "-" + (startDatePicker.getDayOfMonth() < 10 ? "0" + startDatePicker.getDayOfMonth() : startDatePicker.getDayOfMonth()));
							calendar = calFrom;
							calendar2 = calTo;
							((DateRange) secondLevelListAdapter._listDataHeader.get(2).get(0)).setToDate(endDatePicker.getYear() + "-" + (endDatePicker.getMonth() + 1 < 10 ? "0" + (endDatePicker.getMonth() + 1) : (endDatePicker.getMonth() + 1)) + "-" + (endDatePicker.getDayOfMonth() < 10 ? "0" + endDatePicker.getDayOfMonth() : endDatePicker.getDayOfMonth()));
							dR.setToDate(endDatePicker.getYear() + "-" + (endDatePicker.getMonth() + 1 < 10 ? "0" + (endDatePicker.getMonth() + 1) : (endDatePicker.getMonth() + 1)) + "-" + (endDatePicker.getDayOfMonth() < 10 ? "0" + endDatePicker.getDayOfMonth() : endDatePicker.getDayOfMonth()));
						}
						// Parses the "HH:mm" bounds into calendars and shows the time error when
						// the start is later than the end; either bound missing skips the check.
						if (timeRangeChange) {
							clearButtonClicked = false;
							Calendar fromDate = null;
							Calendar toDate = null;
							ArrayList<Object> timeRangeHeader = listDataHeader.get(0);
							String timeFrom = ((TimeRange) listDataHeader.get(0).get(0)).getFrom();
							String timeTo = ((TimeRange) listDataHeader.get(0).get(0)).getTo();
							if (timeFrom != null && timeTo != null) {
								fromDate = Calendar.getInstance();
								fromDate.set(Calendar.MILLISECOND, 0);
								fromDate.set(Calendar.SECOND, 0);
								fromDate.set(Calendar.HOUR, Integer.parseInt(timeFrom.substring(0, timeFrom.indexOf(":"))));
								fromDate.set(Calendar.MINUTE, Integer.parseInt(timeFrom.substring(timeFrom.indexOf(":") + 1, timeFrom.indexOf(":") + 3)));
								toDate = Calendar.getInstance();
								toDate.set(Calendar.MILLISECOND, 0);
								toDate.set(Calendar.SECOND, 0);
								toDate.set(Calendar.HOUR, Integer.parseInt(timeTo.substring(0, timeTo.indexOf(":"))));
								toDate.set(Calendar.MINUTE, Integer.parseInt(timeTo.substring(timeTo.indexOf(":") + 1, timeTo.indexOf(":") + 3)));
								if (fromDate.getTimeInMillis() - toDate.getTimeInMillis() > 0) {
									showErrorValidationAlert(true);
									return;
								}
							}
						}

						// Swaps the editor views for the top list and Clear for Done, and rebuilds
						// HeaderListAdapter so the summaries show the edited values.
						llSelectableItems.setVisibility(View.GONE);
						listView2.setVisibility(View.GONE);
						listView1.setVisibility(View.VISIBLE);
						customFilterDone.setVisibility(View.GONE);
						customFilterClear.setVisibility(View.VISIBLE);
						listAdapter = new HeaderListAdapter(getActivity(), listDataHeader);
						listView1.setAdapter(listAdapter);
						// Makes sure Save always has a filter object to write the parts into.
						if(customFilter == null)
							customFilter = new InboxFilter();
						saveCancel.setVisibility(View.VISIBLE);
						customizeViewHeader.setVisibility(View.VISIBLE);
						focusCustomizeViewHeader(customizeViewHeader);

					}
				});

				// Clear drops the filter, the device selection and the app-data copy, and rebuilds
				// default lists; nothing reaches the server until Save runs its clear path.
				customFilterClear = (Button) mdialog.findViewById(R.id.buttonClearCustomFilter);
				customFilterClear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						stopScroll = false;
						clearButtonClicked = true;
						checkAllDays = false;
						customFilter = null;
						if(deviceadapter!=null)
							deviceadapter.selectedItems.clear();
						DLAppData.instance().setDeviceLogCustomFilter(customFilter);
						prepareListData();
						listAdapter.setDataList(listDataHeader);
						listAdapter.notifyDataSetChanged();
					}
				});

				listView2 = (ListView) mdialog.findViewById(R.id.listView2);
				listView1 = (ListView) mdialog.findViewById(R.id.listView1);

				llSelectableItems = (LinearLayout) mdialog.findViewById(R.id.llSelectableItems);

				listView1.setVisibility(View.VISIBLE);
				listAdapter = new HeaderListAdapter(getActivity(), listDataHeader);
				listView1.setAdapter(listAdapter);

				// Positions 0 to 2 open the time, days or date editor; position 3 inflates the
				// device picker, sorted by type or room as last stored in preferences.
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						clearButtonClicked = false;
						saveCancel.setVisibility(View.GONE);
						listView1.setVisibility(View.GONE);
						customizeViewHeader.setVisibility(View.GONE);
						customFilterDone.setVisibility(View.VISIBLE);
						customFilterClear.setVisibility(View.GONE);
						listView2.setVisibility(View.GONE);
						llSelectableItems.setVisibility(View.GONE);
						// The second-level adapter shares listDataHeader, so its editors change
						// these lists directly.
						if (position != 3) {
							listView2.setVisibility(View.VISIBLE);
							secondLevelListAdapter = new SecondLevelListAdapter(getActivity(), listDataHeader, position);
							listView2.setAdapter(secondLevelListAdapter);
						} else {
							llSelectableItems.setVisibility(View.VISIBLE);
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.devicelog_device_list, null);
							focusDialogHeader(customFilterDone);
							if ("deviceLogDevicesSortByType".equalsIgnoreCase(Utilities.getInstance().
									readPreferences("deviceLogDevicesSortByValue", getActivity()))) {
								init(layout, "deviceType", (Category) listDataHeader.get(3).get(0));
							} else
								init(layout, "deviceRoom", (Category) listDataHeader.get(3).get(0));
							llSelectableItems.removeAllViews();
							llSelectableItems.addView(layout);
						}
					}
				});
				mdialog.show();
				((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
				// Cleared after showing so ResetFilters fetches the saved filter rather than
				// reusing the in-memory one; Clear stays disabled until it finishes.
				customFilter = null;
				resetFiltersTask = new ResetFilters();
				try {
					resetFiltersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start);
				} catch (Exception e) {
					LLog.d("DeviceLogFragment", "resetFiltersTask   ERROR");
				}
			}
		});

		// Enters edit mode for deleting entries; ListAdapter shows row checkboxes and turns row
		// clicks into checkbox toggles while editMode is true.
		editDeviceLogs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMode = true;
				if (callBack != null)
					callBack.onSubMenu(editMode);
				customizeLogEntry.setVisibility(View.GONE);
				customizeLogEdit.setVisibility(View.VISIBLE);
				deviceLogListView.refreshDrawableState();
				((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
			}
		});

		tvRefreshDeviceLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshLogs();
			}
		});


		buttonDoneLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMode = false;
				if (callBack != null)
					callBack.onSubMenu(editMode);
				customizeLogEntry.setVisibility(View.VISIBLE);
				customizeLogEdit.setVisibility(View.GONE);
				rootView.findViewById(R.id.framedLog).setVisibility(View.VISIBLE);
				deviceLogListView.refreshDrawableState();
				((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.devices), false, null);
			}
		});
		// Only a master user gets the edit button, so only masters can reach delete.
		if(!(DLAppData.instance().getUserAuthentication().isMaster())){
			editDeviceLogs.setVisibility(View.GONE);
		}

		// An empty adapter and list exist before the first page, so select-all and delete can walk
		// adapter.headers even when nothing has loaded.
		adapter = new SeparatedListAdapter(rootView.getContext());
		deviceLogListView = new EndlessListView(getActivity());
		deviceLogListView.setBackgroundColor(Color.WHITE);
		deviceLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		// Delete asks for confirmation, then removes the checked entries locally and on the
		// server.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder deleteConfirmationDialogBuilder = new AlertDialog.Builder((getActivity()));
				LayoutInflater li = getActivity().getLayoutInflater();
				View dialogView = li.inflate(R.layout.dialog_delete_warning, null);
				TextView tvTitle = (TextView) dialogView
						.findViewById(R.id.tvTitle);
				tvTitle.setText(R.string.device_log_delete_dialog_header);
				TextView tvInfo = (TextView) dialogView
						.findViewById(R.id.tvInfo);
				tvInfo.setText(R.string.device_log_delete_dialog_message);

				TextView btnCancel = (TextView) dialogView
						.findViewById(R.id.btnCancel);
				btnCancel.setText(R.string.cancel);

				TextView btnDelete = (TextView) dialogView
						.findViewById(R.id.btnDelete);
				btnDelete.setText(R.string.delete);
				final AlertDialog deleteConfirmationDialog = deleteConfirmationDialogBuilder.create();
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteConfirmationDialog.dismiss();
					}
				});

				btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteConfirmationDialog.dismiss();
						editMode = false;
						if (callBack != null)
							callBack.onSubMenu(editMode);
						customizeLogEntry.setVisibility(View.VISIBLE);
						customizeLogEdit.setVisibility(View.GONE);
						((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.devices), false, null);

						// Collects the ids of checked entries, parsed as long, and removes them
						// from itms so the local rebuild no longer shows them.
						final ArrayList<Long> arrayList = new ArrayList<Long>();
						for(int x=0;x<adapter.headers.getCount();x++){
							Object header = adapter.headers.getItem(x);
							for(int y=0;y<adapter.sections.get(header).getCount();y++){
								Inbox inbox = ((Inbox) adapter.sections.get(header).getItem(y));
								if (inbox.isChecked()) {
									arrayList.add(Long.parseLong(inbox.getInboxId()));
									itms.remove(inbox);
								}
							}
						}
						// With nothing checked there is nothing to send; edit mode has already
						// been left.
						if (arrayList.size() == 0) {
							return;
						}

						// The server call runs on a worker thread; any exception becomes a null
						// result, which skips the reload.
						new AsyncTask<ArrayList<Long>, Void, BaseMessageString>(){
							@Override
							protected BaseMessageString doInBackground(ArrayList<Long>... arrayLists) {
								BaseMessageString bsm = null;
								try {
									bsm = DLAppData.instance().getRestManager().deleteInboxes(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(),
											arrayLists[0]);
								} catch (Exception e) {
									LLog.d("DeviceLogFragment", "delete inbox error");
								}
								return bsm;
							}

							@Override
							protected void onPostExecute(BaseMessageString baseMessageString) {
									// When a status comes back and it is not "0", the loaded
									// entries are dropped and the log reloads from offset 0.
									if(baseMessageString != null && !"0".equalsIgnoreCase(baseMessageString.status)){
										itms.clear();

										start = Integer.parseInt("0");
										lastItem = 0;
										DeviceLogFragment.this.loadDataTask = new PopulateList();

										try {
											loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start);
										} catch (Exception e) {
											LLog.d("DeviceLogFragment", "loadDataTask error");
										}
									}
								}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayList);

						// Rebuilds at once from itms without the removed entries, before the
						// server answers.
						populateAdapter();

						deviceLogListView.refreshDrawableState();
					}
				});

				deleteConfirmationDialog.setView(dialogView, 0, 0, 0, 0);
				deleteConfirmationDialog.show();
				focusDialogHeader(tvTitle);
				tvTitle.setContentDescription(getString(R.string.accessibility_label_blank_for_cato));

			}
		});

		selectAllLogsHeader.setContentDescription(getString(R.string.select_all) + " " +
				((selectAllLogs.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

	}

	/**
	 * One dialog for both editors: timeError picks the time range message, otherwise the date
	 * range message is shown.
	 */
	private void showErrorValidationAlert(boolean timeError) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
		TextView tvConfirmationDialogTitle = (TextView) dialogView
				.findViewById(R.id.tvConfirmationDialogTitle);
		tvConfirmationDialogTitle
				.setText(R.string.camera_daterange_error_title);
		if(timeError)
		((TextView) dialogView
				.findViewById(R.id.tvConfirmationDialogInfo))
				.setText(R.string.generic_timeRange_error_message);
		else
			((TextView) dialogView
					.findViewById(R.id.tvConfirmationDialogInfo))
					.setText(R.string.camera_daterange_error_message);

		TextView btnConfirmationDialogOK = (TextView) dialogView
				.findViewById(R.id.btnConfirmationDialogOK);
		btnConfirmationDialogOK
				.setText(R.string.CLOSE);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		btnConfirmationDialogOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
	}

	/**
	 * Builds the device picker in the given layout. The adapter handles group and child clicks and
	 * select-all, the two toggles act as one choice between room and type, and each switch stores
	 * the preference and builds a new adapter over the same category; deviceadapter always refers
	 * to the latest adapter, which Save reads.
	 */
	void init(RelativeLayout layout, String sortBy, final Category category) {
		deviceLogDeviceFilterList = (ExpandableListView) layout.findViewById(R.id.deviceLogDeviceFilterList);
		final ToggleButton btnRoom = (ToggleButton) layout.findViewById(R.id.btnRoom);
		btnRoom.setTypeface(FontManager.getClearViewAttRegularTypeface());
		final ToggleButton btnType = (ToggleButton) layout.findViewById(R.id.btnType);
		btnType.setTypeface(FontManager.getClearViewAttRegularTypeface());
		final CheckBox selectAllDevices = (CheckBox) layout.findViewById(R.id.selectAllDevices);
		selectAllDevices.setText("");
		rlselectall = (RelativeLayout) layout.findViewById(R.id.rlselectall);
		rlselectall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAllDevices.performClick();
				selectAllDevices.announceForAccessibility(getString(R.string.select_all) + " " +
						((selectAllDevices.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
				rlselectall.setContentDescription(getString(R.string.select_all) + " " +
						((selectAllDevices.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
			}
		});
		deviceadapter = new DeviceLogDeviceFilterAdapter(getActivity(), sortBy, category, selectAllDevices, rlselectall);
		deviceLogDeviceFilterList.setAdapter(deviceadapter);
		selectAllDevices.setOnCheckedChangeListener(deviceadapter);
		if ("deviceLogDevicesSortByType".equalsIgnoreCase(Utilities.getInstance().
				readPreferences("deviceLogDevicesSortByValue", getActivity()))) {
			btnRoom.setChecked(false);
			btnType.setChecked(true);
		} else {
			btnRoom.setChecked(true);
			btnType.setChecked(false);
		}
		// Every group starts expanded so all devices are visible at once.
		for (int i = 0; i < deviceadapter.getGroupCount(); i++) {
			deviceLogDeviceFilterList.expandGroup(i);
		}
		deviceLogDeviceFilterList.setOnGroupClickListener(deviceadapter);
		deviceLogDeviceFilterList.setOnChildClickListener(deviceadapter);

		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnRoom.setChecked(false);
				btnType.setChecked(true);
				Utilities.getInstance().writePreferences("deviceLogDevicesSortByValue", "deviceLogDevicesSortByType", getActivity());
				deviceadapter = new DeviceLogDeviceFilterAdapter(getActivity(), "deviceType", category, selectAllDevices, rlselectall);
				selectAllDevices.setOnCheckedChangeListener(deviceadapter);
				deviceLogDeviceFilterList.setAdapter(deviceadapter);
				adapter.notifyDataSetChanged();
				for (int k = 0; k < deviceadapter.getGroupCount(); k++) {
					deviceLogDeviceFilterList.expandGroup(k);
				}
				deviceLogDeviceFilterList.setOnGroupClickListener(deviceadapter);
				deviceLogDeviceFilterList.setOnChildClickListener(deviceadapter);
			}
		});

		btnRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnRoom.setChecked(true);
				btnType.setChecked(false);
				Utilities.getInstance().writePreferences("deviceLogDevicesSortByValue", "deviceLogDevicesSortByRoom", getActivity());
				deviceadapter = new DeviceLogDeviceFilterAdapter(getActivity(), "deviceRoom", category, selectAllDevices, rlselectall);
				selectAllDevices.setOnCheckedChangeListener(deviceadapter);
				deviceLogDeviceFilterList.setAdapter(deviceadapter);
				adapter.notifyDataSetChanged();
				for (int k = 0; k < deviceadapter.getGroupCount(); k++) {
					deviceLogDeviceFilterList.expandGroup(k);
				}
				deviceLogDeviceFilterList.setOnGroupClickListener(deviceadapter);
				deviceLogDeviceFilterList.setOnChildClickListener(deviceadapter);
			}
		});

		rlselectall.setContentDescription(getString(R.string.select_all) + " " +
				((selectAllDevices.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
	}

	/**
	 * Default short format, replaced from the domain config; isInFilter uses it to drop the time
	 * of day before comparing dates.
	 */
	String SHORT_DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * Shows the editor for one filter part, chosen by position, over the shared header lists; it
	 * has at most one row, and pickers write back into the lists in place.
	 */
	public class SecondLevelListAdapter extends BaseListAdapater {
		private ArrayList<ArrayList<Object>> _listDataHeader;
		private Context _context;
		int position;

		protected SecondLevelListAdapter(Context context) {
			super(context);
			_listDataHeader = new ArrayList<ArrayList<Object>>();
			_context = context;
		}

		public SecondLevelListAdapter(Context context, ArrayList<ArrayList<Object>> listDataHeader, int position) {
			super(context);
			_listDataHeader = listDataHeader;
			_context = context;
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		@Override
		protected List getDataList() {
			return _listDataHeader;
		}

		@SuppressWarnings("unused")
		protected void setDataList(ArrayList<ArrayList<Object>> listDataHeader) {
			_listDataHeader = listDataHeader;
		}

		@Override
		public int getCount() {
			// Zero rows when the entry at this position is a String, otherwise the single editor
			// row.
			return _listDataHeader.get(position).get(0) instanceof String ? 0 : 1;
		}

		/**
		 * Returns the whole header list for the group; the child index is not used.
		 */
		public Object getChild(int groupPosition, int childPosititon) {
			return this._listDataHeader.get(groupPosition);
		}

		/**
		 * Inflates a new row on every call, ignoring convertView, and adds the editor that matches
		 * the type of the entry's object.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final List<Object> childText = (List<Object>) getChild(this.position, position);

			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.device_log_customize_list_item, null);
			LinearLayout txtListChild = (LinearLayout) convertView.findViewById(R.id.lblListItemEx);
			txtListChild.setPadding(0, 0, 0, 0);

			if (childText.get(0) instanceof TimeRange) {
				LayoutInflater inflater1 = (LayoutInflater) context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layoutt = (LinearLayout) inflater1.inflate(R.layout.devicelog_customize_time, null);
				focusDialogHeader(customFilterDone);
				TypefaceTimePicker startTP = (TypefaceTimePicker) layoutt.findViewById(R.id.startTime);
				startTP.setIs24HourView(DLAppData.instance().isInternational());
				String from = ((TimeRange) (childText.get(0))).getFrom();
				String to = ((TimeRange) (childText.get(0))).getTo();
				// Bounds are "HH:mm": the hour is read before the colon and the minute from the
				// two characters after it; a null bound leaves the picker at its default.
				if (from != null) {
					startTP.setCurrentHour(Integer.parseInt(from.substring(0, from.indexOf(":"))));
					startTP.setCurrentMinute(Integer.parseInt(from.substring(from.indexOf(":") + 1, from.indexOf(":") + 3)));
				}
				startTP.setScaleX(0.85f);
				startTP.setScaleY(0.85f);
				startTP.setOnTimeChangedListener(
						new TypefaceTimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TypefaceTimePicker timePicker, int selectedHour,
													  int selectedMinute) {
								// Writes the new start back with zero padding, so hour 7 and
								// minute 5 become "07:05", keeping the two-digit positions
								// isInFilter reads.
								timeRangeChange = true;
								((TimeRange) (_listDataHeader.get(0).get(0))).setFrom((selectedHour < 10 ? "0" + selectedHour : "" + selectedHour) + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
							}
						}
				);

				TypefaceTimePicker endTP = (TypefaceTimePicker) layoutt.findViewById(R.id.endTime);
				if (to != null) {
					endTP.setCurrentHour(Integer.parseInt(to.substring(0, to.indexOf(":"))));
					endTP.setCurrentMinute(Integer.parseInt(to.substring(to.indexOf(":") + 1, to.indexOf(":") + 3)));
				}
				endTP.setIs24HourView(DLAppData.instance().isInternational());
				endTP.setScaleX(0.85f);
				endTP.setScaleY(0.85f);
				endTP.setOnTimeChangedListener(
						new TypefaceTimePicker.OnTimeChangedListener() {
							@Override
							public void onTimeChanged(TypefaceTimePicker timePicker, int selectedHour,
													  int selectedMinute) {
								timeRangeChange = true;
								((TimeRange) (_listDataHeader.get(0).get(0))).setTo((selectedHour < 10 ? "0" + selectedHour : "" + selectedHour) + ":" + (selectedMinute < 10 ? "0" + selectedMinute : selectedMinute));
							}
						}
				);
				txtListChild.addView(layoutt);
			} else if (childText.get(0) instanceof DateRange) {
				LayoutInflater inflater1 = (LayoutInflater) context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layoutt = (LinearLayout) inflater1.inflate(R.layout.devicelog_customize_date, null);

				// Both date pickers stop at today, so no range can reach into the future.
				startDatePicker = (TypefaceDatePicker) layoutt.findViewById(R.id.startDate);
				startDatePicker.init(LONG_DATE_FORMAT);
				startDatePicker.setMaxDate(System.currentTimeMillis());
				startDatePicker.setCalendarViewShown(false);
				endDatePicker = (TypefaceDatePicker) layoutt.findViewById(R.id.endDate);
				endDatePicker.init(LONG_DATE_FORMAT);
				endDatePicker.setMaxDate(System.currentTimeMillis());
				focusDialogHeader(customFilterDone);

				dR = ((DateRange) (childText.get(0)));
				// A missing bound is set to today as "yyyy-MM-dd", so opening the date editor
				// always leaves both ends of the range filled in.
				if(dR.getDateFrom() == null){
					calendar = Calendar.getInstance();
					dR.setFromDate(calendar.get(Calendar.YEAR) + "-" + ((calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "-" + (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH)));
				}
				else
					calendar = dR.getDateFrom();
				startDatePicker.setScaleX(0.85f);
				startDatePicker.setScaleY(0.85f);
				endDatePicker.setCalendarViewShown(false);
				if (dR.getDateTo() == null){
					calendar2 = Calendar.getInstance();
					dR.setToDate(calendar2.get(Calendar.YEAR) + "-" + ((calendar2.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar2.get(Calendar.MONTH) + 1) : (calendar2.get(Calendar.MONTH) + 1)) + "-" + (calendar2.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar2.get(Calendar.DAY_OF_MONTH) : calendar2.get(Calendar.DAY_OF_MONTH)));
				}
				else
					calendar2 = dR.getDateTo();
				// Listeners only flag the change; the dates are read from the pickers when Done is
				// pressed.
				startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new TypefaceDatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateRangeChange = true;
					}
				});
				endDatePicker.init(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH), new TypefaceDatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateRangeChange = true;
					}
				});
				endDatePicker.setScaleX(0.85f);
				endDatePicker.setScaleY(0.85f);
				txtListChild.addView(layoutt);
			} else if (childText.get(0) instanceof WeekDays) {
				// Children of vertical are in fixed order: 0 "every day", 1 "custom", then one row
				// per day, which is why day k is found at child k + 2.
				final LinearLayout vertical = new LinearLayout(getActivity());
				vertical.setOrientation(LinearLayout.VERTICAL);
				LayoutInflater inflaterWDay = (LayoutInflater) context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				final RelativeLayout layEveryday = (RelativeLayout) inflaterWDay.inflate(R.layout.devicelog_custom_weekdays, null);
				TextView weekName = (TextView) layEveryday.findViewById(R.id.weekName);
				final CheckBox chkBox = (CheckBox) layEveryday.findViewById(R.id.selectionCheckBox);
				focusDialogHeader(customFilterDone);
				weekName.setText(getActivity().getString(R.string.everyDay));
				chkBox.setTag("" + getActivity().getString(R.string.everyDay));
				chkBox.setText("");
				// A list of seven keys counts as every day.
				if (((WeekDays) (childText.get(0))).size() == 7) {
					checkAllDays = true; //everyday ==yes
				}
				chkBox.setChecked(checkAllDays);
				// Toggling "every day" redraws the editor, so the day rows are rebuilt against the
				// new flag.
				chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checkAllDays = isChecked;
						notifyDataSetChanged();
					}
				});
				layEveryday.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CheckBox ch = (CheckBox) layEveryday.findViewById(R.id.selectionCheckBox);
						if (ch.isChecked()) {
							ch.setChecked(false);
							checkAllDays = false;
						}
						else {
							ch.setChecked(true);
							checkAllDays = true;
						}

						layEveryday.announceForAccessibility(
								getString(R.string.text_everyDay) + " " +
										((ch.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

						layEveryday.setContentDescription(
								getString(R.string.text_everyDay) + " " +
										((chkBox.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

					}
				});
				layEveryday.setContentDescription(getString(R.string.text_everyDay) + " " +
						((chkBox.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
				vertical.addView(layEveryday);

				LayoutInflater inflaterWDayC = (LayoutInflater) context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				final RelativeLayout customDays = (RelativeLayout) inflaterWDayC.inflate(R.layout.devicelog_custom_weekdays, null);
				TextView weekNameC = (TextView) customDays.findViewById(R.id.weekName);
				final CheckBox chkBoxCustomDay = (CheckBox) customDays.findViewById(R.id.selectionCheckBox);

				weekNameC.setText(getActivity().getString(R.string.text_custom));
				chkBoxCustomDay.setTag("" + getActivity().getString(R.string.text_custom));
				chkBoxCustomDay.setText("");
				chkBoxCustomDay.setChecked(!checkAllDays);

				// Ticking "custom" shows the day rows and clears the every-day flag; unticking
				// hides them and sets it.
				chkBoxCustomDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkAllDays = false;//unchecked everyday
							for (int k = 0; k < ((DigitalLifeMainActivity) getActivity()).days.size(); k++) {
								RelativeLayout rl = ((RelativeLayout) vertical.getChildAt(k + 2));
								rl.setVisibility(View.VISIBLE);
							}
						} else {
							checkAllDays = true;
							for (int k = 0; k < ((DigitalLifeMainActivity) getActivity()).days.size(); k++) {
								RelativeLayout rl = ((RelativeLayout) vertical.getChildAt(k + 2));
								rl.setVisibility(View.GONE);
							}
						}
					}
				});
				customDays.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CheckBox ch = (CheckBox) customDays.findViewById(R.id.selectionCheckBox);
						if (ch.isChecked()) {
							ch.setChecked(false);

						}
						else {
							ch.setChecked(true);
						}

						customDays.announceForAccessibility(
								getString(R.string.text_custom) + " " +
										((ch.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

						customDays.setContentDescription(
								getString(R.string.text_custom) + " " +
										((chkBoxCustomDay.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

					}
				});
				customDays.setContentDescription(getString(R.string.text_custom) + " " +
						((chkBoxCustomDay.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

				vertical.addView(customDays);
				for (int i = 0; i < ((DigitalLifeMainActivity) getActivity()).days.size(); i++) {
					LayoutInflater inflaterWeek = (LayoutInflater) context.getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					final RelativeLayout layout = (RelativeLayout) inflaterWeek.inflate(R.layout.devicelog_custom_weekdays, null);
					final TextView weekDayView = (TextView) layout.findViewById(R.id.weekName);
					final CheckBox chkBox1 = (CheckBox) layout.findViewById(R.id.selectionCheckBox);

					weekDayView.setText(((DigitalLifeMainActivity) getActivity()).days.get("" + i));
					chkBox1.setTag("" + i);
					chkBox1.setText("");
					// With every day on, each day row is hidden but checked, and any key missing
					// from the day list is added so the list becomes complete.
					if (checkAllDays) {
						layout.setVisibility(View.INVISIBLE);
						chkBox1.setChecked(checkAllDays);
						if (!((WeekDays) (_listDataHeader.get(1).get(0))).contains(chkBox1.getTag()))
							((WeekDays) (_listDataHeader.get(1).get(0))).add((String) chkBox1.getTag());
					} else {
						chkBox1.setChecked(((WeekDays) (childText.get(0))).contains("" + i));
						layout.setVisibility(View.VISIBLE);
					}

					// Ticking a day adds its key, and reaching seven ticks "every day"; unticking
					// removes the key and clears "every day".
					chkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							ArrayList<Object> daysHeader = _listDataHeader.get(1);
							if (isChecked) {
								((WeekDays) (daysHeader.get(0))).add((String) buttonView.getTag());
								if (((WeekDays) (childText.get(0))).size() == 7) {
									checkAllDays = true;
									chkBox.setChecked(checkAllDays);
								}
							} else {
								checkAllDays = false;
								chkBox.setChecked(false);
								((WeekDays) (daysHeader.get(0))).remove(buttonView.getTag());
							}
						}
					});
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox ch = (CheckBox) layout.findViewById(R.id.selectionCheckBox);
							if (ch.isChecked()) {
								ch.setChecked(false);
								checkAllDays = false;
								chkBox.setChecked(false);
							}
							else {
								ch.setChecked(true);
							}

							layout.announceForAccessibility(
									weekDayView.getText() + " " +
											((ch.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

							layout.setContentDescription(
									weekDayView.getText() + " " +
											((chkBox1.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

						}
					});

					layout.setContentDescription(weekDayView.getText() + " " +
							((chkBox1.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked))
					);
					vertical.addView(layout);
				}
				txtListChild.addView(vertical);
			}
			return convertView;
		}
	}

	/**
	 * Default format of a full timestamp, replaced from the domain config; the text before the
	 * time becomes the day header.
	 */
	String DATE_FORMAT = "EEEE, MMM dd, yyyy HH:mm:ss";
	int fontSize = 16;
	/**
	 * One row per filter part, showing its title and a summary of the current value; the summaries
	 * come from the same shared lists the editors change.
	 */
	public class HeaderListAdapter extends BaseListAdapater {
		private ArrayList<ArrayList<Object>> _listDataHeader;
		private Context _context;

		protected HeaderListAdapter(Context context) {
			super(context);
			_listDataHeader = new ArrayList<ArrayList<Object>>();
			_context = context;
		}

		public HeaderListAdapter(Context context, ArrayList<ArrayList<Object>> listDataHeader) {
			super(context);
			_listDataHeader = listDataHeader;
			_context = context;
		}


		@Override
		protected List getDataList() {
			return _listDataHeader;
		}

		@SuppressWarnings("unused")
		protected void setDataList(ArrayList<ArrayList<Object>> listDataHeader) {
			_listDataHeader = listDataHeader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sorts the day keys in place on every draw so the summary lists days in key order.
			Collections.sort((WeekDays) _listDataHeader.get(1).get(0));
			final List<Object> headerTitle = _listDataHeader.get(position);
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.device_log_customize_view, null);

			TextView txtList = (TextView) convertView.findViewById(R.id.title);
			TextView smallDetail = (TextView) convertView.findViewById(R.id.smallDetail);
			View divider = convertView.findViewById(R.id.bottomDivider);
			divider.setVisibility(View.VISIBLE);
			if (headerTitle.get(0) instanceof TimeRange) {
				txtList.setText(getActivity().getResources().getString(R.string.timeRange));
				// International users see the raw "HH:mm-HH:mm" bounds; others see both bounds
				// formatted through time pickers, shown as "all times" when the pair equals
				// allTimes.
				if(DLAppData.instance().isInternational()){
					smallDetail.setText((((TimeRange) (headerTitle.get(0))).getFrom() + "-" + ((TimeRange) (headerTitle.get(0))).getTo()));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				} else {
					TypefaceTimePicker startTimePicker = new TypefaceTimePicker(getActivity());
					startTimePicker.setCurrentHour(Integer.parseInt((((TimeRange) (headerTitle.get(0))).getFrom()).substring(0, ((TimeRange) (headerTitle.get(0))).getFrom().indexOf(":"))));
					startTimePicker.setCurrentMinute(Integer.parseInt((((TimeRange) (headerTitle.get(0))).getFrom()).substring(((TimeRange) (headerTitle.get(0))).getFrom().indexOf(":") + 1, ((TimeRange) (headerTitle.get(0))).getFrom().indexOf(":") + 3)));
					TypefaceTimePicker endTimePicker = new TypefaceTimePicker(getActivity());
					endTimePicker.setCurrentHour(Integer.parseInt((((TimeRange) (headerTitle.get(0))).getTo()).substring(0, ((TimeRange) (headerTitle.get(0))).getTo().indexOf(":"))));
					endTimePicker.setCurrentMinute(Integer.parseInt((((TimeRange) (headerTitle.get(0))).getTo()).substring(((TimeRange) (headerTitle.get(0))).getTo().indexOf(":")+1, ((TimeRange) (headerTitle.get(0))).getFrom().indexOf(":") + 3)));
					String startTime = Utilities.getInstance().pickerToString(startTimePicker);
					String finalTime = Utilities.getInstance().pickerToString(endTimePicker);
					          
					if (allTimes.equalsIgnoreCase(startTime + "-" + finalTime)) {
						smallDetail.setText(getActivity().getResources().getString(R.string.allTimes));
						smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
					} else {
						smallDetail.setText(startTime + "-" + finalTime);
						smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
					}

				}

			} else if (headerTitle.get(0) instanceof DateRange) {
				txtList.setText(getActivity().getResources().getString(R.string.dateRange));
				// With no bounds the summary is "all dates"; a missing start reads "until" the
				// end, a missing end reads up to the current day, and dates go through
				// localizeDate.
				if (((DateRange) (headerTitle.get(0))).getFromDate() == null && ((DateRange) (headerTitle.get(0))).getToDate() == null) {
					smallDetail.setText(getActivity().getResources().getString(R.string.allDates));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
				else
				{
					String dMsg = (((DateRange) (headerTitle.get(0))).getFromDate() == null ?
							getActivity().getResources().getString(R.string.Until) + " " :
								localizeDate(((DateRange) (headerTitle.get(0))).getFromDate()) + " " + getActivity().getResources().getString(R.string.to) + " ")
								+ " "
								+
								(((DateRange) (headerTitle.get(0))).getToDate() == null ?
										" " + getActivity().getResources().getString(R.string.currentDay) :
										localizeDate(((DateRange) (headerTitle.get(0))).getToDate()));
					smallDetail.setText(dMsg);
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
			}
			else if (headerTitle.get(0) instanceof WeekDays) {
				txtList.setText(getActivity().getResources().getString(R.string.days_of_week));
				// An empty list, all seven days or the every-day flag reads "every day"; otherwise
				// the day names are joined with spaces.
				if (headerTitle.get(0) == null || ((WeekDays) (headerTitle.get(0))).size() == 0 || ((WeekDays) (headerTitle.get(0))).size() == 7 || checkAllDays) {
					smallDetail.setText(getActivity().getResources().getString(R.string.every_day_of_week));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}else{
					StringBuilder sb = new StringBuilder();
					for (String s : (WeekDays) (headerTitle.get(0))) {
						sb.append(((DigitalLifeMainActivity) getActivity()).days.get(s));
						sb.append(" ");
					}
					smallDetail.setText(sb.toString());
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
			} else if (headerTitle.get(0) instanceof Category) {
				txtList.setText(getActivity().getResources().getString(R.string.devices));
				// Compares only counts: as many ids as known devices reads "all devices", none
				// reads "choose devices", anything else "selected devices".
				if (((Category) (headerTitle.get(0))).size() == DLAppData.instance().getDeviceDataController().getDevicesById().keySet().size()) {
					smallDetail.setText(getActivity().getResources().getString(R.string.allDevices));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
				else if (((Category) (headerTitle.get(0))).size() == 0) {
					smallDetail.setText(getActivity().getResources().getString(R.string.choose_devices));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
				else {
					smallDetail.setText(getActivity().getResources().getString(R.string.selected_devices));
					smallDetail.setContentDescription(smallDetail.getText() + " " + getString(R.string.accessibility_Button));
				}
			}
			return convertView;
		}
	}

	// Builds the four filter headers in order: time range, days of week, date range, devices.
	private void prepareListData() {

		listDataHeader = new ArrayList<>();
		// With no filter the defaults are the full day "00:00" to "23:59", every day key, an empty
		// date range and every known device id.
		if (customFilter == null) {

			TimeRange tm = new TimeRange();
			tm.setFrom("00:00");
			tm.setTo("23:59");
			List<Object> timeRange1 = new ArrayList<>();
			timeRange1.add(tm);
			listDataHeader.add((ArrayList<Object>) timeRange1);

			WeekDays weekList = new WeekDays();
			weekList.addAll(((DigitalLifeMainActivity) getActivity()).days.keySet());
			List<Object> daysOfWeek1 = new ArrayList<Object>();
			daysOfWeek1.add(weekList);
			listDataHeader.add((ArrayList<Object>) daysOfWeek1);
			DateRange dr = new DateRange();
			List<Object> dateRange1 = new ArrayList<Object>();
			dateRange1.add(dr);
			listDataHeader.add((ArrayList<Object>) dateRange1);

			Category deviceList = new Category();
			deviceList.addAll(DLAppData.instance().getDeviceDataController().getDevicesById().keySet());
			List<Object> devices1 = new ArrayList<Object>();
			devices1.add(deviceList);
			listDataHeader.add((ArrayList<Object>) devices1);

		} else {

			// With a filter each missing part gets the same default; the filter's own TimeRange,
			// DateRange and Category objects are put into the lists, so editors change
			// customFilter before Save, while days are copied into a new WeekDays.
			if (customFilter.getTimeRange() == null) {
				TimeRange timeRange = new TimeRange();
				timeRange.setFrom("00:00");
				timeRange.setTo("23:59");
				List<Object> timeRange1 = new ArrayList<Object>();
				timeRange1.add(timeRange);
				listDataHeader.add((ArrayList<Object>) timeRange1);
			} else {
				List<Object> timeRange = new ArrayList<Object>();
				timeRange.add(customFilter.getTimeRange());
				listDataHeader.add((ArrayList<Object>) timeRange);
			}

			if (customFilter.getDaysOfWeek() == null) {
				WeekDays daysOfWeek = new WeekDays();
				daysOfWeek.addAll(((DigitalLifeMainActivity) getActivity()).days.keySet());
				List<Object> daysOfWeek1 = new ArrayList<Object>();
				daysOfWeek1.add(daysOfWeek);
				listDataHeader.add((ArrayList<Object>) daysOfWeek1);
			} else {
				WeekDays daysOfWeek = new WeekDays();
				daysOfWeek.addAll(customFilter.getDaysOfWeek());
				List<Object> daysOfWeek12 = new ArrayList<Object>();
				daysOfWeek12.add(daysOfWeek);
				listDataHeader.add((ArrayList<Object>) daysOfWeek12);
			}

			if (customFilter.getDateRange() == null) {
				DateRange dateRange = new DateRange();
				List<Object> dateRange1 = new ArrayList<Object>();
				dateRange1.add(dateRange);
				listDataHeader.add((ArrayList<Object>) dateRange1);
			} else {
				List<Object> dateRange = new ArrayList<Object>();
				dateRange.add(customFilter.getDateRange());
				listDataHeader.add((ArrayList<Object>) dateRange);
			}

			if (customFilter.getCategory() == null) {
				Category deviceList = new Category();
				deviceList.addAll(DLAppData.instance().getDeviceDataController().getDevicesById().keySet());
				List<Object> devices1 = new ArrayList<Object>();
				devices1.add(deviceList);
				listDataHeader.add((ArrayList<Object>) devices1);
			} else {
				List<Object> devices = new ArrayList<Object>();
				devices.add(customFilter.getCategory());
				listDataHeader.add((ArrayList<Object>) devices);
			}
		}
	}


	private PopulateListWhenUserChangeDateRange loadDataTaskWhenDateChange;

	private PopulateListWhenClearAllClicked loadDataTaskWhenClearAll;


	/**
	 * Called by the list for the next page. Paging stops once a short page set stopScroll, and one
	 * call is swallowed while dontCallLoad is set. Otherwise the list position is kept for
	 * restoring, and the page at start is fetched.
	 */
	@Override
	public void loadData(int lastItem) {
		if(stopScroll)
			return;

		if (!dontCallLoad) {
			this.lastItem = lastItem;
			loadDataTask = new PopulateList();

			loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start);

		} else
			dontCallLoad = false;
	}

	/**
	 * Default long date format for the date pickers and localizeDate, replaced from the domain
	 * config.
	 */
	String LONG_DATE_FORMAT = "MMMM dd, yyyy";

	/**
	 * Loads the first page only when nothing is loaded yet, the page is visible, and no earlier
	 * load is pending or running, so switching tabs does not stack duplicate loads.
	 */
	@Override
	public void onViewPagerTabSelected(int position) {
		try {
			if((this.itms.size() == 0) && getUserVisibleHint() && ((loadDataTask == null)
					|| (loadDataTask.getStatus() != AsyncTask.Status.PENDING) && (loadDataTask.getStatus() != AsyncTask.Status.RUNNING))) {
				loadDataTask = new PopulateList();
				loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start);
			}
		} catch (Exception e) {
			LLog.d("DeviceLogFragment", "loaddatatTask   ERROR");
		}

		resetFocusForAccessibility();
	}



	/**
	 * Rows of one day section; the items in deviceLogList are shared with SeparatedListAdapter,
	 * which merges a later page's items of the same day into this list.
	 */
	public class ListAdapter extends BaseListAdapater {
		List<Inbox> deviceLogList = new ArrayList<Inbox>();
		public AdapterView.OnItemClickListener itemClickListener;

		protected ListAdapter(Context context) {
			super(context);
		}

		public ListAdapter(Context context, ArrayList<Inbox> fields) {
			super(context);
			this.deviceLogList = fields;
		}

		@Override
		protected List getDataList() {
			return deviceLogList;
		}

		@SuppressWarnings("unchecked")
		protected void setDataList(List list) {
			this.deviceLogList = list;
		}

		/**
		 * Appends another ListAdapter's items; any other adapter type is ignored.
		 */
		public void appendAdapter(Adapter adapter) {
			if (adapter instanceof ListAdapter)
				this.deviceLogList.addAll(((ListAdapter) adapter).getDataList());
		}

		/**
		 * Reuses rows through ViewHolderGroup, so every listener and color is set or cleared on
		 * each call; otherwise a recycled row would keep the previous entry's handlers.
		 */
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			ViewHolderGroup holder;
			final Inbox item = deviceLogList.get(position);
			String deviceIconName = "";
			if (view == null) {
				view = inflater.inflate(R.layout.device_log_row, null);
				holder = new ViewHolderGroup();
				holder.activityName = (TextView) view.findViewById(R.id.device_log_device);
				holder.timeStamp = (TextView) view.findViewById(R.id.device_log_timestamp);
				holder.deviceImage = (TextView) view.findViewById(R.id.activity_icon);
				holder.deviceImage1 = (TextView) view.findViewById(R.id.activity_device_icon);
				holder.issue = (TextView) view.findViewById(R.id.device_log_issue);
				holder.checkbox = (CheckBox) view.findViewById(R.id.checkBoxLog);
				holder.header = view.findViewById(R.id.llDevlogHeader);
				view.setTag(holder);
			}
			else
				holder = (ViewHolderGroup) view.getTag();

			if (item != null) {
				try {
					// Pan-tilt cameras use the "pantilt" icon and other devices the icon for their
					// type; a failed lookup leaves the icon name empty.
					if((item.getDeviceType().equalsIgnoreCase("camera")) && (Utilities.getInstance().isPanTiltCamera(Utilities.getInstance().getDeviceFromGUID(item.getDeviceId())))){
						deviceIconName = getResources().getString(iconMap.get("pantilt"));
					}else{
						deviceIconName = getResources().getString(iconMap.get(item.getDeviceType()));
					}
				} catch (Exception e) {
				}
				holder.issue.setText(item.getName());
				// Alerts and alarms show a warning glyph in their event color with the device icon
				// beside it; other entries show only the device icon.
				if ((item.getEventType() != null) && (item.getEventType().equals(ALERT))) {
					holder.issue.setTextColor(getResources().getColor(R.color.colorTextWarning));
					holder.timeStamp.setTextColor(getResources().getColor(R.color.colorTextWarning));
					holder.activityName.setTextColor(getResources().getColor(R.color.colorTextWarning));
					holder.deviceImage.setTextColor(getResources().getColor(R.color.colorTextWarning));
					holder.deviceImage.setText(getResources().getString(R.string.warning_unicode));
					holder.deviceImage1.setText(deviceIconName);
				} else if ((item.getEventType() != null) && (item.getEventType().equals(ALARM))) {
					holder.issue.setTextColor(getResources().getColor(R.color.colorTextUrgent));
					holder.timeStamp.setTextColor(getResources().getColor(R.color.colorTextUrgent));
					holder.activityName.setTextColor(getResources().getColor(R.color.colorTextUrgent));
					holder.deviceImage.setTextColor(getResources().getColor(R.color.colorTextUrgent));
					holder.deviceImage.setText(getResources().getString(R.string.warning_unicode));
					holder.deviceImage1.setText(deviceIconName);
				} else {
					holder.issue.setTextColor(getResources().getColor(R.color.colorTextLight));
					holder.timeStamp.setTextColor(getResources().getColor(R.color.colorTextLight));
					holder.activityName.setTextColor(getResources().getColor(R.color.colorTextLight));
					holder.deviceImage.setTextColor(getResources().getColor(R.color.colorTextDark));
					holder.deviceImage.setText(deviceIconName);
					holder.deviceImage1.setText("");
				}

				holder.checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
				holder.checkbox.setChecked(item.isChecked());
				// Clicking a checked box also unticks select-all, then the entry's checked state
				// is flipped.
				holder.checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.isChecked()) {
							selectAllLogs.setChecked(false);
						}
						item.setChecked(!item.isChecked());
					}
				});
				// Outside edit mode, image and video entries open the media viewer from the icon
				// or the row and are drawn in link color, overriding the event colors above.
				if (!editMode && ("image/jpeg".equals(item.getItemType()) || "video/mp4".equals(item.getItemType()))) {
					holder.deviceImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showMediaView(item);
						}
					});
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showMediaView(item);
						}
					});
					holder.activityName.setTextColor(getResources().getColor(R.color.colorTextLinkInternal));
					holder.timeStamp.setTextColor(getResources().getColor(R.color.colorTextLinkInternal));
					holder.issue.setTextColor(getResources().getColor(R.color.colorTextLinkInternal));
					try {
						holder.activityName.setContentDescription(DLAppData.instance().getRestManager().getDeviceService().
								getDeviceMap().get(item.getDeviceId()).getAttributeValue("name") +
								getResources().getString(R.string.accessibility_genericDoubleTapSelect));
					} catch (Exception e) {
					}
					holder.issue.setContentDescription(item.getName()+
							getResources().getString(R.string.accessibility_genericDoubleTapSelect));

					holder.header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					holder.deviceImage.setOnClickListener(null);
					view.setOnClickListener(null);

					holder.activityName.setTextColor(getResources().getColor(R.color.colorTextDark));
					holder.timeStamp.setTextColor(getResources().getColor(R.color.colorTextDark));
					holder.issue.setTextColor(getResources().getColor(R.color.colorTextDark));
					holder.header.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					// In edit mode a row click toggles its checkbox and announces the new state.
					if (editMode) {
						final ViewHolderGroup viewGroup = holder;
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								viewGroup.checkbox.performClick();
								viewGroup.header.setContentDescription(viewGroup.activityName.getText() + " " +
										viewGroup.issue.getText() + " " +
										viewGroup.timeStamp.getText() + " " +
										((viewGroup.checkbox.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

								viewGroup.checkbox.announceForAccessibility(
										viewGroup.activityName.getText() + " " +
												((viewGroup.checkbox.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

							}
						});
					} else {
						view.setOnClickListener(null);
						holder.checkbox.setOnClickListener(null);
						holder.deviceImage.setOnClickListener(null);
					}
				}

				try {
					// The device name comes from the device map; any failure, such as an unknown
					// device id, shows the "system" label.
					holder.activityName.setText(DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(item.getDeviceId()).getAttributeValue("name"));
				} catch (Exception e) {
					holder.activityName.setText(getActivity().getResources().getString(R.string.system));
				}
				// The time is taken in the gateway time zone and formatted through a time picker,
				// so it follows the same formatting pickerToString gives the filter summaries.
				Calendar c = Utilities.getInstance().convertEpochToCal(item.getTimestamp(), dlcTimeZone);
				TypefaceTimePicker startTimePicker = new TypefaceTimePicker(getActivity());
				startTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				startTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
				holder.timeStamp.setText(Utilities.getInstance().pickerToString(startTimePicker));
			} else {
				LLog.d("DLAPP2", "list null");
			}

			// The whole row is read as one item; in edit mode its checked state is added.
			if (editMode) {
				holder.header.setContentDescription(holder.activityName.getText() + " " +
						holder.issue.getText() + " " +
						holder.timeStamp.getText() + " " +
						((holder.checkbox.isChecked()) ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
			} else {
				holder.header.setContentDescription(holder.activityName.getText() + " " +
						holder.issue.getText() + " " +
						holder.timeStamp.getText());
			}
			return view;
		}
	}

	/**
	 * Holds the row's views so a recycled row skips the lookups.
	 */
	static class ViewHolderGroup {
		TextView timeStamp;
		TextView deviceImage, deviceImage1;
		TextView activityName;
		TextView issue;
		CheckBox checkbox;
		View header;
	}

	/**
	 * Formatted full-day range that HeaderListAdapter compares with to show "all times".
	 */
	String allTimes = "12:00AM-11:59PM";

	/**
	 * Opens the media viewer with the entry as an intent extra, so Inbox must be serializable or
	 * parcelable, then reports the page view on a worker thread.
	 */
	private void showMediaView(Inbox item) {
		Intent intent = new Intent(getActivity(), ViewMediaDeviceLogActivity.class);
		intent.putExtra("inboxItemObject", item);
		startActivity(intent);
		new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "camera-device-log-page-archive");
	}

	private PopulateList loadDataTask;
	private ResetFilters resetFiltersTask;


	/**
	 * Flattens sections into one list: each section is a header row followed by its items,
	 * sections in insertion order with header strings in the same order. With two sections of 2
	 * and 3 items the count is 7: 0 header A, 1-2 items of A, 3 header B, 4-6 items of B.
	 */
	public class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.device_log_row_header, R.id.list_header_title);
		}

		/**
		 * Groups entries by the date text from convertEpochToString and adds each group through
		 * addSection; the adapter is notified after every entry.
		 */
		public void addAll(List<Inbox> items) {
			List<Inbox> tempItms = new ArrayList<Inbox>(100);
			String currentHeader = null;

			for (int i = 0; i < items.size(); i++) {
				String current = Utilities.getInstance().convertEpochToString(items.get(i).getTimestamp(), false, dlcTimeZone);

				if (currentHeader == null) {
					tempItms.add(items.get(i));
					if (items.size() == i + 1) {
						addSection(current, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					}
					currentHeader = current;
				}
				else if (current.equals(currentHeader)) {
					tempItms.add(items.get(i));
					if (items.size() == i + 1) {
						addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					}
				}
				else if (current.equals(currentHeader)) {
					if (items.size() == i + 1) {
						addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					}
				} else {
					addSection(currentHeader, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					tempItms.clear();
					tempItms.add(items.get(i));
					if (items.size() == i + 1) {
						addSection(current, new ListAdapter(getActivity(), (ArrayList<Inbox>) ((ArrayList<Inbox>) tempItms).clone()));
					}
					currentHeader = current;
				}

				this.notifyDataSetChanged();
			}
		}

		/**
		 * A header already present merges the new items into that section's list instead of adding
		 * a second section, so one day split across pages stays one section.
		 */
		public void addSection(String section, Adapter adapter) {
			if (headers.getCount() == 0) {
				headers.add(section);
				sections.put(section, adapter);
			} else {
				if (containsHeader(section)) {
					((ListAdapter) sections.get(section)).getDataList().addAll(((ListAdapter) adapter).getDataList());
				} else {
					LLog.d("device log", " special1 " + section);
					headers.add(section);
					sections.put(section, adapter);
				}
			}

		}

		/**
		 * Linear scan of the header strings by equality.
		 */
		private boolean containsHeader(String s) {
			for (int i = 0; i < headers.getCount(); i++) {
				if (headers.getItem(i).equals(s)) {
					return true;
				}
			}
			return false;
		}

		public boolean areAllItemsSelectable() {

			return false;
		}

		/**
		 * Walks sections in order, subtracting each section's size plus its header. For position 4
		 * in the 2-and-3 example, A spans 3 rows, leaving 1, which is B's header offset plus one,
		 * so B's item 0 is returned.
		 */
		@Override
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) return section;
				if (position < size) return adapter.getItem(position - 1);

				// otherwise jump into next section
				position -= size;
			}
			return null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (Adapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
		 * Every header shares one view type, and each section adds its own types after it.
		 */
		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (Adapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/**
		 * Headers are type 0; item types are offset by the types of earlier sections, so each
		 * section's types stay distinct; a position past the end gives -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) return TYPE_SECTION_HEADER;
				if (position < size) return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Header rows are not clickable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/**
		 * sectionnum tracks the header's index in headers, which is in the same order as the
		 * sections.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) return headers.getView(sectionnum, convertView, parent);
				if (position < size) return adapter.getView(position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;

				sectionnum++;
			}
			return null;
		}

		/**
		 * Ids are the flat positions, so they change when the list is rebuilt.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Turns a server "yyyy-MM-dd" string into LONG_DATE_FORMAT, so month 03 and day 05 show as the
	 * month name March with day 05; text that does not parse is returned unchanged.
	 */
	public String localizeDate(String sourceTime) {
		String date = sourceTime;
		String locale_format = LONG_DATE_FORMAT;
		SimpleDateFormat server_sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat mobile_sdf = new SimpleDateFormat(locale_format);
		try {
			Date d = server_sdf.parse(sourceTime);
			date = mobile_sdf.format(d);
		} catch (ParseException e) {}
		return date;
	}

	/**
	 * Restarts the rotating refresh icon, cancels any unfinished page load, then reloads from
	 * offset 0 with a cleared item list and scroll position.
	 */
	public void refreshLogs() {
		if(animationRotate != null && !animationRotate.hasEnded()) {
			animationRotate.cancel();
		}
		tvRefreshDeviceLog.startAnimation(animationRotate);

		if (loadDataTask != null && loadDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadDataTask.cancel(true);
			loadDataTask = null;
		}


		itms.clear();

		start = Integer.parseInt("0");
		lastItem = 0;

		DeviceLogFragment.this.loadDataTask = new PopulateList();

		try {
			loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start);
		} catch (Exception e) {
			LLog.d("DeviceLogFragment", "loaddatatTask   ERROR");
		}

	}

	/**
	 * List position restored 90 ms after each rebuild; set by loadData and reset to 0 by refresh,
	 * Save and delete.
	 */
	int lastItem;

	/**
	 * Loads one page from the offset passed in. It first fills a missing filter from the app-data
	 * copy or the server, then passes the filter's date range to getInbox. onPostExecute appends
	 * the page to itms and rebuilds the list.
	 */
	private class PopulateList extends AsyncTask<Integer, String, ArrayList<Inbox>> {
		private Integer starting;
        MessageCustomFilter mcf;
		private String startDate = null;
		private String endDate = null;

        @Override
		protected ArrayList<Inbox> doInBackground(Integer... params) {
			LLog.d("time Wait", "please ...");
			try {
				starting = params[0];
				// customFilter is assigned on the worker thread; the server copy is taken only
				// when its status is "0".
				if (customFilter == null) {
					if (DLAppData.instance().getDeviceLogCustomFilter() != null) {
						customFilter = DLAppData.instance().getDeviceLogCustomFilter();
					} else {
						mcf = 	DLAppData.instance().getRestManager().getCustomFilter(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), DEVICE_CUSTOM_FILTER);
						if (mcf != null && "0".equals(mcf.status)) {
							customFilter = mcf.getContent();
						}
					}
				}

				if (customFilter != null && customFilter.getDateRange() != null) {
					startDate = customFilter.getDateRange().getFromDate();
					endDate = customFilter.getDateRange().getToDate();
				}

				// Any exception, such as a user with no gateway, makes the result null.
				return DLAppData.instance().getRestManager().getInbox(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), params[0], scrollBy, startDate, endDate);
			} catch (Exception e) {
				LLog.d("DeviceLogFragment", "loadDataTask error " + e);
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LLog.d("time Wait", "please wait");
			SpannableString ss = new SpannableString(getActivity().getString(R.string.please_wait));
			ss.setSpan(new TypefaceSpan(getActivity(),
							getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
					0, ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressBar.setMessage(ss);
			progressBar.setCancelable(false);
			// The blocking dialog is shown only while the page is visible.
			if (showProgress) {
				progressBar.show();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Inbox> result) {
			super.onPostExecute(result);
			LLog.d("time Wait", "please fasd");
			if(isCancelled()) {
				return;
			}
			LLog.d("time Wait", "please 55555");
			// Covers a server filter returned with a status other than "0": its content is still
			// taken and the dialog lists are rebuilt from it.
			if (customFilter == null && mcf != null && mcf.getContent() != null) {
				customFilter = mcf.getContent();
				LLog.d("DLF",customFilter.toString());
				prepareListData();
				listAdapter = new HeaderListAdapter(getActivity(), listDataHeader);
			}

			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}
			// Starting at 0, a full page of 300 sets start to 300; a next page of 120 sets it to
			// 420 and, being short, stops paging. start is computed from the offset this task
			// requested, not from the current field.
			if (result != null) {
				itms.addAll(result);
				if (result.size() < scrollBy) {
					stopScroll = true;
				}
				start = starting + result.size();
				populateAdapter();

				if(deviceLogListView!=null)
				deviceLogListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						deviceLogListView.setSelection(lastItem);
					}
				}, 90);

				progressBar.dismiss();
			} else if (start == 0 && result == null) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				progressBarFramedLog.setVisibility(View.GONE);
			}
			if(animationRotate != null && !animationRotate.hasEnded())
				animationRotate.cancel();
		}
	}

	/**
	 * Reloads the saved filter when the customize dialog opens and rebuilds the dialog's lists
	 * from it; Clear is disabled until then so it cannot run against lists about to be replaced.
	 */
	private class ResetFilters extends AsyncTask<Integer, String, Void> {
        MessageCustomFilter mcf;

        @Override
		protected Void doInBackground(Integer... params) {
            try {
				// Prefers the app-data copy and falls back to the server; any exception is
				// swallowed and leaves the filter as it was, null if nothing loaded, so the dialog
				// shows defaults.
				if (customFilter == null) {
					if (DLAppData.instance().getDeviceLogCustomFilter() != null) {
						customFilter = DLAppData.instance().getDeviceLogCustomFilter();
					} else {
						mcf = 	DLAppData.instance().getRestManager().getCustomFilter(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), DEVICE_CUSTOM_FILTER);
						customFilter = mcf.getContent();
					}
				}
            } catch (Exception e) {
            }
            return null;
		}

		@Override
		protected void onPreExecute() {
			customFilterClear.setEnabled(false);
			super.onPreExecute();
			SpannableString ss = new SpannableString(getString(R.string.please_wait));
			ss.setSpan(new TypefaceSpan(getActivity(),
							getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
					0, ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressBar.setMessage(ss);
			progressBar.setCancelable(false);
			if (showProgress) {
				progressBar.show();
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			customFilterClear.setEnabled(true);
			if (isCancelled()) {
				return;
			}

			// Runs on the main thread after the load, so the lists and both adapters are swapped
			// together.
			prepareListData();
			listAdapter.setDataList(listDataHeader);
			listAdapter.notifyDataSetChanged();
			if (secondLevelListAdapter != null)
				secondLevelListAdapter.setDataList(listDataHeader);
			progressBar.hide();
		}
	}

	/**
	 * Reloads page 0 after Clear and Save: the filter is dropped before the background work, and
	 * the result replaces itms instead of being appended.
	 */
	private class PopulateListWhenClearAllClicked extends AsyncTask<Void, String, ArrayList<Inbox>> {
		private Integer starting;
        MessageCustomFilter mcf;
        private String startDate = null;
		private String endDate = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			starting = 0;
			customFilter = null;
			SpannableString ss = new SpannableString(getString(R.string.please_wait));
			ss.setSpan(new TypefaceSpan(getActivity(),
							getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
					0, ss.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressBar.setMessage(ss);
			progressBar.setCancelable(false);
			if (showProgress) {
				progressBar.show();
			}
		}

		@Override
		protected ArrayList<Inbox> doInBackground(Void... params) {
			try {
				// Clear has already removed the app-data copy, so this normally deletes the server
				// filter and then reads the server's filter back.
				if (DLAppData.instance().getDeviceLogCustomFilter() != null) {
					customFilter = DLAppData.instance().getDeviceLogCustomFilter();
				} else {
					DLAppData.instance().getRestManager().deleteCustomFilter(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId());
					mcf = 	DLAppData.instance().getRestManager().getCustomFilter(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), DEVICE_CUSTOM_FILTER);
					customFilter = mcf.getContent();
				}


				if (customFilter != null && customFilter.getDateRange() != null) {
					startDate = customFilter.getDateRange().getFromDate();
					endDate = customFilter.getDateRange().getToDate();
				}
				// Without a date range both dates stay null and the page is unrestricted by date.
				return DLAppData.instance().getRestManager().getInbox(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), starting, scrollBy, startDate, endDate);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<Inbox> result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}

			if (customFilter == null && mcf != null && mcf.getContent() != null) {
				customFilter = mcf.getContent();
				LLog.d("DLF",customFilter.toString());
				prepareListData();
				listAdapter = new HeaderListAdapter(getActivity(), listDataHeader);

			}

			// Replaces all loaded entries with the new first page and restores paging state from
			// it.
			if (result != null) {
				itms.clear();
				itms.addAll(result);
				if (result.size() < scrollBy) {
					stopScroll = true;
				}
				start = starting + result.size();
				populateAdapter();
				if(deviceLogListView!=null)
				deviceLogListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						deviceLogListView.setSelection(lastItem);
					}
				}, 90);
				progressBar.hide();
			} else if (start == 0 && result == null) {
				if (progressBar.isShowing()) {
					progressBar.hide();
				}
				progressBarFramedLog.setVisibility(View.GONE);
			}
		}
	}

		/**
		 * Reloads page 0 for a new date range, passed as from and to strings, replacing the loaded
		 * entries. It then stores the current filter in app data and on the server whether or not
		 * the load succeeded.
		 */
		private class PopulateListWhenUserChangeDateRange extends AsyncTask<String, String, ArrayList<Inbox>> {
			private Integer starting;
            private String startDate = null;
            private String endDate = null;

            @Override
			protected ArrayList<Inbox> doInBackground(String... params) {
				try {
					starting = 0;
					startDate = params[0];
					endDate = params[1];
					// Always starts from offset 0, since a new range invalidates the offsets of
					// earlier pages.
					return DLAppData.instance().getRestManager().getInbox(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), starting, scrollBy, startDate, endDate);
				} catch (Exception e) {
					return null;
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(progressBar!=null){
					SpannableString ss = new SpannableString(getString(R.string.please_wait));
					ss.setSpan(new TypefaceSpan(getActivity(),
									getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
							0, ss.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					progressBar.setMessage(ss);
					progressBar.setCancelable(false);
					if (showProgress) {
						progressBar.show();
					}
				}

			}

			@Override
			protected void onPostExecute(ArrayList<Inbox> result) {
				super.onPostExecute(result);
				if (isCancelled()) {
					return;
				}


				if (result != null) {
					itms.clear();
					itms.addAll(result);
					if (result.size() < scrollBy) {
						stopScroll = true;
					}
					start = starting + result.size();
					populateAdapter();
					if(deviceLogListView!=null)
					deviceLogListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							deviceLogListView.setSelection(lastItem);
						}
					}, 90);
					progressBar.hide();
				} else if (start == 0 && result == null) {
					if (progressBar.isShowing()) {
						progressBar.hide();
					}
					progressBarFramedLog.setVisibility(View.GONE);
				}
				// Saving runs after the list is rebuilt, on its own worker thread; a REST failure
				// is only printed.
				new AsyncTask<InboxFilter, Void, Void>() {
					@Override
					protected Void doInBackground(InboxFilter... filters) {
						try {
							DLAppData.instance().setDeviceLogCustomFilter(customFilter);
							DLAppData.instance().getRestManager().setCustomFilter(DLAppData.instance().getUserAuthentication().getGateways().get(0).getId(), customFilter, DEVICE_CUSTOM_FILTER);
						} catch (RestServicesException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customFilter);
			}
		}
}
