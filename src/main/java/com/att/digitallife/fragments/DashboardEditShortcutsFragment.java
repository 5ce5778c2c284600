/*
 * Fragment screen for editing one dashboard's shortcuts and name, taking the dashboard and the
 * programs map from the DLAppData singleton in onStart. It builds info, device and, when allowed,
 * programs option menus that all share checkedEditShortcutItems, then lays them out as a dual-pane
 * header list beside stacked menus or as two stacked containers. Every button click goes through
 * onClick: save checks the name and confirms, cancel and back ask before leaving, and delete asks
 * before notifying its listener. onCreateView must run before onStart, because onStart finds all
 * its views through rootView.
 */
package com.att.digitallife.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.interfaces.IOnCancelDashboardCreationListener;
import com.att.digitallife.interfaces.IOnDashboardDeleteSelectedListener;
import com.att.digitallife.interfaces.IOnListExpandedListener;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.EditShortcutsFilters;
import com.att.digitallife.views.EditShortcutsOptionsMenu;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardEditShortcutsFragment extends BaseNavigationFragment implements View.OnClickListener {

	private EditShortcutsOptionsMenu deviceRoom;
	private EditShortcutsOptionsMenu cameras;
	private EditShortcutsOptionsMenu programs;
	private EditShortcutsOptionsMenu device;
	private EditShortcutsOptionsMenu info;
	private EditShortcutsFilters editShortcutsFilters;
	private EditShortcutsOptionsMenu editShortcutsOptionsMenu;
	private Dashboard dashboard;
	private EditShortcutsOptionsMenu activities;
	private EditShortcutsOptionsMenu navigation;
	/**
	 * Last shortcut filter tapped in onClick; on save it is appended to the reporting event name,
	 * so with no filter tapped the event ends in "NONE/CANCELED".
	 */
	private String selectedShortcutType = "NONE/CANCELED";

	private Map<String, ArrayList<CondensedProgram>> programsMap;
	private EditText etDashboardName;
	/**
	 * Passed to every EditShortcutsOptionsMenu built in this fragment, so all menus read and write
	 * one map of checked items.
	 */
	private Map<String, Boolean> checkedEditShortcutItems = new HashMap<String, Boolean> ();
	private View rootView;
	private ListView lDualPaneHeadersList;
	private boolean mDualPane;
	/**
	 * Position in the dual-pane header list of the expanded group; it starts at 0, so the first
	 * onStart expands the info menu, and HeadersListAdapter uses it to highlight a row.
	 */
	private int selectedItem;
	private boolean bIsNewDashboard;
	private boolean bIsDefaultDashboard;
	private IOnDashboardDeleteSelectedListener IOnDashboardDeleteSelectedListener;
	private TextView deleteDashboard;
	private IOnCancelDashboardCreationListener OnCancelDasboardCreationListener;

	/**
	 * When this constructor is used, the new and default flags stay false and both listeners stay
	 * null, so the delete button remains visible.
	 */
	public DashboardEditShortcutsFragment() {
	}

	public DashboardEditShortcutsFragment(boolean bIsNewDashboard,
										  boolean bIsDefaultDashboard,
										  IOnDashboardDeleteSelectedListener IOnDashboardDeleteSelectedListener,
										  IOnCancelDashboardCreationListener OnCancelDasboardCreationListener) {
		this.bIsNewDashboard = bIsNewDashboard;
		this.bIsDefaultDashboard = bIsDefaultDashboard;
		this.IOnDashboardDeleteSelectedListener = IOnDashboardDeleteSelectedListener;
		this.OnCancelDasboardCreationListener = OnCancelDasboardCreationListener;

	}


	/**
	 * Returns null until onStart has run, since that is where dashboard is assigned.
	 */
	public Dashboard getDashboard() {return dashboard;}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Kept in a field because onStart looks up all of its views through it.
		rootView = inflater.inflate(R.layout.dashboard_edit_shortcuts, container, false);
		ForeSee.registerFragmentView(rootView);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getActivity().getActionBar();

		// Read from a resource boolean, so the value can differ by device configuration; onStart
		// uses it to pick the layout.
		mDualPane = getResources().getBoolean(R.bool.is_dual_pane);

	}

	public void onStart()
	{
		super.onStart();

		// Records whether the programs menu was built, so the dual-pane headers and both layouts
		// include it only then.
		boolean includeProgramsList = false;

		// May be null; the programs check below tests for null before size.
		programsMap = DLAppData.instance().getProgramsSortedByActivePaused();

		dashboard = DLAppData.instance().getDashboardToEdit();

		TextView saveButton = rootView.findViewById(R.id.saveButton1);

		TextView cancelButton = rootView.findViewById(R.id.cancelEditShortcuts);

		TextView infoButton = rootView.findViewById(R.id.infoShortcuts);


		info = new EditShortcutsOptionsMenu(this.getActivity(), R.layout.edit_shortcuts_options_menu, "info", checkedEditShortcutItems);
		device = new EditShortcutsOptionsMenu(this.getActivity(), R.layout.edit_shortcuts_options_menu, "deviceType", checkedEditShortcutItems);

		// The programs menu is built only for a master user or when the programs menu is enabled,
		// and only when the map has at least one entry.
		if ((DLAppData.instance().getUserAuthentication().isMaster() || DLAppData.instance().showProgramsMenu()) && programsMap != null && programsMap.size()>0) {
			programs = new EditShortcutsOptionsMenu(this.getActivity(), R.layout.edit_shortcuts_options_menu, "programs", checkedEditShortcutItems);
			includeProgramsList = true;

			// These three expand listeners make the menus act as an accordion: expanding one
			// collapses the other two, with null checks because programs may not exist.
			programs.setIOnListExpandedListener(new IOnListExpandedListener() {
				@Override
				public void onListExpanded() {
					info.collapseList();
					device.collapseList();
				}
			});
		}

		info.setIOnListExpandedListener(new IOnListExpandedListener() {
			@Override
			public void onListExpanded() {
				if (programs != null)
					programs.collapseList();
				device.collapseList();
			}
		});

		device.setIOnListExpandedListener(new IOnListExpandedListener() {
			@Override
			public void onListExpanded() {
				info.collapseList();
				if (programs != null)
					programs.collapseList();
			}
		});

		if(mDualPane)
		{
			lDualPaneHeadersList = rootView.findViewById(R.id.groupHeadersList);
			ArrayList<String> headers = new ArrayList<String>();
			// Header order info, programs, device must match the position mapping in
			// expandRelevantView.
			headers.addAll(info.getEditShortcutsAdapter().listDataHeader);
			if(includeProgramsList)
				headers.addAll(programs.getEditShortcutsAdapter().listDataHeader);
			headers.addAll(device.getEditShortcutsAdapter().listDataHeader);
			final HeadersListAdapter adapter = new HeadersListAdapter(getContext(), headers);
			lDualPaneHeadersList.setAdapter(adapter);

			lDualPaneHeadersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the header that is already selected does nothing; otherwise the
					// group expands and the list redraws so the highlight moves.
					if (selectedItem != position) {
						expandRelevantView(position);
						adapter.notifyDataSetChanged();
					}
				}
			});

			FrameLayout infoAndPrograms = rootView.findViewById(R.id.infoAndProgramsView);

			// Views are cleared first because onStart runs again on every restart and builds new
			// menu objects, which would otherwise stack beside the old ones.
			infoAndPrograms.removeAllViews();

			infoAndPrograms.addView(info);
			if(includeProgramsList)
				infoAndPrograms.addView(programs);
			infoAndPrograms.addView(device);

			// Expands the group chosen before the restart and scrolls the header list to it.
			expandRelevantView(selectedItem);
			lDualPaneHeadersList.setSelection(selectedItem);

		}
		else
		{
			// Single pane: info and programs go in one LinearLayout, device in another, with no
			// header list.
			LinearLayout infoAndPrograms = rootView.findViewById(R.id.infoAndProgramsView);
			LinearLayout devices = rootView.findViewById(R.id.devicesView);

			infoAndPrograms.removeAllViews();

			infoAndPrograms.addView(info);
			if(includeProgramsList)
				infoAndPrograms.addView(programs);

			devices.removeAllViews();
			devices.addView(device);
		}

		deleteDashboard = rootView.findViewById(R.id.deleteDashboard);
		deleteDashboard.setOnClickListener(this);
		etDashboardName =  rootView.findViewById(R.id.etDashboardName);
		etDashboardName.setText(dashboard.getName());

		// findViewById returns null when the id is not in the inflated layout, so each button is
		// wired only when present.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);

		}

		if (saveButton != null) {
			saveButton.setOnClickListener(this);

		}

		if (infoButton != null) {
			infoButton.setOnClickListener(this);
		}

		// New and default dashboards cannot be deleted, and a default dashboard's name cannot be
		// edited.
		if (bIsNewDashboard || bIsDefaultDashboard) {
			deleteDashboard.setVisibility(View.GONE);
		}
		if (bIsDefaultDashboard) {
			etDashboardName.setEnabled(false);
		}

	}

	/**
	 * Maps a header position to a menu group: 0 expands info; with programs, 1 expands programs
	 * and n >= 2 expands device group n-2; without programs, n >= 1 expands device group n-1. For
	 * headers [Information, programs, A, B], position 3 expands device group 1. Info and programs
	 * are each treated as one header.
	 */
	void expandRelevantView(int selectedItem)
	{
		if(selectedItem == 0) {
			info.expandGroup(0);
		}
		else if(programs != null) {
			if (selectedItem == 1)
				programs.expandGroup(0);
			else
				device.expandGroup(selectedItem - 2);
		}
		else
			device.expandGroup(selectedItem-1);

		this.selectedItem = selectedItem;
	}

	/**
	 * Renders the dual-pane header rows: a title from the category map, falling back to the raw
	 * header, and an icon chosen from the header text.
	 */
	private class HeadersListAdapter extends BaseAdapter
	{
		private final Context context;
		private final ArrayList<String> headersList;

		HeadersListAdapter(Context context, ArrayList<String> headersList)
		{
			this.context = context;
			this.headersList = headersList;
		}

		@Override
		public int getCount() {
			return headersList.size();
		}

		@Override
		public Object getItem(int position) {
			return headersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused and only its state, title and icon are reset below.
			View rowView = convertView;
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.edit_shortcuts_header_list_layout, null);
			}

			// Reads the fragment's selectedItem, so the notifyDataSetChanged after a tap moves the
			// highlight.
			if(selectedItem == position)
				rowView.findViewById(R.id.deviceListItemLayout).setSelected(true);
			else
				rowView.findViewById(R.id.deviceListItemLayout).setSelected(false);

			TextView tvMenuTitle = rowView.findViewById(R.id.groupType);

			String deviceCategory = DLAppData.instance().deviceCategorisesMap().get(headersList.get(position));
			tvMenuTitle.setText(deviceCategory != null ? deviceCategory : headersList.get(position));

			TextView tvDeviceImage =  rowView.findViewById(R.id.deviceIcon);

			// "Information" and "programs" are matched ignoring case to fixed icon strings; any
			// other header looks up a string resource id in the device icon map.
			if ("Information".equalsIgnoreCase(headersList.get(position))) {
				tvDeviceImage.setText(context.getString(R.string.info_unicode));
			} else if ("programs".equalsIgnoreCase(headersList.get(position))) {
				tvDeviceImage.setText(context.getString(R.string.programGears_unicode));
			} else {
				// A header with no icon entry gives a null Integer and throws on intValue. The
				// exception is swallowed and the icon text is cleared.
				try {
					Integer res = DLAppData.instance().getDeviceToBlackIconMap().get(headersList.get(position));
					tvDeviceImage.setText(res.intValue());
				} catch (Exception e) {
					tvDeviceImage.setText("");
				}
			}

			return rowView;
		}
	}

	/**
	 * Sets the bar title to "Add <name>" for a new dashboard, otherwise "Edit <name>"; dashboard
	 * was set in onStart, which runs before onResume, and the activity must be a
	 * DigitalLifeMainActivity.
	 */
	public void onResume() {
		super.onResume();
		if (bIsNewDashboard){
			((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.add)+" "+ dashboard.getName(), true, R.string.close_unicode);
		}else{
			((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.edit)+" "+ dashboard.getName(), true, R.string.close_unicode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
		
	}

	public void onClick(View view)
	{

		//Touching the edit shortcuts should keep the session alive (provided it is already active)
		DLAppData.instance().refreshClock(true);

		// Clears the selected state of every filter child, so only the button handled below ends
		// up marked.
		if(editShortcutsFilters != null) {
			LinearLayout filters = (LinearLayout) editShortcutsFilters.getChildAt(0);
			for (int i = 0; i < filters.getChildCount(); i++)
				filters.getChildAt(i).setSelected(false);
		}

		if (view.getId() == R.id.cancelEditShortcuts) {
			displayInfoDialog("cancel");
		}else if(view.getId() == R.id.cameraShortCuts){
			filterTheShortcuts("cameras");
			view.setSelected(true);
			selectedShortcutType = "cameras";
		}else if(view.getId() == R.id.devicesShortcuts){
			// A stored preference picks grouping by room or by type for the devices filter.
			String deviceSepareteByType = Utilities.getInstance().readPreferences("editShortcutsDevicesSortByValue",getActivity());
			if("editShortcutsDevicesSortByRoom".equalsIgnoreCase(deviceSepareteByType)){
				filterTheShortcuts("deviceRoom");
			}else{
				filterTheShortcuts("deviceType");
			}
			view.setSelected(true);
			selectedShortcutType = "devices";
		}else if(view.getId()== R.id.programsShortcuts){
			filterTheShortcuts("programs");
			view.setSelected(true);
			selectedShortcutType = "programs";
		}else if(view.getId()== R.id.infoShortcuts){
			filterTheShortcuts("info");
			view.setSelected(true);
			selectedShortcutType = "Information";
		}else if (view.getId() == R.id.deleteDashboard) {
			deleteDashboardPopup();
		}else if(view.getId() == R.id.saveButton1){
			// The keyboard is hidden before any toast or dialog appears.
			String dbName = etDashboardName.getText().toString();
			Utilities.getInstance().hideKeyboard(getActivity());
			if(dbName.length() != 0 && !dbName.isEmpty()){

				// On a unique name, the shared dashboard under edit is renamed, the cloned item
				// list becomes the customized list, and the saved dialog is shown; a duplicate
				// only shows a toast.
				if(bIsDashboardNameUnique(dbName)){
					DLAppData.instance().getDashboardToEdit().setName(dbName);
					DLAppData.instance().setCustomizedDashboardItemList(DLAppData.instance().getClonedCustomizedDashboardItemList());
					displayInfoDialog("save");
				}else{
					Toast.makeText(getContext(),getString(R.string.dashboardNameDuplicateToast),Toast.LENGTH_LONG).show();
				}

				// Sent for any non-empty name, unique or not; after tapping cameras, the event is
				// "dashboard_addItem_cameras".
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"dashboard_addItem_"+selectedShortcutType);
			}else{
				Toast.makeText(getContext(),getString(R.string.dashboardNameEmptyToast),Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Compares ignoring case against all user dashboards, skipping the one under edit by
	 * reference, so keeping its own name counts as unique. With "Home" and "Office" saved and
	 * "Office" under edit, "home" returns false and "office" returns true.
	 */
	public boolean bIsDashboardNameUnique(String dbName) {
		boolean isUnique = true;
		List<Dashboard> list = DLAppData.instance().getRestManager().getDashboardService().getUserDashboards();

		for (Dashboard dashboard : list) {
			if(DLAppData.instance().getDashboardToEdit() != dashboard){
				if(dbName.equalsIgnoreCase(dashboard.getName())){
					isUnique = false;
					break;
				}
			}
		}
		return isUnique;
	}

	/**
	 *
	 * Shows the confirmation popup for deleting the dashboard being edited
	 *
	 */
	private void deleteDashboardPopup(){
		// Delete pops the back stack, drops the cloned item list, then notifies the delete
		// listener if one was given; cancel only dismisses.
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View dialogView = li.inflate(R.layout.dialog_delete_warning, null);

		TextView tvDialogTitle = dialogView.findViewById(R.id.tvTitle);
		tvDialogTitle.setText(getResources().getString(R.string.delete) + " "
				+ DLAppData.instance().getDashboardToEdit().getName());

		TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
		tvInfo.setText(R.string.deleteDashboard);

		final TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.cancel);

		final TextView btnDelete = dialogView.findViewById(R.id.btnDelete);
		btnDelete.setText(R.string.delete);

		final AlertDialog alertDialog = builder.create();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
				DLAppData.instance().clearClonedCustomizedDashboardItemList();
				if(IOnDashboardDeleteSelectedListener!=null){
					IOnDashboardDeleteSelectedListener.onDasboardDeleteSelected();
				}
				alertDialog.dismiss();

			}
		});

		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
		Utilities.getInstance().focusAlertDialog((TextView) dialogView.findViewById(R.id.tvTitle), getContext());

	}

	/**
	 * Displays the popup info dialog
	 * @param operation should be either "save" or "cancel" (case insensitive)
	 */
	private void displayInfoDialog(String operation) {
		LayoutInflater li = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Any operation other than "save", ignoring case, takes the cancel branch.
		if ("save".equalsIgnoreCase(operation)) {
			View dialogView = li.inflate(R.layout.dialog_general_confirmation, null);

			TextView tvInfoDialogTitle = (TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle);
			tvInfoDialogTitle.setText(R.string.saved);

			TextView tvInfoDialogInfo = (TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo);
			tvInfoDialogInfo.setText(R.string.changesSaved);

			final TextView infoDialogOkButton = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
			final AlertDialog alertDialog = builder.create();

			infoDialogOkButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					alertDialog.dismiss();
					getActivity().getSupportFragmentManager().popBackStack();
					DLAppData.instance().clearClonedCustomizedDashboardItemList();
				}
			});
			alertDialog.setView(dialogView, 0, 0, 0, 0);
			// The saved dialog cannot be dismissed by back or an outside touch, so leaving the
			// screen and clearing the cloned list happen only through OK.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			Utilities.getInstance().focusAlertDialog((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle), getContext());
		} else {
			/* CANCEL - for cancel, show alert dialog */
			View dialogView = li.inflate(R.layout.dialog_delete_warning, null);

			TextView tvAlertDialogTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
			tvAlertDialogTitle.setText(R.string.generic_cancel_dialog_header);

			TextView tvDeleteUserTitle = (TextView) dialogView.findViewById(R.id.tvInfo);
			tvDeleteUserTitle.setText(R.string.generic_cancel_dialog_message);

			final TextView alertDialogCancelButton = (TextView) dialogView.findViewById(R.id.btnCancel);
			alertDialogCancelButton.setText(getString(R.string.generic_cancel_dialog_cancel));

			final TextView alertDialogOkButton = (TextView) dialogView.findViewById(R.id.btnDelete);
			alertDialogOkButton.setText(getString(R.string.generic_cancel_dialog_confirm));

			final AlertDialog alertDialog = builder.create();

			// Confirming cancel drops the cloned item list, restores the home bar and settings
			// icon, pops the back stack, then tells the cancel listener if one was given.
			alertDialogOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					DLAppData.instance().clearClonedCustomizedDashboardItemList();
					((DigitalLifeMainActivity)getActivity()).showDashboardSettingIcon();
					((DigitalLifeMainActivity)getActivity()).changeBar(getString(R.string.home), false, null);
					getActivity().getSupportFragmentManager().popBackStack();

					if(OnCancelDasboardCreationListener!=null)
						OnCancelDasboardCreationListener.onDashboardCreationCancelled();
				}
			});

			alertDialogCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			alertDialog.setView(dialogView, 0, 0, 0, 0);
			alertDialog.show();
			Utilities.getInstance().focusAlertDialog((TextView) dialogView.findViewById(R.id.tvTitle), getContext());
		}
	}

	/**
	 * Each call replaces the menu held in editShortcutsOptionsMenu; the filter string picks its
	 * content and checkedEditShortcutItems stays shared.
	 */
	public void filterTheShortcuts(String filter)
	{
		editShortcutsOptionsMenu = new EditShortcutsOptionsMenu(this.getActivity(), R.layout.edit_shortcuts_options_menu, filter,checkedEditShortcutItems);
	}

	/**
	 * The back key and resetBar both lead to the cancel confirmation instead of leaving at once.
	 */
	@Override
	public void onBackKeyPressed() {
		super.onBackKeyPressed();
		displayInfoDialog("cancel");
	}

	@Override
	public boolean resetBar(String edit) {
		displayInfoDialog("cancel");
		return true;
	}

	/**
	 * Refreshes the adapter of the menu shown on the selected page, where the menu at positions 1
	 * and 2 depends on camera availability and programs access. With cameras unavailable, position
	 * 1 refreshes programs when the user may see a non-empty programs map, otherwise info.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// This method will be invoked when a new page becomes selected.
		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					deviceRoom.getEditShortcutsAdapter().notifyDataSetChanged();
					break;
				case 1:
					if(Utilities.getInstance().isCameraSectionAvailable()){
						cameras.getEditShortcutsAdapter().notifyDataSetChanged();
					}else{
						if (
							(DLAppData.instance().getUserAuthentication().isMaster()
                                || DLAppData.instance().showProgramsMenu()
                            )
							&& programsMap.size() > 0)
						{
							programs.getEditShortcutsAdapter().notifyDataSetChanged();
						}else{
							info.getEditShortcutsAdapter().notifyDataSetChanged();
						}
					}
					break;
				case 2:
					if(Utilities.getInstance().isCameraSectionAvailable()
							&& (DLAppData.instance().getUserAuthentication().isMaster()
							|| DLAppData.instance().showProgramsMenu())
							&& programsMap.size() > 0)
					{
						programs.getEditShortcutsAdapter().notifyDataSetChanged();
					}else{
						info.getEditShortcutsAdapter().notifyDataSetChanged();
					}
					break;
				case 3:
					info.getEditShortcutsAdapter().notifyDataSetChanged();
					break;
				case 4:
					navigation.getEditShortcutsAdapter().notifyDataSetChanged();
					break;
				case 5:
					activities.getEditShortcutsAdapter().notifyDataSetChanged();
					break;
				default:
					device.getEditShortcutsAdapter().notifyDataSetChanged();
					break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
}
