/*
 * Lets a user pick a new user ID for the profile held in app data, or choose one when that profile
 * has no uuid yet. Input is first checked against a local regex, then a background task asks the
 * REST manager whether the handle is free. The save button runs the same check and, for an
 * existing profile, chains a second task that sends the new handle together with the current
 * password. The profile's userName is set tentatively during the check and restored from
 * currentUserName on failure, so that snapshot must be taken before any check can run. Leaving
 * goes through the parent fragment's listener in dual-pane layouts and finishes the activity
 * otherwise.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.Handle.ChangeHandle;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles its own button clicks and watches the user ID field, so one onClick dispatches on view
 * id and each edit clears stale availability errors.
 */
public class UserProfilesChangeUserIdFragment extends BaseNavigationFragment implements OnClickListener, TextWatcher, DLAppConstants {

	/** Member Variables */
	private IUserProfilesListener iUserProfilesListener;
	/**
	 * Hidden after a successful availability check and shown again by beforeTextChanged, so it
	 * reappears as soon as the ID is edited.
	 */
	private Button btnCHUIDCheckAvailability;
	private EditText etCHUIDEnterPassword, etCHUIDEnterUserId;
	/**
	 * Despite its prefix, ivCHUIDHelpIcon is looked up and cast as a TextView. Its visibility
	 * follows isSolutionCenterSupported, except that a successful check makes it invisible.
	 */
	private TextView tvNewUserIdValidationError, tvCHUIDEnterPasswordValidationError, ivCHUIDHelpIcon;
	/**
	 * Profile object read from app data in onCreate. A null uuid marks a new profile, which
	 * switches the screen to create mode and skips the password step.
	 */
	private UserProfile mUserProfile;
	/**
	 * Read from a boolean resource. When true, leaving is delegated to the parent fragment's
	 * listener instead of finishing the activity.
	 */
	private boolean mDualPane;

	/**
	 * Help contents view that onBackKeyPressed navigates back through before letting the base
	 * class handle the back key.
	 */
	private WebView webView;
	
	// Holds the current user name
	private String currentUserName ="";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is set only when the parent fragment implements the interface. Otherwise it
		// stays null, which is why the leave paths in onClick check it first.
		if (getParentFragment() instanceof IUserProfilesListener) {
			iUserProfilesListener = (IUserProfilesListener) getParentFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, which reads this profile's uuid and userName, so the
		// profile must already be available from app data at this point.
		mUserProfile = DLAppData.instance().getUserProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_profiles_change_user_id, container, false);
		// Kept so that onBackKeyPressed can check its visibility and history.
		webView = (WebView) view.findViewById(R.id.helpContents);
		ForeSee.registerFragmentView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/** Initialize the GUI Components */
		btnCHUIDCheckAvailability = (Button) getActivity().findViewById(R.id.btnCHUIDCheckAvailability);
		// The views are found through the activity rather than the inflated view, so this works
		// only once the fragment's layout is attached to the activity's hierarchy.
		etCHUIDEnterPassword = (EditText) getActivity().findViewById(R.id.etCHUIDEnterPassword);
		etCHUIDEnterPassword.setTypeface(FontManager.getClearViewAttRegularTypeface());
		etCHUIDEnterUserId = (EditText) getActivity().findViewById(R.id.etCHUIDEnterUserId);
		tvNewUserIdValidationError = (TextView) getActivity().findViewById(R.id.tvNewUserIdValidationError);
		tvCHUIDEnterPasswordValidationError = (TextView) getActivity().findViewById(R.id.tvCHUIDEnterPasswordValidationError);
		mDualPane = getResources().getBoolean(R.bool.is_dual_pane);
		TextView tvCUIDChangeUserId = (TextView) getActivity().findViewById(R.id.tvCUIDChangeUserId);
		ivCHUIDHelpIcon = (TextView) getActivity().findViewById(R.id.ivCHUIDHelpIcon);
		// Shows the help icon and wires its click only when the solution center is supported.
		// Otherwise the icon is INVISIBLE, so it still takes up layout space.
		if (DLAppData.instance().isSolutionCenterSupported()) {
			ivCHUIDHelpIcon.setVisibility(View.VISIBLE);
			ivCHUIDHelpIcon.setOnClickListener(this);
		} else {
			ivCHUIDHelpIcon.setVisibility(View.INVISIBLE);
		}
		Button btnSave = (Button) getActivity().findViewById(R.id.btnChangeUserIdSave);
		Button btnCancel = (Button) getActivity().findViewById(R.id.btnChangeUserIdCancel);

		/** Set the Listener to the GUI Components */
		btnCHUIDCheckAvailability.setOnClickListener(this);
		// Only the user ID field is watched. Edits to the password field do not clear the ID error
		// or bring back the check button.
		etCHUIDEnterUserId.addTextChangedListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		LinearLayout llChangeUserIdPasswordSection = (LinearLayout) getActivity().findViewById(R.id.llChangeUserIdPasswordSection);

		// disabling edit for sub accounts without manage other permissions.
		UserProfile currentProfile = null;
		// Finds the signed-in user's own profile by comparing each profile's uuid with the
		// authentication uuid as a string. If several match, the last one wins.
		for (UserProfile up : DLAppData.instance().getArrayListUserProfiles()) {
			if (up.getUuid().equals(String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()))) {
				currentProfile = up;
			}
		}
		// Save is enabled for the master account or for a profile whose edit-accounts flag is set.
		// A signed-in user with no matching profile gets a disabled save button unless they are
		// master.
		if (DLAppData.instance().getUserAuthentication().isMaster() || (currentProfile != null && currentProfile.getIsEditAccounts())) {
			btnSave.setEnabled(true);
		} else {
			btnSave.setEnabled(false);
		}

		// Check for creating a new user or updating user.
		if (mUserProfile.getUuid() == null) {
			// Create mode: the password section is hidden because onClick asks for a password only
			// when the profile already has a uuid.
			llChangeUserIdPasswordSection.setVisibility(View.GONE);
			tvCUIDChangeUserId.setText(R.string.user_profile_create_user_id);
			btnSave.setText(R.string.doneButton);
		} else {
			tvCUIDChangeUserId.setText(R.string.user_profile_change_user_id);
			btnSave.setText(R.string.save);
		}

		// Initializing current userName before user modifies.
		currentUserName = mUserProfile.getUserName();
		
		// Display the change userId requirements as a listview
		TextView tvChangeUserIDReqmnts = (TextView) getActivity().findViewById(R.id.tvChangeUserIDReqmnts);
		// The requirements string resource holds HTML, which is rendered into styled text here.
		tvChangeUserIDReqmnts.setText(Html.fromHtml(getResources().getString(R.string.user_profile_change_userid_reqmts_list)));

		// Keeps the soft keyboard hidden when the screen opens. It is raised later only by
		// requestFocusForActiveErrorView.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that later task callbacks do not call into a detached parent.
		iUserProfilesListener = null;
	}

	/**
	 * Returns true only for IDs of at least six characters that start and end with a letter or
	 * digit, with ".", "_", "@" and "-" allowed only in between. Example: "ab.cd" has 5 characters
	 * and fails the {4,125} middle plus one final alphanumeric, while "ab.cde" matches as "a" +
	 * "b.cd" + "e".
	 */
	private boolean userIDValidation(String userid) {
		Pattern pattern;
		Matcher matcher;

		// The pattern is compiled on every call. Callers pass the trimmed text, so surrounding
		// spaces never cause a failure.
		final String USERID_PATTERN = "^[a-zA-Z0-9]+[a-zA-Z0-9_@\\.-]{4,125}[a-zA-Z0-9]$";
		pattern = Pattern.compile(USERID_PATTERN);

		matcher = pattern.matcher(userid);
		return matcher.matches();

	}
	
	/**
	 * Acts only on the first view in the list that is VISIBLE, because the loop breaks after
	 * handling it. With toAnnounce true, that error view also gets accessibility focus before its
	 * matching input field is focused.
	 */
	private void requestFocusForActiveErrorView(boolean toAnnounce, View... errorViews) {

		for (View errorView : errorViews) {
			if (errorView.getVisibility() == View.VISIBLE) {
				if(toAnnounce)
					errorView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

				// Moves input focus to the field the error belongs to and toggles the keyboard
				// through Utilities, passing 2000 for the password field and 4500 for the user ID
				// field.
				switch (errorView.getId()) {
				case R.id.tvCHUIDEnterPasswordValidationError:
					etCHUIDEnterPassword.requestFocus();
					Utilities.toggleSoftKeyboard(getActivity(), etCHUIDEnterPassword, 2000);
					break;
				case R.id.tvNewUserIdValidationError:
					etCHUIDEnterUserId.requestFocus();
					Utilities.toggleSoftKeyboard(getActivity(), etCHUIDEnterUserId, 4500);
					break;

				default:
					break;
				}
				// Stops after the first visible error, so a later visible view in the list is
				// never focused.
				break;
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Check availability validates in a fixed order: blank input first, then the regex, and
		// only then the network check. The network check is not run after a local error.
		if (v.getId() == R.id.btnCHUIDCheckAvailability) {
			if (etCHUIDEnterUserId.getText().toString().trim().length() == 0) {
				tvNewUserIdValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
				tvNewUserIdValidationError.setVisibility(View.VISIBLE);
				tvNewUserIdValidationError.announceForAccessibility(getString(R.string.user_profile_blank_validation_error_cd));
				etCHUIDEnterUserId.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
				// The error view was just made VISIBLE, so the helper always acts on it here.
				// False skips a second accessibility focus on the error text.
				requestFocusForActiveErrorView(false, tvNewUserIdValidationError);
			} else if (!userIDValidation(etCHUIDEnterUserId.getText().toString().trim())) {
				tvNewUserIdValidationError.setText(getResources().getString(R.string.user_profile_invalid_userid_validation_error));
				tvNewUserIdValidationError.setVisibility(View.VISIBLE);
				tvNewUserIdValidationError.announceForAccessibility(getString(R.string.user_profile_invalid_userid_validation_error_cd));
				if (etCHUIDEnterUserId.getText().toString().trim().length() == 0) {
					etCHUIDEnterUserId.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
				}
				requestFocusForActiveErrorView(false, tvNewUserIdValidationError);
			} else {
				// Uses the no-argument constructor, so a free handle only shows a confirmation
				// dialog and nothing is saved.
				AsyncTaskCheckUIdAvailability mAsynTaskCheckUIdAvailability = new AsyncTaskCheckUIdAvailability();
				mAsynTaskCheckUIdAvailability.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etCHUIDEnterUserId.getText().toString().trim());
			}
		} else if (v.getId() == R.id.btnChangeUserIdSave) {
			// Save repeats the blank and regex checks. For an existing profile it also requires a
			// non-blank password before any network call.
			if (etCHUIDEnterUserId.getText().toString().trim().length() == 0) {
				tvNewUserIdValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
				tvNewUserIdValidationError.setVisibility(View.VISIBLE);
				tvNewUserIdValidationError.announceForAccessibility(getString(R.string.user_profile_blank_validation_error_cd));
				etCHUIDEnterUserId.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
				requestFocusForActiveErrorView(false, tvNewUserIdValidationError);
			} else if (!userIDValidation(etCHUIDEnterUserId.getText().toString().trim())) {
				tvNewUserIdValidationError.setText(getResources().getString(R.string.user_profile_invalid_userid_validation_error));
				tvNewUserIdValidationError.setVisibility(View.VISIBLE);
				// Unlike the check button, this path announces the visible error text itself and
				// passes true so the error view also takes accessibility focus.
				tvNewUserIdValidationError.announceForAccessibility(tvNewUserIdValidationError.getText().toString());
				etCHUIDEnterUserId.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
				requestFocusForActiveErrorView(true, tvNewUserIdValidationError);
			} else if (mUserProfile.getUuid() != null && etCHUIDEnterPassword.getText().toString().trim().length() == 0) {
				tvCHUIDEnterPasswordValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				tvCHUIDEnterPasswordValidationError.announceForAccessibility(tvCHUIDEnterPasswordValidationError.getText().toString());
				requestFocusForActiveErrorView(true, tvCHUIDEnterPasswordValidationError);
			} else {
				// Passing true makes a free handle continue to leaving or saving instead of
				// showing the confirmation dialog.
				AsyncTaskCheckUIdAvailability mAsynTaskCheckUIdAvailability = new AsyncTaskCheckUIdAvailability(true);
				mAsynTaskCheckUIdAvailability.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etCHUIDEnterUserId.getText().toString().trim());
			}
		} else if (v.getId() == R.id.btnChangeUserIdCancel) {
			// Asks for confirmation only when either field holds non-whitespace text. Otherwise
			// the user leaves at once through the same dual-pane or finish branch.
			if (etCHUIDEnterUserId.getText().toString().trim().length() > 0 || etCHUIDEnterPassword.getText().toString().trim().length() > 0) {

				LayoutInflater inflater = getActivity().getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
				TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
				title.setText(R.string.generic_cancel_dialog_header);
				TextView info = (TextView) dialogView.findViewById(R.id.tvInfo);
				info.setText(R.string.generic_cancel_dialog_message);
				final TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
				btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
				final TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
				btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));

				final AlertDialog alertDialog = builder.create();
				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				// The confirm button of the cancel dialog abandons the edits, leaving through the
				// parent listener in dual pane or by finishing the activity, then dismisses the
				// dialog.
				btnDelete.setOnClickListener(new OnClickListener() {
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

				// Zero view spacing so the custom layout fills the dialog. focusAlertDialog runs
				// only after show(), once the title exists in a shown window.
				alertDialog.setView(dialogView, 0, 0, 0, 0);
				alertDialog.show();
				Utilities.getInstance().focusAlertDialog(title, getContext());
			} else {
				if (mDualPane) {
					if (iUserProfilesListener != null) {
						iUserProfilesListener.userProfileGoBackClick();
					}
				} else {
					getActivity().finish();
				}
			}
		} else if (v.getId() == R.id.ivCHUIDHelpIcon) {
			// Starts the token task with the user-profiles help URL from the REST manager. This
			// branch is reachable only when the icon's listener was set in onActivityCreated.
			GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getUserProfiles());
			getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any edit to the ID clears its error and restores the help icon and check button that a
		// successful check hid, so a changed ID has to be checked again.
		tvNewUserIdValidationError.setVisibility(View.GONE);
		if (DLAppData.instance().isSolutionCenterSupported()) {
			ivCHUIDHelpIcon.setVisibility(View.VISIBLE);
		} else {
			ivCHUIDHelpIcon.setVisibility(View.INVISIBLE);
		}
		btnCHUIDCheckAvailability.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * One-shot task that checks whether a handle is free. The same task serves both the check
	 * button and save, with byPassToEditDetails deciding what a free handle leads to.
	 */
	private class AsyncTaskCheckUIdAvailability extends AsyncTask<String, Integer, BaseMessageString> {

		/**
		 * Created when the task is constructed, on the UI thread, so the fragment must be attached
		 * to an activity when onClick builds the task.
		 */
		private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		/**
		 * False means check only. True means continue to leaving or saving once the handle is
		 * found free.
		 */
		private boolean byPassToEditDetails = false;

		AsyncTaskCheckUIdAvailability() {

		}

		AsyncTaskCheckUIdAvailability(boolean byPassToEdit) {
			byPassToEditDetails = byPassToEdit;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utilities.getInstance().hideKeyboard(getActivity());
			// The wait message is wrapped in a TypefaceSpan covering the whole string, from 0 to
			// length, so the dialog text uses the app font.
			SpannableString str = new SpannableString(getResources().getString(R.string.please_wait));
			str.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(str);
			mProgressDialog.show();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected BaseMessageString doInBackground(String... params) {
			// A RestServicesException leaves output null, which onPostExecute reports as a
			// system-down error.
			BaseMessageString output = null;

			try {
				// The profile takes the tentative name before the check finishes. The
				// failed and not-available branches of onPostExecute put currentUserName back.
				mUserProfile.setUserName(params[0]);
				// The handle is the trimmed ID passed from onClick as the only parameter.
				output = DLAppData.instance().getRestManager().verifyHandleAvailability(params[0]);

			} catch (RestServicesException e) {
				e.printStackTrace();
				output = null;
			}

			return output;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(BaseMessageString result) {
			// The dialog is dismissed before any branch runs, so it never stays up behind an error
			// or a new dialog.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// A non-null result with no content and status "-404" is treated as the handle being
			// free. A "-404" result with content falls through to the last branch and is shown as
			// an ID error.
			if (result != null && result.content == null && result.status.equals("-404")) {
				tvNewUserIdValidationError.setVisibility(View.GONE);
				ivCHUIDHelpIcon.setVisibility(View.INVISIBLE);
				btnCHUIDCheckAvailability.setVisibility(View.INVISIBLE);
				mUserProfile.setUserName(etCHUIDEnterUserId.getText().toString().trim());

				// Check-only mode: the chosen name stays on the profile and a confirmation dialog
				// reports that the ID is free.
				if (!byPassToEditDetails) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Inflate and set the layout for the dialog
					// Pass null as the parent view because its going in the dialog layout
					View dialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);
					TextView commTitle = (TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle);
					commTitle.setText(R.string.user_profile_valid_userid_alert_header);
					TextView commLongInfo = (TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo);
					commLongInfo.setText(R.string.user_profile_valid_userid);
					final TextView btnOk = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);
					final AlertDialog alertDialog = builder.create();

					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});

					alertDialog.setView(dialogView, 0, 0, 0, 0);
					alertDialog.show();
					Utilities.getInstance().focusAlertDialog((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle), getContext());
				} else {
					// In create mode the free handle has already been written to the profile, so
					// saving means just leaving. Here the listener is called without a null check.
					if (mUserProfile.getUuid() == null) {
						if (mDualPane) {
							iUserProfilesListener.userProfileGoBackClick();
						} else {
							getActivity().finish();
						}

					} else {
						// The handle and password are read from the fields again, trimmed, and
						// passed to the save task, which will keep the handle for its success
						// branch.
						ChangeHandle changeHandle = new ChangeHandle();
						changeHandle.setNewHandle(etCHUIDEnterUserId.getText().toString().trim());
						changeHandle.setCurrentPassword(etCHUIDEnterPassword.getText().toString().trim());
						AsyncTaskSaveNewUserId saveNewUserIdTask = new AsyncTaskSaveNewUserId();
						saveNewUserIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changeHandle);
					}
				}
			} else if (result == null || result.status.equals("-1")) {
				// A null result or status "-1" puts the old name back and shows the system-down
				// text in the password error view, not the user ID error view.
				mUserProfile.setUserName(currentUserName);
				tvCHUIDEnterPasswordValidationError.setText(R.string.generic_system_down_issue);
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				requestFocusForActiveErrorView(true, tvCHUIDEnterPasswordValidationError);
			} else {
				// Any other status means the handle was not accepted: the tentative name is
				// reverted and the ID error is shown.
				mUserProfile.setUserName(currentUserName);
				tvNewUserIdValidationError.setText(getResources().getString(R.string.user_profile_uid_validation_error));
				tvNewUserIdValidationError.setVisibility(View.VISIBLE);
				// The announcement and focus run in a runnable posted 10 ms later on a handler of
				// the current thread, after the visibility change has been applied.
				new Handler().postDelayed(new Runnable() {
					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						tvNewUserIdValidationError.announceForAccessibility(getString(R.string.user_profile_uid_validation_error));
						if (etCHUIDEnterUserId.getText().toString().trim().length() == 0) {
							etCHUIDEnterUserId.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
						}
						requestFocusForActiveErrorView(false, tvNewUserIdValidationError);
					}
				}, 10);
			}
		}
	}

	/**
	 * Sends the handle change for an existing profile using the gateway id and the profile's uuid.
	 * On success it updates local copies of the name and leaves the screen.
	 */
	private class AsyncTaskSaveNewUserId extends AsyncTask<ChangeHandle, Integer, BaseMessageString> {

		private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		/**
		 * Set in doInBackground and read in onPostExecute to copy the new handle into the local
		 * profiles.
		 */
		private ChangeHandle changeHandle;

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utilities.getInstance().hideKeyboard(getActivity());
			SpannableString str = new SpannableString(getResources().getString(R.string.please_wait));
			str.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(str);
			mProgressDialog.show();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Object[])
		 */
		@Override
		protected BaseMessageString doInBackground(ChangeHandle... params) {
			// Stored before the request so that onPostExecute can read it after a failure as well.
			changeHandle = params[0];
			BaseMessageString output = null;
			try {
				// A RestServicesException yields a null result, which falls into the system-down
				// branch.
				output = DLAppData.instance().getRestManager().changeUserHandle(DLAppData.instance().getGatewayId(), mUserProfile.getUuid(), params[0]);
			} catch (RestServicesException e) {
				e.printStackTrace();
				output = null;
			}

			return output;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(BaseMessageString result) {
			// Dismissed first so that no branch leaves the wait dialog showing.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Clears any earlier password error so that only this attempt's outcome is shown.
			tvCHUIDEnterPasswordValidationError.setVisibility(View.GONE);
			// Success needs status "0" and no content. Only the profile list entry with the same
			// uuid and the current profile get the new handle.
			if (result != null && result.content == null && "0".equals(result.status)) {

				// Update the new handle in the user profile list and the current user profile
				if(changeHandle != null) {
					if(DLAppData.instance().getArrayListUserProfiles() != null) {
						for (UserProfile up : DLAppData.instance().getArrayListUserProfiles()) {
							if (mUserProfile.getUuid().equals(up.getUuid())) {
								up.setUserName(changeHandle.getNewHandle());
							}
						}
					}
					if(DLAppData.instance().getUserProfile() != null) {
						DLAppData.instance().getUserProfile().setUserName(changeHandle.getNewHandle());
					}
				}

				// In dual pane the listener is called without a null check.
				if (mDualPane) {
					iUserProfilesListener.userProfileGoBackClick();
				} else {
					getActivity().finish();
				}
				// The toast uses the application context, which stays valid after the activity is
				// finished just above.
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_change_userid_success), Toast.LENGTH_SHORT).show();
			} else if (result != null && result.content == null && "400.100".equals(result.status)) {
				// A "400.100" status with no content shows the master-only message under the
				// password field.
				tvCHUIDEnterPasswordValidationError.setText(R.string.user_profile_supported_for_master_only);
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				requestFocusForActiveErrorView(true, tvCHUIDEnterPasswordValidationError);
			} else if (result == null || "-1".equals(result.status)) {
				// Reached for a null result or status "-1". A non-null result with other content
				// also lands in the later branches.
				tvCHUIDEnterPasswordValidationError.setText(R.string.generic_system_down_issue);
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				requestFocusForActiveErrorView(true, tvCHUIDEnterPasswordValidationError);
			} else if ("-500".equals(result.status) || "500.702".equals(result.status) || "500.21050".equalsIgnoreCase(result.status)) {
				tvCHUIDEnterPasswordValidationError.setText(R.string.user_profile_invalid_password);
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				requestFocusForActiveErrorView(true, tvCHUIDEnterPasswordValidationError);
			} else {
				// Any other status shows the ID error text under the password field, announcing
				// and focusing that view directly instead of using requestFocusForActiveErrorView.
				tvCHUIDEnterPasswordValidationError.setText(R.string.user_profile_uid_validation_error);
				tvCHUIDEnterPasswordValidationError.setVisibility(View.VISIBLE);
				tvCHUIDEnterPasswordValidationError.announceForAccessibility(tvCHUIDEnterPasswordValidationError.getText().toString());
				tvCHUIDEnterPasswordValidationError.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
			}

		}
	}

	@Override
	public void onBackKeyPressed() {
		// While help is showing, back steps through its history first and then hides it. Only when
		// it is not visible does the base class handle back.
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
