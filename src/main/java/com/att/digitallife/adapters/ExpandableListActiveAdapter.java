/*
 * Turns a list of CondensedProgram objects into an expandable list in which each program is one
 * group with at most one child row. getGroupView builds the header row (name, type icon,
 * description, suggestion header, toggle, checkbox, expand caret) and reuses a ViewHolderGroup
 * kept in the view's tag. getChildView inflates a new detail row with edit and run buttons every
 * time. The controls carry their program as a tag, and the listeners read it back, set its
 * waitMode flag and start a Manipulate task on AsyncTask.THREAD_POOL_EXECUTOR, so rows show
 * progress and disable controls while a request is pending. The editMode flag and each program's
 * waitMode decide whether a child row exists and which header decorations appear, and checkbox
 * clicks scan the whole list and report the result through the OnCheckClick callback registered
 * with setOnCheckChanged.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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

/**
 * Custom Adapter to affect how the ExpandableListView is displayed
 * this Adapter specifically is for the active programs
 */
public class ExpandableListActiveAdapter extends DragDropAdapter {
    /**
     * Used to inflate layouts and read resources, and cast to DigitalLifeMainActivity by the edit
     * button, so the adapter must be built with that activity for editing to work.
     */
    private Context _context;

    /**
     * Reassigned on every group bind to the name view of the row being bound, so it only ever
     * refers to the most recently bound header.
     */
    private TextView programName;

    /**
     * Program icon colours as inflated from the layout, restored on rows that are not stale.
     */
    private ColorStateList programIconColors;

    /**
     * Reporting tags for AppReportingAsyncTask; the report string is built as
     * "ProgramSuggestions-" + tag + "/" + program name.
     */
    private static final String SUGGESTION_EDIT = "ProgramSuggestions-EditProgramsButton";
    private static final String SUGGESTION_PAUSE = "ProgramSuggestions-ToggleOff";


    /**
     * Keeps a reference to the caller's list rather than a copy, so the list handed in here and
     * the one returned by getSource are the same object; after changing it, call
     * notifyDataSetChanged.
     */
    public ExpandableListActiveAdapter(Context context, ArrayList<CondensedProgram> listDataHeader) {
        super(context);
        this._context = context;
        this._listDataHeader = listDataHeader;
    }

    @Override
    public ArrayList<CondensedProgram> getSource() {
        return _listDataHeader;
    }

    /**
     * Every group has at most one child, and that child shows the same program as its group, so
     * childPosition is not used.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataHeader.get(groupPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a fresh layout on each call and ignores convertView, so the listeners below are
     * attached to new views each time and their tags always hold the program being bound.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final CondensedProgram childText = (CondensedProgram) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = infalInflater.inflate(R.layout.list_item_program, null);

        LinearLayout txtListChild = (LinearLayout) convertView.findViewById(R.id.lblListItemEx);

        Button edit = (Button) convertView.findViewById(R.id.editProgram);

        final TextView editInfo = (TextView) convertView.findViewById(R.id.editInfo);

        if (edit != null) {
            if (editInfo != null) {
                // The info tip appears when the program has at least one state trigger or its
                // program type is "Locatable"; otherwise the view keeps the visibility set in the
                // layout.
                if ((childText.getStateTriggers() != null && childText.getStateTriggers().size() > 0) || "Locatable".equals(childText.getProgramType()) ){
                    editInfo.setVisibility(View.VISIBLE);
                    CustomToolTip.setup(editInfo);
                }
            }

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Before the edit screen opens, the shared app data gets the action index
                    // reset to 0 and the result of clone() on the group's program, which
                    // CustomProgramLanding then works from.
                    DLAppData.instance().selectedActionIndex = 0;
                    DLAppData.instance().selectedProgram = ((CondensedProgram) getGroup(groupPosition)).clone();
                    ((DigitalLifeMainActivity) _context).changeBar(_context.getString(R.string.cancel), true, R.string.close_unicode);
                    Bundle args = new Bundle();
                    args.putInt("location", 3);
                    // Create new fragment and transaction

                    ((DigitalLifeMainActivity) _context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, CustomProgramLanding.newInstance(args)).commit();

                    // A suggestion report is sent only for programs whose determineSuggested() is
                    // positive, and it goes on the thread pool so the click does not wait for it.
                    if (DLAppData.instance().selectedProgram.determineSuggested() > 0) {
                        AppReportingAsyncTask task = new AppReportingAsyncTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_EDIT + "/" + DLAppData.instance().selectedProgram.getName());
                    }
                }
            });
        }

        Button running = (Button) convertView.findViewById(R.id.runProgram);

        if (running != null) {
            // INVISIBLE rather than GONE keeps the button's space in the row when the program has
            // no id yet or is stale, so the layout does not shift.
            running.setVisibility((childText.getId() == null) ? View.INVISIBLE : (childText.isStale()) ? View.INVISIBLE : View.VISIBLE);
            running.setTag(childText);
            running.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The program is read from the view's tag; the task receives the id as a
                    // string plus the action "run", and waitMode marks the program as having a
                    // request pending.
                    final String[] params = {"" + ((CondensedProgram) v.getTag()).getId(), "run"};
                    ((CondensedProgram) v.getTag()).waitMode = true;
                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            });
        }

        TextView program = (TextView) txtListChild.findViewById(R.id.programDiscribe);

        if (program != null) {

            if (childText.isStale()){
                program.setText(Utilities.updateTextCase(_context.getResources().getString(R.string.staleText)));
            }else{
                // A server-provided description wins; only when it is null does Utilities build
                // one from the program itself.
                String desc = childText.getDescription() == null ? Utilities.getInstance().description(_context, childText, true) : childText.getDescription();
                program.setText(Utilities.updateTextCase(desc));
            }
        }

        CustomToggleButton enabled = (CustomToggleButton) txtListChild.findViewById(R.id.programToggle);

        if (enabled != null) {
            // Starts checked because rows in this adapter stand for active programs, and it is
            // disabled while a request is pending, when the program is stale, or when it has no
            // id.
            enabled.setChecked(true);
            enabled.setEnabled((childText.waitMode || childText.isStale() || childText.getId() == null) ? false : true);
            enabled.setTag(childText);
            enabled.setTextOff(Utilities.updateTextCase(_context.getResources().getString(R.string.Paused)));
            enabled.setTextOn(Utilities.updateTextCase(_context.getResources().getString(R.string.Active)));
            enabled.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

                @Override
                public void onCheckChanged(final View v, final boolean checked) {

                    final String[] params = {"" + ((CondensedProgram) v.getTag()).getId(), "deactivate"};
                    ((CondensedProgram) v.getTag()).waitMode = true;
                    ((CondensedProgram) v.getTag()).checked = false;
                    ExpandableListActiveAdapter.this.notifyDataSetChanged();

                    // Pausing a suggested program (determineSuggested() > 0) also sends a
                    // suggestion report on the thread pool.
                    if (((CondensedProgram) v.getTag()).determineSuggested() > 0) {
                        AppReportingAsyncTask task = new AppReportingAsyncTask();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_PAUSE + "/" + ((CondensedProgram) v.getTag()).getName());
                    }
                    new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Outside edit mode a program has exactly one child unless it is waiting; in edit mode or
        // while waiting it has none, which hides the detail row even if the group is expanded.
        if (!editMode) {
            if (!this._listDataHeader.get(groupPosition).waitMode) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds returns false, so an id names a slot in the list, not
        // a program, and changes when programs are reordered.
        return groupPosition;
    }

    /**
     * Binds a program header through a ViewHolderGroup. Most listeners are attached only when the
     * view is first inflated; the tags, enabled state, per-program text, icons and dividers are set
     * on every bind. Returns null if the program or context is missing.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        //Storing the childText in a final variable for use within the listener
        final CondensedProgram childText =  (CondensedProgram)getGroup(groupPosition);

        // A null program or a missing context yields a null view instead of a bound row.
        if (childText == null) return null;

        Context mContext = this._context;
        if (mContext == null) return null;

        ViewHolderGroup viewGroup = null;

        if (convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_program, null);

            viewGroup = new ViewHolderGroup();

            viewGroup.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            // The tag set here is overwritten on every later bind, because a recycled row shows
            // another program; the listeners attached only once read the tag, not the captured
            // childText, so they always act on the row's current program.
            viewGroup.checkBox.setTag(childText);

            viewGroup.txtListChild = (RelativeLayout) convertView.findViewById(R.id.lblListHeaderEx);
            // The colours are taken from the first inflated icon and kept in a field shared by all
            // rows, so stale rows can be painted with the warning colour and other rows given
            // these colours back.
            programIconColors = ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).getTextColors();
            viewGroup.expandableIcon = (TextView)convertView.findViewById(R.id.expandableIcon);

            viewGroup.bottomDivider = convertView.findViewById(R.id.bottomDivider);
            viewGroup.bottomDividerGradient = convertView.findViewById(R.id.bottomDividerGradient);
            viewGroup.editView = convertView.findViewById(R.id.editView);
            viewGroup.programRunTime = (DefaultCustomTypefaceTextView)convertView.findViewById(R.id.programRunTime);
            viewGroup.expandableIconLayout = (LinearLayout) convertView.findViewById(R.id.expandableIconLayout);
            viewGroup.toggleButton =(CustomToggleButton) convertView.findViewById(R.id.programToggle);

            if (viewGroup.toggleButton != null){
                viewGroup.toggleButton.setChecked(true);
                viewGroup.toggleButton.setTag(childText);
                viewGroup.toggleButton.setTextOff(Utilities.updateTextCase(_context.getResources().getString(R.string.Paused)));
                viewGroup.toggleButton.setTextOn(Utilities.updateTextCase(_context.getResources().getString(R.string.Active)));
                viewGroup.toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckChanged(final View v, final boolean checked) {

                        final String[] params = {"" + ((CondensedProgram) v.getTag()).getId(), "deactivate"};
                        ((CondensedProgram) v.getTag()).waitMode = true;
                        ((CondensedProgram) v.getTag()).checked = false;
                        ExpandableListActiveAdapter.this.notifyDataSetChanged();

                        if (((CondensedProgram) v.getTag()).determineSuggested() > 0) {
                            AppReportingAsyncTask task = new AppReportingAsyncTask();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_PAUSE + "/" + ((CondensedProgram) v.getTag()).getName());
                        }
                        new Manipulate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
                    }
                });

                // Unlike the child row's toggle, this one is not disabled when the program has no
                // id.
                viewGroup.toggleButton.setEnabled((childText.waitMode || childText.isStale()) ? false : true);
            }

            viewGroup.checkBox.setEnabled(!childText.waitMode);
            viewGroup.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // While a request is pending for the program, clicks are ignored and its
                    // checked flag stays as it is.
                    if (((CondensedProgram) v.getTag()).waitMode) {
                        return;
                    }
                    ((CondensedProgram) v.getTag()).checked = ! ((CondensedProgram) v.getTag()).checked;
                    ((CheckBox) v).setChecked(((CondensedProgram) v.getTag()).checked);

                    // The checked flag is flipped on the program itself, then mirrored on the box
                    // and redrawn, so recycled rows restore it from the program later.
                    notifyDataSetChanged();

                    // With no callback registered, only the program's flag changes and nothing is
                    // reported.
                    if (callBack != null) {

                        boolean isChecked = false;
                        boolean isStale = false;

                        // isChecked becomes true if any program is checked, and isStale if any
                        // checked program is stale; the loop stops once both are true. Example:
                        // with A checked and fresh, B unchecked and stale, and C checked and
                        // stale, isChecked is set at A and isStale at C, giving onCheckClick(true,
                        // true); with only A checked the result is (true, false).
                        for (CondensedProgram program: _listDataHeader){
                            if (!isChecked){
                                if (program.checked) {
                                    isChecked = true;
                                }
                            }

                            if (!isStale){
                                if (program.checked){
                                    if (program.isStale()){
                                        isStale = true;
                                    }
                                }
                            }

                            if (isChecked && isStale){
                                break;
                            }
                        }
                        callBack.onCheckClick(isChecked, isStale);
                    }
                }
            });

            convertView.setTag(viewGroup);

        } else {
            // reuse the stored view holder
            viewGroup = (ViewHolderGroup) convertView.getTag();
        }

        // Null only when a recycled view carries no holder in its tag; in that case none of the
        // per-program binding below runs.
        if (viewGroup != null) {

            programName = (TextView) viewGroup.txtListChild.findViewById(R.id.programName);

            // Tags and enabled states are reset on every bind because the once-attached listeners
            // and recycled controls must follow the program now shown.
            viewGroup.checkBox.setTag(childText);
            viewGroup.checkBox.setEnabled(!childText.waitMode);
            if (viewGroup.toggleButton != null) {
                viewGroup.toggleButton.setTag(childText);
                viewGroup.toggleButton.setEnabled((childText.waitMode || childText.isStale()) ? false : true);
            }

            if (childText.determineSuggested() > 0) {
                //show the suggestion header
                viewGroup.txtListChild.findViewById(R.id.suggestHeader).setVisibility(View.VISIBLE);
            } else {
                //hide the suggestion header
                viewGroup.txtListChild.findViewById(R.id.suggestHeader).setVisibility(View.GONE);
            }

            // Only the part after the last underscore is shown: "Home_Morning Lights" becomes
            // "Morning Lights", and a name with no underscore gives lastIndexOf -1, so
            // substring(0) keeps it whole.
            programName.setText(Utilities.updateTextCase(childText.getName().substring(childText.getName().lastIndexOf("_") + 1)));

            // The icon glyph is chosen by program type; any other type, including null, falls
            // through to the geofence glyph. A stale program has it replaced by the warning glyph
            // just below.
            if ("Scheduled".equals(childText.getType())) {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsClock_unicode);
            } else if ("Connected".equals(childText.getType())) {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programGears_unicode);
            } else if ("AwayMode".equals(childText.getType())) {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsAway_unicode);
            } else if ("Notification".equals(childText.getType())) {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsNotification_unicode);
            } else {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.geoFence_unicode);
            }

            // The colour is set in both branches because a recycled row may still carry the
            // warning colour from a stale program it showed before.
            if (childText.isStale()){
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setText(R.string.warning_unicode);
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).
                        setTextColor(_context.getResources().getColor(R.color.color_warning));
            } else {
                ((TextView) viewGroup.txtListChild.findViewById(R.id.programIcon)).setTextColor(programIconColors);
            }

            TextView program = (TextView) viewGroup.txtListChild.findViewById(R.id.programDiscribe);

            if (program != null) {
                if (childText.isStale()){
                    program.setText(Utilities.updateTextCase(_context.getResources().getString(R.string.staleText)));
                }else{
                    String desc = childText.getDescription() == null ? Utilities.getInstance().description(_context, childText, true) : childText.getDescription();
                    program.setText(Utilities.updateTextCase(desc));
                }
            }

            // Edit mode swaps the expand caret for the edit handle view.
            viewGroup.expandableIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            viewGroup.editView.setVisibility(editMode ? View.VISIBLE : View.GONE);

          final ViewHolderGroup viewGroup1 = viewGroup;

          // Reattached on every bind because it captures this bind's groupPosition and parent, and
          // parent must be a DragDropExpandableListView for the casts to succeed. It toggles the
          // group, announces the change for accessibility and then calls refreshClock(true).
          viewGroup.expandableIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final boolean expanded = ((DragDropExpandableListView) parent).isGroupExpanded(groupPosition);

                    if (expanded) {
                        ((DragDropExpandableListView) parent).collapseGroup(groupPosition);
                        viewGroup1.expandableIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                    } else {
                        ((DragDropExpandableListView) parent).expandGroup(groupPosition);
                        viewGroup1.expandableIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                    }

                    DLAppData.instance().refreshClock(true);
                }
            });

            // The caret points up for an expanded group and down for a collapsed one, with a
            // matching spoken description.
            int caret = (isExpanded) ? R.string.caretUp_unicode : R.string.caretDown_unicode;
            viewGroup.expandableIcon.setText(caret);

            // Content description for accessibility
            if (isExpanded) {
                viewGroup.expandableIcon.setContentDescription(_context.getResources().getString(R.string.accessibility_generciExpansionUp));
            } else {
                viewGroup.expandableIcon.setContentDescription(_context.getResources().getString(R.string.accessibility_genericExpansionDown));
            }
            ((ProgressBar) viewGroup.txtListChild.findViewById(R.id.marker_progress)).setVisibility(childText.waitMode ? View.VISIBLE : View.GONE);

            // Normal mode with no pending request: a collapsed row shows the plain divider, a 1dp
            // first child and the foreground colour, while an expanded row shows the gradient
            // divider, a 2dp first child and the gradient background. applyDimension turns dp into
            // pixels, for example 2dp at density 2.0 gives 4 px.
            if (!editMode && !childText.waitMode) {
                if (!isExpanded) {
                    viewGroup.bottomDivider.setVisibility(View.VISIBLE);
                    viewGroup.bottomDividerGradient.setVisibility(View.GONE);
                    viewGroup.expandableIconLayout.getChildAt(0).getLayoutParams().width =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, _context.getResources().getDisplayMetrics());
                    viewGroup.expandableIconLayout.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
                } else {
                    viewGroup.bottomDivider.setVisibility(View.GONE);
                    viewGroup.bottomDividerGradient.setVisibility(View.VISIBLE);
                    viewGroup.expandableIconLayout.getChildAt(0).getLayoutParams().width =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, _context.getResources().getDisplayMetrics());
                    viewGroup.expandableIconLayout.setBackground(_context.getResources().getDrawable(R.drawable.shape_gradient_opacity));
                }
            } else {
                // In edit mode or while waiting, the box shows the program's checked flag, and the
                // plain divider and foreground background are used whatever the expansion state.
                viewGroup.checkBox.setChecked(childText.checked);
                viewGroup.bottomDivider.setVisibility(View.VISIBLE);
                viewGroup.bottomDividerGradient.setVisibility(View.GONE);
                viewGroup.expandableIconLayout.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
            }
        }

        final ViewHolderGroup viewGroup2 = viewGroup;
        // Replaced on every bind. Whenever the box changes state it announces the row's current
        // name followed by the checked or not-checked string, and it reads the name from the
        // holder so recycled rows speak the program they now show.
        viewGroup.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                viewGroup2.checkBox.announceForAccessibility(((TextView) viewGroup2.txtListChild.findViewById(R.id.programName)).getText() + (viewGroup2.checkBox.isChecked() ? _context.getString(R.string.accessibility_checked) : _context.getString(R.string.accessibility_notChecked)));
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because group and child ids are positions, which do not stay with a program when
        // the list changes.
        return false;
    }

    /**
     * Until a callback is registered, checkbox clicks still update programs but report nothing.
     */
    public void setOnCheckChanged(OnCheckClick callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * checked is true when any program in the list is checked; containStaleNotification is true
     * when any checked program is stale.
     */
    public interface OnCheckClick {
        public void onCheckClick(boolean checked, boolean containStaleNotification);
    }

    /**
     * Read by the checkbox click listener on each click and null-checked first, so registering or
     * replacing it later works for rows that already exist.
     */
    private OnCheckClick callBack;

}
