/*
 * Shows the temporary-password screen, where the Cancel button is the only control given a click
 * listener. Cancel returns the user to LoginActivity, or to a component chosen from the "BADGE"
 * preference, and finishes this screen.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class SelectOptionActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LLog.v("SelectOptionActivity ", "onCreate");
        setContentView(R.layout.reset_password_receive_temp_password);
        super.onCreate(savedInstanceState);

        // The orientation is locked according to the isPortrait boolean resource.
        if (getResources().getBoolean(R.bool.isPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ((Button) findViewById(R.id.cancelSelectOptionButton)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        LLog.v("SelectOptionActivity ", "onClick");
       // Only the Cancel id is handled, so clicks from any other view are ignored.
       if (v.getId() == R.id.cancelSelectOptionButton) {
           cancelIDRecovery();
        }
    }

    /**
     * A "BADGE" value of 0 opens LoginActivity. Otherwise it opens the prefix plus the value,
     * capped at 10. For example, 2 gives "...push2" and 30 gives "...push10".
     */
    private void cancelIDRecovery() {
        final int badgetValue = Utilities.getInstance().readIntPreferences("BADGE", this);
        // launch Login screen if no previous push notification
        Intent loginIntent =null ;
        if (badgetValue == 0) {
            loginIntent = new Intent(this,LoginActivity.class);
        }else{
            String className = (badgetValue <10) ? "com.att.digitallife.activity.push"+badgetValue:"com.att.digitallife.activity.push"+"10";
            loginIntent = new Intent();
            String packageName = getPackageName();
            loginIntent.setComponent(new ComponentName(packageName, className));
        }

        // CLEAR_TOP reuses an existing target instance and removes the activities above it.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        // Finishing keeps Back from returning to this screen.
        this.finish();
    }
}
