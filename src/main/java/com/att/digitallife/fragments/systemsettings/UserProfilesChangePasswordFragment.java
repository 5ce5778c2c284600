/*
 * Runs a form for creating or changing a user profile's password, with old, new and re-entered
 * password fields, a live strength meter, and Save and Cancel buttons. onActivityCreated looks up
 * the views, reads the current profile and the signed-in user's edit permission from DLAppData,
 * and sets the header, button label and old-password rows from the profile's UUID and user type.
 * Each edit of the new-password field re-rates it through setStrength, which colours the bars and
 * enables Save only when the strength is acceptable and mCanSavePassword allows it. On Save,
 * performValidation runs first. A profile that has a UUID is then sent to the server by a
 * background task, while one without a UUID only gets the password stored on the in-memory profile
 * before navigating back.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.Password.ChangePassword;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for both buttons and as the text watcher for the new-password
 * field only.
 */
public class UserProfilesChangePasswordFragment extends BaseNavigationFragment implements
        View.OnClickListener, TextWatcher, DLAppConstants {

    /**
     * Its enabled state is written by onActivityCreated and then by every setStrength call, so the
     * last call decides whether Save can be pressed.
     */
    private Button btnChangePasswordSave;

    /**
     * Only shown, and only sent to the server, when the edited profile's user type is "MASTER".
     */
    private EditText etOldPassword;
    /**
     * Its text drives the strength meter and is the password that gets sent or stored.
     */
    private EditText etNewPassword;
    /**
     * Must equal the new password after trimming; this is checked in performValidation.
     */
    private EditText etReEnterNewPassword;

    /**
     * Old and re-entry errors are reset to INVISIBLE, which keeps their layout space, while the
     * new-password error is reset to GONE.
     */
    private TextView tvOldPasswordValidationError;
    private TextView tvNewPasswordValidationError;
    private TextView tvReEnterNewPasswordValidationError;

    /**
     * The shared profile object from DLAppData; a null UUID means create mode, where only its
     * password field is set and nothing is sent.
     */
    private UserProfile mUserProfile;
    private TextView tvPasswordStrength;

    /**
     * The four meter segments: level 0 or a bad length turns only this one red, level 1 turns two
     * yellow, level 2 turns three green and level 3 turns all four green.
     */
    private View low;
    private View medium;
    private View good;
    private View strong;

    /**
     * Set only when the parent fragment implements the interface; otherwise it stays null. It is
     * cleared on detach.
     */
    private IUserProfilesListener iUserProfilesListener;

    /**
     * True when the signed-in user is master or their own profile entry allows editing accounts;
     * computed once in onActivityCreated.
     */
    private boolean mCanSavePassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the parent fragment, not the hosting activity, so a fragment placed directly in
        // an activity gets no listener.
        if (getParentFragment() instanceof IUserProfilesListener) {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the soft keyboard each time the fragment resumes, so no field opens with the
        // keyboard up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_profile_change_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, so lookups search the whole activity hierarchy; by
        // this callback the fragment's view is attached and the ids resolve.
        low = getActivity().findViewById(R.id.low);
        medium = getActivity().findViewById(R.id.medium);
        good = getActivity().findViewById(R.id.good);
        strong = getActivity().findViewById(R.id.strong);

        TextView tvChangePasswordReqmnts = (TextView) getActivity().findViewById(R.id.tvChangePasswordReqmnts);
        tvPasswordStrength = (TextView) getActivity().findViewById(R.id.tvPasswordStrength);
        etOldPassword = (EditText) getActivity().findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) getActivity().findViewById(R.id.etNewPassword);
        etReEnterNewPassword = (EditText) getActivity().findViewById(R.id.etReEnterNewPassword);

        etOldPassword.setTypeface(FontManager.getClearViewAttRegularTypeface());
        etNewPassword.setTypeface(FontManager.getClearViewAttRegularTypeface());
        etReEnterNewPassword.setTypeface(FontManager.getClearViewAttRegularTypeface());


        // Drops an insertion only when its source is exactly one space, for example a single typed
        // space; a pasted "a b" is not equal to " " and is kept whole.
        InputFilter blockSpacesFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                } else {
                    return source;
                }
            }
        };
        // setFilters replaces any filters the layout set on these two fields; the old-password
        // field gets no filter.
        etNewPassword.setFilters(new InputFilter[]{blockSpacesFilter});
        etReEnterNewPassword.setFilters(new InputFilter[]{blockSpacesFilter});


        tvOldPasswordValidationError = (TextView) getActivity().findViewById(R.id.tvOldPasswordValidationError);
        tvNewPasswordValidationError = (TextView) getActivity().findViewById(R.id.tvNewPasswordValidationError);
        tvReEnterNewPasswordValidationError = (TextView) getActivity().findViewById(R.id.tvReEnterNewPasswordValidationError);

        TextView tvUserProfileChangePasswordHeader = (TextView) getActivity().findViewById(R.id.tvUserProfileChangePasswordHeader);

        btnChangePasswordSave = (Button) getActivity().findViewById(R.id.btnChangePasswordSave);
        Button btnChangePasswordCancel = (Button) getActivity().findViewById(R.id.btnChangePasswordCancel);

        btnChangePasswordSave.setOnClickListener(this);
        btnChangePasswordCancel.setOnClickListener(this);
        // Only the new-password field is watched, so typing in the re-entry field never changes
        // the meter.
        etNewPassword.addTextChangedListener(this);

        TableRow trChangePasswordEnterOldPassword = (TableRow) getActivity().findViewById(R.id.trChangePasswordEnterOldPassword);
        TableRow trChangePasswordEnterOldPasswordValidation = (TableRow) getActivity().findViewById(R.id.trChangePasswordEnterOldPasswordValidation);

        // The requirements text is an HTML string resource rendered as styled text.
        tvChangePasswordReqmnts.setText(Html.fromHtml(getResources().getString(R.string.user_profile_change_pwd_reqmts_list)));

        mUserProfile = DLAppData.instance().getUserProfile();

        boolean hasPermission = false;

        // Scans every profile and keeps the permission of the last one whose UUID equals the
        // authenticated user's UUID as a string; with no match the permission stays false.
        for (UserProfile up : DLAppData.instance().getArrayListUserProfiles()) {
            if (up.getUuid().equals(String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()))) {
                hasPermission = up.getIsEditAccounts();
            }
        }

        // Master users can always save; other users need the edit-accounts flag of their own
        // profile entry.
        mCanSavePassword = DLAppData.instance().getUserAuthentication().isMaster() || hasPermission;
        if (mCanSavePassword) {
            btnChangePasswordSave.setEnabled(true);
        } else {
            btnChangePasswordSave.setEnabled(false);
        }

        // With no UUID the form is in create mode, labelled as creating a password with a Done
        // button; otherwise it is a change with a Save button.
        if (mUserProfile.getUuid() == null) {
            tvUserProfileChangePasswordHeader.setText(getResources().getText(R.string.user_profile_create_password));
            btnChangePasswordSave.setText(R.string.doneButton);
        } else {
            tvUserProfileChangePasswordHeader.setText(getResources().getText(R.string.user_profile_change_password));
            btnChangePasswordSave.setText(R.string.save);
        }

        // The constant-first equals tolerates a null user type, which hides the old-password rows
        // like any non-master type.
        if (!"MASTER".equals(mUserProfile.getUserType())) {
            trChangePasswordEnterOldPassword.setVisibility(View.GONE);
            trChangePasswordEnterOldPasswordValidation.setVisibility(View.GONE);
        } else {
            trChangePasswordEnterOldPassword.setVisibility(View.VISIBLE);
            trChangePasswordEnterOldPasswordValidation.setVisibility(View.VISIBLE);
        }

        // This runs after the permission check above and sets the Save button's enabled state
        // itself for results -1 to 3, enabling it only when the permission check above allowed
        // it.
        setStrength(PasswordStrength.getStrength(etNewPassword.getText().toString().trim()));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference stops later clicks from reaching a parent this fragment is no
        // longer attached to; the Cancel paths check for null before calling it.
        iUserProfilesListener = null;
    }

    /**
     * Takes one ChangePassword (only params[0] is read) and yields the server's message, or null
     * when the REST call threw.
     */
    private class AsyncTaskSaveNewPassword extends AsyncTask<ChangePassword, Integer, BaseMessageString> {

        /**
         * Built when the task is constructed, which happens on the UI thread inside onClick, so it
         * is bound to the current activity.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The keyboard is hidden before the progress dialog appears so it doesn't stay open
            // behind it.
            Utilities.getInstance().hideKeyboard(getActivity());

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            // The span covers the whole message, from index 0 to its length, so the wait text uses
            // the app's regular font.
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog.setMessage(spannableString);
            mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(ChangePassword... params) {
            BaseMessageString response = null;

            try {
                // Sends the gateway id, the profile's UUID and the request; a
                // RestServicesException is printed and swallowed, leaving the response null.
                response = DLAppData.instance().getRestManager().changeUserPassword(DLAppData.instance().getGatewayId(), mUserProfile.getUuid(), params[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(BaseMessageString response) {
            // Dismisses only a showing dialog, so dismissing twice is avoided.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Success requires a response with status "0" and no content. A null response, which
            // doInBackground returns when the REST call throws, closes the dialog and shows the
            // network error.
            if (response != null && response.content == null && "0".equals(response.status)) {
                // In dual-pane layouts the parent fragment is asked to go back; in single-pane the
                // hosting activity is finished.
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    iUserProfilesListener.userProfileGoBackClick();
                } else {
                    getActivity().finish();
                }

                // Uses the application context so the toast is shown even though the activity may
                // already be finishing.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_change_password_success), Toast.LENGTH_SHORT).show();
            } else {
                if (response != null) {
                    // Each known status code selects its own message resource; every code except
                    // "500.702" shows it under the re-entry field.
                    if ("-500".equals(response.status)) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_invalid_password));
                    } else if ("500.21050".equals(response.status)) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_invalid_password));
                    } else if ("500.704".equals(response.status)) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_forgot_password_passwordMatchUserId));
                    } else if ("500.708".equals(response.status)) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_forgot_password_bad_password_pattern));
                    } else if ("400.3900".equals(response.status)) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_forgot_password_bad_password_pattern_invalidCharacters));
                    } else if ("500.702".equals(response.status)) {
                        // The only status that reports against the old-password field.
                        tvOldPasswordValidationError.setVisibility(View.VISIBLE);
                        tvOldPasswordValidationError.setText(getResources().getString(R.string.user_profile_change_password_invalid));
                    } else if (response.status.equals("-1")) {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.generic_system_down_issue));
                    } else {
                        tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                        tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_network_error_dialog_header));
                    }
                } else {
                    tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
                    tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_network_error_dialog_header));
                }
            }
        }
    }

    /**
     * Required by TextWatcher; nothing needs to happen before the change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-rates the whole field's trimmed text rather than the changed range in s.
        setStrength(PasswordStrength.getStrength(etNewPassword.getText().toString().trim()));
    }

    /**
     * Checks run in a fixed order: -1 blanks all bars, then the untrimmed length outside 8 to 24
     * forces one red bar, and only then the levels 0 to 3 apply. Example: a 5-character text at
     * any level other than -1 shows the unaccepted label and disables Save. A 10-character text at
     * level 2 shows three green bars and enables Save only if mCanSavePassword. Any other level
     * leaves bars and button unchanged.
     */
    private void setStrength(int strength) {
        if (strength == -1) {
            tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_none));
            low.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            medium.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            good.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            strong.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            btnChangePasswordSave.setEnabled(false);
        } else if (etNewPassword.getText().length() < 8 || etNewPassword.getText().length() > 24) {
            tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_strength_unaccepted));
            low.setBackgroundResource(R.drawable.shape_password_strength_bar_red);
            medium.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            good.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            strong.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
            btnChangePasswordSave.setEnabled(false);
        } else {
            if (strength == 0) {
                tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_strength_unaccepted));
                low.setBackgroundResource(R.drawable.shape_password_strength_bar_red);
                medium.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                good.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                strong.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                btnChangePasswordSave.setEnabled(false);
            } else if (strength == 1) {
                tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_strength_low));
                low.setBackgroundResource(R.drawable.shape_password_strength_bar_yellow);
                medium.setBackgroundResource(R.drawable.shape_password_strength_bar_yellow);
                good.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                strong.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                // Levels 1 to 3 enable Save only as far as the permission computed in
                // onActivityCreated allows.
                btnChangePasswordSave.setEnabled(mCanSavePassword);
            } else if (strength == 2) {
                tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_strength_medium));
                low.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                medium.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                good.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                strong.setBackgroundResource(R.drawable.shape_password_strength_bar_blank);
                btnChangePasswordSave.setEnabled(mCanSavePassword);
            } else if (strength == 3) {
                tvPasswordStrength.setText(getResources().getText(R.string.user_profile_password_strength_strong));
                low.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                medium.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                good.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                strong.setBackgroundResource(R.drawable.shape_password_strength_bar_green);
                btnChangePasswordSave.setEnabled(mCanSavePassword);
            }
        }
    }

    /**
     * Required by TextWatcher; all work is done in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id because one listener serves both buttons.
        if (view.getId() == R.id.btnChangePasswordSave) {

            // Validation shows its own errors; nothing is saved unless every check passed.
            if (performValidation()) {
                PasswordStrength ps = new PasswordStrength();

                // Even after validation passes, a strength of 0 or -1 stops the save with no
                // further message.
                if (PasswordStrength.getStrength(etNewPassword.getText().toString().trim()) > 0) {
                    // set the password and save to server
                    if (mUserProfile.getUuid() != null) {
                        ChangePassword changePassword = new ChangePassword();
                        // Only master profiles send the old password; other profiles send a null
                        // current password.
                        if (mUserProfile.getUserType().equals("MASTER")) {
                            changePassword.setCurrentPassword(etOldPassword.getText().toString().trim());
                        } else {
                            changePassword.setCurrentPassword(null);
                        }

                        // Both new and confirmation values are sent; validation has already made
                        // them equal after trimming.
                        changePassword.setNewPassword(etNewPassword.getText().toString().trim());
                        changePassword.setConfirmPassword(etReEnterNewPassword.getText().toString().trim());

                        // Runs on the shared thread pool instead of AsyncTask's default serial
                        // executor.
                        new AsyncTaskSaveNewPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changePassword);
                    } else {
                        // just set the password of UserProfile object in the parent activity to return it back in case new created
                        mUserProfile.setPassword(etReEnterNewPassword.getText().toString().trim());

                        // Create mode leaves the profile in memory with its new password and
                        // closes the form in the same way as a successful change.
                        if (getResources().getBoolean(R.bool.is_dual_pane)) {
                            iUserProfilesListener.userProfileGoBackClick();
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.btnChangePasswordCancel) {
            // Any field holding non-space text asks for confirmation before discarding; with all
            // fields empty the form closes at once.
            if(etOldPassword.getText().toString().trim().length() > 0
                    || etNewPassword.getText().toString().trim().length() > 0
                    || etReEnterNewPassword.getText().toString().trim().length() > 0){

                LayoutInflater inflater = getActivity().getLayoutInflater();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                // Reuses the delete-warning layout with a null root and replaces all four of its
                // texts with cancel-dialog wording.
                View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                tvTitle.setText(R.string.generic_cancel_dialog_header);
                TextView tvInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
                tvInfo.setText(R.string.generic_cancel_dialog_message);
                TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
                TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
                btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));

                // The dialog is created before the listeners so both can capture it and dismiss
                // it.
                final AlertDialog alertDialog = dialogBuilder.create();
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming discard closes the form as in the no-text path, then
                        // dismisses the dialog.
                        if(getResources().getBoolean(R.bool.is_dual_pane)){
                            if (iUserProfilesListener != null) {
                                iUserProfilesListener.userProfileGoBackClick();
                            }
                        } else {
                            getActivity().finish();
                        }
                        alertDialog.dismiss();
                    }
                });

                // The custom view is set with zero spacing on all four sides.
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show();

                // Moves focus to the dialog title so assistive technology reads it first.
                Utilities.getInstance().focusAlertDialog((TextView) dialogView.findViewById(R.id.tvTitle), getContext());
            } else if(getResources().getBoolean(R.bool.is_dual_pane)) {
                if (iUserProfilesListener != null) {
                    iUserProfilesListener.userProfileGoBackClick();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Acts only on the first visible view and then returns; for the two known error ids it focuses
     * the matching field and passes schedulePopUpKeyboard to the keyboard toggle unchanged. Other
     * visible ids get only accessibility focus, and only when restoreAccessibilityFocus is true.
     */
    private void requestFocusForActiveErrorView(boolean restoreAccessibilityFocus, int schedulePopUpKeyboard, View... views){
        for(View view : views){
            if(view.getVisibility() == View.VISIBLE){
                if(restoreAccessibilityFocus){
                    view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }

                switch (view.getId()){
                    case R.id.tvNewPasswordValidationError:
                        etNewPassword.requestFocus();
                        Utilities.toggleSoftKeyboard(getActivity(), etNewPassword, schedulePopUpKeyboard);
                        break;
                    case R.id.tvReEnterNewPasswordValidationError:
                        etReEnterNewPassword.requestFocus();
                        Utilities.toggleSoftKeyboard(getActivity(), etReEnterNewPassword, schedulePopUpKeyboard);
                        break;
                }
                return;
            }
        }
    }

    private boolean performValidation() {
        // Resets every error view first so messages from an earlier attempt don't linger.
        tvOldPasswordValidationError.setVisibility(View.INVISIBLE);
        tvNewPasswordValidationError.setVisibility(View.GONE);
        tvReEnterNewPasswordValidationError.setVisibility(View.INVISIBLE);

        // All checks run without returning early, so several errors can appear together; any
        // failure makes the result false.
        boolean isValid = true;

        // The old password is required only for master profiles.
        if (mUserProfile.getUserType().equals("MASTER") && etOldPassword.getText().toString().trim().length() == 0) {
            tvOldPasswordValidationError.setText(getResources().getString(R.string.user_profile_change_password_validation_required));
            tvOldPasswordValidationError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        // For a failing new password the error view stays GONE; the user is told through focus, an
        // accessibility announcement and the keyboard toggle.
        if (!isValidPassword(etNewPassword.getText().toString().trim())) {
            tvNewPasswordValidationError.setVisibility(View.GONE);
            etNewPassword.requestFocus();
            etNewPassword.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            tvNewPasswordValidationError.announceForAccessibility(getResources().getString(R.string.user_profile_change_password_validation_required));
            Utilities.toggleSoftKeyboard(getActivity(), tvNewPasswordValidationError, 2800);
            isValid = false;
        }

        // When the re-entry is invalid, focus goes to the new-password field if that is empty and
        // to the re-entry field otherwise.
        if (!isValidPassword(etReEnterNewPassword.getText().toString().trim())) {
            tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_change_password_validation_required));
            tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);

            if(etNewPassword.getText().toString().trim().length() == 0){
                etNewPassword.requestFocus();
                etNewPassword.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                tvNewPasswordValidationError.announceForAccessibility(getResources().getString(R.string.user_profile_change_password_validation_required));
                Utilities.toggleSoftKeyboard(getActivity(), etNewPassword, 4800);
            } else {
                etReEnterNewPassword.requestFocus();
                tvReEnterNewPasswordValidationError.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                tvReEnterNewPasswordValidationError.announceForAccessibility(getResources().getString(R.string.user_profile_change_password_validation_required));
                Utilities.toggleSoftKeyboard(getActivity(), etReEnterNewPassword, 3500);
            }

            isValid = false;
        } else if (!etNewPassword.getText().toString().trim().equals(etReEnterNewPassword.getText().toString().trim())) {
            // Reached only when the re-entry passes the pattern but differs from the new password
            // after trimming.
            tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_password_mismatch));
            tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);

            tvReEnterNewPasswordValidationError.announceForAccessibility(getString(R.string.accessibility_password_mismatch));
            etNewPassword.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            // Passes false, so the error view doesn't get accessibility focus again here; only
            // etReEnterNewPassword gets input focus and the keyboard toggle.
            requestFocusForActiveErrorView(false, 4000, tvReEnterNewPasswordValidationError);
            isValid = false;
        }

        // Runs last and overwrites any earlier re-entry message. Example: user name "john1234"
        // with "JOHN1234" in both fields passes the pattern and the match check, then fails here
        // because equalsIgnoreCase ignores case.
        if (etNewPassword.getText().toString().trim().equalsIgnoreCase(mUserProfile.getUserName())) {
            tvReEnterNewPasswordValidationError.setVisibility(View.VISIBLE);
            tvReEnterNewPasswordValidationError.setText(getResources().getString(R.string.user_profile_forgot_password_passwordMatchUserId));
            isValid = false;
        }

        return isValid;
    }

    /**
     * The whole string must be 8 to 24 characters with at least one digit and one ASCII letter.
     * Examples: "password1" passes, "password" fails with no digit, "1234567a" passes at 8
     * characters, and 25 characters fail.
     */
    private boolean isValidPassword(String password) {
        Pattern p = Pattern.compile("((?=.*\\d)(?=.*[a-zA-Z]).{8,24})");
        Matcher m = p.matcher(password);
        return m.matches();
    }
}
