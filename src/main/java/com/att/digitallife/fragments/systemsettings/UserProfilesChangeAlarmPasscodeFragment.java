/*
 * Lets the user set or change the alarm passcode of the profile held in DLAppData and sends it to
 * the REST service. onActivityCreated wires two entry fields, two buttons and two error labels,
 * picks create or change wording from whether the profile has a uuid, and enables Save only for a
 * master user or a profile allowed to edit accounts. Save runs performValidation and, if it
 * passes, AsyncTaskSaveNewAlarmPasscode posts the passcode off the UI thread and maps the reply
 * status to a toast. Cancel and a successful save leave the screen through the parent listener in
 * dual pane, or by finishing the activity otherwise.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmPassCode;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

/**
 * Implements OnClickListener itself so both buttons share one onClick, which tells them apart by
 * view id.
 */
public class UserProfilesChangeAlarmPasscodeFragment extends BaseNavigationFragment implements View.OnClickListener, DLAppConstants {

    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach; it stays null when the fragment sits directly in an activity.
     */
    private IUserProfilesListener iUserProfilesListener;
    /**
     * Kept from onCreateView so onActivityCreated and later handlers can look up child views.
     */
    private View root;
    /**
     * Profile being edited, read from DLAppData; its uuid picks the header wording and is sent
     * with the save request.
     */
    private UserProfile mUserProfile;
    /**
     * First entry field; its trimmed text is sent as the new passcode.
     */
    private EditText etEnterOldPasscode;
    /**
     * Second entry field; its trimmed text is sent as the confirm passcode and must equal the
     * first field's to pass validation.
     */
    private EditText etNewPasscode;
    /**
     * Shown under the first field by performValidation, which hides it again at the start of every
     * run.
     */
    private TextView tvOldPasscodeValidationError;
    private TextView tvNewPasscodeValidationError;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getParentFragment returns null for a fragment added straight to an activity, and
        // instanceof is false for null, so the listener then stays null.
        if (getParentFragment() instanceof IUserProfilesListener) {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_user_profile_change_alarm_passcode, container, false);
        ForeSee.registerFragmentView(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // root is already set here because onCreateView runs before onActivityCreated.
        etEnterOldPasscode = (EditText) root.findViewById(R.id.etEnterOldPasscode);
        TextView tvHeader = (TextView) root.findViewById(R.id.tvChangeAlarmPasscodeHeader);
        etNewPasscode = (EditText) root.findViewById(R.id.etNewPasscode);
        Button btnSave = (Button) root.findViewById(R.id.btnChangeAlarmPasscodeSave);
        Button btnCancel = (Button) root.findViewById(R.id.btnChangeAlarmPasscodeCancel);
        tvOldPasscodeValidationError = (TextView) root.findViewById(R.id.tvOldPasscodeValidationError);
        tvNewPasscodeValidationError = (TextView) root.findViewById(R.id.tvNewPasscodeValidationError);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        TextView tvPasscodeReqmnts = (TextView) root.findViewById(R.id.tvChangePasscodeReqmnts);
        // Html.fromHtml turns the markup in the requirements string into styled text.
        tvPasscodeReqmnts.setText(Html.fromHtml(getResources().getString(R.string.user_profile_change_alarm_passcode_pwd_reqmts_list)));

        mUserProfile = DLAppData.instance().getUserProfile();

        UserProfile currentProfile = null;
        // There is no break, so if several profiles match the signed-in uuid the last one wins; no
        // match leaves currentProfile null.
        for (UserProfile up : DLAppData.instance().getArrayListUserProfiles()) {
            if (up.getUuid().equals(String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()))) {
                currentProfile = up;
            }
        }

        // Save is disabled only for a non-master user whose profile is missing or lacks
        // edit-accounts rights; a master user gets it enabled even with no matching profile.
        if (!DLAppData.instance().getUserAuthentication().isMaster() && (currentProfile == null || !currentProfile.getIsEditAccounts())) {
            btnSave.setEnabled(false);
        } else {
            btnSave.setEnabled(true);
        }

        // A null uuid marks a profile not yet saved, so the screen shows create wording with Done
        // instead of change wording with Save.
        if (mUserProfile.getUuid() == null) {
            tvHeader.setText(R.string.user_profile_create_alarm_passcode);
            btnSave.setText(R.string.doneButton);
        } else {
            tvHeader.setText(R.string.user_profile_change_alarm_passcode);
            btnSave.setText(R.string.save);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the keyboard does not pop up over the screen when it
        // returns to the foreground.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment never calls back into a parent it no longer belongs to.
        iUserProfilesListener = null;
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.btnChangeAlarmPasscodeSave) {
            // Nothing is sent unless both fields pass; performValidation has already shown the
            // errors otherwise.
            if (performValidation()) {
                AlarmPassCode alarmPassCode = new AlarmPassCode();
                alarmPassCode.setNewPassCode(etEnterOldPasscode.getText().toString().trim());
                alarmPassCode.setConfirmPassCode(etNewPasscode.getText().toString().trim());

                // THREAD_POOL_EXECUTOR runs the task beside other AsyncTasks instead of in the
                // serial queue; each valid click starts a new task.
                new AsyncTaskSaveNewAlarmPasscode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmPassCode);
            }
        } else if (clickedView.getId() == R.id.btnChangeAlarmPasscodeCancel) {
            // Whitespace-only fields count as empty, so the confirm dialog appears only when
            // trimmed text would be lost.
            if (etEnterOldPasscode.getText().toString().trim().length() > 0 || etNewPasscode.getText().toString().trim().length() > 0) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Reuses the delete-warning layout; its title, message and two buttons are
                // relabelled below.
                final View alertDialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

                TextView tvCtaHeader = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                tvCtaHeader.setText(R.string.generic_cancel_dialog_header);

                TextView tvCtaInfo = (TextView) alertDialogView.findViewById(R.id.tvInfo);
                tvCtaInfo.setText(R.string.generic_cancel_dialog_message);

                final TextView declineButton = (TextView) alertDialogView.findViewById(R.id.btnCancel);
                declineButton.setText(getString(R.string.generic_cancel_dialog_cancel));

                final TextView confirmDelete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
                confirmDelete.setText(getString(R.string.generic_cancel_dialog_confirm));

                // Created before the listeners are set so both can capture it and dismiss it.
                final AlertDialog alertDialog = builder.create();

                declineButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                confirmDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same exit as a cancel with empty fields: the parent goes back in dual
                        // pane, otherwise the activity closes.
                        if (getResources().getBoolean(R.bool.is_dual_pane)) {
                            if (iUserProfilesListener != null) {
                                iUserProfilesListener.userProfileGoBackClick();
                            }
                        } else {
                            getActivity().finish();
                        }
                        alertDialog.dismiss();
                    }
                });

                // Zero spacing lets the custom layout fill the dialog edge to edge.
                alertDialog.setView(alertDialogView, 0, 0, 0, 0);
                alertDialog.show();

                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (am.isEnabled()) {
                    // Runs 500 ms after show(); the title is looked up again and null-checked
                    // before focus moves to it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TextView tvTitle = (TextView)alertDialogView.findViewById(R.id.tvTitle);
                            if (tvTitle != null) {
                                tvTitle.setFocusable(true);
                                tvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                                tvTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                            }
                        }
                    }, 500);
                }
            } else {
                // With nothing typed there is nothing to lose, so the screen is left without
                // asking.
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    if (iUserProfilesListener != null) {
                        iUserProfilesListener.userProfileGoBackClick();
                    }
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Checks both fields independently, so both errors can show at once, and returns true only if
     * neither set one. Example: "12" and "" give a length error on the first and a blank error on
     * the second; "1234" and "1235" give only a mismatch on the second.
     */
    private boolean performValidation() {
        // INVISIBLE rather than GONE keeps the labels' space, so the layout does not shift as
        // errors come and go.
        tvNewPasscodeValidationError.setVisibility(View.INVISIBLE);
        tvOldPasscodeValidationError.setVisibility(View.INVISIBLE);

        boolean validated = true;

        // Lengths are of trimmed text, so "  12 " counts as 2 characters and fails the 4-character
        // minimum.
        if (etEnterOldPasscode.getText().toString().trim().length() == 0) {
            validated = false;
            tvOldPasscodeValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
            tvOldPasscodeValidationError.setVisibility(View.VISIBLE);
        } else if (etEnterOldPasscode.getText().toString().trim().length() < 4) {
            validated = false;
            tvOldPasscodeValidationError.setText(getResources().getString(R.string.user_profiles_change_alarm_passcode_validation_error));
            tvOldPasscodeValidationError.setVisibility(View.VISIBLE);

        }

        if (etNewPasscode.getText().toString().trim().length() == 0) {
            validated = false;
            tvNewPasscodeValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
            tvNewPasscodeValidationError.setVisibility(View.VISIBLE);
        } else if (etNewPasscode.getText().toString().trim().length() < 4) {
            validated = false;
            tvNewPasscodeValidationError.setText(getResources().getString(R.string.user_profiles_change_alarm_passcode_validation_error));
            tvNewPasscodeValidationError.setVisibility(View.VISIBLE);
        } else if (!etNewPasscode.getText().toString().trim().equals(etEnterOldPasscode.getText().toString().trim())) {
            validated = false;
            tvNewPasscodeValidationError.setText(getResources().getString(R.string.user_profiles_change_alarm_passcode_mismatch));
            tvNewPasscodeValidationError.setVisibility(View.VISIBLE);
        }

        return validated;
    }

    /**
     * Takes the passcode as its single parameter and returns the service reply, or null on
     * failure.
     */
    private class AsyncTaskSaveNewAlarmPasscode extends AsyncTask<AlarmPassCode, Integer, BaseMessageString> {

        private ProgressDialog mProgressDialog;

        public AsyncTaskSaveNewAlarmPasscode() {
            // Built in onClick on the UI thread, bound to the activity current at that moment.
            mProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard(getActivity());

            SpannableString s = new SpannableString(getResources().getString(R.string.please_wait));
            // The typeface span covers the whole message, from 0 to its length.
            s.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string
                            .CLEARVIEW_ATT_REGULAR_BOOK)), 0,
                    s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProgressDialog.setMessage(s);
            mProgressDialog.show();
        }

        /**
         * Runs on a pool thread, so it touches no views; only arrParams[0] is sent.
         */
        protected BaseMessageString doInBackground(AlarmPassCode... arrParams) {
            BaseMessageString reply = null;
            try {
                // Sends the gateway id, the profile's uuid and the passcode; a null uuid is passed
                // through as it is for a profile not yet saved.
                reply = DLAppData.instance().getRestManager().changeAlarmPasscode(DLAppData.instance().getGatewayId(), mUserProfile.getUuid(), arrParams[0]);
            } catch (RestServicesException e) {
                // The exception is only logged; reply stays null and onPostExecute shows the
                // network error toast.
                e.printStackTrace();
            }
            return reply;
        }

        // a callback method executed on UI thread
        protected void onPostExecute(BaseMessageString updateAlarmPasscodeResponse) {
            // Checked first so the spinner closes whatever the outcome.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (updateAlarmPasscodeResponse == null) {
                // the request failed before any reply arrived
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_network_error_dialog_header,
                        Toast.LENGTH_SHORT).show();
            } else if (updateAlarmPasscodeResponse.content == null && updateAlarmPasscodeResponse.status.equals("0")) {
                // Success is status "0" with no content. In dual pane the parent handles going
                // back, otherwise the activity closes; once the user has left, neither is left to do.
                if (!isAdded()) {
                    // the screen is gone: only the toast below remains
                } else if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    // Asks the parent fragment to go back to the previous pane.
                    iUserProfilesListener.userProfileGoBackClick();
                } else {
                    // Single pane: closing the hosting activity returns to the previous screen.
                    getActivity().finish();
                }

                // The application context lets the toast appear even after the fragment has been
                // removed.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_change_alarm_passcode_success,
                        Toast.LENGTH_SHORT).show();

            } else if (updateAlarmPasscodeResponse.status.equals("-1")) {
                // Status "-1" maps to the generic_system_down_issue message.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.generic_system_down_issue,
                        Toast.LENGTH_SHORT).show();
            } else if (updateAlarmPasscodeResponse.status.equals("400.500")) {
                // Status "400.500" maps to the user_profile_change_alarm_passcode_invalid message.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_change_alarm_passcode_invalid,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Any other status, including "0" with non-null content, gets the same network
                // error toast as a missing reply.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_network_error_dialog_header,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
