/*
 * Base fragment for navigation screens: it offers a title-bar reset, an empty back-key hook, and a
 * fixed marker value written into the saved state.
 */
package com.att.digitallife.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.att.digitallife.activity.DigitalLifeMainActivity;

public abstract class BaseNavigationFragment extends Fragment {
    private static final String CURRENT_FRAGMENT_STATE = "CURRENT_FRAGMENT_STATE";

    public boolean resetBar(String title)
    {
        // Only updates the bar inside DigitalLifeMainActivity; in any other activity nothing
        // happens, but the method still returns true.
        if(getActivity() instanceof DigitalLifeMainActivity)
            ((DigitalLifeMainActivity)getActivity()).changeBar(title,false,null);

        return true;
    }

    public void onBackKeyPressed() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same constant is written on every save, whatever the fragment's state.
        outState.putInt(CURRENT_FRAGMENT_STATE, -100);
    }
}
