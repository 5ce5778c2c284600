/*
 * Shows a form prefilled from the shared billing address held by DLAppData, checks the fields on
 * Save, writes the trimmed values back into that same shared object and posts it to the gateway on
 * a background task. onActivityCreated binds the views, fills them and hides every validation
 * label. onClick either opens a discard-confirmation dialog for Cancel or runs isFormValidated and
 * then the save task. Leaving the screen, after a confirmed discard or a successful save, goes
 * through the parent fragment's IUserProfilesListener in dual-pane layouts and finishes the
 * activity otherwise.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class: User Profiles Change Billing Address Fragment
 *
 * This fragment displays the change billing address form.
 */
public class UserProfilesChangeBillingAddressFragment extends BaseNavigationFragment implements OnClickListener, DLAppConstants {

	private View rootView;
	private UserProfile selectedUserProfile;

	/**
	 * Form inputs bound in onActivityCreated; isFormValidated checks every one of them except the
	 * second address line.
	 */
	EditText etChangeBillingAddress1Value;
	EditText etChangeBillingAddress2Value;
	EditText etChangeBillingAddressCityValue;
	EditText etChangeBillingAddressStateValue;
	EditText etChangeBillingAddressZipValue;
	EditText etChangeBillingAddressHomePhoneValue;
	EditText etChangeBillingAddressMobilePhoneValue;
	EditText etChangeBillingEmailValue;

	/**
	 * Error labels paired with the inputs above. hideValidations makes all of them invisible, and
	 * isFormValidated shows each one whose field fails; the second address line has no label
	 * because it is never checked.
	 */
	TextView tvChangeBillingAddress1Validation;
	TextView tvChangeBillingAddressCityValidation;
	TextView tvChangeBillingAddressStateValidation;
	TextView tvChangeBillingAddressZipValidation;
	TextView tvChangeBillingAddressHomePhoneValidation;
	TextView tvChangeBillingAddressMobilePhoneValidation;
	TextView tvChangeBillingEmailValidation;

	Button btnChangeBillingAddressCancel;
	Button btnChangeBillingAddressSave;

	/**
	 * Set only when the parent fragment implements the interface and cleared in onDetach, so it
	 * stays null when the fragment is not nested in such a parent.
	 */
	private IUserProfilesListener iUserProfilesListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getParentFragment() returns null for a fragment added directly to an activity, and
		// instanceof is false for null, so no cast is attempted in that case.
		if (getParentFragment() instanceof IUserProfilesListener)
			this.iUserProfilesListener = (IUserProfilesListener) getParentFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without attaching (false) because the fragment manager adds the returned view
		// to the container itself.
		this.rootView = inflater.inflate(R.layout.fragment_user_profiles_change_billing_address, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lookups go through the activity's view tree, which contains rootView only once it is
		// attached, so this binding has to wait until onActivityCreated rather than run in
		// onCreateView.
		etChangeBillingAddress1Value = (EditText) getActivity().findViewById(R.id.etChangeBillingAddress1Value);
		etChangeBillingAddress2Value = (EditText) getActivity().findViewById(R.id.etChangeBillingAddress2Value);
		etChangeBillingAddressCityValue = (EditText) getActivity().findViewById(R.id.etChangeBillingAddressCityValue);
		etChangeBillingAddressStateValue = (EditText) getActivity().findViewById(R.id.etChangeBillingAddressStateValue);
		etChangeBillingAddressZipValue = (EditText) getActivity().findViewById(R.id.etChangeBillingAddressZipValue);
		etChangeBillingAddressHomePhoneValue = (EditText) getActivity().findViewById(R.id.etChangeBillingAddressHomePhoneValue);
		// The watcher inserts formatting characters as the user types, so the phone text can hold
		// punctuation; extractPhoneNumber strips it before validation and saving.
		etChangeBillingAddressHomePhoneValue.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		etChangeBillingAddressMobilePhoneValue = (EditText) getActivity().findViewById(R.id.etChangeBillingAddressMobilePhoneValue);
		etChangeBillingAddressMobilePhoneValue.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		etChangeBillingEmailValue = (EditText) getActivity().findViewById(R.id.etChangeBillingEmailValue);

		tvChangeBillingAddress1Validation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddress1Validation);
		tvChangeBillingAddressCityValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddressCityValidation);
		tvChangeBillingAddressStateValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddressStateValidation);
		tvChangeBillingAddressZipValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddressZipValidation);
		tvChangeBillingAddressHomePhoneValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddressHomePhoneValidation);
		tvChangeBillingAddressMobilePhoneValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingAddressMobilePhoneValidation);
		tvChangeBillingEmailValidation = (TextView) getActivity().findViewById(R.id.tvChangeBillingEmailValidation);

		btnChangeBillingAddressCancel = (Button) getActivity().findViewById(R.id.btnChangeBillingAddressCancel);
		btnChangeBillingAddressSave = (Button) getActivity().findViewById(R.id.btnChangeBillingAddressSave);

		btnChangeBillingAddressCancel.setOnClickListener(this);
		btnChangeBillingAddressSave.setOnClickListener(this);

		// Set selected current profile
		selectedUserProfile = DLAppData.instance().getUserProfile();

		// Load information on the screen
		etChangeBillingAddress1Value.setText(DLAppData.instance().getBillingAddress().getBillingAddress1());
		etChangeBillingAddress2Value.setText(DLAppData.instance().getBillingAddress().getBillingAddress2());
		etChangeBillingAddressCityValue.setText(DLAppData.instance().getBillingAddress().getCity());
		etChangeBillingAddressStateValue.setText(DLAppData.instance().getBillingAddress().getState());
		etChangeBillingAddressZipValue.setText(DLAppData.instance().getBillingAddress().getZip());
		etChangeBillingAddressHomePhoneValue.setText(DLAppData.instance().getBillingAddress().getHomePhone());
		etChangeBillingAddressMobilePhoneValue.setText(DLAppData.instance().getBillingAddress().getMobilePhone());
		etChangeBillingEmailValue.setText(DLAppData.instance().getBillingAddress().getEmailAddress());

		// Starts with every error label invisible, whatever the layout declares, so a freshly
		// filled form shows no errors.
		this.hideValidations();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard closed each time the screen resumes; it opens only when the user
		// taps a field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the parent reference so a detached fragment holds no listener; the discard handler
		// checks it for null before use.
		this.iUserProfilesListener = null;
	}

	@Override
	public void onClick(View view) {

		// Hide validation first
		hideValidations();

		// Cancel builds a custom dialog from the dialog_delete_warning layout and relabels its two
		// buttons: btnCancel becomes "keep editing" and btnDelete becomes "discard".
		if (view.getId() == R.id.btnChangeBillingAddressCancel) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final View alertDialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

			TextView title = (TextView) alertDialogView.findViewById(R.id.tvTitle);
			title.setText(R.string.generic_cancel_dialog_header);

			TextView message = (TextView) alertDialogView.findViewById(R.id.tvInfo);
			message.setText(R.string.generic_cancel_dialog_message);

			TextView keepEditing = (TextView) alertDialogView.findViewById(R.id.btnCancel);
			keepEditing.setText(getString(R.string.generic_cancel_dialog_cancel));

			TextView discard = (TextView) alertDialogView.findViewById(R.id.btnDelete);
			discard.setText(getString(R.string.generic_cancel_dialog_confirm));

			final AlertDialog alertDialog = builder.create();

			keepEditing.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			discard.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Discarding leaves the form without touching the shared billing address,
					// since values are only copied into it on a successful validation.
					if (getResources().getBoolean(R.bool.is_dual_pane)) {
						if (iUserProfilesListener != null)
							iUserProfilesListener.userProfileGoBackClick();
					} else {
						getActivity().finish();
					}
					alertDialog.dismiss();
				}
			});

			// Zero spacing lets the custom layout fill the dialog without the default insets.
			alertDialog.setView(alertDialogView, 0, 0, 0, 0);
			alertDialog.show();

			// <cato>
			AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Runs only while an accessibility service is enabled; after a 500 ms delay, giving
			// the dialog time to appear, it moves accessibility focus onto the dialog title.
			if (manager.isEnabled()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TextView tv_header = (TextView) alertDialogView.findViewById(R.id.tvTitle);
						if (tv_header != null) {
							tv_header.setFocusable(true);
							tv_header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
							tv_header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
						}
					}
				}, 500);
			}
			// </cato>

		} else if (view.getId() == R.id.btnChangeBillingAddressSave) {

			// Nothing is saved unless every check passes; the labels shown by a failed attempt
			// stay visible until the next click, because onClick hides them all first.
			if (isFormValidated()) {

				// Save information
				DLAppData.instance().getBillingAddress().setBillingAddress1(etChangeBillingAddress1Value.getText().toString().trim());
				// The values are written into the shared object before the request is sent, so
				// DLAppData holds the edited values whether or not the post succeeds.
				DLAppData.instance().getBillingAddress().setBillingAddress2(etChangeBillingAddress2Value.getText().toString().trim());
				DLAppData.instance().getBillingAddress().setCity(etChangeBillingAddressCityValue.getText().toString().trim());
				DLAppData.instance().getBillingAddress().setState(etChangeBillingAddressStateValue.getText().toString().trim());
				DLAppData.instance().getBillingAddress().setZip(etChangeBillingAddressZipValue.getText().toString().trim());
				// Phones are stored as digits only, for example "(123) 456-7890" is saved as
				// "1234567890".
				DLAppData.instance().getBillingAddress().setHomePhone(extractPhoneNumber(etChangeBillingAddressHomePhoneValue.getText().toString().trim()));
				DLAppData.instance().getBillingAddress().setMobilePhone(extractPhoneNumber(etChangeBillingAddressMobilePhoneValue.getText().toString().trim()));
				DLAppData.instance().getBillingAddress().setEmailAddress(etChangeBillingEmailValue.getText().toString().trim());

				AsyncTaskSaveBillingInformation asyncTask = new AsyncTaskSaveBillingInformation();
				// The shared BillingAddress instance itself is handed to the task and arrives as
				// params[0] in doInBackground.
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DLAppData.instance().getBillingAddress());
			}

		}
	}

	/**
	 * Collects each run of digits in order and joins them: "(123) 456-7890" yields runs "123",
	 * "456", "7890" and returns "1234567890". Input with no digits, including an empty string,
	 * returns "".
	 */
	private String extractPhoneNumber(String phoneNumber) {
		StringBuilder result = new StringBuilder();
		// Simple regex to extract all the digits from the original number
		Matcher m = Pattern.compile("\\d+").matcher(phoneNumber);
		while (m.find()) {
			result.append(m.group(0));
		}
		return result.toString();
	}

	/**
	 * Method that validate the requirements for each field on the screen
	 *
	 * @return <code>true</code> if proceed; otherwise <code>false</code>
	 */
	private boolean isFormValidated() {
		// Every check below runs even after one fails, so all failing fields show their labels at
		// once rather than one per attempt.
		boolean proceed = true;

		// Trimming means a field holding only spaces counts as empty.
		if (etChangeBillingAddress1Value.getText().toString().trim().length() == 0) {
			tvChangeBillingAddress1Validation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		}
		if (etChangeBillingAddressCityValue.getText().toString().trim().length() == 0) {
			tvChangeBillingAddressCityValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		}
		if (etChangeBillingAddressStateValue.getText().toString().trim().length() == 0) {
			tvChangeBillingAddressStateValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		}

		// Zip checks test the trimmed text; phone checks test its digits, the value that gets saved.
		String inputZipCode = etChangeBillingAddressZipValue.getText().toString().trim();
		int inputZipCodeSize = inputZipCode.length();
		boolean solutionCenter = DLAppData.instance().isSolutionCenterSupported();

		// The zip length depends on isSolutionCenterSupported: 8 when it is off, 5 when it is on;
		// phones have 10 digits. A field is flagged when it is empty or when isNumberValueInRange
		// returns true for those bounds.
		if (!solutionCenter) {
			if (inputZipCodeSize == 0 || Utilities.getInstance().isNumberValueInRange(inputZipCode, 8, 8)) {
				tvChangeBillingAddressZipValidation.setVisibility(ImageView.VISIBLE);
				proceed = false;
			}
		} else {

			if (inputZipCodeSize == 0 || Utilities.getInstance().isNumberValueInRange(inputZipCode, 5, 5)) {
				tvChangeBillingAddressZipValidation.setVisibility(ImageView.VISIBLE);
				proceed = false;
			}
		}

		// Digits are extracted first, so the formatting added by the text watcher does not count
		// toward the length tested below.
		String inputHomePhone = extractPhoneNumber(etChangeBillingAddressHomePhoneValue.getText().toString().trim());
		int inputHomePhoneSize = inputHomePhone.length();

		if (inputHomePhoneSize == 0 || Utilities.getInstance().isNumberValueInRange(inputHomePhone, 10, 10)) {
			tvChangeBillingAddressHomePhoneValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		}

		String inputMobilePhone = extractPhoneNumber(etChangeBillingAddressMobilePhoneValue.getText().toString().trim());
		int inputMobilePhoneSize = inputMobilePhone.length();

		if (inputMobilePhoneSize == 0 || Utilities.getInstance().isNumberValueInRange(inputMobilePhone, 10, 10)) {
			tvChangeBillingAddressMobilePhoneValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		}
		if (TextUtils.isEmpty(etChangeBillingEmailValue.getText())) {
			tvChangeBillingEmailValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
		} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(etChangeBillingEmailValue.getText()).matches()) {
			tvChangeBillingEmailValidation.setVisibility(ImageView.VISIBLE);
			proceed = false;
			// Only the bad-format branch sets this text, and hideValidations changes visibility,
			// not text, so the label keeps this message on later attempts, including an empty
			// email.
			tvChangeBillingEmailValidation.setText(getResources().getText(R.string.user_profiles_validation_email));
		}

		return proceed;
	}

	/**
	 * INVISIBLE rather than GONE keeps each label's space in the layout, so the form does not
	 * shift when labels appear or disappear.
	 */
	private void hideValidations() {
		tvChangeBillingAddress1Validation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingAddressCityValidation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingAddressStateValidation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingAddressZipValidation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingAddressHomePhoneValidation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingAddressMobilePhoneValidation.setVisibility(ImageView.INVISIBLE);
		tvChangeBillingEmailValidation.setVisibility(ImageView.INVISIBLE);
	}

	/**
	 * Async Task: This task will save the billing address.
	 */
	private class AsyncTaskSaveBillingInformation extends AsyncTask<BillingAddress, Integer, BaseMessageString> {
		/**
		 * Created in the constructor, which runs on the UI thread when onClick builds the task,
		 * before onPreExecute shows it.
		 */
		private ProgressDialog mProgressDialog;

		public AsyncTaskSaveBillingInformation() {
			mProgressDialog = new ProgressDialog(getActivity());
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Closes the keyboard so it does not stay over the progress dialog and the screen that
			// follows.
			Utilities.getInstance().hideKeyboard(getActivity());

			// Display progress dialog
			SpannableString spanString = new SpannableString(getResources().getString(R.string.please_wait));
			// The typeface span covers the whole message, from index 0 to its length.
			spanString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(spanString);
			mProgressDialog.show();
		}

		@Override
		protected BaseMessageString doInBackground(BillingAddress... params) {
			// Stays null when the post throws RestServicesException; onPostExecute treats a null
			// result as a failure and shows the error toast.
			BaseMessageString result = null;
			try {
				result = DLAppData.instance().getRestManager().postBillingAddress(DLAppData.instance().getGatewayId(), params[0]);
			} catch (RestServicesException restServicesException) {
				restServicesException.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseMessageString result) {
			// dismiss progress
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Success needs all three: a result, no content in it and status "0". Any other
			// outcome, including a null result from the caught exception, shows the network error
			// toast and leaves the form open for another try.
			if (result != null && result.content == null && result.status.equals("0")) {

				// Same exit as a confirmed discard: dual-pane layouts hand back to the parent
				// fragment, single-pane layouts close the activity.
				if (getResources().getBoolean(R.bool.is_dual_pane)) {
					iUserProfilesListener.userProfileGoBackClick();

				} else {
					getActivity().finish();
				}
				// The toast uses the application context, so it still shows after the activity has
				// been finished on the line above.
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profiles_change_billing_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
			}

		}
	}

}
