/*
 * Lets the user create or change an alarm PIN for the user profile held in DLAppData.
 * onActivityCreated wires the views and enables Save only for a master login or when the signed-in
 * user's own profile allows editing accounts. It also picks create or change wording from the
 * profile's UUID and PIN flags. On Save, performValidation checks both fields. A profile with a
 * UUID then sends the PIN through AsyncTaskSaveNewAlarmPIN, while a profile without one only keeps
 * the PIN in memory. Every exit either notifies the parent listener in dual-pane layouts or
 * finishes the activity.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmSecurityInfo;
import com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

public class UserProfilesChangeAlarmPinFragment extends BaseNavigationFragment implements View.OnClickListener, DLAppConstants {

	/**
	 * The two PIN entries; every read of them is trimmed, so validation and the saved values see
	 * the same text.
	 */
	private EditText etEnter4DigitPIN, etReEnter4DigitPIN;
	/**
	 * The profile being edited, taken from DLAppData; a null UUID means it is not on the server
	 * yet, which decides both the header wording and what Save does.
	 */
	private UserProfile mUserProfile;
	/**
	 * Set only when the parent fragment implements the listener and cleared in onDetach, so it can
	 * be null; dual-pane exits go through it.
	 */
	private IUserProfilesListener iUserProfilesListener;
	/**
	 * Read from a boolean resource; it chooses between asking the parent to go back and finishing
	 * the activity.
	 */
	private boolean mDualPane;
	private TextView tvEnter4DigitPINValidationError, tvReEnter4DigitPINValidationError;
	/**
	 * Kept so onActivityCreated, which runs after onCreateView, can look up the inflated children.
	 */
	private View rootView;
	/**
	 * The help content view that onBackKeyPressed pages back through before the screen itself
	 * handles back.
	 */
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener comes from the parent fragment, not the activity; if the parent does not
		// implement it, the field stays null.
		if (getParentFragment() instanceof IUserProfilesListener) {
			iUserProfilesListener = (IUserProfilesListener) getParentFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_user_profile_change_alarm_pin, container, false);
		webView = (WebView) rootView.findViewById(R.id.helpContents);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, relying on rootView having been
		// set there first.
		etEnter4DigitPIN = (EditText) rootView.findViewById(R.id.etEnter4DigitPIN);
		etEnter4DigitPIN.setTypeface(FontManager.getClearViewAttRegularTypeface());
		etReEnter4DigitPIN = (EditText) rootView.findViewById(R.id.etReEnter4DigitPIN);
		etReEnter4DigitPIN.setTypeface(FontManager.getClearViewAttRegularTypeface());
		mDualPane = getResources().getBoolean(R.bool.is_dual_pane);
		tvEnter4DigitPINValidationError = (TextView) rootView.findViewById(R.id.tvEnter4DigitPINValidationError);
		tvReEnter4DigitPINValidationError = (TextView) rootView.findViewById(R.id.tvReEnter4DigitPINValidationError);
		TextView tvHeader = (TextView) rootView.findViewById(R.id.tvChangeSecurityPINHeader);
		Button btnSave = (Button) rootView.findViewById(R.id.btnChangeAlarmPinSave);
		Button btnCancel = (Button) rootView.findViewById(R.id.btnChangeAlarmPinCancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		rootView.findViewById(R.id.ivCHUIDHelpIcon).setOnClickListener(this);
		this.mUserProfile = DLAppData.instance()
		                             .getUserProfile();
		UserProfile profile = null;
		// Finds the signed-in user's own profile by comparing each profile UUID with the
		// authenticated UUID turned into a string; with no match profile stays null, and with
		// several the last one wins.
		for (UserProfile prof : DLAppData.instance()
		                                 .getArrayListUserProfiles()) {
			if (prof.getUuid()
			        .equals(String.valueOf(DLAppData.instance()
			                                        .getUserAuthentication()
			                                        .getUuid()))) {
				profile = prof;
			}
		}
		// Example: a non-master login whose profile has getIsEditAccounts false gets a disabled
		// Save, while Cancel and the help icon still work.
		if (DLAppData.instance()
		             .getUserAuthentication()
		             .isMaster() || (profile != null && profile.getIsEditAccounts())) {
			btnSave.setEnabled(true);
		} else {
			btnSave.setEnabled(false);
		}
		// Either PIN flag switches to change wording; a missing UUID always gets the create
		// wording with a Done button.
		if (mUserProfile.getUuid() != null) {
			if (mUserProfile.isAlarmPINSet() || mUserProfile.isHasAlarmPin()) {
				tvHeader.setText(R.string.user_profile_change_alarm_pin);
				btnSave.setText(R.string.save);
			} else {
				tvHeader.setText(R.string.user_profile_create_alarm_pin);
				btnSave.setText(R.string.doneButton);
			}

		}
		else {
			tvHeader.setText(R.string.user_profile_create_alarm_pin);
			btnSave.setText(R.string.doneButton);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen returns to the foreground.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.iUserProfilesListener = null;
	}

	@Override
	public void onClick(View v) {
		// Click handling is dispatched by view id: Save, Cancel, then the help icon.
		if (v.getId() == R.id.btnChangeAlarmPinSave) {
			if (performValidation()) {
				if (mUserProfile.getUuid() != null) {
					// Existing profile: send the new alarm PIN to the server
					AlarmPin alarmPin = new AlarmPin();
					// Only leading and trailing whitespace is dropped, so " 1234 " is sent as
					// "1234".
					alarmPin.setNewPin(etEnter4DigitPIN.getText().toString().trim());
					alarmPin.setConfirmNewPin(etReEnter4DigitPIN.getText().toString().trim());
					AlarmSecurityInfo alarmSecurityInfo = new AlarmSecurityInfo();
					alarmSecurityInfo.setAlarmSecurityInfo(alarmPin);
					// The PIN is put on the in-memory profile before the request runs, so it stays
					// there whatever the server answers.
					mUserProfile.setAlarmSecurityInfo(alarmSecurityInfo);

					// The thread-pool executor lets the request run without waiting behind other
					// AsyncTasks queued on the default serial executor.
					new AsyncTaskSaveNewAlarmPIN().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmPin);
				} else {
					// Profile not created yet: only keep the PIN on the local profile
					AlarmSecurityInfo alarmSecurityInfo = new AlarmSecurityInfo();
					AlarmPin alarmPin = new AlarmPin();
					alarmPin.setNewPin(etEnter4DigitPIN.getText().toString().trim());
					alarmPin.setConfirmNewPin(etReEnter4DigitPIN.getText().toString().trim());
					alarmSecurityInfo.setAlarmSecurityInfo(alarmPin);
					mUserProfile.setAlarmSecurityInfo(alarmSecurityInfo);

					// Nothing is sent here, so the screen closes at once.
					if (mDualPane) {
						iUserProfilesListener.userProfileGoBackClick();
					} else {
						getActivity().finish();
					}
				}

			}
		} else if (v.getId() == R.id.btnChangeAlarmPinCancel) {
			// A prompt appears only if either field holds non-whitespace text; fields that contain
			// only spaces close the screen straight away.
			if (etEnter4DigitPIN.getText().toString().trim().length() > 0
			        || etReEnter4DigitPIN.getText().toString().trim().length() > 0) {
				/* Ask for confirmation before discarding the entered PIN */
				LayoutInflater inflater = getActivity().getLayoutInflater();
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				// The view is inflated with no parent because it is handed to the dialog through
				// setView below.
				View warningDialog = inflater.inflate(R.layout.dialog_delete_warning, null);
				((TextView) warningDialog.findViewById(R.id.tvTitle)).setText(R.string.generic_cancel_dialog_header);
				((TextView) warningDialog.findViewById(R.id.tvInfo)).setText(R.string.generic_cancel_dialog_message);
				TextView tvCancel = (TextView) warningDialog.findViewById(R.id.btnCancel);
				tvCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
				TextView tvDelete = (TextView) warningDialog.findViewById(R.id.btnDelete);
				tvDelete.setText(getString(R.string.generic_cancel_dialog_confirm));
				// The dialog is created before the button listeners so that they can capture it as
				// a final local and dismiss it.
				final AlertDialog alertDialog = alertDialogBuilder.create();
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				// The confirm button leaves the screen the same way the direct cancel path does,
				// then dismisses the dialog.
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDualPane) {
							if (iUserProfilesListener != null) {
								iUserProfilesListener.userProfileGoBackClick();
							}
						} else {
							getActivity().finish();
						}
						alertDialog.dismiss();
					}
				});
				// Zero spacing lets the custom layout fill the dialog without extra padding.
				alertDialog.setView(warningDialog, 0, 0, 0, 0);
				alertDialog.show();
				// After show, the dialog title is handed to the shared helper together with the
				// context.
				Utilities.getInstance()
				         .focusAlertDialog(((TextView) warningDialog.findViewById(R.id.tvTitle)), getContext());
			} else {
				if (mDualPane) {
					if (iUserProfilesListener != null) {
						iUserProfilesListener.userProfileGoBackClick();
					}
				} else {
					getActivity().finish();
				}
			}
		}
		else if (v.getId() == R.id.ivCHUIDHelpIcon) {
				// Starts a background task with the activity and the user-profiles help URL from
				// the REST manager's help URLs.
				new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getUserProfiles())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Announces the given string through viewToAnnounce, then moves accessibility and input focus
	 * to viewToFocus and passes it to Utilities.toggleSoftKeyboard with 4800.
	 */
	private void announceAccessibility(View viewToFocus, View viewToAnnounce, int stringId) {
		String s = getResources().getString(stringId);
		viewToAnnounce.announceForAccessibility(s);
		viewToFocus.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
		viewToFocus.requestFocus();
		Utilities.toggleSoftKeyboard(getActivity(), viewToFocus, 4800);
	}

	/**
	 * Checks the first field, then the second, and stops at the first failure. Each failure shows
	 * one error label, hides the other and returns false. Example: "1234" then "1243" passes both
	 * length checks and fails the equality check, with the mismatch text shown under the second
	 * field.
	 */
	private boolean performValidation() {
		if (etEnter4DigitPIN.getText().toString().trim().length() == 0) {
			tvEnter4DigitPINValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
			tvEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			tvReEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			// For a blank field the spoken text comes from a separate accessibility string, while
			// the visible label shows the blank-field message.
			announceAccessibility(etEnter4DigitPIN, tvEnter4DigitPINValidationError, R.string.accessibility_blank_validation_error);
			return false;
		} else if (etEnter4DigitPIN.getText().toString().trim().length() < 4) {
			tvEnter4DigitPINValidationError.setText(getResources()
			                                                .getString(R.string.user_profile_change_security_pin_validation_error));
			tvEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			tvReEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			announceAccessibility(etEnter4DigitPIN, tvEnter4DigitPINValidationError,
			        R.string.user_profile_change_security_pin_validation_error);
			return false;
		}

		// The second field is checked only after the first has passed both of its checks.
		if (etReEnter4DigitPIN.getText().toString().trim().length() == 0) {
			tvReEnter4DigitPINValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
			tvReEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			tvEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			announceAccessibility(etReEnter4DigitPIN, tvReEnter4DigitPINValidationError, R.string.accessibility_blank_validation_error);
			return false;
		} else if (etReEnter4DigitPIN.getText().toString().trim().length() < 4) {
			tvReEnter4DigitPINValidationError.setText(getResources()
			                                                 .getString(R.string.user_profile_change_security_pin_validation_error));
			tvReEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			tvEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			announceAccessibility(etReEnter4DigitPIN, tvReEnter4DigitPINValidationError,
			        R.string.user_profile_change_security_pin_validation_error);
			return false;
		} else if (!etReEnter4DigitPIN.getText()
		                              .toString()
		                              .trim()
		                              .equals(etEnter4DigitPIN.getText()
		                                                      .toString()
		                                                      .trim())) {
			tvReEnter4DigitPINValidationError.setText(getResources()
			                                                 .getString(R.string.user_profile_change_security_pin_validation_pin_mismatch_error));
			tvReEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			tvEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			announceAccessibility(etReEnter4DigitPIN, tvReEnter4DigitPINValidationError,
					R.string.user_profile_change_security_pin_validation_pin_mismatch_error);
			return false;
		} else {
			// On success both labels are hidden so that no earlier error stays on screen.
			tvReEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
			tvEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	/**
	 * AsyncTask class to change the user's alarm PIN
	 */
	private class AsyncTaskSaveNewAlarmPIN extends AsyncTask<AlarmPin, Integer, BaseMessageString> {
		/**
		 * Built in the constructor from the fragment's activity, so the task must be created while
		 * the fragment is attached, as it is in onClick.
		 */
		private ProgressDialog mProgressDialog;

		public AsyncTaskSaveNewAlarmPIN() {
			mProgressDialog = new ProgressDialog(UserProfilesChangeAlarmPinFragment.this.getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The keyboard is hidden, then a please-wait dialog is shown with a typeface span that
			// covers the whole message.
			Utilities.getInstance()
			         .hideKeyboard(UserProfilesChangeAlarmPinFragment.this.getActivity());
			SpannableString sMessage = new SpannableString(UserProfilesChangeAlarmPinFragment.this.getResources()
			                                                                                      .getString(R.string.please_wait));
			sMessage.setSpan(new TypefaceSpan(UserProfilesChangeAlarmPinFragment.this.getActivity(),
			                                  UserProfilesChangeAlarmPinFragment.this.getResources()
			                                                                          .getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
			        0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(sMessage);
			mProgressDialog.show();
		}

		@Override
		protected BaseMessageString doInBackground(AlarmPin... params) {

			// error stays null when RestServicesException is thrown, so onPostExecute falls
			// through to the network-error toast.
			BaseMessageString error = null;
			try {
				// The request uses the gateway id from DLAppData, the edited profile's UUID and
				// the AlarmPin passed to executeOnExecutor as params[0].
				error = DLAppData.instance()
				                 .getRestManager()
				                 .changeAlarmPin(DLAppData.instance()
				                                          .getGatewayId(),
				                         UserProfilesChangeAlarmPinFragment.this.mUserProfile.getUuid(), params[0]);
			} catch (RestServicesException e) {
				e.printStackTrace();
			}

			return error;
		}

		@Override
		protected void onPostExecute(BaseMessageString result) {
			// Any earlier error under the second field is hidden before the result decides what to
			// show.
			tvReEnter4DigitPINValidationError.setVisibility(View.INVISIBLE);

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// A null result, non-null content or any other status ends in the generic
			// network-error toast. This status with null content keeps the screen open and shows
			// the already-exists message under the second field.
			if (result != null && result.content == null && result.status.equals("400.400")) {
				tvReEnter4DigitPINValidationError.setText(R.string.user_profile_change_security_pin_validation_already_exists_error);
				tvReEnter4DigitPINValidationError.setVisibility(View.VISIBLE);
			} else if (result != null && result.content == null && result.status.equals("0")) {
				// After this, isHasAlarmPin() is true, so the next visit shows the change-PIN
				// header and the Save label instead of create/Done. Once the user has left the
				// screen, there is nothing left to close.
				mUserProfile.setHasAlarmPin(true);
				if (!isAdded()) {
					// the screen is gone: the PIN is still recorded as set and the toast shows
				} else if (mDualPane) {
					iUserProfilesListener.userProfileGoBackClick();
				} else {
					getActivity().finish();
				}
				// The PIN-set flag is stored app-wide, and the toasts use the application context,
				// so they still work after the fragment has been detached.
				DLAppData.instance().setPinSet(true);
				Toast.makeText(DigitalLifeApplication.getAppContext(),
						R.string.user_profile_change_seq_pin_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DigitalLifeApplication.getAppContext(),
						R.string.user_profile_network_error_dialog_header, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackKeyPressed() {
		// Back first steps through the help view's history, then hides that view when there is no
		// history, and only hands back to the base class when the help view is not showing.
		if (webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.setVisibility(View.GONE);
			}
		} else {
			super.onBackKeyPressed();
		}
	}
}
