/*
 * Lets the user create or change the duress PIN of the profile held in DLAppData and send it to
 * the server. When the activity is created, the fragment binds its views. It enables Save only for
 * a master user or a profile allowed to edit accounts, and it picks the header and button text by
 * whether a PIN is already set. Save validates both fields, asks for confirmation, then runs a
 * background task that calls the REST manager with the gateway id and profile uuid. On success it
 * navigates back and shows a toast; otherwise it shows an error under the re-enter field. Cancel
 * asks before discarding typed input.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.DuressPin.ChangeDuressPin;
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

/**
 * Handles clicks for both its Save and Cancel buttons itself, dispatching on the clicked view's
 * id.
 */
public class UserProfilesChangeDuressPINFragment extends BaseNavigationFragment implements DLAppConstants,
        View.OnClickListener
{

    /**
     * Holds the view inflated in onCreateView; onActivityCreated looks up every child view from
     * it, so it must be set first.
     */
    private View rootView;

    /**
     * The two PIN inputs; their trimmed text is both what performValidation checks and what is
     * sent to the server.
     */
    private EditText etEnter4DigitDuressPIN;
    private EditText etReEnter4DigitDuressPIN;

    /**
     * Error labels shown under each input; the re-enter label also shows server-side errors from
     * the save task.
     */
    private TextView tvEnter4DigitDuressPINValidationError;
    private TextView tvReEnter4DigitDuressPINValidationError;

    /**
     * Set only when the parent fragment implements the listener, and cleared on detach; dual-pane
     * navigation back goes through it.
     */
    private IUserProfilesListener iUserProfilesListener;

    /**
     * Profile whose duress PIN is being changed; its uuid is passed to the REST call in the
     * background task.
     */
    private UserProfile mUserProfile;

    public static UserProfilesChangeDuressPINFragment newInstance()
    {
        return new UserProfilesChangeDuressPINFragment();
    }

    /**
     * Keeps a reference to the parent fragment as the listener when it implements
     * IUserProfilesListener; otherwise the field stays null.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (getParentFragment() instanceof IUserProfilesListener)
        {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_user_profile_change_duress_pin, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are resolved here rather than in onCreateView, relying on rootView having been
        // stored there.
        etEnter4DigitDuressPIN = (EditText) rootView.findViewById(R.id.etEnter4DigitDuressPIN);
        etReEnter4DigitDuressPIN = (EditText) rootView.findViewById(R.id.etReEnter4DigitDuressPIN);

        tvEnter4DigitDuressPINValidationError = (TextView) rootView.findViewById(R.id
                .tvEnter4DigitDuressPINValidationError);
        tvReEnter4DigitDuressPINValidationError = (TextView) rootView.findViewById(R.id
                .tvReEnter4DigitDuressPINValidationError);

        TextView tvChangeDuressPINHeader = (TextView) rootView.findViewById(R.id.tvChangeDuressPINHeader);

        Button btnChangeDuressPinSave = (Button) rootView.findViewById(R.id.btnChangeDuressPinSave);
        Button btnChangeDuressPinCancel = (Button) rootView.findViewById(R.id.btnChangeDuressPinCancel);

        btnChangeDuressPinSave.setOnClickListener(this);
        btnChangeDuressPinCancel.setOnClickListener(this);

        mUserProfile = DLAppData.instance().getUserProfile();

        // Finds the profile of the logged-in user by comparing each profile uuid with the
        // authentication uuid converted to a string; the loop does not break, so if several match,
        // the last one wins.
        UserProfile currentUserProfile = null;
        for (UserProfile up : DLAppData.instance().getArrayListUserProfiles()) {
            if( up.getUuid().equals(String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()))){
                currentUserProfile = up;
            }
        }

        // Save is disabled only for a non-master user whose own profile is missing from the list
        // or lacks edit-accounts rights. For example, a non-master user with no matching uuid
        // leaves currentUserProfile null, so Save is disabled.
        if (!DLAppData.instance().getUserAuthentication().isMaster() && (currentUserProfile == null || !currentUserProfile.getIsEditAccounts())) {
            btnChangeDuressPinSave.setEnabled(false);
        } else {
            btnChangeDuressPinSave.setEnabled(true);
        }


        // With no duress PIN set yet, the screen reads as "create" with a done button; otherwise
        // it reads as "change" with a save button.
        if (!mUserProfile.isDuressPINSet)
        {
            tvChangeDuressPINHeader.setText(R.string.user_profile_create_duress_pin);
            btnChangeDuressPinSave.setText(R.string.doneButton);
        }
        else
        {
            tvChangeDuressPINHeader.setText(R.string.user_profile_change_duress_pin);
            btnChangeDuressPinSave.setText(R.string.save);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the parent reference so the fragment does not hold on to it after detaching.
        iUserProfilesListener = null;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnChangeDuressPinSave)
        {
            // Nothing is sent unless both fields pass validation; the error labels are updated
            // either way.
            if (performValidation())
            {
                final ChangeDuressPin changeDuressPin = new ChangeDuressPin();
                // Both values are trimmed the same way as in performValidation, so the payload
                // matches what was validated.
                changeDuressPin.setNewPin(etEnter4DigitDuressPIN.getText().toString().trim());
                changeDuressPin.setConfirmNewPin(etReEnter4DigitDuressPIN.getText().toString().trim());

                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = layoutInflater.inflate(R.layout.dialog_general_confirmation, null);

                TextView tvConfirmationDialogTitle = (TextView) dialogView.findViewById(R.id
                        .tvConfirmationDialogTitle);
                tvConfirmationDialogTitle.setText(R.string.user_profile_set_duress_pin_confirmation_header);

                TextView tvConfirmationDialogInfo = (TextView) dialogView.findViewById(R.id.tvConfirmationDialogInfo);
                tvConfirmationDialogInfo.setText(R.string.user_profile_set_duress_pin_confirmation_message);

                TextView btnConfirmationDialogOK = (TextView) dialogView.findViewById(R.id.btnConfirmationDialogOK);

                // The dialog is created before the OK listener is attached so the final variable
                // can be captured and dismissed from inside the listener.
                final AlertDialog alertDialog = builder.create();
                btnConfirmationDialogOK.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is dismissed before the task starts so that only the task's
                        // progress dialog is visible.
                        alertDialog.dismiss();

                        AsyncTaskSaveDuressPIN asyncTaskSaveDuressPIN = new AsyncTaskSaveDuressPIN();
                        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting
                        // behind other tasks on the default serial executor.
                        asyncTaskSaveDuressPIN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new ChangeDuressPin[] { changeDuressPin });
                    }
                });

                // Zero spacing lets the custom confirmation layout fill the dialog.
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show();

                focusDialogHeader((TextView) dialogView.findViewById(R.id.tvConfirmationDialogTitle));

            }
        }
        else if (v.getId() == R.id.btnChangeDuressPinCancel)
        {
            // Cancelling asks for confirmation only if either field has non-blank text; with both
            // fields empty, it leaves straight away.
            if (etEnter4DigitDuressPIN.getText().toString().trim().length() > 0
                    || etReEnter4DigitDuressPIN.getText().toString().trim().length() > 0)
            {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = layoutInflater.inflate(R.layout.dialog_delete_warning, null);

                TextView tvConfirmationDialogTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                tvConfirmationDialogTitle.setText(R.string.generic_cancel_dialog_header);

                TextView tvConfirmationDialogInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
                tvConfirmationDialogInfo.setText(R.string.generic_cancel_dialog_message);

                TextView btnConfirmationDialogCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
                btnConfirmationDialogCancel.setText(getString(R.string.generic_cancel_dialog_cancel));

                TextView btnConfirmationDialogOK = (TextView) dialogView.findViewById(R.id.btnDelete);
                btnConfirmationDialogOK.setText(getString(R.string.generic_cancel_dialog_confirm));

                final AlertDialog alertDialog = builder.create();
                btnConfirmationDialogCancel.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        alertDialog.dismiss();
                    }
                });

                btnConfirmationDialogOK.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // In dual-pane layouts, the parent fragment handles going back; in
                        // single-pane layouts, the hosting activity is finished.
                        if (getResources().getBoolean(R.bool.is_dual_pane))
                        {
                            if (iUserProfilesListener != null)
                            {
                                iUserProfilesListener.userProfileGoBackClick();
                            }
                        }
                        else
                        {
                            getActivity().finish();
                        }
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show();

                focusDialogHeader((TextView) dialogView.findViewById(R.id.tvTitle));
            }
            else
            {
                // Same navigation as the confirmed-cancel path, used when there is nothing to
                // discard.
                if (getResources().getBoolean(R.bool.is_dual_pane))
                {
                    if (iUserProfilesListener != null)
                    {
                        iUserProfilesListener.userProfileGoBackClick();
                    }
                }
                else
                {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Only runs when accessibility is enabled. After a 500 ms delay, it makes the dialog title
     * focusable and requests accessibility focus on it, then replaces its content description with
     * a string resource. The delay gives the dialog time to appear before focus is requested.
     */
    private void focusDialogHeader(final TextView header)
    {
        AccessibilityManager mAccessibility = (AccessibilityManager) getContext().getSystemService(Context
                .ACCESSIBILITY_SERVICE);
        if (mAccessibility.isEnabled())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (header != null)
                    {
                        header.setFocusable(true);
                        header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }

    /**
     * Clears both error labels, then runs every check in order without stopping. Each failing
     * check overwrites its field's message, so the last failing check decides the text shown. For
     * example, a blank first field fails both the blank check and the length check, so the length
     * message is shown. For the input "1234" and "12", the re-enter field fails the length check
     * first, then the mismatch check, so the mismatch message is shown.
     */
    private boolean performValidation()
    {
        boolean isValid = true;

        tvEnter4DigitDuressPINValidationError.setVisibility(View.GONE);
        tvReEnter4DigitDuressPINValidationError.setVisibility(View.GONE);

        if (etEnter4DigitDuressPIN.getText().toString().trim().length() == 0)
        {
            tvEnter4DigitDuressPINValidationError.setText(getResources().getString(
                    R.string.user_profile_blank_validation_error));
            tvEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        // The minimum is four characters after trimming; no upper length or digit check is done
        // here.
        if (etEnter4DigitDuressPIN.getText().toString().trim().length() < 4)
        {
            tvEnter4DigitDuressPINValidationError.setText(getResources().getString(
                    R.string.user_profile_change_security_pin_validation_error));
            tvEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (etReEnter4DigitDuressPIN.getText().toString().trim().length() == 0)
        {
            tvReEnter4DigitDuressPINValidationError.setText(getResources().getString(
                    R.string.user_profile_blank_validation_error));
            tvReEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        if (etReEnter4DigitDuressPIN.getText().toString().trim().length() < 4)
        {
            tvReEnter4DigitDuressPINValidationError.setText(getResources().getString(
                    R.string.user_profile_change_security_pin_validation_error));
            tvReEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        // The mismatch check runs last, so its message overrides any earlier length or blank
        // message on the re-enter label.
        if (!etEnter4DigitDuressPIN.getText().toString().trim()
                .equals(etReEnter4DigitDuressPIN.getText().toString().trim()))
        {
            tvReEnter4DigitDuressPINValidationError.setText(getResources().getString(
                    R.string.user_profile_change_security_pin_validation_pin_mismatch_error));
            tvReEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Sends one ChangeDuressPin to the server off the UI thread; a null result stands for a failed
     * call.
     */
    private class AsyncTaskSaveDuressPIN extends AsyncTask<ChangeDuressPin, Integer, BaseMessageString>
    {

        private ProgressDialog mProgressDialog;

        public AsyncTaskSaveDuressPIN()
        {
            // The progress dialog is built when the task is constructed, inside the confirmation
            // click handler on the UI thread.
            mProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Hides the keyboard, then shows a "please wait" message styled with the app typeface
            // across its whole length.
            Utilities.getInstance().hideKeyboard(getActivity());
            SpannableString s = new SpannableString(getResources().getString(R.string.please_wait));
            s.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)),
                    0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog.setMessage(s);
            mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(ChangeDuressPin... params)
        {
            // Stays null if the REST call throws RestServicesException, and onPostExecute then
            // shows the network error.
            BaseMessageString baseMessageString = null;
            try
            {
                // Only params[0] is used; the click handler always passes a one-element array.
                baseMessageString = DLAppData.instance().getRestManager()
                        .changeUserDuressPIN(DLAppData.instance().getGatewayId(),
                                mUserProfile.getUuid(), params[0]);

            }
            catch (RestServicesException e)
            {
                e.printStackTrace();
            }
            return baseMessageString;
        }

        @Override
        protected void onPostExecute(BaseMessageString baseMessageString)
        {
            // Dismisses the progress dialog only if it is still showing, before the result is
            // handled.
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            // Success requires a non-null response with no content and status "0". The fragment
            // then navigates back the same way Cancel does, and shows the toast through the
            // application context because the activity may already be finishing.
            if (baseMessageString != null && baseMessageString.content == null
                    && baseMessageString.status.equals("0"))
            {
                if (getResources().getBoolean(R.bool.is_dual_pane))
                {
                    iUserProfilesListener.userProfileGoBackClick();
                }
                else
                {
                    getActivity().finish();
                }

                Toast.makeText(
                        getActivity().getApplicationContext(),
                        getResources().getString(R.string.user_profile_change_duress_pin_success),
                        Toast.LENGTH_SHORT).show();
            }
            else if (baseMessageString != null && baseMessageString.status.equals("400.400"))
            {
                tvReEnter4DigitDuressPINValidationError
                        .setText(R.string.user_profile_change_duress_pin_validation_already_exists_error);
                tvReEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
            }
            else
            {
                // Any other outcome, including a null response from a caught exception, shows the
                // network error text under the re-enter field.
                tvReEnter4DigitDuressPINValidationError.setVisibility(View.VISIBLE);
                tvReEnter4DigitDuressPINValidationError.setText(getResources().getString(
                        R.string.user_profile_network_error_dialog_header));
            }
        }
    }

}
