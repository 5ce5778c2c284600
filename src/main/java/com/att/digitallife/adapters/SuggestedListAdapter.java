/*
 * Feeds an Android ExpandableListView with suggested programs: an optional header group whose
 * children come from the enters list, an optional header group whose children come from the exits
 * list, then one childless group per entry of the suggestions list. Each program row has an edit
 * button whose listener reads notification preferences, location settings and the stored push key.
 * It may show a yes/no dialog that turns push notifications on, then either hands a prepared
 * program to the OnLocationPermissionRequest callback or saves it through SaveTask. SaveTask calls
 * the program service on a pool thread and, on failure, clears wait flags in the adapter lists and
 * the REST manager's suggested programs. The three lists, each program's waitMode flag and the
 * DLAppData singleton are shared state, and every waitMode change here is followed by
 * notifyDataSetChanged so rows redraw.
 */
package com.att.digitallife.adapters;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter over three lists held by reference. Group indices are laid out as [enter header if
 * enters is non-empty][exit header if exits is non-empty][suggestions in order], and only the
 * header groups have children. Suggestion rows and header children share the
 * list_suggestion_program layout and a similar edit-button flow. They differ in whether they call
 * clone() on the program and whether they may delegate to the permission callback.
 */
public class SuggestedListAdapter extends BaseExpandableListAdapter {
    /**
     * Values compared with CondensedProgram.getType() in getGroupView to pick a suggestion row's
     * icon; any other type, including null, gets the geofence icon.
     */
    protected static final String SCHEDULE = "Scheduled";
    protected static final String ACTIVITY = "Connected";
    protected static final String NOTIFICATION = "Notification";
    protected static final String AWAY_MODE = "AwayMode";
    private static final String SUGGESTION_ADD = "ProgramSuggestions-AddButton";
    private static final String PUSH = "PUSH";
    private static final String OPT_IN = "opt-in";
    /**
     * Programs shown one per group after the header groups; none of them has children. Starts
     * empty, and the four-argument constructor replaces it with the caller's list.
     */
    private ArrayList<CondensedProgram> suggestions = new ArrayList<>();
    /**
     * Programs listed as children of the first header group; when non-empty, that header occupies
     * group 0. setWait and SaveTask match entries here by suggested name to set or clear waitMode.
     */
    private ArrayList<CondensedProgram> enters = new ArrayList<>();
    /**
     * Children of the exit header group, which is group 0 when enters is empty and group 1
     * otherwise. Entries are matched by suggested name, as in enters.
     */
    private ArrayList<CondensedProgram> exits = new ArrayList<>();

    /**
     * Host context, used for inflation, resources and preferences. Row binding casts it to
     * DigitalLifeMainActivity when a program has fewer than seven active days, and SaveTask casts
     * it to BaseFragmentActivity after a successful save, so it must be an instance of each type a
     * path casts to when that path runs.
     */
    private Context mContext;

    /**
     * Receives a prepared program when a child row's edit flow leaves finishing to the caller
     * instead of saving here. It may stay null; every call site checks for null before calling it.
     */
    private OnLocationPermissionRequest locationPermissionRequest;

    /**
     * Each click reads the field when it runs, so setting it later also affects rows already on
     * screen.
     */
    public void setLocationPermissionRequest(
            OnLocationPermissionRequest locationPermissionRequest) {
        this.locationPermissionRequest = locationPermissionRequest;
    }

    /**
     * Leaves all three lists as their initial empty lists, so getGroupCount returns 0.
     */
    public SuggestedListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the three given lists by reference rather than copying them, so later changes by the
     * caller show after notifyDataSetChanged. None may be null, since size() and iteration are
     * called on each without checks.
     */
    public SuggestedListAdapter(Context context, ArrayList<CondensedProgram> condensedPrograms,
            ArrayList<CondensedProgram> enters, ArrayList<CondensedProgram> exits) {
            this.suggestions = condensedPrograms;
            this.enters = enters;
            this.exits = exits;

        this.mContext = context;
    }

    /**
     * Appends a device nickname to a program's name, starts saving it, and marks the matching
     * enter and exit rows as waiting. The nickname is the name attribute of the first "zos-person"
     * device whose deviceuid equals the stored push key, ignoring case. Rows are matched by
     * suggested name, so program need not be the same object held in the lists, but
     * getSuggestedName must be non-null on every list entry visited before a match.
     */
    public void setWait(CondensedProgram program) {
        if (program == null) {
            // A null argument means the globally selected program; the object its clone() returns
            // is the one renamed and saved below.
            program = DLAppData.instance().selectedProgram.clone();
        }
        // The result is cast to a raw HashMap, so getDevicesOfType must return a HashMap or null,
        // keyed by device type.
        HashMap<String, ArrayList<Device>> devicesOfType = (HashMap) DLAppData.instance()
                .getDeviceDataController().getDevicesOfType("zos-person");
        String nickName = null;
        Utilities.getInstance();
        // An empty key or "-1" skips the device lookup, leaving nickName null and the name
        // unchanged.
        String readGoogleKey = Utilities.readGoogleKey();
        // The lookup also needs a non-null map holding a non-empty "zos-person" list.
        if (!StringUtils.isEmpty(readGoogleKey) && !"-1".equals(readGoogleKey)
                && devicesOfType != null
                && devicesOfType.get("zos-person") != null
                && devicesOfType.get("zos-person").size() > 0) {
            Iterator<Device> it = devicesOfType.get("zos-person").iterator();
            while (it.hasNext()) {
                Device next = it.next();
                // Devices without a deviceuid attribute are skipped; the first match wins and the
                // loop stops.
                if (next.getAttribute("deviceuid") != null && readGoogleKey
                        .equalsIgnoreCase(next.getAttribute("deviceuid").getValue())) {
                    nickName = next.getAttributeValue("name");
                    break;
                }
            }
        }
        // Example: name "Leave home" with nickname "Phone" becomes "Leave home Phone". If the name
        // already contains the nickname, nothing is appended, so calling setWait again on the same
        // program does not add it twice.
        if (nickName != null && nickName.length() > 0 && !program.getName().contains(nickName))
            program.setName(program.getName() + " " + nickName);

        // The save is queued on the thread pool before the rows are flagged; SaveTask clears those
        // flags again in onPostExecute if the save fails.
        new SuggestedListAdapter.SaveTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, program);
        // Only the first entry with the same suggested name is flagged in each list. The adapter
        // redraws right after the flag is set, so that row swaps its edit button for the progress
        // view.
        for (CondensedProgram condensedProgram : this.enters) {
            if (!condensedProgram.getSuggestedName()
                    .equals(program.getSuggestedName())) {
                continue;
            } else {
                condensedProgram.waitMode = true;
                this.notifyDataSetChanged();
                break;
            }
        }
        // Same search in exits; a program present in both lists is flagged in each.
        for (CondensedProgram condensedProgram : this.exits) {
            if (!condensedProgram.getSuggestedName()
                    .equals(program.getSuggestedName())) {
                continue;
            } else {
                condensedProgram.waitMode = true;
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Children come from enters only when group 0 is the enter header; every other group reads
     * from exits. Example: with enters empty and exits of size 2, group 0 child 1 returns
     * exits.get(1). getChildrenCount reports 0 for suggestion groups, so the list does not ask for
     * their children.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        ArrayList<CondensedProgram> programs = this.exits;
        if (groupPosition == 0 && this.enters.size() > 0) {
            programs = this.enters;
        }
        return programs.get(childPosititon);
    }

    /**
     * Child ids are plain positions, unique only within one group, which is consistent with
     * hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Example with enters of 2 and exits of 3: group 0 gives 2, group 1 gives 3, and any later
     * group is a suggestion giving 0. With enters empty and exits of 3, group 0 gives 3 and group
     * 1 is already a suggestion giving 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int nChildSize = 0;
        if (groupPosition == 0 && this.enters.size() > 0) {
            nChildSize = this.enters.size();
        } else if (groupPosition == 0 && this.exits.size() > 0
                || groupPosition == 1 && this.exits.size() > 0
                && this.enters.size() > 0) {
            nChildSize = this.exits.size();
        }
        return nChildSize;
    }

    /**
     * Builds a row for one enter or exit program, reusing convertView and its ViewHolderGroup tag
     * when the list passes one back. It then binds the description, wait state and edit-button
     * flow. Returns null if the program at that position is null or no context is held.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CondensedProgram childText = (CondensedProgram) this.getChild(groupPosition, childPosition);

        if (childText == null) {
            return null;
        }

        if (mContext == null) {
            return null;
        }

        ViewHolderGroup viewHolderGroup = null;

        // A fresh row caches its views in a ViewHolderGroup stored as the row tag, so recycled
        // rows skip these findViewById calls and take the else branch.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater
                    .inflate(R.layout.list_suggestion_program, null);

            viewHolderGroup = new ViewHolderGroup();

            viewHolderGroup.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            viewHolderGroup.txtListChild = (RelativeLayout) convertView
                    .findViewById(R.id.lblListHeaderEx);

            viewHolderGroup.expandableIcon = (Button) convertView
                    .findViewById(R.id.editButton);
            viewHolderGroup.progress = convertView
                    .findViewById(R.id.progressWait);

            // The tag is written only when the row is first inflated, so on a recycled row it
            // still names the program the row was built for. The click handler attached below on
            // every bind uses the current program instead.
            viewHolderGroup.expandableIcon.setTag(childText);
            viewHolderGroup.bottomDivider = convertView.findViewById(R.id.bottomDivider);
            viewHolderGroup.bottomDividerGradient = convertView.findViewById(R.id.bottomDividerGradient);
            viewHolderGroup.editView = convertView.findViewById(R.id.editView);
            viewHolderGroup.programRunTime = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.programRunTime);
            viewHolderGroup.iconContainer = (LinearLayout) convertView.findViewById(R.id.expandableIconLayout);

            // A listener that does nothing still makes the row clickable, so taps on the row body
            // are consumed here and only the edit button acts.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            convertView.setTag(viewHolderGroup);

        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();
        }

        if (viewHolderGroup != null) {
            // Forces the nameTime view to a height of 10 dp; applyDimension converts using the
            // screen density, e.g. 20 px at density 2.0.
            viewHolderGroup.txtListChild.findViewById(R.id.nameTime).getLayoutParams().height =
                    (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    10, mContext.getResources().getDisplayMetrics());

            TextView programDiscribe = ((TextView) viewHolderGroup.txtListChild.findViewById(R.id.programDiscribe));
            if (programDiscribe != null) {
                // A stale program shows the shared stale text instead of its description; both
                // texts pass through updateTextCase.
                if (childText.isStale()) {
                    programDiscribe.setText(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.staleText)));
                } else {
                    // Uses the program's own description when present, otherwise one generated by
                    // Utilities.description from the program.
                    String desc = childText.getDescription() != null ? childText.getDescription
                            () : Utilities
                            .getInstance()
                            .description(this.mContext, childText, true);
                    programDiscribe.setText(Utilities.getInstance().updateTextCase(desc));
                }
            }

            if (childText.getActiveDays() != null
                    && childText.getActiveDays().size() > 0) {
                StringBuilder daysString = new StringBuilder();
                if (childText.getActiveDays().size() < 7) {
                    int dayCount = 0;
                    for (Integer i : childText.getActiveDays()) {
                        if (dayCount != 0) {
                            daysString.append(", ");
                        }
                        daysString.append(((DigitalLifeMainActivity)mContext).days.get(i + "").substring(0, 3));
                        dayCount++;
                    }
                }else{
                    daysString.append(mContext.getResources().getString(R.string.everyDay));
                }
            }

            // waitMode decides whether the row shows the progress view or the edit button, never
            // both. setWait and SaveTask set or clear it on list entries and then call
            // notifyDataSetChanged, which re-runs this code.
            if (childText.waitMode) {
                viewHolderGroup.progress.setVisibility(View.VISIBLE);
                viewHolderGroup.expandableIcon.setVisibility(View.GONE);
            } else {
                viewHolderGroup.progress.setVisibility(View.GONE);
                viewHolderGroup.expandableIcon.setVisibility(View.VISIBLE);
            }
            // Every row shows the plain divider and hides the gradient one, which also resets
            // whatever a recycled row had before.
            viewHolderGroup.bottomDivider.setVisibility(View.VISIBLE);
            viewHolderGroup.bottomDividerGradient.setVisibility(View.GONE);

            // The first child of the icon container is narrowed to 1 dp, e.g. 3 px at density 3.0,
            // and the container gets the foreground colour.
            viewHolderGroup.iconContainer.getChildAt(0).getLayoutParams().width = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            1, mContext.getResources().getDisplayMetrics());
            viewHolderGroup.iconContainer.setBackgroundColor(mContext.getResources().getColor
                    (R.color.appForegroundColor));

            // A new listener is attached on every bind, so a recycled row always acts on the
            // program bound now, captured as childText, and on these positions.
            viewHolderGroup.expandableIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two cases need extra steps before the program can be handed off. Location
                    // case: the program has an event trigger whose companion value is empty and
                    // location services are off. Notification case: the program requires a
                    // notification and the per-gateway preference, keyed by gateway id plus
                    // "show_notifications" (e.g. "G1show_notifications"), is not "yes" in any
                    // letter case. Because && binds tighter than ||, either case alone enters this
                    // block.
                    if (childText.getEventTrigger() != null &&
                            StringUtils.isEmpty(childText.getEventTrigger().getCompanionValue())
                            &&
                            !Utilities.isLocationEnabled(mContext)
                            || childText.getRequiredNotification() && !"yes".equalsIgnoreCase(
                            Utilities.getInstance().readPreferences(
                                    DLAppData.instance().getGatewayId() + "show_notifications",
                                    mContext))) {
                        // Only the notification case opens the dialog; the location case on its
                        // own goes to the else branch below and hands the program straight to the
                        // callback.
                        if (childText.getRequiredNotification() && !"yes".equalsIgnoreCase(
                                Utilities.getInstance().readPreferences(
                                        DLAppData.instance().getGatewayId() + "show_notifications",
                                        mContext))) {
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                                    (Context
                                            .LAYOUT_INFLATER_SERVICE);
                            AlertDialog.Builder builderDialog = new AlertDialog.Builder(mContext);
                            // Title and message come from the same two preferences. With
                            // notifications not "yes" and "geo" not "yes", the combined
                            // notifications-and-location strings are used; with notifications
                            // "yes", the location strings; otherwise the notification strings.
                            // Since this dialog opens only when notifications are not "yes", the
                            // "geo" preference decides between the combined text and the
                            // notification-only text.
                            View alertDialogView = inflater.inflate(
                                    R.layout.dialog_delete_warning, null);
                            ((TextView) alertDialogView.findViewById(R.id.tvTitle))
                                    .setText(!"yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications", mContext))
                                            && !"yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    "geo", mContext)) ? R.string.notifications_locations
                                            : "yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications", mContext))
                                            ? R.string.Location
                                            : R.string.notifications);
                            ((TextView) alertDialogView.findViewById(R.id.tvInfo))
                                    .setText(!"yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications", mContext))
                                            && !"yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences("geo", mContext)) ? R.string
                                            .notifications_locations_alert
                                            : "yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications", mContext))
                                            ? R.string.location_alert :
                                            R.string.notification_alert);

                            // The dialog reuses a generic two-button layout; its cancel and delete
                            // buttons are relabelled with the no and yes strings.
                            TextView buttonCancels = (TextView) alertDialogView
                                    .findViewById(R.id.btnCancel);
                            buttonCancels.setText(mContext.getString(R.string.no));

                            TextView buttonDelete = (TextView) alertDialogView
                                    .findViewById(R.id.btnDelete);
                            buttonDelete.setText(mContext.getString(R.string.yes));

                            // The dialog is created before the button listeners are attached so
                            // they can capture it and dismiss it.
                            final AlertDialog alertDialog = builderDialog.create();

                            // Cancel only closes the dialog; nothing is saved or changed.
                            buttonCancels.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            // If notifications already read "yes" by the time of the tap, the
                            // handler completes the hand-off at once. Otherwise it turns push
                            // notifications on and waits for a push key before continuing.
                            buttonDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((Button) v).setText("");
                                    // The preference is read again when yes is tapped. If it reads
                                    // "yes" at this point, the program only gets its notification
                                    // and goes to the callback.
                                    if ("yes".equalsIgnoreCase(Utilities.getInstance()
                                            .readPreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications", mContext))) {
                                        // The program is looked up again by its captured positions
                                        // and clone() is called, so the notification list is set
                                        // on that returned object rather than through childText.
                                        CondensedProgram baseprogram = ((CondensedProgram)getChild(groupPosition,childPosition)).clone();
                                        if (baseprogram.getRequiredNotification()) {
                                            Notification notification = new Notification();
                                            // The country code is the code of the first entry in
                                            // the domain config's country-code list, or null when
                                            // the config or the list is null. When present, the
                                            // list must hold at least one entry for get(0).
                                            notification.setCountryCode(DLAppData.instance()
                                                    .getDomainConfig() != null && DLAppData
                                                    .instance()
                                                    .getDomainConfig()
                                                    .getCountryCodesList() != null ?
                                                    DLAppData
                                                            .instance()
                                                            .getDomainConfig()
                                                            .getCountryCodesList()
                                                            .get(0)
                                                            .getCode() : null);
                                            // The address is the stored push key and the type is
                                            // "PUSH"; the one-element list then replaces the
                                            // program's notifications.
                                            notification.setAddress(Utilities.getInstance()
                                                    .readGoogleKey());
                                            notification.setType("PUSH");
                                            ArrayList<Notification> notificationsList
                                                    = new ArrayList<>();
                                            notificationsList.add(notification);
                                            baseprogram.setNotifications(notificationsList);
                                        }
                                        alertDialog.dismiss();
                                        if (locationPermissionRequest != null) {
                                            locationPermissionRequest.onLocationPermission(baseprogram);
                                        }
                                    } else {
                                        // Marks notifications as on for this gateway, so later
                                        // taps skip this dialog, and stores the gateway id under
                                        // "dlc_guid".
                                        Utilities.getInstance().writePreferences(
                                                DLAppData.instance().getGatewayId()
                                                        + "show_notifications", "yes",
                                                mContext);
                                        Utilities.getInstance().writePreferences(
                                                "dlc_guid",
                                                DLAppData.instance().getGatewayId(),
                                                mContext);
                                        // Starts device registration in the background; the key
                                        // polling further below waits while the stored push key
                                        // still reads "0".
                                        Utilities.getInstance().registerDeviceInBackground("false");

                                        // Category defaults are written only when none of the
                                        // seven per-gateway category flags reads "Yes" in any
                                        // letter case, so a user who already has any category on
                                        // keeps those choices. Each comparison starts from the
                                        // literal, so a null stored value counts as not "Yes".
                                        if (!"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_alarm",
                                                        mContext))
                                                && !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_appointment",
                                                        mContext))
                                                && !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_permit",
                                                        mContext))
                                                && !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_device",
                                                        mContext))
                                                && !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_billing",
                                                        mContext))
                                                && !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                .readPreferences(
                                                        DLAppData.instance().getGatewayId()
                                                                + "show_notifications_maintenance",
                                                        mContext)) &&
                                                !"Yes".equalsIgnoreCase(Utilities.getInstance()
                                                        .readPreferences(
                                                                DLAppData.instance().getGatewayId()
                                                                        + "show_notifications_marketing",
                                                                mContext))) {
                                            // Alarm is turned on in preferences and also on the
                                            // server, through initializePushAlarmOption on a pool
                                            // thread. A server failure is only logged, and the
                                            // task yields null.
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_alarm", "Yes",
                                                    mContext);

                                            AsyncTask<Void, Void, BaseMessage> pushAlarmOptionTask = new
                                                    AsyncTask<Void, Void, BaseMessage>() {
                                                        @Override
                                                        protected BaseMessage doInBackground(Void... v) {
                                                            try {
                                                                return DLAppData.instance()
                                                                        .getRestManager()
                                                                        .initializePushAlarmOption(
                                                                                DLAppData.instance()
                                                                                        .getGatewayId());
                                                            } catch (Exception e) {
                                                                LLog.i("PUSH",
                                                                        "failed to turn on PUSH Alarm Notication from server " +
                                                                                e.toString());
                                                            }
                                                            return null;
                                                        }
                                                    };

                                            pushAlarmOptionTask.executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR);
                                            // Appointment, device, permit, maintenance and billing
                                            // default to "Yes"; marketing defaults to "No" below.
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_appointment",
                                                    "Yes", mContext);
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_device",
                                                    "Yes", mContext);
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_permit",
                                                    "Yes", mContext);
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_maintenance",
                                                    "Yes", mContext);
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_marketing",
                                                    "No", mContext);
                                            Utilities.getInstance().writePreferences(
                                                    DLAppData.instance().getGatewayId()
                                                            + "show_notifications_billing",
                                                    "Yes", mContext);

                                            // The in-memory PushPreference is updated to match:
                                            // ALARM, APPOINTMENT, DEVICE, MAINTENANCE, BILLING and
                                            // PERMIT enabled, MKT disabled. getCategory must
                                            // return a non-null category for each of these names.
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("ALARM")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("APPOINTMENT")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("DEVICE")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("MAINTENANCE")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("BILLING")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("PERMIT")
                                                    .setEnabled(true);
                                            DLAppData.instance().getRestManager().getPushPreference()
                                                    .getCategory("MKT")
                                                    .setEnabled(false);

                                        }
                                        // Whether or not defaults were written, the preference is
                                        // marked active "Y". The shared PushPreference object
                                        // itself is then posted by PostPushFilterAsyncTask.
                                        DLAppData.instance().getRestManager().getPushPreference()
                                                .setActive("Y");
                                        AsyncTask<PushPreference, Integer, BaseMessage> prftask
                                                = new
                                                PostPushFilterAsyncTask();

                                        prftask.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                DLAppData
                                                        .instance()
                                                        .getRestManager()
                                                        .getPushPreference());

                                        // The dialog closes now, before the push key is known, so
                                        // it does not stay open while the key is polled.
                                        alertDialog.dismiss();
                                        // Waits off the main thread for the push key, then
                                        // finishes the flow on the main thread in onPostExecute.
                                        AsyncTask<String, String, String> googleKeyAsyncTask = new
                                                AsyncTask<String, String, String>() {
                                                    @Override
                                                    protected String doInBackground(String... params) {
                                                        // Polls every 50 ms while the stored key reads "0";
                                                        // an interrupt is printed and polling continues. The
                                                        // pool thread stays occupied until the key changes.
                                                        String googleKey;
                                                        // wait until the push registration key is available
                                                        while ("0".equals(Utilities.getInstance()
                                                                .readGoogleKey())) {
                                                            try {
                                                                Thread.sleep(50);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        googleKey = Utilities.getInstance()
                                                                .readGoogleKey();

                                                        return googleKey;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(String googleKey) {
                                                        // A key of "-1" ends the flow here, with nothing
                                                        // saved or handed off.
                                                        if (!"-1".equals(googleKey)) {
                                                            try {
                                                                // Positions captured when the row was bound are
                                                                // resolved against the lists as they stand when the
                                                                // key arrives.
                                                                CondensedProgram baseprogram = ((CondensedProgram)getChild(groupPosition,childPosition)).clone();
                                                                Notification notification = null;
                                                                ContactInfo contact = null;
                                                                contact = new ContactInfo();
                                                                contact.setType("PUSH");
                                                                contact.setOptInStatus("opt-in");
                                                                contact.setId(Integer.valueOf(googleKey));
                                                                String name = null;
                                                                BluetoothAdapter myDevice = BluetoothAdapter
                                                                        .getDefaultAdapter();
                                                                if (myDevice != null && myDevice.getName() != null && myDevice.getName().length() > 0) {
                                                                    name = myDevice.getName();
                                                                    contact.setValue(name);
                                                                } else {
                                                                    contact.setValue(DLAppData.instance().getRestManager().getPushPreference().getModel());
                                                                }

                                                                ArrayList<ContactInfo> contacts = new
                                                                        ArrayList<>();

                                                                // Same notification as in the other branches: first
                                                                // country code or null, the push key as address,
                                                                // type "PUSH".
                                                                notification = new Notification();

                                                                notification.setCountryCode(DLAppData
                                                                        .instance()
                                                                        .getDomainConfig() != null &&
                                                                        DLAppData
                                                                                .instance()
                                                                                .getDomainConfig()
                                                                                .getCountryCodesList
                                                                                        () != null ?
                                                                        DLAppData
                                                                                .instance()
                                                                                .getDomainConfig()
                                                                                .getCountryCodesList()
                                                                                .get(0)
                                                                                .getCode() : null);

                                                                notification.setAddress(Utilities
                                                                        .getInstance()
                                                                        .readGoogleKey());
                                                                notification.setType("PUSH");
                                                                ArrayList<Notification>
                                                                        notificationsList = new
                                                                        ArrayList<>();
                                                                notificationsList.add(notification);
                                                                baseprogram.setNotifications
                                                                        (notificationsList);

                                                                // With location off, or the "geo" preference not
                                                                // "yes", the program goes to the callback.
                                                                // Otherwise, a trigger with an empty companion value
                                                                // also goes to the callback, but only when one is
                                                                // registered; if none is, that case falls through to
                                                                // saving here.
                                                                if (!Utilities.isLocationEnabled(
                                                                        mContext) || !
                                                                        "yes".equalsIgnoreCase(
                                                                                Utilities
                                                                                        .getInstance()
                                                                                        .readPreferences
                                                                                                ("geo",
                                                                                                mContext))) {
                                                                    alertDialog.dismiss();
                                                                    if (locationPermissionRequest !=
                                                                            null) {

                                                                        locationPermissionRequest
                                                                                .onLocationPermission
                                                                                        (baseprogram
                                                                                                );
                                                                    }
                                                                } else if (childText.getEventTrigger() != null
                                                                        && StringUtils.isEmpty(childText.getEventTrigger()
                                                                        .getCompanionValue())
                                                                        && locationPermissionRequest != null) {
                                                                    locationPermissionRequest
                                                                            .onLocationPermission(baseprogram);
                                                                } else {
                                                                    // waitMode is set on the object clone() returned,
                                                                    // which SaveTask then saves. SaveTask's failure path
                                                                    // clears it, and the matching list entries, by
                                                                    // suggested name.
                                                                    baseprogram.waitMode = true;
                                                                    notifyDataSetChanged();
                                                                    SaveTask master = new SaveTask();
                                                                    master.executeOnExecutor(AsyncTask
                                                                            .THREAD_POOL_EXECUTOR,
                                                                            baseprogram);

                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                };
                                        // This task and the push-filter post both run on the
                                        // thread pool, so the order in which they finish is not
                                        // fixed.
                                        googleKeyAsyncTask.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            });
                            // Zero padding lets the inflated layout fill the dialog; show() runs
                            // on the main thread of the click.
                            alertDialog.setView(alertDialogView, 0, 0, 0, 0);
                            alertDialog.show();
                        } else {
                            // Reached when only the location case holds. The program is handed to
                            // the callback, with a push notification attached first when the
                            // program requires one.
                            CondensedProgram baseprogram = ((CondensedProgram)getChild(groupPosition,childPosition)).clone();
                            if (baseprogram.getRequiredNotification()) {

                                Notification notification = null;
                                notification = new Notification();
                                notification.setCountryCode(DLAppData.instance()
                                        .getDomainConfig() != null && DLAppData
                                        .instance()
                                        .getDomainConfig()
                                        .getCountryCodesList() != null ?
                                        DLAppData
                                                .instance()
                                                .getDomainConfig()
                                                .getCountryCodesList()
                                                .get(0)
                                                .getCode() : null);

                                notification.setAddress(Utilities.getInstance()
                                        .readGoogleKey());
                                notification.setType("PUSH");
                                ArrayList<Notification> notificationsList
                                        = new ArrayList<>();
                                notificationsList.add(notification);
                                baseprogram.setNotifications(notificationsList);
                            }
                            if (locationPermissionRequest != null) {

                                locationPermissionRequest.onLocationPermission(baseprogram);
                            }
                        }
                    } else if (childText.getRequiredNotification()) {
                        // Neither case holds, but a notification is required and the preference
                        // already reads "yes". The notification is attached and the program goes
                        // to the callback.
                        CondensedProgram baseprogram = ((CondensedProgram)getChild(groupPosition,childPosition)).clone();
                        if (childText.getRequiredNotification()) {
                            Notification notification = new Notification();
                            notification.setCountryCode(DLAppData.instance()
                                    .getDomainConfig() != null && DLAppData
                                    .instance()
                                    .getDomainConfig()
                                    .getCountryCodesList() != null ?
                                    DLAppData
                                            .instance()
                                            .getDomainConfig()
                                            .getCountryCodesList()
                                            .get(0)
                                            .getCode() : null);
                            notification.setAddress(Utilities.getInstance()
                                    .readGoogleKey());
                            notification.setType("PUSH");
                            ArrayList<Notification> notificationsList
                                    = new ArrayList<>();
                            notificationsList.add(notification);
                            baseprogram.setNotifications(notificationsList);
                        }
                        if (locationPermissionRequest != null) {
                            locationPermissionRequest.onLocationPermission(baseprogram);
                        }
                    } else {
                        // No notification is required and the location case does not apply; the
                        // object clone() returned goes to the callback unchanged.
                        CondensedProgram baseprogram = ((CondensedProgram)getChild(groupPosition,childPosition)).clone();
                        if (locationPermissionRequest != null) {
                            locationPermissionRequest.onLocationPermission(baseprogram);
                        }
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * One group for each non-empty header list, plus one per suggestion. Example: enters of 2,
     * exits empty and suggestions of 3 gives 1 + 3 = 4.
     */
    @Override
    public int getGroupCount() {
        int nGroupSize = 0;
        if (enters.size() > 0) {
            nGroupSize++;
        }
        if (exits.size() > 0) {
            nGroupSize++;
        }
        return nGroupSize + suggestions.size();
    }

    /**
     * Header groups return the first program of their list; suggestion groups subtract the header
     * count from the position.
     */
    @Override
    public Object getGroup(int groupPosition) {

        int nGroupSize = 0;
        if (enters.size() > 0) {
            nGroupSize++;
        }
        if (exits.size() > 0) {
            nGroupSize++;
        }
        if (groupPosition == 0 && enters.size() > 0) {
            return this.enters.get(groupPosition);
        } else if (groupPosition == 0 && exits.size() > 0 || groupPosition == 1
                && exits.size() > 0 && enters.size() > 0) {
            return this.exits.get(0);
        } else {
            // Example: with both headers present, nGroupSize is 2, so position 3 returns
            // suggestions.get(1).
            CondensedProgram program = suggestions.get(groupPosition - nGroupSize);
            return program;
        }
    }

    /**
     * Every group reports id 0, which is consistent with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Builds one of three group rows: enter header, exit header, or a suggestion row with its own
     * edit flow. Every branch inflates a new view and ignores convertView, so group rows are never
     * reused. parent must be the ExpandableListView, because the header toggles cast it.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        int groupSize = enters.size();
        int exitGroupSize = exits.size();
        // Enter header: geofence icon, enter label, and a caret that reflects isExpanded.
        if (groupPosition == 0 && enters.size() > 0) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated even when convertView is supplied.
            convertView = infalInflater.inflate(
                    R.layout.list_suggestion_program_group, null);

            TextView expandIcon = (TextView) convertView
                    .findViewById(R.id.expandableIcon);
            TextView programTime = (TextView) convertView
                    .findViewById(R.id.programName);

            ((TextView) convertView
                    .findViewById(R.id.programIcon)).setText(this.mContext.getString(R.string
                    .geoFence_unicode));
            programTime.setText(this.mContext.getString(R.string.enter_geofence));

            // Caret down when collapsed and up when expanded, with a matching accessibility
            // description.
            expandIcon
                    .setText((!isExpanded) ? R.string.caretDown_unicode : R.string.caretUp_unicode);
                if(isExpanded){
                    expandIcon.setContentDescription(this.mContext.getResources().getString(R
                    .string.accessibility_generciExpansionUp));
                }else{
                expandIcon.setContentDescription(this.mContext.getResources().getString(R
                    .string.accessibility_genericExpansionDown));
                }

            // The caret's container gets the same foreground colour as program rows.
            convertView.findViewById(R.id.expandableIconLayout).setBackgroundColor(this.mContext
                    .getResources().getColor(R.color.appForegroundColor));

            // The caret toggles this group by position through the parent list, then calls
            // refreshClock(true) after each toggle.
            expandIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    } else {
                        ((ExpandableListView) parent).expandGroup(groupPosition);
                    }
                    DLAppData.instance().refreshClock(true);
                }
            });

        } else if (groupPosition == 0 && exits.size() > 0 || groupPosition == 1 &&
                exits.size() > 0 && enters.size() > 0) {

            // Exit header: same as the enter header but with the exit label; it is group 0 when
            // enters is empty and group 1 otherwise.
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(
                    R.layout.list_suggestion_program_group, null);

            TextView expandIcon = (TextView) convertView
                    .findViewById(R.id.expandableIcon);
            TextView programTime = (TextView) convertView
                    .findViewById(R.id.programName);

            ((TextView) convertView
                    .findViewById(R.id.programIcon)).setText(this.mContext.getString(R.string
                    .geoFence_unicode));

            programTime.setText(this.mContext.getString(R.string.exit_geofence));

            // Same toggle as the enter header; this listener is attached before the caret text is
            // set, and that order has no effect.
            expandIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    } else {
                        ((ExpandableListView) parent).expandGroup(groupPosition);
                    }
                    DLAppData.instance().refreshClock(true);
                }
            });
            expandIcon
                    .setText((!isExpanded) ? R.string.caretDown_unicode : R.string.caretUp_unicode);
            convertView.findViewById(R.id.expandableIconLayout).setBackgroundColor(this.mContext
                    .getResources().getColor(R.color.appForegroundColor));

            if(isExpanded){
                expandIcon.setContentDescription(this.mContext.getResources().getString(R
                    .string.accessibility_generciExpansionUp));
            }else{
                expandIcon.setContentDescription(this.mContext.getResources().getString(R
                    .string.accessibility_genericExpansionDown));
            }


        } else {
            // Suggestion row: bound like a child row, but its edit flow works on the list's own
            // program rather than on the result of clone(). When it saves, it does so through
            // SaveTask, and it never calls the permission callback.
            final CondensedProgram childText = (CondensedProgram) this.getGroup(groupPosition);
            if (childText == null) {
                return null;
            }

            if (mContext == null) {
                return null;
            }

            ViewHolderGroup viewHolderGroup = null;
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The holder is rebuilt on each bind here because this branch never reuses
            // convertView.
            convertView = infalInflater
                    .inflate(R.layout.list_suggestion_program, null);

            viewHolderGroup = new ViewHolderGroup();

            viewHolderGroup.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkBox);
            viewHolderGroup.txtListChild = (RelativeLayout) convertView
                    .findViewById(R.id.lblListHeaderEx);

            viewHolderGroup.expandableIcon = (Button) convertView
                    .findViewById(R.id.editButton);
            viewHolderGroup.progress = convertView
                    .findViewById(R.id.progressWait);

            viewHolderGroup.expandableIcon.setTag(childText);
            viewHolderGroup.bottomDivider = convertView.findViewById(R.id.bottomDivider);
            viewHolderGroup.bottomDividerGradient = convertView.findViewById(R.id.bottomDividerGradient);
            viewHolderGroup.editView = convertView.findViewById(R.id.editView);
            viewHolderGroup.programRunTime = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.programRunTime);
            viewHolderGroup.iconContainer = (LinearLayout) convertView.findViewById(R.id.expandableIconLayout);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            convertView.setTag(viewHolderGroup);

            // The displayed name is the part after the last underscore, so "Suggest_Leave home"
            // shows "Leave home". A name without "_" gives lastIndexOf -1, so substring(0) shows
            // it whole; getName must not return null.
            if (viewHolderGroup != null) {
                ((TextView) viewHolderGroup.txtListChild
                        .findViewById(R.id.programName))
                        .setText(Utilities.getInstance().updateTextCase(childText.getName().substring
                                (childText.getName().lastIndexOf("_") + 1)));


                // Icon by type: Scheduled, Connected, AwayMode and Notification each get their own
                // unicode string. Any other type falls to the geofence string. The constant is the
                // receiver of equals, so a null type reaches that last branch.
                if (SCHEDULE.equals(childText.getType())) {
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setText(R.string.programsClock_unicode);
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setTextColor(this.mContext.getResources().getColor(R.color.colorExpandableCellText));
                } else if (ACTIVITY.equals(childText.getType())) {
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setText(R.string.programGears_unicode);
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setTextColor(this.mContext.getResources().getColor(R.color.colorExpandableCellText));
                } else if (AWAY_MODE.equals(childText.getType())) {
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setText(R.string.programsAway_unicode);
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setTextColor(this.mContext.getResources().getColor(R.color.colorExpandableCellText));
                } else if (NOTIFICATION.equals(childText.getType())) {
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setText(R.string.programsNotification_unicode);
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setTextColor(this.mContext.getResources().getColor(R.color.colorExpandableCellText));
                } else {
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setText(R.string.geoFence_unicode);
                    ((TextView) viewHolderGroup.txtListChild
                            .findViewById(R.id.programIcon))
                            .setTextColor(this.mContext.getResources().getColor(R.color.colorExpandableCellText));
                }

                // Same description rule as child rows: stale text, else the program's description,
                // else a generated one.
                TextView programDiscribe = ((TextView) viewHolderGroup.txtListChild.findViewById(R.id.programDiscribe));
                if (programDiscribe != null) {
                    if (childText.isStale()) {
                        programDiscribe.setText(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.staleText)));
                    } else {
                        String desc = childText.getDescription() != null ? childText.getDescription() : Utilities
                                .getInstance()
                                .description(this.mContext, childText, true);
                        programDiscribe.setText(Utilities.getInstance().updateTextCase(desc));
                    }
                }

                if (childText.getActiveDays() != null
                        && childText.getActiveDays().size() > 0) {
                    StringBuilder daysString = new StringBuilder();
                    if (childText.getActiveDays().size() < 7) {
                        int dayCount = 0;
                        for (Integer i : childText.getActiveDays()) {
                            if (dayCount != 0) {
                                daysString.append(", ");
                            }
                            daysString.append(((DigitalLifeMainActivity)mContext).days.get(i + "").substring(0, 3));
                            dayCount++;
                        }
                    }else{
                        daysString.append(mContext.getResources().getString(R.string.everyDay));
                    }
                }
            }

            // waitMode is read from the list's own program, which this row's edit flow sets before
            // saving, so the progress view appears on the redraw that follows.
            if (childText.waitMode) {
                viewHolderGroup.progress.setVisibility(View.VISIBLE);
                viewHolderGroup.expandableIcon.setVisibility(View.GONE);
            } else {
                viewHolderGroup.progress.setVisibility(View.GONE);
                viewHolderGroup.expandableIcon.setVisibility(View.VISIBLE);
            }
            viewHolderGroup.bottomDivider.setVisibility(View.VISIBLE);
            viewHolderGroup.bottomDividerGradient.setVisibility(View.GONE);

            // Same 1 dp width and foreground colour as child rows.
            viewHolderGroup.iconContainer.getChildAt(0).getLayoutParams().width = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            1, mContext.getResources().getDisplayMetrics());
            viewHolderGroup.iconContainer.setBackgroundColor(mContext.getResources().getColor
                    (R.color.appForegroundColor));

            // Only the notification case is checked here; location settings play no part for
            // suggestion rows.
            viewHolderGroup.expandableIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same preference key as the child flow: gateway id plus "show_notifications".
                    if (childText.getRequiredNotification() && !"yes".equalsIgnoreCase(
                            Utilities.getInstance().readPreferences(
                                    DLAppData.instance().getGatewayId() + "show_notifications",
                                    mContext))) {
                        // Fixed notification title and message, unlike the child dialog, which can
                        // also mention location.
                        final LayoutInflater inflater = (LayoutInflater) mContext
                                .getSystemService
                                        (Context.LAYOUT_INFLATER_SERVICE);
                        final AlertDialog.Builder builderDialog = new AlertDialog.Builder(
                                mContext);
                        final View alertDialogView = inflater.inflate(
                                R.layout.dialog_delete_warning, null);
                        ((TextView) alertDialogView.findViewById(R.id.tvTitle))
                                .setText(R.string.notifications);
                        ((TextView) alertDialogView.findViewById(R.id.tvInfo))
                                .setText(R.string.notification_alert);

                        TextView buttonCancels = (TextView) alertDialogView
                                .findViewById(R.id.btnCancel);
                        buttonCancels.setText(mContext.getString(R.string.no));
                        TextView buttonDelete = (TextView) alertDialogView
                                .findViewById(R.id.btnDelete);
                        buttonDelete.setText(mContext.getString(R.string.yes));

                        final AlertDialog alertDialog = builderDialog.create();

                        // Cancel only closes the dialog.
                        buttonCancels.setOnClickListener((new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }));

                        // Yes always turns notifications on here, without the re-check the child
                        // dialog makes.
                        buttonDelete.setOnClickListener((new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Button) v).setText("");
                                Utilities.getInstance().writePreferences(
                                        DLAppData.instance().getGatewayId()
                                                + "show_notifications", "yes",
                                        mContext);
                                Utilities.getInstance().writePreferences(
                                        "dlc_guid",
                                        DLAppData.instance().getGatewayId(),
                                        mContext);
                                Utilities.getInstance().registerDeviceInBackground("false");

                                // Same defaulting rule as the child flow, but equalsIgnoreCase is
                                // called on each stored value, so readPreferences must return
                                // non-null strings for all seven keys.
                                if (!Utilities.getInstance().readPreferences(
                                        DLAppData.instance().getGatewayId() +
                                                "show_notifications_alarm",
                                        mContext).equalsIgnoreCase("Yes")
                                        &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_appointment",
                                                mContext).equalsIgnoreCase("Yes") &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_permit",
                                                mContext).equalsIgnoreCase("Yes") &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_device",
                                                mContext).equalsIgnoreCase("Yes") &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_billing",
                                                mContext).equalsIgnoreCase("Yes") &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_maintenance",
                                                mContext).equalsIgnoreCase("Yes") &&
                                        !Utilities.getInstance().readPreferences(
                                                DLAppData.instance().getGatewayId() +
                                                        "show_notifications_marketing",
                                                mContext).equalsIgnoreCase("Yes")) {
                                    // Same alarm preference and server call as the child flow; a
                                    // server failure is only logged.
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_alarm",
                                            "Yes", mContext);

                                    AsyncTask<Void, Void, BaseMessage> pushAlarmOptionTask = new
                                            AsyncTask<Void, Void, BaseMessage>() {
                                                @Override
                                                protected BaseMessage doInBackground(Void... v) {
                                                    try {
                                                        return DLAppData.instance().getRestManager()
                                                                .initializePushAlarmOption(
                                                                        DLAppData.instance()
                                                                                .getGatewayId());
                                                    } catch (Exception e) {
                                                        LLog.i("PUSH",
                                                                "failed to turn on PUSH Alarm Notication from server " +
                                                                        e.toString());
                                                    }
                                                    return null;
                                                }
                                            };

                                    pushAlarmOptionTask.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR);

                                    // Same category defaults as the child flow: marketing "No",
                                    // the rest "Yes".
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_appointment",
                                            "Yes", mContext);
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_device",
                                            "Yes", mContext);
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_permit",
                                            "Yes", mContext);
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_maintenance",
                                            "Yes", mContext);
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_marketing",
                                            "No", mContext);
                                    Utilities.getInstance().writePreferences(
                                            DLAppData.instance().getGatewayId() +
                                                    "show_notifications_billing",
                                            "Yes", mContext);

                                    // Mirrors the defaults on the in-memory PushPreference; each
                                    // named category must exist.
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("ALARM")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("APPOINTMENT")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("DEVICE")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("MAINTENANCE")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("BILLING")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("PERMIT")
                                            .setEnabled(true);
                                    DLAppData.instance().getRestManager().getPushPreference()
                                            .getCategory("MKT")
                                            .setEnabled(false);

                                }
                                // Activated and posted whether or not the defaults above ran.
                                DLAppData.instance().getRestManager().getPushPreference()
                                        .setActive("Y");
                                AsyncTask<PushPreference, Integer, BaseMessage> prftask =
                                        new
                                                PostPushFilterAsyncTask();

                                prftask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        DLAppData
                                                .instance()
                                                .getRestManager()
                                                .getPushPreference());

                                // The dialog closes before the push key is polled.
                                alertDialog.dismiss();

                                AsyncTask<String, String, String> googleKeyAsyncTask =
                                        new AsyncTask<String,
                                                String,
                                                String>() {
                                            @Override
                                            protected String doInBackground(String... params) {
                                                // Polls every 50 ms while the stored key reads "0",
                                                // holding a pool thread until it changes.
                                                String googleKey;
                                                // wait until the push registration key is available
                                                while ("0".equals(Utilities.getInstance().readGoogleKey())) {
                                                    try {
                                                        Thread.sleep(50);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                googleKey = Utilities.getInstance().readGoogleKey();

                                                return googleKey;
                                            }

                                            @Override
                                            protected void onPostExecute(String googleKey) {
                                                // A key of "-1" ends the flow without saving.
                                                if (!"-1".equals(googleKey)) {
                                                    try {
                                                        // getGroup returns the list entry itself, so its
                                                        // notifications are replaced and waitMode is set on
                                                        // the object the row displays. The next redraw shows
                                                        // the progress view.
                                                        CondensedProgram baseprogram = (CondensedProgram)getGroup(groupPosition);
                                                        Notification notification = null;
                                                        ContactInfo contact = null;
                                                        contact = new ContactInfo();
                                                        contact.setType("PUSH");
                                                        contact.setOptInStatus("opt-in");
                                                        contact.setId(Integer.valueOf(googleKey));
                                                        String name = null;
                                                        BluetoothAdapter myDevice = BluetoothAdapter
                                                                .getDefaultAdapter();
                                                        if (myDevice != null && myDevice.getName() != null && myDevice.getName().length() > 0) {
                                                            name = myDevice.getName();
                                                            contact.setValue(name);
                                                        } else {
                                                            contact.setValue(DLAppData.instance().getRestManager().getPushPreference().getModel());
                                                        }

                                                        ArrayList<ContactInfo> contacts = new
                                                                ArrayList<>();

                                                        notification = new Notification();
                                                        notification
                                                                .setCountryCode(DLAppData.instance().getDomainConfig() != null && DLAppData
                                                                        .instance()
                                                                        .getDomainConfig()
                                                                        .getCountryCodesList() != null ?
                                                                        DLAppData
                                                                                .instance()
                                                                                .getDomainConfig()
                                                                                .getCountryCodesList()
                                                                                .get(0)
                                                                                .getCode()
                                                                        : null);

                                                        notification.setAddress(Utilities.getInstance()
                                                                .readGoogleKey());
                                                        notification.setType("PUSH");
                                                        ArrayList<Notification>
                                                                notificationsList = new
                                                                ArrayList<>();
                                                        notificationsList.add(notification);
                                                        baseprogram.setNotifications(notificationsList);

                                                        // SaveTask's failure path clears this flag, so the
                                                        // row returns to its edit button.
                                                        baseprogram.waitMode = true;
                                                        notifyDataSetChanged();
                                                        SaveTask master = new SaveTask();
                                                        master.executeOnExecutor(
                                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                                baseprogram);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        };
                                googleKeyAsyncTask.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }));
                        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
                        alertDialog.show();
                    } else {
                        // No dialog is needed: the list's own program gets a notification if it
                        // requires one, is flagged as waiting, and is saved directly.
                        CondensedProgram baseprogram = (CondensedProgram)getGroup(groupPosition);
                        Notification notification = null;
                        if (childText.getRequiredNotification()) {

                            notification = new Notification();
                            notification.setCountryCode(DLAppData.instance()
                                    .getDomainConfig() != null && DLAppData
                                    .instance()
                                    .getDomainConfig()
                                    .getCountryCodesList() != null ?
                                    DLAppData
                                            .instance()
                                            .getDomainConfig()
                                            .getCountryCodesList()
                                            .get(0)
                                            .getCode() : null);

                            notification.setAddress(Utilities.getInstance()
                                    .readGoogleKey());
                            notification.setType("PUSH");
                            ArrayList<Notification> notificationsList
                                    = new ArrayList<>();
                            notificationsList.add(notification);
                            baseprogram.setNotifications(notificationsList);
                        }
                        // Setting waitMode on the list entry and redrawing before the save starts
                        // shows the progress view while the request runs.
                        baseprogram.waitMode = true;
                        notifyDataSetChanged();
                        SaveTask master = new SaveTask();
                        master.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                baseprogram);
                    }

                }
            });

        }

        return convertView;
    }


    /**
     * Ids here are positions or 0, so they are not declared stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Child rows are not selectable, so actions come only through the edit button in each row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * Holds the views of one list_suggestion_program row. Child rows keep it as the convertView
     * tag and reuse it; group rows rebuild it on every bind.
     */
    private static class ViewHolderGroup {
        CheckBox checkBox;
        RelativeLayout txtListChild;
        TextView programRunTime;
        TextView expandIcon;
        Button expandableIcon;
        View progress;
        View bottomDivider;
        View bottomDividerGradient;
        View editView;
        LinearLayout iconContainer;

    }

    /**
     * Saves one program through the program service on the thread pool, then either reports
     * success or reverts the wait state. It is an inner class so its callbacks can reach the
     * adapter's lists, context and notifyDataSetChanged; like any AsyncTask, each instance runs
     * once.
     */
    protected class SaveTask extends AsyncTask<CondensedProgram, Void, BaseMessage> {

        /**
         * The program being saved, set in doInBackground and read in onPostExecute; AsyncTask
         * makes that background write visible on the main thread.
         */
        CondensedProgram program;
        /**
         * Built when the task is constructed, from the static main-activity reference rather than
         * mContext, and used only for the error dialog.
         */
        final AlertDialog.Builder builder = new AlertDialog.Builder(DigitalLifeMainActivity.mainActivity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Marks the first REST-manager suggested program whose determineSuggested() result equals
         * this program's, compared with ==. It then saves with the gateway id and a true flag and
         * returns the service's message; onPostExecute treats null as failure.
         */
        @Override
        protected BaseMessage doInBackground(CondensedProgram... objects) {
            program = objects[0];
            // The loop variable shadows the field; this.program is the program being saved.
            for (CondensedProgram program : DLAppData.instance().getRestManager().getSuggestedPrograms()) {
                if (program.determineSuggested() == this.program.determineSuggested()){
                    program.setWaitMode(true);
                    break;
                }
            }

                 return DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(), objects[0], true);

        }



        @Override
        protected void onPostExecute(BaseMessage response) {
            // Success means a non-null message whose status is exactly "0".
            if (response != null && ("0".equals(response.status))) {
                // mContext must be a BaseFragmentActivity on this path.
                if (mContext != null){
                    ((BaseFragmentActivity)mContext).toForeSeeOrNotToForesee();
                }
                // Reports the add through AppReportingAsyncTask, keyed with the SUGGESTION_ADD
                // constant and the suggested name.
                AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
                appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProgramSuggestions-" + SUGGESTION_ADD + "/" + program.getSuggestedName());

            } else {
                // On failure, waitMode is cleared on the saved object and on every enters and
                // exits entry with the same suggested name. StringUtils.equals treats two nulls as
                // equal. It is also cleared on the first matching REST-manager program, followed
                // by one redraw.
                program.waitMode = false;
                for (CondensedProgram condensedProgram : enters) {
                    if (StringUtils.equals(condensedProgram.getSuggestedName(), program.getSuggestedName())) {
                        condensedProgram.waitMode = false;
                    }
                }
                for (CondensedProgram condensedProgram : exits) {
                    if (StringUtils.equals(condensedProgram.getSuggestedName(), program.getSuggestedName())) {
                        condensedProgram.waitMode = false;
                    }
                }
                for (CondensedProgram suggested : DLAppData.instance().getRestManager().getSuggestedPrograms()) {
                    if (suggested.determineSuggested() == program.determineSuggested()) {
                        suggested.setWaitMode(false);
                        break;
                    }
                }
                notifyDataSetChanged();

                // The error dialog is skipped for a null message and for status "400.530"; any
                // other failing status, e.g. "500", shows it.
                if (response != null && !"400.530".equals(response.status))

                {
                    // Inflation uses mContext while the dialog itself comes from builder, so this
                    // path needs both the context and the main activity.
                    LayoutInflater localLayoutInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final View cvView = localLayoutInflater
                            .inflate(R.layout.dialog_general_confirmation, null);
                    ((TextView) cvView
                            .findViewById(R.id.tvConfirmationDialogTitle))
                            .setText(R.string.text_error);
                    ((TextView) cvView
                            .findViewById(R.id.tvConfirmationDialogInfo))
                            .setText(R.string.user_profile_network_error_dialog_header);
                    final TextView cbConfirmDelete = (TextView) cvView
                            .findViewById(R.id.btnConfirmationDialogOK);

                    // A new dialog is created from the task's builder each time this path runs;
                    // its OK button only dismisses it.
                    final AlertDialog alertDialog = builder.create();

                    cbConfirmDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    // Zero padding lets the confirmation layout fill the dialog.
                    alertDialog.setView(cvView, 0, 0, 0, 0);
                    alertDialog.show();
                }

            }
        }
    }

    /**
     * Callback for child rows whose program is handed back instead of saved. It receives the
     * object clone() returned, with any push notification already attached.
     */
    public interface OnLocationPermissionRequest {
        /**
         * Called on the main thread, from click handlers or from a task's onPostExecute; the
         * adapter does not save the program in these cases.
         */
        public void onLocationPermission(CondensedProgram program);
    }

}
