package com.att.digitallife.fragments.systemsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.activity.userprofile.UserProfileChangeAlarmPinActivity;
import com.att.digitallife.activity.userprofile.UserProfileCreateNewProfileOptionsActivity;
import com.att.digitallife.activity.userprofile.UserProfileExpandedActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.foresee.sdk.ForeSee;

/**
 * Hosts the profile list in one container and the detail, edit and create screens in the expanded
 * container. Children call back through IUserProfilesListener to switch screens. Dual pane swaps
 * child fragments, and single pane starts activities.
 */
public class UserProfilesFragment extends SystemSettingChild implements IUserProfilesListener, DLAppConstants {

    /**
     * Every edit screen is pushed under this one name. manageFragmentBackStack pops only the top
     * entry, not everything pushed under it.
     */
    private final String USER_PROFILE_BACK_STACK = "USER_PROFILE_BACK_STACK";

    private View rootView;
    private boolean isDualPane = false;

    private FrameLayout userProfilesExpandedContainerFrameLayout;

    public static UserProfilesFragment newInstance(Bundle bundle) {
        UserProfilesFragment f = new UserProfilesFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Shared by all the transaction methods below. onActivityCreated uses its own local instead.
     */
    FragmentTransaction transaction;

    UserProfilesListFragment userProfilesListFragment;
    UserProfilesExpandedFragment userProfilesExpandedFragment;

    UserProfilesChangeUserIdFragment userProfilesChangeUserId;
    UserProfilesChangePasswordFragment userProfileChangePassword;
    UserProfilesChangeSecurityQuestionsFragment userProfileChangeSecurityQuestions;
    UserProfilesChangeAlarmPasscodeFragment userProfileChangeAlarmPasscode;
    UserProfilesChangeAlarmPinFragment userProfileChangeSecurityPin;
    UserProfilesCreateNewProfileOptionsFragment userProfilesCreateNewProfileOptionsFragment;
    UserProfilesChangePermissionsFragment userProfilePermissions;
    UserProfilesChangeDuressPINFragment userProfilesChangeDuressPinFragment;
    UserProfilesChangeBillingAddressFragment userProfilesChangeBillingAddressFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profiles, container, false);

        ForeSee.registerFragmentView(rootView);

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userProfilesListFragment = new UserProfilesListFragment();

        isDualPane = getResources().getBoolean(R.bool.is_dual_pane);

        // Put the child fragment into the user profile container (in this fragment's view)
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The list is added without a back-stack entry, so a pop never removes it.
        transaction.replace(R.id.userProfilesContainerFrameLayout, userProfilesListFragment, "USER_PROFILE_TAG_USER_LIST");
        transaction.commit();

        // findViewById returns null when the inflated layout has no expanded container.
        // userProfilesListLoadedFromBackendCallback then skips loading the expanded fragment.
        userProfilesExpandedContainerFrameLayout = (FrameLayout) rootView.findViewById(R.id.userProfilesExpandedContainerFrameLayout);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Handles the native Back key for the child stack of fragments.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();

        // While a new profile is being created (no UUID yet) in the expanded view,
        // Back returns to the user profile type selection.
        if(userProfilesExpandedFragment != null && userProfilesExpandedFragment.isVisible() && userProfilesExpandedFragment.selectedUserProfile.getUuid() == null) {
            if(!userProfilesCreateNewProfileOptionsFragment.isVisible()) {
                // The back button was pressed while the user's creating a new profile, so load the user profile type selection fragment
                userProfilesCreateNew();
            }else{
                // The back button was pressed while selecting a user profile type, so select the first user profile and refresh the expanded view.
                DLAppData.instance().setUserProfile(DLAppData.instance().getArrayListUserProfiles().get(0));
                userProfilesExpandedFragment.refreshUI();
            }
        }else{
            // Any other screen goes back by popping one child back-stack entry.
            manageFragmentBackStack();
        }
    }



    /**
     * Initialize the expanded fragment once the user profiles are loaded from the backend.
     * Then, if the arguments ask to navigate to child location 18, select the first user profile
     * and open the security PIN screen, then clear that request.
     */
    @Override
    public void userProfilesListLoadedFromBackendCallback() {

        if (userProfilesExpandedContainerFrameLayout != null)
            loadExpandedFragment();

        // This is a one-time deep link. Value 18 selects the first profile and opens the security
        // PIN screen. It waits for the profiles to load, so the list is filled, and in dual pane
        // the PIN screen goes over the expanded fragment just loaded.
        if (getArguments() != null && getArguments().containsKey("NavToChildlocation")){
            if (getArguments().getInt("NavToChildlocation") == 18){
                DLAppData.instance().setUserProfile(DLAppData.instance().getArrayListUserProfiles().get(0));
                if (isDualPane){
                    userProfileChangeSecurityPinClick();
                }
                else{
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserProfileChangeAlarmPinActivity.class);
                    startActivity(intent);
                }
                // The key is removed so later loads do not open the PIN screen again.
                getArguments().remove("NavToChildlocation");
            }
        }
    }


    /**
     * User profile selected from the side list.  Show the expanded version.
     */
    @Override
    public void userProfilesListItemClick() {

        DLAppData.instance().setHereToSetThirdQuestion(false);

        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            userProfileGoBackClick();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserProfileExpandedActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Refresh the side list
     */
    @Override
    public void userProfilesRefreshSideList() {
        // Valid only after onActivityCreated has created the list fragment.
        userProfilesListFragment.RefreshUI();
    }


    /**
     * Replaces the expanded fragment with a new instance, so it never shows state left from an
     * earlier profile.
     */
    private void loadExpandedFragment(){

        userProfilesExpandedFragment = (UserProfilesExpandedFragment) getChildFragmentManager().findFragmentByTag("USER_PROFILE_TAG_EXPANDED");

        if(userProfilesExpandedFragment != null) {
            // commitAllowingStateLoss lets this removal go through even if it runs after the
            // fragment's state was saved, for example from the backend-loaded callback.
            getChildFragmentManager().beginTransaction().remove(userProfilesExpandedFragment).commitAllowingStateLoss();
            userProfilesExpandedFragment = null;
        }

        // This check is always true here, because any existing fragment was just removed.
        if (userProfilesExpandedFragment == null) {
            userProfilesExpandedFragment = new UserProfilesExpandedFragment();
            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesExpandedFragment, "USER_PROFILE_TAG_EXPANDED");
            // No back-stack entry is added, so this fragment is the base that popped edit screens
            // return to.
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Like the other edit screens below, this replaces the expanded pane and is pushed on the back
     * stack, so one pop restores the previous screen.
     */
    @Override
    public void userProfilesChangeUserIdClick() {
        userProfilesChangeUserId = new UserProfilesChangeUserIdFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesChangeUserId, "USER_PROFILE_TAG_CHANGE_USERID");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void userProfilesChangePasswordClick() {
        userProfileChangePassword   = new UserProfilesChangePasswordFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfileChangePassword, "USER_PROFILE_TAG_CHANGE_PASSWORD");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void userProfileChangeSecurityQuestionClick() {
        userProfileChangeSecurityQuestions   = new UserProfilesChangeSecurityQuestionsFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfileChangeSecurityQuestions, "USER_PROFILE_TAG_CHANGE_SECURITY_QUESTIONS");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void userProfileChangeAlarmPasscodeClick() {
        userProfileChangeAlarmPasscode   = new UserProfilesChangeAlarmPasscodeFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfileChangeAlarmPasscode, "USER_PROFILE_TAG_CHANGE_ALARM_PASSCODE");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void userProfileChangeSecurityPinClick() {
        userProfileChangeSecurityPin = new UserProfilesChangeAlarmPinFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfileChangeSecurityPin, "USER_PROFILE_TAG_CHANGE_SECURITY_PIN");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void  RefreshUI(){

        // Guarded because this can run before onActivityCreated creates the list fragment.
        if( userProfilesListFragment != null )
             userProfilesListFragment.checkTask();
    }

    /**
     * If it's dual pane, pop the top child fragment
     * and show or refresh the expanded fragment.
     * Otherwise open the expanded activity.
     */
    @Override
    public void userProfileGoBackClick() {
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            // popBackStack is queued, not run at once. The lookup below therefore still sees the
            // child stack as it was before the pop.
            manageFragmentBackStack();

            userProfilesExpandedFragment = (UserProfilesExpandedFragment) getChildFragmentManager().findFragmentByTag("USER_PROFILE_TAG_EXPANDED");

            if (userProfilesExpandedFragment == null) {
                userProfilesExpandedFragment = new UserProfilesExpandedFragment();
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesExpandedFragment, "USER_PROFILE_TAG_EXPANDED");
                // When it has to be recreated here, the expanded fragment is pushed on the back
                // stack, unlike in loadExpandedFragment.
                transaction.addToBackStack(USER_PROFILE_BACK_STACK);
                transaction.commit();
            } else {
                // If the fragment already exists, it is only refreshed, so the profile selected in
                // DLAppData is shown without replacing the fragment.
                userProfilesExpandedFragment.refreshUI();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserProfileExpandedActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void userProfilesPermissionsClick() {
        userProfilePermissions   = new UserProfilesChangePermissionsFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilePermissions, "USER_PROFILE_TAG_PERMISSION");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }


    /**
     * When the user creates a new user profile, check if it's dual pane. If it is,
     * load the user profile type selection fragment, otherwise open the create new profile options activity.
     */
    @Override
    public void userProfilesCreateNew() {

        // Dual pane
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            // The current top screen is popped first, so the type-selection screen sits on the
            // stack alone instead of above an edit screen.
            manageFragmentBackStack();
            userProfilesCreateNewProfileOptionsFragment   = new UserProfilesCreateNewProfileOptionsFragment();
            transaction =  getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesCreateNewProfileOptionsFragment, "USER_PROFILE_TAG_CREATE_USER_PROFILE");
            transaction.addToBackStack(USER_PROFILE_BACK_STACK);
            transaction.commit();
        }
        // Single pane
        else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserProfileCreateNewProfileOptionsActivity.class);
            startActivity(intent);
        }
    }


    /**
     * A user profile type was selected, so pop the profile type fragment
     * and load the expanded fragment.
     */
    @Override
    public void userProfilesCreateNewExpanded() {

        // This pops the type-selection screen, then swaps in a new expanded fragment that reads
        // the profile stored by the selection.
        manageFragmentBackStack();
        loadExpandedFragment();

    }


    @Override
    public void userProfilesChangeDuressPinClick() {
        userProfilesChangeDuressPinFragment   = new UserProfilesChangeDuressPINFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesChangeDuressPinFragment, "USER_PROFILE_TAG_CHANGE_DURESS_PIN");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    @Override
    public void userProfilesChangeBillingInfoClick() {
        userProfilesChangeBillingAddressFragment   = new UserProfilesChangeBillingAddressFragment();
        transaction =  getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.userProfilesExpandedContainerFrameLayout, userProfilesChangeBillingAddressFragment, "USER_PROFILE_TAG_CHANGE_BILLING_INFO");
        transaction.addToBackStack(USER_PROFILE_BACK_STACK);
        transaction.commit();
    }

    /**
     * Pop the top entry of the child fragment back stack.
     */
    private void manageFragmentBackStack() {
        getChildFragmentManager().popBackStack();
    }
}
