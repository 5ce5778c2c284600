package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.data.UserProfiles.Permission.ChangeAccountTypePermissions;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.userprofile.UserProfileChangeAlarmPasscodeActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangeAlarmPinActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangeBillingAddressActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangeDuressPinActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangePasswordActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangePermissionsActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangeSecurityQuestionActivity;
import com.att.digitallife.activity.userprofile.UserProfileChangeUserIdActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;

/*****
 * This fragment will be used to show user profile details
 */
public class UserProfilesExpandedFragment extends BaseNavigationFragment implements DLAppConstants, View.OnClickListener, IDeviceChangeListener {

    /**
     * Payload sent with changeAccountType after a successful profile update. refreshUI reloads it
     * from selectedUserProfile on every refresh, and the two checkbox listeners then keep its
     * enhanced security and quick login flags in step with the boxes, so it always holds the
     * values on screen rather than the saved ones.
     */
    final ChangeAccountTypePermissions changeAccountTypePermissions = new ChangeAccountTypePermissions();
    /**
     * The profile on screen. refreshUI overwrites it through setValidUserProfile with the profile
     * held in DLAppData, so setting this public field alone does not survive a refresh; callers
     * pick a profile through DLAppData.setUserProfile. Most handlers read it without a null check
     * and rely on refreshUI having set it.
     */
    public UserProfile selectedUserProfile = null;
    /**
     * Set in onAttach only when the parent fragment implements IUserProfilesListener, and cleared
     * in onDetach. Every dual-pane navigation, the dual-pane cancel of a new profile and the side
     * list refresh after a save or delete go through it.
     */
    private IUserProfilesListener iUserProfilesListener;
    /**
     * Looked up in the activity window rather than under rootView; scrollPageUp scrolls it to the
     * top and requestFocusForActiveErrorView scrolls it down to the first shown error.
     */
    private ScrollView scrollViewUserProfileExpanded;
    /**
     * Disabled as soon as Save is tapped so a second tap cannot start another request; refreshUI,
     * a failed validation and every error branch of AsyncTaskCreateUpdateUserProfile enable it
     * again.
     */
    private Button btnSaveUserProfile;
    private Button btnDeleteUserProfile;
    private Button btnCancelUserProfile;
    private Button btnRemoveDuressPin;
    private TextView tvUserNameExpanded;
    private TextView tvChangeCreateUserId;
    private TextView tvChangeCreatePassword;
    private TextView tvChangeCreatePasscode;
    private TextView tvChangeCreateSecurityPin;
    private TextView tvChangeCreateDuressPin;
    private TextView tvPassword;
    private TextView tvUserId;
    private TextView tvSecurityPin;
    private TextView tvDuressPin;

    private TextView tvQuestion1;
    private TextView tvQuestion2;
    private TextView tvQuestion3;
    private TextView tvUserProfileSecurityQuestion3;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etAddressNickname;
    private TableRow trInstallationAddress;
    private TableRow trAddressNickNameValidation;
    private TextView tvInstallationAddress;
    /**
     * Package-private billing address link; like the other billing views, it only gets a click
     * listener while DLAppData holds a billing address.
     */
    TextView tvUserProfileChangeBillingAddress;
    TextView ivUserProfileChangeBillingAddress;
    private TextView tvUserProfileBillingAddress;
    private TextView tvUserProfilePasswordValidation;
    private EditText etUserProfilesEmail;
    private EditText etUserProfileGuestNickName;
    private TextView tvUserProfilePinValidation;
    private TextView tvUserProfileFirstNameValidation;
    private TextView tvUserProfileLastNameValidation;
    private TextView tvUserProfileAddressNickNameValidation;
    private TextView tvUserProfileEmailValidation;
    private TextView tvUserProfileUserIdValidation;
    private TextView tvUserProfileGuestNickNameValidation;
    private TextView tvSecurityPinLabel;
    private TextView tvDuressPinLabel;
    private TextView tvUserIdLabel;
    private TextView tvPasswordLabel;
    private TableRow trUserProfilePINValidation;
    private TableRow trUserProfileChangeBillingAddress;
    private LinearLayout llUserProfilesPermissions;
    private LinearLayout llUserProfilesDuressPin;
    private LinearLayout llUserProfilesDuressPINExisting;
    private LinearLayout llAddressNickName;
    private LinearLayout llInstallationAddress;
    private LinearLayout llUserProfilesPassword;
    private LinearLayout llUserProfilesUserId;
    private LinearLayout llUserProfilesEmail;
    private LinearLayout llChangeSecurityPin;
    private LinearLayout llUserProfileChangePassword;
    private LinearLayout llUserProfileChangeUserId;
    private LinearLayout llUserProfilesAlarmPin;
    private LinearLayout llUserProfilesAlarmPasscode;
    private LinearLayout llUserProfilesSecurityQuestions;
    private LinearLayout llUserProfilesBillingInfo;
    private LinearLayout llUserProfileChangeBillingAddress;
    LinearLayout llUserProfileChangeBillingAddressSub;
    private LinearLayout llUserProfilesExpandedSaveCancel;
    private LinearLayout llUserProfileNickName;
    private LinearLayout llEnhancedSecurity;
    /**
     * Enhanced security box. Its listener copies the checked state into
     * changeAccountTypePermissions, and Save stores the state on the profile only while the box is
     * enabled, which refreshUI turns off for a non-master viewing their own profile.
     */
    private CheckBox checkBoxEnhancedSecurity;
    /**
     * Quick login box. Only its listener reads it, writing into changeAccountTypePermissions, so
     * its value reaches the server only when an existing profile is updated.
     */
    private CheckBox checkBoxQuickLogin;
    private TextView tvAlarmPasscode;
    private TableRow trUserProfilesUserId;
    private TableRow trAddressNickName;
    private TableRow trUserProfilesSecurityQuestionsTitle;
    private TableRow trUserProfilesSecurityQuestionsSubTitle;
    private TableRow trChangeSecurityQuestion;
    private TableRow trUserProfilesDuressPINExisting;
    private TableRow trUserProfilesAlarmPasscode;
    private TableRow trChangeSecurityPin;
    private TableRow trChangeAlarmPasscode;
    private TableRow trUserProfilesPassword;
    private TableRow trUserProfileChangePassword;
    private TableRow trUserProfilesDuressPINDescriptor;
    private TableRow trUserProfileUserIdDesc;
    private TableRow trUserProfileGuestNickNameValidation;
    private TableRow trUserProfilesInstallationInfoTitle;
    private TableRow trUserProfileNickName;
    private TableRow trUserProfilesBillingInfoTitle;
    private TableRow trUserProfileSecuritySystemAccess;
    private TextView tvChangeSecurityPINEnhancedDesc;
    private TableRow trUserProfileSecurityQuestion1;
    private TableRow trUserProfileSecurityQuestion2;
    private TableRow trUserProfileSecurityQuestion3;
    private TableRow trUserProfilesBillingAddress;
    private TableRow trUserProfilesBillingEmail;
    private TableRow trUserProfilesBillingPhones;
    private TextView tvUserProfileBillingEmail;
    private TextView tvUserProfileBillingPhones;
    private TableRow trUserProfilesEmail;
    private TableRow trUserProfileChangeUserId;
    private TableRow trUserProfilesChangeDuressPin;
    private TableRow trUserProfileEmailValidation;
    private TableRow trSecurityPinNeeded;
    private TableRow trUserProfileBillingDescriptionDesc;
    private TextView tvUserProfilesChangeDuressPINHeader;
    private TableRow trUserProfilesAlarmPin;
    private TableRow trUserProfilesSecurityPinLabel;
    private TableRow trUserProfileSecuritySystemAccessDesc;
    private TextView tvChangeSecurityPINEnhancedHeader;
    private TableRow trUserProfilesPermissions;
    private View viewUserProfileSecuritySystemAccessDescSeperator;
    private View viewUserProfileSecurityQuestion1Seperator;
    private View viewUserProfileSecurityQuestion2Seperator;
    private View viewUserProfileSecurityQuestion3Seperator;
    private View viewInstallationAddressSeparator;
    private View viewUserProfilesAlarmPasscodeSeperator;
    private View viewChangeAlarmPasscodeSeperator;
    private View viewChangeSecurityQuestionSeperator;
    private View viewUserProfileChangeUserIdSeperator;
    private View viewUserProfilesUserIdSeperator;
    private View viewUserProfileNickNameSeperator;
    private View viewUserProfilesPasswordSeperator;
    private View viewUserProfileChangePasswordSeperator;
    private View viewUserProfilesChangeDuressPinSeperator;
    private View viewChangePinSeperator;
    private View viewUserProfilesAlarmPinSperator;
    private View viewUserProfilesSecurityQuestionsSubTitleSeperator;
    private View viewUserProfilesBillingInfoTitleSeparator;
    private View viewUserProfileChangeBillingAddressSeparator;
    private View viewUserProfilesBillingPhonesSeperator;
    private View viewUserProfileUserIdDescSeperator;
    private View viewUserProfilesDuressPINSeparator;
    private View viewUserProfilesDuressPINExistingSeperator;
    private View viewEnhancedSecuritySeparator;
    private View viewUserProfilesInstallationInfoTitleSeparator;
    private View viewUserProfilesPermissionsSeparator;
    /**
     * Domain configuration read once in onActivityCreated. It may be null, and every use of this
     * field in the class checks for null first; a few places read
     * DLAppData.instance().getDomainConfig() directly instead.
     */
    private ConfigProperties domainConfigData;

    /**
     * Root of the inflated layout; nearly every view is found under it, and the single-pane and
     * dual-pane view sets both live inside it.
     */
    protected LinearLayout rootView;
    /**
     * Taken from R.bool.is_dual_pane. It decides which of the two view sets (table rows for dual
     * pane, linear sections for single pane) this class wires, shows and hides, and whether
     * navigation goes to the parent fragment or to a new activity.
     */
    private boolean isDualPane = false;
    /**
     * First gateway of the signed-in user's details, read in onActivityCreated. Its monitoring
     * type ("P", "S" or "N") decides whether the alarm PIN, alarm passcode, duress PIN and
     * enhanced security sections appear, and which PIN rules isInputValidated applies.
     */
    private Gateway gateway;

    /**
     * Registers for device data changes while the fragment is started, so the address nickname
     * echo handled in onDeviceChanged reaches it. A RuntimeException from the controller is logged
     * and swallowed so the lifecycle continues.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            // Paired with the removal in onStop; adding here and removing there keeps the
            // controller from calling a stopped fragment.
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException re) {
            LLog.e(re.getMessage(), re);
        }
    }

    /**
     * Removes the listener added in onStart; a failure is logged rather than thrown for the same
     * reason as in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException re) {
            LLog.e(re.getMessage(), re);
        }
    }

    /**
     * Takes the navigation listener from the parent fragment rather than the activity; when the
     * parent does not implement IUserProfilesListener the field stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() instanceof IUserProfilesListener) {
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
        }
    }

    /**
     * Inflates the profile layout without attaching it, keeps it in rootView for the lookups in
     * onActivityCreated, and registers it through ForeSee.registerFragmentView before returning
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_user_profiles_expanded, container, false);

        ForeSee.registerFragmentView(rootView);
        return rootView;
    }


    /**
     * Runs after the activity's views exist, which the getActivity().findViewById lookups below
     * rely on. It binds views, wires click targets for the current layout, sets up the service
     * type text, and ends with refreshUI once every view is bound.
     */
    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The resource boolean is the only input for the layout mode; both branches assign
        // isDualPane so a restored instance never keeps a stale value.
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            isDualPane = true;
        } else {
            isDualPane = false;
        }

        // Index 0 is read without a size check, so this expects the user details to list at least
        // one gateway.
        gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        domainConfigData = DLAppData.instance().getDomainConfig();

        // Service type text and its separator are locals because only the block near the end of
        // this method touches them.
        TextView tvServiceType = rootView.findViewById(R.id.tvServiceType);
        View vsep = rootView.findViewById(R.id.viewServiceTypeSeperator);
        trUserProfilesInstallationInfoTitle = rootView.findViewById(R.id.trUserProfilesInstallationInfoTitle);
        viewUserProfilesInstallationInfoTitleSeparator = rootView.findViewById(R.id.viewUserProfilesInstallationInfoTitleSeparator);
        tvDuressPinLabel = rootView.findViewById(R.id.tvDuressPinLabel);
        llUserProfilesDuressPin = rootView.findViewById(R.id.llUserProfilesDuressPin);
        llUserProfilesDuressPINExisting = rootView.findViewById(R.id.llUserProfilesDuressPINExisting);
        viewUserProfileChangeBillingAddressSeparator = rootView.findViewById(R.id.viewUserProfileChangeBillingAddressSeperator);
        viewInstallationAddressSeparator = rootView.findViewById(R.id.viewInstallationAddressSeperator);
        viewUserProfileNickNameSeperator = rootView.findViewById(R.id.viewUserProfileNickNameSeperator);
        viewUserProfilesDuressPINSeparator = rootView.findViewById(R.id.viewUserProfilesDuressPINSeparator);
        viewChangePinSeperator = rootView.findViewById(R.id.viewChangePinSeperator);
        tvUserProfileBillingEmail = rootView.findViewById(R.id.tvUserProfileBillingEmail);
        tvUserProfileBillingPhones = rootView.findViewById(R.id.tvUserProfileBillingPhones);
        tvChangeSecurityPINEnhancedHeader = rootView.findViewById(R.id.tvChangeSecurityPINEnhancedHeader);
        trUserProfilesSecurityPinLabel = rootView.findViewById(R.id.trUserProfilesSecurityPinLabel);
        trUserProfilePINValidation = rootView.findViewById(R.id.trUserProfilePINValidation);
        trUserProfilesBillingInfoTitle = rootView.findViewById(R.id.trUserProfilesBillingInfoTitle);
        trUserProfilesBillingAddress = rootView.findViewById(R.id.trUserProfilesBillingAddress);
        trUserProfilesBillingEmail = rootView.findViewById(R.id.trUserProfilesBillingEmail);
        trUserProfilesBillingPhones = rootView.findViewById(R.id.trUserProfilesBillingPhones);
        trUserProfileBillingDescriptionDesc = rootView.findViewById(R.id.trUserProfileBillingDescriptionDesc);
        viewUserProfilesBillingInfoTitleSeparator = rootView.findViewById(R.id.viewUserProfilesBillingInfoTitleSeparator);
        viewUserProfilesBillingPhonesSeperator = rootView.findViewById(R.id.viewUserProfilesBillingPhonesSeperator);
        viewUserProfilesAlarmPinSperator = rootView.findViewById(R.id.viewUserProfilesAlarmPinSperator);
        // These rows are searched in the whole activity window rather than under rootView.
        // trAddressNickNameValidation is looked up again under rootView further down, and that
        // later value is the one kept.
        trAddressNickNameValidation = getActivity().findViewById(R.id.trAddressNickNameValidation);
        trInstallationAddress = getActivity().findViewById(R.id.trInstallationAddress);
        trUserProfilesSecurityQuestionsTitle = getActivity().findViewById(R.id.trUserProfilesSecurityQuestionsTitle);
        trUserProfilesSecurityQuestionsSubTitle = getActivity().findViewById(R.id.trUserProfilesSecurityQuestionsSubTitle);
        trUserProfileChangePassword = rootView.findViewById(R.id.trUserProfileChangePassword);
        trUserProfilesPassword = rootView.findViewById(R.id.trUserProfilesPassword);
        trUserProfileNickName = rootView.findViewById(R.id.trUserProfileNickName);
        trUserProfileChangeUserId = rootView.findViewById(R.id.trUserProfileChangeUserId);
        trUserProfilesUserId = rootView.findViewById(R.id.trUserProfilesUserId);
        trUserProfilesAlarmPasscode = rootView.findViewById(R.id.trUserProfilesAlarmPasscode);
        tvUserProfilesChangeDuressPINHeader = rootView.findViewById(R.id.tvUserProfilesChangeDuressPINHeader);
        trUserProfilesDuressPINDescriptor = rootView.findViewById(R.id.trUserProfilesDuressPINDescriptor);
        viewUserProfilesDuressPINExistingSeperator = rootView.findViewById(R.id.viewUserProfilesDuressPINExistingSeperator);
        trUserProfilesDuressPINExisting = rootView.findViewById(R.id.trUserProfilesDuressPINExisting);
        viewUserProfilesChangeDuressPinSeperator = rootView.findViewById(R.id.viewUserProfilesChangeDuressPinSeperator);
        trUserProfilesChangeDuressPin = rootView.findViewById(R.id.trUserProfilesChangeDuressPin);
        trChangeAlarmPasscode = rootView.findViewById(R.id.trChangeAlarmPasscode);
        trChangeSecurityPin = rootView.findViewById(R.id.trChangeSecurityPin);
        trUserProfilesAlarmPin = rootView.findViewById(R.id.trUserProfilesAlarmPin);
        trChangeSecurityQuestion = rootView.findViewById(R.id.trChangeSecurityQuestion);
        trUserProfilesPermissions = rootView.findViewById(R.id.trUserProfilesPermissions);
        trUserProfileChangeBillingAddress = rootView.findViewById(R.id.trUserProfileChangeBillingAddress);
        trUserProfileSecurityQuestion1 = rootView.findViewById(R.id.trUserProfileSecurityQuestion1);
        trUserProfileSecurityQuestion2 = rootView.findViewById(R.id.trUserProfileSecurityQuestion2);
        trUserProfileSecurityQuestion3 = rootView.findViewById(R.id.trUserProfileSecurityQuestion3);
        tvUserProfileSecurityQuestion3 = rootView.findViewById(R.id.tvUserProfileSecurityQuestion3);
        // The first name, last name and address nickname fields are EditTexts bound to ids that
        // start with tv; the field names, not the ids, show their type.
        etFirstName = rootView.findViewById(R.id.tvFirstName);
        etLastName = rootView.findViewById(R.id.tvLastName);
        etAddressNickname = rootView.findViewById(R.id.tvAddressNickname);
        tvUserNameExpanded = rootView.findViewById(R.id.tvUserNameExpanded);
        tvInstallationAddress = rootView.findViewById(R.id.tvInstallationAddress);
        etUserProfilesEmail = rootView.findViewById(R.id.etUserProfilesEmail);
        // The email filter drops an insertion whose source compares equal to the one-character
        // string " " by returning an empty replacement; every other insertion is kept unchanged,
        // so the check only matches a single-space insert, not longer text that contains a space.
        etUserProfilesEmail.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                        if(src.equals(" ")) {
                            return "";
                        }
                        return src;
                    }
                }
        });
        etUserProfileGuestNickName = rootView.findViewById(R.id.etUserProfileGuestNickName);
        tvUserProfileGuestNickNameValidation = rootView.findViewById(R.id.tvUserProfileGuestNickNameValidation);
        tvUserId = rootView.findViewById(R.id.tvUserId);
        tvPassword = rootView.findViewById(R.id.tvPassword);
        tvQuestion1 = rootView.findViewById(R.id.tvQuestion1);
        tvQuestion2 = rootView.findViewById(R.id.tvQuestion2);
        tvQuestion3 = rootView.findViewById(R.id.tvQuestion3);
        tvAlarmPasscode = rootView.findViewById(R.id.tvAlarmPasscode);
        tvSecurityPin = rootView.findViewById(R.id.tvSecurityPin);
        tvUserProfileFirstNameValidation = rootView.findViewById(R.id.tvUserProfileFirstNameValidation);
        tvUserProfileLastNameValidation = rootView.findViewById(R.id.tvUserProfileLastNameValidation);
        tvUserProfileAddressNickNameValidation = rootView.findViewById(R.id.tvUserProfileAddressNickNameValidation);
        tvUserProfileEmailValidation = rootView.findViewById(R.id.tvUserProfileEmailValidation);
        tvUserProfileBillingAddress = rootView.findViewById(R.id.tvUserProfileBillingAddress);
        tvSecurityPinLabel = rootView.findViewById(R.id.tvSecurityPinLabel);
        tvUserIdLabel = rootView.findViewById(R.id.tvUserIdLabel);
        tvPasswordLabel = rootView.findViewById(R.id.tvPasswordLabel);
        llUserProfilesPermissions = rootView.findViewById(R.id.llUserProfilesPermissions);
        LinearLayout llChangeAlarmPasscode = rootView.findViewById(R.id.llChangeAlarmPasscode);
        llChangeSecurityPin = rootView.findViewById(R.id.llChangeSecurityPin);
        LinearLayout llChangeSecurityQuestion = rootView.findViewById(R.id.llChangeSecurityQuestion);
        llUserProfileChangePassword = rootView.findViewById(R.id.llUserProfileChangePassword);
        llUserProfileChangeUserId = rootView.findViewById(R.id.llUserProfileChangeUserId);
        llAddressNickName = rootView.findViewById(R.id.llAddressNickName);
        llInstallationAddress = rootView.findViewById(R.id.llInstallationAddress);
        llUserProfilesEmail = rootView.findViewById(R.id.llUserProfilesEmail);
        llUserProfilesUserId = rootView.findViewById(R.id.llUserProfilesUserId);
        llUserProfilesPassword = rootView.findViewById(R.id.llUserProfilesPassword);
        llUserProfilesAlarmPin = rootView.findViewById(R.id.llUserProfilesAlarmPin);
        llUserProfilesSecurityQuestions = rootView.findViewById(R.id.llUserProfilesSecurityQuestions);
        llUserProfilesAlarmPasscode = rootView.findViewById(R.id.llUserProfilesAlarmPasscode);
        llUserProfilesExpandedSaveCancel = rootView.findViewById(R.id.llUserProfilesExpandedSaveCancel);
        llUserProfileNickName = rootView.findViewById(R.id.llUserProfileNickName);
        llUserProfilesBillingInfo = rootView.findViewById(R.id.llUserProfilesBillingInfo);
        llUserProfileChangeBillingAddress = rootView.findViewById(R.id.llUserProfileChangeBillingAddress);
        trUserProfileUserIdDesc = rootView.findViewById(R.id.trUserProfileUserIdDesc);
        // Some views, such as trUserProfilesUserId and trUserProfileNickName, are bound a second
        // time in this list; the second lookup finds the same view under rootView.
        trUserProfilesUserId = rootView.findViewById(R.id.trUserProfilesUserId);
        viewUserProfileUserIdDescSeperator = rootView.findViewById(R.id.viewUserProfileUserIdDescSeperator);
        viewUserProfilesUserIdSeperator = rootView.findViewById(R.id.viewUserProfilesUserIdSeperator);
        viewUserProfileChangeUserIdSeperator = rootView.findViewById(R.id.viewUserProfileChangeUserIdSeperator);
        trUserProfileNickName = rootView.findViewById(R.id.trUserProfileNickName);
        trUserProfileGuestNickNameValidation = rootView.findViewById(R.id.trUserProfileGuestNickNameValidation);
        viewUserProfileNickNameSeperator = rootView.findViewById(R.id.viewUserProfileNickNameSeperator);
        viewUserProfilesPasswordSeperator = rootView.findViewById(R.id.viewUserProfilesPasswordSeperator);
        viewUserProfileChangePasswordSeperator = rootView.findViewById(R.id.viewUserProfileChangePasswordSeperator);
        viewUserProfilesSecurityQuestionsSubTitleSeperator = rootView.findViewById(R.id.viewUserProfilesSecurityQuestionsSubTitleSeperator);
        viewUserProfileSecurityQuestion1Seperator = rootView.findViewById(R.id.viewUserProfileSecurityQuestion1Seperator);
        viewUserProfileSecurityQuestion2Seperator = rootView.findViewById(R.id.viewUserProfileSecurityQuestion2Seperator);
        viewUserProfileSecurityQuestion3Seperator = rootView.findViewById(R.id.viewUserProfileSecurityQuestion3Seperator);
        viewChangeSecurityQuestionSeperator = rootView.findViewById(R.id.viewChangeSecurityQuestionSeperator);
        trUserProfileSecuritySystemAccess = rootView.findViewById(R.id.trUserProfileSecuritySystemAccess);
        trUserProfileSecuritySystemAccessDesc = rootView.findViewById(R.id.trUserProfileSecuritySystemAccessDesc);
        viewUserProfileSecuritySystemAccessDescSeperator = rootView.findViewById(R.id.viewUserProfileSecuritySystemAccessDescSeperator);
        tvChangeSecurityPINEnhancedDesc = rootView.findViewById(R.id.tvChangeSecurityPINEnhancedDesc);
        llEnhancedSecurity = rootView.findViewById(R.id.llEnhancedSecurity);
        viewEnhancedSecuritySeparator = rootView.findViewById(R.id.viewEnhancedSecuritySeparator);
        trSecurityPinNeeded = rootView.findViewById(R.id.trSecurityPinNeeded);
        trUserProfilesAlarmPasscode = rootView.findViewById(R.id.trUserProfilesAlarmPasscode);
        viewUserProfilesAlarmPasscodeSeperator = rootView.findViewById(R.id.viewUserProfilesAlarmPasscodeSeperator);
        trChangeAlarmPasscode = rootView.findViewById(R.id.trChangeAlarmPasscode);
        viewChangeAlarmPasscodeSeperator = rootView.findViewById(R.id.viewChangeAlarmPasscodeSeperator);
        trAddressNickName = getActivity().findViewById(R.id.trAddressNickName);
        trAddressNickNameValidation = rootView.findViewById(R.id.trAddressNickNameValidation);
        trUserProfilesEmail = rootView.findViewById(R.id.trUserProfilesEmail);
        trUserProfileEmailValidation = rootView.findViewById(R.id.trUserProfileEmailValidation);
        llUserProfilesEmail = rootView.findViewById(R.id.llUserProfilesEmail);
        tvUserProfilePinValidation = rootView.findViewById(R.id.tvUserProfilePinValidation);
        tvUserProfileUserIdValidation = rootView.findViewById(R.id.tvUserProfileUserIdValidation);
        tvUserProfilePasswordValidation = rootView.findViewById(R.id.tvUserProfilePasswordValidation);
        // The enhanced security and quick login boxes come from ids that start with toggleButton,
        // but they are bound and used as CheckBox.
        checkBoxEnhancedSecurity = rootView.findViewById(R.id.toggleButtonEnhancedPinRequire);
        checkBoxQuickLogin = rootView.findViewById(R.id.toggleButtonQuickLogin);
        // Builds the spoken description of the enhanced security row from its label and its state,
        // for example the label text, a space, then the not-selected string when the box is clear.
        // Dual pane puts it on the table row, single pane on the linear section, matching the view
        // that gets the click.
        if(isDualPane){
           trSecurityPinNeeded.setContentDescription(getString(R.string.user_profile_security_pin_enhanced_require) + " " + (checkBoxEnhancedSecurity.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        }else{
            llEnhancedSecurity.setContentDescription(getString(R.string.user_profile_security_pin_enhanced_require) + " " + (checkBoxEnhancedSecurity.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        }
        viewUserProfilesPermissionsSeparator = rootView.findViewById(R.id.viewUserProfilesPermissionsSeparator);

        tvChangeCreateUserId = rootView.findViewById(R.id.tvChangeCreateUserId);
        tvChangeCreatePassword = rootView.findViewById(R.id.tvChangeCreatePassword);
        tvChangeCreatePasscode = rootView.findViewById(R.id.tvChangeCreatePasscode);
        tvChangeCreateSecurityPin = rootView.findViewById(R.id.tvChangeCreateSecurityPin);
        tvChangeCreateDuressPin = rootView.findViewById(R.id.tvChangeCreateDuressPin);
        tvDuressPin = rootView.findViewById(R.id.tvDuressPin);

        LinearLayout llUserProfilesPermissionsSub = rootView.findViewById(R.id.llUserProfilesPermissionsSub);
        TextView tvUserProfilesPermissions = rootView.findViewById(R.id.tvUserProfilesPermissions);
        TextView ivUserProfilesPermissions = rootView.findViewById(R.id.ivUserProfilesPermissions);

        TextView ivChangeAlarmPasscode = rootView.findViewById(R.id.ivChangeAlarmPasscode);

        TextView ivChangeSecurityPin = rootView.findViewById(R.id.ivChangeSecurityPin);

        TextView tvChangeSecurityQuestion = rootView.findViewById(R.id.tvChangeSecurityQuestion);
        TextView ivChangeSecurityQuestion = rootView.findViewById(R.id.ivChangeSecurityQuestion);

        TextView ivUserProfileChangePassword = rootView.findViewById(R.id.ivUserProfileChangePassword);

        LinearLayout llUserProfileChangeUserIdSub = rootView.findViewById(R.id.llUserProfileChangeUserIdSub);
        TextView ivUserProfileChangeUserId = rootView.findViewById(R.id.ivUserProfileChangeUserId);

        llUserProfileChangeBillingAddressSub = rootView.findViewById(R.id.llUserProfileChangeBillingAddressSub);
        tvUserProfileChangeBillingAddress = rootView.findViewById(R.id.tvUserProfileChangeBillingAddress);
        ivUserProfileChangeBillingAddress = rootView.findViewById(R.id.ivUserProfileChangeBillingAddress);

        btnSaveUserProfile = rootView.findViewById(R.id.btnSaveUserProfile);
        btnDeleteUserProfile = rootView.findViewById(R.id.btnDeleteUserProfile);
        btnCancelUserProfile = rootView.findViewById(R.id.btnCancelUserProfile);
        btnRemoveDuressPin = rootView.findViewById(R.id.btnRemoveDuressPin);

        // The four buttons exist in both layouts, so they are wired before the layout split.
        btnDeleteUserProfile.setOnClickListener(this);
        btnSaveUserProfile.setOnClickListener(this);
        btnCancelUserProfile.setOnClickListener(this);
        btnRemoveDuressPin.setOnClickListener(this);

        // Dual pane makes each whole table row the click target; onClick accepts the row ids
        // alongside the single-pane ids.
        if (isDualPane) {
            trChangeAlarmPasscode.setOnClickListener(this);
            trChangeSecurityPin.setOnClickListener(this);
            trChangeSecurityQuestion.setOnClickListener(this);
            trUserProfileChangePassword.setOnClickListener(this);
            trUserProfileChangeUserId.setOnClickListener(this);
            trUserProfilesPermissions.setOnClickListener(this);
            trUserProfilesChangeDuressPin.setOnClickListener(this);
            trSecurityPinNeeded.setOnClickListener(this);
            // The billing change row only responds while DLAppData holds a billing address;
            // passing null removes any listener left from before. refreshUI repeats this check
            // each time it runs.
            if (DLAppData.instance().getBillingAddress() != null) {
                trUserProfileChangeBillingAddress.setOnClickListener(this);
            } else {
                trUserProfileChangeBillingAddress.setOnClickListener(null);
            }
        } else {
            // Single pane wires the container, any sub-container, the icon and the text of each
            // link separately, so a tap on any part of the line reaches onClick with one of the
            // ids it checks.
            llChangeAlarmPasscode.setOnClickListener(this);
            ivChangeAlarmPasscode.setOnClickListener(this);
            tvChangeCreatePasscode.setOnClickListener(this);
            llChangeSecurityPin.setOnClickListener(this);
            tvChangeCreateSecurityPin.setOnClickListener(this);
            ivChangeSecurityPin.setOnClickListener(this);
            llChangeSecurityQuestion.setOnClickListener(this);
            tvChangeSecurityQuestion.setOnClickListener(this);
            ivChangeSecurityQuestion.setOnClickListener(this);
            llUserProfileChangePassword.setOnClickListener(this);
            ivUserProfileChangePassword.setOnClickListener(this);
            tvChangeCreatePassword.setOnClickListener(this);
            llUserProfileChangeUserId.setOnClickListener(this);
            llUserProfileChangeUserIdSub.setOnClickListener(this);
            tvChangeCreateUserId.setOnClickListener(this);
            ivUserProfileChangeUserId.setOnClickListener(this);
            tvChangeCreateDuressPin.setOnClickListener(this);
            llUserProfilesDuressPin.setOnClickListener(this);
            llUserProfilesPermissions.setOnClickListener(this);
            llUserProfilesPermissionsSub.setOnClickListener(this);
            tvUserProfilesPermissions.setOnClickListener(this);
            ivUserProfilesPermissions.setOnClickListener(this);
            llEnhancedSecurity.setOnClickListener(this);
            // Same billing rule as dual pane: all four billing views get the listener only while a
            // billing address is cached, and lose it otherwise.
            if (DLAppData.instance().getBillingAddress() != null) {
                llUserProfileChangeBillingAddress.setOnClickListener(this);
                ivUserProfileChangeBillingAddress.setOnClickListener(this);
                llUserProfileChangeBillingAddressSub.setOnClickListener(this);
                tvUserProfileChangeBillingAddress.setOnClickListener(this);
            } else {
                llUserProfileChangeBillingAddress.setOnClickListener(null);
                ivUserProfileChangeBillingAddress.setOnClickListener(null);
                llUserProfileChangeBillingAddressSub.setOnClickListener(null);
                tvUserProfileChangeBillingAddress.setOnClickListener(null);
            }
        }

        // The scroll view is found in the activity window, so it must exist in the hosting layout
        // before this runs.
        scrollViewUserProfileExpanded = getActivity().findViewById(R.id.scrollViewUserProfileExpanded);

        // Help button that opens the user profiles help page through GetATSWebTokenTask in
        // onClick.
        Button button = rootView.findViewById(R.id.buttonViewInSolutionCenter);
        button.setOnClickListener(this);

        // The first gateway is read again into a local that shadows the field; both come from the
        // same list entry.
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        if (DLAppData.instance().isSolutionCenterSupported()) {
            // The button appears only when solution center is supported and the gateway capability
            // equals "true" exactly, case included; any other value, such as "TRUE" or null, hides
            // it.
            button.setVisibility("true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.GONE);
        } else {
            button.setVisibility(View.GONE);
        }

        // In dual pane the fragment can start with no profile chosen; refreshUI below also calls
        // setValidUserProfile, so this early call only matters for code that reads
        // selectedUserProfile before then.
        if (isDualPane && (selectedUserProfile == null)) {
            //No profile selected yet, pick a valid one.
            setValidUserProfile();
        }

        // On the DL domain the service type line and its separator are hidden and the monitoring
        // type is not spelled out.
        if (domainConfigData != null && domainConfigData.getDomain().equals("DL")) {
            tvServiceType.setVisibility(View.GONE);
            vsep.setVisibility(View.GONE);
        } else if (gateway != null && gateway.getMonitoringType() != null){
            //Display Service Type .
            StringBuilder stringServiceType = new StringBuilder();
            // Builds the service line from resources, for example "P" gives the service string, a
            // space and the professional string; "P" also prefixes the security PIN label with the
            // required asterisk. An unknown code leaves the builder empty apart from any feature
            // added below.
            if ("P".equalsIgnoreCase(gateway.getMonitoringType())) {
                stringServiceType.append (getResources().getString(R.string.service) + " " + getResources().getString(R.string.service_type_professional));
                tvSecurityPinLabel.setText(getResources().getString(R.string.asterickRequired) + getResources().getString(R.string.user_profile_security_pin));
            }else if ("S".equalsIgnoreCase(gateway.getMonitoringType())) {
                stringServiceType.append (getResources().getString(R.string.service) + " " + getResources().getString(R.string.service_type_self_monitored));
            }else if ("N".equalsIgnoreCase(gateway.getMonitoringType())) {
                stringServiceType.append (getResources().getString(R.string.service) + " " + getResources().getString(R.string.service_type_non_monitored));
            }

            // Appends only the first subscription feature, after a space, and only when the
            // feature list exists and has at least one entry; with no features the line ends at
            // the service type.
            if (DLAppData.instance().getUserAuthentication().getSubscription() != null && DLAppData.instance().getUserAuthentication().getSubscription().getFeatures() != null && DLAppData.instance().getUserAuthentication().getSubscription().getFeatures().size() > 0) {
                stringServiceType.append(" " + DLAppData.instance().getUserAuthentication().getSubscription().getFeatures().get(0));
            }
            tvServiceType.setText(stringServiceType);
        }
        // refreshUI runs last because it touches almost every view bound above and reads gateway
        // and domainConfigData.
        refreshUI();
    }
    /**
     * Hides the soft keyboard whenever the fragment resumes, including on return from a change
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Any data entered or changes made before we have to navigate off the page
    private void onFragmentPaused() {

        //Save first screen changes.
        if ("GUEST".equals(selectedUserProfile.getUserType())) {
            // Copies what the user typed into selectedUserProfile before navigating to a change
            // screen, so refreshUI can put it back later. A guest's user name is its nickname
            // field, and guest and full profiles get fixed account flags; custom and master
            // profiles keep whatever flags they already have.
            selectedUserProfile.setUserName(etUserProfileGuestNickName.getText().toString().trim());
            selectedUserProfile.setIsDeleteAccounts(false);
            selectedUserProfile.setIsEditAccounts(false);
            selectedUserProfile.setIsAddRemovePrograms(false);
            selectedUserProfile.setIsCreateAccounts(false);
        } else if ("FULL".equals(selectedUserProfile.getUserType())) {
            // A full profile always gets all four account flags set, matching the defaults Save
            // applies.
            selectedUserProfile.setIsDeleteAccounts(true);
            selectedUserProfile.setIsEditAccounts(true);
            selectedUserProfile.setIsAddRemovePrograms(true);
            selectedUserProfile.setIsCreateAccounts (true);
        }

        // Names and email are trimmed before storing, so "  Ann " is kept as "Ann".
        selectedUserProfile.setFirstName(etFirstName.getText().toString().trim());
        selectedUserProfile.setLastName (etLastName.getText().toString().trim());
        selectedUserProfile.setEmail(etUserProfilesEmail.getText().toString().trim());
    }

    /**
     * Clears the parent listener so this fragment holds no reference to a parent it no longer
     * belongs to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        iUserProfilesListener = null;
    }

    /**
     * Chooses which sections appear for the given profile type. It first applies a baseline for
     * the layout, driven by monitoring type and the BILLING feature, and then the type branch
     * below narrows or extends it; refreshUI may change the result again afterwards.
     */
    private void setSectionsVisibility(String userType) {
        // The enhanced security description and separator start visible; the "N" monitoring type
        // and the guest branch hide them again.
        tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
        viewEnhancedSecuritySeparator.setVisibility(View.VISIBLE);

        // Dual-pane baseline shows the master-only and password sections, hides the guest nickname
        // rows and shows the user id rows; each type branch below then hides what does not apply
        // to it.
        if (isDualPane) {
            hideDisplayMasterSection(true);
            hideDisplayPasswordSection(true);
            trUserProfileNickName.setVisibility(View.GONE);
            trUserProfileGuestNickNameValidation.setVisibility(View.GONE);
            viewUserProfileNickNameSeperator.setVisibility(View.GONE);
            trUserProfileUserIdDesc.setVisibility(View.VISIBLE);
            trUserProfilesUserId.setVisibility(View.VISIBLE);
            viewUserProfileUserIdDescSeperator.setVisibility(View.VISIBLE);
            viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
            trUserProfileChangeUserId.setVisibility(View.VISIBLE);
            viewUserProfileChangeUserIdSeperator.setVisibility(View.VISIBLE);
            trSecurityPinNeeded.setVisibility(View.VISIBLE);
            // With a non-monitored ("N") gateway there is no alarm PIN, so the enhanced security
            // row and its text are hidden.
            if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("N")) {
                trSecurityPinNeeded.setVisibility(View.GONE);
                tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
                viewEnhancedSecuritySeparator.setVisibility(View.GONE);
            }
        } else {
            // Single-pane baseline shows the master sections and hides the guest nickname; the
            // monitoring type and the BILLING feature then refine it.
            llUserProfileNickName.setVisibility(View.GONE);
            llAddressNickName.setVisibility(View.VISIBLE);
            llUserProfilesSecurityQuestions.setVisibility(View.VISIBLE);
            llInstallationAddress.setVisibility(View.VISIBLE);
            llUserProfilesPassword.setVisibility(View.VISIBLE);
            llUserProfilesUserId.setVisibility(View.VISIBLE);
            llUserProfilesBillingInfo.setVisibility(View.VISIBLE);
            llEnhancedSecurity.setVisibility(View.VISIBLE);
            // Duress PIN and alarm passcode sections only exist for a professionally monitored
            // ("P") gateway.
            if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                viewUserProfilesDuressPINSeparator.setVisibility(View.VISIBLE);
                llUserProfilesDuressPin.setVisibility(View.VISIBLE);
                llUserProfilesAlarmPasscode.setVisibility(View.VISIBLE);
            } else {
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                llUserProfilesDuressPin.setVisibility(View.GONE);
                llUserProfilesAlarmPasscode.setVisibility(View.GONE);
            }
            // "N" hides the alarm PIN and enhanced security sections together with the permissions
            // separator; "P" and "S" show them.
            if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("N")) {
                llUserProfilesAlarmPin.setVisibility(View.GONE);
                tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
                llEnhancedSecurity.setVisibility(View.GONE);
                viewUserProfilesPermissionsSeparator.setVisibility(View.GONE);
            }else{
                llUserProfilesAlarmPin.setVisibility(View.VISIBLE);
                tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
                llEnhancedSecurity.setVisibility(View.VISIBLE);
                viewUserProfilesPermissionsSeparator.setVisibility(View.VISIBLE);
            }

            // Address nickname, installation address and billing sections appear only when the
            // domain's My Account features include BILLING; with no domain config they are hidden.
            if(domainConfigData != null && domainConfigData.getFeaturesMyAccount().contains("BILLING")) {
                llAddressNickName.setVisibility(View.VISIBLE);
                llUserProfilesBillingInfo.setVisibility(View.VISIBLE);
                llInstallationAddress.setVisibility(View.VISIBLE);
            }
            else{
                llAddressNickName.setVisibility(View.GONE);
                llUserProfilesBillingInfo.setVisibility(View.GONE);
                llInstallationAddress.setVisibility(View.GONE);
            }
        }


        // Guests never get enhanced security, so its description and separator are hidden for both
        // layouts.
        if (userType.equals("GUEST")) {
            tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
            viewEnhancedSecuritySeparator.setVisibility(View.GONE);

            if (isDualPane) {
                    // A guest in dual pane sees its nickname and email but not the master,
                    // password or user id sections.
                    hideDisplayMasterSection(false);
                hideDisplayPasswordSection(false);
                    trUserProfileNickName.setVisibility(View.VISIBLE);
                    trUserProfileGuestNickNameValidation.setVisibility(View.VISIBLE);
                    viewUserProfileNickNameSeperator.setVisibility(View.VISIBLE);
                    viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    trUserProfileChangeUserId.setVisibility(View.GONE);
                    trUserProfileUserIdDesc.setVisibility(View.GONE);
                    trUserProfilesUserId.setVisibility(View.GONE);

                    viewUserProfileUserIdDescSeperator.setVisibility(View.GONE);
                    viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    viewUserProfileChangeUserIdSeperator.setVisibility(View.GONE);
                    trUserProfilesEmail.setVisibility(View.VISIBLE);
                    trUserProfileEmailValidation.setVisibility(View.VISIBLE);
                    trSecurityPinNeeded.setVisibility(View.GONE);
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                } else {
                    // A guest in single pane keeps only the nickname, email and name fields;
                    // address, questions, password, passcode, user id, billing, enhanced security
                    // and duress PIN are all hidden.
                    llAddressNickName.setVisibility(View.GONE);
                    llUserProfilesSecurityQuestions.setVisibility(View.GONE);
                    llInstallationAddress.setVisibility(View.GONE);
                    llUserProfilesPassword.setVisibility(View.GONE);
                    llUserProfilesAlarmPasscode.setVisibility(View.GONE);
                    llUserProfilesUserId.setVisibility(View.GONE);
                    llUserProfilesBillingInfo.setVisibility(View.GONE);
                    llUserProfileNickName.setVisibility(View.VISIBLE);
                    llUserProfilesEmail.setVisibility(View.VISIBLE);
                    llEnhancedSecurity.setVisibility(View.GONE);
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                llUserProfilesDuressPin.setVisibility(View.GONE);
                }
        } else if(userType.equals("FULL")){
            // A full profile in dual pane hides the master sections but keeps the password section
            // and its user id.
            if (isDualPane) {
                hideDisplayMasterSection(false);
                hideDisplayPasswordSection(true);
                trUserProfileNickName.setVisibility(View.GONE);
                trUserProfileGuestNickNameValidation.setVisibility(View.GONE);
                viewUserProfileNickNameSeperator.setVisibility(View.GONE);
                trUserProfilesUserId.setVisibility(View.VISIBLE);
                // The user id link shows only while the profile is being created (uuid null); an
                // existing profile's user id cannot be changed from here.
                if (selectedUserProfile.getUuid() == null) {
                    viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
                    trUserProfileChangeUserId.setVisibility(View.VISIBLE);
                } else {
                    viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    trUserProfileChangeUserId.setVisibility(View.GONE);
                }
                trUserProfilesEmail.setVisibility(View.VISIBLE);
                trUserProfileEmailValidation.setVisibility(View.VISIBLE);
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
            } else {
                // Single-pane full profile: password and user id stay, master-only sections go,
                // and the user id link follows the same create-only rule.
                llAddressNickName.setVisibility(View.GONE);
                llUserProfilesSecurityQuestions.setVisibility(View.GONE);
                llInstallationAddress.setVisibility(View.GONE);
                llUserProfilesPassword.setVisibility(View.VISIBLE);
                llUserProfilesAlarmPasscode.setVisibility(View.GONE);
                llUserProfilesUserId.setVisibility(View.VISIBLE);
                llUserProfilesBillingInfo.setVisibility(View.GONE);
                llUserProfileNickName.setVisibility(View.GONE);
                if (selectedUserProfile.getUuid() == null) {
                    viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
                    llUserProfileChangeUserId.setVisibility(View.VISIBLE);
                } else {
                    viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    llUserProfileChangeUserId.setVisibility(View.GONE);
                }
                llUserProfilesEmail.setVisibility(View.VISIBLE);
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                llUserProfilesDuressPin.setVisibility(View.GONE);
            }

        } else if (userType.equals("CUSTOM")) {
            // A custom profile gets the same dual-pane layout as a full one, including the
            // create-only user id link.
            if (isDualPane) {
                hideDisplayMasterSection(false);
                hideDisplayPasswordSection(true);
                trUserProfileNickName.setVisibility(View.GONE);
                trUserProfileGuestNickNameValidation.setVisibility(View.GONE);
                viewUserProfileNickNameSeperator.setVisibility(View.GONE);
                trUserProfilesUserId.setVisibility(View.VISIBLE);
                if (selectedUserProfile.getUuid() == null) {
                    trUserProfileChangeUserId.setVisibility(View.VISIBLE);
                    viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
                } else {
                    trUserProfileChangeUserId.setVisibility(View.GONE);
                    viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                }

                trUserProfilesEmail.setVisibility(View.VISIBLE);
                trUserProfileEmailValidation.setVisibility(View.VISIBLE);
                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
            } else {
                // Single-pane custom profile; the user id link is first hidden and then shown
                // again only when uuid is null.
                llAddressNickName.setVisibility(View.GONE);
                llUserProfilesSecurityQuestions.setVisibility(View.GONE);
                llInstallationAddress.setVisibility(View.GONE);
                llUserProfilesPassword.setVisibility(View.VISIBLE);
                llUserProfileChangeUserId.setVisibility(View.GONE);
                llUserProfilesAlarmPasscode.setVisibility(View.GONE);
                llUserProfilesUserId.setVisibility(View.VISIBLE);
                llUserProfilesBillingInfo.setVisibility(View.GONE);
                llUserProfileNickName.setVisibility(View.GONE);
                if (selectedUserProfile.getUuid() == null) {
                    llUserProfileChangeUserId.setVisibility(View.VISIBLE);
                } else {
                    llUserProfileChangeUserId.setVisibility(View.GONE);
                }
                llUserProfilesEmail.setVisibility(View.VISIBLE);

                viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                llUserProfilesDuressPin.setVisibility(View.GONE);
            }

        } else {
            // Every other type, which includes MASTER, hides the email field, locks the name
            // fields and hides the delete button; steps later in refreshUI can show the delete
            // button again.
            if (isDualPane) {
                trUserProfilesEmail.setVisibility(View.GONE);
                trUserProfileEmailValidation.setVisibility(View.GONE);
            } else {
                llUserProfilesEmail.setVisibility(View.GONE);
            }
            etFirstName.setEnabled(false);
            etLastName.setEnabled(false);
            showDeleteButton(false);
            // The duress PIN section appears for these types only when the domain's misc features
            // include DURESS_PIN; with no domain config it is hidden.
            if (domainConfigData != null && domainConfigData.getFeaturesMisc().contains("DURESS_PIN")) {
                if (isDualPane) {
                    viewUserProfilesDuressPINSeparator.setVisibility(View.VISIBLE);
                    tvUserProfilesChangeDuressPINHeader.setVisibility(View.VISIBLE);
                    trUserProfilesDuressPINDescriptor.setVisibility(View.VISIBLE);
                    viewUserProfilesDuressPINExistingSeperator.setVisibility(View.VISIBLE);
                    trUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                    viewUserProfilesChangeDuressPinSeperator.setVisibility(View.VISIBLE);
                    trUserProfilesChangeDuressPin.setVisibility(View.VISIBLE);

                } else {
                    viewUserProfilesDuressPINSeparator.setVisibility(View.VISIBLE);
                    llUserProfilesDuressPin.setVisibility(View.VISIBLE);
                }
            } else {
                if (isDualPane) {
                    viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                    tvUserProfilesChangeDuressPINHeader.setVisibility(View.GONE);
                    trUserProfilesDuressPINDescriptor.setVisibility(View.GONE);
                    viewUserProfilesDuressPINExistingSeperator.setVisibility(View.GONE);
                    trUserProfilesDuressPINExisting.setVisibility(View.GONE);
                    viewUserProfilesChangeDuressPinSeperator.setVisibility(View.GONE);
                    trUserProfilesChangeDuressPin.setVisibility(View.GONE);

                } else {
                    viewUserProfilesDuressPINSeparator.setVisibility(View.GONE);
                    llUserProfilesDuressPin.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Dual-pane only. true shows the security question rows, the installation and billing rows
     * when BILLING is a domain feature, and the duress PIN, alarm passcode and security system
     * access rows when the gateway is "P"; false hides all of these regardless of domain or
     * gateway.
     */
    private void hideDisplayMasterSection(boolean action){
        if(action){
            trUserProfilesSecurityQuestionsTitle.setVisibility(View.VISIBLE);
            trUserProfilesSecurityQuestionsSubTitle.setVisibility(View.VISIBLE);
            trChangeSecurityQuestion.setVisibility(View.VISIBLE);
            viewUserProfilesSecurityQuestionsSubTitleSeperator.setVisibility(View.VISIBLE);
            trUserProfileSecurityQuestion1.setVisibility(View.VISIBLE);
            trUserProfileSecurityQuestion2.setVisibility(View.VISIBLE);
            trUserProfileSecurityQuestion3.setVisibility(View.VISIBLE);
            viewUserProfileSecurityQuestion1Seperator.setVisibility(View.VISIBLE);
            viewUserProfileSecurityQuestion2Seperator.setVisibility(View.VISIBLE);
            viewUserProfileSecurityQuestion3Seperator.setVisibility(View.VISIBLE);
            trChangeSecurityQuestion.setVisibility(View.VISIBLE);
            viewChangeSecurityQuestionSeperator.setVisibility(View.VISIBLE);
            if(domainConfigData != null && domainConfigData.getFeaturesMyAccount().contains("BILLING")){
                trAddressNickName.setVisibility(View.VISIBLE);
                trAddressNickNameValidation.setVisibility(View.VISIBLE);
                trUserProfilesInstallationInfoTitle.setVisibility(View.VISIBLE);
                viewUserProfilesInstallationInfoTitleSeparator.setVisibility(View.VISIBLE);
                trInstallationAddress.setVisibility(View.VISIBLE);
                viewInstallationAddressSeparator.setVisibility(View.VISIBLE);
                trUserProfilesBillingInfoTitle.setVisibility(View.VISIBLE);
                trUserProfilesBillingAddress.setVisibility(View.VISIBLE);
                trUserProfilesBillingEmail.setVisibility(View.VISIBLE);
                trUserProfilesBillingPhones.setVisibility(View.VISIBLE);
                viewUserProfilesBillingInfoTitleSeparator.setVisibility(View.VISIBLE);
                viewUserProfilesBillingPhonesSeperator.setVisibility(View.VISIBLE);
                trUserProfileBillingDescriptionDesc.setVisibility(View.VISIBLE);
                trUserProfileChangeBillingAddress.setVisibility(View.VISIBLE);
                viewUserProfileChangeBillingAddressSeparator.setVisibility(View.VISIBLE);
            }
            else{
                trAddressNickName.setVisibility(View.GONE);
                trAddressNickNameValidation.setVisibility(View.GONE);
                trUserProfilesInstallationInfoTitle.setVisibility(View.GONE);
                viewUserProfilesInstallationInfoTitleSeparator.setVisibility(View.GONE);
                trInstallationAddress.setVisibility(View.GONE);
                viewInstallationAddressSeparator.setVisibility(View.GONE);
                trUserProfilesBillingInfoTitle.setVisibility(View.GONE);
                trUserProfilesBillingAddress.setVisibility(View.GONE);
                trUserProfilesBillingEmail.setVisibility(View.GONE);
                trUserProfilesBillingPhones.setVisibility(View.GONE);
                viewUserProfilesBillingInfoTitleSeparator.setVisibility(View.GONE);
                viewUserProfilesBillingPhonesSeperator.setVisibility(View.GONE);
                trUserProfileBillingDescriptionDesc.setVisibility(View.GONE);
                trUserProfileChangeBillingAddress.setVisibility(View.GONE);
                viewUserProfileChangeBillingAddressSeparator.setVisibility(View.GONE);
            }
            if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                tvUserProfilesChangeDuressPINHeader.setVisibility(View.VISIBLE);
                trUserProfilesDuressPINDescriptor.setVisibility(View.VISIBLE);
                viewUserProfilesDuressPINExistingSeperator.setVisibility(View.VISIBLE);
                trUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.VISIBLE);
                trUserProfilesChangeDuressPin.setVisibility(View.VISIBLE);
                trUserProfileSecuritySystemAccess.setVisibility(View.VISIBLE);
                trUserProfileSecuritySystemAccessDesc.setVisibility(View.VISIBLE);
                viewUserProfileSecuritySystemAccessDescSeperator.setVisibility(View.VISIBLE);
                trUserProfilesAlarmPasscode.setVisibility(View.VISIBLE);
                viewUserProfilesAlarmPasscodeSeperator.setVisibility(View.VISIBLE);
                trChangeAlarmPasscode.setVisibility(View.VISIBLE);
                viewChangeAlarmPasscodeSeperator.setVisibility(View.VISIBLE);
            }
            else{
                tvUserProfilesChangeDuressPINHeader.setVisibility(View.GONE);
                trUserProfilesDuressPINDescriptor.setVisibility(View.GONE);
                viewUserProfilesDuressPINExistingSeperator.setVisibility(View.GONE);
                trUserProfilesDuressPINExisting.setVisibility(View.GONE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.GONE);
                trUserProfilesChangeDuressPin.setVisibility(View.GONE);
                trUserProfileSecuritySystemAccess.setVisibility(View.GONE);
                trUserProfileSecuritySystemAccessDesc.setVisibility(View.GONE);
                viewUserProfileSecuritySystemAccessDescSeperator.setVisibility(View.GONE);
                trUserProfilesAlarmPasscode.setVisibility(View.GONE);
                viewUserProfilesAlarmPasscodeSeperator.setVisibility(View.GONE);
                trChangeAlarmPasscode.setVisibility(View.GONE);
                viewChangeAlarmPasscodeSeperator.setVisibility(View.GONE);
            }

        }else {
            trUserProfilesInstallationInfoTitle.setVisibility(View.GONE);
            viewUserProfilesInstallationInfoTitleSeparator.setVisibility(View.GONE);
            trInstallationAddress.setVisibility(View.GONE);
            viewInstallationAddressSeparator.setVisibility(View.GONE);
            trUserProfilesBillingInfoTitle.setVisibility(View.GONE);
            trUserProfilesBillingAddress.setVisibility(View.GONE);
            trUserProfilesBillingEmail.setVisibility(View.GONE);
            trUserProfilesBillingPhones.setVisibility(View.GONE);
            viewUserProfilesBillingInfoTitleSeparator.setVisibility(View.GONE);
            viewUserProfilesBillingPhonesSeperator.setVisibility(View.GONE);
            trUserProfileBillingDescriptionDesc.setVisibility(View.GONE);
            trUserProfileChangeBillingAddress.setVisibility(View.GONE);
            viewUserProfileChangeBillingAddressSeparator.setVisibility(View.GONE);
            trChangeSecurityQuestion.setVisibility(View.GONE);
            trUserProfilesSecurityQuestionsTitle.setVisibility(View.GONE);
            trUserProfilesSecurityQuestionsSubTitle.setVisibility(View.GONE);
            viewUserProfilesSecurityQuestionsSubTitleSeperator.setVisibility(View.GONE);
            trUserProfileSecurityQuestion1.setVisibility(View.GONE);
            viewUserProfileSecurityQuestion1Seperator.setVisibility(View.GONE);
            trUserProfileSecurityQuestion2.setVisibility(View.GONE);
            viewUserProfileSecurityQuestion2Seperator.setVisibility(View.GONE);
            trUserProfileSecurityQuestion3.setVisibility(View.GONE);
            viewUserProfileSecurityQuestion3Seperator.setVisibility(View.GONE);
            trChangeSecurityQuestion.setVisibility(View.GONE);
            viewChangeSecurityQuestionSeperator.setVisibility(View.GONE);
            trUserProfileSecuritySystemAccess.setVisibility(View.GONE);
            trUserProfileSecuritySystemAccessDesc.setVisibility(View.GONE);
            viewUserProfileSecuritySystemAccessDescSeperator.setVisibility(View.GONE);
            trUserProfilesAlarmPasscode.setVisibility(View.GONE);
            viewUserProfilesAlarmPasscodeSeperator.setVisibility(View.GONE);
            trChangeAlarmPasscode.setVisibility(View.GONE);
            viewChangeAlarmPasscodeSeperator.setVisibility(View.GONE);
            trAddressNickName.setVisibility(View.GONE);
            trAddressNickNameValidation.setVisibility(View.GONE);
            tvUserProfilesChangeDuressPINHeader.setVisibility(View.GONE);
            trUserProfilesDuressPINDescriptor.setVisibility(View.GONE);
            viewUserProfilesDuressPINExistingSeperator.setVisibility(View.GONE);
            trUserProfilesDuressPINExisting.setVisibility(View.GONE);
            viewUserProfilesChangeDuressPinSeperator.setVisibility(View.GONE);
            trUserProfilesChangeDuressPin.setVisibility(View.GONE);
        }


    }

    /**
     * Dual-pane only; shows or hides the current password row, its change link and both separators
     * together.
     */
    private void hideDisplayPasswordSection(boolean status){
        if(status){
            trUserProfilesPassword.setVisibility(View.VISIBLE);
            viewUserProfilesPasswordSeperator.setVisibility(View.VISIBLE);
            trUserProfileChangePassword.setVisibility(View.VISIBLE);
            viewUserProfileChangePasswordSeperator.setVisibility(View.VISIBLE);
        }
        else{
            trUserProfilesPassword.setVisibility(View.GONE);
            viewUserProfilesPasswordSeperator.setVisibility(View.GONE);
            trUserProfileChangePassword.setVisibility(View.GONE);
            viewUserProfileChangePasswordSeperator.setVisibility(View.GONE);
        }
    }
    //Show or hide the delete button.
    private void showDeleteButton(boolean show) {
        // The save and cancel row's weight sum tracks how many buttons it holds: three while
        // delete is visible, two when delete is gone.
        if(show) {
            btnDeleteUserProfile.setVisibility(View.VISIBLE);
            llUserProfilesExpandedSaveCancel.setWeightSum(3);
        }
        else {
            btnDeleteUserProfile.setVisibility(View.GONE);
            llUserProfilesExpandedSaveCancel.setWeightSum(2);
        }
    }

    /**
     * Rebuilds the whole screen for the profile DLAppData currently holds. It resets a visible
     * baseline, picks the profile, clears the fields and errors, applies section visibility, then
     * fills an existing profile (uuid set) or a new one (uuid null), applies permission and domain
     * rules, and reloads changeAccountTypePermissions and both checkboxes.
     */
    public void refreshUI() {

        LLog.d ("UserProfiles", "refreshUI()");

        // Does nothing when the session has ended, leaving the views as they were.
        if(!DLAppData.instance().isSessionAlive) {
            return;
        }

        // A Save disabled by an earlier tap becomes usable again after any refresh.
        btnSaveUserProfile.setEnabled(true); // Reenable this button

        //Take user to top view/master view
        scrollPageUp();

        // visibility depending on single or dual pane layout
        if (isDualPane) {
            // Dual-pane baseline before the per-profile rules: PIN, permissions, enhanced
            // security, password and user id change rows are all shown, and later steps hide what
            // does not apply.
            tvChangeSecurityPINEnhancedHeader.setVisibility(View.VISIBLE);
            trUserProfilesAlarmPin.setVisibility(View.VISIBLE);
            viewUserProfilesAlarmPinSperator.setVisibility(View.VISIBLE);
            trUserProfilesSecurityPinLabel.setVisibility(View.VISIBLE);
            trUserProfilePINValidation.setVisibility(View.VISIBLE);
            viewChangePinSeperator.setVisibility(View.VISIBLE);
            viewUserProfilesPermissionsSeparator.setVisibility(View.VISIBLE);
            trUserProfilesPermissions.setVisibility(View.VISIBLE);
            trSecurityPinNeeded.setVisibility(View.VISIBLE);
            tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
            viewEnhancedSecuritySeparator.setVisibility(View.VISIBLE);
            trChangeSecurityPin.setVisibility(View.VISIBLE);
            trUserProfileChangePassword.setVisibility(View.VISIBLE);
            viewUserProfilesPasswordSeperator.setVisibility(View.VISIBLE);
            trUserProfileChangeUserId.setVisibility(View.VISIBLE);
            viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
            // The billing change row's listener is set again here, so a billing address loaded
            // after onActivityCreated makes the row tappable.
            if (DLAppData.instance().getBillingAddress() != null) {
                trUserProfileChangeBillingAddress.setOnClickListener(this);
            } else {
                trUserProfileChangeBillingAddress.setOnClickListener(null);
            }
           // A non-monitored ("N") gateway has no alarm PIN, so every PIN and enhanced security
           // row is hidden.
           if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("N")) {
                tvChangeSecurityPINEnhancedHeader.setVisibility(View.GONE);
                trUserProfilesAlarmPin.setVisibility(View.GONE);
                viewUserProfilesAlarmPinSperator.setVisibility(View.GONE);
                trUserProfilesSecurityPinLabel.setVisibility(View.GONE);
                trUserProfilePINValidation.setVisibility(View.GONE);
                viewChangePinSeperator.setVisibility(View.GONE);
                trSecurityPinNeeded.setVisibility(View.GONE);
                tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
                viewEnhancedSecuritySeparator.setVisibility(View.GONE);
                trChangeSecurityPin.setVisibility(View.GONE);
           }

        } else {
            // Single-pane baseline with the same purpose as the dual-pane one above.
            llUserProfilesPermissions.setVisibility(View.VISIBLE);
            llEnhancedSecurity.setVisibility(View.VISIBLE);
            tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
            viewEnhancedSecuritySeparator.setVisibility(View.VISIBLE);
            llChangeSecurityPin.setVisibility(View.VISIBLE);
            llUserProfileChangePassword.setVisibility(View.VISIBLE);
            viewUserProfilesPasswordSeperator.setVisibility(View.VISIBLE);
            llUserProfileChangeUserId.setVisibility(View.VISIBLE);
            viewUserProfilesUserIdSeperator.setVisibility(View.VISIBLE);
            // Same billing address rule as in onActivityCreated, applied on each refresh.
            if (DLAppData.instance().getBillingAddress() != null) {
                llUserProfileChangeBillingAddress.setOnClickListener(this);
                ivUserProfileChangeBillingAddress.setOnClickListener(this);
                llUserProfileChangeBillingAddressSub.setOnClickListener(this);
                tvUserProfileChangeBillingAddress.setOnClickListener(this);
            } else {
                llUserProfileChangeBillingAddress.setOnClickListener(null);
                ivUserProfileChangeBillingAddress.setOnClickListener(null);
                llUserProfileChangeBillingAddressSub.setOnClickListener(null);
                tvUserProfileChangeBillingAddress.setOnClickListener(null);
            }
        }

        // All three buttons start visible; showDeleteButton and the permission checks below settle
        // the delete and save buttons, and the cancel rule settles cancel.
        btnCancelUserProfile.setVisibility(View.VISIBLE);
        btnSaveUserProfile.setVisibility(View.VISIBLE);
        btnDeleteUserProfile.setVisibility(View.VISIBLE);

        // Picks the profile before anything reads selectedUserProfile below.
        setValidUserProfile();

        // Clears the fields and every error label, so nothing from the previous profile or the
        // previous save attempt stays on screen.
        etFirstName.setEnabled(true);
        etLastName.setEnabled(true);
        etUserProfilesEmail.setEnabled(true);
        etFirstName.setText("");
        etLastName.setText("");
        etUserProfilesEmail.setText("");
        etUserProfileGuestNickName.setText("");
        tvUserProfileFirstNameValidation.setVisibility(View.GONE);
        tvUserProfileLastNameValidation.setVisibility(View.GONE);
        tvUserProfileEmailValidation.setVisibility(View.GONE);
        tvUserProfileGuestNickNameValidation.setVisibility(View.GONE);
        tvUserProfileAddressNickNameValidation.setVisibility(View.GONE);
        tvUserProfilePasswordValidation.setVisibility(View.GONE);
        tvUserProfilePinValidation.setVisibility(View.GONE);
        tvUserProfileUserIdValidation.setVisibility(View.GONE);

        // Section visibility needs the profile type, so it runs only after setValidUserProfile.
        setSectionsVisibility(this.selectedUserProfile.getUserType());

        // An existing profile has a uuid; the else branch handles a profile still being created.
        if(this.selectedUserProfile.getUuid() != null) {

            // Shows the cached installation address only when its text is non-empty; otherwise the
            // field is cleared.
            if (DLAppData.instance().getGatewayInstallationAddress() != null && DLAppData.instance().getGatewayInstallationAddress().toString().length() != 0) {
                tvInstallationAddress.setText(DLAppData.instance().getGatewayInstallationAddress().toString());
            } else {
                tvInstallationAddress.setText("");
            }

            // Billing data is shown only on a master profile and only when DLAppData holds a
            // billing address.
            if(this.selectedUserProfile.getUserType().equals("MASTER")) {
                if (DLAppData.instance().getBillingAddress() != null) {
                    StringBuilder address = new StringBuilder ();
                    address.append(DLAppData.instance().getBillingAddress().getBillingAddress1());
                    // Builds the address with a line break after the first line; for example "1
                    // Main St", "Apt 4", "Dallas", "TX", "75001" gives "1 Main St, " then a new
                    // line then "Apt 4, Dallas, TX, 75001". A blank or null second line is left
                    // out together with its comma.
                    address.append(", \n");
                    if (DLAppData.instance().getBillingAddress().getBillingAddress2() != null &&
                            !DLAppData.instance().getBillingAddress().getBillingAddress2().trim().equals("")) {
                        address.append(DLAppData.instance().getBillingAddress().getBillingAddress2());
                        address.append(", ");
                    }
                    address.append(DLAppData.instance().getBillingAddress().getCity());
                    address.append(", ");
                    address.append(DLAppData.instance().getBillingAddress().getState());
                    address.append(", ");
                    address.append(DLAppData.instance().getBillingAddress().getZip());

                    tvUserProfileBillingAddress.setText(address.toString());
                    // On the DLI and TEFUK domains with a phone format configured, both phone
                    // numbers go through Utilities.phoneNumberMask; other domains show the stored
                    // values as they are. Mobile is always the first line and home the second.
                    if (domainConfigData != null && domainConfigData.getPhoneFormat() != null && (domainConfigData.getDomain().equalsIgnoreCase("DLI") || domainConfigData.getDomain().equalsIgnoreCase("TEFUK"))) {
                        String mobilePhone = Utilities.getInstance().phoneNumberMask(domainConfigData.getPhoneFormat(), DLAppData.instance().getBillingAddress().getMobilePhone());
                        String homePhone = Utilities.getInstance().phoneNumberMask(domainConfigData.getPhoneFormat(), DLAppData.instance().getBillingAddress().getHomePhone());

                        tvUserProfileBillingPhones.setText(mobilePhone + "\n" + homePhone);
                    } else {
                        tvUserProfileBillingPhones.setText(DLAppData.instance().getBillingAddress().getMobilePhone() + "\n" + DLAppData.instance().getBillingAddress().getHomePhone());
                    }
                    tvUserProfileBillingEmail.setText(DLAppData.instance().getBillingAddress().getEmailAddress());
                }
            }

            // Whether a duress PIN exists is only known from the server, so a master profile
            // starts the check in the background and AsyncTaskCheckIsDuressPinSet updates the
            // duress rows when it returns.
            if(this.selectedUserProfile.getUserType().equals("MASTER")) {
               new AsyncTaskCheckIsDuressPinSet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The typed values cleared above are replaced with the stored profile values.
            etUserProfilesEmail.setText(this.selectedUserProfile.getEmail());
            tvUserNameExpanded.setText(this.selectedUserProfile.getFirstName() + " " + this.selectedUserProfile.getLastName());
            etFirstName.setText(this.selectedUserProfile.getFirstName());
            etLastName.setText(this.selectedUserProfile.getLastName());

            // The address nickname comes from the first gateway's name; any exception is swallowed
            // and leaves the field as it was.
            try {
                Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
                etAddressNickname.setText(gateway.getName());
            } catch (Exception e) {
            }

            // The user id row shows the profile's user name.
            tvUserId.setText(this.selectedUserProfile.getUserName());

            // Security questions are filled only for a master profile that has them. The first two
            // are read without checks; the third row shows only when a third question exists and
            // its text is not empty.
            if (this.selectedUserProfile.getUserSelectedSecurityQuestion() != null && this.selectedUserProfile.getUserType().equals("MASTER")) {
                tvQuestion1.setText(this.selectedUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion1().getQuestion());
                tvQuestion2.setText(this.selectedUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion2().getQuestion());

                if (this.selectedUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3() != null &&
                        !"".equals(this.selectedUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3().getQuestion())) {
                    if(isDualPane) {
                        trUserProfileSecurityQuestion3.setVisibility(View.VISIBLE);
                        viewUserProfileSecurityQuestion3Seperator.setVisibility(View.VISIBLE);
                    }else{
                        tvUserProfileSecurityQuestion3.setVisibility(View.VISIBLE);
                    }
                    tvQuestion3.setText(this.selectedUserProfile.getUserSelectedSecurityQuestion().getSecurityQuestion3().getQuestion());
                } else {
                    if(isDualPane) {
                        trUserProfileSecurityQuestion3.setVisibility(View.GONE);
                        viewUserProfileSecurityQuestion3Seperator.setVisibility(View.GONE);
                    }else{
                        tvUserProfileSecurityQuestion3.setVisibility(View.GONE);
                    }
                }
            }

            // These rows get fixed resource strings; the actual passcode, PIN and password values
            // are not read here.
            tvAlarmPasscode.setText(R.string.user_profile_alarm_passcode_value);

            // The PIN row is filled only when the profile reports a PIN, either through
            // isAlarmPINSet or isHasAlarmPin; otherwise it keeps its layout text.
            if(this.selectedUserProfile.isAlarmPINSet() || this.selectedUserProfile.isHasAlarmPin()) {
                tvSecurityPin.setText(R.string.user_profile_security_pin_value);
            }

            tvPassword.setText(R.string.user_profile_current_password_value);
            tvDuressPin.setText(R.string.user_profile_security_pin_value);

            // An existing profile starts with the delete button; the permission check below
            // decides again when the signed-in user's permissions are available.
            showDeleteButton(true);

            // An existing guest's nickname is its user name and cannot be edited.
            if (this.selectedUserProfile.getUserType().equals("GUEST")) { //guest

                etUserProfileGuestNickName.setText(this.selectedUserProfile.getUserName());
                etUserProfileGuestNickName.setEnabled(false);
            }

            if(DLAppData.instance().getUserAuthentication() != null) {
                // Worked case: a non-master signed in with uuid 42 opening profile "42" gets
                // enable false, so names, email and enhanced security are locked; opening profile
                // "43" leaves them editable.
                if (DLAppData.instance().getUserAuthentication().isNonMaster())  {
                    // a non-master user can't edit their own profile here
                    boolean enable = (DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) ;
                    etFirstName.setEnabled(enable);
                    etLastName.setEnabled(enable);
                    etUserProfilesEmail.setEnabled(enable);
                    checkBoxEnhancedSecurity.setEnabled(enable);
                }
            }
            // Delete appears only for another user's profile and only when the signed-in user
            // holds all three DELETE_OTHER permissions; holding two of them hides it. Save appears
            // for any master profile, or for another user's profile when all three EDIT_OTHER
            // permissions are held.
            if(DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().getPermissions() != null) {
                ArrayList < String > permissions = DLAppData.instance().getUserAuthentication().getPermissions();
                if ((DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) &&
                        permissions.contains("DELETE_OTHER_GUEST_ACCOUNTS") &&
                        permissions.contains("DELETE_OTHER_CUSTOM_ACCOUNTS") &&
                        permissions.contains("DELETE_OTHER_FULL_ACCOUNTS")) {
                    showDeleteButton(true);
                } else {
                    showDeleteButton(false);
                }
                if (selectedUserProfile.getUserType().equals("MASTER") ||
                        ((DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) &&
                                (permissions.contains("EDIT_OTHER_GUEST_ACCOUNTS") &&
                                        permissions.contains("EDIT_OTHER_CUSTOM_ACCOUNTS") &&
                                        permissions.contains("EDIT_OTHER_FULL_ACCOUNTS")))) {
                    btnSaveUserProfile.setVisibility(View.VISIBLE);
                } else {
                    btnSaveUserProfile.setVisibility(View.GONE);
                }
            }
            // Cancel is hidden when a non-master views their own profile and the domain is DL or
            // there is no domain config.
            if (!selectedUserProfile.getUserType().equals("MASTER")
                    && (DLAppData.instance().getDomainConfig() == null || DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL"))
                    && DLAppData.instance().getUserAuthentication().getUuid() == Long.valueOf(this.selectedUserProfile.getUuid())) {
                btnCancelUserProfile.setVisibility(View.GONE);
            } else {
                btnCancelUserProfile.setVisibility(View.VISIBLE);
            }

            // A non-master signed-in user gets no permissions row on full or guest profiles; every
            // other case shows it, in the view set for the current layout.
            if (DLAppData.instance().getUserAuthentication() != null &&
                    !DLAppData.instance().getUserAuthentication().isMaster() &&
                    ("FULL".equalsIgnoreCase(selectedUserProfile.getUserType()) ||
                            "GUEST".equalsIgnoreCase(selectedUserProfile.getUserType()))) {
                if(isDualPane) {
                    viewUserProfilesPermissionsSeparator.setVisibility(View.GONE);
                    trUserProfilesPermissions.setVisibility(View.GONE);
                }else{
                    llUserProfilesPermissions.setVisibility(View.GONE);
                }

            }
            else {
                if(isDualPane) {
                    viewUserProfilesPermissionsSeparator.setVisibility(View.VISIBLE);
                    trUserProfilesPermissions.setVisibility(View.VISIBLE);
                }else{
                    llUserProfilesPermissions.setVisibility(View.VISIBLE);
                }
            }

            // On the DL domain a non-master viewing their own profile also loses the permissions,
            // enhanced security, PIN, password and user id change rows.
            if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL")) {
                if (!"MASTER".equals(selectedUserProfile.getUserType()) && DLAppData.instance().getUserAuthentication().getUuid() == Long.valueOf(selectedUserProfile.getUuid())) {

                    //Non-master user viewing their own profile
                    if (isDualPane) {
                        viewUserProfilesPermissionsSeparator.setVisibility(View.GONE);
                        trUserProfilesPermissions.setVisibility(View.GONE);

                        trSecurityPinNeeded.setVisibility(View.GONE);
                        tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
                        viewEnhancedSecuritySeparator.setVisibility(View.GONE);
                        trChangeSecurityPin.setVisibility(View.GONE);
                        trUserProfileChangePassword.setVisibility(View.GONE);
                        viewUserProfilesPasswordSeperator.setVisibility(View.GONE);
                        trUserProfileChangeUserId.setVisibility(View.GONE);
                        viewUserProfilesUserIdSeperator.setVisibility(View.GONE);

                    } else {
                        llUserProfilesPermissions.setVisibility(View.GONE);
                        llEnhancedSecurity.setVisibility(View.GONE);
                        tvChangeSecurityPINEnhancedDesc.setVisibility(View.GONE);
                        viewEnhancedSecuritySeparator.setVisibility(View.GONE);
                        viewEnhancedSecuritySeparator.setVisibility(View.GONE);

                        llChangeSecurityPin.setVisibility(View.GONE);
                        llUserProfileChangePassword.setVisibility(View.GONE);
                        viewUserProfilesPasswordSeperator.setVisibility(View.GONE);
                        llUserProfileChangeUserId.setVisibility(View.GONE);
                        viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    }

                }
            }
            else {
                // Without a domain config or on any other domain, a non-master viewing their own
                // profile loses only the permissions row and the user id change link.
                if (!"MASTER".equals(selectedUserProfile.getUserType()) && DLAppData.instance().getUserAuthentication().getUuid() == Long.valueOf(selectedUserProfile.getUuid())) {
                    if (isDualPane) {
                        viewUserProfilesPermissionsSeparator.setVisibility(View.GONE);
                        trUserProfilesPermissions.setVisibility(View.GONE);
                        trUserProfileChangeUserId.setVisibility(View.GONE);
                        viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    } else {
                        llUserProfilesPermissions.setVisibility(View.GONE);
                        llUserProfileChangeUserId.setVisibility(View.GONE);
                        viewUserProfilesUserIdSeperator.setVisibility(View.GONE);
                    }
                }
            }

            // With the SUBUSER_EDIT_PIN_PASSWD feature the PIN and password change links are shown
            // again, undoing any hiding above.
            if(domainConfigData != null && domainConfigData.getFeaturesMisc().contains("SUBUSER_EDIT_PIN_PASSWD")) {
                if(isDualPane) {
                    trChangeSecurityPin.setVisibility(View.VISIBLE);
                    tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
                    viewEnhancedSecuritySeparator.setVisibility(View.VISIBLE);
                    trUserProfileChangePassword.setVisibility(View.VISIBLE);
                    viewUserProfilesPasswordSeperator.setVisibility(View.VISIBLE);
                } else {
                    tvChangeSecurityPINEnhancedDesc.setVisibility(View.VISIBLE);
                    llChangeSecurityPin.setVisibility(View.VISIBLE);
                    llUserProfileChangePassword.setVisibility(View.VISIBLE);
                    viewUserProfilesPasswordSeperator.setVisibility(View.VISIBLE);
                }
            }
            // Existing profiles get "change" labels; the new profile flow below uses "create"
            // labels instead.
            tvChangeCreateUserId.setText(getResources().getString(R.string.user_profile_change_user_id));
            tvChangeCreatePassword.setText(getResources().getString(R.string.user_profile_change_password));
            tvChangeCreatePasscode.setText(getResources().getString(R.string.user_profile_change_alarm_passcode));
            // The PIN link reads change when a PIN is known set and create otherwise.
            if(this.selectedUserProfile.isAlarmPINSet() || this.selectedUserProfile.isHasAlarmPin()) {
                tvChangeCreateSecurityPin.setText(getResources().getString(R.string.user_profile_change_alarm_pin));
                tvSecurityPin.setText(R.string.user_profile_security_pin_value);
            } else {
                tvChangeCreateSecurityPin.setText(getResources().getString(R.string.user_profile_create_alarm_pin));
            }
            // This label starts as change; AsyncTaskCheckIsDuressPinSet can switch it to create
            // once the server answers.
            tvChangeCreateDuressPin.setText(getResources().getString(R.string.user_profile_change_duress_pin));

        } else { //create new User Profile flow
            // New profile title follows the type; any other type keeps the cleared title.
            if(this.selectedUserProfile.getUserType().equals("GUEST")) {
                tvUserNameExpanded.setText(getResources().getString(R.string.user_profile_create_new_guest_profile));
            } else if(this.selectedUserProfile.getUserType().equals("CUSTOM")) {
                tvUserNameExpanded.setText(getResources().getString(R.string.user_profile_create_new_custom_profile));
            } else if(this.selectedUserProfile.getUserType().equals("FULL")) {
                tvUserNameExpanded.setText(getResources().getString(R.string.user_profile_create_new_full_profile));
            }
            // A new profile has nothing to change yet, so every link reads create.
            tvChangeCreateUserId.setText(getResources().getString(R.string.user_profile_create_user_id));
            tvChangeCreatePassword.setText(getResources().getString(R.string.user_profile_create_password));
            tvChangeCreatePasscode.setText(getResources().getString(R.string.user_profile_create_alarm_passcode));
            if(selectedUserProfile != null && (this.selectedUserProfile.isAlarmPINSet() || this.selectedUserProfile.isHasAlarmPin())) {
                tvChangeCreateSecurityPin.setText(getResources().getString(R.string.user_profile_change_alarm_pin));
                tvSecurityPin.setText(R.string.user_profile_security_pin_value);
            } else {
                tvChangeCreateSecurityPin.setText(getResources().getString(R.string.user_profile_create_alarm_pin));
            }
            // Puts back what onFragmentPaused stored before a change screen opened, so typed names
            // and email survive the round trip.
            etFirstName.setText(this.selectedUserProfile.getFirstName());
            etLastName.setText(this.selectedUserProfile.getLastName());
            etUserProfilesEmail.setText(this.selectedUserProfile.getEmail());
            tvUserId.setText(this.selectedUserProfile.getUserName());
            // A new guest's nickname is the profile's user name and stays editable until the
            // profile exists.
            etUserProfileGuestNickName.setText(this.selectedUserProfile.getUserName());
            etUserProfileGuestNickName.setEnabled(true);
            // A profile that does not exist yet cannot be deleted.
            showDeleteButton(false);
            // The password row is filled from the profile DLAppData holds, which
            // setValidUserProfile also made the selected one.
            if(DLAppData.instance().getUserProfile().isPasswordSet()) {
                tvPassword.setText(R.string.user_profile_current_password_value);
            }
        }

        // Reloads the permissions payload from the profile and marks it as not changing account
        // type, so a later update sends the stored flags plus any checkbox changes.
        changeAccountTypePermissions.setUserType(selectedUserProfile.getUserType());
        changeAccountTypePermissions.isChangeAccountType = false;
        changeAccountTypePermissions.setIsAddRemovePrograms(selectedUserProfile.getIsAddRemovePrograms());
        changeAccountTypePermissions.setIsCreateAccounts(selectedUserProfile.getIsCreateAccounts());
        changeAccountTypePermissions.setIsDeleteAccounts(selectedUserProfile.getIsDeleteAccounts());
        changeAccountTypePermissions.setIsEditAccounts(selectedUserProfile.getIsEditAccounts());
        changeAccountTypePermissions.setIsEnhancedSecurity(selectedUserProfile.getIsEnhancedSecurity());
        changeAccountTypePermissions.setQuickLogin(selectedUserProfile.isQuickLogin());

        // setChecked runs before the listener is replaced; if the state changes, the listener from
        // an earlier refresh fires and writes the same value just loaded.
        checkBoxEnhancedSecurity.setChecked(selectedUserProfile.getIsEnhancedSecurity());
        // A new listener replaces the old one on every refresh, so only one ever writes into
        // changeAccountTypePermissions.
        checkBoxEnhancedSecurity.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeAccountTypePermissions.setIsEnhancedSecurity(true);
                } else {
                    changeAccountTypePermissions.setIsEnhancedSecurity(false);
                }

            }
        });

        // An existing profile shows its saved quick login value; a new profile starts checked. The
        // payload is only sent for existing profiles, where the box and the payload start equal.
        if(this.selectedUserProfile.getUuid() != null) {
            checkBoxQuickLogin.setChecked(selectedUserProfile.isQuickLogin());
        }
        else {
            checkBoxQuickLogin.setChecked(true);
        }
        checkBoxQuickLogin.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changeAccountTypePermissions.setQuickLogin(true);
                } else {
                    changeAccountTypePermissions.setQuickLogin(false);
                }

            }
        });


        // The PIN label reads optional for every type except MASTER, which gets the plain label.
        if (!"MASTER".equals(selectedUserProfile.getUserType())) {
            tvSecurityPinLabel.setText (getResources ().getString(R.string.user_profile_security_pin_optional));
        } else {
            tvSecurityPinLabel.setText (getResources().getString(R.string.user_profile_security_pin));
        }
    }

    /**
     * This will check for the valid user profile
     * if profile does not exist it will take the first user profile
     */
    void setValidUserProfile() {

        // Uses the profile DLAppData holds; only when it has none does it take the first entry of
        // the profile list, which must then be non-empty. When both are null, selectedUserProfile
        // keeps its previous value.
        if (DLAppData.instance().getUserProfile() == null) {
            if(DLAppData.instance().getArrayListUserProfiles() != null) {
                selectedUserProfile = DLAppData.instance().getArrayListUserProfiles().get(0);
            }
        } else {
            selectedUserProfile = DLAppData.instance().getUserProfile();
        }
    }

    /**
     * FOCUS_UP scrolls the scroll view to its very top.
     */
    private void scrollPageUp() {
        scrollViewUserProfileExpanded.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Routes every click by view id; the single-pane ids and the dual-pane row ids of the same
     * action share a branch, so both layouts reach the same code.
     */
    @Override
    public void onClick(View v) {

        // Permissions link, from any of its single-pane parts or the dual-pane row.
        if (v.getId() == R.id.llUserProfilesPermissions || (v.getId() == R.id.ivUserProfilesPermissions) || (v.getId() == R.id.tvUserProfilesPermissions) || (v.getId() == R.id.llUserProfilesPermissionsSub) ||
                v.getId() == R.id.trUserProfilesPermissions) {
            // Opens only for a master, for a profile still being created, or for a profile that is
            // not the signed-in user's own; a non-master tapping their own permissions gets no
            // response.
            if (DLAppData.instance().getUserAuthentication().isMaster() || selectedUserProfile.getUuid() == null
                    || DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) {
                // Typed values are copied into the profile first so they come back when refreshUI
                // runs after the change screen.
                onFragmentPaused();
                if(isDualPane) {
                    // Dual pane publishes the profile through DLAppData before asking the parent
                    // to switch panes.
                    DLAppData.instance().setUserProfile(selectedUserProfile);
                    iUserProfilesListener.userProfilesPermissionsClick();
                } else {
                    // Single pane opens the change screen as its own activity; selectedUserProfile
                    // normally came from DLAppData.getUserProfile in setValidUserProfile.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangePermissionsActivity.class);
                    startActivity(intent);
                }
            }
        } else if ((v.getId() == R.id.llChangeAlarmPasscode) || (v.getId() == R.id.ivChangeAlarmPasscode) || (v.getId() == R.id.tvChangeCreatePasscode)  ||  (v.getId() == R.id.trChangeAlarmPasscode)) {

                    // The alarm passcode link has no permission gate.
                    onFragmentPaused();
                    if(isDualPane) {
                        DLAppData.instance().setUserProfile(selectedUserProfile);
                        iUserProfilesListener.userProfileChangeAlarmPasscodeClick();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UserProfileChangeAlarmPasscodeActivity.class);
                        startActivity(intent);
                    }
        } else if ((v.getId() == R.id.llChangeSecurityPin) || (v.getId() == R.id.tvChangeCreateSecurityPin) || (v.getId() == R.id.ivChangeSecurityPin) || ((v.getId() == R.id.trChangeSecurityPin))) {
            // The PIN gate also opens for any domain other than DL when a domain config exists.
            // For example a non-master with uuid 7 on profile "7" gets nothing on DL but opens the
            // screen on another domain.
            if (DLAppData.instance().getUserAuthentication().isMaster()
                    || (DLAppData.instance().getDomainConfig() != null && !DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL"))
                    || selectedUserProfile.getUuid() == null
                    || DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) {
                onFragmentPaused();
                if (isDualPane) {
                    DLAppData.instance().setUserProfile(selectedUserProfile);
                    iUserProfilesListener.userProfileChangeSecurityPinClick();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangeAlarmPinActivity.class);
                    startActivity(intent);
                }
            }
        } else if ((v.getId() == R.id.llUserProfilesDuressPin) || (v.getId() == R.id.tvChangeCreateDuressPin) || (v.getId() == R.id.ivUserProfileChangeDuressPIN) || ((v.getId() == R.id.trUserProfilesChangeDuressPin))) {
            // Duress PIN link, gated like permissions: master, new profile, or another user's
            // profile.
            if (DLAppData.instance().getUserAuthentication().isMaster() || selectedUserProfile.getUuid() == null
                    || DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) {
                onFragmentPaused();
                if (isDualPane) {
                    DLAppData.instance().setUserProfile(selectedUserProfile);
                    iUserProfilesListener.userProfilesChangeDuressPinClick();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangeDuressPinActivity.class);
                    startActivity(intent);
                }
            }
        } else if ((v.getId() == R.id.llChangeSecurityQuestion) || (v.getId() == R.id.tvChangeSecurityQuestion) || (v.getId() == R.id.ivChangeSecurityQuestion) || ((v.getId() == R.id.trChangeSecurityQuestion))) {

            // The security question link has no gate and, unlike the gated links, does not call
            // onFragmentPaused first.
            if (isDualPane) {
                DLAppData.instance().setUserProfile(selectedUserProfile);
                iUserProfilesListener.userProfileChangeSecurityQuestionClick();
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserProfileChangeSecurityQuestionActivity.class);
                startActivity(intent);
            }

        } else if ((v.getId() == R.id.llUserProfileChangePassword) || (v.getId() == R.id.tvChangeCreatePassword) || (v.getId() == R.id.ivUserProfileChangePassword) || ((v.getId() == R.id.trUserProfileChangePassword))) {
            // The password gate matches the PIN gate, including the non-DL domain case.
            if (DLAppData.instance().getUserAuthentication().isMaster()
                    || (DLAppData.instance().getDomainConfig() != null && !DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL"))
                    || selectedUserProfile.getUuid() == null
                    || DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) {
                onFragmentPaused();
                if (isDualPane) {
                    DLAppData.instance().setUserProfile(selectedUserProfile);
                    iUserProfilesListener.userProfilesChangePasswordClick();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangePasswordActivity.class);
                    startActivity(intent);
                }

            }
        } else if ((v.getId() == R.id.llUserProfileChangeUserId) || (v.getId() == R.id.ivUserProfileChangeUserId) || (v.getId() == R.id.tvChangeCreateUserId) || (v.getId() == R.id.llUserProfileChangeUserIdSub) || (v.getId() == R.id.trUserProfileChangeUserId)) {
            // The user id gate matches permissions: master, new profile, or another user's
            // profile.
            if (DLAppData.instance().getUserAuthentication().isMaster() || selectedUserProfile.getUuid() == null
                    || DLAppData.instance().getUserAuthentication().getUuid() != Long.valueOf(selectedUserProfile.getUuid())) {
                onFragmentPaused();
                if (isDualPane) {
                    DLAppData.instance().setUserProfile(selectedUserProfile);
                    iUserProfilesListener.userProfilesChangeUserIdClick();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangeUserIdActivity.class);
                    startActivity(intent);
                }

            }
        } else if (v.getId() == R.id.llUserProfileChangeBillingAddress || (v.getId() == R.id.ivUserProfileChangeBillingAddress)
                || (v.getId() == R.id.tvUserProfileChangeBillingAddress) || (v.getId() == R.id.llUserProfileChangeBillingAddressSub) || (v.getId() == R.id.trUserProfileChangeBillingAddress)) {
            // The billing link is only reachable while listeners are attached, which needs a
            // cached billing address; it does not call onFragmentPaused.
            if(isDualPane) {
                DLAppData.instance().setUserProfile(selectedUserProfile);
                iUserProfilesListener.userProfilesChangeBillingInfoClick();
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserProfileChangeBillingAddressActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btnDeleteUserProfile) {
            // Delete asks for confirmation in the shared warning dialog layout, with titles and
            // button texts set for profile deletion.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final View borderlessDialog = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = borderlessDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.user_profiles_delete_dialog_header);

            TextView tvInfo = borderlessDialog.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.user_profiles_delete_dialog_message);
            TextView btnCancel = borderlessDialog.findViewById(R.id.btnCancel);

            btnCancel.setText(getString(R.string.user_profiles_delete_dialog_cancel));
            TextView btnOK = borderlessDialog.findViewById(R.id.btnDelete);

            btnOK.setText(getString (R.string.user_profiles_delete_dialog_confirm));

            // The dialog is created before the button listeners so both listeners can dismiss it.
            final AlertDialog alertDialog = alertDialogBuilder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                            alertDialog.dismiss();
                        }
                    });
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The profile's uuid is the task parameter; the task deletes by that id on the
                    // current gateway.
                    AsyncTaskDeleteUserProfile asyncTaskDeleteUserProfile = new AsyncTaskDeleteUserProfile();
                    asyncTaskDeleteUserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedUserProfile.getUuid());
                    alertDialog.dismiss();
                        }
                    });
            // Zero padding lets the custom layout fill the dialog.
            alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
            alertDialog.show();

            // Focus goes to the dialog title once the dialog shows, when accessibility is on.
            TextView header = borderlessDialog.findViewById(R.id.tvTitle);
            focusDialogHeader(header);
        } else if (v.getId() == R.id.btnCancelUserProfile) {
            // Cancel reuses the same warning layout with the generic cancel texts.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final View borderlessDialog = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = borderlessDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.generic_cancel_dialog_header);

            TextView tvInfo = borderlessDialog.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.generic_cancel_dialog_message);
            TextView btnCancel = borderlessDialog.findViewById(R.id.btnCancel);

            btnCancel.setText(R.string.generic_cancel_dialog_cancel);
            TextView btnOK = borderlessDialog.findViewById(R.id.btnDelete);

            btnOK.setText(R.string.generic_cancel_dialog_confirm);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Exit if not dualpane.
                    alertDialog.dismiss();
                    // In dual pane an existing profile is reloaded through refreshUI, dropping
                    // unsaved edits, and a new profile asks the parent to start a fresh creation;
                    // single pane closes the activity.
                    if (isDualPane) {
                        if(selectedUserProfile.getUuid() != null){
                            refreshUI();
                        } else {
                            iUserProfilesListener.userProfilesCreateNew();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            });
            alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
            alertDialog.show();

            TextView header = borderlessDialog.findViewById(R.id.tvTitle);
            focusDialogHeader(header);
        } else if (v.getId() == R.id.btnSaveUserProfile) {
            // Disabled first so the button cannot start a second save while this one runs.
            btnSaveUserProfile.setEnabled(false);
            // Validation shows every failing error label at once; on success the typed values are
            // copied and the save starts.
            if (isInputValidated()) {
                selectedUserProfile.setFirstName(etFirstName.getText().toString().trim());
                selectedUserProfile.setLastName (etLastName.getText().toString().trim());
                selectedUserProfile.setEmail(etUserProfilesEmail.getText().toString().trim());

                //set default values
                switch (selectedUserProfile.getUserType()) {
                    // Guests never get account management flags, and their user name is the
                    // trimmed nickname.
                    case "GUEST":
                        selectedUserProfile.setIsDeleteAccounts(false);
                        selectedUserProfile.setIsEditAccounts(false);
                        selectedUserProfile.setIsAddRemovePrograms(false);
                        selectedUserProfile.setIsCreateAccounts(false);

                        selectedUserProfile.setUserName(etUserProfileGuestNickName.getText().toString().trim());
                        break;
                    // Full profiles always carry all four account flags.
                    case "FULL":
                        selectedUserProfile.setIsDeleteAccounts(true);
                        selectedUserProfile.setIsEditAccounts(true);
                        selectedUserProfile.setIsAddRemovePrograms(true);
                        selectedUserProfile.setIsCreateAccounts(true);
                        break;
                    // Custom profiles keep the flags set on the permissions screen.
                    case "CUSTOM":
                        break;
                    // A master also gets all four flags and sends the address nickname as a device
                    // change; the returned request id is not kept, and the new name is applied
                    // when it comes back through onDeviceChanged.
                    case "MASTER":
                        selectedUserProfile.setIsDeleteAccounts(true);
                        selectedUserProfile.setIsEditAccounts(true);
                        selectedUserProfile.setIsAddRemovePrograms(true);
                        selectedUserProfile.setIsCreateAccounts(true);
                        sendChange ("name", etAddressNickname.getText().toString());
                        break;
                }

               // A disabled box counts as off, so a non-master saving their own profile always
               // stores enhanced security as false.
               selectedUserProfile.setIsEnhancedSecurity(checkBoxEnhancedSecurity.isEnabled() && checkBoxEnhancedSecurity.isChecked());

                // The task creates or updates by the profile's uuid and handles the button and
                // navigation when it finishes.
                AsyncTaskCreateUpdateUserProfile asyncTaskCreateNewUserProfile = new AsyncTaskCreateUpdateUserProfile();
                asyncTaskCreateNewUserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedUserProfile);
            } else {
                // On failure the button is enabled again and the first visible error gets focus.
                btnSaveUserProfile.setEnabled(true);

                requestFocusForActiveErrorView(tvUserProfileFirstNameValidation, tvUserProfileLastNameValidation,
                        tvUserProfileEmailValidation, tvUserProfileUserIdValidation, tvUserProfilePasswordValidation,
                        tvUserProfilePinValidation);
            }
        } else if (v.getId() == R.id.btnRemoveDuressPin) {
            // Duress PIN removal asks for confirmation with its own texts in the shared warning
            // layout.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final View borderlessDialog = inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = borderlessDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.user_profile_remove_duress_pin_header);

            TextView tvInfo = borderlessDialog.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.user_profile_remove_duress_pin_message);
            TextView btnCancel = borderlessDialog.findViewById(R.id.btnCancel);

            btnCancel.setText(getString(R.string.user_profile_remove_duress_pin_cancel));
            TextView btnOK = borderlessDialog.findViewById(R.id.btnDelete);

            btnOK.setText(getString (R.string.user_profile_remove_duress_pin_confirm));

            final AlertDialog alertDialog = alertDialogBuilder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before the removal task starts, and the task shows its own
                    // progress dialog.
                    alertDialog.dismiss();
                    AsyncTaskDeleteDuressPin asyncTaskDeleteDuressPIN = new AsyncTaskDeleteDuressPin();
                    asyncTaskDeleteDuressPIN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedUserProfile.getUuid());
                }
            });
            alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
            alertDialog.show();

            TextView header = borderlessDialog.findViewById(R.id.tvTitle);
            focusDialogHeader(header);
        } else if (v.getId() == R.id.buttonViewInSolutionCenter) {

            // Fetches a web token and opens the help page for user profiles through
            // GetATSWebTokenTask on the thread pool.
            GetATSWebTokenTask atsAsync = new GetATSWebTokenTask(getActivity(), DLAppData.instance().getRestManager().getHelpURLs().getUserProfiles());
            atsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (v.getId() == R.id.trSecurityPinNeeded || v.getId() == R.id.llEnhancedSecurity) {
            // performClick toggles the box, which runs its listener and updates
            // changeAccountTypePermissions; the spoken description is rebuilt afterwards so it
            // reports the new state.
            checkBoxEnhancedSecurity.performClick();
            if(isDualPane){
                trSecurityPinNeeded.setContentDescription(getString(R.string.user_profile_security_pin_enhanced_require) + " " + (checkBoxEnhancedSecurity.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }else{
                llEnhancedSecurity.setContentDescription(getString(R.string.user_profile_security_pin_enhanced_require) + " " + (checkBoxEnhancedSecurity.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }
        }
    }


    /**
     * Moves accessibility focus to a dialog title, only when an accessibility service is on.
     */
    private void focusDialogHeader(TextView header) {
        AccessibilityManager accessMan = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(accessMan.isEnabled()) {
            final TextView textViewHeader = header;
            // The 500 ms delay gives the dialog time to show before its title is focused.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (textViewHeader != null) {
                        textViewHeader.setFocusable(true);
                        // After focusing, the title's content description is set to the
                        // R.string.activity_label_blank_for_cato text.
                        textViewHeader.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                        textViewHeader.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                    }
                }
            }, 500);
        }
    }

    /**
     * Takes error labels in priority order and acts on the first visible one only: scrolls to it,
     * gives it accessibility focus and moves input focus to the field it belongs to.
     */
    private void requestFocusForActiveErrorView(View... errorViews) {
        for (View errorView : errorViews) {
            if (errorView.getVisibility() == View.VISIBLE) {
                scrollViewUserProfileExpanded.smoothScrollTo(0, errorView.getBottom());
                errorView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                switch(errorView.getId()) {
                    case R.id.tvUserProfileFirstNameValidation:
                        etFirstName.requestFocus();
                        // Text fields get focus and the keyboard is toggled; the user id, password
                        // and PIN errors focus their change links instead, because those values
                        // are set on separate screens.
                        Utilities.toggleSoftKeyboard(getActivity(), etFirstName, 2800);
                        break;
                    case R.id.tvUserProfileLastNameValidation:
                        etLastName.requestFocus();
                        Utilities.toggleSoftKeyboard(getActivity(), etLastName, 2800);
                        break;
                    case R.id.tvUserProfileEmailValidation:
                        etUserProfilesEmail.requestFocus();
                        Utilities.toggleSoftKeyboard(getActivity(), etUserProfilesEmail, 2800);
                        break;
                    case R.id.tvUserProfileUserIdValidation:
                        tvChangeCreateUserId.requestFocus();
                        break;
                    case R.id.tvUserProfilePasswordValidation:
                        tvChangeCreatePassword.requestFocus();
                        break;
                    case R.id.tvUserProfilePinValidation:
                        tvChangeCreateSecurityPin.requestFocus();
                        break;
                    default:
                        break;
                }
                // Stops after the first visible error, so with both name errors shown only the
                // first name field gets focus.
                break;
            }
        }
    }

    /**
     * This is generic validation for all profiles
     */
    private boolean isInputValidated() {

        // Every check runs even after one fails, so all failing fields show their errors together;
        // the method returns false if any check failed.
        boolean bInputValidated = true;
        if (selectedUserProfile.getUserType().equals("GUEST")) {
            // Names are checked after trimming, so a field of spaces counts as empty.
            if (etFirstName.getText().toString().trim().length() == 0) {
                tvUserProfileFirstNameValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else {
                tvUserProfileFirstNameValidation.setVisibility(View.GONE);
            }
            if (etLastName.getText().toString().trim().length() == 0) {
                tvUserProfileLastNameValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else {
                tvUserProfileLastNameValidation.setVisibility(View.GONE);
            }
            // Email must be non-empty and match Patterns.EMAIL_ADDRESS; "ann@example" without a
            // domain ending fails the pattern.
            if (TextUtils.isEmpty(etUserProfilesEmail.getText())) {
                tvUserProfileEmailValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(etUserProfilesEmail.getText()).matches()) {
                tvUserProfileEmailValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else {
                // Only the guest branch applies the length limit from R.integer.max_email_length.
                int nMaxEmailLength = getActivity().getResources().getInteger(R.integer.max_email_length);
                if (etUserProfilesEmail.getText().length() > nMaxEmailLength) {
                    tvUserProfileEmailValidation.setVisibility(View.VISIBLE);
                    bInputValidated = false;
                } else {
                    tvUserProfileEmailValidation.setVisibility(View.GONE);
                }
            }
            // The nickname must be non-empty after trimming and contain only ASCII letters and
            // digits. The pattern runs on the untrimmed text, so "Bob2" passes while "Bob 2" and "
            // Bob" fail and get the special character message.
            if (etUserProfileGuestNickName.getText().toString().trim().length() == 0) {
                tvUserProfileGuestNickNameValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else {
                if (etUserProfileGuestNickName.getText().toString().matches("[a-zA-Z0-9]*")) {
                    tvUserProfileGuestNickNameValidation.setVisibility(View.GONE);
                } else {
                    tvUserProfileGuestNickNameValidation.setText(getResources().getString(R.string.user_profile_nickname_contains_special_char));
                    tvUserProfileGuestNickNameValidation.setVisibility(View.VISIBLE);
                    bInputValidated = false;
                }
            }

            // A new guest must have an alarm PIN set before saving; an existing guest passes this
            // check.
            if (selectedUserProfile.getUuid() == null && !selectedUserProfile.isAlarmPINSet()) {
                tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextValidation));
                tvUserProfilePinValidation.setVisibility(View.VISIBLE);
                bInputValidated = false;
            } else {
                tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                tvUserProfilePinValidation.setVisibility(View.GONE);
            }

        } else if (selectedUserProfile.getUserType().equals("CUSTOM") || selectedUserProfile.getUserType().equals("FULL")) {
            // Full and custom profiles share the name and email rules, without the guest's email
            // length check.
            if (etFirstName.getText().toString().trim().length() == 0) {
                tvUserProfileFirstNameValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvUserProfileFirstNameValidation.setVisibility(View.GONE);
            }

            if (etLastName.getText().toString().trim().length() == 0) {
                tvUserProfileLastNameValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvUserProfileLastNameValidation.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(etUserProfilesEmail.getText())) {
                tvUserProfileEmailValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(etUserProfilesEmail.getText()).matches()) {
                tvUserProfileEmailValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvUserProfileEmailValidation.setVisibility(View.GONE);
            }

            //UserID you are not editing. If newly created, it must meet requirements
            if(selectedUserProfile.getUuid() == null && !selectedUserProfile.isUserIdSet()) {
                // A new full or custom profile must have a user id set on its own screen before
                // saving.
                tvUserIdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextValidation));
                tvUserProfileUserIdValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvUserIdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                tvUserProfileUserIdValidation.setVisibility(View.GONE);
            }

            //Password you are not editing. If newly created, it must meet requirements
            if (selectedUserProfile.getUuid() == null && !selectedUserProfile.isPasswordSet()) {
                // A new full or custom profile must also have a password set before saving.
                tvPasswordLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextValidation));
                tvUserProfilePasswordValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvPasswordLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                tvUserProfilePasswordValidation.setVisibility(View.GONE);
            }

            // On a "P" gateway a new full or custom profile also needs an alarm PIN.
            if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                if (selectedUserProfile.getUuid() == null && !selectedUserProfile.isAlarmPINSet()) {
                    tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextValidation));
                    tvUserProfilePinValidation.setVisibility(View.VISIBLE); //Show error.
                    bInputValidated = false;
                } else {
                    tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                    tvUserProfilePinValidation.setVisibility(View.GONE);
                }
            }

            //If enhanced security is required, make sure there is Alarm PIN
            if (checkBoxEnhancedSecurity.isChecked()) {
                // With enhanced security checked an alarm PIN is required: an existing profile
                // checks isHasAlarmPin, a new one checks isAlarmPINSet. This can show the PIN
                // error even when the previous check cleared it.
                if ((selectedUserProfile.getUuid() != null && !selectedUserProfile.isHasAlarmPin()) ||
                        (selectedUserProfile.getUuid() == null && !selectedUserProfile.isAlarmPINSet())) {
                    tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextValidation));
                    tvUserProfilePinValidation.setVisibility(View.VISIBLE); //Show error.
                    bInputValidated = false;
                } else {
                    tvSecurityPinLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary4));
                    tvUserProfilePinValidation.setVisibility(View.GONE);
                }
            }

        } else if (selectedUserProfile.getUserType().equals("MASTER")) {
            // A master needs a non-blank address nickname, since Save sends it as the gateway
            // name.
            if (etAddressNickname.getText().toString().trim().length() == 0) {
                tvUserProfileAddressNickNameValidation.setVisibility(View.VISIBLE); //Show error.
                bInputValidated = false;
            } else {
                tvUserProfileAddressNickNameValidation.setVisibility(View.GONE);
            }
        }

        // Profile types not matched above pass with no checks.
        return bInputValidated;
    }

    /*
     * Method to show progress dialog, calls deleteProfile async task
     */
    private class AsyncTaskDeleteUserProfile extends AsyncTask<String, Integer, BaseMessageString> {
        /**
         * The progress dialog is built when the task is constructed, so the fragment must be
         * attached then.
         */
        private final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // Hides the keyboard and shows the wait message in the custom typeface span before the
            // request starts.
            super.onPreExecute();

            // adding keyboard hide functionality on save or delete
            Utilities.getInstance().hideKeyboard(getActivity());

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProgressDialog.setMessage(spannableString);
            mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(String... param) {
            BaseMessageString ret = null;
            try {
                // Deletes on the current gateway by uuid; a RestServicesException is printed and
                // gives a null result.
                ret = DLAppData.instance().getRestManager().deleteUserProfile(DLAppData.instance().getGatewayId(), param[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Success requires a result with status "0"; null or any other status shows the
            // network error toast.
            if(result != null && result.status.equals("0")) {
                //Update Accounts Object
                DLAppData.instance().setUserProfile(DLAppData.instance().getArrayListUserProfiles().get(0));

                 // Dual pane asks the parent to reload its profile list; single pane closes the
                 // activity.
                 if (isDualPane) {
                    //Refreshing Side Bar for deletion.
                    iUserProfilesListener.userProfilesRefreshSideList();

                } else {
                    getActivity().finish();
                }
            } else {
                //display network error toast
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Saves the enhanced security setting through changeAccountType
     */
    private class AsyncTaskSaveEnhancedSecurity extends AsyncTask<ChangeAccountTypePermissions, Integer, BaseMessageString> {

        /**
         * Sends the given permissions payload for the selected profile on the current gateway; an
         * exception gives a null result.
         */
        @Override
        protected BaseMessageString doInBackground(ChangeAccountTypePermissions... formData) {
            BaseMessageString ret = null;
            try {
                ret = DLAppData.instance().getRestManager().changeAccountType(DLAppData.instance().getGatewayId(),
                        selectedUserProfile.getUuid(), formData[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            // The profile's enhanced security flag follows the checkbox only when the server
            // returns status "0" with no content.
            if(result.content == null && result.status.equals("0")) {
                selectedUserProfile.setIsEnhancedSecurity(checkBoxEnhancedSecurity.isChecked());
            }

        }
    }

    /**
     * Asks the server whether the selected profile has a duress PIN and updates the duress rows,
     * the remove button and isDuressPINSet from the answer.
     */
    private class AsyncTaskCheckIsDuressPinSet extends AsyncTask<String, Integer, BaseMessageString> {

        @Override
        protected BaseMessageString doInBackground(String... params) {
            BaseMessageString ret = null;
            try {
                // The uuid is read on the background thread from selectedUserProfile as it is when
                // the task runs.
                ret = DLAppData.instance().getRestManager().checkIsUserDuressPINSet(DLAppData.instance().getGatewayId(), selectedUserProfile.getUuid());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {

            // Acts only while the fragment is still added, the status is "0", the content is
            // "true" or "false" (any case) and the gateway is "P"; any other answer leaves the
            // views as they were.
            if(UserProfilesExpandedFragment.this.isAdded() && result != null && result.content != null && "0".equals(result.status)
                    && "true".equalsIgnoreCase(result.content) && gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P") ) {
                if (isDualPane) {
                    trUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                } else {
                    tvDuressPinLabel.setVisibility(View.VISIBLE);
                    llUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                }
                // With a duress PIN, the existing-PIN row, remove button and separator are shown
                // and the link reads change.
                btnRemoveDuressPin.setVisibility(View.VISIBLE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.VISIBLE);

                tvChangeCreateDuressPin.setText(getResources().getString(R.string.user_profile_change_duress_pin));
                selectedUserProfile.isDuressPINSet = true;

            } else if(UserProfilesExpandedFragment.this.isAdded() && result != null && result.content != null && "0".equals(result.status)
                        && "false".equalsIgnoreCase(result.content) && gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                if (isDualPane) {
                    trUserProfilesDuressPINExisting.setVisibility(View.GONE);
                } else {
                    tvDuressPinLabel.setVisibility(View.GONE);
                    llUserProfilesDuressPINExisting.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the remove button's space in the layout while
                // hiding it.
                btnRemoveDuressPin.setVisibility(View.INVISIBLE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.GONE);
                tvChangeCreateDuressPin.setText(getResources().getString(R.string.user_profile_create_duress_pin));
                selectedUserProfile.isDuressPINSet = false;
            }
        }
    }

    /**
     * Removes the duress PIN by uuid behind a progress dialog built at construction.
     */
    private class AsyncTaskDeleteDuressPin extends AsyncTask<String, Integer, BaseMessageString> {
        private final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // adding keyboard hide functionality on save or delete
            Utilities.getInstance().hideKeyboard(getActivity());

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProgressDialog.setMessage(spannableString);
            mProgressDialog.show();
        }
        @Override
        protected BaseMessageString doInBackground(String... formData) {
            BaseMessageString ret = null;
            try {
                // An exception gives a null result, which the failure branch handles.
                ret = DLAppData.instance().getRestManager().deleteUserDuressPIN(DLAppData.instance().getGatewayId(), formData[0]);
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Success needs a non-null status equal to "0"; the status is checked for null here
            // before comparing.
            if(result != null && result.status != null && result.status.equals("0")) {
                // After removal DLAppData points at the first profile in the list.
                DLAppData.instance().setUserProfile (DLAppData.instance().getArrayListUserProfiles().get(0));

                if (isDualPane) {
                    trUserProfilesDuressPINExisting.setVisibility(View.GONE);
                } else {
                    tvDuressPinLabel.setVisibility(View.GONE);
                    llUserProfilesDuressPINExisting.setVisibility(View.GONE);
                }
                // On success the rows return to the no-PIN state: existing row hidden, remove
                // button invisible, link reads create.
                btnRemoveDuressPin.setVisibility(View.INVISIBLE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.GONE);

                tvChangeCreateDuressPin.setText(getResources().getString(R.string.user_profile_create_duress_pin));
                selectedUserProfile.isDuressPINSet = false;
            } else {
                //display network error toast
                if (isDualPane) {
                    // On failure the rows are put back into the has-PIN state before the toast, so
                    // the screen keeps offering removal.
                    trUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                } else {
                    tvDuressPinLabel.setVisibility(View.VISIBLE);
                    llUserProfilesDuressPINExisting.setVisibility(View.VISIBLE);
                }
                btnRemoveDuressPin.setVisibility(View.VISIBLE);
                viewUserProfilesChangeDuressPinSeperator.setVisibility(View.VISIBLE);
                tvChangeCreateDuressPin.setText(getResources().getString(R.string.user_profile_change_duress_pin));
                selectedUserProfile.isDuressPINSet = true;
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.user_profile_network_error_dialog_header), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Method to show progress dialog, calls saveProfile async task
     */
    private class AsyncTaskCreateUpdateUserProfile extends AsyncTask<UserProfile, Integer, BaseMessageString> {
        /**
         * Creates the profile when it has no uuid. Otherwise it updates the profile and then sends
         * changeAccountTypePermissions, so quick login and enhanced security are saved too. When
         * the update succeeds, the changeAccountType result is what reaches onPostExecute.
         */
        private final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        /**
         * Recorded on the background thread and read in onPostExecute; AsyncTask makes the value
         * set in doInBackground visible there.
         */
        private boolean isCreate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // adding keyboard hide functionality on save or delete
            Utilities.getInstance().hideKeyboard(getActivity());

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            spannableString.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProgressDialog.setMessage(spannableString);
            mProgressDialog.show();
        }

        @Override
        protected BaseMessageString doInBackground(UserProfile... formData) {
            BaseMessageString ret = null;
            try {
                // A null uuid means create; any uuid means update.
                isCreate = formData[0].getUuid() == null;
                if (formData[0].getUuid() == null) {
                    ret = DLAppData.instance().getRestManager().createUserProfile(DLAppData.instance().getGatewayId(), formData[0]);
                } else {
                    ret = DLAppData.instance().getRestManager().updateUserProfile(DLAppData.instance().getGatewayId(), formData[0]);
                    // Also save quick login and enhanced security settings.
                    if (ret != null && "0".equals(ret.status)) {
                        ret = null;
                        ret = DLAppData.instance().getRestManager().changeAccountType(DLAppData.instance().getGatewayId(),
                                selectedUserProfile.getUuid(), changeAccountTypePermissions);
                    }
                }
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(BaseMessageString result) {
            // A cancelled task leaves everything, including the progress dialog, as it is.
            if (isCancelled()) {
                return;
            }

            // Dismissing is wrapped so a failure here, for example when the dialog's window is
            // gone, does not stop the result handling below.
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }catch (Exception e) {
                //Do nothing
            }
            // On status "0" DLAppData points at the first profile in the list, and a created
            // profile raises the stored profile count by one.
            if (result != null && "0".equals(result.status)) {
                //Update Accounts Object
                DLAppData.instance().setUserProfile (DLAppData.instance().getArrayListUserProfiles().get(0));
                if (isCreate) {
                    DLAppData.instance().setNumberOfUserProfiles(DLAppData.instance().getNumberOfUserProfiles() + 1);
                }

                // Dual pane asks the parent to reload its list; single pane returns to the
                // previous activity.
                if (isDualPane) {
                        iUserProfilesListener.userProfilesRefreshSideList();

                } else {
                    //data has been saved return to previous activity
                    getActivity().setResult(800);
                    // Finishes the hosting activity after setting result code 800 for the activity
                    // that started it.
                    getActivity().finish();
                }
            } else {
                // Status "400.400" gets its own dialog built from the
                // user_profile_security_pin_change_pin_dialog strings, and Save is enabled again.
                if (result != null && result.status.equals("400.400")) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (getActivity());
                    final View borderlessDialog = inflater.inflate(R.layout.dialog_general_confirmation, null);
                    TextView tvTitle = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    tvTitle.setText(R.string.user_profile_security_pin_change_pin_dialog_header);

                    TextView tvInfo = borderlessDialog.findViewById(R.id.tvConfirmationDialogInfo);
                    tvInfo.setText(R.string.user_profile_security_pin_change_pin_dialog_message);

                    TextView btnOK = borderlessDialog.findViewById(R.id.btnConfirmationDialogOK);

                    //OK button
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
                    alertDialog.show();

                    TextView header = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    focusDialogHeader(header);

                    btnSaveUserProfile.setEnabled(true);
                } else if (result != null && result.status.equals("-1") && "ERR_USERNAME_EQUAL_PASS".equalsIgnoreCase(result.content)) {

                    // Status "-1" with content ERR_USERNAME_EQUAL_PASS, compared ignoring case,
                    // shows the user name and password same error.
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (getActivity());
                    final View borderlessDialog = inflater.inflate(R.layout.dialog_general_confirmation, null);
                    TextView tvTitle = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    tvTitle.setText(R.string.please_try_again_error_dialog_header);

                    TextView tvInfo = borderlessDialog.findViewById(R.id.tvConfirmationDialogInfo);
                    tvInfo.setText(R.string.user_profile_username_password_same_error);

                    TextView btnOK = borderlessDialog.findViewById(R.id.btnConfirmationDialogOK);
                    btnOK.setText(R.string.user_profile_network_error_dialog_confirm);

                    //OK button
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
                    alertDialog.show();

                    TextView header = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    focusDialogHeader(header);

                    btnSaveUserProfile.setEnabled(true);

                }else {
                    //display network error dialog box
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Any other failure, including a null result, shows the generic network error
                    // dialog and enables Save again.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (getActivity());
                    final View borderlessDialog = inflater.inflate(R.layout.dialog_general_confirmation, null);
                    TextView tvTitle = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    tvTitle.setText(R.string.user_profile_network_error_dialog_header);

                    TextView tvInfo = borderlessDialog.findViewById(R.id.tvConfirmationDialogInfo);
                    tvInfo.setText(R.string.user_profile_network_error_dialog_message);

                    TextView btnOK = borderlessDialog.findViewById(R.id.btnConfirmationDialogOK);
                    btnOK.setText(R.string.user_profile_network_error_dialog_confirm);

                    //OK button
                    final AlertDialog alertDialog = alertDialogBuilder.create();

                    btnOK.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setView(borderlessDialog, 0, 0, 0, 0);
                    alertDialog.show();

                    TextView header = borderlessDialog.findViewById(R.id.tvConfirmationDialogTitle);
                    focusDialogHeader(header);
                    btnSaveUserProfile.setEnabled(true);
                }
            }
        }
    }

    /**
     * Handles changes for device id "0" with label "name", the request that sendChange sends for a
     * master's address nickname. A non-empty new value is written into the cached first gateway
     * and into the nickname field on the UI thread; exceptions are swallowed. Other devices,
     * labels and empty values are ignored.
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest dcr) {
        if ("0".equalsIgnoreCase(dcr.getDeviceId())) {
            if ("name".equalsIgnoreCase(dcr.getLabel())) {
                if (dcr.getNewValue() != null && !dcr.getNewValue().isEmpty()) {
                    // The controller's thread is not assumed to be the main thread, so view and
                    // gateway updates are posted with runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
                                gateway.setName(dcr.getNewValue());
                                etAddressNickname.setText(dcr.getNewValue());
                            } catch (Exception e) {
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Pending changes need no handling here.
     */
    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {

    }

    /**
     * Stopped changes need no handling here.
     */
    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {

    }

    /**
     * Queues a change of the given attribute for device "0" with the app's standard change timeout
     * and returns the request id from the controller.
     */
    public int sendChange(String attribute, String value) {
        LLog.d ("USER PROFILES", "sendChange; attribute:" + attribute + "; newValue:" + value);
        // Device id "0" is the id onDeviceChanged checks, which links the request to its echo.
        DeviceChangeRequest dcrChangeRequest = new DeviceChangeRequest("0", attribute, value);

        int id = DLAppData.instance().getDeviceDataController().requestChange(dcrChangeRequest,
                DLAppData.instance().getDeviceChangeRequestTimeout());
        return id;
    }

}
