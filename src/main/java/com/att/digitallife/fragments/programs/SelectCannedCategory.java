/*
 * Lets the user pick a predefined (canned) program by drilling through up to three list levels
 * built from the shared canned-rules data. Level 1 lists top-level category keys. Choosing one
 * fills level 2 either with programs directly or with sub-categories, and choosing a sub-category
 * fills level 3 with programs. Picking a program hands it to CreateCannedProgram, which replaces
 * this fragment in the container. On dual-pane layouts the panels sit side by side and unused ones
 * go INVISIBLE; on single-pane layouts one panel shows at a time and the others go GONE. The
 * fragment also opens deep links into the Devices category, shows a no-programs dialog on dual
 * pane, and reloads level 1 after one particular device change.
 */
package com.att.digitallife.fragments.programs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class SelectCannedCategory extends BaseNavigationFragment implements IDeviceChangeListener {

	/**
	 * Suffix appended to a canned program ID to form the name of its title string resource; for
	 * example, ID "DoorLock" looks up "DoorLockHeaderText".
	 */
	private static final String headerText = "HeaderText";
	/**
	 * Suffix for the subtitle string resource name, built the same way as headerText.
	 */
	private static final String subText = "SubText";
	/**
	 * Top-level key removed from the canned map so it never appears as a level 1 category.
	 */
	private static final String system = "System";

	/**
	 * Panels for the three drill-down levels; every navigation step works by changing their
	 * visibility.
	 */
	private LinearLayout level1LinearLayout;
	private LinearLayout level2LinearLayout;
	private LinearLayout level3LinearLayout;

	/**
	 * Top-level category map whose values are either a list of program IDs or a map from
	 * sub-category name to program IDs. The level 1 adapter replaces it with the shared cannedOne
	 * map.
	 */
	private HashMap<String, Object> cannedRules = new HashMap<String, Object>();
	private ListView listViewLevel2;
	private ListView listViewLevel3;
	/**
	 * True on dual-pane layouts. It is read in onCreateView, so onStart and the click handlers
	 * rely on that having run first.
	 */
	private Boolean dual;
	private View rootView;
	private Level1ListAdapter level1ListAdapter;
	private Level2ListAdapter level2ListAdapter;
	private Level3ListAdapter level3ListAdapter;
	/**
	 * Kept as a field so onPause can dismiss it.
	 */
	private Dialog noProgramsDialog;
	private TextView arrow2;
	private TextView tvList2Description;
	private TextView  tvList3Description;
	
	@Override
	public void onStart() {
		super.onStart();

		// Registers for device changes so onDeviceChanged can reload level 1, and onStop removes
		// the listener. A failure is only logged, and the screen is still built.
		try {
			DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
		} catch (RuntimeException ex) {
			LLog.e(ex.getMessage(), ex);
		}
		
		tvList2Description = (TextView) rootView.findViewById(R.id.list2Description);
		tvList3Description = (TextView) rootView.findViewById(R.id.list3Description);
		TextView createCustomProgramTV = (TextView) rootView.findViewById(R.id.createCustomProgram);
		createCustomProgramTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createCustomProgram();
			}
		});
		Button solutionCenterButton = (Button) rootView.findViewById(R.id.buttonViewInSolutionCenter);
		if (solutionCenterButton != null) {
			Gateway g;
			// When user details or a first gateway cannot be read, g stays null and the help
			// button is hidden.
			try{
	 			g = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
			}catch (Exception e) {
					g = null;
			}
	
			// The help button shows only when a gateway was read, the app supports the solution
			// center, and the gateway reports the capability as the string "true". INVISIBLE keeps
			// its layout space.
			if(g != null && DLAppData.instance().isSolutionCenterSupported()){
				solutionCenterButton.setVisibility("true".equals(g.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.INVISIBLE);
			}else{
				solutionCenterButton.setVisibility(View.INVISIBLE);
			}
			
			solutionCenterButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
	
					// Runs GetATSWebTokenTask on the thread pool executor, so it runs in parallel
					// with other tasks rather than queuing behind them.
					new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getPrograms()).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}
			});
		}

		//initialize page with list
		level1LinearLayout = (LinearLayout) rootView.findViewById(R.id.level1LinearLayout);
		level2LinearLayout = (LinearLayout) rootView.findViewById(R.id.level2LinearLayout);
		level3LinearLayout = (LinearLayout) rootView.findViewById(R.id.level3LinearLayout);
		ListView listViewLevel1 = (ListView) rootView.findViewById(R.id.listViewLevel1);
		listViewLevel2 = (ListView) rootView.findViewById(R.id.listViewLevel2);
		listViewLevel3 = (ListView) rootView.findViewById(R.id.listViewLevel3);

		arrow2 = (TextView) rootView.findViewById(R.id.arrow2);


		// At first only level 1 shows. Dual pane reserves space for the empty levels with
		// INVISIBLE, while single pane removes them with GONE.
		if(!dual) {
			level1LinearLayout.setVisibility(View.VISIBLE);
			level2LinearLayout.setVisibility(View.GONE);
			level3LinearLayout.setVisibility(View.GONE);
		}else{
			level1LinearLayout.setVisibility(View.VISIBLE);
			level2LinearLayout.setVisibility(View.INVISIBLE);
			level3LinearLayout.setVisibility(View.INVISIBLE);
		}

		level1ListAdapter = new Level1ListAdapter(getActivity());
		listViewLevel1.setAdapter(level1ListAdapter);

		// Level 1 selection checks whether the chosen category holds programs directly or
		// sub-categories, and fills level 2 to match.
		listViewLevel1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(!dual) {
					level1LinearLayout.setVisibility(View.GONE);
					level2LinearLayout.setVisibility(View.VISIBLE);
					level3LinearLayout.setVisibility(View.GONE);
				} else {
					level1LinearLayout.setVisibility(View.VISIBLE);
					level2LinearLayout.setVisibility(View.VISIBLE);
					level3LinearLayout.setVisibility(View.INVISIBLE);
				}
				
				// Maps the row to its key through the key-set order, which must match the order
				// the level 1 adapter captured in mKeys.
				String key = cannedRules.keySet().toArray(new String[cannedRules.size()])[position];
				Object datum = cannedRules.get(key);
				// The map holds plain Objects, so Gson round-trips each value through JSON to get
				// a typed collection.
				Gson gson = new Gson();
				Type type;

				// Clears level 3 so programs from an earlier selection do not stay visible.
				listViewLevel3.setAdapter(null);
				// A list value means the category holds program IDs directly, so level 2 shows
				// programs and level 3 is hidden.
				if (datum instanceof ArrayList<?>) {
					level3LinearLayout.setVisibility(View.GONE);
					
					if(dual) {
						arrow2.setVisibility(View.GONE);
					}
			
					type = new TypeToken<LinkedList<String>>() {}.getType();
					LinkedList<String> list2 = gson.fromJson(gson.toJson(datum), type);
					level2ListAdapter = new Level2ListAdapter(getActivity(), list2);
					listViewLevel2.setAdapter(level2ListAdapter);

					// Two category titles are swapped for another resource string before being
					// used in the description.
					if(key.equalsIgnoreCase(getActivity().getResources().getString(R.string.Vacation_Mode_title))) {
						key = getActivity().getResources().getString(R.string.Vacation_Mode);
					}else if(key.equalsIgnoreCase(getActivity().getResources().getString(R.string.Safety_And_HomeSecurity_Mode_title))) {
						key = getActivity().getResources().getString(R.string.Safety_And_HomeSecurity);
					}

					// Underscores are dropped and a space goes between each lowercase-uppercase
					// pair; for example, "Door_Lock" becomes "DoorLock" and then "Door Lock".
					tvList2Description.setText(getActivity().getResources().getString(R.string.thirdPanelPartA) + " " + key.replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})",
							"$1 $2") + " " + getActivity().getResources().getString(R.string.thirdPanelPartB));
					// The trimmed text doubles as the accessibility content description.
					tvList2Description.setContentDescription(tvList2Description.getText().toString().trim());
				} else {
					
					// A map value holds sub-categories. Level 3 stays empty until one is chosen,
					// and on dual pane the arrow toward it is shown.
					if(dual) {
						level3LinearLayout.setVisibility(View.INVISIBLE);
						arrow2.setVisibility(View.VISIBLE);
					}
					type = new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
					HashMap<String, ArrayList<String>> map2 = gson.fromJson(gson.toJson(datum), type);
					level2ListAdapter = new Level2ListAdapter(getActivity(), map2);
					listViewLevel2.setAdapter(level2ListAdapter);
				
					tvList2Description.setText(getResources().getString(R.string.deviceProgram));
				}
			}
		});

		// Level 2 selection depends on the adapter's mode: a sub-category opens level 3, and a
		// program opens the program editor.
		listViewLevel2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Level2ListAdapter parentAdapter = (Level2ListAdapter) parent.getAdapter();

				// Only the map constructor sets hashMapData, so non-null means the rows are
				// sub-categories.
				if (parentAdapter .hashMapData != null) {
				
					if(dual) {
						level3LinearLayout.setVisibility(View.VISIBLE);
						arrow2.setVisibility(View.VISIBLE);
					}
				
					if(!dual) {
						level1LinearLayout.setVisibility(View.GONE);
						level2LinearLayout.setVisibility(View.GONE);
						level3LinearLayout.setVisibility(View.VISIBLE);
					} else {
						level1LinearLayout.setVisibility(View.VISIBLE);
						level2LinearLayout.setVisibility(View.VISIBLE);
						level3LinearLayout.setVisibility(View.VISIBLE);
					}
					
					ArrayList<String> values = parentAdapter.getValuesForKeys(position);
					level3ListAdapter = new Level3ListAdapter(getActivity(), values);
					// The description uses the display name from deviceCategorisesMap when one
					// exists, and the raw key otherwise.
					if(DLAppData.instance().deviceCategorisesMap().get(parentAdapter.getProgramName(position)) != null) {
						tvList3Description.setText(getActivity().getResources().getString(R.string.thirdPanelPartA) + " " + DLAppData.instance().deviceCategorisesMap().get(parentAdapter.getProgramName(position))
								+ " " + getActivity().getResources().getString(R.string.thirdPanelPartB));
					} else {
						tvList3Description.setText(getActivity().getResources().getString(R.string.thirdPanelPartA) + " " + parentAdapter.getProgramName(position)
								+ " " + getActivity().getResources().getString(R.string.thirdPanelPartB));
					}
					tvList3Description.setContentDescription(tvList3Description.getText().toString().trim());
					listViewLevel3.setAdapter(level3ListAdapter);
				}
				else {
					// In program mode getItem returns a CondensedProgram, so this cast matches the
					// row type.
					CondensedProgram program = (CondensedProgram) parent.getItemAtPosition(position);
					((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
					CreateCannedProgram fragment = new CreateCannedProgram();
					fragment.setSelectedProgram(program);
					// After switching the bar to a cancel action, CreateCannedProgram replaces
					// this fragment with the picked program preselected.
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
				}
			}
		});

		listViewLevel3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Level 3 rows always hold CondensedProgram objects, so a pick goes straight
					// to CreateCannedProgram.
					CondensedProgram program = (CondensedProgram) parent.getItemAtPosition(position);
					((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
					CreateCannedProgram fragment = new CreateCannedProgram();
					fragment.setSelectedProgram(program);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			}
		});

		// Handles a pending deep link whose path contains "categories/Devices" by opening that
		// branch without a click.
		if (DLAppData.instance().deepData != null && DLAppData.instance().deepData.getPath().contains("categories/Devices")) {
			String target = "categories/Devices";
			if(!dual) {
				level1LinearLayout.setVisibility(View.GONE);
				level2LinearLayout.setVisibility(View.VISIBLE);
				level3LinearLayout.setVisibility(View.GONE);
			}
			// indexOf finds the slash at index 10 of "categories/Devices", so substring(11) gives
			// the key "Devices".
			int nextSlashIndex = target.indexOf("/");
			String nextLevel = target.substring(nextSlashIndex + 1);
			Object datum = cannedRules.get(nextLevel);
			Gson gson = new Gson();
			Type type;

			listViewLevel3.setAdapter(null);
			if(dual) {
				level2LinearLayout.setVisibility(View.VISIBLE);
				level3LinearLayout.setVisibility(View.VISIBLE);
				arrow2.setVisibility(View.VISIBLE);
			}
	
			// The Devices value is read as a sub-category map, so level 2 shows sub-categories.
			type = new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
			HashMap<String, ArrayList<String>> map2 = gson.fromJson(gson.toJson(datum), type);
			level2ListAdapter = new Level2ListAdapter(getActivity(), map2);
			listViewLevel2.setAdapter(level2ListAdapter);
			
			// A trailing segment after "categories/Devices/" names a sub-category. For example,
			// path "x/categories/Devices/Lights" gives "Lights" through lastIndexOf, and that
			// key's programs fill level 3.
			if (DLAppData.instance().deepData.getPath().contains("categories/Devices/")) {
				String target2 = DLAppData.instance().deepData.getPath();
				int nextSlashIndex2 = target2.lastIndexOf("/");
								
				String nextLevel2 = target2.substring(nextSlashIndex2 + 1);
				Level2ListAdapter parentAdapter = (Level2ListAdapter) listViewLevel2.getAdapter();

				// An unknown sub-category name leaves level 3 unfilled, but the Devices list stays
				// shown.
				if (parentAdapter .hashMapData != null && parentAdapter.hashMapData.get(nextLevel2) != null) {
				
					if(!dual) {
						level1LinearLayout.setVisibility(View.GONE);
						level2LinearLayout.setVisibility(View.GONE);
						level3LinearLayout.setVisibility(View.VISIBLE);
					} 
					
					ArrayList<String> values = parentAdapter.hashMapData.get(nextLevel2);
					level3ListAdapter = new Level3ListAdapter(getActivity(), values);
					listViewLevel3.setAdapter(level3ListAdapter);
					
				}	
		  	}
		 	// Clears the deep link so later onStart calls build the normal first-level view.
		 	DLAppData.instance().deepData = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Paired with the registration in onStart, so change callbacks stop while the fragment is
		// stopped.
		try {
			DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
		} catch (RuntimeException ex) {
			LLog.e(ex.getMessage(), ex);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in rootView for onStart, which looks up all its views from it.
		rootView = inflater.inflate(R.layout.select_canned_category, container, false);
		ForeSee.registerFragmentView(rootView);
		// Pane mode comes from a boolean resource and decides GONE versus INVISIBLE handling
		// throughout.
		dual = getActivity().getResources().getBoolean(R.bool.is_dual_pane);
		return rootView;
	}


	@Override
	public void onBackKeyPressed() {
		// Steps back one level: from level 3 to level 2, otherwise from level 2 to level 1.
		super.onBackKeyPressed();

		if(level3LinearLayout.getVisibility() == View.VISIBLE) {
			level2LinearLayout.setVisibility(View.VISIBLE);
			level3LinearLayout.setVisibility(dual ? View.INVISIBLE :View.GONE);
		} else if(level2LinearLayout.getVisibility() == View.VISIBLE) {
			level1LinearLayout.setVisibility(View.VISIBLE);
			level2LinearLayout.setVisibility(dual ? View.INVISIBLE :View.GONE);
		}
	}

	/**
	 * Leaves this screen. When any condensed programs exist it goes to ProgramsFragment; otherwise
	 * it goes to HomeFragment with the greeting title and the dashboard icon. Always returns true.
	 */
	@Override
	public boolean resetBar(String title) {
		// A null title falls back to the programs string; the else branch below overwrites it with
		// the greeting.
		if (title == null) {
			title = getActivity().getResources().getString(R.string.programs);
		}
		
		if (DLAppData.instance().getRestManager().getCondensedPrograms() != null && DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0) {
	
			//switch to list of programs
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
			((DigitalLifeMainActivity) getActivity()).changeBar(title, false, null);
		} else {
			title = getActivity().getResources().getString(R.string.greeting);
			((DigitalLifeMainActivity) getActivity()).changeBar(title, false, null);
			((DigitalLifeMainActivity) getActivity()).showDashboardSettingIcon();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();

		}
		return true;

	}
	// Data Level1
	private class Level1ListAdapter extends BaseAdapter {

		private final Context _context;
		private String[] mKeys;

		/**
		 * Lists top-level categories from the shared cannedOne map. Because cannedRules now refers
		 * to that same map, removing the System key also removes it from cannedOne. mKeys fixes
		 * the row order.
		 */
		public Level1ListAdapter(Context context) {
			_context = context;
			cannedRules = DLAppData.instance().cannedOne;
			cannedRules.remove(system);
			mKeys = cannedRules.keySet().toArray(new String[cannedRules.size()]);
		}

		@Override
		public int getCount() {
			// The count comes from the map while rows index mKeys. Both are taken from the same
			// map, and setDataList refreshes them together.
			return cannedRules.size();
		}

		@Override
		public Object getItem(int position) {
			return cannedRules.get(mKeys[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Re-reads cannedOne and rebuilds mKeys after a device change; notifyDataSetChanged must
		 * follow for the list to redraw.
		 */
		private void setDataList() {
			cannedRules = DLAppData.instance().cannedOne;
			cannedRules.remove(system);
			mKeys = cannedRules.keySet().toArray(new String[cannedRules.size()]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call rather than reusing convertView.
			View itemView = inflater.inflate(R.layout.canned_category_list_item, null);

			TextView categoryLabel = (TextView) itemView.findViewById(R.id.categoryLabel);
			String key = mKeys[position];

			// The key is treated as a string resource name, and the label shows that resource.
			categoryLabel.setText(getResources().getIdentifier(key, "string", getActivity().getPackageName()));
			itemView.setTag(key);
			return itemView;
		}
	}

	// Data Level2
	private class Level2ListAdapter extends BaseAdapter {

		private final Context _context;
		private String[] mKeys;
		/**
		 * Non-null only in sub-category mode; whether it is set decides the mode for every method
		 * below.
		 */
		HashMap<String, ArrayList<String>> hashMapData;
		/**
		 * Shadows the outer cannedRules field and holds the filtered programs in program mode
		 * only.
		 */
		private ArrayList<CondensedProgram> cannedRules;

		/**
		 * Program mode copies the shared canned program list, keeps the programs whose ID is in
		 * list2, and sorts them.
		 */
		public Level2ListAdapter(Context context, LinkedList<String> list2) {
			_context = context;
			cannedRules = new ArrayList<CondensedProgram>(DLAppData.instance().getCannedRules());

			//remove from canned all data not in list2
			Iterator<CondensedProgram> iter = cannedRules.iterator();
			// Iterator.remove avoids the ConcurrentModificationException that removing inside a
			// for-each loop would throw.
			while (iter.hasNext()) {
				CondensedProgram c = iter.next();
				if (!list2.contains(c.getCannedProgramId())) {
					iter.remove();
				}
			}

			//sort remaining list by headerText
			Collections.sort(cannedRules, new Comparator<CondensedProgram>() {
				// Orders programs by their localized header string when both have one, otherwise
				// by program name. If only one of the pair has a header resource, the two are
				// compared by getName.
				public int compare(CondensedProgram o1, CondensedProgram o2) {
					String name = o1.getCannedProgramId();
					String testString = name + headerText;
					int id1 = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
					name = o2.getCannedProgramId();
					testString = name + headerText;
					int id2 = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
					

					if(id1 ==0  || id2 == 0) {
						return o1.getName().compareTo(o2.getName());
					}else {
						return getResources().getString(id1).compareTo(getResources().getString(id2));
					}
				}
			});
		}

		/**
		 * Sub-category mode sorts the keys alphabetically, so row order does not depend on HashMap
		 * order.
		 */
		public Level2ListAdapter(Context context, HashMap<String, ArrayList<String>> hashMapData) {
			_context = context;
			this.hashMapData = hashMapData;
			mKeys = hashMapData.keySet().toArray(new String[hashMapData.size()]);
			
			//sort the keys 
			Arrays.sort(mKeys);
		}

		@Override
		public int getCount() {
			// Shows sub-categories when hashMapData is set and the filtered programs otherwise.
			return hashMapData != null ? hashMapData.size() : cannedRules.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns a program ID list in sub-category mode and a CondensedProgram in program
			// mode.
			return hashMapData != null ? hashMapData.get(mKeys[position]) : cannedRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** Get Values for Keys **/
		public ArrayList<String> getValuesForKeys(int position){
			// Valid only in sub-category mode, because mKeys stays null in program mode.
			return hashMapData.get(mKeys[position]);
		}
		
		/** Get Program Name at selected position list 1 **/
		public String getProgramName(int position){
			// Returns the raw sorted key, which callers may map to a display name.
			return mKeys[position];
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView;
			String key = "";
			// Sub-category rows use the single-line layout and the same display-name fallback as
			// the description. Program rows use the two-line layout.
			if (hashMapData != null) {
				itemView = inflater.inflate(R.layout.canned_category_list_item, null);
				key = mKeys[position];

				TextView categoryLabel = (TextView) itemView.findViewById(R.id.categoryLabel);
								
				if(DLAppData.instance().deviceCategorisesMap().get(key) != null) {
					categoryLabel.setText(DLAppData.instance().deviceCategorisesMap().get(key));
				} else {
					categoryLabel.setText(key.replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2"));
				}
				
				
			}else {
				itemView = inflater.inflate(R.layout.canned_category_list_last_item, null);
				CondensedProgram program = cannedRules.get(position);
				key = program.getName();

				TextView categoryLabel = (TextView) itemView.findViewById(R.id.categoryLabel);
				TextView categorySubLabel = (TextView) itemView.findViewById(R.id.categorySubLabel);
				
				String name = program.getCannedProgramId();
				String testString = name + headerText;
				int id1 = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
				// The title comes from the header resource when it exists, otherwise from the
				// program name split into words.
				if(id1 != 0) {
					categoryLabel.setText(getResources().getIdentifier(name + headerText, "string", getActivity().getPackageName()));
				}else {
					categoryLabel.setText(key.replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2"));
				}
				String name2 = program.getCannedProgramId();

				// The subtitle is looked up by name through Utilities, using the subText suffix.
				categorySubLabel.setText(Utilities.getInstance().getResourceByName( getActivity(),name2 + subText, "string"));
			}

			// The tag holds the sub-category key or the program name.
			itemView.setTag(key);
			return itemView;
		}
	}

	// Data Level3
	private class Level3ListAdapter extends BaseAdapter {
		private final Context _context;
		private final ArrayList<CondensedProgram> cannedRules;

		/**
		 * Keeps only the shared canned programs whose IDs are in list1, sorted by the same rule as
		 * in Level2ListAdapter.
		 */
		public Level3ListAdapter(Context context, ArrayList<String> list1) {
			_context = context;
			
			cannedRules = new ArrayList<CondensedProgram>(DLAppData.instance().getCannedRules());

			//remove from canned all data not in list1
			Iterator<CondensedProgram> iter = cannedRules.iterator();
			while (iter.hasNext()) {
				CondensedProgram c = iter.next();
				if (!list1.contains(c.getCannedProgramId())) {
					iter.remove();
				}
			}

			//sort remaining list by headerText
			Collections.sort(cannedRules, new Comparator<CondensedProgram>() {
				public int compare(CondensedProgram o1, CondensedProgram o2) {
					String name = o1.getCannedProgramId();
					String testString = name + headerText;
					int id1 = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
					name = o2.getCannedProgramId();
					testString = name + headerText;
					int id2 = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
					
					if(id1 ==0  || id2 == 0) {
						return o1.getName().compareTo(o2.getName());
					}else {
						return getResources().getString(id1).compareTo(getResources().getString(id2));
					}
				}
			});
		}

		@Override
		public int getCount() {
			return cannedRules.size();
		}

		@Override
		public Object getItem(int position) {
			return cannedRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every level 3 row uses the two-line program layout.
			View itemView = inflater.inflate(R.layout.canned_category_list_last_item, null);

			CondensedProgram program = cannedRules.get(position);
			String key = program.getName();

			TextView categoryLabel = (TextView) itemView.findViewById(R.id.categoryLabel);
			TextView categorySubLabel = (TextView) itemView.findViewById(R.id.categorySubLabel);
			
			
			String name = program.getCannedProgramId();
			String testString = name + headerText;
			int id = getResources().getIdentifier(testString, "string", getActivity().getPackageName());
			if(id != 0) {
				categoryLabel.setText(getResources().getIdentifier(name + headerText, "string", getActivity().getPackageName()));
			}else {
				categoryLabel.setText(key.replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2"));
			}
			String name2 = program.getCannedProgramId();
			String testString2 = name2 + subText;
			int id2 = getResources().getIdentifier(testString2, "string", getActivity().getPackageName());
			// With no subtitle resource, the raw resource name itself is shown; for example,
			// "DoorLockSubText".
			if(id2 != 0) {
				categorySubLabel.setText(id2);
			}else {
				categorySubLabel.setText(testString2);
			}
			itemView.setTag(key);

			return itemView;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The no-programs check runs on every resume, so returning to this screen can show the
		// dialog again.
		noProgramsYetPopUp();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from staying attached to a window that is going
		// away. onResume builds a fresh one.
		if (noProgramsDialog != null && noProgramsDialog.isShowing()) {
			noProgramsDialog.dismiss();
		}
	}

	/**
	 * Builds the no-programs dialog only when all of these hold: dual pane, a null or empty
	 * program list, an existing alarm panel device, and a status that does not contain "alarm". A
	 * stored "program_empty" value of "Yes" replaces showing the dialog with setting the cancel
	 * bar.
	 */
	private void noProgramsYetPopUp() {
		
		ArrayList<CondensedProgram> getPrograms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
					
		Device mAlarmPanel = DLAppData.instance().getDeviceDataController().getAlarmManagerDevice();
		String alarm_status = null;
		if (mAlarmPanel != null) {
			// Lowercased so the contains check below ignores case. With no panel the status stays
			// null, and no dialog is built.
			alarm_status = mAlarmPanel.getAttributeValue("system-status").toLowerCase();
			
		}
		
		if (dual){//for tablets only do the popup
					
			if(getPrograms == null || getPrograms.size() == 0){
				if(alarm_status != null && !(alarm_status.contains("ALARM".toLowerCase()))) {
					 
					    LayoutInflater inflater = getActivity().getLayoutInflater();
										
						((DigitalLifeMainActivity)getActivity()).showWait(true);
						
						// showWait(true) comes before the dialog is built; the dialog's cancel and
						// button actions call showWait(false) again.
						noProgramsDialog = new Dialog(getActivity(), R.style.DialogNoFrame);
						
						// Cancelling the dialog returns to HomeFragment with the home title.
						noProgramsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								((DigitalLifeMainActivity)getActivity()).showWait(false);
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment(), "HomeFragment").commit();
								((DigitalLifeMainActivity)getActivity()).changeBar(getActivity().getResources().getString(R.string.home), false, null);
			
							}
						});
			
						final View alertDialogView =  inflater.inflate(R.layout.no_program_popup, null);
			
						final TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
						tvTitle.setText(R.string.noProgramsTitle);
			
						final TextView tvbody = (TextView) alertDialogView.findViewById(R.id.tvInfo);
						tvbody.setText(getString(R.string.noProgramsBody));
			
						TextView createProgram1 = (TextView) alertDialogView.findViewById(R.id.createProgram1);
						TextView createprogram2 = (TextView) alertDialogView.findViewById(R.id.createSuggested);
						
						noProgramsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
						noProgramsDialog.setContentView(alertDialogView);
						
						
						ArrayList<CondensedProgram> suggestions = new ArrayList<CondensedProgram>();
						// Fills the empty list with suggestions. The suggested-programs link is
						// visible only if the list ends up non-empty.
						Utilities.getInstance().sortSuggestions(suggestions, null, null, null);
						
						
						createprogram2.setVisibility((suggestions.size() > 0) ? View.VISIBLE : View.INVISIBLE);
						createprogram2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								if(getActivity() != null) {
									((DigitalLifeMainActivity) getActivity()).showWait(false);
								}
								noProgramsDialog.dismiss();
			
			
								// Passes SHOW_SUGGESTIONS as true in the arguments of the new
								// ProgramsFragment.
								Bundle args = new Bundle();
								args.putBoolean("SHOW_SUGGESTIONS", true);
								ProgramsFragment fragment = ProgramsFragment.newInstance(args);
			
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
								
							}
						});
			
						createProgram1.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								noProgramsDialog.dismiss();
			
								// A checked box stores "program_empty" as "Yes", which skips this
								// dialog on later resumes.
								CheckBox checkBox = (CheckBox)alertDialogView.findViewById(R.id.got_it_checkbox);
								if (checkBox.isChecked()){
									Utilities.getInstance().writePreferences("program_empty", "Yes", getActivity());
			
								}
								if(getActivity() != null) {
									((DigitalLifeMainActivity) getActivity()).showWait(false);
									((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
			
			
								}
			
			
							}
					   });
					 
				    // The listeners above are attached even when the stored preference then skips
				    // showing the dialog.
				    if (Utilities.getInstance().readPreferences("program_empty", getActivity()).equals("Yes")){
			
				    	if(getActivity() != null) {
							((DigitalLifeMainActivity) getActivity()).showWait(false);
							((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
			
						 }
				    
				    }else{
				    	noProgramsDialog.show();
				    }
			   }
			}
		}
	}
	
	/**
	 * Pending and stopped requests need no action here; only onDeviceChanged does work.
	 */
	@Override
	public void onDeviceChangeRequestPending(final DeviceChangeRequest dcr) {

	}

	@Override
	public void onDeviceChangeRequestStopped(final DeviceChangeRequest dcr) {
	}

	@Override
	public void onDeviceChanged(final DeviceChangeRequest dcr) {


		// Only this one device ID and label pair causes a level 1 reload; every other change is
		// ignored.
		if(dcr.getDeviceId().equals("0") && dcr.getLabel().equals("5518")){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The Handler is created on the UI thread, so the reload posted to it runs
					// there one millisecond later, after the current UI work.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							LLog.d("ProgramsFragment", dcr.toString());
				
								// Reloads the category keys from cannedOne, then redraws level 1.
								level1ListAdapter.setDataList();
								level1ListAdapter.notifyDataSetChanged();
							
						}
					}, 1);

				}
			});
		}
	}
	
	/**
	 * Starts an empty custom program: a new CondensedProgram is stored in selectedProgram before
	 * CustomProgramLanding replaces this fragment.
	 */
	private void createCustomProgram() {
	
		((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
		DLAppData.instance().selectedProgram = new CondensedProgram();
		
		// switching layout
		CustomProgramLanding cplf = new CustomProgramLanding();
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, cplf ).commit();
	}
}
