/*
 * Builds one horizontal row of device tabs for a program action editor, taking the category whose
 * key sits at position in the map's key order. The four-argument constructor stores the data and
 * calls init, which inflates the layout and skips devices with no rule actions. It may add an "All
 * ...s" tab in front, highlights the tab matching the current Action and wires each tab's click
 * handler. A tap selects a device and opens an expandable options list backed by
 * ProgramActionAdapter, and selectedDevice remembers that tab between taps so a second tap closes
 * it. When the global selected program has a vacation trigger, taps instead add or remove switch
 * actions in that program's action list, and no options list is shown.
 */
package com.att.digitallife.views.program;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleAction;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.digitallife.adapters.ProgramActionAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

/**
 * A LinearLayout whose content comes from the action_class layout; tabs go into its views
 * container and the options list into the events ExpandableListView.
 */
public class ActionClass extends LinearLayout {

    private static final String ESS = "s";
    private static final String SWITCH = "switch";
    private static final String string = "string";
    private static final String _sensor = "_sensor";
    private static final String contact_sensor = "contact_sensor";
    private static final String tadoHotWaterHeater_unicode = "tadoHotWaterHeater_unicode";
    private static final String heater = "heater";
    private static final String ALL = "All ";
    private static final String name = "name";
    /**
     * Prefixes and a suffix removed from a device type so the remaining name can be looked up as a
     * string resource that holds the tab's icon glyph.
     */
    private static final String HORT = "horstmann_";
    private static final String TADO = "tado_";
    private static final String MCO = "mco_";
    private static final String NEST = "nest_";
    private static final String NEST_UK = "_uk";
    /**
     * Device configurations keyed by device type, read once when the view is built; init looks up
     * the category label here to decide whether an All tab is offered.
     */
    private final HashMap<String, DeviceConfig> dc = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
    private FrameLayout bottomExpandList;
    private ExpandableListView elv;
    /**
     * Category key to devices; only the list under the key at position is rendered.
     */
    private Map<String, ArrayList<Device>> mData;
    private View mRootView;
    private OnSelectedOption callBack2;
    private OnNotSelectedOption callBack3;
    private OnDeviceClick callBack1;
    /**
     * Device of the tab whose options are open, or null; the next tap compares against it to
     * decide between closing and selecting.
     */
    private Device selectedDevice;
    private Context mContext;
    private LinearLayout views;
    /**
     * Index into mData's key order; it must be below the number of keys or init throws.
     */
    private int position;
    /**
     * Action being edited, possibly null; its dguid or dtype decides which tab starts highlighted,
     * and it is handed to each ProgramActionAdapter.
     */
    private Action mAction;

    /**
     * Leaves mContext unset and does not call init, so nothing is inflated.
     */
    public ActionClass(Context context) {
        super(context);
    }

    /**
     * The fields must be assigned before init, because init reads mData, position and mAction.
     */
    public ActionClass(Context context, Map<String, ArrayList<Device>> mData, int idx, Action action) {
        super(context);
        this.mContext = context;
        this.mAction = action;
        this.mData = mData;
        this.position = idx;
        init();

    }

    public ActionClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mData stays null here, so init inflates the layout but builds no tabs and sets no category
     * title.
     */
    public ActionClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * callBack2 is only wrapped into adapters created on later taps, so it should be set before
     * the user taps a tab.
     */
    public void setOnSelectedOption(OnSelectedOption callBack) {
        this.callBack2 = callBack;

    }

    public void setOnNotSelectedOption(OnNotSelectedOption callBack) {
        this.callBack3 = callBack;
    }

    /**
     * When set, it is called with true after a tap selects a device or removes a vacation action,
     * and it replaces the deselectAllViews reset on selection.
     */
    public void setOnDeviceClick(
            OnDeviceClick callBack) {
        this.callBack1 = callBack;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package;
     * callers treat 0 as "no icon".
     */
    private int getResourceByName(String aString, String defType) {
        String packageName = mContext.getPackageName();
        return getResources().getIdentifier(aString, defType, packageName);
    }

    /**
     * Inflates the layout, then, when data is present, titles the row and adds one tab per usable
     * device, plus an optional All tab, and schedules padding to fill the row.
     */
    private void init() {
        String label = null;
        LayoutInflater layoutInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.action_class, this, true);
        bottomExpandList = (FrameLayout) mRootView.findViewById(R.id.bottomFrame);
        TextView tv = (TextView) mRootView.findViewById(R.id.deviceCategory);
        elv = (ExpandableListView) mRootView.findViewById(R.id.events);
        if (mData != null) {
            // The label comes from the map's own key-set order, so which category is shown depends
            // on how the map orders its keys.
            String[] keys = mData.keySet().toArray(new String[mData.keySet().size()]);
            label = keys[position];
            // The display name is capitalised word by word, then two labels are replaced by fixed
            // resource strings.
            String values = Utilities.getInstance().getDisplayName(label);
            values = WordUtils.capitalize(values);
            if (label.equals("shades_and_blinds")) {
                values = getResources().getString(R.string.Shades_and_Blinds);
            } else if (label.equals("digital-life-system")) {
                values = Utilities.getInstance().getResourceByName(
                        mContext, "dlSystem", "string");
            }
            tv.setText(Utilities.getInstance().updateTextCase(values));
            views = (LinearLayout) mRootView.findViewById(R.id.views);

            // mContext must be a FragmentActivity or this cast throws ClassCastException.
            DisplayMetrics metrics = new DisplayMetrics();
            ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int count = mData.get(label).size();
            // index -1 stands for the "All <type>s" entry built from the first device
            for (int i = -1; i < count; i++) {
                Device d = mData.get(label).get(i == -1 ? 0 : i);
                // A device is skipped when its type has no config, no rule actions or an empty
                // rule-action list, or is zos-person; the All pass uses the first device, so it is
                // skipped the same way.
                if (DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig().get(d.getDeviceType()) == null ||
                        DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig().get(d.getDeviceType()).getRuleActions() == null ||
                        DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig().get(d.getDeviceType()).getRuleActions().size() == 0
                        ||
                        "zos-person".equalsIgnoreCase(d.getDeviceType())) {
                    continue;
                }
                // Hyphens become underscores first, and then each fragment is removed wherever it
                // occurs, not only at the start. For example, nest_x-y_uk becomes nest_x_y_uk,
                // then x_y_uk, then x_y, while a plain nestcam type becomes camera.
                String typename = d.getDeviceType().replace("-", "_").replace(HORT, "").replace(TADO, "").replace(MCO, "").replace(NEST, "").replace(NEST_UK, "").replace("nestcam", "camera");
                boolean toContinue = true;
                // With a vacation trigger, toContinue is false for the All pass, so no All tab is
                // built and that pass adds nothing.
                if (i == -1 && DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                    toContinue = false;
                }
                boolean allSupport = false;
                Device fakeAll = null;
                if (toContinue) {
                    // An All tab needs the first device's normalised type to equal the label, more
                    // than one device in the category, and at least one rule action with
                    // supportAll. With a single device allSupport stays false and the pass is
                    // skipped.
                    if (i == -1 && typename.replace("_", "-").equals(label)) {
                        if (mData.get(label).size() > 1) {
                            for (RuleAction ra : dc.get(label).getRuleActions()) {
                                if (ra.isSupportAll()) {
                                    allSupport = true;
                                    break;
                                }
                            }
                        }
                        if (!allSupport) {
                            continue;
                        }
                        // Each non-nestcam device overwrites fakeAll, so the clone comes from the
                        // last such device in the list and carries an except-nestcam attribute.
                        if (d.getDeviceType().equals("nestcam")) {
                            for (Device original : mData.get(label)) {
                                if (!original.getDeviceType().equals("nestcam")) {
                                    fakeAll = original.clone();
                                    Attribute attr = new Attribute();
                                    attr.setLabel("except-nestcam");
                                    attr.setValue("true");
                                    fakeAll.getAttributes().add(attr);
                                }
                            }
                        } else {
                            fakeAll = d.clone();
                        }
                        // A null guid plus anyType marks the All device. For example, typename
                        // smart_plug gives the name "All smart plugs".
                        if (fakeAll != null) {
                            fakeAll.setDeviceGuid(null);
                            fakeAll.changeAttribute("name", ALL + typename.replace("_", " ") + "s", false);
                            fakeAll.anyType = true;
                        }
                    } else if (i == -1) {
                        continue;
                    }
                    // The icon is a string resource named after typename. Any name containing
                    // _sensor falls back to the contact_sensor glyph, and then a name containing
                    // heater falls back to the water-heater glyph.
                    int drawable = getResourceByName(typename, string);
                    if (drawable == 0 && typename.contains(_sensor)) {
                        typename = contact_sensor;
                        drawable = getResourceByName(contact_sensor, string);
                    }
                    if (drawable == 0 && typename.contains(heater)) {
                        drawable = getResourceByName(tadoHotWaterHeater_unicode, string);
                    }
                    View v = layoutInflater.inflate(R.layout.action_item, null);

                    // Only the last real device's tab loses its divider; count excludes the All
                    // pass.
                    if (i == count - 1) {
                        v.findViewById(R.id.programDivider1).setVisibility(GONE);
                    }
                    LinearLayout action = (LinearLayout) v.findViewById(R.id.deviceTab);
                    // The tag carries the Device, or the fake All device, so the click handler and
                    // deselectAllViews can read it back.
                    action.setTag(fakeAll == null ? d : fakeAll);
                    action.setBackgroundColor(ContextCompat.getColor(mContext, R.color.appForegroundColor));
                    TextView icon = (TextView) v.findViewById(R.id.ivDeviceStatusIcon);
                    TextView tdsave = (DefaultItalicTypefaceTextView) v.findViewById(R.id.itemName);
                    // The label is the device's name attribute, and the All tab's label is set in
                    // the bold typeface.
                    tdsave.setText(Utilities.getInstance().updateTextCase(fakeAll == null ? d.getAttributeValue(name) : fakeAll.getAttributeValue(name)));
                    if (fakeAll != null) {
                        ((TextView) v.findViewById(R.id.itemName)).setTypeface(FontManager.getClearViewAttBoldTypeface());
                    }

                    if (drawable != 0) icon.setText(drawable);
                    // The All tab starts highlighted when its type equals mAction's dtype, and a
                    // real device when its guid equals mAction's dguid. i >= 0 keeps the All pass
                    // from matching on the guid of the device it was cloned from.
                    if (mAction != null && ((fakeAll != null && mAction.getDtype() != null && fakeAll.getDeviceType().equals(mAction.getDtype())) ||
                            (i >= 0 && mAction.getDguid() != null && mAction.getDguid().equals(d.getDeviceGuid())))) {
                        icon.setTextColor(ContextCompat.getColor(mContext, R.color.cannedProgramIconColorSelected));
                        icon.setBackgroundResource(R.drawable.shape_circle_programs_background);
                    }

                    // In vacation mode, a tab starts fully selected when some existing action's
                    // dguid ends with this device's guid. Child 0 of the tab is the icon and child
                    // 1 is the name.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        if (DLAppData.instance().selectedProgram.getActions() != null) {
                            for (Action vacationAction : DLAppData.instance().selectedProgram.getActions()) {
                                if (vacationAction.getDguid().endsWith(d.getDeviceGuid())) {
                                    action.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_gradient_opacity));

                                    ((TextView) action.getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.cannedProgramIconColorSelected));
                                    action.getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                                    ((TextView) action.getChildAt(1)).setTextColor(ContextCompat.getColor(mContext, R.color.colorProgramsActiveActions));
                                    break;
                                }
                            }
                        }
                    }
                    views.addView(v);

                    // Each tap either toggles a vacation switch action, closes the already-open
                    // tab, or selects this tab and opens its options list.
                    action.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            DLAppData.instance().refreshClock(true);

                            // Hides the bottom frame's second child, if there is one, before the
                            // new state is shown.
                            if (bottomExpandList.getChildCount() > 1) {
                                bottomExpandList.getChildAt(1).setVisibility(GONE);
                            }

                            // In vacation mode, a tab whose guid equals an action's dguid has that
                            // first matching action removed and is restyled as unselected.
                            // callBack1 is then notified and the handler returns; without a match,
                            // control falls through to add an action.
                            if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                                if (DLAppData.instance().selectedProgram.getActions() != null) {
                                    List<Action> actions = new ArrayList<>();
                                    for (int i = 0; i < DLAppData.instance().selectedProgram.getActions().size(); i++) {
                                        if (DLAppData.instance().selectedProgram.getActions().get(i).getDguid().equals(((Device) arg0.getTag()).getDeviceGuid())) {
                                            DLAppData.instance().selectedProgram.getActions().remove(i);
                                            arg0.setBackgroundColor(ContextCompat.getColor(mContext, R.color.appForegroundColor));

                                            ((TextView) ((LinearLayout) arg0).getChildAt(1)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                                            ((TextView) ((LinearLayout) arg0).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                                            ((LinearLayout) arg0).getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                                            if (callBack1 != null) {
                                                callBack1.onDeviceClick(true);
                                            }
                                            return;
                                        }
                                    }
                                }
                            } else {
                                // Tapping the open tab again, by equal guid or because both are
                                // All devices, resets its style. It restores the initial-action
                                // highlight, hides the list and clears selectedDevice. An
                                // exception in this check is swallowed, and the tap is then
                                // handled as a new selection.
                                if (selectedDevice != null) {
                                    try {
                                        if (((selectedDevice.getDeviceGuid() != null && selectedDevice.getDeviceGuid().equals(((Device) arg0.getTag()).getDeviceGuid())) ||
                                                (selectedDevice.anyType && ((Device) arg0.getTag()).anyType)))
                                        {
                                            arg0.setBackgroundColor(ContextCompat.getColor(mContext, R.color.appForegroundColor));
                                            ((TextView) ((LinearLayout) arg0).getChildAt(1)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                                            ((TextView) ((LinearLayout) arg0).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                                            ((LinearLayout) arg0).getChildAt(0).setBackgroundResource(R.color.transparent);
                                            if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                                                if (mAction != null && ((mAction.getDguid() != null && mAction.getDguid().equals(selectedDevice.getDeviceGuid())) || (selectedDevice.anyType && selectedDevice.getDeviceType().equals(mAction.getDtype())))) {
                                                    ((TextView) ((LinearLayout) arg0).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.cannedProgramIconColorSelected));
                                                    ((LinearLayout) arg0).getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                                                }
                                            }
                                            elv.setVisibility(GONE);
                                            selectedDevice = null;
                                            return;
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }

                            // A new selection is recorded. In vacation mode it also appends a
                            // switch action for the device's guid, creating the action list first
                            // if the program has none.
                            selectedDevice = (Device) arg0.getTag();
                            if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                                Action action = new Action();
                                action.setLabel(SWITCH);
                                action.setDguid(selectedDevice.getDeviceGuid());
                                if (DLAppData.instance().selectedProgram.getActions() == null) {
                                    DLAppData.instance().selectedProgram.setActions(new ArrayList<Action>());
                                }
                                DLAppData.instance().selectedProgram.getActions().add(action);
                            }

                            // The reset has to come before the styling below, or deselectAllViews
                            // would undo the new selection's colours. With callBack1 set, the
                            // other tabs keep their current styling here.
                            if (callBack1 != null) {
                                callBack1.onDeviceClick(true);
                            } else {
                                deselectAllViews();
                            }

                            ((TextView) ((LinearLayout) arg0).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.cannedProgramIconColorSelected));
                            ((LinearLayout) arg0).getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                            ((TextView) ((LinearLayout) arg0).getChildAt(1)).setTextColor(ContextCompat.getColor(mContext, R.color.colorProgramsActiveActions));

                            arg0.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_gradient_opacity));

                            // The adapter is built for the tapped device and the current action,
                            // and callBack2 is wrapped so that an option choice reaches this
                            // view's listener.
                            ProgramActionAdapter pa = new ProgramActionAdapter(
                                    mContext,
                                    (Device) arg0.getTag(),
                                    mAction);
                            if (callBack2 != null) {
                                pa.setOnSelectedOption(new ProgramActionAdapter.OnSelectedOption() {

                                    @Override
                                    public void onOptionSelected() {
                                        callBack2.onOptionSelected();

                                    }
                                });
                            }

                            elv.setAdapter(pa);
                            // Group clicks are consumed so the single group cannot be collapsed,
                            // and group 0 is expanded at once.
                            elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                                @Override
                                public boolean onGroupClick(ExpandableListView parent,
                                                            View v, int groupPosition, long id) {
                                    return true;
                                }
                            });
                            elv.expandGroup(0);
                            elv.setGroupIndicator(null);
                            // In vacation mode the list stays hidden, because a tap only toggles
                            // the switch action.
                            if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                                elv.setVisibility(View.VISIBLE);
                            }
                            // This runs after layout so the list has a measured height. The first
                            // measured height is cached in the list's tag and reused on later
                            // taps. The new height is one row times the children plus the group
                            // header, divided by the density. For example, elem 96, 3 children
                            // and density 2 give 96 * 4 / 2 = 192.
                            elv.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (elv.getTag() == null) {
                                        elv.setTag(elv.getHeight());
                                    }
                                    float density = DigitalLifeApplication.getAppContext().getResources().getDisplayMetrics().density;
                                    // The cached tag is the Integer stored from getHeight on the
                                    // first run, so later taps size the list from that first
                                    // height rather than the current one.
                                    int elem = Utilities.getInstance().getPixelFromDp((Integer) elv.getTag());
                                    elv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.ceil(elem * (pa.getChildrenCount(0) + 1) / density)));
                                }
                            });

                        }
                    });
                }
            }

            // Pad the row with empty cells so it fills the scroller width
            mRootView.post(new Runnable() {

                @Override
                public void run() {
                    // This pads the row so it fills the scroller width, assuming every tab is as
                    // wide as the first. Without tabs it adds nothing. For example, with 120 px
                    // cells, a 500 px scroller and 3 tabs, one full 120 cell is added, then a 20
                    // cell. The counter then jumps to 600 and the loop stops.
                    if (views.getChildCount() == 0) {
                        return;
                    }
                    int currentWidh = views.getChildAt(0).getWidth() * views.getChildCount();
                    int width = mRootView.findViewById(R.id.scroller).getWidth();
                    while (currentWidh < width) {

                        LinearLayout l = new LinearLayout(mContext);
                        if (views.getChildAt(0).getWidth() + currentWidh <= width) {
                            l.setLayoutParams(new LinearLayout.LayoutParams(views.getChildAt(0).getWidth(), views.getHeight()));
                        } else {
                            l.setLayoutParams(new LinearLayout.LayoutParams(width - currentWidh, views.getHeight()));
                        }
                        l.setBackgroundColor(ContextCompat.getColor(mContext, R.color.appForegroundColor));
                        views.addView(l);
                        currentWidh += views.getChildAt(0).getWidth();
                    }
                    // The scroller background is cleared only after the padding cells are in
                    // place.
                    mRootView.findViewById(R.id.scroller).setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                }
            });
        }

    }

    /**
     * Hides every child of the bottom frame, then walks each cell under the scroller's first child
     * and resets its tab's icon and name colours and backgrounds. A cell whose tag's guid equals
     * mAction's dguid gets its icon recoloured; All tabs have a null guid, so they never match
     * here. Any exception, such as a cell without a tab child, ends the walk silently.
     */
    public void deselectAllViews() {
        for (int i = 0; i < ((FrameLayout) mRootView.findViewById(R.id.bottomFrame)).getChildCount(); i++) {
            ((FrameLayout) mRootView.findViewById(R.id.bottomFrame)).getChildAt(i).setVisibility(GONE);
        }
        try {
            for (int i = 0; i < ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildCount(); i++) {
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(1)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight));
                ((LinearLayout) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0).setBackgroundResource(R.color.transparent);
                ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0).setBackgroundColor(ContextCompat.getColor(mContext, R.color.appForegroundColor));
                // Only a tab whose guid matches the edited action gets its icon back in the
                // active-actions colour.
                if (mAction != null && mAction.getDguid() != null && mAction.getDguid().equals(((Device) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0).getTag()).getDeviceGuid())) {
                    ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.colorProgramsActiveActions));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Interface definition for a callback to be invoked when a option selected.
     */
    public interface OnSelectedOption {
        /**
         * Fired when the ProgramActionAdapter of the open device reports that an option was
         * chosen.
         */
        void onOptionSelected();
    }

    /**
     * Interface definition for a callback to be invoked when a option not selected.
     */
    public interface OnNotSelectedOption {
        void onNotOptionSelected();
    }

    /**
     * The code shown passes true on every call: after a tap selects a device, and after a vacation
     * switch action is removed.
     */
    public interface OnDeviceClick {
        /**
         * @param param true/false
         */
        void onDeviceClick(boolean param);
    }

}
