/*
 * Runs the first page of a custom-program creation flow. It reads and edits the program stored in
 * DLAppData.instance().selectedProgram, and offers option buttons for device actions, linked
 * programs, notifications and an away mode. When the parent fragment is a CustomProgramLanding,
 * navigation is handed to it. onCreateView looks up the views, wires the listeners, and posts a
 * short delayed step that picks the visible controls and the reported step from what the program
 * already holds. setFlippedChild changes the ViewFlipper page and, on page 0, recomputes the
 * option weights from the size helpers, while notification contacts gather in notificationAdapter
 * until saveNotificationHelper copies the checked ones into the program.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Program.Datum.VacationTrigger;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.ContactsController.MessageOpt;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.NotificationAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.Button.DynamicButton;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.ActionClass;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang.StringUtils;

/**
 * Displays the first step in the creation flow for custom programs.
 */
public class CustomProgramOne extends BaseProgramFragment implements DevicesListFragment.OnDeviceUpdateListener {

    /**
     * Step names sent to AppReportingAsyncTask. The delayed setup in onCreateView sends 1 when the
     * program has no actions or notifications, and 1e once either exists or a vacation trigger is
     * set. The device, notification and away buttons send 1a, 1b and 1c.
     */
    private static final String PROGRAMSTEP1 = "programCreation_step1";
    private static final String PROGRAMSTEP1a = "programCreation_step1a";
    private static final String PROGRAMSTEP1b = "programCreation_step1b";
    private static final String PROGRAMSTEP1c = "programCreation_step1c";
    private static final String PROGRAMSTEP1e = "programCreation_step1e";

    /**
     * dynamicText builds a resource name from this prefix plus a count, such as "things3", and
     * looks it up under the "string" type held in the next constant.
     */
    private static final String stringPrefix = "things";
    private static final String string = "string";
    /**
     * onCreateView matches this substring against each user device type to decide hasLights.
     */
    private static final String light_control = "light-control";
    public ImageView dividerLine;
    public RelativeLayout pushToggle;
    public View programLinkedHeader;
    public ExpandableListView linkablePrograms;
    public ListView unLinkablePrograms;
    public TextView unavailableText;
    public TextView unavailableText2;
    /**
     * This adapter is never assigned in this class, so it must be set before the add-notification,
     * push-toggle or save handlers run, because all of them call methods on it.
     */
    public NotificationAdapter notificationAdapter;
    public ListView notificationList;
    /**
     * callBack and callBack1 are optional and every caller checks them for null before use, so the
     * fragment works without an owner registering them.
     */
    private OnSubMenu callBack;
    private OnNextClick callBack1;
    private DynamicButton deviceActionButton;
    private DynamicButton programActionButton;
    private DynamicButton notificationAction;
    private DynamicButton awayActionButton;
    private Button next;
    private Button previous;
    private EditText addNotificationEntry;
    private LinearLayout legalMandate;
    private LinearLayout actionsLayout;
    private LinearLayout programOptions;
    private LinearLayout programOption;
    private LinearLayout deviceOption;
    private LinearLayout notificationOption;
    private LinearLayout awayOption;
    /**
     * scrollClasses gets a bottom margin equal to the bottom buttons' height whenever those
     * buttons are shown, and the margin is set back to 0 when they are hidden.
     */
    private ScrollView scrollClasses;
    private LinearLayout programActions;
    private ToggleButton btnType;
    private ToggleButton btnRoom;
    private DefaultItalicTypefaceTextView description1a;
    private DefaultCustomTypefaceTextView description1d;
    private DefaultItalicTypefaceTextView whatWillHappen;
    private View programInfoPage;
    /**
     * Page 2 of this flipper is the notification page: Next saves notifications only there, and
     * the global layout listener adjusts buttons only there. Page 0 is the option page.
     */
    private ViewFlipper viewFlipper;
    private Button saveNotification;
    private CustomToggleButton togglePushButton;
    private ScrollView linkedScroll;
    private FrameLayout pushTopics;
    /**
     * Set in onCreateView when any user device type contains "light-control". awayOptionSize
     * returns 0 when it is false, which also shifts the device and notification weights.
     */
    private boolean hasLights = false;
    /**
     * Shared by all four option buttons, so a layout pass on any one of them makes dynamicTextSize
     * set the four heights to a common value again.
     */
    private final DynamicButton.OnLayoutListener changeSize = new DynamicButton.OnLayoutListener() {
        @Override
        public void onDynamic(View v) {
            dynamicTextSize();

        }
    };
    /**
     * Captured in onCreateView. The add-notification handler checks it and its misc feature list
     * for null before looking for "SMSOPTIN".
     */
    private ConfigProperties domainConfigData = null;
    private static final String SMS = "sms";
    private static final String OPT_IN = "opt-in";
    private static final String OPT_OUT = "opt-out";
    private static final String PUSH = "PUSH";

    /**
     * The returned fragment has no callbacks yet; the owner attaches them with setOnSubMenu and
     * setOnNextClick.
     */
    public static CustomProgramOne newInstance(Bundle bundle) {
        CustomProgramOne instance = new CustomProgramOne();
        return instance;
    }

    public void setOnSubMenu(OnSubMenu callBack) {
        this.callBack = callBack;
    }

    public void setOnNextClick(OnNextClick callBack1) {
        this.callBack1 = callBack1;
    }

    /**
     * When a page other than 0 is shown, Back returns to page 0. On page 0 it tells the owner to
     * hide the sub menu with false and asks a CustomProgramLanding parent to reset its bar.
     */
    @Override
    public void onBackKeyPressed() {
        if (viewFlipper.getDisplayedChild() > 0) {
            setFlippedChild(0);
        } else {
            if (callBack != null)
                callBack.onSubMenu(false);
            if (getParentFragment() instanceof CustomProgramLanding)
                ((CustomProgramLanding) getParentFragment()).resetBar(null);
        }
    }

    /**
     * Every resume forces page 0 and recomputes the available tabs, so whichever flipper page was
     * open before pausing is not restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFlippedChild(0);
        pagesAvailable();
    }

    /**
     * Sets which pages are viable for this specific flow.
     */
    public void pagesAvailable() {
        // togglePages stays null when no rule below applies, and in that case the parent's
        // ignoreTab receives null rather than an empty set.
        HashSet<Integer> togglePages = null;
        // True when the program has an event, time or vacation trigger. A program with none of
        // them and a non-empty name gets tab 2 added to the set.
        boolean hasChoices = (DLAppData.instance().selectedProgram.getEventTrigger() != null || DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getVacationTrigger() != null);
        if (!hasChoices && !StringUtils.isEmpty(DLAppData.instance().selectedProgram.getName())) {
            togglePages = new HashSet<Integer>();
            if (!hasChoices) {
                togglePages.add(2);
            }
        }
        // Example: a vacation trigger with an empty actions list gives {1, 2, 3}. A null actions
        // list adds only 1, because the extra pages need a list that exists but is empty.
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
            if (togglePages == null)
                togglePages = new HashSet<Integer>();
            togglePages.add(1);
            if (DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() == 0) {
                togglePages.add(2);
                togglePages.add(3);
            }
        }
        // && binds tighter than ||, so tab 1 is added when state triggers are non-empty or when
        // the program type is exactly "Locatable", whichever holds.
        if (DLAppData.instance().selectedProgram.getStateTriggers() != null && DLAppData.instance().selectedProgram.getStateTriggers().size() > 0 || "Locatable".equals(DLAppData.instance().selectedProgram.getProgramType())) {
            if (togglePages == null)
                togglePages = new HashSet<Integer>();
            togglePages.add(1);
        }
        if (getParentFragment() instanceof CustomProgramLanding) {
            ((CustomProgramLanding) getParentFragment()).ignoreTab(togglePages);
        }
    }

    /**
     * Refreshes the review panel and returns to the first page once actions or notifications exist.
     */
    @Override
    public boolean showNext() {
        // Always returns false. Page 0 is shown again only after the program has at least one
        // action or notification; otherwise the current page stays.
        if (getParentFragment() instanceof CustomProgramLanding)
            ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
        if ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications() != null && DLAppData.instance().selectedProgram.getNotifications().size() > 0)) {
            setFlippedChild(0);
        }
        return false;
    }

    /**
     * Skips the first two children of programActions. Every child from index 2 on must be a
     * RelativeLayout with at least three children, because its children 1 and 2 are enabled or
     * disabled. A different layout would throw ClassCastException or NullPointerException.
     */
    private void buttonAble(boolean able) {
        for (int i = 0; i < programActions.getChildCount(); i++) {
            if (i > 1) {
                ((RelativeLayout) programActions.getChildAt(i)).getChildAt(1).setEnabled(able);
                ((RelativeLayout) programActions.getChildAt(i)).getChildAt(2).setEnabled(able);

            }
        }
        rootView.findViewById(R.id.deviceAction).setEnabled(able);
        rootView.findViewById(R.id.notificationAction).setEnabled(able);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // rootView and bottomButtons are not declared here, so they come from BaseProgramFragment.
        // Everything below assumes selectedProgram is non-null, since it is dereferenced without
        // checks.
        rootView = inflater.inflate(R.layout.custom_program_one, container, false);
        ForeSee.registerFragmentView(rootView);
        // Stops at the first matching device. A device whose getDeviceType() returns null would
        // throw here.
        for (Device d : DLAppData.instance().getRestManager().getDeviceService().getUserDevices()) {
            if (d.getDeviceType().contains(light_control)) {
                hasLights = true;
                break;
            }
        }
        domainConfigData = DLAppData.instance().getDomainConfig();
        // The soft input mode is set on the activity's window, not on this fragment's view, so it
        // stays in effect after this fragment is replaced until something else changes it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        deviceActionButton = (DynamicButton) rootView.findViewById(R.id.deviceAction);
        notificationAction = (DynamicButton) rootView.findViewById(R.id.notificationAction);
        awayActionButton = (DynamicButton) rootView.findViewById(R.id.awayAction);
        programActionButton = (DynamicButton) rootView.findViewById(R.id.programAction);
        programLinkedHeader = rootView.findViewById(R.id.chooseProgramHeader);
        addNotificationEntry = (EditText) rootView.findViewById(R.id.editNotification);
        legalMandate = (LinearLayout) rootView.findViewById(R.id.warningMessage);
        linkablePrograms = (ExpandableListView) rootView.findViewById(R.id.linkablePrograms);
        unLinkablePrograms = (ListView) rootView.findViewById(R.id.unLinkablePrograms);
        unavailableText = (TextView) rootView.findViewById(R.id.unavailableProgram);
        unavailableText2 = (TextView) rootView.findViewById(R.id.unavailableProgram2);
        dividerLine = (ImageView) rootView.findViewById(R.id.dividerLineLinked);
        programActions = (LinearLayout) rootView.findViewById(R.id.programActions);
        programOptions = (LinearLayout) rootView.findViewById(R.id.programOptions);
        programOption = (LinearLayout) rootView.findViewById(R.id.programOption);
        deviceOption = (LinearLayout) rootView.findViewById(R.id.deviceOption);
        notificationOption = (LinearLayout) rootView.findViewById(R.id.notificationOption);
        awayOption = (LinearLayout) rootView.findViewById(R.id.awayOption);
        // The linked-program option appears only when the condensed program list exists and is
        // non-empty; otherwise it is GONE and takes no weight in the row.
        programOption.setVisibility(DLAppData.instance().getRestManager().getCondensedPrograms() != null && DLAppData.instance().getRestManager().getCondensedPrograms().size() > 0 ? View.VISIBLE : View.GONE);
        // Registering the same listener on all four buttons keeps them at equal heights whichever
        // one lays out last.
        deviceActionButton.setOnLayoutListener(changeSize);
        awayActionButton.setOnLayoutListener(changeSize);
        notificationAction.setOnLayoutListener(changeSize);
        programActionButton.setOnLayoutListener(changeSize);

        notificationList = (ListView) rootView.findViewById(R.id.notificationList);
        saveNotification = (Button) rootView.findViewById(R.id.saveNotifications);
        description1a = (DefaultItalicTypefaceTextView) rootView.findViewById(R.id.layoutDescription1a);
        description1d = (DefaultCustomTypefaceTextView) rootView.findViewById(R.id.layoutDescription1d);
        whatWillHappen = (DefaultItalicTypefaceTextView) rootView.findViewById(R.id.whatWillHappen);
        actionsLayout = (LinearLayout) rootView.findViewById(R.id.actionClasses);

        // The inline email entry and the short legal text are shown only when the program has no
        // suggested name.
        rootView.findViewById(R.id.editNotificationLayout).setVisibility(DLAppData.instance().selectedProgram.getSuggestedName() == null ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.legalSmall).setVisibility(DLAppData.instance().selectedProgram.getSuggestedName() == null ? View.VISIBLE : View.GONE);
        bottomButtons = rootView.findViewById(R.id.createProgramBottom);
        scrollClasses = (ScrollView) rootView.findViewById(R.id.scrollClasses);
        linkedScroll = (ScrollView) rootView.findViewById(R.id.linkedScroll);
        programInfoPage = rootView.findViewById(R.id.program_info_page);

        previous = (Button) rootView.findViewById(R.id.buttonPrevious);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.programOneFlipper);
        
        
        pushToggle = (RelativeLayout)rootView.findViewById(R.id.pushNotificationOption);
        pushTopics = (FrameLayout)rootView.findViewById(R.id.pushTopics);
        // The push-topic area is collapsed to height 0 when the first gateway's PE capability is 0
        // or when the domain config's system features lack "PUSH_NOTIFICATIONS". get(0) needs the
        // user to have at least one gateway.
        if((DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE()==0) ||(!DLAppData.instance().getDomainConfig().getFeaturesSystemSettings().contains("PUSH_NOTIFICATIONS"))){
        	pushTopics.getLayoutParams().height = 0;
        	
        }
    	togglePushButton = (CustomToggleButton)rootView.findViewById(R.id.btnTogglePush);
   	    // Only a change to checked opens the confirmation dialog. Unchecking the toggle does
   	    // nothing in this listener.
   	    togglePushButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener(){

 			@Override
 			public void onCheckChanged(final View view, boolean isChecked) {
 					if(isChecked == true){
 						LayoutInflater controlInflater = getActivity().getLayoutInflater();
 						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 						// Reuses the delete-warning layout with new texts, so its btnDelete view
 						// acts as Yes and btnCancel acts as No.
 						View layout = controlInflater.inflate(R.layout.dialog_delete_warning, null);
 						TextView title = (TextView) layout.findViewById(R.id.tvTitle);
 						title.setText(R.string.notifications);
 						TextView info = (TextView) layout.findViewById(R.id.tvInfo);
 						info.setText(R.string.notification_alert);
 						TextView btnCancel = (TextView) layout.findViewById(R.id.btnCancel);
 						btnCancel.setText(getString(R.string.no));
 						TextView btnOk = (TextView) layout.findViewById(R.id.btnDelete);
 						btnOk.setText(getString(R.string.yes));
 						final AlertDialog alertDialog = builder.create();
 						
 						
 						// listener on no
 						btnCancel.setOnClickListener(new View.OnClickListener() {
 							@Override
 							public void onClick(View v) {
 								((CustomToggleButton)view).setChecked(false);
 								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications", "No",getActivity());
 								DLAppData.instance().getRestManager().getPushPreference().setActive("N");
 								new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DLAppData.instance().getRestManager().getPushPreference());
 								
 								alertDialog.dismiss();		
 							}
 						});
 						
 						// listener on yes
 						btnOk.setOnClickListener(new View.OnClickListener() {
 							@Override
 							public void onClick(View v) {							

 								// Hides the row that holds the toggle, so after a Yes the toggle
 								// can't be flipped again on this screen.
 								View parent = (View)view.getParent();
 								parent.setVisibility(View.GONE);
 								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications","yes",getActivity());
 		 						Utilities.getInstance().writePreferences("dlc_guid",DLAppData.instance().getGatewayId(),getActivity());
 	 							Utilities.getInstance().registerDeviceInBackground("false");
 	 							
 								// Defaults are written only when none of the seven category
 								// preferences reads "Yes", ignoring case. If any category is
 								// already on, the user's existing choices are kept.
 								// readPreferences must return non-null strings here, or
 								// equalsIgnoreCase throws.
 								if(!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_alarm", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_appointment", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_permit", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_device", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_billing", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_maintenance", getActivity()).equalsIgnoreCase("Yes") &&
 										!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_marketing", getActivity()).equalsIgnoreCase("Yes")) {
 									// The alarm preference is stored before the server call
 									// starts, so it reads "Yes" even when that call fails.
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_alarm","Yes",getActivity());
 									// The server result is only returned from doInBackground and
 									// is not used afterwards. Any exception is logged under the
 									// PUSH tag and leaves the result null.
 									AsyncTask<Void, Void, BaseMessage> callTask = new AsyncTask<Void, Void, BaseMessage>() {
 										@Override
 										protected BaseMessage doInBackground(Void... params) {
 											BaseMessage callResponse = null;
 											try {
 												callResponse = DLAppData.instance().getRestManager().initializePushAlarmOption(DLAppData.instance().getGatewayId());
 											} catch (Exception e) {
 												LLog.i(PUSH, "failed to turn on PUSH Alarm Notication from server " + e.toString());
 											}
 											return callResponse;
 										}
 									};
 									callTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_appointment","Yes",getActivity());
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_device","Yes",getActivity());
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_permit","Yes",getActivity());
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_maintenance","Yes",getActivity());
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_marketing","No",getActivity());
 									Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_billing","Yes",getActivity());	
 									// These in-memory categories match the preferences written
 									// above: every category enabled except MKT, which matches
 									// marketing set to "No".
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("ALARM").setEnabled(true);								
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("APPOINTMENT").setEnabled(true);
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("DEVICE").setEnabled(true);
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("MAINTENANCE").setEnabled(true);
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("BILLING").setEnabled(true);
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("PERMIT").setEnabled(true);
 									DLAppData.instance().getRestManager().getPushPreference().getCategory("MKT").setEnabled(false);
 							}
 								// Runs whether or not the defaults were applied, so a Yes always
 								// marks the preference active ("Y") and posts it.
 								DLAppData.instance().getRestManager().getPushPreference().setActive("Y");
 								new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DLAppData.instance().getRestManager().getPushPreference());
 								alertDialog.dismiss();
 								// Waits for the push key, then adds this device as a push contact.
 		 						AsyncTask<String, String, String> guid = new AsyncTask<String, String, String>() {
 		 							@Override
 									protected String doInBackground(String... str) {
 		 								// Polls readGoogleKey every 50 ms for as long as it
 		 								// returns "0", on a pool thread so the UI thread is not
 		 								// blocked. An interrupt only prints a stack trace, and the
 		 								// loop keeps going.
 		 								while ("0".equals(Utilities.getInstance().readGoogleKey())){
 		 									
 		 									try {
 		 										Thread.sleep(50);
 		 									} catch (InterruptedException e) {
 		 										e.printStackTrace();
 		 									}
 		 					            }
 		 					            return Utilities.getInstance().readGoogleKey();
 		 						    }
 		 						    
 		 						    @Override
 		 						    protected void onPostExecute(String result) {
 		 						    	// A result of "-1" adds nothing. Any other value is parsed
 		 						    	// with Integer.valueOf, and a non-numeric value throws
 		 						    	// inside the try, so the contact is not added.
 		 						    	if(!"-1".equals(result)){
 		 						    		try {
 		 						    			ContactInfo pushContact = new ContactInfo();
 		 						    			pushContact.setType(PUSH);
 		 						    			pushContact.setOptInStatus(OPT_IN);
 		 						    			pushContact.setId(Integer.valueOf(result));
 		 						    			// getDefaultAdapter returns null on devices without
 		 						    			// Bluetooth. The contact then falls back to the
 		 						    			// model from the push preference, and so does a
 		 						    			// device whose Bluetooth name is null or empty.
 		 						    			final BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
 		 						    			if ((myDevice != null) && (myDevice.getName() != null) && (myDevice.getName().length() > 0)) {
 		 						    				pushContact.setValue(myDevice.getName());
 		 						    	        } else {        
 		 						    	        	pushContact.setValue(DLAppData.instance().getRestManager().getPushPreference().getModel());
 		 						    	        }
 		 			
 		 						    			// The new PUSH contact is created with the opt-in
 		 						    			// status. Setting the adapter again and invalidating
 		 						    			// the views makes the list redraw with the added
 		 						    			// row.
 		 						    			notificationAdapter.addContact(pushContact);
 		 						    			notificationAdapter.notifyDataSetChanged();
 		 						    	  		notificationList.setAdapter(notificationAdapter);
 		 						    	  		notificationList.refreshDrawableState();
 		 						    	 		notificationList.invalidateViews();
 		 					    			}catch (Exception ex){
 		 					    			}
 		 						    	}
 		 						    }
 		 						}; 						
 		 						    guid.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 							}  							
 						});
 						// The custom layout is set with zero padding on every side before the
 						// dialog is shown.
 						alertDialog.setView(layout, 0, 0, 0, 0);
 						alertDialog.show();			
 					}
 			}
   	    });
        

        // Runs on every global layout pass of the fragment. Only page 2 is affected, and the
        // buttons change only when the root view is wider than it is tall.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewFlipper.getDisplayedChild() == 2) {
                    if (rootView.getRootView().getHeight() < rootView.getRootView().getWidth()) {
                        // When the activity's alertsLayout is visible, its height is added to the
                        // threshold, so that banner alone does not count as the gap.
                        int alertHeight = 0;
                        if (getActivity() != null && getActivity().findViewById(R.id.alertsLayout) != null) {
                            if (getActivity().findViewById(R.id.alertsLayout).getVisibility() == View.VISIBLE) {
                                alertHeight = getActivity().findViewById(R.id.alertsLayout).getHeight();
                            }
                        }

                        // The gap is the root view height minus this fragment's height. Example:
                        // alertHeight 50 makes the threshold 280, so a 300 px gap shows the bottom
                        // buttons and hides Save, while a 200 px gap takes the else branch.
                        if ((rootView.getRootView().getHeight() - rootView.getHeight()) > 230 + alertHeight) {
                            bottomButtons.setVisibility(View.VISIBLE);
                            saveNotification.setVisibility(View.INVISIBLE);
                        } else {
                            // In the else branch the bottom buttons are shown, with Previous
                            // hidden, only when the program already has actions or notifications.
                            // Save is made visible in either case.
                            if (DLAppData.instance().selectedProgram != null) {
                                if ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications() != null && DLAppData.instance().selectedProgram.getNotifications().size() > 0)) {
                                    bottomButtons.setVisibility(View.VISIBLE);
                                    previous.setVisibility(View.INVISIBLE);
                                }
                            }
                            saveNotification.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Keeps the rule that Save and the bottom buttons are never both visible on page
                // 2. A visible bottom bar turns Save INVISIBLE, and this step runs in portrait
                // too.
                if (viewFlipper.getDisplayedChild() == 2 && saveNotification.getVisibility() == View.VISIBLE) {
                    saveNotification.setVisibility(bottomButtons.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        rootView.findViewById(R.id.addNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most five checked contacts: with five or more checked, a toast is shown and
                // the entry is kept.
                if (notificationAdapter.getCheckedCount() >= 5) {
                    Toast.makeText(getActivity(), R.string.maxEmails, Toast.LENGTH_LONG).show();
                    return;
                }
                // An invalid address only shows a format toast and leaves the text in the field.
                if (Utilities.getInstance().isValidEmail(addNotificationEntry.getText().toString())) {

                    // With SMSOPTIN, the lowercased address is checked with the server first.
                    // The reply is handled in onPostExecute.
                    if (domainConfigData != null && domainConfigData.getFeaturesMisc() != null && domainConfigData.getFeaturesMisc().contains("SMSOPTIN")) {
                        // The one-element array is final, so onPostExecute can read the same
                        // lowercased address that doInBackground sends. Lowercasing uses the
                        // device's default locale.
                        final String s[] = { addNotificationEntry.getText().toString().toLowerCase() };
                        new AsyncTask<String, String, MessageOpt>() {
                            @Override
                            protected MessageOpt doInBackground(String... params) {
                                MessageOpt mOpt = null;
                                ArrayList<String> contactInfo = new ArrayList<String>();
                                contactInfo.add(params[0]);
                                try {
                                    // A RestServicesException is swallowed and leaves mOpt null.
                                    // onPostExecute treats null as no result and changes nothing.
                                    mOpt = DLAppData.instance().getRestManager().authenticateEmail(DLAppData.instance().getGatewayId(), contactInfo);
                                } catch (RestServicesException e) {
                                }

                                return mOpt;
                            }

                            @Override
                            protected void onPostExecute(MessageOpt messageOpt) {
                                // The fragment can be detached by the time the request finishes,
                                // and getActivity() would then be null in the branches below.
                                if (!isAdded()) {
                                    return;
                                }
                                // With code 0, an address whose server status is not "opt-out" is
                                // added with that status and the legal banner is hidden. "opt-out"
                                // instead shows the banner, which opens the email message dialog
                                // when tapped. A null reply or a non-zero code does nothing.
                                if (messageOpt != null && messageOpt.code == 0 && !messageOpt.recipients.get(s[0].toLowerCase()).equals(OPT_OUT)) {
                                    addEmailAddress(s[0], messageOpt.recipients.get(s[0]));
                                    legalMandate.setVisibility(View.GONE);
                                } else if (messageOpt != null && messageOpt.code == 0 && messageOpt.recipients.get(s[0].toLowerCase()).equals(OPT_OUT)) {
                                    legalMandate.setVisibility(View.VISIBLE);
                                    legalMandate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showLegalMandateMessage(getActivity().getString(R.string.emailMessage));
                                        }
                                    });
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);

                    } else {
                        // Without SMSOPTIN the address is added as typed, not lowercased, with the
                        // opt-in status.
                        addEmailAddress(addNotificationEntry.getText().toString(), OPT_IN);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_email_format_incorrect, Toast.LENGTH_LONG).show();
                }
            }
        });
        btnType = (ToggleButton) rootView.findViewById(R.id.btnType);
        btnType.setTypeface(FontManager.getClearViewAttRegularTypeface());
        btnRoom = (ToggleButton) rootView.findViewById(R.id.btnRoom);
        btnRoom.setTypeface(FontManager.getClearViewAttRegularTypeface());
        // Called before the listeners below are attached, so the checks it makes now only set the
        // initial toggle state and don't call the parent's goToAction or devicesByRoomView.
        selectCorrectButtons();
        // The info page applies only to a new program (null id). It is skipped when the user
        // details and contact are loaded and "program_info" plus the contact id is stored as "No".
        // Missing user details or contact keep it eligible. Within one app session, DLAppData's
        // session flag then decides whether it is actually shown.
        if (DLAppData.instance().selectedProgram.getId() == null && (DLAppData.instance().getRestManager().getUserService().getUserDetails() == null || DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact() == null || !Utilities.getInstance().readPreferences("program_info" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()).equalsIgnoreCase("No"))) {
            description1d.setVisibility(View.INVISIBLE);
            if (!DLAppData.instance().session) {
                programInfoPage.setVisibility(View.VISIBLE);
                // While the info page covers the screen, the action rows and the device and
                // notification buttons are disabled, and the owner is told to show the sub menu.
                buttonAble(false);
                if (callBack != null) {
                    callBack.onSubMenu(true);
                }
            } else {
                programInfoPage.setVisibility(View.GONE);
            }
        } else {
            programInfoPage.setVisibility(View.GONE);
            description1d.setVisibility(View.VISIBLE);
        }
        // Checking Type saves the sort choice, unchecks and re-enables Room, and disables Type
        // itself so a tap can't uncheck it. It then asks the parent to show actions by type. User
        // details and contact must be loaded, since their id is read without a null check.
        btnType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utilities.getInstance().writePreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), "program_sort_type", getActivity());
                    btnRoom.setChecked(false);
                    btnRoom.setEnabled(true);
                    buttonView.setEnabled(false);
                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).goToAction(null);
                    }
                }
            }
        });
        // Mirror of the Type listener: it saves the room sort, frees the Type button and asks the
        // parent for the devices-by-room view.
        btnRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utilities.getInstance().writePreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), "program_sort_room", getActivity());
                    btnType.setChecked(false);
                    btnType.setEnabled(true);
                    buttonView.setEnabled(false);
                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).devicesByRoomView((Action) null);
                    }
                }
            }
        });
        next = (Button) rootView.findViewById(R.id.buttonNext);

        // Tapping the info link reopens the info page, disables Next and the option buttons, and
        // asks for the sub menu. The get-started button undoes all of this.
        description1d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setEnabled(false);
                if (callBack != null) {
                    callBack.onSubMenu(true);
                }
                programInfoPage.setVisibility(View.VISIBLE);
                buttonAble(false);
            }
        });

        // Previous starts hidden, and its only action is a return to page 0.
        previous.setVisibility(View.INVISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlippedChild(0);
            }
        });
        // On page 2 the checked contacts are saved into the program before the owner's Next
        // callback runs, so the owner sees the current notifications.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewFlipper.getDisplayedChild() == 2)
                    saveNotificationHelper();
                if (callBack1 != null) {
                    callBack1.onNextClick();
                }
            }
        });
        // Saves the notifications, then replaces the activity's container with a new
        // CustomProgramLanding whose bundle has "option" set to true.
        saveNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotificationHelper();
                Bundle bundle = new Bundle();
                bundle.putBoolean("option", true);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                CustomProgramLanding customProgramLanding = new CustomProgramLanding();
                ft.replace(R.id.container, CustomProgramLanding.newInstance(bundle)).commit();

            }
        });

        // Setting the session flag stops the info page from opening again on later onCreateView
        // calls in this session. The sub menu is hidden only when the program already has actions.
        rootView.findViewById(R.id.get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLAppData.instance().session = true;
                next.setEnabled(true);
                buttonAble(true);
                programInfoPage.setVisibility(View.GONE);
                if (callBack != null && DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) {
                    callBack.onSubMenu(false);
                }
                // With the checkbox ticked and a known contact, "No" is stored under
                // "program_info" plus the contact id, which suppresses the info page for that
                // contact's future new programs.
                if (((CheckBox) rootView.findViewById(R.id.got_it_checkbox)).isChecked() && DLAppData.instance().getRestManager().getUserService() != null && DLAppData.instance().getRestManager().getUserService().getUserDetails() != null && DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact() != null) {
                    Utilities.getInstance().writePreferences("program_info" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), "No", getActivity());
                    description1d.setVisibility(View.VISIBLE);
                } else if (DLAppData.instance().getRestManager().getUserService().getUserDetails() != null && DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact() != null && "No".equals(Utilities.getInstance().readPreferences("program_info" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
                    description1d.setVisibility(View.VISIBLE);
                } else {
                    description1d.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Away mode reports step 1c, shows the bottom buttons without Previous, and enables Next
        // only when the program already has actions.
        awayActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1c);
                bottomButtons.setVisibility(View.VISIBLE);
                previous.setVisibility(View.INVISIBLE);
                next.setEnabled(DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0);
                // Posted so the margin uses the bar's height after it has become visible and been
                // measured. The margin keeps the last scroll content from sitting under the bar.
                bottomButtons.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollClasses.getLayoutParams();
                        params.setMargins(0, 0, 0, bottomButtons.getHeight());
                    }
                });
                // An empty VacationTrigger marks the program as an away program. The
                // pagesAvailable call below then adds tab 1, and also tabs 2 and 3 when the
                // actions list exists but is empty.
                if (DLAppData.instance().selectedProgram.getVacationTrigger() == null)
                    DLAppData.instance().selectedProgram.setVacationTrigger(new VacationTrigger());
                // Unchecking then checking fires the sort listener even when that button was
                // already checked, which is what performs the navigation. User details and contact
                // must be loaded here.
                if ("program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
                    btnType.setChecked(false);
                    btnType.setChecked(true);
                } else {
                    btnRoom.setChecked(false);
                    btnRoom.setChecked(true);
                }
                pagesAvailable();
            }
        });

        // Choosing device actions drops any vacation trigger, turning an away program back into a
        // regular one before the action limit is checked.
        deviceActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                    DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate();
                    DLAppData.instance().selectedProgram.setVacationTrigger(null);
                }
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1a);
                // The limit is 15 actions: at exactly 15 a toast is shown and nothing else
                // happens. The vacation trigger has already been cleared by then.
                if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() == 15) {
                    Toast.makeText(getActivity(), getString(R.string.actionLimit), Toast.LENGTH_LONG).show();
                    return;
                }
                if ("program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
                    btnType.setChecked(false);
                    btnType.setChecked(true);
                } else {
                    btnRoom.setChecked(false);
                    btnRoom.setChecked(true);
                }
                pagesAvailable();
            }
        });

        // Reports step 1b and leaves the notification page to the parent; nothing else changes
        // here.
        notificationAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1b);
                if (getParentFragment() instanceof CustomProgramLanding) {
                    ((CustomProgramLanding) getParentFragment()).goToNotification();
                }
            }
        });

        // Linking programs shares the same 15-action limit, then shows the activity's wait
        // indicator before asking the parent for the linkable programs.
        programActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() == 15) {
                    Toast.makeText(getActivity(), getString(R.string.actionLimit), Toast.LENGTH_LONG).show();
                    return;
                }
                if (getActivity() != null && getActivity() instanceof DigitalLifeMainActivity) {
                    ((DigitalLifeMainActivity) getActivity()).showWait(true);
                }
                // The bottom bar is shown only when the program has actions, and Next is enabled
                // on the same condition.
                bottomButtons.setVisibility(DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0 ? View.VISIBLE : View.GONE);
                previous.setVisibility(View.INVISIBLE);
                next.setEnabled(DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0);
                if (getParentFragment() instanceof CustomProgramLanding) {
                    ((CustomProgramLanding) getParentFragment()).goToLinkePrograms(null);
                }
                pagesAvailable();
            }
        });
        // Posted with a 1 ms delay, so this runs on a later turn of the message loop, after
        // onCreateView has returned and the view has been handed to the fragment.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An away program with no notifications gets the add-notification-or-next prompt
                // and reports 1e. Otherwise, a program with any actions or notifications reports
                // 1e, one with neither reports 1, and dynamicText fills the prompt.
                if (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getVacationTrigger() != null && (DLAppData.instance().selectedProgram.getNotifications() == null || DLAppData.instance().selectedProgram.getNotifications().size() == 0)) {
                    description1a.setText(getActivity().getResources().getString(R.string.addNotificaionOrNext));
                    new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1e);
                } else {
                    if (DLAppData.instance().selectedProgram != null && ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications() != null && DLAppData.instance().selectedProgram.getNotifications().size() > 0))) {
                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1e);
                    } else {
                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEP1);
                    }
                    dynamicText();
                }
                // A program with no actions, no notifications and no vacation trigger hides the
                // action rows and the bottom bar, shows the sub menu and resets the scroll margin
                // to 0. Any other program shows the bar and gives the scroll view a bottom margin
                // of the bar's measured height.
                if (!(DLAppData.instance().selectedProgram != null && ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications() != null && DLAppData.instance().selectedProgram.getNotifications().size() > 0))) && DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                    programActions.setVisibility(View.GONE);
                    if (callBack != null) {
                        callBack.onSubMenu(true);
                    }
                    bottomButtons.setVisibility(View.GONE);
                    previous.setEnabled(false);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollClasses.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);

                } else {
                    if (callBack != null) {
                        callBack.onSubMenu(false);
                    }
                    bottomButtons.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.INVISIBLE);
                    bottomButtons.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollClasses.getLayoutParams();
                            params.setMargins(0, 0, 0, bottomButtons.getHeight());
                        }
                    });
                }
            }
        }, 1);

        // Any focus change, gained or lost, collapses the legal text back to its short form.
        addNotificationEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                rootView.findViewById(R.id.legalSmall).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.legalLarge).setVisibility(View.GONE);

            }
        });
        // Close and tapping the short text switch between the two legal views, so exactly one of
        // them is visible after either tap.
        rootView.findViewById(R.id.closeLegal).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.legalLarge).setVisibility(View.GONE);
                rootView.findViewById(R.id.legalSmall).setVisibility(View.VISIBLE);

            }
        });

        rootView.findViewById(R.id.legalSmall).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.legalLarge).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.legalSmall).setVisibility(View.GONE);

            }
        });

        // Each touch-down on the linked-program scroll refreshes the app clock. Returning false
        // lets the ScrollView still handle the touch and scroll.
        linkedScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DLAppData.instance().refreshClock(true);

                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * value has three sources. If actions exist and selectedActionIndex equals their count, it is
     * the resource named "things" plus the count plus 1, or plus 2 when notifications exist.
     * Example: 2 actions, index 2, one notification gives "things4", and if no such resource
     * exists, the name itself. Otherwise a non-null actions list or non-empty notifications gives
     * lowercased "next", and anything else gives lowercased things1. The chosen value replaces the
     * X placeholder in whatHappens.
     */
    public void dynamicText() {
        String value = (DLAppData.instance().selectedProgram != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedActionIndex != null && DLAppData.instance().selectedProgram.getActions().size() == DLAppData.instance().selectedActionIndex) ? getResourceByName(stringPrefix + (DLAppData.instance().selectedProgram.getActions().size() + (DLAppData.instance().selectedProgram.getNotifications() != null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 ? 2 : 1)), string) : (DLAppData.instance().selectedProgram != null && (DLAppData.instance().selectedProgram.getActions() != null || (DLAppData.instance().selectedProgram.getNotifications() != null && !DLAppData.instance().selectedProgram.getNotifications().isEmpty()))) ? getActivity().getResources().getString(R.string.text_next).toLowerCase() : getActivity().getResources().getString(R.string.things1).toLowerCase();
        String description1 = getActivity().getResources().getString(R.string.whatHappens);
        description1a.setText(description1.replace(getActivity().getResources().getString(R.string.X), value));
    }

    /**
     * Builds a confirmation dialog whose title and message use a typeface span across their full
     * length. Its OK button refreshes the app clock before dismissing.
     */
    private void showLegalMandateMessage(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        final View view = layoutInflaterAndroid.inflate(R.layout.dialog_general_confirmation, null);
        SpannableString spanTitle = new SpannableString(getActivity().getString(R.string.infoMessage));
        spanTitle.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView titleTextView = (TextView) view.findViewById(R.id.tvConfirmationDialogTitle);
        titleTextView.setText(spanTitle);
        SpannableString spanInfo = new SpannableString(message);
        spanInfo.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView infoTextView = (TextView) view.findViewById(R.id.tvConfirmationDialogInfo);
        infoTextView.setText(spanInfo);
        builder.setCancelable(false);
        SpannableString spanGotIt = new SpannableString(getActivity().getString(R.string.btn_ok));
        spanGotIt.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanGotIt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setView(view);
        final Dialog permissionAlert = builder.create();
        permissionAlert.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.btnConfirmationDialogOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLAppData.instance().refreshClock(true);
                permissionAlert.dismiss();
            }
        });
        permissionAlert.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        LLog.d("onStart AllDevicesFragment");
    }

    /**
     * Device updates from DevicesListFragment are accepted and ignored.
     */
    @Override
    public void onDeviceUpdate(String deviceId) {
    }

    /**
     * Removes all the action classes in the layout.
     */
    public void removeActionClasses() {
        actionsLayout.removeAllViews();
    }

    /**
     * Returns the number of action classes in the layout.
     */
    public int getActionClassCount() {
        return actionsLayout.getChildCount();
    }

    /**
     * Callback that receives a list of device ids; it is not called or registered anywhere in this
     * class.
     */
    public interface OnDeviceListChanged {
        public void onDeviceChanged(ArrayList<String> deviceList);
    }

    /**
     * Checks the type or room sort button according to the saved sort preference.
     */
    private void selectCorrectButtons() {
        // A CompoundButton only reports real changes, so unchecking and then checking forces the
        // listener to fire even when the button was already checked. With the user details or
        // contact not loaded yet there is no saved preference to read, so room is checked.
        if (DLAppData.instance().getRestManager().getUserService().getUserDetails() != null && DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact() != null && "program_sort_type".equals(Utilities.getInstance().readPreferences("program_sort" + DLAppData.instance().getRestManager().getUserService().getUserDetails().getContact().getId(), getActivity()))) {
            btnType.setChecked(false);
            btnType.setChecked(true);
        } else {
            btnRoom.setChecked(false);
            btnRoom.setChecked(true);
        }
    }

    /**
     * The new email contact starts checked and non-primary, so saveNotificationHelper will include
     * it. Hiding and then showing the list forces it to redraw, and the keyboard is closed after
     * the field is cleared.
     */
    private void addEmailAddress(String address, String optIn) {
        ContactInfo email = new ContactInfo();
        email.setType("EMAIL");
        email.uiElementCheckBox = true;
        email.setValue(address);
        email.setPrimary(false);
        email.setOptInStatus(optIn);
        addNotificationEntry.setText("");
        notificationAdapter.addContact(email);
        notificationAdapter.notifyDataSetChanged();
        notificationList.setVisibility(View.GONE);
        notificationList.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addNotificationEntry.getWindowToken(), 0);
    }

    /**
     * Deselects all views of the action class at the given index.
     */
    public void deselectActionRowViews(int index) {
        ((ActionClass) actionsLayout.getChildAt(index)).deselectAllViews();

    }

    /**
     * Adds an action class view to the layout.
     */
    public void addActionClass(View view) {
        actionsLayout.addView(view);
    }

    /**
     * Scrolls the action classes by the given number of rows.
     */
    public void scrollWindow(final int pos) {
        // Posted so the rows are measured before their height is read. Every row is assumed to be
        // as tall as the first, and actionsLayout's parent must be a ScrollView. Example: a 120 px
        // first row with pos 3 scrolls by 360 px, and a negative pos scrolls up.
        actionsLayout.post(new Runnable() {
            @Override
            public void run() {
                int y = actionsLayout.getChildAt(0).getHeight();
                ((ScrollView) actionsLayout.getParent()).smoothScrollBy(0, (y * pos));
            }
        });
    }

    /**
     * Save the current notifications added to the selected program.
     */
    private void saveNotificationHelper() {
        // The notification list is rebuilt from scratch, so unchecked contacts are dropped. An
        // adapter with no checked contacts leaves an empty list, not null.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addNotificationEntry.getWindowToken(), 0);
        DLAppData.instance().selectedProgram.setNotifications(null);
        ArrayList<Notification> notifications = new ArrayList<>();
        ArrayList<ContactInfo> not = notificationAdapter.getContacts();
        for (ContactInfo contact : not) {
            if (contact.uiElementCheckBox) {
                Notification notice = new Notification();
                // A PUSH contact with an id uses that id as its address, and every other contact
                // uses its value.
                notice.setAddress(contact.getType() != null && contact.getType().equalsIgnoreCase(PUSH) && contact.getId() != null ? contact.getId().toString() : contact.getValue());
                if (contact.getType() != null) {
                    // PHONE_CELL contacts are stored with the "sms" type. A null type leaves the
                    // notification's type unset.
                    if (contact.getType().equalsIgnoreCase("PHONE_CELL")) {
                        notice.setType(SMS);
                    } else {
                        notice.setType(contact.getType());
                    }
                }
                notice.setCountryCode(contact.getCountryCode());
                notifications.add(notice);
            }
        }
        DLAppData.instance().selectedProgram.setNotifications(notifications);
    }

    /**
     * Collapses every linkable program group except the given one.
     */
    public void collapseLinks(int pos) {
        // The loop runs to getCount(), the flat list item count, and collapses every index except
        // pos.
        for (int i = 0; i < linkablePrograms.getCount(); i++) {
            if (i != pos)
                linkablePrograms.collapseGroup(i);
        }
    }

    /**
     * Lays out the option buttons and shows the page at the given index.
     */
    public void setFlippedChild(int index) {
        // Page 0 casts the parent to CustomProgramLanding without a check, so this method needs
        // that parent. On dual-pane layouts the options block gets weight 5 when the program has
        // no actions and no notifications, and 4 otherwise.
        if (index == 0) {
            ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
            if (getActivity().getResources().getBoolean(R.bool.is_dual_pane))
                programOptions.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (DLAppData.instance().selectedProgram.getActions() == null || DLAppData.instance().selectedProgram.getActions().size() == 0) && (DLAppData.instance().selectedProgram.getNotifications() == null || DLAppData.instance().selectedProgram.getNotifications().size() == 0) ? 5 : 4));
            deviceOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, deviceOptionSize()));
            ((LinearLayout.LayoutParams) deviceOption.getLayoutParams()).setMargins(15, 0, 15, 0);
            programOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, deviceOptionSize()));
            ((LinearLayout.LayoutParams) programOption.getLayoutParams()).setMargins(isVacationModeVisible() ? 15 : 0, 0, 0, 0);
            notificationOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, notificationOptionSize()));
            ((LinearLayout.LayoutParams) notificationOption.getLayoutParams()).setMargins(0, 0, 15, 0);

            awayOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, awayOptionSize()));
            ((LinearLayout.LayoutParams) awayOption.getLayoutParams()).setMargins(0, 0, isVacationModeVisible() ? 0 : 15, 0);
            // When the away column has no weight, the device, program and notification options
            // fall back to equal weights of 1. Away keeps awayOptionSize with no margins, so the
            // three visible options split the row evenly.
            if (((LinearLayout.LayoutParams) awayOption.getLayoutParams()).weight <= 0) {
                deviceOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                ((LinearLayout.LayoutParams) deviceOption.getLayoutParams()).setMargins(15, 0, 15, 0);
                programOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                ((LinearLayout.LayoutParams) programOption.getLayoutParams()).setMargins(0, 0, 0, 0);
                notificationOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                ((LinearLayout.LayoutParams) notificationOption.getLayoutParams()).setMargins(0, 0, 15, 0);
                awayOption.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, awayOptionSize()));
                ((LinearLayout.LayoutParams) awayOption.getLayoutParams()).setMargins(0, 0, 0, 0);

            }
            dynamicText();
        }
        viewFlipper.setDisplayedChild(index);
        // An away program without notifications gets the add-notification-or-next prompt on page
        // 0. Every other case sets the heading, which reads select-away-lights for away programs
        // and add-action otherwise.
        if (index == 0 && DLAppData.instance().selectedProgram.getVacationTrigger() != null && (DLAppData.instance().selectedProgram.getNotifications() == null || DLAppData.instance().selectedProgram.getNotifications().size() == 0)) {
            description1a.setText(getActivity().getResources().getString(R.string.addNotificaionOrNext));
        } else {

            whatWillHappen.setText(getString(DLAppData.instance().selectedProgram.getVacationTrigger() == null ? R.string.addAction1 : R.string.selectAwayLights));
        }

    }

    /**
     * True only for a non-away program that already has actions. setFlippedChild uses it to choose
     * the program and away margins.
     */
    private boolean isVacationModeVisible() {
        return DLAppData.instance().selectedProgram.getVacationTrigger() == null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0;
    }

    /**
     * All four buttons get the tallest height among those counted. Example: device 100,
     * notification 120, away 90, program 110 gives 120 for all four. A button with width 0 is
     * treated as not laid out, which changes the set: without away, only device, notification and
     * program are compared; without device, only notification and away are compared.
     */
    private void dynamicTextSize() {
        int dynaHeight = 0;
        if (deviceActionButton.getWidth() > 0 && awayActionButton.getWidth() > 0) {
            dynaHeight = Math.max(Math.max(Math.max(deviceActionButton.getHeight(), notificationAction.getHeight()), awayActionButton.getHeight()), programActionButton.getHeight());
            deviceActionButton.getLayoutParams().height = dynaHeight;
            awayActionButton.getLayoutParams().height = dynaHeight;
            notificationAction.getLayoutParams().height = dynaHeight;
            programActionButton.getLayoutParams().height = dynaHeight;
        } else if (deviceActionButton.getWidth() > 0) {
            dynaHeight = Math.max(Math.max(deviceActionButton.getHeight(), notificationAction.getHeight()), programActionButton.getHeight());
            deviceActionButton.getLayoutParams().height = dynaHeight;
            awayActionButton.getLayoutParams().height = dynaHeight;
            notificationAction.getLayoutParams().height = dynaHeight;
            programActionButton.getLayoutParams().height = dynaHeight;
        } else {
            dynaHeight = Math.max(notificationAction.getHeight(), awayActionButton.getHeight());
            deviceActionButton.getLayoutParams().height = dynaHeight;
            awayActionButton.getLayoutParams().height = dynaHeight;
            notificationAction.getLayoutParams().height = dynaHeight;
            programActionButton.getLayoutParams().height = dynaHeight;
        }
    }

    /**
     * An away program that already has actions gets weight 0. Traces: actions present without a
     * vacation trigger give 1.33, and no actions with a time or event trigger also give 1.33. No
     * actions and no triggers give 1.0 when the user has lights and 1.33 when not.
     */
    private float deviceOptionSize() {
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) {
            return 0;
        }
        return ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() != 0) || DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getEventTrigger() != null) ? ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() != 0) || (DLAppData.instance().selectedProgram.getTimeTrigger() == null && DLAppData.instance().selectedProgram.getEventTrigger() == null)) ? (DLAppData.instance().selectedProgram.getVacationTrigger() == null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) ? 1.33f : 3 : 1.33f : hasLights ? (float) 1.0 : 1.33f;
    }

    /**
     * Actions, a time or event trigger, or no lights give 1.33, or 2 for an away program.
     * Otherwise, meaning lights and an empty program without those triggers, the weight is 1.
     */
    private float notificationOptionSize() {
        return (DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() != 0) || DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getEventTrigger() != null || !hasLights ? DLAppData.instance().selectedProgram.getVacationTrigger() == null ? 1.33f : 2 : 1;
    }

    /**
     * No lights gives 0, and an away program with actions gives 2. With no actions and no time or
     * event trigger, the weight is 1. Actions on a non-away program give 0, and a time or event
     * trigger without actions also gives 0.
     */
    private float awayOptionSize() {
        if (!hasLights) {
            return 0;
        }
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) {
            return 2;
        }
        return ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() != 0) || DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getEventTrigger() != null) ? ((DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() != 0) || (DLAppData.instance().selectedProgram.getTimeTrigger() == null && DLAppData.instance().selectedProgram.getEventTrigger() == null)) ? (DLAppData.instance().selectedProgram.getVacationTrigger() == null && DLAppData.instance().selectedProgram.getActions() != null && DLAppData.instance().selectedProgram.getActions().size() > 0) ? 0 : 3 : 0 : 1;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and in that case the name itself is returned
     * rather than a resource string.
     */
    private String getResourceByName(String aString, String type) {
        String myPackageName = getActivity().getPackageName();

        int resId = getActivity().getResources().getIdentifier(aString, type, myPackageName);
        if (resId == 0)
            return aString;
        return getActivity().getResources().getString(resId);
    }

    /**
     * Returns the flipper's current page index. The owner can use it to tell page 2, the
     * notification page, from page 0.
     */
    public int getDisplayedChilde() {
        return viewFlipper.getDisplayedChild();
    }

    /**
     * The null check allows this call before onCreateView has assigned the Next button.
     */
    public void nextEnabled(boolean enabled) {
        if (next != null) {
            next.setEnabled(enabled);
        }
    }

    /**
     * Receives true when the info page opens or the program has no content, and false once content
     * exists or Back is pressed on page 0.
     */
    public interface OnSubMenu {
        public void onSubMenu(boolean show);
    }

    /**
     * Fired by the Next button after any page-2 notifications have been saved into the program.
     */
    public interface OnNextClick {
        public void onNextClick();
    }
}
