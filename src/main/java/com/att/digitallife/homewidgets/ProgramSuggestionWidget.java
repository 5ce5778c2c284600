/*
 * Shows up to two suggested programs on the home screen and lets the user add one, close the
 * widget, hide suggestions for good, or open the full suggestion list. initializeComponents fills
 * the two rows from Utilities.sortSuggestions, and onClick sends each tap to its handler. An Add
 * tap sets selectedSuggestion and calls SaveSuggestedProgramPreProcessing. That method may first
 * ask for push consent, add the location device name, ask for location settings or permission, or
 * create place and person devices, and then it starts SaveSuggestedProgram. Any step that must
 * wait keeps the program in pendingSuggestion or in a callback, and re-enters the preprocessing
 * from the top.
 */
package com.att.digitallife.homewidgets;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.AsynTaskGetPhysicalAddressAndProceedToDeviceCreation;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.customviews.CustomToolTipPopupWindow;
import com.att.digitallife.fragments.UserDashboardFragment;
import com.att.digitallife.geofence.CreateEditGeofenceLocationActivity;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Home widget suggesting up to two programs for the user to add.
 */
public class ProgramSuggestionWidget extends BaseOneWayHomeWidgetLayout implements View.OnClickListener {

    /**
     * Tags passed to AppReportingAsyncTask when the user closes the widget, taps an Add button, or
     * opens the more-suggestions link.
     */
    private static final String TAG_SUGGESTION_CANCELLED = "ProgramSuggestions-Cancelled";
    private static final String TAG_SUGGESTION_ADD = "ProgramSuggestions-AddButton";
    private static final String TAG_MORE_SUGGESTION = "ProgramSuggestions-MoreSuggestedProgramsLink";
    /**
     * Used as the Notification type on push-enabled programs and as the ContactInfo type after
     * opt-in.
     */
    private static final String PUSH = "PUSH";
    private static final String OPT_IN = "opt-in";
	/**
	 * Info icons are visible only for rows holding a Locatable program, and each one anchors the
	 * geofence help tooltip.
	 */
	private View           ivInfo1Icon, ivInfo2Icon;

    private Button btn1Yes;

    private TextView tvSuggestedProgram1Name;
    private TextView tvSuggestedProgram2Name;
    private Button btn2Yes;
    private View progress1Program;
    private View check1Program;

    private View progress2Program;
    private View check2Program;
    /**
     * Items 0 and 1 back rows 1 and 2, and SaveSuggestedProgram reads suggestions.get(row - 1), so
     * the order must match the order used when the rows were filled.
     */
    private ArrayList<CondensedProgram> suggestions;
    /**
     * Holds 1 or 2 for the row whose Add was tapped and -1 when none is; SaveSuggestedProgram
     * copies it when it is constructed.
     */
    private int selectedSuggestion = -1;
    private CustomToolTipPopupWindow tooltip;
    /**
     * Request code for the geofence location screen, checked again in OnActivityResult.
     */
    public final int CHANGE_LOCATION_ACTIVITY_CODE = 1660;
    /**
     * The context given to the constructors; the permission paths cast it to
     * DigitalLifeMainActivity, so those paths throw ClassCastException under any other host.
     */
    private Context mContext;
	/**
	 * The program waiting on location settings, permission or the geofence screen.
	 * PermissionUpdated and OnActivityResult replay it, and processLocatableProgram sets it back
	 * to null once the checks pass.
	 */
	private CondensedProgram pendingSuggestion = null;
    /**
     * Starts true and is only ever set to false: when a Locatable program already exists, or when
     * the geofence screen returns RESULT_FIRST_USER.
     */
    private boolean bIsFirstGeoProgram = true;


	/**
	 * Both constructors keep the context in mContext for the later casts and permission checks.
	 */
	public ProgramSuggestionWidget(final Context context) {
		super(context);
        mContext= context;
	}

	public ProgramSuggestionWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext= context;
	}

    @Override
    protected void initializeComponents() {

        TextView tvExitLayout = (TextView) findViewById(R.id.ftvExitLayout);
        tvSuggestedProgram1Name = (TextView) findViewById(R.id.tvSuggestedProgram1Name);
        TextView tvSuggestedProgram1Description = (TextView) findViewById(R.id.tvSuggestedProgram1Description);
        btn1Yes = (Button) findViewById(R.id.btn1Add);
        progress1Program = findViewById(R.id.processing1Program);
        check1Program = findViewById(R.id.check1Program);
        TextView tvMoreSuggestions = (TextView) findViewById(R.id.moreSuggestions);
        // One tooltip is created per initialization and reused by both info icons.
        tooltip = new CustomToolTipPopupWindow(context);

        tvSuggestedProgram2Name = (TextView) findViewById(R.id.tvSuggestedProgram2Name);
        TextView tvSuggestedProgram2Description = (TextView) findViewById(R.id.tvSuggestedProgram2Description);
        btn2Yes = (Button) findViewById(R.id.btn2Add);
        progress2Program = findViewById(R.id.processing2Program);
        check2Program = findViewById(R.id.check2Program);



        TextView tvNeverShowSuggestions = (TextView) findViewById(R.id.neverShowSuggestions);
        ivInfo1Icon = findViewById(R.id.info1Icon);
		ivInfo2Icon = findViewById(R.id.info2Icon);
        View llSlide1Icon = findViewById(R.id.llSlide1Icon);
        View llSlide2Icon = findViewById(R.id.llSlide2Icon);

        tvExitLayout.setOnClickListener(this);
        btn1Yes.setOnClickListener(this);
        btn2Yes.setOnClickListener(this);
		ivInfo1Icon.setOnClickListener(this);
		ivInfo2Icon.setOnClickListener(this);
        tvMoreSuggestions.setOnClickListener(this);
        tvNeverShowSuggestions.setOnClickListener(this);

        // Counts filled rows: 0 fills row 1, 1 fills row 2, and a third suggestion ends the loop.
        int count = 0;
        suggestions = Utilities.getInstance().sortSuggestions(null);

        // A global flag decides whether the never-show link is offered at all; GONE also removes
        // its space.
        if(DLAppData.bShowNeverShowSuggestion) {
            tvNeverShowSuggestions.setVisibility(View.VISIBLE);
        }else {
            tvNeverShowSuggestions.setVisibility(View.GONE);
        }

        for (CondensedProgram suggest : suggestions) {
            // Each suggestion starts with an empty notification list, so a program saved without
            // passing the push branch carries no notifications.
            suggest.setNotifications(new ArrayList<Notification>());
            if (count == 0) {
				// Only the program type "Locatable" shows the slide and info icons; any other type
				// hides both.
				showViewIfLocatableProgram(suggest.getProgramType().equals("Locatable"), llSlide1Icon,ivInfo1Icon);
                tvSuggestedProgram1Name.setTag(suggest);
				// The label is the text after the last underscore, so "Prog_Away Alert" shows as
				// "Away Alert"; with no underscore lastIndexOf gives -1, the substring starts at
				// 0, and the whole name is shown.
				String programName = suggest.getName().substring(suggest.getName().lastIndexOf("_") + 1);
				programName = Utilities.updateTextCase(programName);
				tvSuggestedProgram1Name.setText(programName);
                tvSuggestedProgram1Description.setText(Utilities.getInstance().description(getContext(), suggest,true));
            } else if (count == 1) {
                // The second row's container is made visible only when a second suggestion exists;
                // otherwise it keeps the visibility set in the layout.
                findViewById(R.id.llSecondSuggestion).setVisibility(View.VISIBLE);
				showViewIfLocatableProgram(suggest.getProgramType().equals("Locatable"), llSlide2Icon, ivInfo2Icon);
				tvSuggestedProgram2Name.setTag(suggest);
				String programName = suggest.getName().substring(suggest.getName().lastIndexOf("_") + 1);
				programName = Utilities.updateTextCase(programName);
                tvSuggestedProgram2Name.setText(programName);
                tvSuggestedProgram2Description.setText(Utilities.getInstance().description(getContext(), suggest,true));
            } else {
                // More than two suggestions is not allowed
                break;
            }
            count++;
        }

        // A second list is filled by the four-argument sortSuggestions. Only its size is used: the
        // link shows when it is non-empty and is otherwise INVISIBLE, which keeps its space in the
        // layout.
        ArrayList<CondensedProgram> moreSuggestions = new ArrayList<CondensedProgram>();
        Utilities.getInstance().sortSuggestions(moreSuggestions, null, null, null);
        tvMoreSuggestions.setVisibility(moreSuggestions.size() > 0 ? View.VISIBLE : View.INVISIBLE);

    }

	/**
	 * GONE in the else branch takes both views out of the layout, so the row's text can use that
	 * width.
	 */
	void showViewIfLocatableProgram(boolean isLocatableProgram, View llslide, View infoIcon) {
		if (isLocatableProgram) {
			llslide.setVisibility(View.VISIBLE);
			infoIcon.setVisibility(View.VISIBLE);
		} else {
			llslide.setVisibility(View.GONE);
			infoIcon.setVisibility(View.GONE);
		}
	}

    @Override
    public void refreshUI() {
        super.refreshUI();
    }

    @Override
    public void clearResources() {
        super.clearResources();
    }


    /**
     * Stores the current epoch milliseconds under "programSuggestionLastDate", written only when
     * the close link is tapped.
     */
    private void markLastWidgetDismissedDate() {
        long currentTimeDateInLong = System.currentTimeMillis();
        Utilities.getInstance().writeLongPreferences("programSuggestionLastDate",
                currentTimeDateInLong, getContext());
    }

    /**
     * Reads the stored set, adds the name and writes it back. A name already present leaves the
     * HashSet unchanged, and the cast requires that the stored set comes back as a HashSet.
     */
    private void addFlaggedProgram(final String flaggedProgramName) {
        final Utilities util = Utilities.getInstance();
        final Context context = getContext();
        
        HashSet<String> savedProgramList = (HashSet<String>) util.readStringSetPreferences("flaggedPrograms", context);
        savedProgramList.add(flaggedProgramName);
        util.writeStringSetPreferences("flaggedPrograms", savedProgramList,context);
    }

    /**
     * Both info icons show the same help layout, anchored on the tapped icon.
     */
    private void showToolTip(View view, int layoutID) {
        tooltip.showToolTip(view, layoutID, R.id.tvExitGeoFencePopup);
    }

    @Override
    public void onClick(View view) {
        // The close link records the dismissal date and reports the cancel; the host context must
        // implement IJumpToLocation for the jump calls in this method.
        if (view.getId() == R.id.ftvExitLayout) {
            markLastWidgetDismissedDate();
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    TAG_SUGGESTION_CANCELLED);
            ((IJumpToLocation) context).jumpTo(10, -99);
        } else if (view.getId() == R.id.btn1Add) {
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    TAG_SUGGESTION_ADD);
            // The row number is set before preprocessing, because the save task reads
            // selectedSuggestion when it is constructed, which may be after several asynchronous
            // detours.
            selectedSuggestion = 1;
            // The row's CondensedProgram was stored as the name view's tag during initialization;
            // a row that was never filled has a null tag, and preprocessing ignores it.
            SaveSuggestedProgramPreProcessing((CondensedProgram) tvSuggestedProgram1Name.getTag());

        } else if (view.getId() == R.id.btn2Add) {
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    TAG_SUGGESTION_ADD);
            selectedSuggestion = 2;
            SaveSuggestedProgramPreProcessing((CondensedProgram) tvSuggestedProgram2Name.getTag());

        } else if (view.getId() == R.id.neverShowSuggestions) {
            // Stores the string "true" and leaves the widget without recording a dismissal date.
            Utilities.getInstance().writePreferences("NEVER_SHOW_PROGRAM_SUGGESTIONS", "true" , context);
            ((IJumpToLocation) context).jumpTo(10, -99);
        } else if (view.getId() == R.id.info1Icon) {
			showToolTip(ivInfo1Icon, R.layout.dialog_tooltip_geofence_widget_help);
		} else if (view.getId() == R.id.info2Icon) {
			showToolTip(ivInfo2Icon, R.layout.dialog_tooltip_geofence_widget_help);
        } else if (view.getId() == R.id.moreSuggestions) {
            // Reports the tap, then jumps through getContext() instead of the context field used
            // by the other branches.
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    TAG_MORE_SUGGESTION);
            ((IJumpToLocation) getContext()).jumpTo(23, 0);
        }
    }


    /**
     * Entry point for saving a suggestion and the re-entry point after every wait. Each call
     * starts again from the notification check, so repeated steps must be harmless.
     */
    private void SaveSuggestedProgramPreProcessing(final CondensedProgram targetProgram) {
        // A row without a stored program yields null here, and nothing happens.
        if(targetProgram == null) {
            return;
        }

        CondensedProgram oldProgram = null;

        // Works on a copy of the cached program list, takes the first program whose
        // determineSuggested() result matches the target's (compared with ==), and clones it so
        // that copying its notifications leaves the cached program as it is.
        @SuppressWarnings("unchecked")
        ArrayList<CondensedProgram> oldCondenseProgramList = ((ArrayList<CondensedProgram>) DLAppData.instance().getRestManager().getCondensedPrograms().clone());
        for (CondensedProgram iterProgram : oldCondenseProgramList) {
            if ((iterProgram.determineSuggested() == targetProgram.determineSuggested())) {
                oldProgram = iterProgram.clone();
                break;
            }
        }
        

        // Programs that need notifications go ahead only when this gateway's "show_notifications"
        // preference is "yes" in any case; otherwise the consent dialog opens, and its Yes path
        // calls this method again.
        if(targetProgram.getRequiredNotification() == true) {
            if("yes".equalsIgnoreCase(Utilities.getInstance().readPreferences(
                    DLAppData.instance().getGatewayId() + "show_notifications", getContext()))
                    ) {
                
                Notification notification = new Notification();
                // The country code comes from the first entry of the domain config's list when
                // both the config and the list are present, and is null otherwise.
                notification.setCountryCode(DLAppData.instance().getDomainConfig()!=null && DLAppData.instance().getDomainConfig().getCountryCodesList()!=null?DLAppData.instance().getDomainConfig().getCountryCodesList().get(0).getCode():null); 
                // The push address is the stored key from readGoogleKey, the same key
                // processLocatableProgram matches against person devices.
                notification.setAddress(Utilities.readGoogleKey());
                notification.setType(PUSH);
                ArrayList<Notification> notificationList;
                // The target keeps the matched program's notifications and gets the push entry
                // added last; an old program with one notification gives a list of two, and with
                // no match the list holds only the push entry.
                if(oldProgram!=null){
                    notificationList = ((ArrayList<Notification>) oldProgram.getNotifications().clone());        
                }else{
                    notificationList =  new ArrayList<Notification>();
                }               
                notificationList.add(notification);
                targetProgram.setNotifications(notificationList);
                targetProgram.waitMode = true;
                // On both branches, Locatable programs go through processLocatableProgram before
                // any save, and other types go straight to SaveSuggestedProgram.
                if("Locatable".equals(targetProgram.getProgramType())) {
                    processLocatableProgram(targetProgram);
                    return;
                } else {
                    SaveSuggestedProgram saveNewProgram = new SaveSuggestedProgram();
                    saveNewProgram.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetProgram);
                    return;
                }
            }else {
                showNotificationPopUp(targetProgram);
                return;
            }
        }else {
            if("Locatable".equals(targetProgram.getProgramType())) {
                processLocatableProgram(targetProgram);
                return;
            }else {
                SaveSuggestedProgram saveSugProg = new SaveSuggestedProgram();
                saveSugProg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetProgram);
            }
        }

    }

    /**
     * Appends the user's location device name to the program name and saves the program,
     * creating the place or person location device first when missing.
     */
    private void processLocatableProgram(final CondensedProgram targetProgram) {
        // Finds the person device whose "deviceuid" attribute matches the push key without regard
        // to case, and takes its "name" attribute.
        HashMap<String, ArrayList<Device>> mZosPersons = (HashMap<String, ArrayList<Device>>)DLAppData.instance().getDeviceDataController().getDevicesOfType("zos-person");
        String name = null;
        String key = Utilities.readGoogleKey();
        // An empty key or a key of "-1" skips the lookup, as do a missing map or an empty person
        // list, leaving name null.
        if(!StringUtils.isEmpty(key) && !"-1".equals(key) && mZosPersons != null && mZosPersons.get("zos-person") != null && mZosPersons.get("zos-person").size() > 0) {
            for(final Device personDevice:mZosPersons.get("zos-person")) {
                if(personDevice.getAttribute("deviceuid") != null && key.equalsIgnoreCase(personDevice.getAttribute("deviceuid").getValue())) {
                    name = personDevice.getAttributeValue("name");
                    break;
                }
            }
        }
        // The contains check keeps re-entries from adding the name twice: "Arrive Home" with
        // device name "Kitchen Tablet" becomes "Arrive Home Kitchen Tablet", and a later pass sees
        // the name already there.
        if(name!=null && name.length()>0) {
            if(!targetProgram.getName().contains(name)) {
                targetProgram.setName(targetProgram.getName() + " " + name);
            }
        }

        // A true result means a settings dialog, permission request or geofence screen has been
        // started, so this pass stops and resumes through PermissionUpdated, OnActivityResult or
        // nothing at all.
        if(requiresAdditionalPermission(targetProgram) == true) {
            return;
        }else {
            // The checks have passed, so the program no longer needs to be replayed.
            pendingSuggestion = null;
            if("Locatable".equals(targetProgram.getProgramType())){
                // With no place device, one is created from the physical address, and the callback
                // restarts the whole preprocessing for this program.
                ArrayList<Device> myPlaceDevices =DLAppData.instance().getDevicesofType("zos-place");
                if(myPlaceDevices.size() == 0){
                    new AsynTaskGetPhysicalAddressAndProceedToDeviceCreation(new IPostExecuteListener() {
                        @Override
                        public void OnPostExecute(String retval) {
                            SaveSuggestedProgramPreProcessing(targetProgram);
                        }
                    });
                    return;
                }

                // The first place device's GUID becomes the trigger's companion value, so with
                // several places the list order decides which one is used.
                String cname = myPlaceDevices.get(0).getDeviceGuid();
                targetProgram.getEventTrigger().setCompanionValue(cname);
                
                // With no person GUID, a location device is registered in the background and
                // preprocessing restarts from its callback; otherwise the GUID is set on the
                // trigger.
                String dguid = DLAppData.instance().getZosPersonGUID();
                if(dguid == null) {
                    Utilities.getInstance().registerLocationDeviceInBackground(new IPostExecuteListener() {
                        @Override
                        public void OnPostExecute(String retval) {
                            SaveSuggestedProgramPreProcessing(targetProgram);
                        }
                    });
                    return;
                }else {
                    targetProgram.getEventTrigger().setDguid(dguid);
                }
            }
            // Reached only when every location prerequisite is in place.
            SaveSuggestedProgram saveNewProgram = new SaveSuggestedProgram();
            saveNewProgram.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetProgram);
            return;
        }
    }
    
    
    /**
     * Asks for push consent in a dialog built on the delete-warning layout with notification
     * texts. No only closes it and the program is not saved; Yes turns notifications on and
     * retries the save once a push key is available.
     */
    private void showNotificationPopUp(final CondensedProgram targetProgram) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialog_confirm_delete = inflater
                .inflate(R.layout.dialog_delete_warning, null);
        ((TextView) dialog_confirm_delete.findViewById(R.id.tvTitle)).setText(R.string.notifications);
        ((TextView) dialog_confirm_delete.findViewById(R.id.tvInfo)).setText(R.string.notification_alert);

        TextView btnNo = (TextView) dialog_confirm_delete
                .findViewById(R.id.btnCancel);
        btnNo.setText(getContext().getString(R.string.no));

        TextView btnDelete = (TextView) dialog_confirm_delete
                .findViewById(R.id.btnDelete);
        btnDelete.setText(getContext().getString(R.string.yes));
        final AlertDialog dialog = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Button) v).setText(StringUtils.EMPTY);
                // Turns notifications on for this gateway, stores the gateway id under "dlc_guid",
                // and starts a background device registration.
                Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "yes", getContext());
                Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(), getContext());
                Utilities.getInstance().registerDeviceInBackground("false");
                
                // Defaults are applied only when none of the seven category preferences reads
                // "Yes" in any case; if the user already enabled any category, their choices are
                // left alone.
                if(!"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                        DLAppData.instance().getGatewayId() + "show_notifications_alarm", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                                DLAppData.instance().getGatewayId() + "show_notifications_appointment", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                                DLAppData.instance().getGatewayId() + "show_notifications_permit", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                                DLAppData.instance().getGatewayId() + "show_notifications_device", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                               DLAppData.instance().getGatewayId() + "show_notifications_billing", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                               DLAppData.instance().getGatewayId() + "show_notifications_maintenance", getContext()))
                        && !"Yes".equalsIgnoreCase( Utilities.getInstance().readPreferences(
                                DLAppData.instance().getGatewayId() + "show_notifications_marketing", getContext()))
                        ) {
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_alarm", "Yes", getContext());
                    
                    // Asks the server to turn on alarm pushes. The result is discarded, and an
                    // exception is logged and turned into null, so a failure here does not stop
                    // the flow.
                    new AsyncTask<Void, Void, BaseMessage> () {
                        @Override
                        protected BaseMessage doInBackground(Void... params) {
                            BaseMessage retval;
                            try {
                                retval = DLAppData.instance().getRestManager().initializePushAlarmOption(DLAppData.instance().getGatewayId());
                            } catch (Exception e) {
                                LLog.i("PUSH",
                                        "failed to turn on PUSH Alarm Notification from server " + e.toString());
                                retval = null;
                            }
                            return retval;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    
                    // Every category is switched on except marketing, which is stored as "No".
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_appointment", "Yes", getContext());
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_device", "Yes", getContext());
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_permit", "Yes", getContext());
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_maintenance", "Yes", getContext());
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_marketing", "No", getContext());
                    Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications_billing", "Yes", getContext());
                    
                    
                    // Mirrors the same defaults on the cached PushPreference categories, so the
                    // filter posted next matches the stored preferences.
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("ALARM").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("APPOINTMENT").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("DEVICE").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("MAINTENANCE").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("BILLING").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("PERMIT").setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("MKT").setEnabled(false);
                }
                
                // Marks the whole preference active and posts it in the background.
                DLAppData.instance().getRestManager().getPushPreference().setActive("Y");
                new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new PushPreference[]{DLAppData.instance().getRestManager().getPushPreference()});

                dialog.dismiss();

                // Polls every 50 ms on a worker thread while readGoogleKey returns "0", then hands
                // the first other value to the UI thread; the loop has no time limit.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... mKey) {
                        while ("0".equals(Utilities.readGoogleKey())) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        return Utilities.readGoogleKey();
                    }


                    @Override
                    protected void onPostExecute(String key) {
                        // A key of "-1" ends here without retrying the save. A key that is not a
                        // number throws in Integer.valueOf, and the catch below shows the error
                        // text, so the retry is skipped then too.
                        if (!"-1".equals(key)) {
                            try {
                                ContactInfo inf = new ContactInfo();
                                inf.setType(PUSH);
                                inf.setOptInStatus(OPT_IN);
                                inf.setId(Integer.valueOf(key));
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (bluetoothAdapter != null && bluetoothAdapter.getName() != null && bluetoothAdapter.getName().length() > 0) {
                                    inf.setValue(bluetoothAdapter.getName());
                                } else {
                                    inf.setValue(DLAppData.instance().getRestManager().getPushPreference().getModel());
                                }
                                
                                // The "show_notifications" preference is now "yes", so this pass
                                // takes the push branch and adds the push notification.
                                SaveSuggestedProgramPreProcessing(targetProgram);
                            } catch (Exception e) {
                                LLog.i("PUSH", "failed to save suggested program after opt-in " + e.toString());
                                // Shows the shared error text if the retry throws.
                                findViewById(R.id.errorAddingProgram).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The custom view fills the dialog with no padding.
        dialog.setView(dialog_confirm_delete, 0, 0, 0, 0);
        dialog.show();
    }
    
    /**
     * Returns true when a Locatable program must wait for the user, after starting that step;
     * returns false for other types or when location is on and no geofence setup is due.
     */
    private boolean requiresAdditionalPermission(final CondensedProgram targetProgram) {
        if(!"Locatable".equals(targetProgram.getProgramType())) {
            return false;
            
        } else {
            // Any Locatable program already saved means this is not the first one; an empty list
            // leaves the flag as it was.
            if(DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0)
            {
                for (CondensedProgram conProgList: DLAppData.instance().getRestManager().getCondensedPrograms()) {
                    if("Locatable".equals(conProgList.getProgramType())) {
                        bIsFirstGeoProgram = false;
                        break;
                    }
                }
            }
            // Location is off, so the settings request is started and true is returned at once;
            // the callback decides what happens next.
            if (Utilities.isLocationEnabled(mContext) == false) {

                com.att.digitallife.utilities.Utilities.getInstance().displayLocationSettingsRequest(
                            DigitalLifeMainActivity.mainActivity,
                        new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult result) {
                                final com.google.android.gms.common.api.Status status = result.getStatus();
                                switch ( status.getStatusCode( ) ) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied. The client can initialize location requests here.
                                        LLog.i( "", "All location settings are satisfied." );
                                        // Settings are satisfied but fine location is not granted,
                                        // so the program is kept and permission is requested
                                        // through the dashboard fragment. The request is sent only
                                        // when that fragment is the current container fragment.
                                        // When permission is already granted, this branch starts
                                        // no save and leaves pendingSuggestion unchanged.
                                        if ( ContextCompat.checkSelfPermission( getContext( ), Manifest.permission.ACCESS_FINE_LOCATION )
                                                != PackageManager.PERMISSION_GRANTED ) {

                                            //save program info and re-try after getting user permission
                                            pendingSuggestion = targetProgram;

                                            Fragment userDashboard = ( (DigitalLifeMainActivity)mContext)
                                                    .getSupportFragmentManager( ).findFragmentById( R.id.container );
                                            if ( userDashboard instanceof UserDashboardFragment ) {

                                                // Picks between two request codes depending on
                                                // whether Android says a rationale should be shown.
                                                if ( !ActivityCompat.shouldShowRequestPermissionRationale( (DigitalLifeMainActivity) context,
                                                        Manifest.permission.ACCESS_FINE_LOCATION ) ) {
                                                    userDashboard.requestPermissions( new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                                                            1992 );
                                                } else {
                                                    userDashboard.requestPermissions( new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                                                            1991);
                                                }
                                            }
                                        }

                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                                        Log.i( "", "Location settings are not satisfied. Show the user a dialog to upgrade location settings "  );

                                        try {
                                            // The program is kept before the resolution dialog
                                            // opens, so OnActivityResult can replay it on request
                                            // code 1 with RESULT_OK.
                                            pendingSuggestion = targetProgram;
                                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                            status.startResolutionForResult( DigitalLifeMainActivity.mainActivity, 1 );
                                        } catch ( IntentSender.SendIntentException e ) {
                                            Log.i( "", "PendingIntent unable to execute request." );
                                        }
                                        break;
                                    // No program is kept here, so nothing resumes on this outcome.
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        Log.i( "", "Location settings are inadequate, and cannot be fixed here. Dialog not created." );
                                        break;
                                }
                            }
                        } );

                return true;
            } else {
                // The geofence screen opens only for the first Locatable program and only while
                // the "geo" preference is exactly "No".
                if (bIsFirstGeoProgram == true && "No".equals(Utilities.getInstance().readPreferences("geo", context))) {
                    // The result arrives in OnActivityResult under CHANGE_LOCATION_ACTIVITY_CODE;
                    // only RESULT_FIRST_USER resumes the save.
                    pendingSuggestion = targetProgram;
                    ((DigitalLifeMainActivity) mContext).startActivityForResult(new Intent(context, CreateEditGeofenceLocationActivity.class), CHANGE_LOCATION_ACTIVITY_CODE);
                    return true;
                }else {
                    // Location is on and no geofence setup is due, so the caller saves at once.
                    return false;
                }
            }
        }
    }

    /**
     * Replays the kept program through the whole preprocessing and does nothing when none is kept.
     */
    public void PermissionUpdated() {
        
        if (pendingSuggestion != null) {
            SaveSuggestedProgramPreProcessing(pendingSuggestion);
        }        
    }

    /**
     * Resumes a deferred save after the geofence location screen (RESULT_FIRST_USER) or the
     * location-settings resolution (RESULT_OK). pendingSuggestion is not cleared here but on the
     * next pass that gets past the permission checks.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CHANGE_LOCATION_ACTIVITY_CODE) {
            if(resultCode == Activity.RESULT_FIRST_USER) {
                // Clearing the flag stops the replay from opening the geofence screen again.
                bIsFirstGeoProgram = false;
                if (pendingSuggestion != null) {
                    SaveSuggestedProgramPreProcessing(pendingSuggestion);
                }
            }
        } else if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                //location settings were resolved, retry the pending suggestion
                if (pendingSuggestion != null) {
                    SaveSuggestedProgramPreProcessing(pendingSuggestion);
                }

            }
        }
    }


    /**
     * Saves one program in the background and updates the row that selectedSuggestion named when
     * the task was created, so it must be set before that. Success shows the check mark and records the program in
     * "flaggedPrograms"; failure restores the add button and shows the error text.
     */
    private class SaveSuggestedProgram extends AsyncTask<CondensedProgram, String, Void> {
        private BaseMessage returnData;
        /**
         * Read when the task is constructed, so a later tap on the other row does not move this
         * task's result to that row.
         */
        private final int row = selectedSuggestion;
        @Override
        protected void onPreExecute() {
            // Hides the row's Add button and shows its progress view; a row of -1 changes nothing.
            switch (row) {
                case 1:
                    btn1Yes.setVisibility(View.INVISIBLE);
                    progress1Program.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btn2Yes.setVisibility(View.INVISIBLE);
                    progress2Program.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Void doInBackground(CondensedProgram... program) {
            // Saves for the current gateway on a worker thread; returnData stays null if the call
            // returns null.
            returnData = DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(), program[0],true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TextView errorAddingProgram = (TextView) findViewById(R.id.errorAddingProgram);
            // Success means a non-null reply whose status is the string "0"; anything else takes
            // the failure branch.
            if (returnData != null && "0".equals(returnData.status)) {
                errorAddingProgram.setVisibility(View.GONE);
                switch (row) {
                    case 1:
                        btn1Yes.setVisibility(View.INVISIBLE);
                        progress1Program.setVisibility(View.GONE);
                        check1Program.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btn2Yes.setVisibility(View.INVISIBLE);
                        progress2Program.setVisibility(View.GONE);
                        check2Program.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                
                // row is 1-based, so 1 or 2 maps to index 0 or 1 in suggestions,
                // the same two rows filled in initializeComponents.
                if(row > 0) {
                    //add flagged Program
                    String[] flaggedName = suggestions.get(row-1).getName().split("__");
                    if(flaggedName.length > 1) {
                        addFlaggedProgram("__"+flaggedName[1]+"__");
                    }else {
                        addFlaggedProgram(suggestions.get(row-1).getName());
                    }
                    // A saved Locatable program turns geofencing on, unless a location
                    // registration is already running.
                    if("Locatable".equals(suggestions.get(row-1).getProgramType())) {
                        if(!(DLAppData.instance().locationRegistrationProcess)) {
                            DLAppData.instance().EnableGeofence(null);
                        }
                    }
                }
                
            } else {
                //failure
                switch (row) {
                // Failure brings back the Add button so the user can try again, and hides the
                // progress and check views.
                case 1:
                    btn1Yes.setVisibility(View.VISIBLE);
                    progress1Program.setVisibility(View.GONE);
                    check1Program.setVisibility(View.GONE);
                    break;
                case 2:
                    btn2Yes.setVisibility(View.VISIBLE);
                    progress2Program.setVisibility(View.GONE);
                    check2Program.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }

                errorAddingProgram.setVisibility(View.VISIBLE);
            }
            // Reset after a result, success or failure, unless another row was picked since.
            if (selectedSuggestion == row) {
                selectedSuggestion = -1;
            }
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.widget_program_suggestion;
	}
}
