/*
 * Runs a two-step SMS-to-push flow in one container. Step 1 is given a delegate, and calling it
 * swaps in step 2 with the list of programs it passes. Neither transaction is added to the back
 * stack, so back leaves the activity rather than returning to step 1. Any menu item also finishes
 * it.
 */
package com.att.digitallife.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.fragments.SmsToPushStep1;
import com.att.digitallife.fragments.SmsToPushStep2;

import java.util.ArrayList;

public class SmsToPushSteps extends FragmentActivity implements DLAppConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get orientation
        boolean isPortrait = (getResources().getBoolean(R.bool.isPortrait));
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Set layout
        setContentView(R.layout.activity_sms_to_push_steps);

        // The delegate is an inner class tied to this activity, so step 1 can replace itself
        // without knowing the container id.
        STPStepDelegate stepDelegate = new STPStepDelegate() {
            @Override
            public void proceedToStep2(ArrayList<CondensedProgram> alertsArray) {

                SmsToPushStep2 mSmsToPushStep2Fragment = SmsToPushStep2.newInstance(alertsArray);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.smsToPushFrameLayoutContainer, mSmsToPushStep2Fragment, "");
                // commitAllowingStateLoss lets the swap go through even if state has already been
                // saved.
                transaction.commitAllowingStateLoss();
            }

        };

        SmsToPushStep1 mSmsToPushStep1Fragment = SmsToPushStep1.newInstance(stepDelegate);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.smsToPushFrameLayoutContainer, mSmsToPushStep1Fragment, "");
        transaction.commitAllowingStateLoss();


    }

    /**
     * The only link from the step 1 fragment back to this activity.
     */
    public interface STPStepDelegate {
        void proceedToStep2(ArrayList<CondensedProgram> alertsArray);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default handling already finishes the activity;
        // finishActivity then calls finish.
        super.onBackPressed();
        finishActivity();
    }


    void finishActivity() {
        finish();
    }

}
