/*
 * Offers the profile types a new user profile can be created with: full, custom and guest. When
 * the activity is created, the fragment binds the three option rows and shows the guest row only
 * when the first gateway's monitoring type is "P". A click stores a new UserProfile in DLAppData
 * with the chosen type. It then either tells the parent fragment through IUserProfilesListener
 * (dual pane) or starts the expanded profile activity (single pane). Each resume finishes the host
 * activity once more than 10 profiles exist.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.activity.userprofile.UserProfileExpandedActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IUserProfilesListener;
import com.foresee.sdk.ForeSee;

public class UserProfilesCreateNewProfileOptionsFragment extends BaseNavigationFragment implements DLAppConstants, View.OnClickListener {

    private View rootView;

    LinearLayout rlCreateFullAccess;
    LinearLayout rlCreateCustomAccess;
    LinearLayout rlCreateGuestAccess;

    TextView tvCreateNewProfileLabel;
    View viewCreateSeparator3;

    /**
     * Set only when the parent fragment implements the interface; the host activity is never
     * checked.
     */
    IUserProfilesListener iUserProfilesListener;
    Gateway gateway;

    // Override the Fragment.onAttach() method to instantiate the IUserProfilesListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof  IUserProfilesListener)
            iUserProfilesListener = (IUserProfilesListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_profiles_create_new_profile_options, container, false);

        ForeSee.registerFragmentView(rootView);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rlCreateFullAccess  = (LinearLayout) rootView.findViewById(R.id.rlCreateFullAccess);
        rlCreateGuestAccess = (LinearLayout) rootView.findViewById(R.id.rlCreateGuestAccess);
        rlCreateCustomAccess = (LinearLayout) rootView.findViewById(R.id.rlCreateCustomAccess);
        viewCreateSeparator3 = rootView.findViewById(R.id.viewCreateSeparator3);
        tvCreateNewProfileLabel = (TextView) rootView.findViewById(R.id.tvCreateNewProfileLabel);
        // Only the first gateway in the user's details decides whether the guest option appears.
        gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);

        // Set click listeners
        rlCreateFullAccess.setOnClickListener(this);
        rlCreateGuestAccess.setOnClickListener(this);
        rlCreateCustomAccess.setOnClickListener(this);

        // Show or hide the Guest user profile type
        if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")){
            rlCreateGuestAccess.setVisibility(View.VISIBLE);
            // The separator follows the guest row's visibility, so no stray divider is left when
            // the row is gone.
            viewCreateSeparator3.setVisibility(View.VISIBLE);
        }else{
            rlCreateGuestAccess.setVisibility(View.GONE);
            viewCreateSeparator3.setVisibility(View.GONE);
        }

        tvCreateNewProfileLabel.requestFocus();

    }



    @Override
    public void onDetach() {
        // The listener is cleared after detaching, so this fragment keeps no reference to a parent
        // it no longer belongs to.
        super.onDetach();

        // Nullify this interface
        iUserProfilesListener = null;
    }
    @Override
    public void onResume()
    {
        super.onResume();


        // The test is strictly greater than: 10 profiles keeps the screen open, 11 closes it.
        if (DLAppData.instance().getNumberOfUserProfiles() > 10)  // User profiles full?  Just close this activity
        {
            getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        UserProfile userProfile = new UserProfile("GUEST"); // Default to make it a Guest access profile
        // The stored profile is cleared first, then replaced with the new one before its type is
        // set.
        DLAppData.instance().setUserProfile(null);
        DLAppData.instance().setUserProfile(userProfile);

        // Determine the user profile type and set it accordingly
        if(v.getId() == R.id.rlCreateCustomAccess){
            userProfile.setUserType("CUSTOM");
        }else if(v.getId() == R.id.rlCreateGuestAccess){
            userProfile.setUserType("GUEST");
        }else if(v.getId() == R.id.rlCreateFullAccess){
            userProfile.setUserType("FULL");
        }

        // Dual pane
        if (getResources().getBoolean(R.bool.is_dual_pane)) {
            // The parent UserProfilesFragment pops this fragment off its child back stack and
            // reloads the expanded fragment.
            iUserProfilesListener.userProfilesCreateNewExpanded();
        } 
        // Single pane
        else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserProfileExpandedActivity.class);
            // Request code 800 is used so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 800);
        }
    }


}
