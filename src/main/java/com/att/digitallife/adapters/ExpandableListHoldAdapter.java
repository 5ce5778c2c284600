/*
 * Adapter for a drag-and-drop expandable list of programs, in which each group row shows one
 * program and its single optional child row shows the same program again with edit and run
 * buttons. Group rows carry the program's name, type icon, description, a selection checkbox, an
 * on/off toggle and an expand caret. Toggling or running a program sets its waitMode and starts a
 * Manipulate task whose arguments are the program id followed by an action word. While waitMode is
 * set, the program's child row and its controls go away. The inherited editMode flag swaps the
 * caret for the edit view and hides all children. A checkbox click flips the program's checked
 * flag and reports to OnCheckClick whether any program is checked and whether any checked program
 * is stale.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.CustomToolTip;
import com.att.digitallife.views.DragDropExpandableListView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Uses the _listDataHeader list and the editMode flag inherited from DragDropAdapter as its only
 * data; every position maps straight to an index in that list.
 */
public class ExpandableListHoldAdapter extends DragDropAdapter
{
	/**
	 * The edit button casts this context to DigitalLifeMainActivity, so the adapter must be built
	 * with that activity or the click throws ClassCastException.
	 */
	private Context _context;
	/**
	 * Listener for selection changes; it may stay null, in which case checkbox clicks still update
	 * the model but report nothing.
	 */
	private OnCheckClick callBack;
	/**
	 * Reassigned on every group bind, so after a pass over the list it holds the name view of the
	 * last row bound, not of any particular row.
	 */
	private TextView programName;

	/**
	 * The two report names below are appended after the prefix "ProgramSuggestions-", so a toggle
	 * on program "Wake" reports "ProgramSuggestions-ProgramSuggestions-ToggleOn/Wake".
	 */
	private static final String SUGGESTION_ACTIVATE = "ProgramSuggestions-ToggleOn";
	private static final String SUGGESTION_EDIT = "ProgramSuggestions-EditProgramsButton";

	/**
	 * Stores the caller's list by reference, so the checked and waitMode flags set here are seen
	 * by the caller and vice versa.
	 */
	public ExpandableListHoldAdapter(Context context, ArrayList<CondensedProgram> listDataHeader)
	{
		super(context);
		this._context = context;
		this._listDataHeader = listDataHeader;

	}

	public void setOnCheckClick(OnCheckClick callBack)
	{
		this.callBack = callBack;
	}

	/**
	 * isOneChecked is true when at least one program is checked; isSomeStale is true when at least
	 * one checked program is stale.
	 */
	public interface OnCheckClick
	{
		public void onCheckClick(boolean isOneChecked, boolean isSomeStale);

	}

	/**
	 * Returns the same list object the adapter renders, not a copy.
	 */
	@Override
	public ArrayList<CondensedProgram> getSource()
	{
		return _listDataHeader;
	}

	/**
	 * Ignores childPosition and returns the group's own program, which works because a group never
	 * has more than one child.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		return this._listDataHeader.get(groupPosition);
	}

	/**
	 * Always 0 in practice, since getChildrenCount returns at most 1.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Inflates a fresh layout on every call and ignores convertView, so child rows are never
	 * recycled and need no holder.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		final CondensedProgram childData = (CondensedProgram) getChild(groupPosition, childPosition);

		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.list_item_program, null);

		LinearLayout txtListChild = (LinearLayout) convertView.findViewById(R.id.lblListItemEx);

		Button btnEdit = (Button) convertView.findViewById(R.id.editProgram);
		TextView editInfo = (TextView) convertView.findViewById(R.id.editInfo );
		if (btnEdit != null)
		{
			// Because && binds tighter than ||, the info view is shown when it exists and the
			// program either has at least one state trigger or is of type "Locatable".
			if (editInfo != null && (childData.getStateTriggers() != null && childData.getStateTriggers().size() > 0 || "Locatable".equals(childData.getProgramType()))) {
					editInfo.setVisibility(View.VISIBLE);
					CustomToolTip.setup(editInfo);
			}

			btnEdit.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The selected program is a clone, so the landing screen works on its own copy
					// rather than on the object held in this list.
					DLAppData.instance().selectedActionIndex = 0;
					DLAppData.instance().selectedProgram = ((CondensedProgram) getGroup(groupPosition)).clone();

					((DigitalLifeMainActivity) _context).changeBar(_context.getString(R.string.cancel), true,
							R.string.close_unicode);

					Bundle bundle = new Bundle();
					bundle.putInt("location", 3);


					((DigitalLifeMainActivity) _context).getSupportFragmentManager().beginTransaction()
							.replace(R.id.container, CustomProgramLanding.newInstance(bundle)).commit();

					// The edit click is reported only for programs whose determineSuggested value
					// is positive.
					if(DLAppData.instance().selectedProgram.determineSuggested() > 0){
						AppReportingAsyncTask reportingAsyncTask = new AppReportingAsyncTask();
						reportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_EDIT + "/" + DLAppData.instance().selectedProgram.getName());
					}
				}
			});
		}

		Button runProgram = (Button) convertView.findViewById(R.id.runProgram);
		if (runProgram != null)
		{
			// INVISIBLE rather than GONE keeps the button's space in the layout when the program
			// has no id or is stale.
			runProgram.setVisibility(childData.getId() != null && !childData.isStale() ? View.VISIBLE : View.INVISIBLE);
			runProgram.setTag(childData);
			runProgram.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Builds the task arguments {id, "run"}, e.g. id 42 gives {"42", "run"}; the
					// id is turned into text by string concatenation.
					String[] ta = new String[1];
					String tc = ((CondensedProgram) v.getTag()).getId() + "";
					ta[0] = tc;
					String[] ca = new String[ta.length + 1];
					for (int i = 0; i < ta.length; i++)
						ca[i] = ta[i];
					ca[ca.length - 1] = "run";

					((CondensedProgram) v.getTag()).waitMode = true;
					// waitMode is set before the task starts; on the next refresh it removes the
					// child row and disables this program's controls.
					new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ca);

				}
			});

		}

		TextView description = (TextView) txtListChild.findViewById(R.id.programDiscribe);
		if (description != null)
		{
			// A stale program shows the fixed stale text instead of its description; otherwise a
			// null description is replaced by one built by Utilities.
			if (childData.isStale()){
				description.setText(Utilities.updateTextCase(this._context.getResources().getString(R.string.staleText)));
			} else {
				description.setText(Utilities.updateTextCase(childData.getDescription() == null ? Utilities.getInstance().description(_context,
								childData, true) : childData.getDescription() ));
			}
		}
		
		CustomToggleButton programOnOff = (CustomToggleButton) txtListChild.findViewById(R.id.programToggle);
		if (programOnOff != null)
		{
			// Enabled only when the program is not waiting, not stale and has an id.
			programOnOff.setEnabled(childData.waitMode || childData.isStale() || childData.getId() == null ? false : true);
			// The toggle is shown unchecked on every bind, whatever the program's state.
			programOnOff.setChecked(false);
			programOnOff.setTag(childData);
			programOnOff.setTextOff(Utilities.updateTextCase(_context.getResources().getString(R.string.Paused)));
			programOnOff.setTextOn(Utilities.updateTextCase(_context.getResources().getString(R.string.Active)));

			programOnOff.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckChanged(View v, boolean isChecked)
				{
					// Builds {id, "activate"}, then sets waitMode and clears checked before
					// calling notifyDataSetChanged, so the row redraws with its spinner and
					// without its child before the task runs.
					String[] ta = new String[1];
					String tc = ((CondensedProgram) v.getTag()).getId() + "";
					ta[0] = tc;
					String[] ca = new String[ta.length + 1];
					for (int i = 0; i < ta.length; i++)
						ca[i] = ta[i];
					ca[ca.length - 1] = "activate";

					((CondensedProgram) v.getTag()).waitMode = true;
					((CondensedProgram) v.getTag()).checked = false;

					notifyDataSetChanged();

					// StringUtils.isEmpty is true for both null and "", so only programs with a
					// real suggested name are reported.
					if (!StringUtils.isEmpty(((CondensedProgram) v.getTag()).getSuggestedName())) {
						AppReportingAsyncTask reportingAsyncTask = new AppReportingAsyncTask();
						reportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_ACTIVATE + "/" + ((CondensedProgram) v.getTag()).getName());
					}

					new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ca);

				}
			});
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Zero children in edit mode or while the program waits; otherwise exactly one.
		return (editMode || this._listDataHeader.get(groupPosition).waitMode ? 0 : 1);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The id is the list position, which changes when rows are dragged, and hasStableIds
		// returns false to match.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		final CondensedProgram headerTitle = (CondensedProgram) getGroup(groupPosition);

		// A null entry or a missing context yields no row view.
		if (headerTitle == null)
		{
			return null;
		}

		final Context context = this._context;
		if (context == null)
		{
			return null;
		}

		int resId = R.layout.list_group_program;

		ViewHolderGroup viewGroup = null;
		// Views and the toggle and checkbox click listeners are set up only when a row is
		// first inflated; recycled rows reuse the holder stored in the view's tag, and the
		// toggle and checkbox tags are refreshed on every bind.
		if (convertView == null)
		{
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(resId, null);

			viewGroup = new ViewHolderGroup();
			viewGroup.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// This tag is set again on every bind below, so recycled rows always point at the
			// program now shown.
			viewGroup.checkBox.setTag(headerTitle);
			viewGroup.txtListChild = (RelativeLayout) convertView.findViewById(R.id.lblListHeaderEx);
			viewGroup.expandableIcon = (TextView) convertView.findViewById(R.id.expandableIcon);
			viewGroup.bottomDivider = convertView.findViewById(R.id.bottomDivider);
			viewGroup.bottomDividerGradient = convertView.findViewById(R.id.bottomDividerGradient);
			viewGroup.editView = convertView.findViewById(R.id.editView);
			viewGroup.programRunTime = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.programRunTime);

			viewGroup.expandableIconLayout = (LinearLayout) convertView.findViewById(R.id.expandableIconLayout);
			viewGroup.toggleButton = (CustomToggleButton) convertView.findViewById(R.id.programToggle);
			if (viewGroup.toggleButton != null) {
				viewGroup.toggleButton.setChecked(false);
				viewGroup.toggleButton.setTag(headerTitle);
				viewGroup.toggleButton.setTextOff(Utilities.updateTextCase(_context.getResources().getString(R.string.Paused)));
				viewGroup.toggleButton.setTextOn(Utilities.updateTextCase(_context.getResources().getString(R.string.Active)));

				viewGroup.toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckChanged(View v, boolean isChecked) {
						String[] ta = new String[1];
						String tc = ((CondensedProgram) v.getTag()).getId() + "";
						ta[0] = tc;
						String[] ca = new String[ta.length + 1];
						for (int i = 0; i < ta.length; i++)
							ca[i] = ta[i];
						ca[ca.length - 1] = "activate";

						((CondensedProgram) v.getTag()).waitMode = true;
						((CondensedProgram) v.getTag()).checked = false;

						notifyDataSetChanged();

						if (!StringUtils.isEmpty(((CondensedProgram) v.getTag()).getSuggestedName())) {
							AppReportingAsyncTask reportingAsyncTask = new AppReportingAsyncTask();
							reportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_ACTIVATE + "/" + ((CondensedProgram) v.getTag()).getName());
						}

						new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ca);

					}
				});

				// Unlike the child toggle, this one does not also check for a null id.
				viewGroup.toggleButton.setEnabled(!headerTitle.waitMode && !headerTitle.isStale());
			}

			// Repeated on every bind below, so a recycled row picks up the current program's
			// waitMode.
			viewGroup.checkBox.setEnabled(headerTitle.waitMode ? false : true);
			viewGroup.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag holds the program currently bound to this row.
					if (((CondensedProgram) v.getTag()).waitMode)
						return;

					((CondensedProgram) v.getTag()).checked = !((CondensedProgram) v.getTag()).checked;
					((CheckBox) v).setChecked(((CondensedProgram) v.getTag()).checked);
					notifyDataSetChanged();
					if (callBack != null)
					{
						// Scans the list and stops early once both flags are true. For example,
						// with [checked fresh, unchecked stale, checked stale] both become true at
						// the third item and (true, true) is sent; with no checked items the loop
						// ends and (false, false) is sent.
						boolean isChecked = false;
						boolean isStale = false;
						for (CondensedProgram source : _listDataHeader)
						{
							if (source.checked && !isChecked)
								isChecked = true;
							if (source.checked && source.isStale())
								isStale = true;
							if (isChecked && isStale)
							{
								callBack.onCheckClick(isChecked, isStale);
								return;
							}
						}

						callBack.onCheckClick(isChecked, isStale);
					}
				}
			});

			// Keeps the holder in the row's tag so that later binds skip the findViewById calls.
			convertView.setTag(viewGroup);

		}
		else
		{
			viewGroup = (ViewHolderGroup) convertView.getTag();
		}

		if (viewGroup != null)
		{
			RelativeLayout txtListChild = viewGroup.txtListChild;

			viewGroup.checkBox.setTag(headerTitle);
			viewGroup.checkBox.setEnabled(headerTitle.waitMode ? false : true);
			if (viewGroup.toggleButton != null) {
				viewGroup.toggleButton.setTag(headerTitle);
				viewGroup.toggleButton.setEnabled(!headerTitle.waitMode && !headerTitle.isStale());
			}

			programName = (TextView) txtListChild.findViewById(R.id.programName);
			// The suggestion header is shown only when determineSuggested is positive.
			txtListChild.findViewById(R.id.suggestHeader).setVisibility(headerTitle.determineSuggested() > 0 ? View.VISIBLE : View.GONE);
			// Shows the part of the name after the last underscore: "Home_Morning_Wake" shows
			// "Wake". A name without an underscore gives lastIndexOf -1, so the whole name is
			// shown.
			programName.setText( Utilities.updateTextCase(headerTitle.getName().substring(headerTitle.getName().lastIndexOf("_") + 1)) );

			// The icon depends on the type string; any other type, including null (since the
			// literal's equals is called), gets the geofence icon.
			if ("Scheduled".equals(headerTitle.getType()))
			{
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsClock_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(
						R.color.colorExpandableCellText));
			}
			else if ("Connected".equals(headerTitle.getType()))
			{
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.programGears_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(
						R.color.colorExpandableCellText));
			}
			else if ("AwayMode".equals(headerTitle.getType()))
			{
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsAway_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(
						R.color.colorExpandableCellText));
			}
			else if ("Notification".equals(headerTitle.getType()))
			{
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsNotification_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(
						R.color.colorExpandableCellText));
			}

			else
			{
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.geoFence_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(
						R.color.colorExpandableCellText));
			}

			// For a stale program, the warning icon and color replace the type icon.
			if (headerTitle.isStale()) {
				((TextView) txtListChild.findViewById(R.id.programIcon)).setText(R.string.warning_unicode);
				((TextView) txtListChild.findViewById(R.id.programIcon)).setTextColor(_context.getResources().getColor(R.color.color_warning));
			}
			
			TextView description = (TextView) txtListChild.findViewById(R.id.programDiscribe);
			if (description != null)
			{
				if (headerTitle.isStale()) {
					description.setText(Utilities.updateTextCase(_context.getResources().getString(R.string.staleText)));
				} else {
					description.setText(Utilities.updateTextCase(headerTitle.getDescription() == null ? Utilities.getInstance()
							.description(_context, headerTitle, true) : headerTitle.getDescription() ));
				}
			}

			// Edit mode hides the expand caret and shows the edit view instead.
			viewGroup.expandableIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
			viewGroup.editView.setVisibility(editMode ? View.VISIBLE : View.GONE);

			final ViewHolderGroup finalViewGroup = viewGroup;
			// The listener is recreated on every bind to capture the current groupPosition; parent
			// must be a DragDropExpandableListView for the cast to succeed.
			viewGroup.expandableIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (((DragDropExpandableListView) parent).isGroupExpanded(groupPosition))
					{
						((DragDropExpandableListView) parent).collapseGroup(groupPosition);
						finalViewGroup.expandableIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
					}
					else
					{
						((DragDropExpandableListView) parent).expandGroup(groupPosition);
						finalViewGroup.expandableIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
					}
					DLAppData.instance().refreshClock(true);
				}
			});
			// resId is reused here to hold the caret string chosen from isExpanded.
			resId = isExpanded ? R.string.caretUp_unicode : R.string.caretDown_unicode;

			viewGroup.expandableIcon.setText(resId);
			if(isExpanded){
				viewGroup.expandableIcon.setContentDescription(this._context.getResources().getString(R.string.accessibility_generciExpansionUp));
			} else{
				viewGroup.expandableIcon.setContentDescription(this._context.getResources().getString(R.string.accessibility_genericExpansionDown));
			}

			((ProgressBar) txtListChild.findViewById(R.id.marker_progress)).setVisibility(headerTitle.waitMode ? View.VISIBLE
					: View.GONE);

			// Outside edit mode, and while not waiting, the divider style follows expansion:
			// collapsed rows get a 1dp strip and a flat color, expanded rows get a 2dp strip and
			// the gradient. At density 2.0 that is 2px versus 4px.
			if (!editMode && !headerTitle.waitMode)
			{
				if (!isExpanded)
				{
					viewGroup.bottomDivider.setVisibility(View.VISIBLE);
					viewGroup.bottomDividerGradient.setVisibility(View.GONE);

					int stripWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, _context.getResources().getDisplayMetrics());
					viewGroup.expandableIconLayout.getChildAt(0).getLayoutParams().width = stripWidth;
					viewGroup.expandableIconLayout.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
				}
				else
				{
					viewGroup.bottomDivider.setVisibility(View.GONE);
					viewGroup.bottomDividerGradient.setVisibility(View.VISIBLE);

					int stripWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, _context.getResources().getDisplayMetrics());
					viewGroup.expandableIconLayout.getChildAt(0).getLayoutParams().width = stripWidth;
					viewGroup.expandableIconLayout.setBackground(_context.getResources().getDrawable(R.drawable.shape_gradient_opacity));
				}
			}
			else
			{
				// The checkbox's checked state is synced from the model only in this branch, in
				// edit mode or while waiting.
				viewGroup.checkBox.setChecked(headerTitle.checked);
				viewGroup.bottomDivider.setVisibility(View.VISIBLE);
				viewGroup.bottomDividerGradient.setVisibility(View.GONE);
				viewGroup.expandableIconLayout.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
			}
		}

		final ViewHolderGroup finalViewGroup1 = viewGroup;
		// Reattached on every bind, replacing the earlier listener on this recycled checkbox.
		viewGroup.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// announce the name of this row, not the last bound one
				TextView rowName = (TextView) finalViewGroup1.txtListChild.findViewById(R.id.programName);
				// Announces the row's name directly followed by the checked or not-checked string,
				// with no separator added.
				finalViewGroup1.checkBox.announceForAccessibility(rowName.getText() + ((finalViewGroup1.checkBox.isChecked() ? _context.getString(R.string.accessibility_checked) : _context.getString(R.string.accessibility_notChecked))));
			}
		});


		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, which shift when rows move, so they are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Child rows can be selected, so the list handles taps on them.
		return true;
	}

}
