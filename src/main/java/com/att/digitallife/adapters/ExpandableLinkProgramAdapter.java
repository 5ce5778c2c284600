/*
 * Shows a list of condensed programs as an expandable list in which each group row summarises one
 * program and has exactly one child, an ActionOption view for that same program. Group rows show
 * the name, a type icon, a description built from the program's actions and notifications, and a
 * caret. The program whose id matches the pguid of the supplied Action is highlighted in both its
 * group row and its child. Group expand and collapse events are forwarded to the registered
 * listeners with setupAction false. Toggle clicks inside a child are forwarded with setupAction
 * true.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.ActionOption;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableLinkProgramAdapter extends BaseExpandableListAdapter {

	/**
	 * Receives group expansions (setupAction false, group position) and child toggles switched on
	 * (setupAction true, the position ActionOption reports).
	 */
	public interface OnActionExpand {	
		public abstract void onActionExpand(boolean setupAction, int position);
	}

	/**
	 * Receives group collapses (setupAction false) and child toggles switched off (setupAction
	 * true), with the same position rules as OnActionExpand.
	 */
	public interface OnActionCollapse {	
		public abstract void onActionCollapse(boolean setupAction, int position);
	}

	/**
	 * Backing list that is indexed directly by group position; a group and its single child
	 * resolve to the same element.
	 */
	private ArrayList<CondensedProgram> programs = null;
	private Context mContext;
	private View delayLayout;
	private LayoutInflater mInflater;
	public static final String PUSH = "PUSH";
	private OnActionExpand actionExpand;
	private OnActionCollapse actionCollapse;
	
	/**
	 * Marks the selected program by its pguid; when null, no row is highlighted and no child is
	 * flagged as selected.
	 */
	private Action mAction;
	
	public ExpandableLinkProgramAdapter(Context context){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public ExpandableLinkProgramAdapter(Context context,ArrayList<CondensedProgram> programs,Action action){
		this.programs = programs;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mAction = action;
	}

	public void setOnActionCollapse(OnActionCollapse onActionCollapse){
		actionCollapse = onActionCollapse;
	}

	public void setOnActionExpand(OnActionExpand onActionExpand){
		actionExpand = onActionExpand;
	}

	/**
	 * The base notification runs first, then the listener is told, if one is set; with no listener
	 * the collapse is not reported.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		
		if(actionCollapse != null){
			actionCollapse.onActionCollapse(false,groupPosition);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		
		if(actionExpand != null){
			actionExpand.onActionExpand(false,groupPosition);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	/**
	 * childPosition is ignored and the group's own program is returned, since getChildrenCount
	 * always reports one child per group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return programs.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public int getGroupCount() {
		return programs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return programs.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false: an id
		// changes whenever the list order changes.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static final String LIGHT = "light-control";
	private static final String MULTI = "multilevel";
	private static final String ALARMSYSTEM = "digital-life-system";
	protected static final String SCHEDULE = "Scheduled";
	protected static final String ACTIVITY = "Connected";
	protected static final String AWAY_MODE = "AwayMode";

	/**
	 * Map keys passed to ActionOption: "selected" (value "true") is added only for the highlighted
	 * program, while "pguid" always carries the program id.
	 */
	private static final String selected = "selected";
	private static final String pguid = "pguid";

	private static final String value="value";
	private static final String name="name";
	private static final String multiLevel="multiLevel";
	private static final String setpoint="-setpoint";
	private static final String string="string";
	private static final String label="label";
	private static final String true_="true";
	private static final String flash="flash";


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// A null program or a missing context yields no row view.
		final CondensedProgram program = (CondensedProgram)getGroup(groupPosition);
		
		if(program == null)
			return null;
		
		if(mContext == null)
			return null;
		
		ViewHolderGroup viewHolderGroup;

		// A freshly inflated row caches its child lookups in a ViewHolderGroup kept as the row's
		// tag, so a recycled row skips findViewById. programIcon, programDescribe and programName
		// are looked up inside the header rather than the whole row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_program_link, null);
			viewHolderGroup = new ViewHolderGroup();
			viewHolderGroup.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			viewHolderGroup.checkBox.setTag(program);
			viewHolderGroup.header = (RelativeLayout)convertView.findViewById(R.id.lblListHeaderEx);
			viewHolderGroup.expandableIcon = (TextView)convertView.findViewById(R.id.expandableIcon);
			viewHolderGroup.bottomDivider = convertView.findViewById(R.id.bottomDivider);
			viewHolderGroup.bottomDividerGradient = convertView.findViewById(R.id.bottomDividerGradient);
			
			viewHolderGroup.editView = convertView.findViewById(R.id.editView);
			viewHolderGroup.programIcon = (TextView)viewHolderGroup.header.findViewById(R.id.programIcon);
			viewHolderGroup.programRunTime = (DefaultCustomTypefaceTextView)convertView.findViewById(R.id.programRunTime);
			viewHolderGroup.iconLayout = (LinearLayout)convertView.findViewById(R.id.expandableIconLayout);
			viewHolderGroup.programDescribe = (TextView)viewHolderGroup.header.findViewById(R.id.programDiscribe);
			viewHolderGroup.programName = (TextView)viewHolderGroup.header.findViewById(R.id.programName);
			
			convertView.setTag(viewHolderGroup);
		}
		else {
			viewHolderGroup = (ViewHolderGroup) convertView.getTag();
		}

		if(viewHolderGroup != null){
			
			// Keeps only the text after the last underscore; for example "Home_Evening" becomes
			// "Evening". A name with no underscore gives lastIndexOf -1, so the substring starts
			// at 0 and the whole name is kept.
			String name = program.getName().substring(program.getName().lastIndexOf("_")+1);
			
			viewHolderGroup.programName.setText(Utilities.getInstance().updateTextCase(name));
			
			// The type string picks the icon glyph, and any type other than the three listed falls
			// back to the notification glyph.
			if(SCHEDULE.equals(program.getType())){
				viewHolderGroup.programIcon.setText(R.string.programsClock_unicode);
			}
			else if (ACTIVITY.equals(program.getType())){
				viewHolderGroup.programIcon.setText(R.string.programGears_unicode);
			}
			else if (AWAY_MODE.equals(program.getType())){
				viewHolderGroup.programIcon.setText(R.string.programsAway_unicode);
			} else {
				viewHolderGroup.programIcon.setText(R.string.programsNotification_unicode);
			}
			
			if(viewHolderGroup.programDescribe != null){
				// A stale program shows only the stale text. Otherwise the action descriptions are
				// joined with ", ", and each notification is appended after them, separated by a
				// bare ",". The notify label plus a space comes before the first notification
				// only. For example, actions "A" and "B" with one notification address "x" give
				// "A, B", then the label, a space, then "x".
				if(program.isStale()){
					viewHolderGroup.programDescribe.setText(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.staleText)));
				} else {
				StringBuilder internalString = new StringBuilder();
				for(int k=0;k < program.getActions().size();k++){
					String tempString = Utilities.getInstance().getActionDescription(program.getActions().get(k), mContext, "", false);
					internalString.append(tempString);
					if(k < program.getActions().size()-1)
						internalString.append(", ");
				}
				if(program.getNotifications() != null ){
					for(int n=0; n<program.getNotifications().size(); n++){
						if(n == 0){
							internalString.append(mContext.getString(R.string.programNotify)+" ");
						}
						// push notifications show the looked-up push id instead of the raw address
						String notificationType = program.getNotifications().get(n).getType().equalsIgnoreCase(PUSH) 
								? Utilities.getInstance().lookUpPushId(program.getNotifications().get(n).getAddress()) : program.getNotifications().get(n).getAddress();
						internalString.append(notificationType);
						if(n<program.getNotifications().size() - 1){
							internalString.append(",");
						}
					}
				}
				viewHolderGroup.programDescribe.setText(Utilities.getInstance().updateTextCase(internalString.toString()));
				}
			}
			
			// The caret points up while the group is expanded and down while it is collapsed.
			int resID = isExpanded ? R.string.caretUp_unicode : R.string.caretDown_unicode;
			viewHolderGroup.expandableIcon.setText(resID );
			
			((View)viewHolderGroup.iconLayout.getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.appBackgroundColor));
			// The header turns transparent for the program matching mAction's pguid and uses the
			// foreground colour otherwise. Both colours are set explicitly so that a recycled row
			// loses the previous program's highlight.
			viewHolderGroup.header.setBackgroundColor(mAction != null && mAction.getPguid().equals(
						program.getId().toString()) ? mContext.getResources().getColor(R.color.transparent) : mContext.getResources().getColor(R.color.appForegroundColor));
			
			// Each branch sets the divider visibility, the icon-layout width and the background,
			// so a recycled row coming from the other state is fully reset. Collapsed rows show
			// the solid divider and the same highlight colour rule used for the header; expanded
			// rows show the gradient divider and a gradient drawable.
			if(!isExpanded) {
				viewHolderGroup.bottomDivider.setVisibility(View.VISIBLE);
				viewHolderGroup.bottomDividerGradient.setVisibility(View.GONE);
				// applyDimension converts dp to pixels using the display density; at density 2.0,
				// 1dp gives 2 px here and 2dp gives 4 px in the expanded branch, truncated by the
				// int cast.
				viewHolderGroup.iconLayout.getChildAt(0).getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
				viewHolderGroup.iconLayout.setBackgroundColor(mAction != null && mAction.getPguid().equals(
						program.getId().toString()) ? mContext.getResources().getColor(R.color.transparent) : mContext.getResources().getColor(R.color.appForegroundColor));
			} else {
				viewHolderGroup.bottomDivider.setVisibility(View.GONE);
				viewHolderGroup.bottomDividerGradient.setVisibility(View.VISIBLE);
				viewHolderGroup.iconLayout.getChildAt(0).getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
				viewHolderGroup.iconLayout.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gradient_opacity));
			}
		
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final CondensedProgram program = (CondensedProgram)getChild(groupPosition,childPosition);

		if(program == null)
			return null;

		if(mContext == null)
			return null;
		
		// A new map is built on every call, so the selected flag reflects the current mAction for
		// this program.
		HashMap<String, String> actionMap = new HashMap<String, String>();
		
		if(mAction != null && mAction.getPguid().equals(program.getId().toString()))
			actionMap.put(selected, true_);
		actionMap.put(pguid, program.getId().toString());
		
 		// A new child view gets the toggle listener, which maps toggle on to the expand callback
 		// and toggle off to the collapse callback, both with setupAction true. A recycled child
 		// keeps its listener and is re-initialised with the new map only when its pguid differs
 		// from this program's id.
 		if(convertView == null){
			convertView = new ActionOption(mContext, null, actionMap);
 			((ActionOption)convertView).setOnToggleClick(new ActionOption.OnToggleClick(){

				@Override
				public void onToggleClick(boolean toggle, int position) {
					
					if(toggle) {
						if(actionExpand != null)
							actionExpand.onActionExpand(true,position);
					}
					else {
						if(actionCollapse != null)
							actionCollapse.onActionCollapse(true,position);
					}
						
				}});
			((ActionOption)convertView).hideBack(true);
		}
		else {
			// reinitialise a recycled view only when it shows a different program
			if(!((ActionOption)convertView).getPguid().equals(program.getId().toString()))
				((ActionOption)convertView).init(actionMap);
		}
		
		return convertView;
	}
	
	private SpannableString formatStyles(String phrase,String replacement,int style,String type,int typeStyle){
		String modified2="";
		int firstIndex = 0;
		int secondIndex = 0;
		firstIndex = phrase.indexOf("{0}");
		modified2=phrase.replace("{0}",replacement);
		secondIndex = modified2.indexOf("{1}");
		if(type!=null && !(type.equals("")))
			modified2=modified2.replace("{1}", type);
		SpannableString ste = new SpannableString(modified2);
		ste.setSpan(new TextAppearanceSpan(mContext, style), firstIndex, firstIndex+replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(type!=null && !(type.equals(""))){
			ste.setSpan(new TextAppearanceSpan(mContext, typeStyle), secondIndex, secondIndex+type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ste;
	}
	
	/**
	 * Holds a group row's child views so that getGroupView can rebind a recycled row without
	 * looking each view up again.
	 */
	private static class ViewHolderGroup {
		CheckBox checkBox;
		CustomToggleButton toggleButton;
		TextView programName;
		TextView programIcon;
		TextView programRunTime;
		TextView programDescribe;
		TextView expandableIcon;
		View bottomDivider;
		View bottomDividerGradient;
		LinearLayout iconLayout;
		RelativeLayout header;
		View editView;
	}
}
