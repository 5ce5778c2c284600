/*
 * Runs one page of the canned-program wizard, where the user picks which contacts a program
 * notifies. Contacts come from the rest manager's cache in onStart, or from a background fetch
 * when the cache is null or empty. PUSH contacts whose status is opt-out are dropped, and the rest
 * back a NotificationAdapter whose check changes turn Next on or off. The user can also type in
 * email addresses, some checked against the server first, or turn on push, which adds a push row
 * once a key exists. On Next, the checked rows become Notification entries on the target program
 * kept in app data, and the pager moves to page 2.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.ContactsController.MessageOpt;
import com.att.app2.core.api.rest.message.ContactsController.MessageProgramContacts;
import com.att.app2.core.util.LLog;
import com.att.digitallife.adapters.NotificationAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.FetchUserProfilesTask;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

/**
 * Handles clicks on Next and Previous itself; the device-update and toggle-change methods it
 * implements do nothing, and the push toggle uses its own anonymous listener instead.
 */
public class CannedChooseContact extends BaseProgramFragment implements DevicesListFragment.OnDeviceUpdateListener, View.OnClickListener,
        CustomToggleButton.OnCheckedChangeListener {

    /**
     * EMAIL is the type given to addresses the user types in; PHONE_CELL rows are sent as type SMS
     * when Next builds notifications.
     */
    private static final String EMAIL = "EMAIL";
    private static final String SMS = "sms";
    private static final String PHONE_CELL = "phone_cell";
    /**
     * The opt statuses are compared with equals, so only this exact lowercase form matches, while
     * type names such as PUSH are compared ignoring case.
     */
    private static final String OPT_IN = "opt-in";
    private static final String OPT_OUT = "opt-out";
    private static final String PUSH = "PUSH";

    private View rootView;
    /**
     * Contacts as loaded, before trimming; when this is null or empty, onStart starts a fetch and
     * init shows the wait dialog.
     */
    ArrayList<ContactInfo> arrayListEmergencyContacts;
    /**
     * The filtered list that the current adapter was built over.
     */
    ArrayList<ContactInfo> trimmedContacts;
    private ListView notificationList;
    private Button previous;
    private Button next;
    private EditText addNotificationEntry;
    /**
     * Null until contacts load or ensureAdapter runs; onStart and the fetch task each replace it
     * with a new adapter.
     */
    private NotificationAdapter cannedContactsListAdapter;

    /**
     * Program being built; init reads it from app data, every Next-enable rule reads its actions,
     * and Next writes it back.
     */
    private CondensedProgram targetProgram;
    /**
     * Empty list that init puts on the program, so it holds no notifications until Next sets the
     * checked ones.
     */
    private ArrayList<Notification> targetNotifications;
    private CondensedProgram selectedProgram;
    /**
     * Shown by init while contacts are still loading, and dismissed by the fetch task's
     * onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    private CustomViewPager viewPager;
    /**
     * Warning shown when the server reports an entered email as opt-out; tapping it opens the
     * legal dialog.
     */
    private LinearLayout legalMandate;
    /**
     * The add-email handler checks its misc features for SMSOPTIN to decide whether an address
     * needs a server lookup first.
     */
    private ConfigProperties domainConfigData = null;
    /**
     * Row offering push notifications; hidden when the push preference is already active.
     */
    public RelativeLayout pushToggle;
    /**
     * Collapsed to zero height when the gateway has no PE capability or push is not a listed
     * feature.
     */
    private FrameLayout pushTopics;
    private CustomToggleButton togglePushButton;

    /**
     * Expanded legal text; it and the legalSmall view are swapped by the two legal click handlers.
     */
    private View legalLarge;

    public CondensedProgram getSelectedProgram() {
		return selectedProgram;
	}

	public void setSelectedProgram(CondensedProgram selectedProgram) {
		this.selectedProgram = selectedProgram;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    /**
     * Rebuilds the list each time the fragment starts, so state from an earlier visit does not
     * carry over.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        arrayListEmergencyContacts = DLAppData.instance().getRestManager().getProgramContacts();
        if(arrayListEmergencyContacts != null && arrayListEmergencyContacts.size() != 0) {

            trimmedContacts = new ArrayList<>();
            // Keeps a contact unless its type is PUSH in any case and its status is exactly
            // opt-out; e.g. a PUSH row with opt-in or a null status is kept.
            for (ContactInfo arrayListEmergencyContact : arrayListEmergencyContacts) {
                // Clears every cached contact's check first, so no row starts selected and Next
                // starts from the actions-only rule.
                arrayListEmergencyContact.uiElementCheckBox = false;

                //removing not subscribed push applications
                if (!(arrayListEmergencyContact.getType().equalsIgnoreCase(PUSH) && OPT_OUT.equals(arrayListEmergencyContact.getOptInStatus()))) {
                    trimmedContacts.add(arrayListEmergencyContact);
                }
            }

            cannedContactsListAdapter = new NotificationAdapter(getActivity(), trimmedContacts);
            // Next stays enabled while at least one row is checked or the program already has
            // actions; e.g. zero checked rows and zero actions disables it and swaps in the
            // disabled shape. This reads targetProgram, so init must have run first.
            cannedContactsListAdapter.setOnCheckChangedListener(new NotificationAdapter.OnCheckChanged() {
                @Override
                public void onChanged() {
                    boolean enable = ((cannedContactsListAdapter != null && cannedContactsListAdapter.getCheckedCount() > 0)
                            || (targetProgram.getActions().size() > 0));
                    if (!enable) {
                        next.setEnabled(false);
                        next.setBackground(getResources().getDrawable(R.drawable.shape_button_disable));
                    } else {
                        next.setEnabled(true);
                        next.setBackground(getResources().getDrawable(R.drawable.selector_button_background_filled));
                    }
                }
            });
            notificationList.setAdapter(cannedContactsListAdapter);
        } else {
            // Nothing is shown yet; the task's onPostExecute builds the adapter once the contacts
            // arrive.
            new FetchUserProfilesTaskCanned().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Only inflates the layout and wires listeners; contacts are loaded later, in onStart.
     */
    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.canned_choose_contact, container, false);
        ForeSee.registerFragmentView(rootView);
        domainConfigData = DLAppData.instance().getDomainConfig();
        next = (Button) rootView.findViewById(R.id.btnNext);
        next.setOnClickListener(this);

        previous = (Button) rootView.findViewById(R.id.btnPrevious);
        previous.setOnClickListener(this);

        notificationList = (ListView) rootView.findViewById(R.id.notificationList);
        // Created here so that init can show it before any contacts have arrived.
        mProgressDialog = new ProgressDialog(getActivity());
        legalMandate = (LinearLayout) rootView.findViewById(R.id.warningMessage);
        addNotificationEntry = (EditText) rootView.findViewById(R.id.editNotification);
        pushToggle = (RelativeLayout) rootView.findViewById(R.id.pushNotificationOption);
        pushTopics = (FrameLayout) rootView.findViewById(R.id.pushTopics);
        
        // Only the first gateway's capabilities are read, so the user needs at least one gateway
        // here.
        Gateway g = DLAppData.instance().getUserAuthentication().getGateways().get(0);
		int PE = g.getCapabilities().getPE();
		// Zeroing the height collapses the topics area when PE is 0 or PUSH_NOTIFICATIONS is
		// missing from the system feature list.
		if( (PE==0) || !DLAppData.instance().getDomainConfig().getFeaturesSystemSettings().contains("PUSH_NOTIFICATIONS")) {
			android.view.ViewGroup.LayoutParams params = pushTopics.getLayoutParams();
			params.height = 0;
		}
		// The literal is on the left of equals, so a null active value still shows the offer row;
		// only "Y" hides it.
		if("Y".equals(DLAppData.instance().getRestManager().getPushPreference().getActive())) {
			pushToggle.setVisibility(View.GONE);
		}
		else {
			pushToggle.setVisibility(View.VISIBLE);
		}
		
		// Only switching the toggle on acts; it opens a yes/no dialog, and switching it off
		// triggers nothing here.
		togglePushButton = (CustomToggleButton)rootView.findViewById(R.id.btnTogglePush);
		togglePushButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckChanged(final View view, boolean isChecked) {

				if(isChecked== true) {
			    	final LayoutInflater inflater = getActivity().getLayoutInflater();
			        
			    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    	
			        // Reuses the delete-warning layout, with its title, text and buttons set to a
			        // notification prompt.
			        final View v = inflater.inflate(R.layout.dialog_delete_warning, null);
			        
			        TextView tvTitle = ((TextView)v.findViewById(R.id.tvTitle));
			        tvTitle.setText(R.string.notifications);
			        
			        TextView tvInfo = ((TextView)v.findViewById(R.id.tvInfo));
			        tvInfo.setText(R.string.notification_alert);
			        
			        TextView btnCancel = ((TextView)v.findViewById(R.id.btnCancel));
			        btnCancel.setText(getString(R.string.no));
			        
			        TextView btnYes = ((TextView)v.findViewById(R.id.btnDelete));
			        btnYes.setText(getString(R.string.yes));
			        
	
			        // Created before the button listeners so both can dismiss it.
			        final AlertDialog alertDialog = builder.create();
			        
			        btnCancel.setOnClickListener(new OnClickListener() {
						
						// Declining resets the toggle, stores "No" under this gateway's
						// show_notifications key, marks the preference inactive and posts it to
						// the server in the background.
						public void onClick(View arg0) {
							((CustomToggleButton)view).setChecked(false);
							Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications", "No", getActivity());
							DLAppData.instance().getRestManager().getPushPreference().setActive("N");
							new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PushPreference[] {DLAppData.instance().getRestManager().getPushPreference()});
							alertDialog.dismiss();
						}
					});
			        
			        btnYes.setOnClickListener(new OnClickListener() {
						
						public void onClick(View arg0) {
							((View)view.getParent()).setVisibility(View.GONE);
							
							// Accepting hides the toggle's parent row and stores consent under a
							// key prefixed with the gateway id, plus the gateway id itself under
							// dlc_guid.
							Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+  "show_notifications", "yes", getActivity());
							Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(), getActivity());
							
							// Started before the key-polling task below is launched.
							Utilities.getInstance().registerDeviceInBackground("false");
							
							// re-initialize to ON, if all options are 'NO'
							if(!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_alarm", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_appointment", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_permit", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_device", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_billing", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_maintenance", getActivity()).equalsIgnoreCase("Yes") &&
									!Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_marketing", getActivity()).equalsIgnoreCase("Yes")) {
								 
								// Reached only when none of the seven category flags for this
								// gateway reads "Yes" in any case. Defaults are then restored:
								// every category on except marketing, in both the stored
								// preferences and the shared push preference object.
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_alarm", "Yes", getActivity());
								
								// Alarm is also switched on at the server through its own call;
								// the result is ignored, and a failure is only logged.
								AsyncTask<Void, Void, BaseMessage> send = new AsyncTask<Void, Void, BaseMessage>() {
									protected BaseMessage doInBackground(Void... arg0) {
										BaseMessage baseMessage = null;
										try {
											baseMessage = DLAppData.instance().getRestManager().initializePushAlarmOption(DLAppData.instance().getGatewayId());
										} catch (Exception e) {
											LLog.i("PUSH", "failed to turn on PUSH Alarm Notication from server "+e.toString());
										}
										return baseMessage;
									}
									
								};
								send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_appointment", "Yes", getActivity());
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_device", "Yes", getActivity());
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_permit", "Yes", getActivity());
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_maintenance", "Yes", getActivity());
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_marketing", "No", getActivity());
								Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications_billing", "Yes", getActivity());
							 
								// These category objects live in the shared push preference, so
								// the post below sends them.
								DLAppData.instance().getRestManager().getPushPreference().getCategory("ALARM").setEnabled(true);
								DLAppData.instance().getRestManager().getPushPreference().getCategory("APPOINTMENT").setEnabled(true);
								DLAppData.instance().getRestManager().getPushPreference().getCategory("DEVICE").setEnabled(true);
								DLAppData.instance().getRestManager().getPushPreference().getCategory("MAINTENANCE").setEnabled(true);
								DLAppData.instance().getRestManager().getPushPreference().getCategory("BILLING").setEnabled(true);
								DLAppData.instance().getRestManager().getPushPreference().getCategory("PERMIT").setEnabled(true);
						    	
								DLAppData.instance().getRestManager().getPushPreference().getCategory("MKT").setEnabled(false);
							}
							// Set after the category defaults so that the one post below carries
							// both the categories and the active flag.
							DLAppData.instance().getRestManager().getPushPreference().setActive("Y");
							new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PushPreference[] {DLAppData.instance().getRestManager().getPushPreference()});
							alertDialog.dismiss();
							
							// Polls on a background thread every 50 ms until the key is no longer
							// "0", with no time limit. An interrupt is printed and polling goes
							// on.
							AsyncTask<String, String, String> addPushNotification = new AsyncTask<String, String, String>() {
	
								@Override
								protected String doInBackground(String... params) {
									// wait until the push key is no longer "0"
									while("0".equals(Utilities.getInstance().readGoogleKey())) {
		                            	try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
		                            }
		                            // Read again after the loop, so the value returned is the
		                            // latest one stored, not the one just compared.
		                            String pushactualKey = Utilities.getInstance().readGoogleKey();
		                            return pushactualKey;
								}
	
								@Override
								protected void onPostExecute(String result) {
	                            	// A key of "-1" adds no row. Any other key is parsed as the
	                            	// integer contact id. Any exception in this block, including a
	                            	// non-numeric key, is logged and no row appears.
	                            	if(!"-1".equals(result) ) {
	                            		try {
		                            		// The row is created as PUSH with opt-in, the same
		                            		// shape the opt-out filter keeps, and it carries the
		                            		// key as its id; it is not checked, so Next stays as
		                            		// it was.
		                            		ContactInfo c = new ContactInfo();
		                            		c.setType("PUSH");
			                                c.setOptInStatus("opt-in");
		                                    c.setId(Integer.valueOf(result));
			                                // The row's label is the Bluetooth adapter's name when
			                                // there is one and it is non-empty; otherwise it is
			                                // the device model stored in the push preference.
			                                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			                                if(bluetooth!= null && bluetooth.getName() != null && bluetooth.getName().length()>0) {
			                                	c.setValue(bluetooth.getName());
			                                } else {
			                                	c.setValue(DLAppData.instance().getRestManager().getPushPreference().getModel());
			                                }
		                                    
		                                    // Makes sure there is an adapter even when no contacts
		                                    // had loaded, so addContact has a target.
		                                    ensureAdapter();
		                                    cannedContactsListAdapter.addContact(c);
		                                    cannedContactsListAdapter.notifyDataSetChanged();
		                                    
		                                	notificationList.setAdapter(cannedContactsListAdapter);
		                                    // Installs the same Next rule as onStart on the
		                                    // current adapter.
		                                    cannedContactsListAdapter.setOnCheckChangedListener(new NotificationAdapter.OnCheckChanged() {
		                                        @Override
		                                        public void onChanged() {
		                                            boolean enable = ((cannedContactsListAdapter != null && cannedContactsListAdapter.getCheckedCount() > 0)
		                                                    || (targetProgram.getActions().size() > 0 ));
		                                            if (!enable){
		                                                next.setEnabled(false);
		                                                next.setBackground(getResources().getDrawable(R.drawable.shape_button_disable));
		                                            } else {
		                                                next.setEnabled(true);
		                                                next.setBackground(getResources().getDrawable(R.drawable.selector_button_background_filled));
		                                            }
		                                        }
		                                    });
		                                    // Forces the list to redraw so the new row appears at
		                                    // once.
		                                    notificationList.refreshDrawableState();
		                                    notificationList.invalidateViews();
	                            		} catch(Exception ex) {
	                            			LLog.i("PUSH", "failed to add PUSH row " + ex.toString());
	                            		}
		                             } 
								}
								
							};
							addPushNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
			       
			        // Zero spacing lets the custom layout fill the dialog.
			        alertDialog.setView(v, 0, 0, 0, 0);
			        alertDialog.show();
				}
			}
		});

        rootView.findViewById(R.id.addNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused once five rows are checked; e.g. with four checked, a fifth
                // address can still be added. Typed emails are added checked, so each one raises
                // this count.
                if (cannedContactsListAdapter != null && cannedContactsListAdapter.getCheckedCount() >= 5) {
                    Toast.makeText(getActivity(), R.string.maxEmails, Toast.LENGTH_LONG).show();
                } else if (Utilities.getInstance().isValidEmail(addNotificationEntry.getText().toString())) {
                    // With SMSOPTIN in the misc features, the address is looked up on the server
                    // first; without it, it is added at once as opt-in.
                    if (domainConfigData != null && domainConfigData.getFeaturesMisc() != null &&
                            domainConfigData.getFeaturesMisc().contains("SMSOPTIN")) {
                        // Lowercased before the lookup, so the recipients map is read with the
                        // same lowercase key in onPostExecute.
                        String emailAddress = addNotificationEntry.getText().toString().toLowerCase();
                        // A one-element array so the anonymous task can read the address in both
                        // of its methods.
                        final String[] emailID = {emailAddress};
                        try {
                            AsyncTask<String, String, MessageOpt> getEmailAuthenticateRestCall = new AsyncTask<String, String, MessageOpt>() {

                                @Override
                                protected MessageOpt doInBackground(String... emailAddressParm) {

                                    ArrayList<String> emailAddressList = new ArrayList<>();
                                    emailAddressList.add(emailAddressParm[0]);
                                    MessageOpt response = null;
                                    try {
                                        response = DLAppData.instance().getRestManager().
                                                authenticateEmail(DLAppData.instance().getGatewayId(), emailAddressList);
                                    } catch (RestServicesException e) {
                                        // A failed request becomes a null result, which
                                        // onPostExecute ignores.
                                        response = null;
                                    }
                                    return response;
                                }

                                @Override
                                protected void onPostExecute(MessageOpt messageOpt) {
                                    // Results that arrive after the fragment is detached are
                                    // dropped, since the code below needs the activity.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Code 0 with any status other than opt-out adds the address
                                    // with the status the server returned and hides the warning.
                                    // Code 0 with opt-out shows the warning instead and does not
                                    // add the address.
                                    if (messageOpt != null && messageOpt.code == 0 && !(messageOpt.recipients.get(emailID[0].toLowerCase()).equals(OPT_OUT))) {
                                        addEmailAddress(emailID[0], messageOpt.recipients.get(emailID[0]));
                                        legalMandate.setVisibility(View.GONE);
                                    } else if ((messageOpt != null && messageOpt.code == 0) && (messageOpt.recipients.get(emailID[0].toLowerCase()).equals(OPT_OUT))) {
                                        legalMandate.setVisibility(View.VISIBLE);
                                        legalMandate.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showLegalMandateMessage(getActivity().getString(R.string.emailMessage));
                                            }
                                        });
                                    }
                                }
                            };

                            // The lookup runs in the background and its result is handled in
                            // onPostExecute. A null response (request failed) or a non-zero code
                            // adds nothing and shows no message.
                            getEmailAuthenticateRestCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailID);
                        } catch (IllegalStateException e) {
                            // executeOnExecutor throws IllegalStateException for a task that has
                            // already started; here the exception is only printed.
                            e.printStackTrace();
                        }
                    } else {
                        // On this path the text is added as typed, without lowercasing, and marked
                        // opt-in.
                        addEmailAddress(addNotificationEntry.getText().toString(), OPT_IN);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_email_format_incorrect, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The close button and the small legal view swap which of the two legal views is visible.
        legalLarge = rootView.findViewById(R.id.legalLarge);
        rootView.findViewById(R.id.closeLegal).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        legalLarge.setVisibility(View.GONE);
                        rootView.findViewById(R.id.legalSmall).setVisibility(View.VISIBLE);
                    }
                });

        rootView.findViewById(R.id.legalSmall).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        legalLarge.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.legalSmall).setVisibility(View.GONE);
                    }
                });
        return rootView;
    }

    /**
     * Needs the views from onCreateView, since it sets Next directly. Shows the wait dialog
     * whenever no contacts are loaded yet, including when it runs before onStart.
     */
    public void init() {
        targetProgram = DLAppData.instance().getTargetCannedProgram();
        targetNotifications = new ArrayList<>();
        // Uses the notifications the program held before they are cleared a few lines below; e.g.
        // a program with 2 stored notifications and 0 actions enables Next.
        boolean enable = ((targetProgram.getNotifications() != null && targetProgram.getNotifications().size() > 0)
                || (targetProgram.getActions().size() > 0 ));
        if (!enable){
            next.setEnabled(false);
            next.setBackground(getResources().getDrawable(R.drawable.shape_button_disable));
        } else {
            next.setEnabled(true);
            next.setBackground(getResources().getDrawable(R.drawable.selector_button_background_filled));
        }
        targetProgram.setNotifications(targetNotifications);

        if(arrayListEmergencyContacts == null || arrayListEmergencyContacts.size() == 0) {

            // The wait message is drawn in the app's regular font through a span over the whole
            // text.
            Spannable spanny = new SpannableString(getResources().getString(R.string.please_wait));
            spanny.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanny.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog.setMessage(spanny);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Shows an info dialog titled infoMessage, with the given text in the app font. The builder is
     * non-cancelable, but setCanceledOnTouchOutside(true) is applied afterwards, so a touch
     * outside closes it.
     */
    private void showLegalMandateMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

        Spannable spanny = new SpannableString(getActivity().getString(R.string.infoMessage));
        spanny.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanny.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(spanny);
        Spannable spanImageMessage = new SpannableString(message);
        spanImageMessage.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanImageMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(spanImageMessage);
        builder.setCancelable(false);

        Spannable oKbtn = new SpannableString(getActivity().getString(R.string.btn_ok));
        oKbtn.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, oKbtn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setView(dialogView);
        final AlertDialog permissionAlert = builder.create();
        permissionAlert.setCanceledOnTouchOutside(true);
        dialogView.findViewById(R.id.btnConfirmationDialogOK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // OK calls refreshClock(true) on app data before it closes the dialog.
                DLAppData.instance().refreshClock(true);
                permissionAlert.dismiss();
            }
        });
        permissionAlert.show();
    }

    /**
     * Adds an entered email as a checked, non-primary EMAIL row with the given opt status. It
     * clears the entry field and hides the keyboard.
     */
    private void addEmailAddress(String emailID, String optInText) {
        ContactInfo newEmailEntry = new ContactInfo();
        newEmailEntry.setType(EMAIL);
        newEmailEntry.uiElementCheckBox = true;
        newEmailEntry.setValue(emailID);
        newEmailEntry.setPrimary(false);
        newEmailEntry.setOptInStatus(optInText);

        addNotificationEntry.setText("");
        ensureAdapter();
        cannedContactsListAdapter.addContact(newEmailEntry);
        cannedContactsListAdapter.notifyDataSetChanged();
        // Hiding and then showing the list in one pass leaves it visible and requests a fresh
        // layout with the new row.
        notificationList.setVisibility(View.GONE);
        notificationList.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addNotificationEntry.getWindowToken(), 0);
        // Next is enabled directly, because the row just added is checked.
        next.setEnabled(true);
        next.setBackground(getResources().getDrawable(R.drawable.selector_button_background_filled));
    }

    /** Installs an empty list with the usual Next rule when no contacts were loaded. */
    private void ensureAdapter() {
        // Does nothing when an adapter already exists, so new rows go into the list being shown.
        if (cannedContactsListAdapter == null) {
            trimmedContacts = new ArrayList<>();
            cannedContactsListAdapter = new NotificationAdapter(getActivity(), trimmedContacts);
            cannedContactsListAdapter.setOnCheckChangedListener(new NotificationAdapter.OnCheckChanged() {
                @Override
                public void onChanged() {
                    boolean enable = cannedContactsListAdapter.getCheckedCount() > 0 || targetProgram.getActions().size() > 0;
                    next.setEnabled(enable);
                    next.setBackground(getResources().getDrawable(enable ? R.drawable.selector_button_background_filled : R.drawable.shape_button_disable));
                }
            });
            notificationList.setAdapter(cannedContactsListAdapter);
        }
    }

    /**
     * Next turns each checked row into a Notification. PUSH rows use their id as the address and
     * other rows their value; phone_cell becomes sms, other types pass through, and a null type
     * leaves the type unset. E.g. a checked phone_cell row with value X becomes an sms
     * notification to X with the row's country code.
     */
    @Override
    public void onClick(View v) {
        viewPager = ((CustomViewPager) getActivity().findViewById(R.id.viewPager));

        if (v.getId() == R.id.btnNext) {
            ArrayList<Notification> newNotifications = new ArrayList<Notification>();
            if (cannedContactsListAdapter != null && cannedContactsListAdapter.getContacts() != null) {
                for (ContactInfo contactInfo : cannedContactsListAdapter.getContacts()) {
                    if (contactInfo.uiElementCheckBox) {
                        Notification notification = new Notification();
                        notification.setAddress((PUSH.equalsIgnoreCase(contactInfo.getType())?contactInfo.getId().toString():contactInfo.getValue()));
                        if (contactInfo.getType() != null) {
                            if (contactInfo.getType().equalsIgnoreCase(PHONE_CELL)) {
                                notification.setType(SMS);
                            } else {
                                notification.setType(contactInfo.getType());
                            }
                        }
                        notification.setCountryCode(contactInfo.getCountryCode());
                        newNotifications.add(notification);

                    }
                }
            }
            // Saved both on the program and in app data, so later pages read the chosen
            // recipients.
            targetProgram.setNotifications(newNotifications);
            DLAppData.instance().setTargetCannedProgram(targetProgram);

            // Tabs 2 and 3 are handed to the parent's ignoreTab only when the parent is a
            // CreateCannedProgram; the pager moves to page 2 either way.
            HashSet<Integer> tabs = new HashSet<Integer>();
            tabs.add(2);
            tabs.add(3);
            if (getParentFragment() instanceof CreateCannedProgram) {
                ((CreateCannedProgram) getParentFragment()).ignoreTab(tabs);
            }
            viewPager.setCurrentItem(2);
        } else if (v.getId() == R.id.btnPrevious) {
            // Previous returns to the first page.
            viewPager.setCurrentItem(0);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.att.digitallife.fragments.programs.BaseProgramFragment#onBackKeyPressed()
     */
    @Override
    public void onBackKeyPressed() {
        // The back key does the same as Previous and returns to page 0.
        viewPager = ((CustomViewPager) getActivity().findViewById(R.id.viewPager));
        viewPager.setCurrentItem(0);
    }

    /*
     * (non-Javadoc)
     * @see com.att.digitallife.fragments.programs.BaseProgramFragment#showNext()
     */
    @Override
    public boolean showNext() {
        // Always false for this page.
        return false;
    }

    @Override
    public void onCheckChanged(View view, boolean checkValue) {
    }

	@Override
	public void onDeviceUpdate(String msg) {
		
	}
	
	/** Task that loads the program contacts and fills the contact list.
	 */
	 private class FetchUserProfilesTaskCanned extends FetchUserProfilesTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the keyboard before the fetch starts.
            Utilities.getInstance().hideKeyboard(getActivity());
        }

		@Override
		protected MessageProgramContacts doInBackground(String... args) {
			// Only delegates to the inherited fetch.
			MessageProgramContacts messageProgramContacts = super.doInBackground(args);
			return messageProgramContacts;
		}

		@Override
		protected void onPostExecute(MessageProgramContacts table) {
			 // Checked before the dialog or any view is touched; a detached or cancelled task
			 // returns without dismissing the wait dialog.
			 if (!isAdded()) {
	                return;
	            }
	            if (isCancelled()) {
	            	return;
	            }
	            
	            if(mProgressDialog.isShowing()){
	                mProgressDialog.dismiss();
	            }
	            // A null result leaves the list as it was; the wait dialog has already been closed
	            // above.
	            if(table == null) {

	            	return;
	            }
	            // Same trim and adapter setup as onStart, except that check states are not reset
	            // here.
	            arrayListEmergencyContacts = table.getContent();
                if(arrayListEmergencyContacts != null && arrayListEmergencyContacts.size() != 0) {

                    trimmedContacts = new ArrayList<>();
                    for (ContactInfo arrayListEmergencyContact : arrayListEmergencyContacts) {

                        //removing not subscribed push applications
                        if (!(arrayListEmergencyContact.getType().equalsIgnoreCase(PUSH) && OPT_OUT.equals(arrayListEmergencyContact.getOptInStatus()))) {
                            trimmedContacts.add(arrayListEmergencyContact);
                        }
                    }

                   // Replaces any adapter set up earlier, including one made by ensureAdapter.
                   cannedContactsListAdapter = new NotificationAdapter(getActivity(), trimmedContacts);
	                cannedContactsListAdapter.setOnCheckChangedListener(new NotificationAdapter.OnCheckChanged() {
	                    @Override
	                    public void onChanged() {
	                        boolean enable = ((cannedContactsListAdapter != null && cannedContactsListAdapter.getCheckedCount() > 0)
	                                || (targetProgram.getActions().size() > 0 ));
	                        if (!enable){
	                            next.setEnabled(false);
	                            next.setBackground(getResources().getDrawable(R.drawable.shape_button_disable));
	                        } else {
	                            next.setEnabled(true);
	                            next.setBackground(getResources().getDrawable(R.drawable.selector_button_background_filled));
	                        }
	                    }
	                });
	                notificationList.setAdapter(cannedContactsListAdapter);
                }
		}
		 
		 
	 }
	
}
