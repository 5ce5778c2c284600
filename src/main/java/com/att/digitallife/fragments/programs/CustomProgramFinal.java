/*
 * Builds the last step of a custom program wizard, where the user names the shared selected
 * program and saves it to the gateway. The enabled state of the save button and the colour of the
 * action title both depend on the same readiness test. That test passes when the program has at
 * least one action, or a first notification with a non-empty address, and the save button also
 * needs a non-empty name. The test is run again on resume, on each name edit and on each showNext
 * call. A save tap runs time-window checks, a duplicate-name check and optional warning dialogs,
 * then posts the program on a background task. After a successful save it swaps the container to
 * the programs list. The back key and the previous button pass control to the wizard host through
 * the previous-click listener.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.foresee.sdk.ForeSee;

import java.util.Calendar;
import java.util.List;

public class CustomProgramFinal extends BaseProgramFragment  implements  DevicesListFragment.OnDeviceUpdateListener
{

	/**
	 * Set through setOnNextClick; the code in this class never calls it.
	 */
	private OnNextClick callBack1;
	/**
	 * Called by both the back key and the previous button. When no listener is set, both actions
	 * do nothing.
	 */
	private OnPreviousClick callBack2;
	
	private Button previous, save;
	private TextView actionTitle;
	private EditText nameProgram;
	/**
	 * Holds the part of the loaded name up to and including its last underscore. When the program
	 * is a suggested one, this prefix is put back in front of whatever the user types, so only the
	 * tail after the underscore can be edited.
	 */
	private String namePrefix = "";
    private static final String ALARMMANAGER = "AM";
    /**
     * A save response with this status shows the program-name error text instead of the general
     * save error.
     */
    private static final String NAME_ERROR = "-9004";
    /**
     * Reporting key sent when a save starts, but only when the host fragment is
     * CustomProgramLanding.
     */
    public static final String PROGRAMSTEPSAVE = "programCreation_stepSave";
	public interface OnNextClick 
	{
		 void onNextClick();
	}
	public interface OnPreviousClick 
	{	
		 void onPreviousClick();
	}
	
    public static CustomProgramFinal newInstance(Bundle args)  
	{
		CustomProgramFinal customProgramFinal = new CustomProgramFinal();
		return customProgramFinal;
	}
    
	@Override
	public void onBackKeyPressed()
	{	
		// Does nothing when no listener was set, so the back key is then swallowed without effect.
		if(callBack2!=null){
			callBack2.onPreviousClick();
		}
		
	}
	
	@Override
	public boolean showNext()
	{
		// Save stays enabled only while the program has content and a non-empty name. Content
		// means a non-empty action list, or a first notification whose address is non-empty; later
		// notifications are never looked at.
		if(save != null){
			save.setEnabled(((DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications()!=null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 && DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() > 0)) 
					&& nameProgram != null && nameProgram.getText().toString().length() > 0);
		}
		// Asks the landing host to refill the review panel in this view, so the summary reflects
		// any edits made on earlier steps.
		if(this.getParentFragment() instanceof CustomProgramLanding){
			((CustomProgramLanding)this.getParentFragment()).populateReviewPanel(rootView);		
		}
		if(actionTitle != null){
			// The action title shows colorPrimary3 when the same content test passes and red when
			// it fails, to flag a program that has nothing to do. Always returns false after these
			// refreshes.
			actionTitle.setTextColor(((DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications()!=null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 && DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() > 0)) ? getResources().getColor(R.color.colorPrimary3) : getResources().getColor(R.color.color_ATT_Red));
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(this.getParentFragment() instanceof CustomProgramLanding){
			((CustomProgramLanding)this.getParentFragment()).populateReviewPanel(rootView);		
		}
		// When no action index is set yet, or it is 0, it is moved to the action count. For
		// example, 3 actions give an index of 3. A non-zero index already set is left as it is.
		if((DLAppData.instance().selectedActionIndex == null || DLAppData.instance().selectedActionIndex == 0) && DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0){
			DLAppData.instance().selectedActionIndex=DLAppData.instance().selectedProgram.getActions().size();
		}
		// Checks the same readiness test as showNext, because returning from another screen may
		// have changed the actions or notifications.
		if(save != null){
			save.setEnabled(((DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications()!=null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 && DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() > 0)) 
					&& nameProgram != null && nameProgram.getText().toString().length() > 0);
		}
		if(actionTitle != null){
			actionTitle.setTextColor(((DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications()!=null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 && DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() > 0)) ? getResources().getColor(R.color.colorPrimary3) : getResources().getColor(R.color.color_ATT_Red));
		}
	}
	public void setOnNextClick(OnNextClick listener)
	{
		callBack1=listener;
	}
	
	/**
	 * Walks the cached condensed program list and reports a clash when a program with a different
	 * id has the same name, ignoring case. The program being edited matches its own id, so
	 * renaming it to its current name is not a duplicate. An empty list returns false.
	 */
	public boolean isDuplicateName(CondensedProgram program){
   		List<CondensedProgram> _programList = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
   		for(CondensedProgram programs : _programList ){
			if(programs.getName()!= null && programs.getName().equalsIgnoreCase(program.getName()) && !(programs.getId().equals(program.getId()))){
   				return true;
   			}
   		}
		return false;
   	}
	
	
	public void setOnPreviousClick(OnPreviousClick listener)
	{
		callBack2=listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The views below are looked up once here. Later lifecycle calls guard on null in case
		// they run before this method.
		rootView = inflater.inflate(R.layout.custom_program_final, container, false);
		// Registers the inflated root view with the imported SDK's fragment-view hook.
		ForeSee.registerFragmentView(rootView);
		previous = (Button) rootView.findViewById(R.id.buttonPrevious);
		nameProgram = (EditText) rootView.findViewById(R.id.nameProgram);
		actionTitle = (TextView) rootView.findViewById(R.id.actionTitle);
		bottomButtons = rootView.findViewById(R.id.createProgramBottom);
		if(DLAppData.instance().selectedProgram.getName()!= null){
			// Splits the stored name at its last underscore. For example, "abc_Front Door" gives
			// the prefix "abc_" and the editable text "Front Door". With no underscore,
			// lastIndexOf returns -1, so the prefix is "" and the whole name is shown.
			namePrefix = DLAppData.instance().selectedProgram.getName().substring(0, DLAppData.instance().selectedProgram.getName().lastIndexOf("_") + 1);
			nameProgram.setText(DLAppData.instance().selectedProgram.getName().substring(DLAppData.instance().selectedProgram.getName().lastIndexOf("_") + 1));
		}
		nameProgram.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// On each edit, the save button is re-checked and the program name is written back
				// at once. A suggested program, where determineSuggested is non-zero, keeps its
				// hidden prefix; any other program takes the raw text.
				if(save != null){
					save.setEnabled(((DLAppData.instance().selectedProgram.getActions()!=null && DLAppData.instance().selectedProgram.getActions().size() > 0) || (DLAppData.instance().selectedProgram.getNotifications()!=null && DLAppData.instance().selectedProgram.getNotifications().size() > 0 && DLAppData.instance().selectedProgram.getNotifications().get(0).getAddress().length() > 0)) 
							&& nameProgram != null && nameProgram.getText().toString().length() > 0);
				}
				DLAppData.instance().selectedProgram.setName((DLAppData.instance().selectedProgram.determineSuggested() != 0) ? namePrefix + s.toString() : s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String txt = s.toString();
				// Caps the name at 25 characters. Calling setText fires this watcher again, but
				// the new text is 25 long, so it stops after one more pass. The cursor is then
				// placed at index 24.
				if (txt.length() > 25) {
                    String res = txt.subSequence(0, 25).toString();
                    nameProgram.setText(res);
                    nameProgram.setSelection(24);
                }
			}
		});
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int rootViewHeight = rootView.getRootView().getHeight();
				int myViewHeight = rootView.getHeight();

				// The alerts banner height counts only when the activity has that view and it is
				// visible; otherwise it adds nothing to the threshold.
				int alertLayoutHeight=0;
				if(getActivity()!= null && getActivity().findViewById(R.id.alertsLayout)!=null && getActivity().findViewById(R.id.alertsLayout).getVisibility()==View.VISIBLE)
				{
					alertLayoutHeight= getActivity().findViewById(
							R.id.alertsLayout).getHeight();
				}

				int bottomPadding= 292;

				if (rootViewHeight - myViewHeight > alertLayoutHeight+bottomPadding)
				{
					bottomButtons.setVisibility(View.VISIBLE);
				} else
				{
					bottomButtons.setVisibility(View.VISIBLE);
				}
			}
		});
		// Save is bound after the text watcher is attached. The watcher checks save for null, so
		// edits made before this point skip the button update.
		save = (Button) rootView.findViewById(R.id.buttonNext);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Disabled at once to stop repeat taps while checks and the background save run.
				// The validation failures below re-enable it before they return.
				v.setEnabled(false);
				
				//refresh Calendar
				DLAppData.instance().refreshClock(true);
				
				// Rejects an empty window only for clock times containing ":", where the start
				// equals the end. Named times such as sunrise are not compared here.
				if (DLAppData.instance().selectedProgram.getActiveStartTime()!=null && DLAppData.instance().selectedProgram.getActiveStartTime().contains(":") && DLAppData.instance().selectedProgram.getActiveStartTime().equals(DLAppData.instance().selectedProgram.getActiveEndTime())) {
					Toast.makeText(getActivity(), getString(R.string.startTimeEndTimeError), Toast.LENGTH_LONG).show();
					v.setEnabled(true);
					return;
				}
				
				if (DLAppData.instance().selectedProgram.getVacationTrigger()!=null && DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime() !=null && DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime().equals(DLAppData.instance().selectedProgram.getVacationTrigger().getEndTime())) {
				}
				
				// The event duration check runs only when the program has an event trigger with a
				// duration and both active times are set.
				if (DLAppData.instance().selectedProgram.getEventTrigger()!=null && DLAppData.instance().selectedProgram.getEventTrigger().getDuration() !=null && DLAppData.instance().selectedProgram.getActiveStartTime()!= null && DLAppData.instance().selectedProgram.getActiveEndTime() !=null) {
					Calendar startTime = Calendar.getInstance();
					Calendar endTime = Calendar.getInstance();
					long duration;
					// A clock value like "22:15" is split at the colon into hour 22 and minute 15
					// on today's date. Any value without a colon is a named time: the sunrise
					// string maps to 07:30 and every other name maps to 18:30.
					if (DLAppData.instance().selectedProgram.getActiveStartTime().contains(":")) {
						startTime.set(Calendar.MINUTE, Integer.parseInt(DLAppData.instance().selectedProgram.getActiveStartTime().substring(DLAppData.instance().selectedProgram.getActiveStartTime().indexOf(":")+1)));
						startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(DLAppData.instance().selectedProgram.getActiveStartTime().substring(0, DLAppData.instance().selectedProgram.getActiveStartTime().indexOf(":"))));
					} else {
						if (DLAppData.instance().selectedProgram.getActiveStartTime().equalsIgnoreCase(getString(R.string.sunrise))) {
							startTime.set(Calendar.MINUTE, 30);
							startTime.set(Calendar.HOUR_OF_DAY, 7);
						} else {
							startTime.set(Calendar.MINUTE, 30);
							startTime.set(Calendar.HOUR_OF_DAY, 18);
							
						}
					}
					// The end time is parsed with the same rules as the start time.
					if (DLAppData.instance().selectedProgram.getActiveEndTime().contains(":")) {
						endTime.set(Calendar.MINUTE, Integer.parseInt(DLAppData.instance().selectedProgram.getActiveEndTime().substring(DLAppData.instance().selectedProgram.getActiveEndTime().indexOf(":")+1)));
						endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(DLAppData.instance().selectedProgram.getActiveEndTime().substring(0, DLAppData.instance().selectedProgram.getActiveEndTime().indexOf(":"))));
					} else {
						if (DLAppData.instance().selectedProgram.getActiveEndTime().equalsIgnoreCase(getString(R.string.sunrise))) {
							endTime.set(Calendar.MINUTE, 30);
							endTime.set(Calendar.HOUR_OF_DAY, 7);
						} else {
							endTime.set(Calendar.MINUTE, 30);
							endTime.set(Calendar.HOUR_OF_DAY, 18);
						}
					}
					// Hours and minutes are compared here, so an end time earlier than the start time
					// is read as a window that crosses midnight and the end moves to the next day.
					if(endTime.get(Calendar.HOUR_OF_DAY) * 60 + endTime.get(Calendar.MINUTE) < startTime.get(Calendar.HOUR_OF_DAY) * 60 + startTime.get(Calendar.MINUTE)){
						endTime.add(Calendar.DAY_OF_YEAR,1);
					}
					// Window length in seconds, compared with the trigger duration. For example, a
					// start of 22:00 and an end of 06:00 gives 360 < 1320 minutes, so the end
					// moves to the next day and the window is 28800 seconds. A trigger duration of
					// 36000 would then fail.
					duration = (endTime.getTime().getTime()-startTime.getTime().getTime())/1000;
					// A trigger lasting longer than the active window shows a cancelable error
					// dialog. The button is re-enabled and nothing is saved.
					if (DLAppData.instance().selectedProgram.getEventTrigger().getDuration() > duration) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.text_error);
						builder.setMessage(getResources().getString(R.string.timeDurationError));
						builder.setCancelable(true);
						builder.setPositiveButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
							});
						AlertDialog alert11 = builder.create();
						alert11.show();
						v.setEnabled(true);
						return;
					}
				}
				
				if(getParentFragment() instanceof CustomProgramLanding){
					// The save step is reported in the background, and only inside the landing
					// wizard host.
					new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PROGRAMSTEPSAVE);
				}
				

				// A program with no type is set up as new before saving. It becomes active when it
				// has a time, event or vacation trigger. Its version is set to 1, and createdBy is
				// built from the contact's first name, the localized "on" word, and the device
				// maker and model.
				if(DLAppData.instance().selectedProgram.getProgramType()== null){
					if(DLAppData.instance().selectedProgram.getTimeTrigger() != null || DLAppData.instance().selectedProgram.getEventTrigger() != null || DLAppData.instance().selectedProgram.getVacationTrigger() != null){
						DLAppData.instance().selectedProgram.setActive(true);
					}
					DLAppData.instance().selectedProgram.setVersion(1);
					DLAppData.instance().selectedProgram.setCreatedBy(DLAppData.instance().getUserAuthentication().getContact().getFirstName()+" "+getResources().getString(R.string.on)+" "+android.os.Build.MANUFACTURER+","+android.os.Build.MODEL);
				}

                // A name that is blank after trimming skips the whole save and only re-enables the
                // button. Otherwise the trimmed text, with the prefix added back for suggested
                // programs, replaces the name set by the watcher.
                if(nameProgram.getText().toString().trim().length() > 0){

					DLAppData.instance().selectedProgram.setName((DLAppData.instance().selectedProgram.determineSuggested() != 0) ? namePrefix + nameProgram.getText().toString().trim() : nameProgram.getText().toString().trim());
                   		// The duplicate check runs against the cached list after the name is set,
                   		// so it compares the final, prefixed name.
                   		if(isDuplicateName(DLAppData.instance().selectedProgram)){

                            final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                            final AlertDialog.Builder alertProgrammeSaveErrorDialog = new AlertDialog.Builder(getActivity());
                            final View dialogView = layoutInflater.inflate(R.layout.dialog_general_confirmation, null);

                            ((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.programSaveError);
                            ((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.duplicateProgramName);

                            TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
							final AlertDialog alert = alertProgrammeSaveErrorDialog.create();
							btnOK.setOnClickListener(new View.OnClickListener() {

                                @Override
								public void onClick(View view) {
									alert.dismiss();
								}
							});
							alert.setView(dialogView, 0, 0, 0, 0);
                            alert.show();

							v.setEnabled(true);
							return;
						}
						// Ask for confirmation when an action targets the alarm manager
					if (DLAppData.instance().selectedProgram.getActions() != null) {
					for (Action action : DLAppData.instance().selectedProgram.getActions()) {
							if (action.getDguid()!= null && action.getDguid().startsWith(ALARMMANAGER)) {

								final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
								final AlertDialog.Builder alertProgrammeSaveConfirmationDialog = new AlertDialog.Builder(getActivity());
								final View dialogView = layoutInflater.inflate(R.layout.dialog_delete_warning, null);

								((TextView) dialogView.findViewById(R.id.tvTitle)).setText(R.string.programConfirmationTitle);
								((TextView) dialogView.findViewById(R.id.tvInfo)).setText(R.string.programConfirmation);

								TextView btnProgramCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
								btnProgramCancel.setText(getString(R.string.ConfirmDontSave));
								TextView btnProgramDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
								btnProgramDelete.setText(getString(R.string.ConfirmUnderstand));
								final AlertDialog alert = alertProgrammeSaveConfirmationDialog.create();
                                // Choosing not to save only re-enables the button and closes the
                                // dialog; the program stays as edited in memory.
                                btnProgramCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
									public void onClick(View view) {
										v.setEnabled(true);
										alert.dismiss();
									}
								});
								btnProgramDelete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										//Save Program
										new AsyncTask<Void, Void, BaseMessage>() {

											@Override
											protected BaseMessage doInBackground(Void... params) 
											{
												// Runs off the main thread. The program is sent for
												// the current gateway with the flag set to false.
												BaseMessage baseMessage = DLAppData.instance().getRestManager().getProgramService()
														.saveProgram(DLAppData.instance().getGatewayId(),  DLAppData.instance().selectedProgram, false);
												return baseMessage;
											}

											protected void onPostExecute(BaseMessage result) {
												// The fragment may have been detached while the
												// request ran; in that case the result is dropped.
												if (getActivity() == null) {
													return;
												}

												// A status of "0" means success. Any other status,
												// or a null response, shows the network error dialog
												// and re-enables the button.
												if (result != null && "0".equals(result.status)) {

													if (getActivity() != null) {
														((BaseFragmentActivity) getActivity()).toForeSeeOrNotToForesee();
													}

													final View dialogView = layoutInflater.inflate(
															R.layout.dialog_general_confirmation, null);

													((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.saved);
													((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.changesSaved);
													
													TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
													// The confirmation builder is reused to create a new
													// dialog, and the inflated view is set on it through
													// setView.
													final AlertDialog alert = alertProgrammeSaveConfirmationDialog.create();
													btnOK.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View view) {
															// When the cached list is empty, the saved program
															// is added so the list is not empty when the
															// programs screen opens. A non-empty list is left as
															// it is.
															if(DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().size()==0){
																DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().add(DLAppData.instance().selectedProgram);
															}
															// Replaces the whole container with the programs
															// list and retitles the bar. This assumes the
															// activity is a DigitalLifeMainActivity.
															getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
															((DigitalLifeMainActivity)getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
															alert.dismiss();
														}
													});
													alert.setView(dialogView, 0, 0, 0, 0);
													alert.setCancelable(false);
													alert.show();
												} else {
													final View dialogView = layoutInflater.inflate(
															R.layout.dialog_general_confirmation, null);
													
													((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.text_error);
													((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.user_profile_network_error_dialog_header);

													TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
													final AlertDialog alert = alertProgrammeSaveConfirmationDialog.create();
													btnOK.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View view) {
															alert.dismiss();
														}
													});
													alert.setView(dialogView, 0, 0, 0, 0);
													alert.show();

													v.setEnabled(true);
												}
											};
										}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										// Closes the confirmation right away; the save and its
										// result dialog carry on by themselves.
										alert.dismiss();
									}
								});
								alert.setCancelable(false);
								alert.setView(dialogView, 0, 0, 0, 0);
								alert.show();
								return;
							}
						}
					}
					// Set when any notification has type "sms", ignoring case. The loop stops at
					// the first match.
					boolean containsSMS = false;
					if (DLAppData.instance().selectedProgram.getNotifications() != null) {
					for (Notification notific : DLAppData.instance().selectedProgram.getNotifications()) {
						if (notific.getType().equalsIgnoreCase("sms")) {
							containsSMS = true;
							break;
						}
					}
					}

					// A motion-detected event from a camera device is not saved when an SMS
					// notification is present. A camera device means one passing the domain camera
					// filter or having the "camera" type. The warning offers only an Edit button
					// that closes it.
					if (DLAppData.instance().selectedProgram.getEventTrigger() != null && "motion-detected".equalsIgnoreCase(DLAppData.instance().selectedProgram.getEventTrigger().getEventLabel()) && containsSMS && (DLAppData.instance().getDomainConfig().isValidCameraFilter(DLAppData.instance().selectedProgram.getEventTrigger().getDguid()) || "camera".equalsIgnoreCase(DLAppData.instance().selectedProgram.getEventTrigger().getDtype()))) {

								final AlertDialog.Builder alertSMSWarningDialog = new AlertDialog.Builder(getActivity());
								// Uses the inflater passed to onCreateView, which the anonymous
								// classes capture.
								final View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

								((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.text_error);
								((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.SMS_program_save_warning);

								TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
								btnOK.setText(getResources().getString(R.string.edit));

								final AlertDialog alert = alertSMSWarningDialog.create();

								btnOK.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										alert.dismiss();
									}
								});
								
								alert.setView(dialogView, 0, 0, 0, 0);
								alert.setCancelable(false);
								alert.setCanceledOnTouchOutside(false);
								alert.show();
							} else {

								new AsyncTask<Void, Void, BaseMessage>() {

									@Override
									protected BaseMessage doInBackground(Void... params)
									{
										BaseMessage baseMessage = DLAppData.instance().getRestManager().getProgramService()
												.saveProgram(DLAppData.instance().getGatewayId(),  DLAppData.instance().selectedProgram, false);
										return baseMessage;
									}

									protected void onPostExecute(BaseMessage result) 
									{
										// Success needs status "0" and an attached activity.
										// Unlike the alarm path, a null status here would throw
										// rather than fall through to the error branch.
										if (result != null && result.status.equals("0") && getActivity() != null && getActivity().getSupportFragmentManager() != null ) {

											((BaseFragmentActivity) getActivity()).toForeSeeOrNotToForesee();

											final AlertDialog.Builder alertProfileDialog = new AlertDialog.Builder(getActivity());
											final View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

											((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.saved);
											((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(R.string.changesSaved);

											TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
											final AlertDialog alert = alertProfileDialog.create();
											btnOK.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View view) {
													// Report programs that send push notifications
													boolean push = false;
													// After a successful save, a separate report is sent
													// when any notification is of the "push" type. The
													// type match is exact and case-sensitive.
													if (DLAppData.instance().selectedProgram.getNotifications() != null) {
														for(Notification not : DLAppData.instance().selectedProgram.getNotifications()){
															if ("push".equals(not.getType())) {
																push = true;
																break;
															}
														}
														if(push){
															new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "pmPrograms");
														}
													}
													if(DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().size() == 0) {
														DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().add(DLAppData.instance().selectedProgram);
													}
													getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
													((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
													alert.dismiss();
												}
											});
											alert.setView(dialogView, 0, 0, 0, 0);
											alert.setCancelable(false);
											alert.show();
										}else {

											// A detached fragment shows no error dialog, so the
											// button stays disabled.
											if (getActivity() == null) {
												return;
											}

											final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
											final AlertDialog.Builder alertProfileDialog = new AlertDialog.Builder(getActivity());
											final View dialogView = layoutInflater.inflate(R.layout.dialog_general_confirmation, null);

											((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle)).setText(R.string.programSaveError);

											// The name error status picks the program-name
											// message. Any other failure, including a null
											// response, gets the general save error.
											if(result != null && result.status.equals(NAME_ERROR )) {
												((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(getActivity().getResources().getString(R.string.program_name_error));
											} else {
												((TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo)).setText(getActivity().getResources().getString(R.string.program_save_error));
											}

											TextView btnOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
											final AlertDialog alert = alertProfileDialog.create();
											btnOK.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View view) {
													alert.dismiss();
												}
											});
											alert.setView(dialogView, 0, 0, 0, 0);
											alert.show();

											v.setEnabled(true);
										}
									};
								}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						} else {
							// Reached when the trimmed name is empty: no save is tried and the
							// button becomes usable again.
							v.setEnabled(true);
						}
					}
				});
		
		// Hands navigation back to the wizard host, just like the back key.
		previous.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(callBack2!=null){
					callBack2.onPreviousClick();
				}
			}
		});
		
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Writes a debug log line when the fragment starts.
		LLog.d("onStart AllDevicesFragment");
	}
	
    @Override
    public void onDeviceUpdate(String dguid) {
    }
	
}
