/*
 * Shows the system-settings overview, whose rows move a pager in the activity to a page. The
 * global-preferences row is hidden for non-master users on the "DL" domain, which moves the later
 * pages one index down. The notifications row shows or hides according to the domain config's
 * system-settings feature list.
 */
package com.att.digitallife.fragments.systemsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.foresee.sdk.ForeSee;

public class OverviewFragment extends BaseNavigationFragment implements View.OnClickListener {
    private RelativeLayout pref_text;
    private RelativeLayout pref;
    private RelativeLayout user;
    private RelativeLayout notification;
    private CustomViewPager viewPager;
    private View rootView;
    /**
     * Set in onViewCreated; when true the preferences row is hidden and onClick uses the shifted
     * page indices.
     */
    private boolean doNotShowGlobalPref = false;

    public static OverviewFragment newInstance() {
        OverviewFragment fragment = new OverviewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_overview, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // True only when the user is not master, a domain config exists and its domain equals
        // "DL", ignoring case.
        doNotShowGlobalPref = !DLAppData.instance().getUserAuthentication().isMaster() &&
                DLAppData.instance().getDomainConfig() != null &&
                DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL");

        pref = (RelativeLayout) rootView.findViewById(R.id.pref);
        notification = (RelativeLayout) rootView.findViewById(R.id.notification);
        pref_text = (RelativeLayout) rootView.findViewById(R.id.pref_text);
        user = (RelativeLayout) rootView.findViewById(R.id.user);
        pref_text.setOnClickListener(this);
        user.setOnClickListener(this);
        notification.setOnClickListener(this);
        if (doNotShowGlobalPref) {
            pref.setVisibility(View.GONE);
        }
        // Show sections based on domain config
        if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getFeaturesSystemSettings() != null) {
            if (DLAppData.instance().getDomainConfig().getFeaturesSystemSettings().contains("PUSH_NOTIFICATIONS")) {
                notification.setVisibility(android.view.View.VISIBLE);
            } else {
                notification.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The pager is looked up in the activity on every click.
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewPagerSystemSettings);
        if (v.getId() == R.id.pref_text) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.user) {
            // With preferences shown, the user row opens page 2 and notifications page 3; with it
            // hidden, they open 1 and 2.
            viewPager.setCurrentItem(!doNotShowGlobalPref ? 2 : 1);
        } else if (v.getId() == R.id.notification) {
            viewPager.setCurrentItem(!doNotShowGlobalPref ? 3 : 2);
        }
    }

}
