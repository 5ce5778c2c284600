/*
 * Builds and handles the last page of a pager-based program editor, where the user reviews and
 * saves a program. init() reads the target program from the shared app data and fills two
 * containers with rows: one row per action, one combined notification row, trigger rows, an
 * active-time row and an active-days row. Each row's edit link carries a category tag that onClick
 * turns into a pager page. The Next button, relabelled Save, checks the SMS and motion case, then
 * duplicate names, then posts the program on a background thread. On success it swaps in the
 * programs list. init() relies on views looked up in onCreateView, so it must run after the view
 * exists.
 */
package com.att.digitallife.fragments.programs;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.Collections;

/**
 * Of the implemented callbacks, only onClick does work, handling Save, Previous and every row's
 * edit link; the device-update and toggle callbacks are empty.
 */
public class CannedChooseReview extends BaseProgramFragment implements DevicesListFragment.OnDeviceUpdateListener, View.OnClickListener, CustomToggleButton.OnCheckedChangeListener {
	/**
	 * These tags go on the edit links, and onClick maps them to pager pages: action and event go
	 * to page 0, timer goes to page 2, and anything else, which here is only the notify tag, goes
	 * to page 1.
	 */
	private static final String notify_tag = "notify";
	private static final String action_tag = "action";
	private static final String timer_tag = "timer";
	private static final String event_tag = "event";
	/**
	 * Compared case-insensitively in init to decide whether a notification's address is resolved
	 * through lookUpPushId or shown as it is.
	 */
	private static final String PUSH = "PUSH";

	/**
	 * Inflated in onCreateView and read again in init to find the program-name field.
	 */
	private View rootView;
	private Button previous;
	private Button next;
	/**
	 * Looked up from the activity again on every click and back press instead of being kept from
	 * view creation.
	 */
	private CustomViewPager viewPager;
	/**
	 * cannedActions takes the action rows and the notification row, and cannedTrigger takes the
	 * trigger, time and day rows; each parent is hidden when its container ends up with no rows.
	 */
	private LinearLayout cannedActions, cannedTrigger, cannedActionsParent, cannedTriggerParent;
	private EditText nameProgram;
	/**
	 * Only passes through the accessors; the editing and saving below work on targetProgram, which
	 * init loads from DLAppData.
	 */
	private CondensedProgram selectedProgram;
	private CondensedProgram targetProgram;
	
	public CondensedProgram getSelectedProgram() {
		return selectedProgram;
	}

	public void setSelectedProgram(CondensedProgram selectedProgram) {
		this.selectedProgram = selectedProgram;
	}

	@Override public void onDeviceUpdate(String dcguid) {

	}
	
	@Override public boolean showNext() { return false; }

	@Override
	public void onBackKeyPressed() {
		// The back key goes to page 2, the same page the Previous button opens.
		viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewPager);
		viewPager.setCurrentItem(2);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void init() {
		// The same object is shown, renamed by the watcher, stamped and saved, so changes made
		// here are visible to anything else holding it through DLAppData.
		targetProgram = DLAppData.instance().getTargetCannedProgram();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// Clearing first keeps repeated init calls from stacking duplicate rows.
		cannedActions.removeAllViews();
		cannedTrigger.removeAllViews();
		for (Action action : targetProgram.getActions()) {
			View cannedAction = layoutInflater.inflate(R.layout.canned_review_list_item, null);
			TextView actionDesc = (TextView) cannedAction.findViewById(R.id.actionEventDescription);
			// Each action gets its own row, and the row text is produced by the shared description
			// helper.
			actionDesc.setText(Utilities.getInstance().getActionDescription(action, getActivity(), "", false));
			TextView edit = (TextView) cannedAction.findViewById(R.id.edit);
			edit.setTag(action_tag);
			edit.setOnClickListener(this);
			cannedActions.addView(cannedAction);
		}

		// All notifications collapse into a single row, drawn in the alert colour with a
		// red-styled edit link.
		if ((targetProgram.getNotifications() != null) && (targetProgram.getNotifications().size() > 0)) {
			View cannedNotification = layoutInflater.inflate(R.layout.canned_review_list_item, null);
			TextView actionDesc = (TextView) cannedNotification.findViewById(R.id.actionEventDescription);
			actionDesc.setTextColor(getResources().getColor(R.color.color_alert));
			int counter = 0;
			StringBuilder notifyDescription = new StringBuilder();
			notifyDescription.append(getActivity().getResources().getString(R.string.notify));
			notifyDescription.append(" ");
			for (Notification notification : targetProgram.getNotifications()) {	
				notifyDescription.append(notification.getType().equalsIgnoreCase(PUSH)?
							Utilities.getInstance().lookUpPushId(notification.getAddress()):notification.getAddress());
				// With three addresses A, B and C, the loop appends a comma after A (counter 0,
				// not size-2), " and " after B (counter 1 equals size-2) and nothing after C. The
				// result is "Notify A,B and C", with no space after the comma; with two addresses
				// it gives "A and B", and with one it gives just "A".
				if (counter == targetProgram.getNotifications().size() - 2) {
					notifyDescription.append(" ");
					notifyDescription.append(getActivity().getString(R.string.and));
					notifyDescription.append(" ");
				} else {
					if (targetProgram.getNotifications().size() > counter+1) {
						notifyDescription.append(",");
					}
				}
				counter++;
			}
			actionDesc.setText(notifyDescription);			
			TextView edit = (TextView) cannedNotification.findViewById(R.id.edit);
			edit.setTextAppearance(R.style.button_tertiary_internal_cta_style_red);
			edit.setBackgroundResource(R.drawable.selector_cta_secondary_background_red);
			edit.setTag(notify_tag);
			edit.setOnClickListener(this);
			cannedActions.addView(cannedNotification);			
		}

		// A single row covers the event or time trigger; when both exist, the time trigger's
		// wording wins and the event trigger is not described.
		if ((targetProgram.getEventTrigger() != null) || (targetProgram.getTimeTrigger() != null)) {
			EventTrigger trigger = targetProgram.getEventTrigger();
			View cannedEvent = layoutInflater.inflate(R.layout.canned_review_list_item, null);
			TextView eventDesc = (TextView) cannedEvent.findViewById(R.id.actionEventDescription);
			StringBuilder description = new StringBuilder();
			if (targetProgram.getTimeTrigger()!=null) {
				description.append(Utilities.getInstance().getProgramEventTimeNoDays(getActivity(), targetProgram));
			} else {
				description.append(Utilities.getInstance().getProgramEvent(getActivity(), trigger, false));
			}
			eventDesc.setText(description.toString());
			TextView edit = (TextView) cannedEvent.findViewById(R.id.edit);
			edit.setTag(event_tag);
			edit.setOnClickListener(this);
			cannedTrigger.addView(cannedEvent);
		}
		if (targetProgram.getStateTriggers() != null) {
			// Each state trigger gets its own row, but its edit link is made invisible, which
			// keeps its layout space while it cannot be tapped.
			for (EventTrigger stateTrigger : targetProgram.getStateTriggers()) {
				View cannedEvent = layoutInflater.inflate(R.layout.canned_review_list_item, null);
				TextView eventDesc = (TextView) cannedEvent.findViewById(R.id.actionEventDescription);
				eventDesc.setText(Utilities.getInstance().getProgramEvent(getActivity(), stateTrigger, false));
				TextView edit = (TextView) cannedEvent.findViewById(R.id.edit);
				edit.setVisibility(View.INVISIBLE);
				edit.setTag(event_tag);
				edit.setOnClickListener(this);
				cannedTrigger.addView(cannedEvent);
			}
		}
		// The time-window row appears only when both bounds are set and the end value does not
		// contain the text "null".
		if (targetProgram.getActiveStartTime() != null
				&& targetProgram.getActiveEndTime() != null
				&& !targetProgram.getActiveEndTime().contains("null")) {
			View cannedTiming = layoutInflater.inflate(R.layout.canned_review_list_item, null);
			TextView dtimeText = (TextView) cannedTiming.findViewById(R.id.actionEventDescription);

			StringBuilder betweenTimes = new StringBuilder();
			String startTime = targetProgram.getActiveStartTime();
			TypefaceTimePicker tpS = new TypefaceTimePicker(getActivity());

			// A value containing a colon is read as hours and minutes into a 24-hour picker so
			// pickerToString can format it; "7:30" sets hour 7 and minute 30. A value without a
			// colon leaves the picker disabled.
			if (startTime != null && startTime.contains(":")) {
				tpS.setEnabled(true);
				tpS.setIs24HourView(true);
				tpS.setCurrentHour(Integer.parseInt(startTime.substring(0, startTime.indexOf(":"))));
				tpS.setCurrentMinute(Integer.parseInt(startTime.substring(startTime.indexOf(":") + 1)));
			} else {
				tpS.setEnabled(false);
			}

			// A disabled picker makes the raw start value show with only its first letter
			// upper-cased; the start and end parts are joined by "-".
			betweenTimes.append(getResources().getString(R.string.andTimeBetween)).append(" ").append(startTime != null ? (tpS.isEnabled()) ? Utilities.getInstance().pickerToString(tpS) : startTime.substring(0, 1).toUpperCase() + startTime.substring(1) : "").append("-");
			String endTime = targetProgram.getActiveEndTime();
			TypefaceTimePicker tpE = new TypefaceTimePicker(getActivity());

			if (endTime != null && endTime.contains(":")) {
				tpE.setEnabled(true);
				tpE.setIs24HourView(true);
				tpE.setCurrentHour(Integer.parseInt(endTime.substring(0, endTime.indexOf(":"))));
				tpE.setCurrentMinute(Integer.parseInt(endTime.substring(endTime.indexOf(":") + 1)));
			} else {
				tpE.setEnabled(false);
			}

			betweenTimes.append(endTime != null ? (tpE.isEnabled()) ? Utilities.getInstance().pickerToString(tpE) : endTime.substring(0, 1).toUpperCase() + endTime.substring(1) : "");
			dtimeText.setText(betweenTimes.toString().trim());

			TextView edit = (TextView) cannedTiming.findViewById(R.id.edit);
			edit.setTag(timer_tag);
			edit.setOnClickListener(this);
			cannedTrigger.addView(cannedTiming);
		}

		// The day row appears when there are active days, or when a time trigger has a time; the
		// program's active days take precedence over the time trigger's days.
		if ((targetProgram.getActiveDays() != null && targetProgram.getActiveDays().size() > 0)
				|| (targetProgram.getTimeTrigger() != null && targetProgram.getTimeTrigger().getTime() != null)) {
			View cannedDay = layoutInflater.inflate(R.layout.canned_review_list_item, null);
			TextView daysText = (TextView) cannedDay.findViewById(R.id.actionEventDescription);
			
			int counter=0;
			StringBuilder activeDays = new StringBuilder();
			if (targetProgram.getActiveDays() != null && targetProgram.getActiveDays().size() > 0) {
				// Sorting in place reorders the program's own list, so days are listed in
				// ascending order and are also saved that way.
				Collections.sort(targetProgram.getActiveDays());
				// Fewer than seven entries are listed; seven or more are shown as every day. Each
				// number is looked up by its string form in the activity's days map, cut to three
				// characters, and joined with " or ". Null entries are skipped and do not advance
				// the counter, so [3, null, 1] gives the names for 1 and 3 joined by "or", plus a
				// trailing space.
				if (targetProgram.getActiveDays().size() < 7) {
					activeDays.append(getResources().getString(R.string.andDayIs));
					activeDays.append(" ");
					for (Integer i : targetProgram.getActiveDays()) {
						if (i != null) {
							if (counter != 0) {
								activeDays.append(" ");
								activeDays.append(getResources().getString(R.string.or));
								activeDays.append(" ");
							}
							activeDays.append(((DigitalLifeMainActivity)getActivity()).days.get(""+i).substring(0, 3));
							counter++;
						}
					}
					activeDays.append(" ");				
				} else {
					activeDays.append(getActivity().getString(R.string.everyDay));
				}
			} else {
				// This branch is reached only through the time-trigger condition, which checks the
				// trigger's time but not its day list.
				Collections.sort(targetProgram.getTimeTrigger().getDays());
				if (targetProgram.getTimeTrigger().getDays().size() < 7) {
					activeDays.append(getResources().getString(R.string.andDayIs));
					activeDays.append(" ");
					for (Integer i : targetProgram.getTimeTrigger().getDays()) {
						if (i != null) {
							if (counter != 0) {
								activeDays.append(" ");
								activeDays.append(getResources().getString(R.string.or));
								activeDays.append(" ");	
							}
							activeDays.append(((DigitalLifeMainActivity)getActivity()).days.get(""+i).substring(0, 3));
							counter++;
						}
					}
					activeDays.append(" ");				
				} else {
					activeDays.append(getActivity().getString(R.string.everyDay));
				}				
			}
			daysText.setText(activeDays.toString());
			TextView edit = (TextView) cannedDay.findViewById(R.id.edit);
			edit.setTag(timer_tag);
			edit.setOnClickListener(this);
			cannedTrigger.addView(cannedDay);
		}
		// Sections with no rows are hidden entirely rather than shown empty.
		if (cannedActions.getChildCount() < 1) {
			cannedActionsParent.setVisibility(View.GONE);
		}
		if (cannedTrigger.getChildCount() < 1) {
			cannedTriggerParent.setVisibility(View.GONE);
		}
		nameProgram = (EditText) rootView.findViewById(R.id.nameProgram);
		nameProgram.setText(targetProgram.getName());
		// The initial check counts raw length, while the watcher below trims, so a name of only
		// spaces enables Next here but disables it after any edit.
		if (nameProgram.getText().length() < 1) {
			next.setEnabled(false);
		} else {
			next.setEnabled(true);
		}
		nameProgram.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit is written straight into targetProgram, so a save uses whatever text
				// is in the field.
				targetProgram.setName(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() == 0) {
					next.setEnabled(false);
				} else {
					next.setEnabled(true);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and the root is registered with ForeSee, and the Next button is
		// relabelled with the save string; row building is left to init.
		rootView = inflater.inflate(R.layout.canned_choose_review, container, false);
		ForeSee.registerFragmentView(rootView);
		next = (Button) rootView.findViewById(R.id.btnNext);
		next.setText(R.string.save);
		next.setOnClickListener(this);
		previous = (Button) rootView.findViewById(R.id.btnPrevious);
		previous.setOnClickListener(this);
		cannedActions = (LinearLayout) rootView.findViewById(R.id.cannedActions);
		cannedTrigger = (LinearLayout) rootView.findViewById(R.id.cannedTrigger);
		cannedActionsParent = (LinearLayout) rootView.findViewById(R.id.cannedActionsParent);
		cannedTriggerParent = (LinearLayout) rootView.findViewById(R.id.cannedTriggerParent);
		return rootView;
	}

	public void saveCannedProgram() {
		// Disabling Next blocks repeat taps while a save is pending. It is re-enabled on the
		// duplicate-name return and in onPostExecute, but when programType is not null nothing
		// else runs and it stays disabled.
		next.setEnabled(false);
		if (targetProgram.getProgramType() == null) {
			// A duplicate name stops the save with an error dialog before any request is sent.
			if (isDuplicateName(targetProgram)) {
				LayoutInflater inflater = getActivity().getLayoutInflater();

				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

				View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation, null);

				TextView title = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
				title.setText(R.string.programSaveError);
				TextView body = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
				body.setText(R.string.duplicateProgramName);
				TextView okButton = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);

				final AlertDialog alertDialog = builder1.create();
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(dialogLayout, 0, 0, 0, 0);
				alertDialog.show();

				next.setEnabled(true);
				return;
			}
			// The program is marked active only when it has a time, event or vacation trigger;
			// otherwise the active flag is left as it was.
			if (targetProgram.getTimeTrigger() != null || targetProgram.getEventTrigger() != null || targetProgram.getVacationTrigger() != null) {
				targetProgram.setActive(true);
			}
			targetProgram.setVersion(1);
			// The creator label is the user's first name, the localized "on" string, then the
			// device manufacturer and model joined by a comma.
			targetProgram.setCreatedBy(DLAppData.instance().getUserAuthentication().getContact().getFirstName() + " " + getResources().getString(R.string.on) + " " + Build.MANUFACTURER + ","
					+ Build.MODEL);

			// The request runs on the shared thread pool rather than the default serial executor,
			// so other queued tasks do not hold it up.
			new AsyncTask<Void, Void, BaseMessage>() {
				@Override
				protected BaseMessage doInBackground(Void... params) {
					BaseMessage response = DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(),
							targetProgram,
							false);
					return response;
				}

				@Override
				protected void onPostExecute(BaseMessage message) {
					// Next is re-enabled before the detach check, and if the fragment has lost its
					// activity no dialog is shown.
					next.setEnabled(true);
					if (getActivity() == null) {
						return;
					}
					// Only a non-null response whose status is "0" counts as success; every other
					// outcome, including a null response, shows the network error dialog.
					if (message != null && message.status.equals("0")) {
						if (getActivity() != null && getActivity() instanceof BaseFragmentActivity){
							BaseFragmentActivity bfa = (BaseFragmentActivity)getActivity();
							bfa.toForeSeeOrNotToForesee();
						}
						
						LayoutInflater inflater = getActivity().getLayoutInflater();
						View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation, null);
						
						TextView title = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
						title.setText(R.string.saved);
						TextView body = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
						body.setText(R.string.changesSaved);
						TextView okButton = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
						
						final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								if (targetProgram.getNotifications() != null){
									for (Notification pushItem: targetProgram.getNotifications()){
										// The type check here is case-sensitive, unlike the PUSH
										// check in init. The reporting task is started at most
										// once per save, however many push notifications exist.
										if ("push".equals(pushItem.getType())){
											new AppReportingAsyncTask().
											executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "pmPrograms");
											break;
										}
									}
									
								}
								
								// The saved program is added to the cached list only when that
								// list is empty; otherwise the list is left as it is here.
								if (DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().size() == 0) {
									DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms().add(targetProgram);
								}
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProgramsFragment()).commit();
								((DigitalLifeMainActivity)getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
								alertDialog.dismiss();
							}
						});
						alertDialog.setView(dialogLayout, 0, 0, 0, 0);
						// The success dialog cannot be cancelled, so leaving it always goes
						// through OK, which opens the programs list.
						alertDialog.setCancelable(false);
						alertDialog.show();
					} else {
						LayoutInflater inflater = getActivity().getLayoutInflater();
						View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation, null);
						
						TextView title = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
						title.setText(R.string.text_error);
						TextView body = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
						body.setText(R.string.user_profile_network_error_dialog_header);
						TextView okButton = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
						
						final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setView(dialogLayout, 0, 0, 0, 0);
						alertDialog.show();
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tap looks the pager up again because onClick also serves the edit links built in
		// init.
		viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewPager);
		if (v.getId() == R.id.btnNext) {
			boolean hasSms = false;
			if (targetProgram.getNotifications() != null) {
				for (Notification n : targetProgram.getNotifications()) {
					// Notification types are matched against "sms" case-insensitively; the scan
					// stops at the first match.
					if (n.getType().equalsIgnoreCase("sms")) {
						hasSms = true;
						break;
					}
				}
			}
			
			// A save is blocked when the event trigger is labelled motion-detected, an SMS
			// notification exists, and the domain config accepts the trigger's device as a camera
			// filter. The warning's button reads edit but only dismisses the dialog.
			if (targetProgram.getEventTrigger() != null && "motion-detected".equalsIgnoreCase(targetProgram.getEventTrigger().getEventLabel()) && 
					hasSms && DLAppData.instance().getDomainConfig().isValidCameraFilter(targetProgram.getEventTrigger().getDguid())) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.dialog_general_confirmation, null);
				
				TextView title = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogTitle);
				title.setText(R.string.text_error);
				TextView body = (TextView) dialogLayout.findViewById(R.id.tvConfirmationDialogInfo);
				body.setText(R.string.SMS_program_save_warning);
				TextView okButton = (TextView) dialogLayout.findViewById(R.id.btnConfirmationDialogOK);
				okButton.setText(getResources().getString(R.string.edit));
				
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setView(dialogLayout, 0, 0, 0, 0);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			} else {
				saveCannedProgram();
			}
		} else if (v.getId() == R.id.btnPrevious) {
			viewPager.setCurrentItem(2);
		} else if (v.getId() == R.id.edit) {
			// The tag set in init decides the target page; the notify tag falls to the last branch
			// and opens page 1.
			String tag = (String) v.getTag();
			if (action_tag.equalsIgnoreCase(tag)) {
				viewPager.setCurrentItem(0);
			} else if (event_tag.equalsIgnoreCase(tag)) {
				viewPager.setCurrentItem(0);
			} else if (timer_tag.equalsIgnoreCase(tag)) {
				viewPager.setCurrentItem(2);
			} else {
				viewPager.setCurrentItem(1);
			}
		}
	}


	@Override
	public void onCheckChanged(View switchView, boolean isChecked) {

	}
	/**
	 * Names match case-insensitively against every cached program with a non-null name, and a
	 * program with the same id is not counted. So "Night" and "night" are duplicates only when
	 * their ids differ; a null name on the new program never matches.
	 */
	public boolean isDuplicateName(CondensedProgram newTargetProgram) {
		for (CondensedProgram listProgram : DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms()) {
			if (listProgram.getName() != null && listProgram.getName().equalsIgnoreCase(newTargetProgram.getName())
					&& !listProgram.getId().equals(newTargetProgram.getId())) {
				return true;
			} 
		}
		return false;
	}
}
