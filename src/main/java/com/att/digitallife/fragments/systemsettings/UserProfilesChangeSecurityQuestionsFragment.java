/*
 * Lets the user replace the security questions and answers on their profile. When the host
 * activity is ready, a background task fetches the question sets and fills up to three spinners.
 * Each spinner starts on the stored question or on a trailing placeholder entry, and row three
 * appears only if the server returns a third set. Save validates the rows and sends a change
 * request on a second background task; on success it writes the chosen questions back into the
 * cached profile and leaves the screen. A flag in DLAppData marks a mode where only question three
 * is set: rows one and two are then locked and skipped in validation and in the request.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.UserProfiles.ChangeSecurityQuestions;
import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestion;
import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestionsSet;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.data.UserProfiles.UserSelectedSecurityQuestions;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.QuestionController.MessageSecurityQuestions;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * One instance is the click listener for Save and Cancel and the touch listener for all three
 * spinners, so every input on the screen is routed through the methods below.
 */
public class UserProfilesChangeSecurityQuestionsFragment extends BaseNavigationFragment implements View.OnClickListener, DLAppConstants, View.OnTouchListener {

    private View rootView;
    private IUserProfilesListener iUserProfilesListener;
    private ProgressDialog mProgressDialog;
    private Spinner spinnerCHSQQuestionsList1, spinnerCHSQQuestionsList2;
    private Spinner spinnerCHSQQuestionsList3;
    /**
     * Profile read from DLAppData. It supplies the stored questions for preselection and the UUID
     * sent with the change, and it is updated in place after a successful save.
     */
    private UserProfile mUserProfile;
    /**
     * Activity captured in onAttach; used as the adapter context when the fetched question lists
     * are bound to the spinners.
     */
    private Activity mActivity;
    /**
     * Set true only when the fetch returns a third question set. It decides whether row three is
     * validated, sent and saved, and it stays false if the fetch fails or has no third set.
     */
    private boolean isThirdSecurityQuestionAvailable = false;
    private EditText etCHSQAnswer1, etCHSQAnswer2, etCHSQAnswer3;
    private TextView tvCHSQAnswer1ValidationError, tvCHSQAnswer2ValidationError, tvCHSQAnswer3ValidationError, tv_CHSQ_Question3, tv_CHSQ_Answer3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // The listener comes only from a parent fragment that implements it; in any other host it
        // stays null, and the cancel path checks for null before calling it.
        if (getParentFragment() instanceof IUserProfilesListener)
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profile_change_security_questions, container, false);

        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The task starts before the views below are looked up. Its onPreExecute runs at once on
        // this thread and shows the progress dialog, but onPostExecute is posted to the main
        // thread, so it cannot run until this method returns and the spinner and text fields are
        // assigned.
        new AsyncTaskFetchAllSecurityQuestions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        spinnerCHSQQuestionsList1 = (Spinner) rootView.findViewById(R.id.spinnerCHSQQuestionsList1);
        spinnerCHSQQuestionsList1.setOnTouchListener(this);
        spinnerCHSQQuestionsList2 = (Spinner) rootView.findViewById(R.id.spinnerCHSQQuestionsList2);
        spinnerCHSQQuestionsList2.setOnTouchListener(this);
        spinnerCHSQQuestionsList3 = (Spinner) rootView.findViewById(R.id.spinnerCHSQQuestionsList3);
        spinnerCHSQQuestionsList3.setOnTouchListener(this);
        etCHSQAnswer1 = (EditText) rootView.findViewById(R.id.etCHSQAnswer1);
        etCHSQAnswer2 = (EditText) rootView.findViewById(R.id.etCHSQAnswer2);
        etCHSQAnswer3 = (EditText) rootView.findViewById(R.id.etCHSQAnswer3);
        tvCHSQAnswer1ValidationError = (TextView) rootView.findViewById(R.id.tvCHSQAnswer1ValidationError);
        tvCHSQAnswer2ValidationError = (TextView) rootView.findViewById(R.id.tvCHSQAnswer2ValidationError);
        tvCHSQAnswer3ValidationError = (TextView) rootView.findViewById(R.id.tvCHSQAnswer3ValidationError);
        tv_CHSQ_Question3 = (TextView) rootView.findViewById(R.id.tv_CHSQ_Question3);
        tv_CHSQ_Answer3 = (TextView) rootView.findViewById(R.id.tv_CHSQ_Answer3);

        Button btnSecurityQuestionSave = (Button) rootView.findViewById(R.id.btnChangeSecurityQuestionSave);
        Button btnSecurityQuestionCancel = (Button) rootView.findViewById(R.id.btnChangeSecurityQuestionCancel);

        btnSecurityQuestionSave.setOnClickListener(this);
        btnSecurityQuestionCancel.setOnClickListener(this);

        // Read once here; the fetch task's preselection and the save task's request and profile
        // update all use this reference.
        mUserProfile = DLAppData.instance().getUserProfile();
        // Keeps the soft keyboard closed when the window gains focus instead of opening it for the
        // first answer field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Rows one and two start enabled; the fetch task disables them later if the
        // third-question-only flag is set.
        spinnerCHSQQuestionsList1.setEnabled(true);
        spinnerCHSQQuestionsList2.setEnabled(true);
        etCHSQAnswer1.setEnabled(true);
        etCHSQAnswer2.setEnabled(true);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        iUserProfilesListener = null;
        // Clearing the third-question-only flag here means the next visit to this screen starts in
        // full mode unless the flag is set again before it.
        DLAppData.instance().setHereToSetThirdQuestion(false);

        // Both tasks store their dialog in this one field, so this dismisses whichever dialog was
        // shown last rather than leaving it over a detached fragment.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(final View v) {
        // All three error labels are hidden on every click, so after validation only errors from
        // the current pass are visible.
        tvCHSQAnswer1ValidationError.setVisibility(View.INVISIBLE);
        tvCHSQAnswer2ValidationError.setVisibility(View.INVISIBLE);
        tvCHSQAnswer3ValidationError.setVisibility(View.INVISIBLE);
        if (v.getId() == R.id.btnChangeSecurityQuestionSave) {

            boolean isValid = performValidation();

            if (isValid) {
                ChangeSecurityQuestions changeSecurityQuestions = new ChangeSecurityQuestions();
                // In third-question-only mode the request carries just question three; questions
                // one and two stay unset on the request object.
                if (!DLAppData.instance().isHereToSetThirdQuestion()) {
                    SecurityQuestion securityQuestion1 = new SecurityQuestion();
                    // Answers are trimmed before sending, matching the trimmed lengths that
                    // performValidation checked.
                    securityQuestion1.setQuestion(spinnerCHSQQuestionsList1.getSelectedItem().toString());
                    securityQuestion1.setAnswer(etCHSQAnswer1.getText().toString().trim());
                    changeSecurityQuestions.setSecurityQuestionAnswer1(securityQuestion1);

                    SecurityQuestion securityQuestion2 = new SecurityQuestion();
                    securityQuestion2.setQuestion(spinnerCHSQQuestionsList2.getSelectedItem().toString());
                    securityQuestion2.setAnswer(etCHSQAnswer2.getText().toString().trim());
                    changeSecurityQuestions.setSecurityQuestionAnswer2(securityQuestion2);
                }
                if (isThirdSecurityQuestionAvailable) {
                    SecurityQuestion securityQuestion3 = new SecurityQuestion();
                    securityQuestion3.setQuestion(spinnerCHSQQuestionsList3.getSelectedItem().toString());
                    securityQuestion3.setAnswer(etCHSQAnswer3.getText().toString().trim());
                    changeSecurityQuestions.setSecurityQuestionAnswer3(securityQuestion3);
                }
                // The request object is the task's single parameter and is read back as params[0]
                // in doInBackground.
                new AsyncTaskSaveSecurityQuestion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changeSecurityQuestions);
            }


        } else if (v.getId() == R.id.btnChangeSecurityQuestionCancel) {

            // Cancel asks for confirmation in a dialog built from the delete-warning layout, with
            // its title, message and both button labels replaced by the generic cancel strings.
            LayoutInflater dialogLayout = getActivity().getLayoutInflater();
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            final View dialogView = dialogLayout.inflate(R.layout.dialog_delete_warning, null);

            TextView textTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            textTitle.setText(R.string.generic_cancel_dialog_header);

            TextView editInfo = (TextView) dialogView.findViewById(R.id.tvInfo);
            editInfo.setText(R.string.generic_cancel_dialog_message);

            final TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));

            final TextView btnDelete = (TextView) dialogView.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));

            // The dialog is created before the listeners are set so each anonymous listener can
            // capture it and dismiss it.
            final android.app.AlertDialog alertDialog = builder.create();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();

                }
            });
            // Confirming discards the edits: the mode flag is reset, then a dual-pane layout goes
            // back through the parent listener while a single-pane layout finishes the hosting
            // activity.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLAppData.instance().setHereToSetThirdQuestion(false);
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
            // Zero spacing on all four sides places the custom view in the dialog without the
            // default inset.
            alertDialog.setView(dialogView, 0, 0, 0, 0);

            alertDialog.show();

            // With an accessibility service on, focus is moved to the dialog title 500 ms after
            // show, giving the dialog time to appear before the focus action is sent.
            AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean isAccessibilityEnabled = am.isEnabled();
            if (isAccessibilityEnabled) {
                Handler handler = new Handler();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        TextView headerTitle = (TextView) dialogView.findViewById(R.id.tvTitle);

                        if (headerTitle != null) {
                            headerTitle.setFocusable(true);
                            headerTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                            // The title's spoken description is taken from a string resource
                            // instead of its visible text.
                            headerTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                        }
                    }
                };

                handler.postDelayed(r, 500);

            }
        }
    }

    /**
     * Validates the selected security questions and their answers.
     *
     * @return Whether the security question fields are valid.
     */
    private boolean performValidation() {
        // Rows one and two are both checked without returning early, so each can show its own
        // error at once. Row three instead returns false at its first failed check.
        boolean isValid = true;
        if (!DLAppData.instance().isHereToSetThirdQuestion()) {
            // A null selection, or the placeholder entry compared without regard to case, counts
            // as no question chosen.
            if (spinnerCHSQQuestionsList1.getSelectedItem() == null || spinnerCHSQQuestionsList1.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.pleaseSelect))) {
                tvCHSQAnswer1ValidationError.setText(getResources().getString(R.string.user_profile_blank_question_validation_error));
                tvCHSQAnswer1ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            } else if (etCHSQAnswer1.getText().toString().trim().length() == 0) {
                tvCHSQAnswer1ValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
                tvCHSQAnswer1ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            } else if (etCHSQAnswer1.getText().toString().trim().length() <= 3) {
                tvCHSQAnswer1ValidationError.setText(getResources().getString(R.string.user_profile_change_security_question_validation_error_short_answer));
                tvCHSQAnswer1ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            }


            if (spinnerCHSQQuestionsList2.getSelectedItem() == null || spinnerCHSQQuestionsList2.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.pleaseSelect))) {
                tvCHSQAnswer2ValidationError.setText(getResources().getString(R.string.user_profile_blank_question_validation_error));
                tvCHSQAnswer2ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            } else if (etCHSQAnswer2.getText().toString().trim().length() == 0) {
                tvCHSQAnswer2ValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
                tvCHSQAnswer2ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            } else if (etCHSQAnswer2.getText().toString().trim().length() <= 3) {
                tvCHSQAnswer2ValidationError.setText(getResources().getString(R.string.user_profile_change_security_question_validation_error_short_answer));
                tvCHSQAnswer2ValidationError.setVisibility(View.VISIBLE);
                isValid = false;
            }

        }
        // Row three is checked only when the fetch returned a third set, in either mode; in
        // third-question-only mode it is the only row checked.
        if (isThirdSecurityQuestionAvailable) {
            if (spinnerCHSQQuestionsList3.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.pleaseSelect))) {
                tvCHSQAnswer3ValidationError.setText(getResources().getString(R.string.user_profile_blank_question_validation_error));
                tvCHSQAnswer3ValidationError.setVisibility(View.VISIBLE);
                return false;
            } else if (etCHSQAnswer3.getText().toString().trim().length() == 0) {
                tvCHSQAnswer3ValidationError.setText(getResources().getString(R.string.user_profile_blank_validation_error));
                tvCHSQAnswer3ValidationError.setVisibility(View.VISIBLE);
                return false;
            } else if (etCHSQAnswer3.getText().toString().trim().length() <= 3) {
                tvCHSQAnswer3ValidationError.setText(getResources().getString(R.string.user_profile_change_security_question_validation_error_short_answer));
                tvCHSQAnswer3ValidationError.setVisibility(View.VISIBLE);
                return false;
            }

        }


        return isValid;
    }

    //SaveSecurityQuestion

    private class AsyncTaskSaveSecurityQuestion extends AsyncTask<ChangeSecurityQuestions, Integer, BaseMessageString> {


        /**
         * Runs on the main thread before the request: the keyboard is closed and a please-wait
         * dialog is shown. Its text carries a typeface span over its full length.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard(getActivity());
            final SpannableString pleaseWait = new SpannableString(getResources().getString(R.string.please_wait));
            pleaseWait.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, pleaseWait.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(pleaseWait);
            mProgressDialog.show();
        }


        @Override
        protected BaseMessageString doInBackground(ChangeSecurityQuestions... params) {
            BaseMessageString response = null;
            try {
                // Sends the gateway ID, the cached profile's UUID and the built request. A
                // RestServicesException is printed and leaves the response null, which
                // onPostExecute reports with the network error toast.
                response = DLAppData.instance().getRestManager().changeSecurityQuestions(DLAppData.instance().getGatewayId(), mUserProfile.getUuid(), params[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            // Results that arrive after the fragment is detached are dropped, because getResources
            // and getActivity below need an attached fragment.
            if (isAdded()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Success needs a response with status "0" and null content. Anything else,
                // including a null response, shows the network error toast.
                if (result != null && (result.content == null) && (result.status.equals("0"))) {

                    // The cached profile is rebuilt from the current spinner selections, so the
                    // profile held in DLAppData reflects the new questions without fetching it
                    // again.
                    UserSelectedSecurityQuestions userSelectedSecurityQuestions = new UserSelectedSecurityQuestions();
                    SecurityQuestion question1 = new SecurityQuestion();
                    question1.setQuestion(spinnerCHSQQuestionsList1.getSelectedItem().toString());
                    userSelectedSecurityQuestions.setSecurityQuestion1(question1);
                    SecurityQuestion question2 = new SecurityQuestion();
                    question2.setQuestion(spinnerCHSQQuestionsList2.getSelectedItem().toString());
                    userSelectedSecurityQuestions.setSecurityQuestion2(question2);
                    SecurityQuestion question3 = new SecurityQuestion();
                    // Without a third set, question three is stored as an empty string, which the
                    // fetch task treats as no stored selection on the next visit.
                    if (isThirdSecurityQuestionAvailable)
                        question3.setQuestion(spinnerCHSQQuestionsList3.getSelectedItem().toString());
                    else
                        question3.setQuestion("");
                    userSelectedSecurityQuestions.setSecurityQuestion3(question3);
                    mUserProfile.setUserSelectedSecurityQuestions(userSelectedSecurityQuestions);
                    DLAppData.instance().setHereToSetThirdQuestion(false);
                    // Navigation matches the cancel path. The toast uses the application context,
                    // so it does not depend on the activity being finished.
                    if (getResources().getBoolean(R.bool.is_dual_pane))
                        iUserProfilesListener.userProfileGoBackClick();
                    else
                        getActivity().finish();
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_change_seq_ques_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //Adapter for Security Questions
    public class SecurityQuestionsArrayAdapter extends ArrayAdapter<String> {
        /**
         * ArrayAdapter works on the passed list itself, so the placeholder appended after super()
         * becomes the adapter's last item, and the caller's list grows by one as well.
         */
        public SecurityQuestionsArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            objects.add(getResources().getString(R.string.pleaseSelect));
        }

        /**
         * Reports one item fewer than the list holds, so the dropdown never lists the trailing
         * placeholder. For example, five questions plus the placeholder give six items and a count
         * of five.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }

        /**
         * Index of the placeholder. With six stored items it returns 5, the position that getCount
         * hides; spinners are set to it when no stored question applies, so they start on the
         * placeholder.
         */
        public int getHint() {
            int total = super.getCount();
            return total > 0 ? total - 1 : total;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching any of the three spinners closes the keyboard. Any exception from
        // hideSoftKeyboard, such as one raised when no view has focus, is ignored.
        if (v.getId() == R.id.spinnerCHSQQuestionsList1 || v.getId() == R.id.spinnerCHSQQuestionsList2 || v.getId() == R.id.spinnerCHSQQuestionsList3) {
            try {
                hideSoftKeyboard(getActivity());
            } catch (Exception e) {
            }
        }
        // Returning false leaves the touch unconsumed, so the spinner still handles it and opens
        // its dropdown.
        return false;
    }


    /**
     * Hides the keyboard using the window token of the currently focused view; the only caller
     * catches whatever this throws.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }


    private class AsyncTaskFetchAllSecurityQuestions extends AsyncTask<String, Void, MessageSecurityQuestions> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard(
                    getActivity());
            final SpannableString pleaseWait = new SpannableString(
                    getResources().getString(R.string.please_wait));
            pleaseWait.setSpan(new TypefaceSpan(
                            getActivity(),
                            getResources().getString(
                                    R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0,
                    pleaseWait.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(pleaseWait);
            mProgressDialog.show();
        }


        @Override
        protected MessageSecurityQuestions doInBackground(String... params) {
            MessageSecurityQuestions response = null;
            try {
                // Fetches every question set. A RestServicesException is printed and yields null,
                // which onPostExecute reports with the network error toast.
                response = DLAppData.instance().getRestManager().getAllSecurityQuestions();
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(MessageSecurityQuestions result) {
            if (isAdded()) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Status "0" fills the spinners, "-1" shows the system-down message, and any other
                // status or a null result shows the network error.
                if (result != null) {
                    if ("0".equals(result.status)) {
                        SecurityQuestionsSet securityQuestionsSet = result.getContent();
                        ArrayList<SecurityQuestion> securityQuestion1 = null;
                        ArrayList<SecurityQuestion> securityQuestion2 = null;
                        ArrayList<SecurityQuestion> securityQuestion3 = null;
                        // Null content leaves all three sets null, so no spinner gets an adapter
                        // and row three is hidden.
                        if (securityQuestionsSet != null) {
                            securityQuestion1 = securityQuestionsSet.getQuestionsSet1();
                            securityQuestion2 = securityQuestionsSet.getQuestionsSet2();
                            securityQuestion3 = securityQuestionsSet.getQuestionsSet3();
                        }
                        List<String> securityQuestionList1 = new ArrayList<>();
                        List<String> securityQuestionList2 = new ArrayList<>();
                        List<String> securityQuestionList3 = new ArrayList<>();
                        // Row three depends only on the third set and is set up before rows one
                        // and two.
                        if (securityQuestion3 != null) {
                            isThirdSecurityQuestionAvailable = true;
                            for (SecurityQuestion securityQuestion : securityQuestion3) {
                                securityQuestionList3.add(securityQuestion.getQuestion());
                            }


                            SecurityQuestionsArrayAdapter dataAdapter3 = new SecurityQuestionsArrayAdapter(mActivity, R.layout.multiline_spinner_dropdown_item, R.id.multiline_spinner_text_view, securityQuestionList3);
                            spinnerCHSQQuestionsList3.setAdapter(dataAdapter3);
                            // A stored third question that is empty or is the literal text "null"
                            // counts as none, and the spinner falls back to the placeholder
                            // position.
                            if (mUserProfile != null && mUserProfile.getUserSelectedSecurityQuestion() != null
                                    && mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3() != null && !StringUtils.isEmpty(mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3().getQuestion()) &&
                                    !mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3().getQuestion().equalsIgnoreCase("null")) {

                                if (mUserProfile != null) {
                                    // getPosition looks up the stored question text among the
                                    // fetched entries, and the spinner moves to that index.
                                    int spinnerPosition3 = dataAdapter3.getPosition(mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3().getQuestion());
                                    spinnerCHSQQuestionsList3.setSelection(spinnerPosition3);
                                }
                            } else {
                                spinnerCHSQQuestionsList3.setSelection(dataAdapter3.getHint());
                            }


                        } else {
                            // Without a third set, every row-three view is removed from the layout
                            // and isThirdSecurityQuestionAvailable stays false.
                            tv_CHSQ_Question3.setVisibility(View.GONE);
                            spinnerCHSQQuestionsList3.setVisibility(View.GONE);
                            tv_CHSQ_Answer3.setVisibility(View.GONE);
                            etCHSQAnswer3.setVisibility(View.GONE);
                            tvCHSQAnswer3ValidationError.setVisibility(View.GONE);
                        }

                        // Rows one and two are filled only when both sets are present. If either
                        // is missing, neither spinner gets an adapter.
                        if (securityQuestion1 != null && securityQuestion2 != null) {
                            for (SecurityQuestion securityQuestion : securityQuestion1) {
                                securityQuestionList1.add(securityQuestion.getQuestion());
                            }

                            for (SecurityQuestion securityQuestion : securityQuestion2) {
                                securityQuestionList2.add(securityQuestion.getQuestion());
                            }

                            // Any exception while binding rows one and two is swallowed, and the
                            // rows keep whatever state they had reached.
                            try {
                                SecurityQuestionsArrayAdapter dataAdapter1 = new SecurityQuestionsArrayAdapter(mActivity, R.layout.multiline_spinner_dropdown_item, R.id.multiline_spinner_text_view, securityQuestionList1);
                                SecurityQuestionsArrayAdapter dataAdapter2 = new SecurityQuestionsArrayAdapter(mActivity, R.layout.multiline_spinner_dropdown_item, R.id.multiline_spinner_text_view, securityQuestionList2);

                                spinnerCHSQQuestionsList1.setAdapter(dataAdapter1);
                                // Unlike row three, these rows preselect any stored question
                                // object without checking its text. With no stored question, no
                                // selection is made here.
                                if (mUserProfile != null && mUserProfile.getUserSelectedSecurityQuestion() != null && mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion1() != null) {
                                    int spinnerPosition1 = dataAdapter1.getPosition(mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion1().getQuestion());
                                    spinnerCHSQQuestionsList1.setSelection(spinnerPosition1);
                                }

                                spinnerCHSQQuestionsList2.setAdapter(dataAdapter2);
                                if (mUserProfile != null && mUserProfile.getUserSelectedSecurityQuestion() != null && mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion2() != null) {
                                    int spinnerPosition2 = dataAdapter2.getPosition(mUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion2().getQuestion());
                                    spinnerCHSQQuestionsList2.setSelection(spinnerPosition2);
                                }

                                // In third-question-only mode rows one and two are disabled and
                                // their answer fields get a new hint and background. Their values
                                // are neither validated nor sent on save.
                                if (DLAppData.instance().isHereToSetThirdQuestion()) {
                                    spinnerCHSQQuestionsList1.setEnabled(false);
                                    spinnerCHSQQuestionsList2.setEnabled(false);
                                    etCHSQAnswer1.setEnabled(false);
                                    etCHSQAnswer2.setEnabled(false);

                                    etCHSQAnswer1.setHint(getResources().getString(R.string.user_profile_change_security_pin_enter4digit_hint));
                                    etCHSQAnswer2.setHint(getResources().getString(R.string.user_profile_change_security_pin_enter4digit_hint));

                                    etCHSQAnswer1.setBackgroundColor(getResources().getColor(R.color.colorPrimary3_Opacity47PC));
                                    etCHSQAnswer2.setBackgroundColor(getResources().getColor(R.color.colorPrimary3_Opacity47PC));

                                }
                            } catch (Exception e) {
                            }

                        }

                    } else if ("-1".equals(result.status)) {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.generic_system_down_issue), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

}
