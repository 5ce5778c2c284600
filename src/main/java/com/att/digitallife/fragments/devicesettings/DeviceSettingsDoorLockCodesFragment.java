/*
 * Lets the user add, rename or delete one door lock user code on a device. onCreate reads a bundle
 * with the existing codes, the selected code's name and index, an edit flag and the device GUID.
 * onCreateView inflates the layout, and onActivityCreated then binds views from it, so that step
 * depends on both earlier steps having run. Save and Delete each confirm in a dialog and then call
 * sendChange, which shows a modal progress dialog and submits a request to the shared device data
 * controller. Between onStart and onStop the fragment is registered as a change listener, and
 * onDeviceChanged reads the result code in the returned value to show a duplicate-code error, go
 * back, or show a network toast and go back.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IDeviceChangeListener to receive the outcome of the requests it sends, and
 * OnClickListener to handle the Save, Cancel and Delete buttons in one onClick.
 */
public class DeviceSettingsDoorLockCodesFragment extends BaseNavigationFragment implements IDeviceChangeListener, View.OnClickListener, DLAppConstants {
	private final String TAG = getClass().getSimpleName();
	private View rootView;
	private LinearLayout llDeviceSettingsDoorLockCodeButtons;
	private ISettingsListener deviceSettingsDoorLockCodesListener;
	/**
	 * Keys have the form "<index>_<name>" and values are status strings parsed as ints; only
	 * entries whose status is 1 take part in the duplicate-name check.
	 */
	private HashMap<String, String> doorLockCodeHashMap;
	/**
	 * An empty string means a new code is being added; it must not be null, because
	 * onActivityCreated and performValidation call methods on it.
	 */
	private String strSelectedCodeName;
	/**
	 * Kept as a string but parsed with Integer.parseInt during validation, and also built into the
	 * change label, so it must hold a plain integer.
	 */
	private String strSelectedCodeIndex;
	private String strSelectedDeviceGuid;
	private String changeRequestLabel = "";
	private ProgressDialog mProgressDialog;
	/**
	 * When true and the typed name equals strSelectedCodeName ignoring case, the duplicate-name
	 * loop is skipped so that keeping a code's own name passes.
	 */
	private boolean isDoorLockInEdit;

	private Button btnSaveDeviceSettingsDoorLockCode, btnCancelDeviceSettingsDoorLockCode, btnDeleteDeviceSettingsDoorLockCode;
	private EditText etDeviceSettingsDoorLockCodeName, etDeviceSettingsEnterDoorLock, etDeviceSettingsReEnterDoorLock;
	private TextView tvDeviceSettingsDoorLockCodeNameValidation, tvDeviceSettingsEnterDoorLockValidation, tvDeviceSettingsReEnterDoorLockValidation;

	/**
	 * The bundle should carry the keys read in onCreate: DOOR_LOCK_MAP, SELECTED_CODE_NAME,
	 * SELECTED_CODE_INDEX, IS_DOOR_CODE_EDIT and SELECTED_DEVICE_GUID.
	 */
	public static DeviceSettingsDoorLockCodesFragment newInstance(Bundle arguments) {
		DeviceSettingsDoorLockCodesFragment fragment = new DeviceSettingsDoorLockCodesFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LLog.d(TAG, "onActivityCreated");
		// rootView is assigned in onCreateView, which runs before this method, so every lookup
		// here reads from the inflated layout.
		tvDeviceSettingsEnterDoorLockValidation = (TextView) rootView.findViewById(R.id.tvDeviceSettingsEnterDoorLockValidation);
		tvDeviceSettingsReEnterDoorLockValidation = (TextView) rootView.findViewById(R.id.tvDeviceSettingsReEnterDoorLockValidation);
		tvDeviceSettingsDoorLockCodeNameValidation = (TextView) rootView.findViewById(R.id.tvDeviceSettingsDoorLockCodeNameValidation);

		etDeviceSettingsDoorLockCodeName = (EditText) rootView.findViewById(R.id.etDeviceSettingsDoorLockCodeName);
		etDeviceSettingsEnterDoorLock = (EditText) rootView.findViewById(R.id.etDeviceSettingsEnterDoorLock);
		etDeviceSettingsReEnterDoorLock = (EditText) rootView.findViewById(R.id.etDeviceSettingsReEnterDoorLock);

		btnCancelDeviceSettingsDoorLockCode = (Button) rootView.findViewById(R.id.btnCancelDeviceSettingsDoorLockCode);
		btnCancelDeviceSettingsDoorLockCode.setOnClickListener(this);

		btnSaveDeviceSettingsDoorLockCode = (Button) rootView.findViewById(R.id.btnSaveDeviceSettingsDoorLockCode);
		btnSaveDeviceSettingsDoorLockCode.setOnClickListener(this);

		btnDeleteDeviceSettingsDoorLockCode = (Button) rootView.findViewById(R.id.btnDeleteDeviceSettingsDoorLockCode);
		btnDeleteDeviceSettingsDoorLockCode.setOnClickListener(this);

		etDeviceSettingsDoorLockCodeName.setText(strSelectedCodeName);

		/*
		Hide the Delete button when no code is selected (adding a new code)
		 */
		llDeviceSettingsDoorLockCodeButtons = (LinearLayout) rootView.findViewById(R.id.llDeviceSettingsDoorLockCodeButtons);
		// Adding a new code has no existing slot to delete, so the Delete button is hidden in that
		// case.
		if(strSelectedCodeName.equals("")) {
			showDeleteButton(false);
		}

		// sendChange and onDeviceChanged both use this dialog, so they depend on this method
		// having run first.
		mProgressDialog = new ProgressDialog(getActivity());
	}

	/**
	 * The weight sum is set to match the number of visible buttons (3 with Delete shown, 2 with it
	 * hidden), so the remaining buttons fill the row.
	 */
	private void showDeleteButton(boolean isShow) {
		if(isShow) {
			btnDeleteDeviceSettingsDoorLockCode.setVisibility(View.VISIBLE);
			llDeviceSettingsDoorLockCodeButtons.setWeightSum(3);
		} else {
			btnDeleteDeviceSettingsDoorLockCode.setVisibility(View.GONE);
			llDeviceSettingsDoorLockCodeButtons.setWeightSum(2);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LLog.d(TAG, "onAttach");

		// The listener is set only when the parent fragment implements ISettingsListener;
		// otherwise it stays null and navigateBack does nothing in dual-pane mode.
		if (getParentFragment() instanceof ISettingsListener) {
			deviceSettingsDoorLockCodesListener = (ISettingsListener) getParentFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_device_settings_door_lock_codes, container, false);

		ForeSee.registerFragmentView(rootView);

		//Focus on header for voiceover
		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// With accessibility on, focus moves to the header after a 500 ms delay so the screen
		// reader starts there once the layout is shown.
		if (am.isEnabled()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rootView.findViewById(R.id.doorLockHeader).setFocusable(true);
					rootView.findViewById(R.id.doorLockHeader).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}
			}, 500);
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LLog.d(TAG, "onCreate");

		if (getArguments() != null) {
			// The map is cast without a type check; a value that is not a HashMap<String, String>
			// fails at this cast or later when its entries are read.
			doorLockCodeHashMap = (HashMap<String, String>) getArguments().getSerializable("DOOR_LOCK_MAP");
			strSelectedCodeName = getArguments().getString("SELECTED_CODE_NAME");
			strSelectedCodeIndex = getArguments().getString("SELECTED_CODE_INDEX");
			isDoorLockInEdit = getArguments().getBoolean("IS_DOOR_CODE_EDIT");
			strSelectedDeviceGuid = getArguments().getString("SELECTED_DEVICE_GUID");
		}

		Utilities.getInstance().hideKeyboard(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		LLog.d(TAG, "onStart");

		//Remove Validation
		hideAllValidations();

		//Add Listener to get notified of door lock related changes
		try {
			// A RuntimeException is only logged; the screen still shows, but without this
			// registration onDeviceChanged would not receive results.
			DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
		} catch (RuntimeException e) {
			LLog.e(e.getMessage(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LLog.d(TAG, "OnStop");
		//Remove the door lock change listener
		try {
			// Unregistering here stops change results from reaching a stopped fragment and pairs
			// with the registration in onStart.
			DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
		} catch (RuntimeException e) {
			LLog.e(e.getMessage(), e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LLog.d(TAG, "onDetach");

		// Release the settings listener.
		deviceSettingsDoorLockCodesListener = null;
	}

	/**
	 * Runs all three field checks without stopping at the first failure, so each bad field shows
	 * its own message, and returns true only if none failed. Earlier messages are cleared first so
	 * a corrected field loses its stale error.
	 */
	private boolean performValidation() {
		boolean isSuccessFullValidation = true;

		//Remove Validation
		hideAllValidations();

		//DoorLockCode Name
		//1. Cannot Be Blank (MUST)
		//2. Cannot be duplicate (MUST)
		if (etDeviceSettingsDoorLockCodeName.getText().toString().trim().length() != 0) {
			//2. Cannot be duplicate (MUST)
			//Checking Case in-sensitive
			if ( !isDoorLockInEdit ||
					( isDoorLockInEdit && !etDeviceSettingsDoorLockCodeName.getText().toString().trim().toLowerCase().equals(strSelectedCodeName.toLowerCase()) )) {
				// Example: editing index "2" with entries "1_Front"->"1" and "2_Back"->"1", typing
				// "front" matches entry 1, whose index 1 is not 2, so the duplicate error is
				// shown; the entry for index 2 is skipped, so renaming that same slot is never
				// counted as a duplicate.
				for (Map.Entry entry : doorLockCodeHashMap.entrySet()) {
					String strIdWithDLCName = entry.getKey().toString();
					// Integer.parseInt throws NumberFormatException if a status value or the key's
					// index part is not numeric.
					int codeStatus = Integer.parseInt(entry.getValue().toString());

					if (codeStatus == 1) {
						int codeIndex = Integer.parseInt(strIdWithDLCName.split("_")[0]);
						if (codeIndex != Integer.parseInt(strSelectedCodeIndex)) {
							// Splitting with limit 2 keeps any further underscores in the name, so
							// "4_Dog_Walker" gives the name "Dog_Walker".
							String strDoorLockDBName = strIdWithDLCName.split("_", 2)[1];
							if (strDoorLockDBName.toLowerCase().equals(etDeviceSettingsDoorLockCodeName.getText().toString().trim().toLowerCase())) {
								tvDeviceSettingsDoorLockCodeNameValidation.setText(getResources().getString(R.string.doorlock_codes_name_duplicate_validation_error));
								tvDeviceSettingsDoorLockCodeNameValidation.setVisibility(View.VISIBLE);

								isSuccessFullValidation = false;
								break;
							}
						}
					}
				}
			}
		} else {
			tvDeviceSettingsDoorLockCodeNameValidation.setText(getResources().getString(R.string.doorlock_codes_blank_validation_error));
			tvDeviceSettingsDoorLockCodeNameValidation.setVisibility(View.VISIBLE);
			isSuccessFullValidation = false;
		}

		//Enter Door Lock Code
		//1. Cannot Be Blank (MUST)
		//2. Cannot be < 4 Digit (MUST)
		if (etDeviceSettingsEnterDoorLock.getText().toString().trim().length() == 0 || etDeviceSettingsEnterDoorLock.getText().toString().trim().length() < 4) {
			// The length-zero test is already covered by the under-4 test; only the trimmed length
			// is checked here, with no upper limit.
			tvDeviceSettingsEnterDoorLockValidation.setText(getResources().getString(R.string.doorlock_codes_code_min_length_validation_error));
			tvDeviceSettingsEnterDoorLockValidation.setVisibility(View.VISIBLE);
			isSuccessFullValidation = false;
		}

		//Re-Enter Door Lock Code
		//1. Cannot Be Blank (MUST)
		//2. Cannot be < 4 Digit (MUST)
		//3. Must match the first pin (MUST)
		if (etDeviceSettingsReEnterDoorLock.getText().toString().trim().length() == 0 || etDeviceSettingsReEnterDoorLock.getText().toString().trim().length() < 4) {
			// The re-entered code gets the same minimum-length rule as the first entry.
			tvDeviceSettingsReEnterDoorLockValidation.setText(getResources().getString(R.string.doorlock_codes_code_min_length_validation_error));
			tvDeviceSettingsReEnterDoorLockValidation.setVisibility(View.VISIBLE);
			isSuccessFullValidation = false;
		} else if (!etDeviceSettingsEnterDoorLock.getText().toString().trim().equals(etDeviceSettingsReEnterDoorLock.getText().toString().trim())) {
			// A mismatch is reported only once the re-entry passes the length rule, so the field
			// shows at most one message.
			tvDeviceSettingsReEnterDoorLockValidation.setText(getResources().getString(R.string.doorlock_codes_code_mismatch_validation_error));
			tvDeviceSettingsReEnterDoorLockValidation.setVisibility(View.VISIBLE);
			isSuccessFullValidation = false;
		}

		return isSuccessFullValidation;
	}

	/**
	 * Called from onStart and performValidation; both run after onActivityCreated has bound these
	 * views.
	 */
	private void hideAllValidations() {
		tvDeviceSettingsDoorLockCodeNameValidation.setVisibility(View.GONE);
		tvDeviceSettingsReEnterDoorLockValidation.setVisibility(View.GONE);
		tvDeviceSettingsEnterDoorLockValidation.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when accessibility is off. Otherwise, after 500 ms so the dialog is on screen,
	 * it gives the header accessibility focus and then replaces its content description with a
	 * string resource.
	 */
	private void focusDialogHeader(final TextView header) {

		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (!am.isEnabled()) {
			return;
		}


		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if( header != null ) {
					header.setFocusable(true);
					header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
					header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
				}
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
		// All three dialogs reuse the dialog_delete_warning layout, using its btnCancel view as
		// the "No" action and its btnDelete view as the "Yes" action, with different texts.
		int viewId = view.getId();
		if (viewId == R.id.btnSaveDeviceSettingsDoorLockCode) {
            /*
            * Perform the validations. A Pop-up will be open only if the validations pass.
            */
			if (performValidation()) {
				LayoutInflater inflaterdialog = getActivity().getLayoutInflater();
				AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());

				View templateView = inflaterdialog.inflate(R.layout.dialog_delete_warning, null);

				TextView tvTitle = (TextView) templateView.findViewById(R.id.tvTitle);
				tvTitle.setText(R.string.doorlock_codes_save_dialog_header);

				TextView tvInfo = (TextView) templateView.findViewById(R.id.tvInfo);
				tvInfo.setText(R.string.doorlock_codes_save_dialog_header_message);

				final TextView btnNo = (TextView) templateView.findViewById(R.id.btnCancel);
				btnNo.setText(getString(R.string.doorlock_codes_save_dialog_cancel));

				final TextView btnYES = (TextView) templateView.findViewById(R.id.btnDelete);
				btnYES.setText(getString(R.string.doorlock_codes_save_dialog_confirm));


				// The dialog is created before the listeners so they can capture this final
				// reference and dismiss it.
				final AlertDialog dialog = dialog_builder.create();

				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				btnYES.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();

                        /*
                        * Send the Change with Filter
                        */
						changeRequestLabel = "user-codes." + strSelectedCodeIndex + ".0"; //Code Index ie: user-codes.1.0
						// The value joins status "1", the trimmed name and the re-entered code
						// with "~"; validation already made the two code fields equal. Example:
						// index "3", name "Front", code "1234" gives label "user-codes.3.0" and
						// value "1~Front~1234".
						sendChange(changeRequestLabel, "1" + "~" + etDeviceSettingsDoorLockCodeName.getText().toString().trim() + "~" + etDeviceSettingsReEnterDoorLock.getText().toString().trim());
					}
				});

				// Zero spacing lets the custom layout fill the dialog without the default inset.
				dialog.setView(templateView, 0, 0, 0, 0);
				dialog.show();

				//Focus on pop-up to read yes/no for voice-over
				TextView dialogTitle = (TextView) templateView.findViewById(R.id.tvTitle);
				focusDialogHeader(dialogTitle);
			}
		} else if (viewId == R.id.btnCancelDeviceSettingsDoorLockCode) {
			LayoutInflater inflaterdialog = getActivity().getLayoutInflater();
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());

			View templateView = inflaterdialog.inflate(R.layout.dialog_delete_warning, null);

			TextView tvTitle = (TextView) templateView.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.generic_cancel_dialog_header);

			TextView tvInfo = (TextView) templateView.findViewById(R.id.tvInfo);
			tvInfo.setText(R.string.generic_cancel_dialog_message);

			final TextView btnNo = (TextView) templateView.findViewById(R.id.btnCancel);
			btnNo.setText(getString(R.string.generic_cancel_dialog_cancel));

			final TextView btnYES = (TextView) templateView.findViewById(R.id.btnDelete);
			btnYES.setText(getString(R.string.generic_cancel_dialog_confirm));

			final AlertDialog dialog = dialog_builder.create();

			btnYES.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					// Cancelling sends nothing and leaves the screen through the same path used
					// after a completed request.
					navigateBack();
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.setView(templateView, 0, 0, 0, 0);
			dialog.show();

			//Focus on pop-up to read yes/no for voice-over
			TextView dialogTitle = (TextView) templateView.findViewById(R.id.tvTitle);
			focusDialogHeader(dialogTitle);
		} else if (viewId == R.id.btnDeleteDeviceSettingsDoorLockCode) {
			LayoutInflater inflaterdialog = getActivity().getLayoutInflater();
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());

			View templateView = inflaterdialog.inflate(R.layout.dialog_delete_warning, null);


			TextView tvTitle = (TextView) templateView.findViewById(R.id.tvTitle);
			tvTitle.setText(R.string.doorlock_codes_delete_dialog_header);

			TextView tvInfo = (TextView) templateView.findViewById(R.id.tvInfo);
			tvInfo.setText(R.string.doorlock_codes_delete_dialog_header_message);

			final TextView btnNo = (TextView) templateView.findViewById(R.id.btnCancel);
			btnNo.setText(getString(R.string.doorlock_codes_delete_dialog_cancel));

			final TextView btnYES = (TextView) templateView.findViewById(R.id.btnDelete);
			btnYES.setText(getString(R.string.doorlock_codes_delete_dialog_confirm));


			final AlertDialog dialog = dialog_builder.create();

			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			btnYES.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Deleting sends status "0", the current text of the name field and "****" in
					// place of a code, with no validation. Example: index "2", name "Back" gives
					// "user-codes.2.0" and "0~Back~****".
					sendChange("user-codes." + strSelectedCodeIndex + ".0", "0" + "~" + etDeviceSettingsDoorLockCodeName.getText().toString().trim() + "~" + "****");
				}
			});

			dialog.setView(templateView, 0, 0, 0, 0);
			dialog.show();

			//Focus on pop-up to read yes/no for voice-over
			TextView dialogTitle = (TextView) templateView.findViewById(R.id.tvTitle);
			focusDialogHeader(dialogTitle);
		}
	}

	/**
	 * On dual-pane layouts the parent is told CANCEL so it can swap panes; on single-pane layouts
	 * the hosting activity is finished.
	 */
	private void navigateBack() {
		boolean isDualPane = getActivity().getResources().getBoolean(R.bool.is_dual_pane);
		if (isDualPane) {
			if (deviceSettingsDoorLockCodesListener != null) {
				deviceSettingsDoorLockCodesListener.onSettingsItemClick(ISettingsListener.CANCEL, null);
			}
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Returns whatever int requestChange returns. The progress dialog is set not cancelable, so it
	 * stays up until one of the branches in onDeviceChanged dismisses it.
	 */
	public int sendChange(String label, String value) {

		/*
		* Hide keyboard on every send change
		*/
		LLog.d(TAG, "sendChange");
		Utilities.getInstance().hideKeyboard(getActivity());

		SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
		// The span covers the whole message, from 0 to its length, so all of it uses the named
		// typeface.
		spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mProgressDialog.setMessage(spannableString);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		DeviceChangeRequest dcrRequestParams = new DeviceChangeRequest(strSelectedDeviceGuid, label, value);
		// The timeout comes from shared app data, not from this fragment.
		return DLAppData.instance().getDeviceDataController().requestChange(dcrRequestParams, DLAppData.instance().getDeviceChangeRequestTimeout());
	}

	@Override
	public void onDeviceChanged(final DeviceChangeRequest changeRequest) {
		// Every device change reaches this listener; only labels containing "user-codes" are
		// handled, and all others are ignored.
		if (changeRequest.getLabel().contains("user-codes")) {
			//This is the CallBack ie when live state is changed
			LLog.d(TAG, "------- DCR VALUE FOR USER-CODES FILTER --------------");
			LLog.d(TAG, changeRequest.toString());
			LLog.d(TAG, "------- DCR VALUE FOR USER-CODES FILTER --------------");

			// A null value, the literal string "null" or an empty string falls through to the
			// final else, which navigates back.
			if (changeRequest.getNewValue() != null && !changeRequest.getNewValue().equals("null") && !changeRequest.getNewValue().equals("")) {
				//1. Check if it is duplicate
				if ((changeRequest.getNewValue().contains("****") && changeRequest.getNewValue().split("~").length == 4) && (changeRequest.getNewValue().split("~")[3].equals("-1"))) {
					// The result code is the fourth "~" field of a value containing "****".
					// Example: "1~Front~****~-1" splits into four parts, and part [3] "-1" means
					// the code already exists. The error goes on the re-entry field and both code
					// fields are cleared so the user must type a new code.
					LLog.d(TAG, changeRequest.toString());

					//Dismiss the progress dialog
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					// View updates here and in the later branches are wrapped in runOnUiThread
					// before touching widgets.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvDeviceSettingsReEnterDoorLockValidation.setText(getActivity().getResources().getString(R.string.doorlock_codes_code_duplicate_validation_error));
							tvDeviceSettingsReEnterDoorLockValidation.setVisibility(View.VISIBLE);

							etDeviceSettingsEnterDoorLock.setText("");
							etDeviceSettingsReEnterDoorLock.setText("");
						}
					});
				}
				//2. Check if it is success
				else if ((changeRequest.getNewValue().contains("****") && changeRequest.getNewValue().split("~").length == 4) && (changeRequest.getNewValue().split("~")[3].equals("0"))) {

					//Dismiss the progress dialog
					if (mProgressDialog.isShowing()) {
						// Reached for result "0", as in "1~Front~****~0"; the request succeeded,
						// so the screen closes.
						mProgressDialog.dismiss();
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//NavigateBack from this fragment
							navigateBack();
						}
					});
				} else if ((changeRequest.getNewValue().contains("****") && changeRequest.getNewValue().split("~").length == 4) && (changeRequest.getNewValue().split("~")[3].equals("-2") ||
						changeRequest.getNewValue().split("~")[3].equals("-3") ||
						changeRequest.getNewValue().split("~")[3].equals("-4") ||
						changeRequest.getNewValue().split("~")[3].equals("-5") ||
						changeRequest.getNewValue().split("~")[3].equals("-6") ||
						changeRequest.getNewValue().split("~")[3].equals("-9"))) {

					//Dismiss the progress dialog
					if (mProgressDialog.isShowing()) {
						// Results -2 to -6 and -9 show a network error toast and then leave. A
						// non-empty value that matches none of these branches leaves the dialog
						// and screen unchanged.
						mProgressDialog.dismiss();
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The toast uses the application context, so it is not tied to this
							// fragment's activity window.
							Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();

							//NavigateBack from this fragment
							navigateBack();
						}
					});
				}
			}
            /*
            * No new value returned, user is navigated back
            */
			else {
				//Dismiss the progress dialog
				if (mProgressDialog.isShowing()) {
					// An empty result closes the progress dialog and leaves the screen without
					// showing any message.
					mProgressDialog.dismiss();
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//NavigateBack from this fragment
						navigateBack();
					}
				});
			}
		}
	}

	/**
	 * Pending and stopped notifications need no handling here; the progress dialog is dismissed
	 * only from onDeviceChanged.
	 */
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest changeRequest) {

	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest changeRequest) {

	}
}
