/*
 * Presents two ways to reset a password, answering a security question or receiving a temporary
 * password, plus a Cancel button. Each choice starts its next screen and finishes this one, so
 * Back does not return here. Cancel uses the same "BADGE"-driven routing as the other recovery
 * screens.
 */
package com.att.digitallife.activity.loginmodule;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class SelectMethodActivity extends Activity implements View.OnClickListener {
    private int errorType = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LLog.v("SelectMethodActivity ", "onCreate");
        setContentView(R.layout.reset_password_select_method);
        super.onCreate(savedInstanceState);

        // The orientation is fixed from the isPortrait boolean resource.
        if (getResources().getBoolean(R.bool.isPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        final Button cancelButton = (Button) findViewById(R.id.cancelSelectMethodButton);
        // Whole RelativeLayout rows act as the tap targets for the two methods; onClick tells them
        // apart by view id.
        final RelativeLayout answerSecurity = (RelativeLayout) findViewById(R.id.answer_security_question);
        final RelativeLayout receiveTemp = (RelativeLayout) findViewById(R.id.receive_temp_password);

        cancelButton.setOnClickListener(this);
        answerSecurity.setOnClickListener(this);
        receiveTemp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        LLog.v("SelectMethodActivity ", "onClick");
        if (v.getId() == R.id.answer_security_question) {
            launchAnswerSecurity();
        } else if (v.getId() == R.id.receive_temp_password) {
            launchReceiveTemporaryPassword();
        } else if (v.getId() == R.id.cancelSelectMethodButton) {
            cancelIDRecovery();
        }
    }

    /**
     * A "BADGE" value of 0 returns to LoginActivity. Otherwise it opens the prefix plus the value,
     * capped at 10. For example, 4 gives "...push4" and 11 gives "...push10".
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

        // CLEAR_TOP brings an existing target instance forward and drops the activities above it.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        this.finish();
    }

    /**
     * The security-question path continues in ForgotPasswordActivity.
     */
    private void launchAnswerSecurity() {
        startActivity(new Intent(this,ForgotPasswordActivity.class));
        this.finish();
    }

    /**
     * The temporary-password path continues in SelectOptionActivity.
     */
    private void launchReceiveTemporaryPassword() {
        startActivity(new Intent(this,SelectOptionActivity.class));
        this.finish();
    }
}
