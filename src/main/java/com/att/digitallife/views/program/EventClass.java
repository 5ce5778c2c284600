/*
 * Builds the event-trigger picker for one device category: a header with the category name, a
 * horizontally scrolling strip of device tabs, and an expandable list of the events the tapped
 * device offers. The data constructor runs init, which picks the category by position, may add an
 * "Any" tab, adds one tab per device whose type has rule events, and highlights the tab matching
 * the current trigger. Tapping a tab toggles it: selecting a new tab first calls the listener or
 * deselectAllViews, then fills the list through ProgramEventAdapter and resizes it after layout.
 * selectedDevice is the state shared between taps, and a posted pass pads the strip with blank
 * fillers to the scroller's width.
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

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DyamicDescriptor.RuleEvent;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.digitallife.adapters.ProgramEventAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class EventClass extends LinearLayout {
    /**
     * Prefix of the label given to the "Any" tab, so a stripped type "door_lock" is shown as "Any
     * door lock".
     */
    private final   static  String ANY = "Any ";
    /**
     * Vendor prefixes, and NEST_UK below, are cut from the device type to get the name used both
     * as the icon resource name and in the "Any" label.
     */
    private final   static  String HORT = "horstmann_";
    private final   static  String TADO = "tado_";
    private final   static  String MCO = "mco_";
    private final   static  String NEST = "nest_";
    private final   static  String _sensor = "_sensor";
    private final   static  String contact_sensor = "contact_sensor";
    private final   static  String NEST_UK = "_uk";

    /**
     * Device attribute key that holds the tab label; init reads it and overwrites it on the "Any"
     * tab.
     */
    private final   static  String name = "name";

    /**
     * Resource type passed to getIdentifier: icons are string resources whose text is shown in the
     * icon TextView.
     */
    private final   static  String string = "string";
    private final   static  String tadoHotWaterHeater_unicode = "tadoHotWaterHeater_unicode";
    private final   static  String HEATER = "heater";


    private Context mContext;
    private View mRootView;
    /**
     * Index into mData's key set in iteration order; it must be below the key count or init
     * throws.
     */
    private int position;
    private LinearLayout views;
    /**
     * Category key to its devices; when null, init stops after inflating, leaving no header text
     * or tabs.
     */
    private Map<String, ArrayList<Device>> mData;
    /**
     * Trigger already chosen for the program, or null; used to highlight the matching tab and
     * passed to the adapter.
     */
    private EventTrigger eventTrigger;
    private ExpandableListView elv;
    private HorizontalScrollView eventScroller;
    /**
     * Device configs keyed by device type, fetched once per view; a type with no config or no rule
     * events gets no tab.
     */
    private final HashMap<String, DeviceConfig> dc = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
    /**
     * Device of the expanded tab, or null when none is selected; the "Any" tab has a null guid and
     * is matched by anyType instead.
     */
    private Device selectedDevice;

    /**
     * When set, tapping a new tab calls it with true in place of deselectAllViews.
     */
    private OnDeviceClick callBack1;
    private FrameLayout bottomExpandList;

    /**
     * The one- and two-argument constructors leave mContext null and do not call init, so they
     * build no content.
     */
    public EventClass(Context context) {
        super(context);
    }

    public EventClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here mData is null, so init only inflates the layout and returns at the null-data check.
     */
    public EventClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public EventClass(Context context, Map<String, ArrayList<Device>> data, int position, EventTrigger eventTrigger) {
        super(context);
        this.mContext = context;
        this.eventTrigger = eventTrigger;
        this.mData = data;
        this.position = position;
        init();
    }


    public void setOnDeviceClick (OnDeviceClick listener) {
        this.callBack1 = listener;
    }

    public interface OnDeviceClick {
        public void onDeviceClick(boolean refresh);
    }

    /**
     * Returns 0 when the app package has no resource of that name and type, which init uses to try
     * fallback icons.
     */
    private int getResourceByName (String resourceName, String resourcetype) {
        String pName = mContext.getPackageName();
        int resId = getResources().getIdentifier(resourceName, resourcetype, pName);
        return resId;
    }


    private void init()  {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.action_class, this, true);
        eventScroller = (HorizontalScrollView)mRootView.findViewById(R.id.scroller);
        bottomExpandList = (FrameLayout) mRootView.findViewById(R.id.bottomFrame);
        TextView deviceType;

        deviceType = (TextView)mRootView.findViewById(R.id.deviceCategory);
        elv = (ExpandableListView)mRootView.findViewById(R.id.events);


        if (null == mData) return;
        // The category is picked by its place in the key set's iteration order, so position
        // identifies it only while the map keeps a stable order.
        String[] keyList = mData.keySet().toArray(new String[mData.keySet().size()]);
        String dType = keyList[position];
        String dN = WordUtils.capitalize(Utilities.getInstance().getDisplayName(dType));

        // Two category keys get fixed labels in place of the capitalized display name.
        if ("shades_and_blinds".equals(dType)) {
            dN = getResources().getString(R.string.Shades_and_Blinds);
        } else if (dType.equals("digital-life-system")) {
            Context localizedContext = ( this.mContext);
            dN = Utilities.getInstance().getResourceByName(localizedContext, "dlSystem", string);
        }

        deviceType.setText(Utilities.getInstance().updateTextCase(dN));
        views = (LinearLayout)mRootView.findViewById(R.id.views);
        DisplayMetrics metrics = new DisplayMetrics();
        ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int eventClassSize = mData.get(dType).size();
        // Index -1 is the "Any" slot and borrows the first device as its template; indices 0 to
        // size-1 are the real devices, so n devices give up to n+1 tabs.
        for (int i=-1;i<eventClassSize;i++) {
            boolean loadAnyDevice = false;
            Device aDevice  = mData.get(dType).get((i == -1)?0:(i));

            // Devices whose type has no config or no rule events are skipped, and this test also
            // covers the template at index -1.
            if ( (dc.get(aDevice.getDeviceType()) == null)
                    || (dc.get(aDevice.getDeviceType()).getRuleEvents() == null)
                    || (dc.get(aDevice.getDeviceType()).getRuleEvents().size() == 0)) continue;

            String searchDevice = aDevice.getDeviceType().replace("-", "_");
            // Example: a type "mco-door-lock" becomes "mco_door_lock" and then "door_lock";
            // "nestcam" is then renamed "camera".
            String dmName = searchDevice.replace(HORT, "").replace(TADO, "").replace(MCO, "").replace(NEST, "").replace(NEST_UK, "");
            dmName = dmName.replace("nestcam", "camera");

            // No "Any" tab for a lone device when there is no trigger; otherwise at index -1 the
            // stripped type, with underscores turned back to dashes, must equal the category key,
            // e.g. "door_lock" gives "door-lock".
            if ( !(i ==  -1 && eventClassSize == 1 && eventTrigger == null)) {
                if (i == -1 && (dmName.replace("_", "-").equals(dType))) {

                    loadAnyDevice = false;
                    // With a trigger and a single device, "Any" is offered only if a supportsAny
                    // event has the trigger's label; otherwise one supportsAny event is enough.
                    // Events are looked up by the category key.
                    if (eventTrigger != null && eventClassSize == 1) {
                        for (RuleEvent anEvent : dc.get(dType).getRuleEvents()) {
                            try {
                                if (anEvent.isSupportsAny() && eventTrigger.getEventLabel().equals(anEvent.getEventLabel())) {
                                    loadAnyDevice = true;
                                    break;
                                }
                            } catch(Exception ex) {
                                // an event that cannot be compared is skipped
                            }
                        }
                    } else {
                        for (RuleEvent anEvent : dc.get(dType).getRuleEvents()) {
                            if (anEvent.isSupportsAny()) {
                                loadAnyDevice = true;
                                break;
                            }
                        }
                    }
                    // skip the "Any device" entry if no rule event supports "Any Device".
                    if (!loadAnyDevice) {
                        continue;
                    }


                    // The template gets a null guid, the "Any …" name and anyType, which the
                    // highlight checks and the click handler use to tell it from a real device.
                    aDevice = aDevice.clone();
                    aDevice.setDeviceGuid(null);
                    aDevice.changeAttribute(name, ANY + dmName.replace("_", " "),false);
                    aDevice.anyType = true;
                } else if (i == -1) {
                    continue; // Any device have invalid conditions. Hence skip
                }
            } else {
                continue;
            }

            // Icon lookup falls back to the contact_sensor glyph for names containing "_sensor",
            // then to the hot water heater glyph for names containing "heater"; if all give 0 the
            // icon text is left unset.
            int iconRID = getResourceByName( dmName, string);

            if (iconRID == 0) {
                if (dmName.contains(_sensor)) {
                    iconRID = getResourceByName(contact_sensor, string);
                    dmName = contact_sensor;
                }
            }

            if (iconRID == 0) {
                if (dmName.contains(HEATER)) {
                    iconRID = getResourceByName(tadoHotWaterHeater_unicode, string);
                }
            }

            View lv = inflater.inflate(R.layout.action_item, null);
            // Only the last real device hides its divider; the "Any" tab at -1 keeps one.
            if (i == (eventClassSize -1)) {
                lv.findViewById(R.id.programDivider1).setVisibility(GONE);
            }

            // The tab carries its Device as tag, which the click handler and deselectAllViews read
            // back.
            LinearLayout deviceTab = (LinearLayout) lv.findViewById(R.id.deviceTab);
            deviceTab.setTag(( loadAnyDevice)?aDevice:aDevice );
            deviceTab.setBackgroundColor(ContextCompat.getColor(mContext,R.color.appForegroundColor));

            TextView dmv = ((TextView)lv.findViewById(R.id.ivDeviceStatusIcon));
            TextView deviceName = ((TextView)lv.findViewById(R.id.itemName));
            deviceName.setText(Utilities.getInstance().updateTextCase(loadAnyDevice ? aDevice.getAttributeValue(name) : aDevice.getAttributeValue(name)));

            if (loadAnyDevice) {
                //Bold name for the "Any Device" entry.
                ((TextView)lv.findViewById(R.id.itemName)).setTypeface(FontManager.getClearViewAttBoldTypeface());
            }

            if (iconRID != 0) dmv.setText(iconRID);

            //This condition is to show the icons when they are already selected.
            if (eventTrigger != null && (( loadAnyDevice && (eventTrigger.getDtype() != null && aDevice.getDeviceType().equals(eventTrigger.getDtype())))
                    || (!loadAnyDevice && (eventTrigger.getDguid() != null && aDevice.getDeviceGuid().equals(eventTrigger.getDguid()))))) {
                // Reached when an "Any" tab's type equals the trigger's dtype, or a real tab's
                // guid equals its dguid.
                dmv.setTextColor(ContextCompat.getColor(mContext,R.color.cannedProgramIconColorSelected));
                dmv.setBackgroundResource(R.drawable.shape_circle_programs_background);
            }

            views.addView(lv);

            deviceTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DLAppData.instance().refreshClock(true);

                    // Only the frame's second child is hidden here; deselectAllViews hides every
                    // child.
                    if (bottomExpandList.getChildCount() > 1) {
                        bottomExpandList.getChildAt(1).setVisibility(View.GONE);
                    }

                    // A tap on the tab already selected, matched by guid for real devices or by
                    // anyType for the "Any" tab, restores its plain look and collapses the list.
                    if (null != selectedDevice &&
                            ((null != selectedDevice.getDeviceGuid()  && selectedDevice.getDeviceGuid().equals(((Device)v.getTag()).getDeviceGuid()))
                                    || (selectedDevice.anyType && ((Device)v.getTag()).anyType)))   // Deselect the tapped device.
                    {
                        v.setBackgroundColor(ContextCompat.getColor(EventClass.this.mContext,R.color.appForegroundColor));
                        LinearLayout ll = (LinearLayout) v;
                        ((TextView) ll.getChildAt(1)).setTextColor(ContextCompat.getColor(mContext,R.color.colorTextLight));
                        ((TextView) ll.getChildAt(0)).setTextColor(ContextCompat.getColor(mContext,R.color.colorTextLight));
                        ll.getChildAt(0).setBackgroundResource(R.color.transparent);

                        // A deselected tab that matches the trigger gets its trigger highlight
                        // back, so the program's current choice stays visible.
                        if ( eventTrigger != null && ((selectedDevice.anyType
                                && selectedDevice.getDeviceType().equals(eventTrigger.getDtype()))
                                || (eventTrigger.getDguid() != null && eventTrigger.getDguid().equals(selectedDevice.getDeviceGuid())))) {
                            ((TextView)ll.getChildAt(0)).setTextColor(ContextCompat.getColor(mContext,R.color.cannedProgramIconColorSelected));
                            ll.getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                        }

                        elv.setVisibility(GONE);
                        selectedDevice = null;
                        return;
                    }

                    // Clears the previous selection before this tab is marked: the listener is
                    // told to refresh, or this row resets its own tabs.
                    if (callBack1 != null) {
                        callBack1.onDeviceClick(true);
                    } else {
                        deselectAllViews();
                    }

                    LinearLayout ll = (LinearLayout) v;
                    ((TextView)ll.getChildAt(0)).setTextColor(ContextCompat.getColor(mContext,R.color.cannedProgramIconColorSelected));

                    ll.getChildAt(0).setBackgroundResource(R.drawable.shape_circle_programs_background);
                    ((TextView)ll.getChildAt(1)).setTextColor(ContextCompat.getColor(mContext,R.color.colorProgramsActiveActions));
                    v.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_gradient_opacity));
                    // Stored before the adapter is built, so the next tap can recognise this tab
                    // as selected.
                    selectedDevice = (Device)v.getTag();

                    final ProgramEventAdapter paa = new ProgramEventAdapter(mContext, (Device)v.getTag(), (eventTrigger != null)?eventTrigger:null);
                    elv.setAdapter(paa);
                    elv.setGroupIndicator(null);
                    // Group 0 is expanded and group clicks are consumed by returning true, so
                    // tapping the header cannot collapse the list.
                    elv.expandGroup(0);
                    elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                    elv.setVisibility(VISIBLE);

                    // Posted so it runs after the list is laid out and getHeight returns a
                    // measured value.
                    elv.post(new Runnable() {
                        @Override
                        public void run() {

                            // The first measured height is cached in the tag; later taps, after
                            // the layout params below have enlarged the list, still start from
                            // that original height.
                            if (elv.getTag() == null)
                                elv.setTag(elv.getHeight());
                            float density = DigitalLifeApplication.getAppContext().getResources().getDisplayMetrics().density;

                            int iHeight = Utilities.getInstance().getPixelFromDp((Integer) elv.getTag());
                            // Height is the converted cached height times the child rows plus the
                            // group header, divided by density and rounded up; e.g. iHeight 75, 2
                            // children, density 2 gives 225 / 2 = 112.5, so 113.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) Math.ceil((iHeight * (paa.getChildrenCount(0) + 1)) / density));
                            elv.setLayoutParams(lp);
                        }
                    });
                }
            });
        }

        // Runs after layout so the tab and scroller widths are measured.
        mRootView.post(new Runnable() {

            @Override
            public void run() {
                // The first tab's width is used as the unit; with no tabs no fillers are added.
                int position = (views.getChildCount() == 0) ? eventScroller.getWidth() : views.getChildAt(0).getWidth() * views.getChildCount();
                int horizontalWidth =  eventScroller.getWidth();

                // Widths are taken from the first tab for every tab; e.g. scroller 1080 and two
                // tabs of 300 start at 600, add a 300 filler to reach 900, then a 180 filler to
                // reach 1080.
                while (position < horizontalWidth) {
                    LinearLayout dlList = new LinearLayout(mContext);

                    // A filler is a full tab wide when it fits, otherwise it takes only the
                    // remaining width.
                    if ((views.getChildAt(0).getWidth() + position) <= horizontalWidth) {
                        dlList.setLayoutParams(new LinearLayout.LayoutParams(views.getChildAt(0).getWidth(), views.getHeight()));
                    } else {
                        dlList.setLayoutParams(new LinearLayout.LayoutParams(horizontalWidth - position, views.getHeight()));
                    }
                    dlList.setBackgroundColor(ContextCompat.getColor(mContext,R.color.appForegroundColor));
                    position += views.getChildAt(0).getWidth();
                    views.addView(dlList);
                }

                eventScroller.setBackgroundColor(ContextCompat.getColor(EventClass.this.mContext,android.R.color.transparent));

            }
        });
    }

    /**
     * Hides every child of the bottom frame, then resets each tab in the strip to its plain
     * colours while keeping the trigger match marked; it is called on a tap when no listener is
     * set.
     */
    public void deselectAllViews() {

        for (int i =0; i< bottomExpandList.getChildCount(); i++) {
            bottomExpandList.getChildAt(i).setVisibility(GONE);

        }

        try {

            // Each child of the scroller's first layout is an inflated item whose first child is
            // the device tab; the tab's child 0 is the icon and child 1 the name.
            for (int i =0; i< ((LinearLayout)eventScroller.getChildAt(0)).getChildCount(); i++) {

                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) eventScroller.getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(1)).setTextColor(ContextCompat.getColor(mContext,R.color.colorTextLight));
                ((TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) eventScroller.getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0)).setTextColor(ContextCompat.getColor(mContext,R.color.colorTextLight));
                ((LinearLayout) ((LinearLayout) ((LinearLayout) ((HorizontalScrollView) mRootView.findViewById(R.id.scroller)).getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0).setBackgroundResource(R.color.transparent);

                (((LinearLayout) ((LinearLayout) eventScroller.getChildAt(0)).getChildAt(i)).getChildAt(0)).setBackgroundColor(ContextCompat.getColor(mContext,R.color.appForegroundColor));

                // The Device stored as the tab's tag at build time decides whether the trigger
                // highlight is reapplied.
                Device currDevice = (Device)(((LinearLayout) ((LinearLayout) eventScroller.getChildAt(0)).getChildAt(i)).getChildAt(0)).getTag();

                // A real tab matches by guid, an "Any" tab by type plus anyType; the match keeps
                // its icon in the active-actions colour.
                if (eventTrigger != null && ((eventTrigger.getDguid() != null && eventTrigger.getDguid().equals(currDevice.getDeviceGuid()) ||
                        (eventTrigger.getDtype() != null && eventTrigger.getDtype().equals(currDevice.getDeviceType()) && currDevice.anyType)))) {
                    ((TextView)(((LinearLayout) ((LinearLayout) ((LinearLayout) eventScroller.getChildAt(0)).getChildAt(i)).getChildAt(0)).getChildAt(0))).setTextColor(ContextCompat.getColor(mContext,R.color.colorProgramsActiveActions));
                }

            }

        } catch (Exception e) {
            // filler views without device tabs end the loop
        }
    }
}
