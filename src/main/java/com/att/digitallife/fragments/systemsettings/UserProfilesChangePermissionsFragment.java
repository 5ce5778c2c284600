/*
 * Shows and edits the access level of the user profile held in DLAppData. onActivityCreated binds
 * the views and fills the spinner from a string array chosen by the profile's user type. It then
 * preselects an entry, and onItemSelected updates the description, permission list, checkbox panel
 * and buttons for that level. Save either sends a ChangeAccountTypePermissions through
 * AsyncTaskEditAccountType, when the profile has a uuid, or writes the checkbox values straight
 * into the profile and leaves. On a successful reply the task updates mUserProfile and its entry
 * in the cached profile list, then closes the screen through the parent listener in dual-pane
 * layouts or by finishing the activity.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.data.UserProfiles.Permission.ChangeAccountTypePermissions;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the spinner's selection listener and as the click listener for every button
 * and checkbox row, so one onClick dispatches on the view id.
 */
public class UserProfilesChangePermissionsFragment extends BaseNavigationFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, DLAppConstants {


    /**
     * Container for the four checkbox rows; it is made visible only when the custom level is
     * selected.
     */
    private LinearLayout rlSetUpPermissions;
    private TextView tvPermissionsList;
    /**
     * Its entries are plain text labels, and both onItemSelected and the save path branch on that
     * text rather than on the position.
     */
    private Spinner spinnerPermissionLevels;
    /**
     * These four checkboxes hold the custom permissions: onItemSelected loads them from
     * mUserProfile and the save path reads them back.
     */
    private CheckBox cbEditAccounts;
    private CheckBox cbCreateAccounts;
    private CheckBox cbDeleteAccounts;
    private CheckBox cbAddDeletePrograms;
    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach; it stays null when the fragment is hosted directly by an activity.
     */
    private IUserProfilesListener iUserProfilesListener;
    /**
     * The profile being edited, read from DLAppData.instance().getUserProfile(); the save path and
     * the task write the new permission values into this same object.
     */
    private UserProfile mUserProfile;
    /**
     * Each row wraps one checkbox, so a tap anywhere on the row toggles it and refreshes the row's
     * spoken description.
     */
    private LinearLayout llAddDeletePrograms;
    private LinearLayout llEditAccounts;
    private LinearLayout llCreateAccounts;
    private LinearLayout llDeleteAccounts;
    private TextView tvPermissionDescription;
    /**
     * Save and Cancel show for editable levels, and Done alone shows for read-only ones;
     * showDoneButton switches between the two sets.
     */
    private Button btnSavePermissions;
    private Button btnCancelPermissions;
    private Button btnDonePermissions;

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the fragment returns to the foreground.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the parent fragment is checked; the hosting activity is never used as the listener.
        if (getParentFragment() instanceof IUserProfilesListener) {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_profile_permissions, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Views are found through the activity's hierarchy, which works here because
        // onActivityCreated runs after onCreateView has attached this fragment's layout.
        rlSetUpPermissions = (LinearLayout) getActivity().findViewById(R.id.rlSetUpPermissions);
        LinearLayout llSaveCancelPermissionsSection = (LinearLayout) getActivity().findViewById(R.id.llSaveCancelPermissionsSection);
        llAddDeletePrograms = (LinearLayout) getActivity().findViewById(R.id.llAddDeletePrograms);
        llEditAccounts = (LinearLayout) getActivity().findViewById(R.id.llEditAccounts);
        llCreateAccounts = (LinearLayout) getActivity().findViewById(R.id.llCreateAccounts);
        llDeleteAccounts = (LinearLayout) getActivity().findViewById(R.id.llDeleteAccounts);

        tvPermissionsList = (TextView) getActivity().findViewById(R.id.tvPermissionsList);
        tvPermissionDescription = (TextView) getActivity().findViewById(R.id.tvPermissionDescription);
        TextView tvPermissionsChoiceVerbiage = (TextView) getActivity().findViewById(R.id.tvPermissionsChoiceVerbiage);
        // The guest list is only a default; onItemSelected replaces it once the spinner reports
        // its selection.
        tvPermissionsList.setText(Html.fromHtml(
                getResources().getString(R.string.user_profiles_permission_guest_list)));

        spinnerPermissionLevels = (Spinner) getActivity().findViewById(R.id.spinnerPermissionLevels);

        btnSavePermissions = (Button) getActivity().findViewById(R.id.btnSavePermissions);
        btnCancelPermissions = (Button) getActivity().findViewById(R.id.btnCancelPermissions);
        btnDonePermissions = (Button) getActivity().findViewById(R.id.btnDonePermissions);

        cbAddDeletePrograms = (CheckBox) getActivity().findViewById(R.id.cbAddDeletePrograms);
        cbCreateAccounts = (CheckBox) getActivity().findViewById(R.id.cbCreateAccounts);
        cbDeleteAccounts = (CheckBox) getActivity().findViewById(R.id.cbDeleteAccounts);
        cbEditAccounts = (CheckBox) getActivity().findViewById(R.id.cbEditAccounts);


        // Each row's content description is its label, a space and the selected or not-selected
        // word, taken from the checkbox state now; onClick rebuilds it after every toggle.
        llAddDeletePrograms.setContentDescription(getString(R.string.user_profiles_permissions_add_delete_programs)+" "+(cbAddDeletePrograms.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        llEditAccounts.setContentDescription(getString(R.string.user_profiles_permissions_edit_accounts)+" "+(cbEditAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        llCreateAccounts.setContentDescription(getString(R.string.user_profiles_permissions_create_accounts)+" "+(cbCreateAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        llDeleteAccounts.setContentDescription(getString(R.string.user_profiles_permissions_delete_accounts)+" "+(cbDeleteAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));


        llAddDeletePrograms.setOnClickListener(this);
        llEditAccounts.setOnClickListener(this);
        llCreateAccounts.setOnClickListener(this);
        llDeleteAccounts.setOnClickListener(this);
        btnSavePermissions.setOnClickListener(this);
        btnCancelPermissions.setOnClickListener(this);
        btnDonePermissions.setOnClickListener(this);
        mUserProfile = DLAppData.instance().getUserProfile();
        Button buttonViewInSolutionCenter = (Button) getActivity().findViewById(R.id.buttonViewInSolutionCenter);
        // Uses the first gateway of the signed-in user, so the list must hold at least one entry
        // or get(0) throws.
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);

        if (DLAppData.instance().isSolutionCenterSupported()) {
            // The help button is visible only when the feature is supported and the gateway
            // capability is exactly the string "true"; any other value, null included, hides it.
            buttonViewInSolutionCenter.setVisibility("true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.GONE);
        } else {
            buttonViewInSolutionCenter.setVisibility(View.GONE);
        }

        buttonViewInSolutionCenter.setOnClickListener(this);


        String[] permissionLevels = null;
        // Switching on a String calls hashCode, so the user type must be non-null. MASTER and
        // GUEST get their own arrays, and every other type, including FULL and CUSTOM, gets the
        // custom/full array.
        switch (mUserProfile.getUserType()) {
            case "MASTER":
                permissionLevels = getResources().getStringArray(R.array.user_profile_permission_levels_master);
                break;
            case "GUEST":
                permissionLevels = getResources().getStringArray(R.array.user_profile_permission_levels_guest);
                break;
            default:
                permissionLevels = getResources().getStringArray(R.array.user_profile_permission_levels_custom_full);
        }

        // The list is handed to the adapter in the same order as the resource array, so spinner
        // positions match array indexes.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < permissionLevels.length; i++) {
            list.add(permissionLevels[i]);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, list);
        // The same item layout is used for the closed spinner and for its drop-down rows.
        aa.setDropDownViewResource(R.layout.custom_spinner_item);
        spinnerPermissionLevels.setAdapter(aa);
        // Registered before the preselection below, so the chosen entry reaches onItemSelected
        // once the spinner lays out and sets up the rest of the screen.
        spinnerPermissionLevels.setOnItemSelectedListener(this);

        // Preselect the spinner entry matching the profile's current user type
        mUserProfile = DLAppData.instance().getUserProfile();
        // The choice text is shown by default and hidden only for FULL and MASTER profiles.
        tvPermissionsChoiceVerbiage.setVisibility(View.VISIBLE);
        // Positions 1 for FULL and 0 for CUSTOM depend on the order of the custom/full array.
        // MASTER and GUEST profiles keep position 0 of their own arrays.
        if ("FULL".equals(mUserProfile.getUserType())) {
            spinnerPermissionLevels.setSelection(1);
            tvPermissionsChoiceVerbiage.setVisibility(View.GONE);
        } else if ("CUSTOM".equals(mUserProfile.getUserType())) {
            spinnerPermissionLevels.setSelection(0);
        } else if ("MASTER".equals(mUserProfile.getUserType())) {
            tvPermissionsChoiceVerbiage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that no later callback reaches a parent this fragment has left.
        iUserProfilesListener = null;
    }

    /**
     * Labels are matched case-insensitively, and any label that is not master, guest or custom
     * falls through to the full branch. Master and guest are read-only: the panel is hidden, only
     * Done shows and the spinner is locked.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Update the description, permission list and controls for the selected access level
        if (parent.getSelectedItem().toString().equalsIgnoreCase("Master Access")) {
            //If the selected item was MASTER Access
            tvPermissionDescription.setText(getResources().getString(R.string.user_profiles_permissions_master_description));
            tvPermissionsList.setText(Html.fromHtml(getResources().getString(R.string.user_profiles_permission_master_list)));
            rlSetUpPermissions.setVisibility(View.GONE);
            showDoneButton(true);
            // Once a read-only level is shown, the spinner cannot be changed again on this screen.
            spinnerPermissionLevels.setEnabled(false);

        } else if (parent.getSelectedItem().toString().equalsIgnoreCase("Guest Access")) {
            //If the selected item was GUEST Access
            tvPermissionDescription.setText(getResources().getString(R.string.user_profiles_permissions_guest_description));
            tvPermissionsList.setText(Html.fromHtml(getResources().getString(R.string.user_profiles_permission_guest_list)));
            rlSetUpPermissions.setVisibility(View.GONE);
            showDoneButton(true);
            spinnerPermissionLevels.setEnabled(false);

        } else if (parent.getSelectedItem().toString().equalsIgnoreCase("Custom Access")) {

            tvPermissionDescription.setText(getResources().getString(R.string.user_profiles_permissions_custom_description));
            tvPermissionsList.setText(Html.fromHtml(getResources().getString(R.string.user_profiles_permission_custom_list)));

            //If the selected item was CUSTOM Access
            cbDeleteAccounts.setChecked(mUserProfile.getIsDeleteAccounts());
            // The checkboxes are reloaded from the stored profile every time custom is chosen. For
            // example, going from custom to full and back discards any ticks that were not saved.
            cbEditAccounts.setChecked(mUserProfile.getIsEditAccounts());
            cbCreateAccounts.setChecked(mUserProfile.getIsCreateAccounts());
            cbAddDeletePrograms.setChecked(mUserProfile.getIsAddRemovePrograms());
            rlSetUpPermissions.setVisibility(View.VISIBLE);

            // A signed-in user who is not master sees the level but cannot switch it.
            if (!DLAppData.instance().getUserAuthentication().isMaster()) {
                spinnerPermissionLevels.setEnabled(false);
            }
            showDoneButton(false);
        } else {
            //If the selected item was FULL Access
            tvPermissionDescription.setText(getResources().getString(R.string.user_profiles_permissions_full_profile_description));
            tvPermissionsList.setText(Html.fromHtml(getResources().getString(R.string.user_profiles_permission_full_profile_list)));
            // The full level hides the checkbox panel, yet Save and Cancel stay visible so the
            // level change itself can be saved.
            rlSetUpPermissions.setVisibility(View.GONE);
            if (!DLAppData.instance().getUserAuthentication().isMaster()) {
                spinnerPermissionLevels.setEnabled(false);
            }
            showDoneButton(false);
        }
    }

    /**
     * true shows only Done, for read-only levels; false shows Save and Cancel and hides Done.
     */
    private void showDoneButton(boolean showDone) {
        if (showDone) {
            btnSavePermissions.setVisibility(View.GONE);
            btnCancelPermissions.setVisibility(View.GONE);
            btnDonePermissions.setVisibility(View.VISIBLE);
        } else {
            btnSavePermissions.setVisibility(View.VISIBLE);
            btnCancelPermissions.setVisibility(View.VISIBLE);
            btnDonePermissions.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing to reset here, because the spinner always has one of its entries selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Cancel asks for confirmation first. The dialog reuses the delete-warning layout with
        // cancel texts, and its btnDelete acts as the confirm button.
        if (v.getId() == R.id.btnCancelPermissions) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final AlertDialog.Builder replaceDialogBuilder = new AlertDialog.Builder(getActivity());
            View alertDialogLayout = inflater.inflate(R.layout.dialog_delete_warning, null);
            final TextView tvTitle = (TextView) alertDialogLayout.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.generic_cancel_dialog_header);
            TextView tvInfo = (TextView) alertDialogLayout.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.generic_cancel_dialog_message);

            TextView btnCancel = (TextView) alertDialogLayout.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
            TextView btnDelete = (TextView) alertDialogLayout.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));
            // The dialog is created before the listeners so that both anonymous handlers can
            // capture it as a final local.
            final AlertDialog alertDialog = replaceDialogBuilder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming leaves without saving: in dual-pane layouts the parent goes back,
                    // otherwise the activity finishes, and the dialog is dismissed either way.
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

            // The custom layout fills the dialog with no extra spacing around it.
            alertDialog.setView(alertDialogLayout, 0, 0, 0, 0);
            alertDialog.show();

            // With an accessibility service on, focus moves to the dialog title after 500 ms,
            // giving the dialog time to appear before focus is requested.
            if( ((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Move focus to the dialog title for accessibility services
                        TextView tvTitle = (TextView) alertDialogLayout.findViewById(R.id.tvTitle);
                        if(tvTitle!=null) {
                            // The title is made focusable and given accessibility focus, then its
                            // content description is replaced with the
                            // activity_label_blank_for_cato string.
                            tvTitle.setFocusable(true);
                            tvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                            tvTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                        }
                    }
                }, 500);
            }

        } else if (v.getId() == R.id.btnSavePermissions) {

            // Builds the change request from the spinner, the four checkboxes and the profile's
            // unchanged enhanced-security flag.
            ChangeAccountTypePermissions accountTypePermissions = new ChangeAccountTypePermissions();
            // Only the first word of the label is compared. "Custom Access" gives "Custom", which
            // matches CUSTOM ignoring case; every other label is sent as FULL.
            if (spinnerPermissionLevels.getSelectedItem().toString().split(" ")[0].compareToIgnoreCase("CUSTOM") == 0) {
                accountTypePermissions.setUserType("CUSTOM");
            } else {
                accountTypePermissions.setUserType("FULL");
            }

            accountTypePermissions.setIsAddRemovePrograms(cbAddDeletePrograms.isChecked());
            accountTypePermissions.setIsCreateAccounts(cbCreateAccounts.isChecked());
            accountTypePermissions.setIsDeleteAccounts(cbDeleteAccounts.isChecked());
            accountTypePermissions.setIsEditAccounts(cbEditAccounts.isChecked());
            accountTypePermissions.setIsEnhancedSecurity(mUserProfile.getIsEnhancedSecurity());


            // Marks a type change when that first word differs from the stored type. A FULL
            // profile saved with "Custom Access" compares "Custom" with "FULL" and sets the flag,
            // while saving "Full Access" leaves it at its default.
            if (spinnerPermissionLevels.getSelectedItem().toString().split(" ")[0].compareToIgnoreCase(mUserProfile.getUserType()) != 0) {
                accountTypePermissions.isChangeAccountType = true;
            }

            // A profile with a uuid is changed through the REST call. Without one, only the
            // in-memory profile is updated and the screen closes at once.
            if (mUserProfile.getUuid() != null) {
                new AsyncTaskEditAccountType().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountTypePermissions);

            } else {
                // Setting the FullChecked Permissions
                mUserProfile.setIsAddRemovePrograms(cbAddDeletePrograms.isChecked());
                mUserProfile.setIsCreateAccounts(cbCreateAccounts.isChecked());
                mUserProfile.setIsDeleteAccounts(cbDeleteAccounts.isChecked());
                mUserProfile.setIsEditAccounts(cbEditAccounts.isChecked());
                mUserProfile.setIsEnhancedSecurity(mUserProfile.getIsEnhancedSecurity());

                // In dual-pane layouts the parent fragment handles going back; single-pane screens
                // finish their activity.
                if (getResources().getBoolean((R.bool.is_dual_pane)))
                    iUserProfilesListener.userProfileGoBackClick();
                else
                    getActivity().finish();
            }
        }
        else if (v.getId() == R.id.btnDonePermissions) {
            // Done only closes the screen, because nothing can be edited on the read-only levels.
            if (getResources().getBoolean((R.bool.is_dual_pane))) {
                if (iUserProfilesListener != null) {
                    iUserProfilesListener.userProfileGoBackClick();
                }
            } else {
                getActivity().finish();
            }
        }
        else if (v.getId() == R.id.buttonViewInSolutionCenter) {
            // Opens the permissions help page: the token task is started on the thread pool with
            // the permissions help URL.
            GetATSWebTokenTask getATSWebTokenTask = new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getPermissions());
            getATSWebTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (v.getId() == R.id.llAddDeletePrograms) {
            // performClick toggles the checkbox and runs its own click handling, so the
            // description below reads the new state.
            cbAddDeletePrograms.performClick();

            llAddDeletePrograms.setContentDescription(getString(R.string.user_profiles_permissions_add_delete_programs)+" "+(cbAddDeletePrograms.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        } else if (v.getId() == R.id.llEditAccounts) {
            cbEditAccounts.performClick();
            llEditAccounts.setContentDescription(getString(R.string.user_profiles_permissions_edit_accounts)+" "+(cbEditAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        } else if (v.getId() == R.id.llCreateAccounts) {
            cbCreateAccounts.performClick();
            llCreateAccounts.setContentDescription(getString(R.string.user_profiles_permissions_create_accounts)+" "+(cbCreateAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        } else if (v.getId() == R.id.llDeleteAccounts) {
            cbDeleteAccounts.performClick();
            llDeleteAccounts.setContentDescription(getString(R.string.user_profiles_permissions_delete_accounts)+" "+(cbDeleteAccounts.isChecked()?getString(R.string.accessibility_selected):getString(R.string.accessibility_notSelected)));
        }
    }


    /**
     * Runs the account-type change off the UI thread. A progress dialog shows before the request,
     * the REST call runs in the background, and the result is applied on the UI thread.
     */
    private class AsyncTaskEditAccountType extends AsyncTask<ChangeAccountTypePermissions, Integer, BaseMessageString> {
        /**
         * Built with the activity current when the task is constructed, that is, when Save is
         * tapped.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(getActivity());


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.getInstance().hideKeyboard(getActivity());
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            // The span runs from 0 to the full length, so the whole waiting message uses that
            // typeface.
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProgressDialog.setMessage(spannableString);
            mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(ChangeAccountTypePermissions... params) {

            // Stays null when the REST call throws RestServicesException, and onPostExecute then
            // treats the null as a failure.
            BaseMessageString baseMessageString = null;
            try {
                // Only params[0] is used; the save path always passes exactly one request, sent
                // for the current gateway and this profile's uuid.
                baseMessageString = DLAppData.instance().getRestManager().changeAccountType(DLAppData.instance().getGatewayId(),
                        mUserProfile.getUuid(), params[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }

            return baseMessageString;
        }

        @Override
        protected void onPostExecute(final BaseMessageString baseMessageString) {
            // After a rotation the dialog's window went with the old activity.
            if (isAdded() && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Success needs all three: a reply, no content in it and a status of "0". Anything
            // else, including null, takes the error branch.
            if (baseMessageString != null && baseMessageString.content == null && baseMessageString.status.equals("0")) {

                ArrayList<UserProfile> arrayListUserProfiles = DLAppData.instance().getArrayListUserProfiles();

                // The local profile is updated to the saved level. Custom copies the checkbox
                // states, full sets all four permissions to true, and any other label leaves it
                // unchanged.
                if (spinnerPermissionLevels.getSelectedItem().toString().equalsIgnoreCase("Custom Access")) {
                    mUserProfile.setUserType("CUSTOM");
                    // Setting the FullChecked Permissions
                    mUserProfile.setIsAddRemovePrograms(cbAddDeletePrograms.isChecked());
                    mUserProfile.setIsCreateAccounts(cbCreateAccounts.isChecked());
                    mUserProfile.setIsDeleteAccounts(cbDeleteAccounts.isChecked());
                    mUserProfile.setIsEditAccounts(cbEditAccounts.isChecked());

                } else if (spinnerPermissionLevels.getSelectedItem().toString().equalsIgnoreCase("Full Access")) {
                    mUserProfile.setUserType("FULL");
                    // Setting the FullChecked Permissions
                    mUserProfile.setIsAddRemovePrograms(true);
                    mUserProfile.setIsCreateAccounts(true);
                    mUserProfile.setIsDeleteAccounts(true);
                    mUserProfile.setIsEditAccounts(true);
                }

                // Set UserProfile
                for (int i = 0; i < arrayListUserProfiles.size(); i++) {
                    // Replaces the first cached entry with the same uuid and stops there; if none
                    // matches, the list is left as it was.
                    if (arrayListUserProfiles.get(i).getUuid().equals(mUserProfile.getUuid())) {
                        arrayListUserProfiles.set(i, mUserProfile);
                        break;
                    }
                }

                // Check to see if this is a 2-pane layout or not; once the user has left the
                // screen, there is nothing left to close.
                if (!isAdded()) {
                    // the screen is gone: the cached profile is updated and the toast shows
                } else if (getResources().getBoolean((R.bool.is_dual_pane)))
                    iUserProfilesListener.userProfileGoBackClick();
                else
                    getActivity().finish();
                // The toast goes through the application context, so it still appears after the
                // activity has been asked to finish or the user has left.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_change_permission_success, Toast.LENGTH_SHORT).show();


            } else {
                // On failure the profile and the cached list are untouched and the screen stays
                // open, so the user can try saving again.
                Toast.makeText(DigitalLifeApplication.getAppContext(), R.string.user_profile_network_error_dialog_header, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
