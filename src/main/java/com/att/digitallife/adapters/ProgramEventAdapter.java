/*
 * Fills an expandable list with one group, the device passed in, whose children are the rule
 * events that the device config declares for its device type. For an any-type device, only events
 * flagged as supporting any are shown. Each child row turns the event's label into a readable
 * phrase, highlights the row that matches the trigger passed to the constructor, and on click does
 * one of two things. It either opens an EventOption panel in the enclosing frame layout, or builds
 * an EventTrigger, stores it on the selected program and moves to the program landing screen. For
 * any-type devices, getChildrenCount must run before getChild, because it refills the list that
 * getChild reads.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleEvent;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.EventOption;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramEventAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Read once, when the adapter is built. The group device's type must have an entry here, or
     * the chained lookups in getChild and getChildrenCount fail.
     */
    private HashMap<String, DeviceConfig> dc = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
    /**
     * The trigger supplied by the caller, and may be null. When it is null, no row is highlighted
     * and the quantity and duration extras are empty strings.
     */
    private EventTrigger mLabel;
    /**
     * The single group. Its anyType flag chooses between every rule event of its type and only the
     * events that support any.
     */
    private Device _listDataHeader;
    private static final String true_ = "true";
    private static final String spinner = "spinner";
    /**
     * These constants are keys of the extras map handed to EventOption on click.
     */
    private static final String supportsQuantity = "supportsQuantity";
    private static final String supportsDuration = "supportsDuration";
    private static final String quantity = "quantity";
    private static final String duration = "duration";
    private static final String dguid = "dguid";
    private static final String selected = "selected";
    private static final String string = "string";
    private static final String MODE = "mode";
    private static final String DTYPE = "dtype";
    private static final String NAME = "name";
    private static final String EQUALS = "equals";
    private static final String THERMOSTAT_SET_TO_OFF= "thermostatSetToOff";
    private static final String OVERLAY = "overlay";
    private static final String LOCK = "lock";
    private static final String THERMOSTAT = "thermostat";
    private static final String FAN = "fan";
    private static final String PRECIP_TODAY = "precipitationtoday";
    private static final String positive = "positive";
    private static final String type = "type";
    private static final String companionLabel = "companionLabel";
    private static final String oidLabel = "oidLabel";
    private static final String durationLabel = "durationLabel";
    private static final String durationValue = "durationValue";
    private static final String label = "label";
    private static final String companionValue = "companionValue";
    private static final String value = "value";
    private static final String comparison = "comparison";
    private static final String companion = "companion";
    private static final String WEATHER = "weather";
    /**
     * A companion label with this value adds a trailing space to the row text.
     */
    private static final String lastId = "last-user-id";
    private static final String ANY = "useAny";
    private static final String DASH = "-";
    /**
     * Rebuilt by getChildrenCount for any-type devices and indexed by getChild, so it only holds
     * events with any support.
     */
    private ArrayList<RuleEvent> anyEvents = new ArrayList<RuleEvent>();
    private ArrayList<RuleEvent> andEvents = new ArrayList<RuleEvent>();

    public ProgramEventAdapter(Context context, Device dev, EventTrigger tag) {
        this._context = context;
        mLabel = tag;
        this._listDataHeader = dev;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Child positions index straight into the chosen list, so they must stay below the count
        // from getChildrenCount.
        if( !_listDataHeader.anyType ) {
            return dc.get(_listDataHeader.getDeviceType()).getRuleEvents().get(childPosititon);
        }else if ( _listDataHeader.anyType ){
            return anyEvents.get(childPosititon);
        }else{
            return 0;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Every child belongs to the single group, so groupPosition only matters for getGroup.
        final RuleEvent childText = (RuleEvent) getChild(groupPosition, childPosition);

        // Text, highlight, arrow and click handler are set only when a row is inflated, so a
        // recycled row is not reused.
        convertView = null;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.action_child, null);

            // Dashes become underscores so the label can name a string resource, for example "a-b"
            // becomes "a_b". An event with no UI label falls back to its comparison text.
            String uiText = childText.getUiLabel() != null ? childText.getUiLabel().replace(DASH, "_") : childText.getComparison();
            // Only this label is looked up under an "overlay" prefix, giving
            // "overlaythermostatSetToOff".
            boolean forText = THERMOSTAT_SET_TO_OFF.equals(uiText);
            uiText = forText ? OVERLAY + uiText : uiText;

            // Names with no matching string resource come back unchanged and are shown as they
            // are.
            String eventText = getResourceByName(uiText, string);
            // The "exceeds" wording is shown as "goes above". A motion event whose type is not
            // positive uses the "does not detect motion" wording.
            eventText = eventText.equals(_context.getString(R.string.exceeds)) ? _context.getString(R.string.goesAbove) : eventText;
            eventText = !childText.getType().equals(positive) && eventText.equals(_context.getString(R.string.detectsMotion)) ? _context.getString(R.string.notDetectMotion) : eventText;

            // Negative events get a negation. Text starting with "is", compared
            // case-insensitively, has every occurrence of "is" followed by "not". Any other text
            // gets a prefix: nothing for positive events, "not" for labels containing "lock", and
            // the doesNot string otherwise. The prefix is followed by a space.
            final String spinnerText = (eventText.toLowerCase().startsWith(_context.getString(R.string.is).toLowerCase())  && !childText.getType().equals(positive) ?
                    eventText.replace(_context.getString(R.string.is), _context.getString(R.string.is) + " " + _context.getString(R.string.not)) :
                    (childText.getType().equals(positive) ? "" : ((childText.getUiLabel() != null && childText.getUiLabel().contains(LOCK)) ? _context.getString(R.string.not) : _context.getString(R.string.doesNot)) + " ") + eventText) + (childText.getCompanionLabel() != null && childText.getCompanionLabel().equals(lastId) ? " " : "");

            TextView eType = (TextView) convertView.findViewById(R.id.eventType);
            // Computed from the same trimmed text that the click handler later passes on as the
            // spinner extra.
            boolean containsDash = spinnerText.contains(DASH);
            // On a single pane the text is cut at the first dash, so "Opens - front" shows as
            // "Opens ". On a dual pane the full text is kept.
            eType.setText(Utilities.getInstance().updateTextCase((containsDash ? spinnerText.substring(0, _context.getResources().getBoolean(R.bool.is_dual_pane) ? spinnerText.length() : spinnerText.indexOf(DASH)) : spinnerText)));

            // A row is highlighted when every test below passes. The group matches the trigger by
            // device guid, or the trigger has a dtype and the group is any-type. The types are
            // equal. The companion label matches the trigger's companion OID or duration label, or
            // both are absent. At least one of event label, comparison or duration label matches.
            if( mLabel != null ){
                if  ( ( ((Device)getGroup(groupPosition)).getDeviceGuid() != null && ((Device)getGroup(groupPosition)).getDeviceGuid().equals(mLabel.getDguid() ) || mLabel.getDtype() != null && ((Device)getGroup(groupPosition)).anyType ) ){
                    if( childText.getType().equals(mLabel.getType() )) {
                        if( childText.getCompanionLabel() != null ? ( childText.getCompanionLabel().equals(mLabel.getCompanionOID() ) || childText.getCompanionLabel().equals(mLabel.getDurationLabel() )) : mLabel.getCompanionOID() == null ) {
                            if (((childText.getEventLabel() != null && childText.getEventLabel().equals(mLabel.getEventLabel())) || (childText.getComparison() != null && childText.getComparison().equals(mLabel.getComparison())) || (childText.getDurationLabel() != null && childText.getDurationLabel().equals(mLabel.getDurationLabel())) )) {
                                // A match on the label alone is enough, unless the label contains
                                // "mode" or the comparison is "equals". Rows in those cases share
                                // a label or comparison, so the companion or duration value must
                                // also match.
                                if ((mLabel.getEventLabel() != null && !mLabel.getEventLabel().contains(MODE) && childText.getEventLabel() != null && mLabel.getEventLabel().equals(childText.getEventLabel())) || ( !EQUALS.equals(childText.getComparison()) && childText.getComparison() != null && childText.getComparison().equals(mLabel.getComparison()))) {
                                    convertView.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
                                    // Tag 1 marks the highlighted row. The click handler passes
                                    // whether a tag is present to EventOption.
                                    convertView.setTag(1);
                                } else if ( (childText.getCompanionValue() != null && childText.getCompanionValue().equals(mLabel.getCompanionValue())) || (childText.getDurationValue() != null && childText.getDurationValue().equals(mLabel.getDurationValue())) ) {
                                    convertView.setBackgroundColor(_context.getResources().getColor(R.color.appForegroundColor));
                                    convertView.setTag(1);
                                }
                            }
                        }
                    }
                }
            }

            // The arrow marks rows that open an option panel. This condition must stay identical
            // to the one in the click handler, or the arrow and the click behaviour disagree.
            if( (childText.isSupportsDuration() && !_listDataHeader.anyType)
                    || (childText.isSupportsQuantity() && !_listDataHeader.anyType)
                    || ( childText.getCompanionLabel() != null
                    && !PRECIP_TODAY.equals(childText.getCompanionLabel())
                    && !OVERLAY.equals(childText.getCompanionLabel())
                    && !(childText.getCompanionLabel().contains(FAN))
                    && !(childText.getCompanionLabel().contains(THERMOSTAT)) )
                    ){

                convertView.findViewById(R.id.side_arrow).setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row's parent's parent is cast to FrameLayout below. Its first child is
                    // hidden, and slot 1 holds the option panel.
                    final ViewParent leftLayout = view.getParent().getParent();
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put(label, childText.getEventLabel());
                    extras.put(spinner, spinnerText.contains(DASH) ? spinnerText.substring(0, _context.getResources().getBoolean(R.bool.is_dual_pane) ? spinnerText.length() : spinnerText.indexOf(DASH)) : spinnerText);
                    extras.put(companionLabel, childText.getCompanionLabel());

                    String optionValue = childText.getCompanionValue();
                    // The event's own companion value wins. Otherwise the trigger's value is used,
                    // or null when there is no trigger.
                    optionValue = optionValue != null ? childText.getCompanionValue() : ProgramEventAdapter.this.mLabel != null ? ProgramEventAdapter.this.mLabel.getCompanionValue() : null;
                    extras.put(companionValue, optionValue);

                    // Any-type devices never offer quantity or duration, so both flags are "false"
                    // for them whatever the event supports.
                    extras.put(supportsQuantity, _listDataHeader.anyType ? "false" : "" + childText.isSupportsQuantity());
                    extras.put(supportsDuration, !_listDataHeader.anyType ? "" + childText.isSupportsDuration() : "false" );
                    // The frequency and duration of the existing trigger prefill the panel, and
                    // become empty strings when absent.
                    extras.put(quantity, ProgramEventAdapter.this.mLabel != null && ProgramEventAdapter.this.mLabel.getFrequency() != null ? "" + ProgramEventAdapter.this.mLabel.getFrequency() : "");
                    extras.put(duration, ProgramEventAdapter.this.mLabel != null && ProgramEventAdapter.this.mLabel.getDuration() != null ? "" + ProgramEventAdapter.this.mLabel.getDuration() : "");
                    extras.put(dguid, _listDataHeader.getDeviceGuid());
                    extras.put(type, childText.getType());
                    extras.put(NAME, ((Device) getGroup(groupPosition)).getAttributeValue(NAME));
                    extras.put(comparison, childText.getComparison());
                    extras.put(oidLabel, childText.getOidLabel());
                    extras.put(durationLabel, childText.getDurationLabel());

                    // Same fallback as the companion value: the event's own duration value first,
                    // then the trigger's.
                    optionValue = childText.getDurationValue() != null ? childText.getDurationValue() : (ProgramEventAdapter.this.mLabel != null ? ProgramEventAdapter.this.mLabel.getDurationValue() : null);
                    extras.put(durationValue, optionValue);

                    extras.put(ANY, "" + _listDataHeader.anyType );
                    extras.put(DTYPE, _listDataHeader.getDeviceType());

                    if (
                            (childText.isSupportsDuration() && !_listDataHeader.anyType)
                                    || (childText.isSupportsQuantity() && !_listDataHeader.anyType)
                                    || (childText.getCompanionLabel() != null
                                    && !PRECIP_TODAY.equals(childText.getCompanionLabel())
                                    && !OVERLAY.equals(childText.getCompanionLabel())
                                    && !(childText.getCompanionLabel().contains(FAN))
                                    && !(childText.getCompanionLabel().contains(THERMOSTAT)) )
                            ){
                        // The third argument is true only for the highlighted row, which carries
                        // tag 1.
                        EventOption eventOptions = new EventOption(_context, extras, view.getTag() != null );
                        FrameLayout frameLayout = (FrameLayout) leftLayout;
                        // The list is hidden and slot 1 is replaced, so at most one option panel
                        // sits above it.
                        frameLayout.getChildAt(0).setVisibility(View.GONE);

                        if( frameLayout.getChildCount() == 1)
                            frameLayout.addView(eventOptions);
                        else {
                            frameLayout.removeViewAt(1);
                            frameLayout.addView(eventOptions);
                        }
                    }else{
                        // Events with no options form a complete trigger at once, without asking
                        // the user anything more.
                        EventTrigger eventTrigger = new EventTrigger();
                        eventTrigger.setEventLabel(childText.getEventLabel());
                        eventTrigger.setType(childText.getType());
                        if( childText.getCompanionLabel() != null ) {
                            eventTrigger.setCompanionOID(childText.getCompanionLabel());
                            eventTrigger.setCompanionValue(childText.getCompanionValue());
                        }
                        if( childText.getComparison() != null ){
                            eventTrigger.setComparison(childText.getComparison());
                        }
                        // A specific device is identified by its guid. An any-type trigger instead
                        // carries the device type, which the highlight test in getChildView checks
                        // through getDtype.
                        if( !_listDataHeader.anyType ) {
                            eventTrigger.setDguid(_listDataHeader.getDeviceGuid());
                        }else {
                            eventTrigger.setDtype(_listDataHeader.getDeviceType());
                        }

                        // Stored on the shared app data before navigating, where the next screen
                        // can find it.
                        DLAppData.instance().selectedProgram.setEventTrigger(eventTrigger);

                        ((DigitalLifeMainActivity)_context).showWait(true);
                        Bundle bundle = new Bundle();
                        // Arguments for CustomProgramLanding; their meaning is defined by that
                        // fragment.
                        bundle.putBoolean("option", true);
                        bundle.putInt("location",1 );
                        FragmentTransaction ft = ((DigitalLifeMainActivity)_context).getSupportFragmentManager().beginTransaction();
                        // Replaces the fragment in the main container after the wait indicator is
                        // turned on.
                        ft.replace(R.id.container, CustomProgramLanding.newInstance(bundle)).commit();
                    }
                }
            });
        }
        return convertView;
    }

    private String getResourceByName(String aString, String resourceType) {
        String packageName = _context.getPackageName();
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package. The method then returns the name itself.
        int resId = _context.getResources().getIdentifier(aString, resourceType, packageName);
        return resId == 0 ? aString : _context.getResources().getString( resId );
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if( !_listDataHeader.anyType ){
            // A specific device shows every rule event of its type.
            return dc.get(_listDataHeader.getDeviceType()).getRuleEvents().size();
        }else if (_listDataHeader.anyType ){
            // Counts and collects in one pass, so the returned count always equals the size of
            // anyEvents.
            int i = 0;
            // Cleared first, or each call to this method would append duplicates.
            anyEvents.clear();
            for ( RuleEvent event : dc.get(_listDataHeader.getDeviceType()).getRuleEvents() ){
                //filter out only eventLabels with any support
                if ( event.isSupportsAny() ) {
                    anyEvents.add(event);
                    i++;
                }
            }
            return  i;
        }else{
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Every group position returns the same device, because there is exactly one group.
        return _listDataHeader;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header is inflated on each call, and convertView is not reused.
        view = infalInflater.inflate(R.layout.program_action_header, null);

        // Builds the When string, then a space and the device's name attribute, then a colon.
        StringBuilder header = new StringBuilder();
        header.append(_context.getResources().getString(R.string.When));

        // Weather has no device name to show, so its header is just the When string followed by a
        // colon.
        if (!WEATHER.equals(_listDataHeader.getDeviceType())) {
            header.append(" ");
            header.append(_listDataHeader.getAttributeValue(NAME));
        }
        header.append(":");

        TextView tvDeviceName = (TextView) view.findViewById(R.id.programHeader);
        tvDeviceName.setText(Utilities.getInstance().updateTextCase((header.toString())));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and the child list for any-type devices is rebuilt on each
        // count, so ids are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle clicks through their own listener, so every child stays selectable.
        return true;
    }


}
