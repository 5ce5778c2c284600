package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleAction;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.ActionOption;
import com.att.digitallife.views.program.options.BaseActionValue;
import com.att.digitallife.views.program.options.Flash;
import com.att.digitallife.views.program.options.Multilevel;
import com.att.digitallife.views.program.options.SetPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter which is responsible for displaying the selected action for the program and displays the list of actions for a device to select
 */
public class ProgramActionAdapter extends BaseExpandableListAdapter {


	private static final String NA = "na";
	private static final String NAME = "name";
	private static final String DTYPE = "dtype";
	private static final String ANY = "useAny";
	private static final String ACTIONSWITCH = "actionSwitch";
	private static final String LIGHT = "light-control";
	private static final String MULTI = "multilevel";
	private static final String flash = "flash";
	private static final String string = "string";
	private static final String multiLevel = "multiLevel";
	private static final String dguid = "dguid";
	private static final String label = "label";
	private static final String SWITCH = "switch";
	private static final String value = "value";
	private static final String true_ = "true";

	private static final String ARMED = "armed";
	private static final String DISARMED = "disarmed";
	private static final String ALARMSYSTEM = "digital-life-system";
	private static final String selected = "selected";
	private static final String setpoint = "-setpoint";

	private Context _context;
	private Action mLabel;
	private Device _listDataHeader; // header property
	/**
	 * The device config map is read once, at construction. Every device type shown here must have
	 * an entry, because the constructor dereferences it directly.
	 */
	private final HashMap<String,DeviceConfig> dc = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
	private OnSelectedOption callBack;
	private ArrayList<RuleAction> actions;
	private ArrayList<RuleAction> allActions = new ArrayList<>();
	private static final String OPENPARTIAL = "openPartially";


	/**
	 * Constructor for the ProgramActionAdapter
	 * @param context the context
	 * @param listDataHeader the device shown as header
	 * @param mLabel The action on the program which has to be displayed
	 */
	public ProgramActionAdapter(Context context, Device listDataHeader, Action mLabel) {
		this._context = context;
		this.mLabel = mLabel;
		actions = new ArrayList<>();
		allActions.clear();
		this._listDataHeader = listDataHeader;
		// Based on the device, displays all the actions which are supported by the device
		switch (listDataHeader.getDeviceType()){
			// A light offers its multilevel and flash actions only when it reports matching
			// attributes. The scan stops early once both are found.
			case LIGHT:
				boolean multilevel = false;
				boolean flash = false;
				for(Attribute attribute:listDataHeader.getAttributes()){
					if(MULTI.equals(attribute.getLabel())){
						multilevel = true;
					}else if(ProgramActionAdapter.flash.equalsIgnoreCase(attribute.getLabel())){
						flash = true;
					}
					if(multilevel && flash){
						break;
					}
				}

				for( RuleAction action:dc.get( _listDataHeader.getDeviceType()).getRuleActions()){
					if((MULTI.equals(action.getActionLabel()) && !multilevel) || (ProgramActionAdapter.flash.equals(action.getActionLabel()) && !flash)){
						continue;
					}
					actions.add(action);
				}

				break;
			case "nest-thermostat":
			case "nest-thermostat-uk":
				// Fan-mode is dropped when the device reports its fan-mode value as "na". The
				// device must have a fan-mode attribute for any fan-mode rule action.
				for( RuleAction action:dc.get( _listDataHeader.getDeviceType()).getRuleActions()){
					if(action.getActionLabel().equalsIgnoreCase("fan-mode")
							&& listDataHeader.getAttribute("fan-mode").getValue().equalsIgnoreCase(NA)){
						continue;
					}
					actions.add(action);
				}
				break;
			default:
				for( RuleAction action:dc.get( _listDataHeader.getDeviceType()).getRuleActions()){
					actions.add(action);
				}
				break;
		}
	}

	public void setOnSelectedOption(OnSelectedOption callBack){
		this.callBack = callBack;

	}

	
	/**
	 * Get the action which has to be displayed for a device 
	 * @param groupPosition device position
	 * @param childPosition action position
	 * @return the action at the given position
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For any-type devices, allActions is filled only by getChildrenCount, so that method must
		// run before children are read.
		if(!_listDataHeader.anyType)
		return  actions.get(childPosition);
		else
			return 	allActions.get(childPosition);
	}

	/**
	 * Get the action position of the device
	 * @param groupPosition device position
	 * @param childPosition action position
	 * @return the action position
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Display a single program action view
	 * @param groupPosition device position
	 * @param childPosition action position
	 * @return returns the view having the program action which has to be displayed 
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final RuleAction childText = (RuleAction) getChild(groupPosition, childPosition);

		if (convertView == null || convertView.getTag() != null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.action_child, null);
		}
			//process action label
			String newLabel = "";
			// Resource names are built from the UI label. For example, "Home" looks up
			// "Home_disarmed", and "Away" looks up "Away_armed". A label starting with "switch"
			// has that prefix replaced by "actionSwitch".
			if ("Home".equalsIgnoreCase(childText.getUiLabel())) {
				newLabel = getResourceByName(childText.getUiLabel() + "_" + DISARMED, string);
			}else if("Away".equalsIgnoreCase(childText.getUiLabel())||
					"Stay".equalsIgnoreCase(childText.getUiLabel()) ||
						"Instant".equalsIgnoreCase(childText.getUiLabel())) {
				newLabel = getResourceByName(childText.getUiLabel() + "_" + ARMED, string);
			} else {
				newLabel = getResourceByName(childText.getUiLabel().startsWith(SWITCH)? childText.getUiLabel().replace(SWITCH,ACTIONSWITCH):childText.getUiLabel()  	, string);
			}

			// Removes the localized "is" text so the label reads as an action.
			String isText = _context.getString(R.string.is);
			if(newLabel.regionMatches(true, 0, isText, 0, isText.length())) {
				newLabel = newLabel.substring(isText.length());
			}

			TextView  eventType = (TextView) convertView.findViewById(R.id.eventType);
			eventType.setText(Utilities.getInstance().updateTextCase(newLabel));

			if(mLabel!=null){

				// The chosen action matches when it is on the same device, or on any-type devices
				// with a dtype set. Its label must match, and its value must match too when the
				// rule action has one.
				if(
                        (
                            (((Device) getGroup(groupPosition)).getDeviceGuid()!=null && ((Device) getGroup(groupPosition)).getDeviceGuid().equals(mLabel.getDguid()))
                            || mLabel.getDtype()!=null && ((Device) getGroup(groupPosition)).anyType
                        )
                        && (
                        (childText.getActionValue()!=null && childText.getActionValue().equals(mLabel.getValue()) && childText.getActionLabel().equals(mLabel.getLabel()))
                        || (childText.getActionValue()==null && childText.getActionLabel().equals(mLabel.getLabel()))
                        )
                    ){
						convertView.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
						// marks the action already chosen in the program
						convertView.setTag(1);
					}

			}

			convertView.findViewById(R.id.side_arrow).setVisibility(View.VISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is expected to sit two levels inside a FrameLayout. Child 0 is
					// hidden and the option editor occupies index 1, replacing any earlier one, so
					// the layout holds at most two children.
					final ViewParent container = v.getParent().getParent();

					HashMap data = new HashMap();
					data.put(label, childText.getActionLabel());

					if((childText.getActionLabel() != null && childText.getActionLabel().endsWith(setpoint))
							|| flash.equals(childText.getActionLabel())
							|| multiLevel.equalsIgnoreCase(childText.getActionLabel())){

						// Setpoint, flash and multilevel editors start from the value already
						// saved in the program action being edited, if it targets this device. The
						// index is bounds-checked first. Otherwise the rule action's own value is
						// used.
						if(DLAppData.instance().selectedProgram!= null
								&& DLAppData.instance().selectedProgram.getActions()!=null
								&& DLAppData.instance().selectedActionIndex != null
								&& DLAppData.instance().selectedActionIndex<DLAppData.instance().selectedProgram.getActions().size()){

							if(DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDguid() != null
									&& DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getDguid().equalsIgnoreCase((((Device)getGroup(groupPosition))).getDeviceGuid())) {
								data.put(value, DLAppData.instance().selectedProgram.getActions().get(DLAppData.instance().selectedActionIndex).getValue());
							}else
								data.put(value, childText.getActionValue());
						}else
							data.put(value, childText.getActionValue());
					}else{
						data.put(value, childText.getActionValue());
					}




					data.put(dguid, ((Device)getGroup(groupPosition)).getDeviceGuid());
					data.put(ANY, _listDataHeader.anyType+"");
					data.put(DTYPE, _listDataHeader.getDeviceType());
					// The tag is set only on the row matching the program's current action, so the
					// editor is told it is the existing selection.
					if(v.getTag()!=null)
						data.put(selected, true_);

					ArrayList<BaseActionValue> list = new ArrayList<BaseActionValue>();

					//we put the list of SetPoint,Flash and other

					if(multiLevel.equalsIgnoreCase(childText.getActionLabel())){
						Multilevel multilevel = new Multilevel(_context);
						if(OPENPARTIAL.equals(childText.getUiLabel())){
							multilevel.setDescText(_context.getString(R.string.open_to));
						}
						list.add(multilevel);
					}else if(flash.equals(childText.getActionLabel())){
						list.add(new Flash(_context, ((Device)getGroup(groupPosition)).getAttributeValue("name")));
					}else if(childText.getActionLabel() != null && childText.getActionLabel().endsWith(setpoint)){
						list.add(new SetPoint(_context));
					}

					final ActionOption option = new ActionOption(_context, list, data);
					if(callBack != null) {
						option.setOnSelectedOption(new ActionOption.OnSelectedOption() {
							@Override
							public void onOptionSelected() {
								callBack.onOptionSelected();
							}
						});
					}
					option.setOnToggleClick(new ActionOption.OnToggleClick() {
						@Override
						public void onToggleClick(boolean isOn, int position) {
							((FrameLayout) container).invalidate();

						}
					});

					FrameLayout layout = (FrameLayout) container;
					layout.getChildAt(0).setVisibility(View.GONE);

					if(layout.getChildCount()==1){
						layout.addView(option);
					}else{
						layout.removeViewAt(1);
						layout.addView(option);
					}
				}
			});

		return convertView;
	}

	/**
	 * When no resource of that name exists, the name itself is shown as the label.
	 */
	private String getResourceByName(String label, String resourceType){
		int resId = 0;
		String packageName = _context.getPackageName();
		resId = _context.getResources().getIdentifier(label, resourceType, packageName);
		if(resId==0){ //resource not found
			return label;
		}else{
			return _context.getResources().getString(resId);
		}
	}

	/**
	 * Get the children count which is the number of actions supported by the device
	 * @param groupPosition device position
	 * @return number of action supported by the device
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// For any-type devices, allActions is rebuilt on every call, keeping only actions that
		// support all devices. The count always equals its new size.
		if(!_listDataHeader.anyType)
			return actions.size();
		int count = 0;
		allActions.clear();
		for(RuleAction action:actions){
			if(action.isSupportAll()){
				allActions.add(action);
				++count;
			}

		}
		return count;



	}

	/**
	 * Get the device information.
	 * @param groupPosition device position
	 * @return the device object
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return _listDataHeader;
	}

	/**
	 * Get the group count which is only one since only program one device and its action are modified
	 * @return Returns the group count which is one
	 */
	@Override
	public int getGroupCount() {
		// Group position is ignored everywhere, because there is only one group.
		return 1; // Only one device for program
	}

	/**
	 * Get the group id which is the position of the device
	 * @param groupPosition device position
	 * @return group id which is the device position of the program action adding page
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Display the device
	 * @param groupPosition device position
	 * @param isExpanded should list item be expanded
	 * @param convertView view which has to be displayed
	 * @param parent Parent view
	 * @return device view
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The header is inflated fresh on every call; convertView is not reused.
		LayoutInflater infalInflater = (LayoutInflater) this._context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.program_action_header, null);
		String nestCam = "";
		if(_listDataHeader.getAttribute("except-nestcam")!=null){
			nestCam = _context.getResources().getString(R.string.except_nest);
		}
		String will = _context.getResources().getString(R.string.will);
		String programHeader = _listDataHeader.getAttributeValue("name").trim() + " "+ nestCam+ " "+ will + ":";
		TextView action = (TextView) convertView
				.findViewById(R.id.programHeader);
		action.setText(Utilities.getInstance().updateTextCase(programHeader));
		return convertView;
	}

	/**
	 * 
	 * @return false, the ids are not stable
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Whether an action of the device can be selected.
	 * @param groupPosition device position
	 * @param childPosition action position
	 * @return always true
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnSelectedOption{
		void onOptionSelected();
	}

}
